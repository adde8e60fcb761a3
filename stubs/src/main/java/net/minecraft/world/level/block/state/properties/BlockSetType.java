// Stand-in for Minecraft's BlockSetType (the game can't be had here): whether doors, trapdoors and buttons of a set work by hand.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType IRON = new BlockSetType("iron", false), STONE = new BlockSetType("stone", true),
            OAK = new BlockSetType("oak", true), SPRUCE = new BlockSetType("spruce", true);
}
