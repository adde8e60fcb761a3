/*
 * Declares the mod's blocks on one deferred block register: two traps, the cartographer table, an
 * exit block, a vine, a rune stone and eight numbered rune blocks. Each block and its properties
 * are built inside a supplier or at register time, not when the class loads. RUNE_COUNT also caps
 * the exit-code list in ExitCodePayload, and ModItems makes a block item for each entry in RUNES.
 */
package net.talrizo.maze_escape.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.talrizo.maze_escape.block.ArrowTrapBlock;
import net.talrizo.maze_escape.block.CartographerTableBlock;
import net.talrizo.maze_escape.block.ExitBlock;
import net.talrizo.maze_escape.block.MazeVineBlock;
import net.talrizo.maze_escape.block.SpikeTrapBlock;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("maze_escape");

    /**
     * noOcclusion stops the spike trap from hiding the faces of neighbouring blocks.
     */
    public static final DeferredBlock<SpikeTrapBlock> SPIKE_TRAP =
            BLOCKS.register("spike_trap",
                    () -> new SpikeTrapBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(3.0f, 6.0f)
                            .sound(SoundType.MOSS_CARPET)
                            .noOcclusion()));

    /**
     * randomTicks makes the game send this block random ticks, which ArrowTrapBlock can act on.
     */
    public static final DeferredBlock<ArrowTrapBlock> ARROW_TRAP =
            BLOCKS.register("arrow_trap",
                    () -> new ArrowTrapBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.0f, 6.0f)
                            .sound(SoundType.STONE)
                            .randomTicks()));

    public static final DeferredBlock<CartographerTableBlock> CARTOGRAPHER_TABLE =
            BLOCKS.register("cartographer_table",
                    () -> new CartographerTableBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f)
                            .sound(SoundType.WOOD)));

    /**
     * Strength -1 makes the block unbreakable by mining, and the huge blast resistance keeps
     * explosions from removing it. With noLootTable, it drops nothing.
     */
    public static final DeferredBlock<ExitBlock> EXIT_BLOCK =
            BLOCKS.register("exit_block",
                    () -> new ExitBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(-1.0f, 3600000.0f)
                            .sound(SoundType.STONE)
                            .noLootTable()));

    public static final DeferredBlock<MazeVineBlock> MAZE_VINE =
            BLOCKS.register("maze_vine",
                    () -> new MazeVineBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.VINE)
                            .noLootTable()));

    /**
     * Copies the lodestone's properties, then overrides them to be unbreakable, blast-proof and
     * without drops, like the exit block.
     */
    public static final DeferredBlock<Block> RUNE_STONE =
            BLOCKS.registerSimpleBlock("rune_stone",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.LODESTONE)
                            .strength(-1.0f, 3600000.0f)
                            .noLootTable());

    /**
     * Number of rune blocks to register; also the largest sequence length ExitCodePayload accepts.
     */
    public static final int RUNE_COUNT = 8;

    /**
     * Must stay below BLOCKS and RUNE_COUNT: static fields initialise in source order, and
     * registerRunes reads both.
     */
    public static final List<DeferredBlock<Block>> RUNES = registerRunes();

    /**
     * Registers rune_1 through rune_8 with identical properties, so list position 0 holds rune_1.
     * It returns an unmodifiable copy, so callers cannot add to or remove from the set of runes.
     */
    private static List<DeferredBlock<Block>> registerRunes() {
        List<DeferredBlock<Block>> runes = new ArrayList<>();
        for (int i = 1; i <= RUNE_COUNT; i++) {
            runes.add(BLOCKS.registerSimpleBlock("rune_" + i,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(-1.0f, 3600000.0f)
                            .sound(SoundType.STONE)
                            .noLootTable()));
        }
        return List.copyOf(runes);
    }

    private ModBlocks() {
    }
}
