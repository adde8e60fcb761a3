/*
 * Server hooks for the maze dimension, each limited to server levels whose dimension is the maze
 * key and reaching the MazeWorld through MazeChunkGenerator.find. Level load binds the saved
 * MazeState to that world; each post-tick builds the glade if it is missing, advances the
 * day/night clock, shifts sectors at nightfall, sends the maze time and runs the per-tick
 * subsystems in a fixed order. Chunk load compares the variant the generator stamped into a chunk
 * with its sector's current variant and queues mismatches on the world's rebuilder.
 */
package net.talrizo.maze_escape.world;

import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.talrizo.maze_escape.bunker.Bunker;
import net.talrizo.maze_escape.complex.ComplexBosses;
import net.talrizo.maze_escape.complex.ComplexFinale;
import net.talrizo.maze_escape.complex.ComplexGate;
import net.talrizo.maze_escape.complex.ComplexGuards;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeCompasses;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.WardenWatchers;
import net.talrizo.maze_escape.maze.exit.ExitGate;
import net.talrizo.maze_escape.maze.glade.BoxSupply;
import net.talrizo.maze_escape.maze.glade.ClockDisplay;
import net.talrizo.maze_escape.maze.glade.GladeBuilder;
import net.talrizo.maze_escape.maze.glade.GladeFlowers;
import net.talrizo.maze_escape.maze.glade.GladeGrowth;
import net.talrizo.maze_escape.maze.glade.WarningBell;
import net.talrizo.maze_escape.maze.loot.ChestRefill;
import net.talrizo.maze_escape.maze.puzzle.Puzzles;
import net.talrizo.maze_escape.maze.room.VillagePopulator;
import net.talrizo.maze_escape.maze.sector.SectorAnnouncer;
import net.talrizo.maze_escape.maze.sector.TimedWalls;
import net.talrizo.maze_escape.maze.shift.MazeShifter;
import net.talrizo.maze_escape.maze.waypoint.Waypoints;
import net.talrizo.maze_escape.scorch.Sandstorm;
import net.talrizo.maze_escape.scorch.ScorchDangers;
import net.talrizo.maze_escape.scorch.ScorchSites;

/** Maze dimension hooks: binding the maze state on load, the per-tick updates and
 * re-laying shifted chunks on load. */
public final class MazeEvents {

    private MazeEvents() { }

    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            MazeWorld world = MazeChunkGenerator.find(level);
            if (world != null) {
                // Binding attaches the level's saved MazeState, which world.state() then returns
                // to the tick handlers and to chunk stamping in the generator.
                world.bind(MazeState.get(level));
            }
        }
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return; // Not a maze world
        }
        MazeState state = world.state();
        // Build the glade once
        if (!state.isGladeBuilt()) {
            GladeBuilder.build(level, world);
        }
        // tick reports a phase change, and the shift runs only when that change lands on night,
        // i.e. once per nightfall.
        boolean phaseChanged = state.tick(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
        if (phaseChanged && state.isNight()) {
            MazeShifter.shiftNight(level, world, MazeConfig.SECTORS_PER_NIGHT.get());
        }
        // The maze level's day time is the overworld's, so its players are sent the maze clock's.
        long dayTime = MazeTime.dayTime(level);
        // When MazeTime gives a value, every player in the maze dimension is sent it on every
        // tick, overriding the shared overworld time.
        if (dayTime != MazeTime.NO_OVERRIDE) {
            level.getServer().getPlayerList().broadcastAll(
                    new ClientboundSetTimePacket(level.getGameTime(), dayTime, false), level.dimension());
        }
        // These subsystems run one after another in this order within every tick.
        WarningBell.tick(level, world);
        ClockDisplay.tick(level, world);
        world.gates().tick(level, world, MazeConfig.GATE_STEP_TICKS.get());
        world.boxLid().tick(level, world);
        world.animator().tick(level, world, MazeConfig.WALL_STEP_TICKS.get());
        world.rebuilder().tick(level, world, MazeConfig.BLOCKS_PER_TICK.get());
        world.pitfalls().tick(level, world);
        world.ores().tick(level, world);
        VillagePopulator.tick(level, world);
        ExitGate.tick(level, world);
        WardenWatchers.tick(level, world);
        Bunker.tick(level, world);
        Sandstorm.tick(level, world);
        TimedWalls.tick(level, world);
        Puzzles.tick(level, world);
        SectorAnnouncer.tick(level, world);
        MazeCompasses.tick(level, world);
        ChestRefill.tick(level, world);
        GladeGrowth.tick(level);
        BoxSupply.tick(level, world);
        Waypoints.tick(level, world);
        ComplexGate.tick(level, world);
        ComplexGuards.tick(level, world);
        ComplexBosses.tick(level, world);
        ComplexFinale.tick(level, world);
        ScorchSites.tick(level, world);
        GladeFlowers.tick(level, world);
        ScorchDangers.tick(level, world);
        MazeAdvancements.tick(level, world);
        // Pushing players out of walls and enforcing bounds run only on every fifth game tick.
        if (level.getGameTime() % 5L == 0) {
            MazeShifter.pushPlayersOutOfWalls(level, world);
            MazeProtection.enforceBounds(level, world);
        }
    }

    /** Chunks whose stored variant no longer matches their sector's variant are queued for a rebuild. */
    public static void onChunkLoad(ChunkEvent.Load event) {
        // New chunks are skipped because generation has just stamped them with the current
        // variant; only chunks reloaded from storage can be stale.
        if (event.isNewChunk() || !(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return;
        }
        ChunkPos chunkPos = event.getChunk().getPos();
        int sectorX = MazeGrid.sectorIndex(chunkPos.getMinBlockX());
        int sectorZ = MazeGrid.sectorIndex(chunkPos.getMinBlockZ());
        // Non-shiftable sectors are never stamped during generation, so there is nothing to
        // compare.
        if (!world.isShiftable(sectorX, sectorZ)) {
            return;
        }
        if (world.state().chunkVariant(chunkPos.toLong()) != world.variant(sectorX, sectorZ)) {
            world.rebuilder().enqueue(chunkPos.x, chunkPos.z);
        }
    }
}
