// Stand-in for Minecraft's FluidState (the game can't be had here): the fluid in a block space (no flowing).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public Fluid getType() { return type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean isSource() { return source && !isEmpty(); }

    public boolean is(Fluid fluid) { return type == fluid; }

    public BlockState createLegacyBlock() { return type.block.get(); }
}
