/*
 * Runs pitfall traps. Every 5 ticks it registers pits that a survival player is standing on and
 * advances their countdowns, and every 100 ticks it rebuilds pits that collapsed on earlier days.
 * A pit collapses 60 ticks after it is first stepped on, whatever the player does next, rustling
 * every 10 ticks before that. The cover at y=40 is then removed and the collapse is recorded with
 * its day in the world state. pending and pendingAreas share keys and hold only pits that have not
 * yet collapsed.
 */
package net.talrizo.maze_escape.maze.trap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.room.RoomRenderer;
import net.talrizo.maze_escape.network.MazeNetwork;

public final class PitfallTraps {

    private static final int CHECK_INTERVAL = 5;
    private static final int TRIGGER_TICKS = 60;
    private static final int RUSTLE_INTERVAL = 10;
    private static final int RESTORE_INTERVAL = 100;

    /**
     * Neighbour update plus client sync.
     */
    private static final int FLAGS = 3;

    /**
     * Ticks elapsed since detection, keyed by the pit's key; pendingAreas holds the area under the
     * same key.
     */
    private final Map<Long, Integer> pending = new HashMap<>();
    private final Map<Long, PitArea> pendingAreas = new HashMap<>();

    public void tick(ServerLevel level, MazeWorld world) {
        long time = level.getGameTime();
        if (time % CHECK_INTERVAL == 0) {
            detect(level, world);
            advance(level, world);
        }
        if (time % RESTORE_INTERVAL == 0) {
            restore(level, world);
        }
    }

    private void detect(ServerLevel level, MazeWorld world) {
        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator()) {
                continue;
            }
            BlockPos feet = player.blockPosition();
            if (feet.getY() != 41) {
                // still airborne or already underground
                continue;
            }
            // Standing on the cover at y=40 puts the feet at y=41. A pit that has collapsed or is
            // already counting down is not registered again, so stepping on it repeatedly never
            // resets its timer.
            PitArea area = PitAreas.at(world, feet.getX(), feet.getZ());
            if (area == null) {
                continue;
            }
            long key = area.key();
            if (world.state().isPitCollapsed(key) || pending.containsKey(key)) {
                continue;
            }
            pending.put(key, 0);
            pendingAreas.put(key, area);
        }
    }

    private void advance(ServerLevel level, MazeWorld world) {
        Iterator<Map.Entry<Long, Integer>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Integer> entry = iterator.next();
            PitArea area = pendingAreas.get(entry.getKey());
            // Each pass adds CHECK_INTERVAL because advance only runs every 5 ticks, so rustles
            // fall at 10, 20, ... 60 and the collapse comes on the 12th pass, at 60.
            int ticks = entry.getValue() + CHECK_INTERVAL;
            entry.setValue(ticks);
            if (area == null) {
                iterator.remove();
                continue;
            }

            if (ticks % RUSTLE_INTERVAL == 0) {
                rustle(level, area, ticks);
            }

            if (ticks >= TRIGGER_TICKS) {
                collapse(level, world, area);
                iterator.remove();
                pendingAreas.remove(entry.getKey());
            }
        }
    }

    private void rustle(ServerLevel level, PitArea area, int ticks) {
        double y = 41.0;
        // Intensity rises from about 0.17 at 10 ticks to 1.0 at 60, which lifts the pitch from
        // about 0.67 to 1.0 and the dust count from 15 to 32; the breaking sound joins from 30
        // ticks on.
        float intensity = ticks / 60.0F;

        level.playSound(null, area.centerX(), y, area.centerZ(),
                SoundEvents.BIG_DRIPLEAF_TILT_DOWN, SoundSource.BLOCKS, 1.2F, 0.6F + intensity * 0.4F);
        if (ticks >= TRIGGER_TICKS / 2) {
            level.playSound(null, area.centerX(), y, area.centerZ(),
                    SoundEvents.SCAFFOLDING_BREAK, SoundSource.BLOCKS, 0.8F + intensity, 0.5F);
        }

        // pit cover dust licking between the seams
        double spread = area.width() / 3.0;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, RoomRenderer.pitCover()),
                area.centerX(), y + 0.1, area.centerZ(), 12 + (int) (intensity * 20.0F),
                spread, 0.05, spread, 0.02);
    }

    /**
     * Removes every cover block at y=40 in the area and any non-full-block state resting on it at
     * y=41. Only the 1st, 4th, 7th and so on removed block fires the block-break effect (level
     * event 2001 with the old state's id). The day stored at the end is what restore compares
     * against later.
     */
    private void collapse(ServerLevel level, MazeWorld world, PitArea area) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int counter = 0;
        for (int x = area.minX(); x <= area.maxX(); x++) {
            for (int z = area.minZ(); z <= area.maxZ(); z++) {
                // clear non-full blocks resting on the cover
                pos.set(x, 41, z);
                BlockState above = level.getBlockState(pos);
                if (!above.isAir() && !above.isCollisionShapeFullBlock(level, pos)) {
                    level.setBlock(pos, MazeWorld.AIR, FLAGS);
                }
                pos.set(x, 40, z);
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) {
                    continue;
                }
                level.setBlock(pos, MazeWorld.AIR, FLAGS);
                if (counter++ % 3 == 0) {
                    level.levelEvent(2001, pos, Block.getId(state));
                }
            }
        }
        level.playSound(null, area.centerX(), 40.0, area.centerZ(),
                SoundEvents.MOSS_BREAK, SoundSource.BLOCKS, 2.0F, 0.6F);
        level.playSound(null, area.centerX(), 40.0, area.centerZ(),
                SoundEvents.ROOTED_DIRT_BREAK, SoundSource.BLOCKS, 2.0F, 0.5F);
        MazeNetwork.sendShake(level, area.centerX(), 40.0, area.centerZ(), 16.0, 1.4F, 10);
        world.state().markPitCollapsed(area.key(), currentDay(world));
    }

    /**
     * Iterates over a copy so records can be cleared during the loop. A pit is rebuilt only when
     * it collapsed before today, both corner columns are loaded and no player is in the volume
     * from y=14 to y=42; otherwise it is retried on a later pass. If its position no longer
     * resolves to a pit, the record is dropped without a rebuild.
     */
    private void restore(ServerLevel level, MazeWorld world) {
        long today = currentDay(world);
        List<Map.Entry<Long, Long>> collapsed = new ArrayList<>(world.state().collapsedPits().entrySet());
        for (Map.Entry<Long, Long> entry : collapsed) {
            if (entry.getValue() >= today) {
                continue;
            }
            long key = entry.getKey();
            // The key is read back as a packed BlockPos to recover the pit's x and z.
            PitArea area = PitAreas.at(world, BlockPos.getX(key), BlockPos.getZ(key));
            if (area == null) {
                world.state().clearPit(key);
                continue;
            }
            if (!level.isLoaded(new BlockPos(area.minX(), 40, area.minZ()))
                    || !level.isLoaded(new BlockPos(area.maxX(), 40, area.maxZ()))) {
                continue;
            }
            AABB pit = new AABB(area.minX(), 14.0, area.minZ(),
                    area.maxX() + 1, 42.0, area.maxZ() + 1);
            if (!level.getEntitiesOfClass(Player.class, pit).isEmpty()) {
                continue;
            }
            rebuildCover(level, world, area);
            world.state().clearPit(key);
        }
    }

    /**
     * Refills y=40 with the pit cover across the area and lays carpet again at y=41 wherever
     * RoomRenderer reports a carpet for that column.
     */
    private void rebuildCover(ServerLevel level, MazeWorld world, PitArea area) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = area.minX(); x <= area.maxX(); x++) {
            for (int z = area.minZ(); z <= area.maxZ(); z++) {
                pos.set(x, 40, z);
                level.setBlock(pos, RoomRenderer.pitCover(), FLAGS);
                if (RoomRenderer.hasCarpet(world, x, z)) {
                    // put the carpet back on top
                    pos.set(x, 41, z);
                    level.setBlock(pos, RoomRenderer.pitCarpet(), FLAGS);
                }
            }
        }
    }

    /**
     * Day number from the world state's clock, using the configured day and night lengths.
     * collapse and restore both use it, so a pit stays open at least until the next day.
     */
    private static long currentDay(MazeWorld world) {
        return world.state().day(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
    }
}
