/*
 * Builds and edits the wall plan of one 16 by 16 cell maze sector, kept as three row-major boolean
 * arrays of open west bands, open north bands and removed corner posts. generate runs a fixed
 * pipeline off one position-seeded random source. It carves a maze (a single-cell depth-first maze
 * with extra loops, or in ring-road zones a maze of 2x2 blocks with plazas), opens edges toward
 * linked neighbour sectors, and cuts boulevards and the ring road lane. It then opens and trims
 * rooms, seals zone rooms, symbol courts and the lane, and finally repairs reachability from cell
 * (0, 0). After generation, planStep, canApply and apply slide single openings one cell along a
 * row or column, and planStep uses isConnected to revert any slide that splits the grid. The
 * courts list is the only state handed from sealSymbolCourts to the repair step.
 */
package net.talrizo.maze_escape.maze;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.talrizo.maze_escape.maze.sector.Districts;
import net.talrizo.maze_escape.maze.sector.RingRoad;
import net.talrizo.maze_escape.maze.sector.SymbolCourt;
import net.talrizo.maze_escape.maze.shift.WallMove;

/**
 * Instances come only from generate and copy, and the arrays are mutable: planStep and apply
 * change this layout in place.
 */
public final class SectorLayout {

    /**
     * Symbol court rooms recorded by the last sealSymbolCourts call; canRepair refuses bands on
     * their perimeter. Stays empty for sectors that are not zones.
     */
    private List<MazeRoom> courts = List.of();
    /**
     * Cells per sector side; every array holds SIZE * SIZE = 256 entries addressed through index.
     */
    public static final int SIZE = 16;
    /**
     * generate multiplies loopChance by 1 + 0.35 * max(0, ring - 1), so ring 3 with loopChance 0.1
     * gives 0.1 * 1.7 = 0.17, while rings 0 and 1 stay unscaled.
     */
    private static final double LOOP_SCALE_PER_RING = 0.35;
    /**
     * Blocks per side when carveWide treats the grid as 8 by 8 blocks of 2x2 cells.
     */
    private static final int BIG = SIZE / 2;
    /**
     * Chance that carveWide links a free block to its east and, separately, to its south free
     * neighbour after the spanning walk.
     */
    private static final double WIDE_LOOP_CHANCE = 0.15;
    /**
     * Bound on random group picks when placing plazas, so fewer plazas result when picks keep
     * touching the lane.
     */
    private static final int PLAZA_ATTEMPTS = 8;

    /**
     * carveWide aims for MIN_PLAZAS + nextInt(PLAZA_SPREAD) plazas, which is 1 or 2.
     */
    private static final int MIN_PLAZAS = 1;
    private static final int PLAZA_SPREAD = 2;
    /**
     * Number of two-cell gaps cut in an edge shared by two zone sectors, used in place of
     * boundaryOpenings.
     */
    private static final int ZONE_BOUNDARY_PAIRS = 2;

    // Per cell: passage to the west neighbour, passage to the north neighbour, and whether the north-west corner post is removed.
    private final boolean[] openWest;
    /**
     * A west band at column 0 or a north band at row 0 opens into the neighbouring sector;
     * collectCandidates, addLoops and carve never touch those bands.
     */
    private final boolean[] openNorth;
    private final boolean[] openPillar;

    /**
     * Takes the given arrays as they are without copying; callers pass fresh arrays of length SIZE
     * * SIZE.
     */
    private SectorLayout(boolean[] openWest, boolean[] openNorth, boolean[] openPillar) {
        this.openWest = openWest;
        this.openNorth = openNorth;
        this.openPillar = openPillar;
    }

    /**
     * Clones the three arrays so moves applied to the copy leave this layout unchanged; the copy's
     * court list starts empty.
     */
    public SectorLayout copy() {
        return new SectorLayout(openWest.clone(), openNorth.clone(), openPillar.clone());
    }

    /**
     * Accessors expect cellX and cellZ in 0..15; index does no bounds check, so other values alias
     * another cell or throw.
     */
    public boolean isOpenPillar(int cellX, int cellZ) {
        return openPillar[index(cellX, cellZ)];
    }

    /**
     * True when the band between this cell and cellX - 1 is open; at cellX 0 that band leads into
     * the western sector.
     */
    public boolean isOpenWest(int cellX, int cellZ) {
        return openWest[index(cellX, cellZ)];
    }

    /**
     * True when the band between this cell and cellZ - 1 is open; at cellZ 0 that band leads into
     * the northern sector.
     */
    public boolean isOpenNorth(int cellX, int cellZ) {
        return openNorth[index(cellX, cellZ)];
    }

    /**
     * Builds a layout from scratch; every random choice draws from one source in a fixed order, so
     * equal arguments reproduce the same layout, and reordering or adding steps changes every
     * later choice. rooms use cell coordinates inside this sector.
     */
    public static SectorLayout generate(
            PositionalRandomFactory random,
            int sectorX,
            int sectorZ,
            int rings,
            int boundaryOpenings,
            double loopChance,
            List<MazeRoom> rooms) {
        SectorLayout layout = new SectorLayout(new boolean[SIZE * SIZE], new boolean[SIZE * SIZE], new boolean[SIZE * SIZE]);
        // Seeding at y = 0 with the sector coordinates gives each sector its own fixed random
        // sequence.
        RandomSource source = random.at(sectorX, 0, sectorZ);
        int ring = MazeGrid.ring(sectorX, sectorZ);
        boolean zone = RingRoad.isZone(sectorX, sectorZ);
        // Zone sectors get the block maze and skip addLoops; the others get the single-cell maze
        // with the ring-scaled loop chance.
        if (zone) {
            layout.carveWide(source, sectorX, sectorZ);
        } else {
            layout.carve(source);
            layout.addLoops(source, loopChance * (1.0 + LOOP_SCALE_PER_RING * Math.max(0, ring - 1)));
        }
        // A sector stores only its west and north edges; its east and south edges are column 0 and
        // row 0 of the neighbours' layouts.
        if (connectsTo(sectorX - 1, sectorZ, rings) && !Districts.divided(sectorX, sectorZ, sectorX - 1, sectorZ)) {
            // When both sides are zones, the edge is cut as aligned two-cell gaps that match the
            // 2x2 blocks on each side.
            boolean pairs = zone && RingRoad.isZone(sectorX - 1, sectorZ);
            layout.openBoundary(source, true, pairs ? ZONE_BOUNDARY_PAIRS : boundaryOpenings, pairs);
        }
        if (connectsTo(sectorX, sectorZ - 1, rings) && !Districts.divided(sectorX, sectorZ, sectorX, sectorZ - 1)) {
            boolean pairs = zone && RingRoad.isZone(sectorX, sectorZ - 1);
            layout.openBoundary(source, false, pairs ? ZONE_BOUNDARY_PAIRS : boundaryOpenings, pairs);
        }
        if (Boulevards.isActive(ring)) {
            layout.openBoulevards(sectorX, sectorZ, rings);
        }
        if (RingRoad.isRingRoad(sectorX, sectorZ)) {
            layout.openRingRoad(sectorX, sectorZ);
        }
        // Interiors are opened before restrictRoomOpenings counts outline openings, and both run
        // before the zone seals so those seals decide their own bands.
        layout.openRoomInteriors(rooms);
        layout.restrictRoomOpenings(rooms, source);
        // sealSymbolCourts must run before ensureConnected because it fills courts, which
        // canRepair reads; sealLane runs after the room seals so lane edges end closed except at
        // gate bands.
        if (zone) {
            layout.sealZoneRooms(rooms, source);
            layout.sealSymbolCourts(rooms);
            layout.sealLane(sectorX, sectorZ);
        }
        // Runs last so repairs see every closure; cells separated only by lane edges or court
        // perimeters can stay unreachable.
        layout.ensureConnected(source, sectorX, sectorZ);
        return layout;
    }

    /**
     * Picks up to maxMoves slides in random order and applies each as it goes, so on return the
     * layout already shows the returned moves. blockedPaths is indexed by the move's path cell and
     * lockedWest and lockedNorth by band cell, each with SIZE * SIZE entries. A maxMoves of zero
     * or less returns an empty list.
     */
    public List<WallMove> planStep(RandomSource random, int maxMoves, boolean[] blockedPaths, boolean[] lockedWest, boolean[] lockedNorth) {
        List<WallMove> candidates = collectCandidates();
        shuffleMoves(candidates, random);
        List<WallMove> moves = new ArrayList<>();
        boolean[] usedCells = new boolean[SIZE * SIZE];
        boolean[] usedWest = new boolean[SIZE * SIZE];
        boolean[] usedNorth = new boolean[SIZE * SIZE];
        for (WallMove move : candidates) {
            if (moves.size() >= maxMoves) {
                break;
            }
            // Candidates were listed before earlier moves in this loop changed the arrays, so each
            // is checked again against the current state.
            if (!canApply(move)) {
                continue;
            }
            int path = index(move.pathCellX(), move.pathCellZ());
            int from = index(move.fromX(), move.fromZ());
            int to = index(move.toX(), move.toZ());
            if (blockedPaths[path]) {
                continue;
            }
            // Locks are per direction: a west-band move checks lockedWest at both of its cells, a
            // north-band move lockedNorth.
            boolean[] locked = move.westBand() ? lockedWest : lockedNorth;
            if (locked[from] || locked[to]) {
                continue;
            }
            boolean[] usedBands = move.westBand() ? usedWest : usedNorth;
            // A band cell already changed by an earlier move in this step, or a path cell already
            // used, rules the move out, so no band flips twice in one step.
            if (usedCells[path] || usedBands[from] || usedBands[to]) {
                continue;
            }
            apply(move);
            // Undo any move that would cut off part of the sector.
            if (!isConnected()) {
                apply(move.reversed());
                continue;
            }
            usedCells[path] = true;
            usedBands[from] = true;
            usedBands[to] = true;
            moves.add(move);
        }
        return moves;
    }

    /**
     * Valid when the from band is closed and the to band open, so apply moves one opening to a
     * neighbouring band and the count of open bands stays the same.
     */
    public boolean canApply(WallMove move) {
        int from = index(move.fromX(), move.fromZ());
        int to = index(move.toX(), move.toZ());
        boolean[] bands = move.westBand() ? openWest : openNorth;
        return !bands[from] && bands[to];
    }

    /**
     * Sets from open and to closed with no checks; callers run canApply first.
     */
    public void apply(WallMove move) {
        int from = index(move.fromX(), move.fromZ());
        int to = index(move.toX(), move.toZ());
        boolean[] bands = move.westBand() ? openWest : openNorth;
        bands[from] = true;
        bands[to] = false;
    }

    /**
     * Breadth-first search from cell (0, 0) over open bands only; corner posts play no part. True
     * only when all 256 cells are reached, so one isolated cell makes it false. Each cell is
     * queued at most once, so the fixed queue cannot overflow.
     */
    public boolean isConnected() {
        boolean[] seen = new boolean[SIZE * SIZE];
        int[] queue = new int[SIZE * SIZE];
        int head = 0;
        int tail = 0;
        queue[tail++] = 0;
        seen[0] = true;
        while (head < tail) {
            int current = queue[head++];
            int cellX = current % SIZE;
            int cellZ = current / SIZE;
            // A cell's own west band links it to cellX - 1, while its east link is the west band
            // of the next cell; north and south work the same way with a step of SIZE.
            if (cellX > 0 && openWest[current] && !seen[current - 1]) {
                seen[current - 1] = true;
                queue[tail++] = current - 1;
            }
            if (cellX < SIZE - 1 && openWest[current + 1] && !seen[current + 1]) {
                seen[current + 1] = true;
                queue[tail++] = current + 1;
            }
            if (cellZ > 0 && openNorth[current] && !seen[current - SIZE]) {
                seen[current - SIZE] = true;
                queue[tail++] = current - SIZE;
            }
            if (cellZ < SIZE - 1 && openNorth[current + SIZE] && !seen[current + SIZE]) {
                seen[current + SIZE] = true;
                queue[tail++] = current + SIZE;
            }
        }
        return tail == SIZE * SIZE;
    }

    /**
     * Cuts two-cell-wide corridors through the centre: rows 7 and 8 west to east and columns 7 and
     * 8 north to south, also opening the north band of row 8 and the west band of column 8 along
     * the whole length so each pair of lines becomes one passage. Posts are left alone.
     */
    private void openBoulevards(int sectorX, int sectorZ, int rings) {
        boolean westLink = connectsTo(sectorX - 1, sectorZ, rings);
        boolean northLink = connectsTo(sectorX, sectorZ - 1, rings);
        for (int cellX = 0; cellX < SIZE; cellX++) {
            // cellX 0 is the boundary band to the western sector, opened only when that sector
            // connects; row 0 below works the same for the north.
            if (cellX > 0 || westLink) {
                openWest[index(cellX, SIZE / 2 - 1)] = true;
                openWest[index(cellX, SIZE / 2)] = true;
            }
            openNorth[index(cellX, SIZE / 2)] = true;
        }
        for (int cellZ = 0; cellZ < SIZE; cellZ++) {
            if (cellZ > 0 || northLink) {
                openNorth[index(SIZE / 2 - 1, cellZ)] = true;
                openNorth[index(SIZE / 2, cellZ)] = true;
            }
            openWest[index(SIZE / 2, cellZ)] = true;
        }
    }

    // Carves a maze over 2x2 cell blocks, skipping blocks that lie on the ring road lane.
    private void carveWide(RandomSource random, int sectorX, int sectorZ) {
        // Blocks are numbered bigZ * BIG + bigX; a block counts as lane when its top-left cell
        // (bigX * 2, bigZ * 2) is a lane cell. Every block, lane or not, gets its interior opened.
        boolean[] lane = new boolean[BIG * BIG];
        for (int bigZ = 0; bigZ < BIG; bigZ++) {
            for (int bigX = 0; bigX < BIG; bigX++) {
                lane[bigZ * BIG + bigX] = RingRoad.isLaneCell(sectorX, sectorZ, bigX * 2, bigZ * 2);
                openBigInterior(bigX, bigZ);
            }
        }
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < BIG * BIG; i++) {
            if (!lane[i]) {
                free.add(i);
            }
        }
        // With every block on the lane nothing is carved, and loops and plazas are skipped too.
        if (free.isEmpty()) {
            return;
        }
        boolean[] visited = new boolean[BIG * BIG];
        Deque<Integer> stack = new ArrayDeque<>();
        // The walk only enters free blocks, so free blocks cut off from the start by lane blocks
        // stay unvisited and are left to ensureConnected.
        int start = free.get(random.nextInt(free.size()));
        visited[start] = true;
        stack.push(start);
        int[] candidates = new int[4];
        while (!stack.isEmpty()) {
            int current = stack.peek();
            int bigX = current % BIG;
            int bigZ = current / BIG;
            int count = 0;
            if (bigX > 0 && !visited[current - 1] && !lane[current - 1]) {
                candidates[count++] = current - 1;
            }
            if (bigX < BIG - 1 && !visited[current + 1] && !lane[current + 1]) {
                candidates[count++] = current + 1;
            }
            if (bigZ > 0 && !visited[current - BIG] && !lane[current - BIG]) {
                candidates[count++] = current - BIG;
            }
            if (bigZ < BIG - 1 && !visited[current + BIG] && !lane[current + BIG]) {
                candidates[count++] = current + BIG;
            }
            if (count == 0) {
                stack.pop();
                continue;
            }
            int next = candidates[random.nextInt(count)];
            connectBig(current, next);
            visited[next] = true;
            stack.push(next);
        }
        // Each free block may also link east and south to free neighbours, adding loops to the
        // spanning tree.
        for (int current : free) {
            int bigX = current % BIG;
            int bigZ = current / BIG;
            if (bigX < BIG - 1 && !lane[current + 1] && random.nextDouble() < WIDE_LOOP_CHANCE) {
                connectBig(current, current + 1);
            }
            if (bigZ < BIG - 1 && !lane[current + BIG] && random.nextDouble() < WIDE_LOOP_CHANCE) {
                connectBig(current, current + BIG);
            }
        }
        // Merge 2x2 groups of blocks into open plazas.
        int plazas = MIN_PLAZAS + random.nextInt(PLAZA_SPREAD);
        // bigX and bigZ range over 0..6 so the east and south blocks of the group exist; a group
        // touching the lane is skipped and still uses up an attempt.
        for (int attempt = 0; attempt < PLAZA_ATTEMPTS && plazas > 0; attempt++) {
            int bigX = random.nextInt(BIG - 1);
            int bigZ = random.nextInt(BIG - 1);
            int a = bigZ * BIG + bigX;
            if (lane[a] || lane[a + 1] || lane[a + BIG] || lane[a + BIG + 1]) {
                continue;
            }
            connectBig(a, a + 1);
            connectBig(a + BIG, a + BIG + 1);
            connectBig(a, a + BIG);
            connectBig(a + 1, a + BIG + 1);
            // The removed post is the corner shared by all four blocks; for example bigX = 1, bigZ
            // = 3 gives cell (4, 8).
            openPillar[index(bigX * 2 + 2, bigZ * 2 + 2)] = true;
            plazas--;
        }
    }

    /**
     * Joins the four cells of a block into one open room: west bands of its right column, north
     * bands of its bottom row and the post at their shared corner. Block (3, 1) covers cells 6..7
     * by 2..3 and removes the post of cell (7, 3).
     */
    private void openBigInterior(int bigX, int bigZ) {
        int cellX = bigX * 2;
        int cellZ = bigZ * 2;
        openWest[index(cellX + 1, cellZ)] = true;
        openWest[index(cellX + 1, cellZ + 1)] = true;
        openNorth[index(cellX, cellZ + 1)] = true;
        openNorth[index(cellX + 1, cellZ + 1)] = true;
        openPillar[index(cellX + 1, cellZ + 1)] = true;
    }

    /**
     * Opens the two-cell wall between neighbouring blocks and removes the post in its middle;
     * argument order does not matter. Anything but b == a + 1 is treated as the block below, so
     * the two must be grid neighbours. Blocks 10 and 11 (bigX 2 and 3, bigZ 1) open the west bands
     * of cells (6, 2) and (6, 3) and the post of (6, 3).
     */
    private void connectBig(int from, int to) {
        int a = Math.min(from, to);
        int b = Math.max(from, to);
        int bigX = a % BIG;
        int bigZ = a / BIG;
        if (b == a + 1) {
            int cellX = (bigX + 1) * 2;
            openWest[index(cellX, bigZ * 2)] = true;
            openWest[index(cellX, bigZ * 2 + 1)] = true;
            openPillar[index(cellX, bigZ * 2 + 1)] = true;
        } else {
            int cellZ = (bigZ + 1) * 2;
            openNorth[index(bigX * 2, cellZ)] = true;
            openNorth[index(bigX * 2 + 1, cellZ)] = true;
            openPillar[index(bigX * 2 + 1, cellZ)] = true;
        }
    }

    /**
     * Works in global cell coordinates so the lane continues across sector edges: a lane cell at
     * column 0 opens its boundary band when the cell west of it in the next sector is lane too.
     * Posts are removed only where four lane cells form a 2x2 square.
     */
    private void openRingRoad(int sectorX, int sectorZ) {
        for (int cellZ = 0; cellZ < SIZE; cellZ++) {
            for (int cellX = 0; cellX < SIZE; cellX++) {
                int globalX = sectorX * SIZE + cellX;
                int globalZ = sectorZ * SIZE + cellZ;
                if (!RingRoad.isLaneGlobal(globalX, globalZ)) {
                    continue;
                }
                if (RingRoad.isLaneGlobal(globalX - 1, globalZ)) {
                    openWest[index(cellX, cellZ)] = true;
                }
                if (RingRoad.isLaneGlobal(globalX, globalZ - 1)) {
                    openNorth[index(cellX, cellZ)] = true;
                }
                if (RingRoad.isLaneGlobal(globalX - 1, globalZ - 1)
                        && RingRoad.isLaneGlobal(globalX - 1, globalZ)
                        && RingRoad.isLaneGlobal(globalX, globalZ - 1)) {
                    openPillar[index(cellX, cellZ)] = true;
                }
            }
        }
    }

    /**
     * Closes every band RingRoad marks as a lane edge unless Districts marks it a gate band, and
     * restores that cell's post either way.
     */
    private void sealLane(int sectorX, int sectorZ) {
        for (int cellZ = 0; cellZ < SIZE; cellZ++) {
            for (int cellX = 0; cellX < SIZE; cellX++) {
                int index = index(cellX, cellZ);
                if (RingRoad.isLaneEdge(sectorX, sectorZ, true, cellX, cellZ)) {
                    openWest[index] = Districts.isGateBand(sectorX, sectorZ, true, cellX, cellZ);
                    openPillar[index] = false;
                }
                if (RingRoad.isLaneEdge(sectorX, sectorZ, false, cellX, cellZ)) {
                    openNorth[index] = Districts.isGateBand(sectorX, sectorZ, false, cellX, cellZ);
                    openPillar[index] = false;
                }
            }
        }
    }

    // Opens random walls between reached and unreached cells until every cell is reachable or no repair is allowed.
    private void ensureConnected(RandomSource random, int sectorX, int sectorZ) {
        // Each pass opens one closed band between a reached and an unreached cell, so the reached
        // set grows every pass and the loop ends within 255 passes.
        while (true) {
            boolean[] seen = reachable();
            List<int[]> options = new ArrayList<>();
            boolean complete = true;
            for (int cellZ = 0; cellZ < SIZE; cellZ++) {
                for (int cellX = 0; cellX < SIZE; cellX++) {
                    int current = index(cellX, cellZ);
                    if (!seen[current]) {
                        complete = false;
                        continue;
                    }
                    // Options are {1 = west band / 0 = north band, cellX, cellZ}, the reverse of
                    // the flag addIfOpen uses. A band belongs to the eastern or southern cell of a
                    // pair, hence cellX + 1 or cellZ + 1 toward east and south neighbours.
                    if (cellX > 0 && !seen[current - 1] && canRepair(sectorX, sectorZ, true, cellX, cellZ)) {
                        options.add(new int[] {1, cellX, cellZ});
                    }
                    if (cellX < SIZE - 1 && !seen[current + 1] && canRepair(sectorX, sectorZ, true, cellX + 1, cellZ)) {
                        options.add(new int[] {1, cellX + 1, cellZ});
                    }
                    if (cellZ > 0 && !seen[current - SIZE] && canRepair(sectorX, sectorZ, false, cellX, cellZ)) {
                        options.add(new int[] {0, cellX, cellZ});
                    }
                    if (cellZ < SIZE - 1 && !seen[current + SIZE] && canRepair(sectorX, sectorZ, false, cellX, cellZ + 1)) {
                        options.add(new int[] {0, cellX, cellZ + 1});
                    }
                }
            }
            // Stops when everything is reached or every remaining gap is a lane edge or court
            // perimeter, leaving those cells unreachable from (0, 0).
            if (complete || options.isEmpty()) {
                return;
            }
            int[] choice = options.get(random.nextInt(options.size()));
            if (choice[0] == 1) {
                openWest[index(choice[1], choice[2])] = true;
            } else {
                openNorth[index(choice[1], choice[2])] = true;
            }
        }
    }

    /**
     * A band qualifies only while closed, not a lane edge and not on the perimeter of any court in
     * courts.
     */
    private boolean canRepair(int sectorX, int sectorZ, boolean westBand, int cellX, int cellZ) {
        boolean open = westBand ? openWest[index(cellX, cellZ)] : openNorth[index(cellX, cellZ)];
        if (open || RingRoad.isLaneEdge(sectorX, sectorZ, westBand, cellX, cellZ)) {
            return false;
        }
        for (MazeRoom court : courts) {
            if (SymbolCourt.isPerimeterBand(court, westBand, cellX, cellZ)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same search as isConnected, but returns the per-cell reached flags so ensureConnected can
     * find the frontier.
     */
    private boolean[] reachable() {
        boolean[] seen = new boolean[SIZE * SIZE];
        int[] queue = new int[SIZE * SIZE];
        int head = 0;
        int tail = 0;
        queue[tail++] = 0;
        seen[0] = true;
        while (head < tail) {
            int current = queue[head++];
            int cellX = current % SIZE;
            int cellZ = current / SIZE;
            if (cellX > 0 && openWest[current] && !seen[current - 1]) {
                seen[current - 1] = true;
                queue[tail++] = current - 1;
            }
            if (cellX < SIZE - 1 && openWest[current + 1] && !seen[current + 1]) {
                seen[current + 1] = true;
                queue[tail++] = current + 1;
            }
            if (cellZ > 0 && openNorth[current] && !seen[current - SIZE]) {
                seen[current - SIZE] = true;
                queue[tail++] = current - SIZE;
            }
            if (cellZ < SIZE - 1 && openNorth[current + SIZE] && !seen[current + SIZE]) {
                seen[current + SIZE] = true;
                queue[tail++] = current + SIZE;
            }
        }
        return seen;
    }

    /**
     * For each room other than symbol and exit rooms, closes every open outline band, restores the
     * outline posts, then reopens one or two of those bands at random as doors. A room with no
     * open outline band stays shut and is left to ensureConnected. East and south outline bands
     * are skipped when the room reaches the grid edge.
     */
    private void sealZoneRooms(List<MazeRoom> rooms, RandomSource random) {
        for (MazeRoom room : rooms) {
            if (room.type() == RoomType.SYMBOL || room.type() == RoomType.EXIT) {
                continue;
            }
            List<int[]> openings = new ArrayList<>();
            int endX = room.cellX() + room.size();
            int endZ = room.cellZ() + room.size();
            for (int cellZ = room.cellZ(); cellZ < endZ; cellZ++) {
                addIfOpen(openings, true, room.cellX(), cellZ);
                if (endX < SIZE) {
                    addIfOpen(openings, true, endX, cellZ);
                }
            }
            for (int cellX = room.cellX(); cellX < endX; cellX++) {
                addIfOpen(openings, false, cellX, room.cellZ());
                if (endZ < SIZE) {
                    addIfOpen(openings, false, cellX, endZ);
                }
            }
            for (int[] opening : openings) {
                boolean[] bands = opening[0] == 0 ? openWest : openNorth;
                bands[opening[1]] = false;
            }
            // Post (cellX, cellZ) is that cell's north-west corner, so walking cells up to endX
            // and endZ covers every outline corner inside the grid; a size 2 room at (3, 3)
            // touches posts of cells 3..5 by 3..5 except (4, 4).
            for (int cellX = room.cellX(); cellX <= Math.min(endX, SIZE - 1); cellX++) {
                for (int cellZ = room.cellZ(); cellZ <= Math.min(endZ, SIZE - 1); cellZ++) {
                    boolean border = cellX == room.cellX() || cellX == endX || cellZ == room.cellZ() || cellZ == endZ;
                    if (border) {
                        openPillar[index(cellX, cellZ)] = false;
                    }
                }
            }
            // Reopen one or two of the former openings as doors.
            shuffleOpenings(openings, random);
            // One or two doors, never more than there were openings.
            int keep = Math.min(openings.size(), 1 + random.nextInt(2));
            for (int i = 0; i < keep; i++) {
                int[] opening = openings.get(i);
                boolean[] bands = opening[0] == 0 ? openWest : openNorth;
                bands[opening[1]] = true;
            }
        }
    }

    /**
     * Closes every outline band of each symbol room whether open or not, restores its outline
     * posts and opens exactly one gate on the first row or column of the side SymbolCourt.gateSide
     * picks.
     */
    private void sealSymbolCourts(List<MazeRoom> rooms) {
        List<MazeRoom> found = new ArrayList<>();
        for (MazeRoom room : rooms) {
            if (room.type() != RoomType.SYMBOL) {
                continue;
            }
            found.add(room);
            int endX = room.cellX() + room.size();
            int endZ = room.cellZ() + room.size();
            for (int cellZ = room.cellZ(); cellZ < endZ; cellZ++) {
                openWest[index(room.cellX(), cellZ)] = false;
                if (endX < SIZE) {
                    openWest[index(endX, cellZ)] = false;
                }
            }
            for (int cellX = room.cellX(); cellX < endX; cellX++) {
                openNorth[index(cellX, room.cellZ())] = false;
                if (endZ < SIZE) {
                    openNorth[index(cellX, endZ)] = false;
                }
            }
            for (int cellX = room.cellX(); cellX <= Math.min(endX, SIZE - 1); cellX++) {
                for (int cellZ = room.cellZ(); cellZ <= Math.min(endZ, SIZE - 1); cellZ++) {
                    boolean border = cellX == room.cellX() || cellX == endX || cellZ == room.cellZ() || cellZ == endZ;
                    if (border) {
                        openPillar[index(cellX, cellZ)] = false;
                    }
                }
            }
            // Side 0 is the west edge, 1 the north edge, 2 the east edge at endX, and any other
            // value the south edge at endZ.
            int side = SymbolCourt.gateSide(room);
            switch (side) {
                case 0 -> openWest[index(room.cellX(), room.cellZ())] = true;
                case 1 -> openNorth[index(room.cellX(), room.cellZ())] = true;
                case 2 -> openWest[index(endX, room.cellZ())] = true;
                default -> openNorth[index(room.cellX(), endZ)] = true;
            }
        }
        // Replaces any earlier list with an unmodifiable copy.
        this.courts = List.copyOf(found);
    }

    /**
     * Opens every band strictly inside each room so it becomes one open area, leaving outline
     * bands and posts as they were. A size 3 room at (4, 5) opens the west bands of columns 5 and
     * 6 and the north bands of rows 6 and 7 across its cells.
     */
    private void openRoomInteriors(List<MazeRoom> rooms) {
        for (MazeRoom room : rooms) {
            for (int cellZ = room.cellZ(); cellZ < room.cellZ() + room.size(); cellZ++) {
                for (int cellX = room.cellX() + 1; cellX < room.cellX() + room.size(); cellX++) {
                    openWest[index(cellX, cellZ)] = true;
                }
            }
            for (int cellX = room.cellX(); cellX < room.cellX() + room.size(); cellX++) {
                for (int cellZ = room.cellZ() + 1; cellZ < room.cellZ() + room.size(); cellZ++) {
                    openNorth[index(cellX, cellZ)] = true;
                }
            }
        }
    }

    /**
     * Trims each room to one or two randomly kept outline openings; each other opening is closed,
     * then reopened at once if isConnected fails, so a connected sector stays connected and some
     * rooms keep more. This costs one full search per closed band.
     */
    private void restrictRoomOpenings(List<MazeRoom> rooms, RandomSource random) {
        for (MazeRoom room : rooms) {
            List<int[]> openings = new ArrayList<>();
            int endX = room.cellX() + room.size();
            int endZ = room.cellZ() + room.size();
            for (int cellZ = room.cellZ(); cellZ < endZ; cellZ++) {
                addIfOpen(openings, true, room.cellX(), cellZ);
                if (endX < SIZE) {
                    addIfOpen(openings, true, endX, cellZ);
                }
            }
            for (int cellX = room.cellX(); cellX < endX; cellX++) {
                addIfOpen(openings, false, cellX, room.cellZ());
                if (endZ < SIZE) {
                    addIfOpen(openings, false, cellX, endZ);
                }
            }
            // Close surplus openings, keeping any whose closure would disconnect the sector.
            shuffleOpenings(openings, random);
            // When the room has no more openings than keep, nothing is closed.
            int keep = 1 + random.nextInt(2);
            for (int i = keep; i < openings.size(); i++) {
                int[] opening = openings.get(i);
                boolean[] bands = opening[0] == 0 ? openWest : openNorth;
                bands[opening[1]] = false;
                if (!isConnected()) {
                    bands[opening[1]] = true;
                }
            }
        }
    }

    // Records an open band as {0 = west / 1 = north, cell index}.
    private void addIfOpen(List<int[]> openings, boolean west, int cellX, int cellZ) {
        int index = index(cellX, cellZ);
        boolean open = west ? openWest[index] : openNorth[index];
        if (open) {
            openings.add(new int[] {west ? 0 : 1, index});
        }
    }

    /**
     * Lists every pairing of a closed band with an open band of the same direction in the adjacent
     * cell, along the row for west bands and along the column for north bands. Bands at column 0
     * or row 0 are left out on both sides, so boundary openings never move.
     */
    private List<WallMove> collectCandidates() {
        List<WallMove> candidates = new ArrayList<>();
        for (int cellZ = 0; cellZ < SIZE; cellZ++) {
            for (int cellX = 0; cellX < SIZE; cellX++) {
                int index = index(cellX, cellZ);
                if (cellX >= 1 && !openWest[index]) {
                    if (cellX - 1 >= 1 && openWest[index(cellX - 1, cellZ)]) {
                        candidates.add(new WallMove(true, cellX, cellZ, cellX - 1, cellZ));
                    }
                    if (cellX + 1 < SIZE && openWest[index(cellX + 1, cellZ)]) {
                        candidates.add(new WallMove(true, cellX, cellZ, cellX + 1, cellZ));
                    }
                }
                if (cellZ >= 1 && !openNorth[index]) {
                    if (cellZ - 1 >= 1 && openNorth[index(cellX, cellZ - 1)]) {
                        candidates.add(new WallMove(false, cellX, cellZ, cellX, cellZ - 1));
                    }
                    if (cellZ + 1 < SIZE && openNorth[index(cellX, cellZ + 1)]) {
                        candidates.add(new WallMove(false, cellX, cellZ, cellX, cellZ + 1));
                    }
                }
            }
        }
        return candidates;
    }

    /**
     * Fisher-Yates shuffle from the last element down, drawing j in 0..i, so the order is fixed by
     * the random state.
     */
    private static void shuffleMoves(List<WallMove> list, RandomSource random) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            WallMove temp = list.get(i);
            list.set(i, list.get(j));
            list.set(j, temp);
        }
    }

    /**
     * Same Fisher-Yates shuffle over opening records.
     */
    private static void shuffleOpenings(List<int[]> list, RandomSource random) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int[] temp = list.get(i);
            list.set(i, list.get(j));
            list.set(j, temp);
        }
    }

    /**
     * A neighbour sector gets openings only when its ring is within rings and it is not a glade.
     */
    private static boolean connectsTo(int sectorX, int sectorZ, int rings) {
        return MazeGrid.ring(sectorX, sectorZ) <= rings && !MazeGrid.isGlade(sectorX, sectorZ);
    }

    // Depth-first backtracking maze over the whole cell grid.
    private void carve(RandomSource random) {
        boolean[] visited = new boolean[SIZE * SIZE];
        Deque<Integer> stack = new ArrayDeque<>();
        // From a random start the walk reaches all 256 cells and opens exactly 255 bands, giving
        // one path between any two cells before loops are added.
        int start = random.nextInt(SIZE * SIZE);
        visited[start] = true;
        stack.push(start);
        int[] candidates = new int[4];
        while (!stack.isEmpty()) {
            int current = stack.peek();
            int cellX = current % SIZE;
            int cellZ = current / SIZE;
            int count = 0;
            if (cellX > 0 && !visited[index(cellX - 1, cellZ)]) {
                candidates[count++] = index(cellX - 1, cellZ);
            }
            if (cellX < SIZE - 1 && !visited[index(cellX + 1, cellZ)]) {
                candidates[count++] = index(cellX + 1, cellZ);
            }
            if (cellZ > 0 && !visited[index(cellX, cellZ - 1)]) {
                candidates[count++] = index(cellX, cellZ - 1);
            }
            if (cellZ < SIZE - 1 && !visited[index(cellX, cellZ + 1)]) {
                candidates[count++] = index(cellX, cellZ + 1);
            }
            if (count == 0) {
                stack.pop();
                continue;
            }
            int next = candidates[random.nextInt(count)];
            connect(current, next);
            visited[next] = true;
            stack.push(next);
        }
    }

    /**
     * Opens the band shared by two adjacent cells; since it belongs to the eastern or southern
     * cell, a step west or north opens from and a step east or south opens to. Cells that are not
     * adjacent open nothing.
     */
    private void connect(int from, int to) {
        int fromX = from % SIZE;
        int fromZ = from / SIZE;
        int toX = to % SIZE;
        int toZ = to / SIZE;
        if (toX == fromX - 1) {
            openWest[from] = true;
        } else if (toX == fromX + 1) {
            openWest[to] = true;
        } else if (toZ == fromZ - 1) {
            openNorth[from] = true;
        } else if (toZ == fromZ + 1) {
            openNorth[to] = true;
        }
    }

    /**
     * Visits each interior band once in row order and opens each closed one with probability
     * chance, so a chance of 1 or more opens all of them. Returns before drawing any random values
     * when chance is not positive.
     */
    private void addLoops(RandomSource random, double chance) {
        if (chance <= 0.0D) {
            return;
        }
        for (int cellZ = 0; cellZ < SIZE; cellZ++) {
            for (int cellX = 0; cellX < SIZE; cellX++) {
                int index = index(cellX, cellZ);
                if (cellX > 0 && !openWest[index] && random.nextDouble() < chance) {
                    openWest[index] = true;
                }
                if (cellZ > 0 && !openNorth[index] && random.nextDouble() < chance) {
                    openNorth[index] = true;
                }
            }
        }
    }

    /**
     * In pair mode the edge splits into 8 aligned pairs of cells 2k and 2k + 1; min(count, 8)
     * shuffled pairs are opened together with the post between their two cells. Pair 3 opens cells
     * 6 and 7 and removes the post of cell 7.
     */
    private void openBoundary(RandomSource random, boolean west, int count, boolean pairs) {
        if (pairs) {
            int[] order = new int[SIZE / 2];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            for (int i = order.length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int temp = order[i];
                order[i] = order[j];
                order[j] = temp;
            }
            for (int i = 0; i < Math.min(count, order.length); i++) {
                int first = order[i] * 2;
                if (west) {
                    openWest[index(0, first)] = true;
                    openWest[index(0, first + 1)] = true;
                    openPillar[index(0, first + 1)] = true;
                } else {
                    openNorth[index(first, 0)] = true;
                    openNorth[index(first + 1, 0)] = true;
                    openPillar[index(first + 1, 0)] = true;
                }
            }
            return;
        }
        // Otherwise falls back to single-cell openings.
        openBoundary(random, west, count);
    }

    /**
     * Opens min(count, 16) distinct random bands on column 0 for west or row 0 for north; a count
     * of zero or less opens none but the shuffle still draws 15 random values.
     */
    private void openBoundary(RandomSource random, boolean west, int count) {
        int[] order = new int[SIZE];
        for (int i = 0; i < SIZE; i++) {
            order[i] = i;
        }
        for (int i = SIZE - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int temp = order[i];
            order[i] = order[j];
            order[j] = temp;
        }
        int amount = Math.min(count, SIZE);
        for (int i = 0; i < amount; i++) {
            if (west) {
                openWest[index(0, order[i])] = true;
            } else {
                openNorth[index(order[i], 0)] = true;
            }
        }
    }

    /**
     * Row-major: cell (3, 2) is 2 * 16 + 3 = 35.
     */
    private static int index(int cellX, int cellZ) {
        return cellZ * SIZE + cellX;
    }
}
