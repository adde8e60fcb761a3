package net.talrizo.maze_escape.maze.room;

import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootTable;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;

/**
 * One column inside a room — a thin column writer aimed at the floor block: read position,
 * write relative heights, attach block entities, query the room's layout.
 */
public final class RoomColumn {

    /**
     * Floor level.
     */
    public static final int FLOOR = 40;

    private static final BlockState CHAIN = Blocks.CHAIN.defaultBlockState();

    private final MazeWorld world;
    private final MazeRoom room;
    private final RoomRenderer.ColumnWriter out;
    private final RandomSource random;
    private final int x;
    private final int z;
    private final int ix;
    private final int iz;
    private final int size;
    private final int variant;

    public RoomColumn(MazeWorld world, MazeRoom room, int x, int z, int variant, RoomRenderer.ColumnWriter out) {
        this.world = world;
        this.room = room;
        this.out = out;
        this.x = x;
        this.z = z;
        this.variant = variant;
        this.ix = room.interiorX(x);
        this.iz = room.interiorZ(z);
        this.size = room.interiorSize();
        // The fixed y salt keys this stream to the column's (x, z), so it repeats for the same
        // position. It is the same stream as atHeight(37), because 40 + 37 = 77.
        this.random = world.positional(x, 77, z);
    }

    // ---- identity -------------------------------------------------------------

    public MazeWorld world() {
        return world;
    }

    public MazeRoom room() {
        return room;
    }

    public RoomRenderer.ColumnWriter out() {
        return out;
    }

    public RandomSource random() {
        return random;
    }

    public int x() {
        return x;
    }

    public int z() {
        return z;
    }

    public int ix() {
        return ix;
    }

    public int iz() {
        return iz;
    }

    public int size() {
        return size;
    }

    /**
     * Last interior index.
     */
    public int last() {
        return size - 1;
    }

    /**
     * Interior centre index.
     */
    public int center() {
        // For an even size this picks the upper of the two middle indices, e.g. size 6 gives 3.
        return size / 2;
    }

    /**
     * The ring this room sits in.
     */
    public int ring() {
        return room.ring();
    }

    /**
     * A repeatable sub-stream at {@code salt} — for shuffles and layouts a block needs twice.
     */
    public RandomSource at(int salt) {
        // This shares the y slot with atHeight and the column's default stream, so at(FLOOR + dy)
        // returns the same stream as atHeight(dy).
        return world.positional(x, salt, z);
    }

    /**
     * A block-local random stream for a specific height — keeps heights independent so a column
     * builder can roll for one and not disturb the others.
     */
    public RandomSource atHeight(int dy) {
        return world.positional(x, FLOOR + dy, z);
    }

    /**
     * A deterministic 64-bit seed (loot tables, entity sub-seeds).
     */
    public long seed(long salt) {
        // The * and + bind tighter than ^, so this is seed ^ (ix*31 + iz*1009) ^ salt. For ix 2,
        // iz 3 the middle term is 62 + 3027 = 3089.
        return room.seed() ^ ix * 31L + iz * 1009L ^ salt;
    }

    // ---- writing --------------------------------------------------------------

    /**
     * Writes one block at floor + {@code dy}.
     */
    public void set(int dy, BlockState state) {
        out.set(FLOOR + dy, state);
    }

    /**
     * Writes a vertical run from dy-level {@code fromDy} to {@code toDy}, inclusive.
     */
    public void fill(int fromDy, int toDy, BlockState state) {
        for (int dy = fromDy; dy <= toDy; dy++) {
            set(dy, state);
        }
    }

    /**
     * Writes a block and attaches its block entity.
     *
     * @param setup
     *            receives the block entity for configuration
     */
    public void entity(int dy, BlockState state, Consumer<BlockEntity> setup) {
        out.setWithEntity(FLOOR + dy, state, setup);
    }

    /**
     * Writes a block carrying a block entity.
     */
    public void entity(int dy, BlockState state) {
        entity(dy, state, be -> {
        });
    }

    /**
     * An empty container with a position-keyed loot table (null table leaves it empty).
     *
     * @param salt
     *            seed salt
     */
    public void container(int dy, BlockState state, ResourceKey<LootTable> table, long salt) {
        long seed = seed(salt);
        entity(dy, state, be -> {
            // A null table, or a block entity that is not a RandomizableContainer, leaves the
            // container empty.
            if (table != null && be instanceof RandomizableContainer container) {
                container.setLootTable(table, seed);
            }
        });
    }

    /**
     * A chest facing {@code facing} with salt-varied loot.
     */
    public void chest(ResourceKey<LootTable> table, long salt, Direction facing) {
        // dy 1 puts the chest on top of the floor block at dy 0.
        container(1, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), table, salt);
    }

    /**
     * A brushable block at floor level whose block entity carries {@code table}'s loot.
     *
     * @param state
     *            a brushable block — {@code SUSPICIOUS_SAND} / {@code SUSPICIOUS_GRAVEL}
     * @param table
     *            the brushed-out loot; position-seeded
     */
    public void brushable(BlockState state, ResourceKey<LootTable> table) {
        // The salt is fixed, so brushables differ between columns only through ix and iz in the
        // seed.
        long seed = seed(23_165L);
        // dy 0 replaces the floor block itself.
        entity(0, state, be -> {
            if (be instanceof BrushableBlockEntity brushable) {
                brushable.setLootTable(table, seed);
            }
        });
    }

    /**
     * A lantern hanging {@code chains} blocks below {@code ceiling}, on a chain stack from it.
     */
    public void hangingLantern(int ceiling, int chains, BlockState lantern) {
        // Chains fill ceiling-1 down to ceiling-chains, and the lantern goes one below them. For
        // ceiling 6 and chains 2, chains sit at 5 and 4 and the lantern at 3. With 0 chains the
        // lantern hangs directly under the ceiling.
        for (int i = 1; i <= chains; i++) {
            set(ceiling - i, CHAIN);
        }
        set(ceiling - chains - 1, lantern.setValue(LanternBlock.HANGING, true));
    }

    // ---- room-position queries for palette choice -----------------------------

    /**
     * Is this column at interior position ({@code atX}, {@code atZ})?
     */
    public boolean isAt(int atX, int atZ) {
        return ix == atX && iz == atZ;
    }

    /**
     * Is this an inset corner column — {@code inset} in from both edges?
     */
    public boolean isInsetCorner(int inset) {
        // This normally matches four columns. When the inset reaches the centre of an odd size
        // they collapse, e.g. size 5 with inset 2 matches only (2, 2).
        return (ix == inset || ix == last() - inset) && (iz == inset || iz == last() - inset);
    }

    /**
     * Is this column on the interior's shell?
     */
    public boolean isEdge() {
        return ix == 0 || iz == 0 || ix == last() || iz == last();
    }

    /**
     * Is this column on the second shell in?
     */
    public boolean isInnerRow() {
        return !isEdge() && (ix == 1 || iz == 1 || ix == last() - 1 || iz == last() - 1);
    }

    /**
     * Position along the shell: x unless the column is on an x-edge, else z.
     */
    public int along() {
        // Columns on the ix 0 or ix last edge, corners included, report iz instead.
        return (ix != 0 && ix != last()) ? ix : iz;
    }

    /**
     * Is this shell column safely between entrances (not one of the adjacent openings)?
     */
    public boolean againstWall() {
        // Reach 1 excludes only shell columns whose own row or line meets an open cell right
        // outside the wall.
        return isEdge() && !nearEntrance(1);
    }

    /**
     * Does this column sit within {@code reach} of an open entrance onto the corridor?
     */
    public boolean nearEntrance(int reach) {
        // x - ix - 1 is the cell just outside the interior's low-x wall in this column's row. For
        // x 10 and ix 2 that is cell 7. Only that one cell is tested per side, and for an in-range
        // column a reach of 0 always returns false.
        if (ix < reach && open(x - ix - 1, z)) return true;
        if (ix > last() - reach && open(x + (last() - ix) + 1, z)) return true;
        if (iz < reach && open(x, z - iz - 1)) return true;
        return iz > last() - reach && open(x, z + (last() - iz) + 1);
    }

    /**
     * Is the ring cell at ({@code cellX}, {@code cellZ}) free of wall?
     */
    private boolean open(int cellX, int cellZ) {
        return !world.isWall(cellX, cellZ, variant);
    }
}
