// Stand-in for Minecraft's Explosion (the game can't be had here): the blocks a blast breaks, offered to
// ExplosionEvent.Detonate first. Entities are not pushed or hurt (physics not rebuilt).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public List<BlockPos> getToBlow() { return toBlow; }

    public static Explosion explode(Level level, Entity source, double x, double y, double z, float radius,
                                    Level.ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(level, source, x, y, z, radius);
        if (interaction != Level.ExplosionInteraction.NONE) {
            int r = (int) Math.ceil(radius);
            BlockPos origin = BlockPos.containing(x, y, z);
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
                double distance = Math.sqrt(pos.distToCenterSqr(x, y, z));
                BlockState state = level.getBlockState(pos);
                // Blocks are picked by a sphere with a set strength falloff here, where Minecraft
                // casts rays of random strength, so a given blast breaks the same blocks every
                // time.
                if (distance <= radius && !state.isAir()
                        && radius * 1.3F - distance > (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F) {
                    explosion.toBlow.add(pos.immutable());
                }
            }
        }
        List<Entity> entities = level.getEntities(source, new AABB(x - radius * 2, y - radius * 2, z - radius * 2,
                x + radius * 2, y + radius * 2, z + radius * 2));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, entities));
        for (BlockPos pos : explosion.toBlow) {
            // Broken blocks just become air here, with no drops, unlike Minecraft, where blown-up
            // blocks can drop items.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        return explosion;
    }
}
