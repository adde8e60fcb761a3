/*
 * Decides, column by column, what debris stands in the ground yard outside the maze's outer wall,
 * writing block states upward from the surface through a RoomRenderer.ColumnWriter. render first
 * filters a column by depth, corner wedge and gate clearance, then splits the face coordinate into
 * 32-block segments. Each segment gets one fence line at depth 32 to 34 and at most one feature
 * inside a 10 by 10 box nearer the wall. Every column re-creates its segment's streams from the
 * same positional seed, so all columns of a segment see identical segment rolls, while per-column
 * wear comes from separate streams keyed on (x, z). The draw order in each segment stream must
 * stay the same for every column, or neighbouring columns would disagree about one shared
 * structure.
 */
package net.talrizo.maze_escape.scorch;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.maze.room.RoomRenderer;

/**
 * The debris field in the yard beyond the outer wall: fencing in repeating
 * runs, sometimes with gaps, plus sparse ruins (containers, towers on legs,
 * crates, generators, barricades, floodlights). Everything is pure math on
 * absolute coordinates and a positional {@link RandomSource}; segment rolls
 * are seeded from (segment index, face), per-column details from (x, z).
 */
public final class ScorchYard {
    // 32-block segments, with a separate salt per purpose.
    private static final int SEGMENT = 32;
    /**
     * The fence line sits at yard depth 32 plus 0 to 2, so at 32, 33 or 34.
     */
    private static final int FENCE_MIN_DEPTH = 32;
    /**
     * The shallowest depth a feature box may start at.
     */
    private static final int FEATURE_MIN_DEPTH = 8;
    /**
     * Side of the square box, in local coordinates la and ld from 0 to 9, that every feature must
     * fit inside; each feature method clips to its own smaller footprint.
     */
    private static final int FEATURE_ROOM = 10;
    private static final int EXIT_CLEARANCE = 18; // blocks either side of the exit gate

    /**
     * Salts keep the segment stream, the fence stream and the per-column detail streams apart even
     * when they share coordinates; detail uses add small offsets (DETAIL_SALT + 1 to + 4, or + y)
     * so each gets its own stream.
     */
    private static final int SEGMENT_SALT = 7100;
    private static final int FENCE_SALT = 7200;
    private static final int DETAIL_SALT = 7300;

    // One feature per segment, chosen by WEIGHTS.
    private enum Feature {TOWER, CONTAINER, CRATES, GENERATOR, FLOODLIGHT, BARRICADE, NONE}

    /**
     * Indexed in step with WEIGHTS, so reordering the enum changes which weight each feature gets.
     */
    private static final Feature[] FEATURES = Feature.values();
    // Weights in FEATURES order.
    private static final int[] WEIGHTS = {14, 24, 16, 10, 12, 12, 12};

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState IRON_BARS = Blocks.IRON_BARS.defaultBlockState();
    private static final BlockState FENCE_POST = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState COBWEB = Blocks.COBWEB.defaultBlockState();
    private static final BlockState LEG = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
    private static final BlockState PLATFORM_BLOCK = Blocks.SPRUCE_PLANKS.defaultBlockState();
    private static final BlockState RAILING = Blocks.SPRUCE_FENCE.defaultBlockState();
    private static final BlockState ROOF = Blocks.DARK_OAK_SLAB.defaultBlockState();
    private static final BlockState HANGING_LANTERN = Blocks.LANTERN.defaultBlockState()
        .setValue(LanternBlock.HANGING, true);
    private static final BlockState LIGHTNING_ROD = Blocks.LIGHTNING_ROD.defaultBlockState();
    private static final BlockState RUST = Blocks.BROWN_TERRACOTTA.defaultBlockState();
    private static final BlockState BARREL = Blocks.BARREL.defaultBlockState()
        .setValue(BarrelBlock.FACING, Direction.UP);
    private static final BlockState SPRUCE_PLANKS = Blocks.SPRUCE_PLANKS.defaultBlockState();
    private static final BlockState HAY = Blocks.HAY_BLOCK.defaultBlockState();
    private static final BlockState COMPOSTER = Blocks.COMPOSTER.defaultBlockState();
    private static final BlockState COPPER_BLOCK = Blocks.WAXED_COPPER_BLOCK.defaultBlockState();
    private static final BlockState CUT_COPPER = Blocks.WAXED_CUT_COPPER.defaultBlockState();
    private static final BlockState COPPER_GRATE = Blocks.WAXED_COPPER_GRATE.defaultBlockState();
    private static final BlockState IRON_BLOCK = Blocks.IRON_BLOCK.defaultBlockState();
    private static final BlockState LAMP = Blocks.REDSTONE_LAMP.defaultBlockState();
    private static final BlockState BARRIER_BASE = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState BARRIER_TOP = Blocks.SMOOTH_STONE_SLAB.defaultBlockState();

    /**
     * Container walls pick their lower and upper colours from this table by index.
     */
    private static final BlockState[] CONTAINER_COLORS = {
        Blocks.ORANGE_TERRACOTTA.defaultBlockState(),
        Blocks.RED_TERRACOTTA.defaultBlockState(),
        Blocks.BLUE_TERRACOTTA.defaultBlockState(),
        Blocks.CYAN_TERRACOTTA.defaultBlockState(),
        Blocks.GREEN_TERRACOTTA.defaultBlockState(),
        Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState(),
        Blocks.WHITE_TERRACOTTA.defaultBlockState(),
        Blocks.GRAY_TERRACOTTA.defaultBlockState(),
    };

    /**
     * Source of every stream in this class; the same coordinates give the same sequence, which
     * makes each column repeatable.
     */
    private final PositionalRandomFactory random;

    public ScorchYard(PositionalRandomFactory random) {
        this.random = random;
    }

    /**
     * Renders the ground yard for one column. Returns true when it wrote any
     * blocks; callers leave the column untouched otherwise.
     */
    public boolean render(ExitSite exit, int rings, int x, int z, int distance, int surface, RoomRenderer.ColumnWriter out) {
        // Distance counted from the outer edge of the wall band, so depth 1 is the first yard
        // column; for example, distance 40 gives depth 28.
        int depth = distance - ScorchZone.WALL_THICKNESS;
        if (depth <= 5 || depth > 35) {
            return false; // too close to the wall, or past the deepest fence
        }
        if (ScorchZone.isCorner(x, z, rings)) {
            return false; // corner wedges stay clear
        }

        int face = ScorchZone.face(x, z, rings);
        if (face == ScorchZone.FACE_NORTH && Math.abs(x - exit.gateCenterX()) <= EXIT_CLEARANCE) {
            return false; // keep the gate approach clear
        }

        int along = ScorchZone.along(x, z, rings);
        // floorDiv and floorMod keep segments 32 wide on negative coordinates too: along -5 lands
        // in segment -1 at offset 27, not in segment 0 at offset -5.
        int segment = Math.floorDiv(along, SEGMENT);
        int segmentOffset = Math.floorMod(along, SEGMENT);

        // Each segment of each face has its own fence set-back depth.
        RandomSource fence = random.at(segment, FENCE_SALT + face, 1);
        int fenceDepth = FENCE_MIN_DEPTH + fence.nextInt(3);
        // fence() keeps drawing from the same stream after the depth roll, so its values depend on
        // that roll being drawn first.
        if (depth == fenceDepth) {
            return fence(fence, x, z, segmentOffset, surface, out);
        }
        if (depth > fenceDepth) {
            return false; // nothing of note past the fence line
        }

        // Re-created identically for every column of the segment; pick takes the first draw, then
        // startAlong and startDepth, then the chosen feature's own parameters.
        RandomSource segmentRandom = random.at(segment, SEGMENT_SALT + face, 0);
        Feature feature = pick(segmentRandom);
        // startAlong is 2 to 19, so the box ends by offset 28 and stays inside the 32-wide
        // segment.
        int startAlong = 2 + segmentRandom.nextInt(SEGMENT - FEATURE_ROOM - 4);
        // The bound leaves room for the whole box before the fence: with fenceDepth 32 it is 14,
        // giving starts from 8 to 21 and a deepest box row of 30; max(1, ...) keeps nextInt's
        // bound positive.
        int startDepth = FEATURE_MIN_DEPTH + segmentRandom.nextInt(Math.max(1, fenceDepth - FEATURE_MIN_DEPTH - FEATURE_ROOM));
        // Column position inside the feature box; anything outside 0 to 9 on either axis is
        // rejected below.
        int la = segmentOffset - startAlong;
        int ld = depth - startDepth;
        if (la < 0 || ld < 0 || la >= FEATURE_ROOM || ld >= FEATURE_ROOM) {
            return false;
        }

        return switch (feature) {
            case TOWER -> tower(segmentRandom, face, la, ld, x, z, surface, out);
            case CONTAINER -> container(segmentRandom, la, ld, x, z, surface, out);
            case CRATES -> crates(la, ld, x, z, surface, out);
            case GENERATOR -> generator(la, ld, surface, out);
            case FLOODLIGHT -> floodlight(segmentRandom, la, ld, surface, out);
            case BARRICADE -> barricade(segmentRandom, la, ld, x, z, surface, out);
            case NONE -> false;
        };
    }

    /**
     * Weighted roll over WEIGHTS, which total 100. For example, a roll of 45 minus 14 and 24
     * leaves 7, and minus 16 goes negative, so CRATES is chosen.
     */
    private static Feature pick(RandomSource segmentRandom) {
        int total = 0;
        for (int weight : WEIGHTS) {
            total += weight;
        }
        int roll = segmentRandom.nextInt(total);
        for (int i = 0; i < FEATURES.length; i++) {
            roll -= WEIGHTS[i];
            if (roll < 0) {
                return FEATURES[i];
            }
        }
        return Feature.NONE;
    }

    /**
     * Draws the segment-wide fence parameters in a fixed order before looking at the column, so
     * every column of the segment agrees on a height of 2 or 3, a post spacing of 6 to 9, the gap
     * and the barbed flag.
     */
    private boolean fence(RandomSource fence, int x, int z, int offset, int surface, RoomRenderer.ColumnWriter out) {
        int height = 2 + fence.nextInt(2);
        int spacing = 6 + fence.nextInt(4);
        boolean broken = fence.nextFloat() < 0.45F;
        // gapStart is 0 to 25 and gapLength is 3 to 7, so the gap never runs past offset 31.
        int gapStart = fence.nextInt(SEGMENT - 6);
        int gapLength = 3 + fence.nextInt(5);
        boolean barbed = fence.nextFloat() < 0.3F;

        if (broken && offset >= gapStart && offset < gapStart + gapLength) {
            return false; // a gap in the line
        }

        // Offsets restart at 0 in each segment, so each segment begins with a post; with spacing
        // 7, posts fall at offsets 0, 7, 14, 21 and 28.
        boolean post = offset % spacing == 0;
        // Per-column damage is derived without touching the fence stream.
        int columnHeight = post ? height + 1 : height - (random.at(x, FENCE_SALT, z).nextFloat() < 0.2F ? 1 : 0);
        // Posts stand one block above the bars, and a bar column is one block shorter in about one
        // case in five; height 3 gives posts of 4 and bars of 3 or 2.
        for (int y = surface + 1; y <= surface + columnHeight; y++) {
            out.set(y, post ? FENCE_POST : IRON_BARS);
        }
        // Cobweb goes only on full-height bar columns, one block above the top bar.
        if (barbed && !post && columnHeight == height) {
            out.set(surface + columnHeight + 1, COBWEB); // cobweb coils on the wire
        }
        return true;
    }

    /**
     * Parameters are drawn before the footprint check so every column in the box reads the same
     * size (4 or 5), platform height (7 to 12 above the surface), roof mode and lantern flag. Roof
     * mode 0 adds a slab roof at platform + 4 over corner legs reaching platform + 3, mode 1
     * leaves the tower open, and mode 2 leaves it open and collapsed.
     */
    private boolean tower(RandomSource segmentRandom, int face, int la, int ld, int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        int size = segmentRandom.nextBoolean() ? 4 : 5;
        int platformHeight = 7 + segmentRandom.nextInt(6);
        int roof = segmentRandom.nextInt(3);
        boolean lantern = segmentRandom.nextBoolean();
        if (la >= size || ld >= size) {
            return false;
        }

        int last = size - 1;
        // middle is 2 for both sizes, which centres the ladder and lantern on size 5 and puts them
        // one past centre on size 4.
        int middle = size / 2;
        int platform = surface + platformHeight;
        boolean collapsed = roof == 2;
        boolean corner = (la == 0 || la == last) && (ld == 0 || ld == last);
        boolean edge = la == 0 || la == last || ld == 0 || ld == last;

        if (corner) {
            // Corner legs; the collapsed tower has one leg snapped short.
            int legTop = roof == 0 ? platform + 3 : platform + 1;
            // The snapped leg ends 2 to 5 blocks below the platform.
            if (collapsed && la == last && ld == last) {
                legTop = platform - 2 - random.at(x, DETAIL_SALT, z).nextInt(4);
            }
            for (int y = surface + 1; y <= legTop; y++) {
                out.set(y, LEG);
            }
            if (roof == 0) {
                out.set(platform + 4, ROOF);
            }
            return true;
        }

        // The middle of the ld 0 side gets a full-height leg for the ladder at ld 1 to rest on;
        // the ladder takes the place of the platform block in its own column, which leaves the
        // climbing hole.
        if (la == middle && ld == 0) {
            for (int y = surface + 1; y <= platform; y++) {
                out.set(y, LEG);
            }
        } else if (la == middle && ld == 1) {
            // Facing away from the maze puts the ladder's back against the ld 0 leg, which lies
            // one block nearer the wall.
            BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, outward(face));
            for (int y = surface + 1; y <= platform; y++) {
                out.set(y, ladder);
            }
        } else if (!collapsed || random.at(x, DETAIL_SALT + 1, z).nextFloat() > 0.35F) {
            out.set(platform, PLATFORM_BLOCK);
        }

        // Railings run round the rim at platform + 1; corners have already returned, and a
        // collapsed tower loses about half its railings.
        if (edge && (!collapsed || random.at(x, DETAIL_SALT + 2, z).nextFloat() > 0.5F)) {
            out.set(platform + 1, RAILING);
        }
        if (roof == 0) {
            // The lantern hangs from the roof slab directly above it at platform + 4.
            if (lantern && la == middle && ld == middle) {
                out.set(platform + 3, HANGING_LANTERN);
            }
            out.set(platform + 4, ROOF);
        }
        return true;
    }

    /**
     * Draws every parameter, the loot seed included, before the footprint check so all columns
     * agree. The container is 5 to 8 long and 3 wide; rotated swaps which local axis runs
     * lengthwise.
     */
    private boolean container(RandomSource segmentRandom, int la, int ld, int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        int length = 5 + segmentRandom.nextInt(4);
        boolean rotated = segmentRandom.nextFloat() < 0.35F;
        boolean stacked = segmentRandom.nextFloat() < 0.3F;
        BlockState lower = CONTAINER_COLORS[segmentRandom.nextInt(CONTAINER_COLORS.length)];
        BlockState upper = CONTAINER_COLORS[segmentRandom.nextInt(CONTAINER_COLORS.length)];
        boolean barrel = segmentRandom.nextFloat() < 0.45F;
        long lootSeed = segmentRandom.nextLong();

        int ca = rotated ? ld : la;
        int cd = rotated ? la : ld;
        if (ca >= length || cd >= 3) {
            return false;
        }

        // Walls stand on both long sides and at the far end; the ca 0 end has none, so the
        // interior is open on that side.
        boolean sideWall = cd == 0 || cd == 2;
        boolean endWall = ca == length - 1;
        int levels = stacked ? 2 : 1;
        for (int level = 0; level < levels; level++) {
            BlockState color = level == 0 ? lower : upper;
            // A stacked second box sits directly on the first and spans surface + 4 to surface +
            // 6.
            int base = surface + level * 3;
            for (int dy = 1; dy <= 3; dy++) {
                int y = base + dy;
                if (dy == 3 || sideWall || endWall) {
                    // Adding y to the salt gives each block in the column its own 20 percent rust
                    // roll.
                    out.set(y, random.at(x, y + DETAIL_SALT, z).nextFloat() < 0.2F ? RUST : color);
                } else {
                    out.set(y, AIR); // hollow, walkable interior
                }
            }
        }

        // The barrel takes the last interior cell before the end wall and overwrites the air
        // placed there.
        if (barrel && ca == length - 2 && cd == 1) {
            // The barrel's block entity gets the ruins loot table, seeded
            // from the segment stream.
            out.setWithEntity(surface + 1, BARREL, blockEntity -> {
                if (blockEntity instanceof RandomizableContainer lootContainer) {
                    lootContainer.setLootTable(ScorchCities.RUINS_LOOT, lootSeed);
                }
            });
        }
        return true;
    }

    /**
     * A 4 by 3 pile in which each column rolls its own stack of 0 to 2 blocks: about 45 percent
     * barrel, 25 percent planks, 15 percent hay and 15 percent composter. A height of 0 writes
     * nothing and reports false.
     */
    private boolean crates(int la, int ld, int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        if (la >= 4 || ld >= 3) {
            return false;
        }
        RandomSource cell = random.at(x, DETAIL_SALT + 3, z);
        int height = cell.nextInt(3);
        for (int i = 1; i <= height; i++) {
            float roll = cell.nextFloat();
            out.set(surface + i, roll < 0.45F ? BARREL : roll < 0.7F ? SPRUCE_PLANKS : roll < 0.85F ? HAY : COMPOSTER);
        }
        return height > 0;
    }

    /**
     * A fixed 3 by 3 block with no randomness: the centre column is topped by a lightning rod at
     * surface + 4, and the eight other columns are two blocks high.
     */
    private boolean generator(int la, int ld, int surface, RoomRenderer.ColumnWriter out) {
        if (la >= 3 || ld >= 3) {
            return false;
        }
        if (la == 1 && ld == 1) {
            out.set(surface + 1, COPPER_BLOCK);
            out.set(surface + 2, IRON_BLOCK);
            out.set(surface + 3, IRON_BLOCK);
            out.set(surface + 4, LIGHTNING_ROD);
        } else {
            out.set(surface + 1, CUT_COPPER);
            out.set(surface + 2, COPPER_GRATE);
        }
        return true;
    }

    /**
     * The height is shared by the whole segment, and the pole stands only at (1, 1); height 5
     * gives bars at surface + 1 to + 4 and the lamp at + 5.
     */
    private boolean floodlight(RandomSource segmentRandom, int la, int ld, int surface, RoomRenderer.ColumnWriter out) {
        int height = 5 + segmentRandom.nextInt(4);
        if (la != 1 || ld != 1) {
            return false;
        }
        for (int y = surface + 1; y < surface + height; y++) {
            out.set(y, IRON_BARS);
        }
        out.set(surface + height, LAMP);
        return true;
    }

    /**
     * A wall one block wide in row b = 1 and 5 to 9 long, so it always fits inside the 10-wide
     * box. Each column on its own may be left out (about 20 percent) or lack its top slab (about
     * 30 percent).
     */
    private boolean barricade(RandomSource segmentRandom, int la, int ld, int x, int z, int surface, RoomRenderer.ColumnWriter out) {
        int length = 5 + segmentRandom.nextInt(5);
        boolean rotated = segmentRandom.nextBoolean();
        int a = rotated ? ld : la;
        int b = rotated ? la : ld;
        if (b != 1 || a >= length) {
            return false;
        }
        RandomSource cell = random.at(x, DETAIL_SALT + 4, z);
        if (cell.nextFloat() < 0.2F) {
            return false; // a gap in the barricade
        }
        out.set(surface + 1, BARRIER_BASE);
        if (cell.nextFloat() < 0.7F) {
            out.set(surface + 2, BARRIER_TOP);
        }
        return true;
    }

    /**
     * Maps a face to the direction pointing away from the maze; any value other than north, south
     * or west gives east.
     */
    private static Direction outward(int face) {
        return switch (face) {
            case ScorchZone.FACE_NORTH -> Direction.NORTH;
            case ScorchZone.FACE_SOUTH -> Direction.SOUTH;
            case ScorchZone.FACE_WEST -> Direction.WEST;
            default -> Direction.EAST;
        };
    }
}
