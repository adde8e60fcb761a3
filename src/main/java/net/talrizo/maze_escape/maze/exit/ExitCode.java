package net.talrizo.maze_escape.maze.exit;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.menu.ExitMenu;
import net.talrizo.maze_escape.network.ExitCodePayload;
import net.talrizo.maze_escape.network.ExitResultPayload;
import net.talrizo.maze_escape.world.MazeAdvancements;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;

/**
 * The eight-digit exit code, and the server-side check.
 *
 * <p>The code is a deterministic shuffle of the symbol numbers 1..8, seeded by the maze world,
 * so every player on a server gets the same code.</p>
 *
 * <p>Submissions are verified here, server-side; the client is only told whether the sequence
 * was correct.</p>
 */
public final class ExitCode {
    /** Digits in the code. */
    public static final int LENGTH = 8;

    /**
     * Salt for the code's positional random; changing it changes every world's code.
     */
    private static final int CODE_SALT = 0x1092;

    private ExitCode() {
    }

    /** The code for a maze: a deterministic shuffle of the symbol numbers, seeded by the world. */
    public static int[] forWorld(MazeWorld world) {
        // The same world and salt give the same random sequence, hence the same code for every
        // player.
        RandomSource random = world.positional(0, CODE_SALT, 0);
        int[] code = new int[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            code[i] = i + 1;
        }
        // Fisher-Yates on the world seed: the same maze always yields the same order.
        for (int i = LENGTH - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int temp = code[i];
            code[i] = code[j];
            code[j] = temp;
        }
        return code;
    }

    /** The code for the running maze, or the ascending fallback when none is generated. */
    public static int[] forLevel(ServerLevel serverLevel) {
        MazeWorld world = mazeWorld(serverLevel);
        if (world == null) {
            // No maze level or generator: the code is simply 1..8 in order.
            int[] fallback = new int[LENGTH];
            for (int i = 0; i < LENGTH; i++) {
                fallback[i] = i + 1;
            }
            return fallback;
        }
        return forWorld(world);
    }

    /** Whether an entered sequence opens the gate. */
    public static boolean matches(ServerLevel serverLevel, List<Integer> sequence) {
        // Rejecting other lengths first also keeps the loop from indexing past a short list.
        if (sequence.size() != LENGTH) {
            return false;
        }
        int[] code = forLevel(serverLevel);
        for (int i = 0; i < LENGTH; i++) {
            // The Integer is unboxed, so entries compare by value.
            if (sequence.get(i) != code[i]) {
                return false;
            }
        }
        return true;
    }

    /** Server side: a submission arrived from a player standing at the terminal. */
    public static void handleSubmit(ExitCodePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.containerMenu instanceof ExitMenu menu) || !menu.stillValid(player)) {
            return; // the terminal must still be open
        }
        // mazeWorld looks up the maze dimension through the server, so the expected code does not
        // depend on the player's own level.
        boolean correct = matches(player.serverLevel(), payload.sequence());
        // Sound feedback at the terminal, audible to everyone nearby.
        menu.access().execute((level, pos) -> {
            if (correct) {
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BELL.value(),
                        SoundSource.BLOCKS, 1.0f, 1.5f);
                level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP,
                        SoundSource.BLOCKS, 0.6f, 1.2f);
            } else {
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(),
                        SoundSource.BLOCKS, 1.0f, 0.5f);
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(),
                        SoundSource.BLOCKS, 1.0f, 0.4f);
            }
        });
        if (correct) {
            // Unlock the exit for the whole maze.
            MazeWorld world = mazeWorld(player.serverLevel());
            if (world != null) {
                world.state().setExitUnlocked(true);
            }
            MazeAdvancements.award(player, "maze/code_cracked");
        }
        // The client is told the result whether it was right or wrong.
        PacketDistributor.sendToPlayer(player, new ExitResultPayload(correct));
        player.displayClientMessage(Component.translatable(correct
                ? "message.maze_escape.exit_unlocked"
                : "message.maze_escape.exit_wrong"), true);
    }

    private static MazeWorld mazeWorld(ServerLevel serverLevel) {
        // Null when the maze dimension is absent or its generator is not a maze.
        ServerLevel level = serverLevel.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        return level == null ? null : MazeChunkGenerator.find(level);
    }
}
