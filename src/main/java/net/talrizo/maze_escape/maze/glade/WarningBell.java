package net.talrizo.maze_escape.maze.glade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;

/**
 * A deep bell that tolls from the glade and its gates through the countdown to the end of the
 * day, so the switch to night is heard as well as seen.
 */
public final class WarningBell {

    /** Ticks between strikes. */
    private static final int RING_INTERVAL = 40;
    /**
     * Above 1, volume widens how far the sound carries.
     */
    private static final float VOLUME = 6.0F;
    private static final float PITCH = 0.6F;
    /** Height above the glade floor (y 40) the bell sounds at. */
    private static final double SOUND_HEIGHT = 6.0;

    private WarningBell() {
    }

    /**
     * During the last {@code GATE_WARNING_SECONDS} of the day, once the glade is built, plays one
     * bell at the glade centre and each gate centre every {@link #RING_INTERVAL} ticks.
     */
    public static void tick(ServerLevel level, MazeWorld world) {
        MazeState state = world.state();
        int warningSeconds = MazeConfig.GATE_WARNING_SECONDS.get();
        // A warning time of 0 or less turns the bell off.
        if (warningSeconds <= 0 || state.isNight() || !state.isGladeBuilt()) {
            return;
        }
        long remaining = state.ticksRemaining(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
        // For example, 30 seconds is 600 ticks, so strikes come at 600, 560, 520 ticks left and so
        // on. A strike is missed if remaining skips a multiple of 40.
        if (remaining > warningSeconds * 20L || remaining % RING_INTERVAL != 0L) {
            return;
        }
        // 0.5 is the centre of the block at x 0, z 0.
        ring(level, 0.5, 0.5);
        for (Direction side : GladeBuilder.GATE_SIDES) {
            BlockPos center = GladeBuilder.gateCenter(side);
            ring(level, center.getX() + 0.5, center.getZ() + 0.5);
        }
    }

    private static void ring(ServerLevel level, double x, double z) {
        // With a null player, the sound goes to every player in range.
        level.playSound(null, x, 40.0 + SOUND_HEIGHT, z,
            SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, VOLUME, PITCH);
    }
}
