// Stand-in for Minecraft's Fluid (the game can't be had here): a kind of fluid with its source and flowing states.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final FluidState source, flowing;
    final Supplier<BlockState> block;

    Fluid(Supplier<BlockState> block) {
        this.block = block;
        this.source = new FluidState(this, true);
        this.flowing = new FluidState(this, false);
    }

    public FluidState defaultFluidState() { return source; }

    public FluidState getFlowing() { return flowing; }
}
