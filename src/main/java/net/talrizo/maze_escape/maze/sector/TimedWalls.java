package net.talrizo.maze_escape.maze.sector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.SectorLayout;
import net.talrizo.maze_escape.maze.puzzle.PuzzleState;
import net.talrizo.maze_escape.maze.room.RoomPlanner;
import net.talrizo.maze_escape.network.MazeNetwork;
import net.talrizo.maze_escape.world.MazeDimensions;

/**
 * Living maze: timed wall segments, district archways and symbol court bars.
 *
 * <p><b>1. Timed wall segments.</b> In each shiftable sector, up to three wall
 * segments (three-block bands of cell boundary, two cells long) open and close
 * on a deterministic schedule that reshuffles every epoch. Each segment is
 * chosen so that shutting it splits its sector into two parts of at least a
 * minimum size.
 *
 * <p><b>2. District archways.</b> The archway of a district is open or shut
 * depending only on {@code (district, worldDay)}.
 *
 * <p><b>3. Symbol courts.</b> A court's bars are open on its day of the cycle
 * or once the court has been unlocked.
 *
 * <p>Changes are animated layer by layer; freshly loaded chunks are brought to
 * the current state on the next tick.
 */
public final class TimedWalls {
    /**
     * Schedule values stored on a Segment; compute assigns only OPEN_BY_DAY or OPEN_BY_NIGHT.
     */
    public static final int OPEN_BY_DAY = 0;
    public static final int OPEN_BY_NIGHT = 1;
    public static final int OPEN_EVEN_DAYS = 2;
    public static final int OPEN_ODD_DAYS = 3;

    private static final int PER_SECTOR = 3;

    /** One epoch: how often a sector's wall pattern reshuffles. */
    private static final long SHUFFLE_TICKS = 4_800L;
    /** Multiplier separating the epoch slot from the day/night part in the phase key. */
    private static final long PHASE_STRIDE = 1_000_000L;
    /** Open probability of a segment per epoch. */
    private static final float OPEN_CHANCE = 0.5f;
    /** Offset separating the west-band and north-band random streams. */
    private static final int BAND_OFFSET = 100_000;
    /** Minimum cells on each side of a segment's cut through a sector. */
    private static final int MIN_CUT_CELLS = 8;
    private static final int SALT = 0x97;

    /** Cells per segment. */
    private static final int RUN = 2;

    private static final int WALL_STEP_TICKS = 2;
    private static final int GATE_STEP_TICKS = 3;

    private static final int SOUND_EVERY = 6;
    private static final int HINT_INTERVAL = 20;
    private static final double HINT_RANGE = 8.0;
    private static final double SHAKE_RADIUS = 32.0;
    private static final float SHAKE_STRENGTH = 0.5f;
    /**
     * Flags 1 | 2: update neighbours and send the change to clients.
     */
    private static final int FLAGS = 3;

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState TUFF_BRICKS = Blocks.TUFF_BRICKS.defaultBlockState();
    private static final BlockState POLISHED_TUFF = Blocks.POLISHED_TUFF.defaultBlockState();
    private static final BlockState CHISELED_TUFF_BRICKS = Blocks.CHISELED_TUFF_BRICKS.defaultBlockState();
    private static final BlockState COPPER_STRIPE = Blocks.WAXED_OXIDIZED_CUT_COPPER.defaultBlockState();

    /** One timed segment: a two-cell boundary run, its band, and its schedule. */
    public record Segment(int sectorX, int sectorZ, boolean westBand, int cellX, int cellZ, int schedule) {
        /** Whether a sector-local column lies in the segment's band. */
        public boolean contains(int localX, int localZ) {
            int cell = 8;
            int wall = 3;
            if (westBand) {
                int x = cellX * cell;
                // With 8-block cells and 3-block walls, a west band at cellX 4, cellZ 6 covers x
                // 32..34 and z 48..66. It reaches into the wall at its far end, so it is 3 by 19
                // columns.
                return localX >= x && localX < x + wall
                        && localZ >= cellZ * cell
                        && localZ <= (cellZ + RUN) * cell + wall - 1;
            }
            int z = cellZ * cell;
            return localZ >= z && localZ < z + wall
                    && localX >= cellX * cell
                    && localX <= (cellX + RUN) * cell + wall - 1;
        }

        /** Every wall column (world xz) of the segment, open or shut. */
        public List<int[]> columns() {
            List<int[]> out = new ArrayList<>();
            int originX = MazeGrid.sectorOrigin(sectorX);
            int originZ = MazeGrid.sectorOrigin(sectorZ);
            int cell = 8;
            int cells = 16 * cell;
            int wall = 3;
            // Loops over the band's bounding box, clipped to the sector's 128 blocks, and keeps
            // what contains accepts.
            for (int lx = cellX * cell; lx < Math.min(cells, (cellX + RUN) * cell + wall); lx++) {
                for (int lz = cellZ * cell; lz < Math.min(cells, (cellZ + RUN) * cell + wall); lz++) {
                    if (contains(lx, lz)) {
                        out.add(new int[]{originX + lx, originZ + lz});
                    }
                }
            }
            return out;
        }
    }

    /**
     * A set of columns on their way to a target state, one layer per step.
     * {@code bars == null} means the columns are built from wall blocks;
     * a non-null {@code bars} is placed instead.
     */
    private record Job(List<int[]> columns, boolean opening, BlockState bars,
            int barTop, int[] cursor, int stepTicks) {
        boolean gate() {
            return bars != null;
        }
    }

    private static Job wallJob(List<int[]> columns, boolean opening) {
        return new Job(columns, opening, null, 87, new int[]{0, 0}, WALL_STEP_TICKS);
    }

    private static Job gateJob(List<int[]> columns, boolean opening) {
        return new Job(columns, opening, null, Districts.barTop(), new int[]{0, 0}, WALL_STEP_TICKS);
    }

    /** Per-world caches: sector computation is pure, animation is transient. */
    private static final Map<MazeWorld, Map<Long, List<Segment>>> SEGMENTS =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Segment, Boolean> WALL_STATES = new HashMap<>();
    private static final Map<Integer, Boolean> GATE_STATES = new HashMap<>();
    private static final Map<Integer, Boolean> COURT_STATES = new HashMap<>();
    /** Per-world cache of district → symbol court room. */
    private static final Map<MazeWorld, MazeRoom[]> COURTS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /** Active animations. */
    private static final List<Job> JOBS = new ArrayList<>();
    /** Chunk loads queued from the load event, applied on the next tick. */
    private static final Set<Long> PENDING_CHUNKS = ConcurrentHashMap.newKeySet();

    /**
     * Only one world is tracked at a time; tick rebinds when it sees another.
     */
    private static MazeWorld boundWorld;
    private static long lastPhase = Long.MIN_VALUE;

    private TimedWalls() {
    }

    /** The segment whose stretch contains this column, if any. */
    public static Segment segmentAt(MazeWorld world, int worldX, int worldZ) {
        int sectorX = MazeGrid.sectorIndex(worldX);
        int sectorZ = MazeGrid.sectorIndex(worldZ);
        // Only shiftable zone sectors have segments; any other column gives null.
        if (!RingRoad.isZone(sectorX, sectorZ) || !world.isShiftable(sectorX, sectorZ)) {
            return null;
        }
        int lx = worldX - MazeGrid.sectorOrigin(sectorX);
        int lz = worldZ - MazeGrid.sectorOrigin(sectorZ);
        for (Segment segment : segments(world, sectorX, sectorZ)) {
            if (segment.contains(lx, lz)) {
                return segment;
            }
        }
        return null;
    }

    public static List<Segment> segments(MazeWorld world, int sectorX, int sectorZ) {
        long key = MazeState.sectorKey(sectorX, sectorZ);
        // Weak keys let a dropped MazeWorld release its caches. Segments are computed once per
        // sector and then reused.
        Map<Long, List<Segment>> perWorld = SEGMENTS.computeIfAbsent(world, w -> new ConcurrentHashMap<>());
        return perWorld.computeIfAbsent(key, k -> compute(world, sectorX, sectorZ));
    }

    /** The scheduled open state of a segment, stable for the whole shuffle epoch. */
    public static boolean isOpen(MazeWorld world, Segment segment) {
        long slot = Math.floorDiv(world.state().clock(), SHUFFLE_TICKS);
        int size = 16;
        int x = (segment.sectorX() * size + segment.cellX()) + (segment.westBand() ? 0 : BAND_OFFSET);
        int z = segment.sectorZ() * size + segment.cellZ();
        // The offset in x gives west and north bands at the same cell separate draws. Example:
        // ticks 9,600 through 14,399 all fall in slot 2 and get the same draw.
        return world.positional(x, (int) slot, z).nextFloat() < OPEN_CHANCE;
    }

    /** Whether a district's archway is open on the current day. */
    public static boolean isGateOpen(MazeWorld world, int district) {
        long day = world.state().day(
                MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
        // Parity of day plus district: on day 5, district 3 is open (8 is even) and district 2 is
        // shut, so neighbouring districts alternate.
        return Math.floorMod(day + district, 2) == 0;
    }

    /** The wall block for a timed wall column at a given position. */
    public static BlockState wallBlock(int x, int y, int z) {
        // Layers count from y 40: y 46, 52, ... get chiseled bricks and y 43, 49, ... the copper
        // stripe. Each block depends on position alone, so re-applying a column reproduces it
        // exactly.
        int level = y - 40;
        if (level % 6 == 0) {
            return CHISELED_TUFF_BRICKS;
        }
        if (level % 6 == 3) {
            return COPPER_STRIPE;
        }
        // About one filler block in five is polished tuff, chosen by a position hash.
        return Math.floorMod(x * 31 + z * 17 + y, 5) == 0 ? POLISHED_TUFF : TUFF_BRICKS;
    }

    /** Flips every segment of a sector and animates the change; returns the count. */
    public static int toggleSector(ServerLevel level, MazeWorld world, int sectorX, int sectorZ) {
        int toggled = 0;
        for (Segment segment : segments(world, sectorX, sectorZ)) {
            // With no recorded state, the shown state falls back to the schedule. The toggled
            // value is stored, so the next phase change animates back only if the schedule then
            // differs from it.
            boolean shown = WALL_STATES.getOrDefault(segment, isOpen(world, segment));
            boolean target = !shown;
            WALL_STATES.put(segment, target);
            startJob(level, wallJob(segment.columns(), target));
            toggled++;
        }
        return toggled;
    }

    /** Queues a freshly loaded maze chunk to be brought to the current state. */
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only server chunks of the maze dimension are queued, keyed by ChunkPos.toLong.
        if (event.getLevel() instanceof ServerLevel level
                && level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            PENDING_CHUNKS.add(event.getChunk().getPos().toLong());
        }
    }

    /** Server tick: toggle on schedule boundaries, animate, re-apply on load. */
    public static void tick(ServerLevel level, MazeWorld world) {
        // Shown states and queued animations describe the previous world's blocks, so a new world
        // drops them. Resetting lastPhase makes the next update a silent first pass.
        if (boundWorld != world) {
            boundWorld = world;
            WALL_STATES.clear();
            GATE_STATES.clear();
            COURT_STATES.clear();
            JOBS.clear();
            lastPhase = Long.MIN_VALUE;
        }

        MazeState state = world.state();
        long day = state.day(
                MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
        // the phase changes with each shuffle epoch and each day/night switch
        long phase = (Math.floorDiv(state.clock(), SHUFFLE_TICKS)) * PHASE_STRIDE
                + day * 2 + (state.isNight() ? 1 : 0);
        // Example: clock 9,700 with 4,800-tick epochs is slot 2; on the night of day 3 the phase
        // is 2*1,000,000 + 3*2 + 1 = 2,000,007. Slots stay apart only while day*2+1 stays below
        // the stride.
        if (phase != lastPhase) {
            // The first pass after binding only records states. Nothing animates because there is
            // no earlier state to compare against.
            boolean first = lastPhase == Long.MIN_VALUE;
            lastPhase = phase;
            updateStates(level, world, first);
        }

        syncPendingChunks(level, world);
        runJobs(level, world);

        if (level.getGameTime() % HINT_INTERVAL == 0L) {
            hintClosedGates(level, world);
            hintClosedCourts(level, world);
        }
    }

    // ---- segment computation --------------------------------------------

    private static List<Segment> compute(MazeWorld world, int sectorX, int sectorZ) {
        SectorLayout layout = world.history(sectorX, sectorZ).layout(0);
        // segments never touch room cells
        List<MazeRoom> rooms = world.history(sectorX, sectorZ).rooms();

        int cells = 16;
        // Cells reachable with nothing blocked; isGate measures every cut against this.
        int total = reachable(layout, sectorX, sectorZ, null);
        List<Segment> candidates = new ArrayList<>();
        // Lines start at 1, so the sector's outer boundary is never a candidate. Example: west
        // bands sit at cellX 2, 4, ..., 14 with along 0, 2, ..., 14.
        for (int line = 1; line < cells / 2; line++) {
            for (int along = 0; along < cells; along += RUN) {
                // Candidates carry schedule 0; only the chosen copies get a real schedule.
                Segment west = new Segment(sectorX, sectorZ, true, line * RUN, along, 0);
                if (isOpenRun(layout, true, line * RUN, along)
                        && isFree(sectorX, sectorZ, rooms, true, line * RUN, along)
                        && isGate(layout, sectorX, sectorZ, west, total)) {
                    candidates.add(west);
                }
                Segment north = new Segment(sectorX, sectorZ, false, along, line * RUN, 0);
                if (isOpenRun(layout, false, along, line * RUN)
                        && isFree(sectorX, sectorZ, rooms, false, along, line * RUN)
                        && isGate(layout, sectorX, sectorZ, north, total)) {
                    candidates.add(north);
                }
            }
        }

        RandomSource random = world.positional(sectorX, SALT, sectorZ);
        List<Segment> chosen = new ArrayList<>();
        // Picks are drawn without replacement, so fewer than three segments, or none, come back
        // when candidates run out. Each pick then draws its schedule. This draw order fixes every
        // sector's result, so changing it reshuffles all layouts.
        for (int i = 0; i < PER_SECTOR && !candidates.isEmpty(); i++) {
            Segment pick = candidates.remove(random.nextInt(candidates.size()));
            int schedule = random.nextBoolean() ? OPEN_BY_DAY : OPEN_BY_NIGHT;
            chosen.add(new Segment(pick.sectorX(), pick.sectorZ(), pick.westBand(),
                    pick.cellX(), pick.cellZ(), schedule));
        }
        // Immutable, so the cached list can be shared by every caller.
        return List.copyOf(chosen);
    }

    private static boolean isOpenRun(SectorLayout layout, boolean west, int cellX, int cellZ) {
        for (int offset = 0; offset < RUN; offset++) {
            boolean open = west ? layout.isOpenWest(cellX, cellZ + offset) : layout.isOpenNorth(cellX + offset, cellZ);
            if (!open) {
                return false;
            }
        }
        return true;
    }

    /** A stretch is a gate iff shutting it leaves both sides a sizable part of the sector. */
    private static boolean isGate(SectorLayout layout, int sectorX, int sectorZ, Segment segment, int total) {
        int side = reachable(layout, sectorX, sectorZ, segment);
        int other = total - side;
        // A stretch that disconnects nothing reaches the whole sector, so side equals total and
        // other is 0, and it is rejected. Example: total 200 and side 150 give other 50; both are
        // at least 8, so it qualifies.
        return other >= MIN_CUT_CELLS && side >= MIN_CUT_CELLS;
    }

    /** BFS over cell connectivity (blocked stretch excluded), within the sector bounds. */
    private static int reachable(SectorLayout layout, int sectorX, int sectorZ, Segment blocked) {
        int size = 16;
        boolean[] seen = new boolean[size * size];
        int[] queue = new int[size * size];
        int head = 0;
        int tail = 0;
        // start from the first cell that is not a ring lane
        int origin = -1;
        // Row-major scan: index i is cell (i % 16, i / 16). If every cell is a lane, nothing is
        // reachable and 0 is returned.
        for (int i = 0; i < size * size; i++) {
            if (!RingRoad.isLaneCell(sectorX, sectorZ, i % size, i / size)) {
                origin = i;
                break;
            }
        }
        if (origin < 0) {
            return 0;
        }
        queue[tail++] = origin;
        seen[origin] = true;
        while (head < tail) {
            int cell = queue[head++];
            int cellX = cell % size;
            int cellZ = cell / size;
            // A cell's west boundary is stored on that cell, so the east neighbour is checked
            // through isOpenWest of cellX + 1. North and south work the same way.
            if (cellX > 0 && layout.isOpenWest(cellX, cellZ) && !isBlocked(blocked, true, cellX, cellZ)) {
                tail = visit(cell - 1, seen, queue, tail);
            }
            if (cellX < size - 1 && layout.isOpenWest(cellX + 1, cellZ) && !isBlocked(blocked, true, cellX + 1, cellZ)) {
                tail = visit(cell + 1, seen, queue, tail);
            }
            if (cellZ > 0 && layout.isOpenNorth(cellX, cellZ) && !isBlocked(blocked, false, cellX, cellZ)) {
                tail = visit(cell - size, seen, queue, tail);
            }
            if (cellZ < size - 1 && layout.isOpenNorth(cellX, cellZ + 1) && !isBlocked(blocked, false, cellX, cellZ + 1)) {
                tail = visit(cell + size, seen, queue, tail);
            }
        }
        // Each cell is enqueued at most once, so tail is the count of reachable cells.
        return tail;
    }

    private static int visit(int cell, boolean[] seen, int[] queue, int tail) {
        if (!seen[cell]) {
            seen[cell] = true;
            queue[tail++] = cell;
        }
        return tail;
    }

    private static boolean isBlocked(Segment blocked, boolean west, int cellX, int cellZ) {
        if (blocked == null || blocked.westBand() != west) {
            return false;
        }
        // A west band cuts the boundaries isOpenWest(cellX, z) for z from cellZ to cellZ + RUN -
        // 1. A north band does the same along x.
        return west
                ? (cellX == blocked.cellX() && cellZ >= blocked.cellZ() && cellZ < blocked.cellZ() + RUN)
                : (cellZ == blocked.cellZ() && cellX >= blocked.cellX() && cellX < blocked.cellX() + RUN);
    }

    /** True iff no cell a stretch touches holds a room, a ring lane, or a number band. */
    private static boolean isFree(int sectorX, int sectorZ, List<MazeRoom> rooms, boolean west, int cellX,
            int cellZ) {
        for (int offset = 0; offset < RUN; offset++) {
            // a is the cell west or north of the boundary and b the cell east or south of it. Both
            // must be clear of lanes and rooms.
            int ax = west ? cellX - 1 : cellX + offset;
            int az = west ? cellZ + offset : cellZ - 1;
            int bx = west ? cellX : cellX + offset;
            int bz = west ? cellZ + offset : cellZ;
            if (RingRoad.isLaneCell(sectorX, sectorZ, ax, az) || RingRoad.isLaneCell(sectorX, sectorZ, bx, bz)) {
                return false;
            }
            if (Districts.isNumberBand(sectorX, sectorZ, west, bx, bz)) {
                return false;
            }
            for (MazeRoom room : rooms) {
                if (room.containsCell(ax, az) || room.containsCell(bx, bz)) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- toggling and animation -----------------------------------------

    private static void updateStates(ServerLevel level, MazeWorld world, boolean first) {
        int rings = world.rings();
        for (int sectorX = -rings; sectorX <= rings; sectorX++) {
            for (int sectorZ = -rings; sectorZ <= rings; sectorZ++) {
                if (!RingRoad.isZone(sectorX, sectorZ) || !world.isShiftable(sectorX, sectorZ)) {
                    continue;
                }
                for (Segment segment : segments(world, sectorX, sectorZ)) {
                    boolean open = isOpen(world, segment);
                    Boolean before = WALL_STATES.put(segment, open);
                    if (!first && before != null && before != open) {
                        List<int[]> columns = segment.columns();
                        // Unloaded segments still record their new state. Their blocks are set on
                        // chunk load rather than animated.
                        if (isLoaded(level, columns)) {
                            startJob(level, wallJob(columns, open));
                        }
                    }
                }
            }
        }
        // Eight districts, matching the size of the court table.
        int districts = 8;
        for (int district = 0; district < districts; district++) {
            boolean open = isGateOpen(world, district);
            Boolean before = GATE_STATES.put(district, open);
            if (!first && before != null && before != open) {
                List<int[]> columns = Districts.archColumns(district);
                if (isLoaded(level, columns)) {
                    startJob(level, gateJob(columns, open));
                }
            }
        }
        // symbol courts: open on their day of the cycle or once unlocked;
        // districts without a court are skipped
        for (int district = 0; district < districts; district++) {
            MazeRoom court = court(world, district);
            if (court == null) {
                continue;
            }
            boolean open = isCourtOpen(level, world, district);
            Boolean before = COURT_STATES.put(district, open);
            if (!first && before != null && before != open) {
                List<int[]> columns = SymbolCourt.barColumns(court);
                if (isLoaded(level, columns)) {
                    startJob(level, courtJob(columns, open));
                }
            }
        }
    }

    /** The symbol court assigned to a district, or null if none was found (cached per world). */
    public static MazeRoom court(MazeWorld world, int district) {
        MazeRoom[] found = COURTS.computeIfAbsent(world, TimedWalls::findCourts);
        // Out-of-range districts yield null, the same as districts without a court.
        return district >= 0 && district < found.length ? found[district] : null;
    }

    private static MazeRoom[] findCourts(MazeWorld world) {
        MazeRoom[] found = new MazeRoom[8];
        List<int[]> sectors = RoomPlanner.symbolSectors(world.positional(0, 4243, 0), world.rings());
        // Only the first eight symbol sectors map to districts. A later matching room in the same
        // sector replaces an earlier one.
        for (int district = 0; district < Math.min(sectors.size(), found.length); district++) {
            int[] sector = sectors.get(district);
            if (!world.isShiftable(sector[0], sector[1])) {
                // rooms are only looked up in shiftable sectors
                continue;
            }
            for (MazeRoom room : world.history(sector[0], sector[1]).rooms()) {
                if (room.type() == RoomType.SYMBOL && room.variant() == district) {
                    found[district] = room;
                }
            }
        }
        return found;
    }

    /** A court is open on its day of the cycle, or once it has been unlocked. */
    public static boolean isCourtOpen(ServerLevel level, MazeWorld world, int district) {
        long day = world.state().day(
                MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
        return SymbolCourt.isOpenDay(day, district)
                || PuzzleState.get(level).isCourtUnlocked(district);
    }

    /** Opens a court's bars now, if they are not already open. */
    public static void openCourt(ServerLevel level, MazeWorld world, int district) {
        MazeRoom court = court(world, district);
        if (court == null) {
            return;
        }
        // Recording true keeps the next phase change from animating the opening again. If by then
        // the court is neither on its open day nor unlocked, that change closes the bars.
        Boolean before = COURT_STATES.put(district, true);
        if (before == null || !before) {
            startJob(level, courtJob(SymbolCourt.barColumns(court), true));
        }
    }

    private static int courtBarTop() {
        return 87;
    }

    private static Job courtJob(List<int[]> columns, boolean opening) {
        return new Job(columns, opening, null, courtBarTop(), new int[]{0, 0}, WALL_STEP_TICKS);
    }

    private static boolean isLoaded(ServerLevel level, List<int[]> columns) {
        if (columns.isEmpty()) {
            return false;
        }
        // Only the first column is probed. An empty list counts as unloaded, so callers never
        // reach startJob's get(0) with no columns.
        int[] column = columns.get(0);
        return level.isLoaded(new BlockPos(column[0], 40, column[1]));
    }

    private static void startJob(ServerLevel level, Job job) {
        // Sound and shake are anchored at the first column, at y 42.
        int[] column = job.columns().get(0);
        BlockPos at = new BlockPos(column[0], 42, column[1]);
        if (job.gate()) {
            level.playSound(null, at, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 2.0f, 0.5f);
        } else {
            level.playSound(null, at, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 2.0f, 0.4f);
            MazeNetwork.sendShake(level, at.getX(), at.getY(), at.getZ(), SHAKE_RADIUS, SHAKE_STRENGTH, 30);
        }
        JOBS.add(job);
    }

    private static void runJobs(ServerLevel level, MazeWorld world) {
        Iterator<Job> iterator = JOBS.iterator();
        while (iterator.hasNext()) {
            Job job = iterator.next();
            int[] cursor = job.cursor();
            // cursor[1] counts ticks and cursor[0] the next layer; the record holds the array by
            // reference, so the counts persist. With 2-tick steps and layers 41 to 87, a wall
            // takes 47 layers, about 94 ticks.
            if (++cursor[1] < job.stepTicks()) {
                continue;
            }
            cursor[1] = 0;
            int layer = cursor[0]++;
            // A job is removed on the step after its last layer. step never calls startJob, so
            // JOBS does not change while this iterator walks it.
            if (!step(level, world, job, layer)) {
                iterator.remove();
            }
        }
    }

    /** Advances a job by one layer; false when complete. */
    private static boolean step(ServerLevel level, MazeWorld world, Job job, int layer) {
        int y;
        if (job.gate()) {
            // bars: opening clears bottom-up, closing fills top-down
            int bottom = 41;
            int top = job.barTop();
            // There are top - bottom + 1 layers; a layer at or past that count ends the job.
            if (layer >= top - bottom + 1) {
                return false;
            }
            y = job.opening() ? bottom + layer : top - layer;
        } else {
            // walls: opening clears top-down, closing rises bottom-up
            int bottom = 41;
            int top = job.barTop();
            if (layer >= top - bottom + 1) {
                return false;
            }
            // Example with top 87: opening clears y 87 at layer 0 and y 41 at layer 46; closing
            // runs the other way.
            y = job.opening() ? top - layer : bottom + layer;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int[] column : job.columns()) {
            pos.set(column[0], y, column[1]);
            BlockState state;
            if (job.gate()) {
                state = job.opening() ? AIR : job.bars();
            } else {
                state = job.opening() ? AIR : wallBlock(column[0], y, column[1]);
            }
            level.setBlock(pos, state, FLAGS);
        }
        // A sound plays every sixth layer: 0, 6, 12, ...
        if (layer % SOUND_EVERY == 0) {
            int[] column = job.columns().get(0);
            level.playSound(null, column[0], y, column[1],
                    job.gate() ? SoundEvents.CHAIN_PLACE : SoundEvents.GRINDSTONE_USE,
                    SoundSource.BLOCKS, 1.0f, 0.6f);
        }
        return true;
    }

    /** Brings freshly loaded chunks to the current schedule. */
    private static void syncPendingChunks(ServerLevel level, MazeWorld world) {
        if (PENDING_CHUNKS.isEmpty()) {
            return;
        }
        List<Long> pending = new ArrayList<>(PENDING_CHUNKS);
        PENDING_CHUNKS.clear();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (Long key : pending) {
            ChunkPos chunk = new ChunkPos(key);
            // A chunk that unloaded again before this tick is skipped.
            if (!level.hasChunk(chunk.x, chunk.z)) {
                continue;
            }
            int sectorX = MazeGrid.sectorIndex(chunk.getMinBlockX());
            int sectorZ = MazeGrid.sectorIndex(chunk.getMinBlockZ());
            if (!RingRoad.isZone(sectorX, sectorZ) || !world.isShiftable(sectorX, sectorZ)) {
                continue;
            }
            for (Segment segment : segments(world, sectorX, sectorZ)) {
                // Loaded chunks jump straight to the current state without animation.
                applyColumns(level, segment.columns(), chunk, pos, isOpen(world, segment), null, 87);
            }
            int district = Districts.markerDistrict(sectorX, sectorZ);
            if (district >= 0) {
                applyColumns(level, Districts.archColumns(district), chunk, pos,
                        isGateOpen(world, district), null, Districts.barTop());
            }
            // symbol courts whose room lies in this sector
            for (int courtDistrict = 0; courtDistrict < 8; courtDistrict++) {
                MazeRoom court = court(world, courtDistrict);
                if (court != null && court.sectorX() == sectorX && court.sectorZ() == sectorZ) {
                    applyColumns(level, SymbolCourt.barColumns(court), chunk, pos,
                            isCourtOpen(level, world, courtDistrict), null, courtBarTop());
                }
            }
        }
    }

    private static void applyColumns(ServerLevel level, List<int[]> columns, ChunkPos chunk,
                                     BlockPos.MutableBlockPos pos, boolean open, BlockState bars, int top) {
        boolean gate = bars != null;
        for (int[] column : columns) {
            // >> 4 turns a block coordinate into a chunk coordinate. Columns in a neighbouring
            // chunk wait for that chunk's own load.
            if ((column[0] >> 4) != chunk.x || (column[1] >> 4) != chunk.z) {
                continue;
            }
            for (int y = 41; y <= top; y++) {
                BlockState state;
                if (open) {
                    state = AIR;
                } else if (gate) {
                    state = bars;
                } else {
                    state = wallBlock(column[0], y, column[1]);
                }
                pos.set(column[0], y, column[1]);
                // Only changed blocks are written, so syncing an up-to-date chunk sends no block
                // updates.
                if (level.getBlockState(pos) != state) {
                    level.setBlock(pos, state, FLAGS);
                }
            }
        }
    }

    /** Action-bar hint for players near a closed court. */
    private static void hintClosedCourts(ServerLevel level, MazeWorld world) {
        long day = world.state().day(
                MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
        for (int district = 0; district < 8; district++) {
            MazeRoom court = court(world, district);
            if (court == null || isCourtOpen(level, world, district)) {
                continue;
            }
            // The middle bar column anchors the distance test, measured at y 41.
            int[] bar = SymbolCourt.barColumns(court).get(SymbolCourt.barColumns(court).size() / 2);
            for (ServerPlayer player : level.players()) {
                // Within 8 blocks, compared as squares (64).
                if (player.distanceToSqr(bar[0] + 0.5, 41.0, bar[1] + 0.5) <= HINT_RANGE * HINT_RANGE) {
                    player.displayClientMessage(
                            Component.translatable("message.maze_escape.court_closed",
                                    district + 1, SymbolCourt.dayInCycle(district),
                                    SymbolCourt.dayInCycle(day)).withStyle(ChatFormatting.GOLD),
                            true);
                }
            }
        }
    }

    /** Action-bar hint for players near the marker of a district whose archway is closed. */
    private static void hintClosedGates(ServerLevel level, MazeWorld world) {
        for (int district = 0; district < 8; district++) {
            if (isGateOpen(world, district)) {
                continue;
            }
            BlockPos marker = Districts.marker(district);
            if (marker == null) {
                continue;
            }
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(marker.getX() + 0.5, marker.getY(), marker.getZ() + 0.5)
                        <= HINT_RANGE * HINT_RANGE) {
                    player.displayClientMessage(
                            Component.translatable("message.maze_escape.sector_closed", district + 1)
                                    .withStyle(ChatFormatting.RED), true);
                }
            }
        }
    }
}
