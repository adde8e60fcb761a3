// Stand-in for Minecraft's CollisionContext (the game can't be had here): who asks for a shape (no physics here, so
// every asker gets the same shapes).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() { return EMPTY; }
}
