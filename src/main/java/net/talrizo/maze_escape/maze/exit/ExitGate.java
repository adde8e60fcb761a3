package net.talrizo.maze_escape.maze.exit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeStructures;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.shift.SlidingPiece;
import net.talrizo.maze_escape.network.MazeNetwork;
import net.talrizo.maze_escape.scorch.ScorchZone;
import net.talrizo.maze_escape.world.MazeAdvancements;

/**
 * The exit gate: a frame with two sliding leaves.
 *
 * <p>Once its area is loaded the gate is built from the {@code gate/frame},
 * {@code gate/leaf_west} and {@code gate/leaf_east} templates; without a frame template a
 * seal wall blocks the doorway instead. After the exit code is cracked the leaves slide
 * apart step by step, and the gate is then marked open.</p>
 *
 * <p>Independently, every {@value #ESCAPE_CHECK_INTERVAL} ticks players outside the scorch
 * boundary are awarded the escape advancement and shown the escaped title, once each.</p>
 */
public final class ExitGate {
    /** Frame-local position of the gate centre, used as the frame's placement pivot. */
    private static final BlockPos GATE_PIVOT = new BlockPos(11, 0, 2);

    /** Frame-local positions of the two leaves. */
    private static final BlockPos WEST_LEAF_OFFSET = new BlockPos(6, 1, 1);
    private static final BlockPos EAST_LEAF_OFFSET = new BlockPos(11, 1, 1);

    /** Steps each leaf slides when opening. */
    private static final int LEAF_TRAVEL = 6;

    /** How often, in ticks, the unbuilt gate checks whether its area is loaded. */
    private static final int BUILD_CHECK_INTERVAL = 40;

    /** How often, in ticks, players are checked for escape. */
    private static final int ESCAPE_CHECK_INTERVAL = 10;

    /** Height of the seal: y 41..72. */
    private static final int SEAL_HEIGHT = 32;

    /** Radius for gate sfx and screen shake, in blocks. */
    private static final double SHAKE_RADIUS = 40.0;

    /** {@code setBlock} flags used for the seal. */
    private static final int FLAGS = 2;

    /**
     * Block used to wall off the doorway when there is no frame template.
     */
    private static final BlockState SEAL = Blocks.POLISHED_BLACKSTONE.defaultBlockState();

    /** The leaf pieces currently sliding open. */
    private static final List<SlidingPiece> ACTIVE = new ArrayList<>();

    /**
     * Ticks since the last slide step.
     */
    private static int timer;

    private ExitGate() {
    }

    /** Run the gate's current lifecycle phase. */
    public static void tick(ServerLevel level, MazeWorld world) {
        MazeState state = world.state();
        ExitSite site = ExitSite.of(world);
        // Frame origin chosen so the frame's pivot lands on the site centre: a centre at (100, 41,
        // 200) gives (89, 41, 198).
        BlockPos framePos = site.frameCenter().subtract(GATE_PIVOT);

        // Escapes are checked every 10 ticks before the build test, whatever state the gate is in.
        if (level.getGameTime() % ESCAPE_CHECK_INTERVAL == 0L) {
            checkEscapes(level, world);
        }

        if (!state.isExitBuilt()) {
            // Built at most once: the flag is set even when only the seal was placed.
            if (level.getGameTime() % BUILD_CHECK_INTERVAL == 0L && isAreaLoaded(level, site)) {
                build(level, world, site, framePos);
                state.setExitBuilt(true);
            }
            return;
        }
        // Animation runs each tick while unlocked and not yet open.
        if (state.isExitUnlocked() && !state.isExitOpen()) {
            animate(level, world, site, framePos);
        }
    }

    /** Place the frame and both leaves; without a frame template, fill the seal instead. */
    private static void build(ServerLevel level, MazeWorld world, ExitSite site, BlockPos framePos) {
        StructurePlaceSettings frameSettings =
                MazeStructures.settings(Rotation.NONE, GATE_PIVOT);
        Optional<StructureTemplate> frame = MazeStructures.template(level, "gate/frame");
        if (frame.isEmpty()) {
            // Missing frame template: block the doorway with the seal instead.
            fillSeal(level, site, SEAL);
            return;
        }
        MazeStructures.placeWithMarkers(level, world, frame.get(), framePos, frameSettings);
        // A missing leaf template just leaves that side empty.
        placeLeaf(level, world, framePos, true);
        placeLeaf(level, world, framePos, false);
    }

    private static void placeLeaf(ServerLevel level, MazeWorld world, BlockPos framePos, boolean west) {
        Optional<StructureTemplate> leaf = MazeStructures.template(level,
                west ? "gate/leaf_west" : "gate/leaf_east");
        leaf.ifPresent(template -> MazeStructures.placeWithMarkers(level, world, template,
                leafPos(framePos, west), leafSettings(west)));
    }

    /**
     * Open the gate: on the first call pick up the leaves, then slide them one step every
     * configured number of ticks until they are done.
     */
    private static void animate(ServerLevel level, MazeWorld world, ExitSite site, BlockPos framePos) {
        // Empty means the slide has not started; pieces are created from the leaves' closed
        // positions.
        if (ACTIVE.isEmpty()) {
            addLeaf(level, framePos, true);
            addLeaf(level, framePos, false);
            // Neither leaf has a template or a solid block, so the seal is cleared instead of
            // slid.
            if (ACTIVE.isEmpty()) {
                // No leaves to slide: clearing the seal opens the gate.
                fillSeal(level, site, MazeWorld.AIR);
                world.state().setExitOpen(true);
                return;
            }
            // Reset so the first step comes a full step interval after the start sound.
            timer = 0;
            effects(level, site, SoundEvents.PISTON_EXTEND, 0.4F, 2.0F, 8);
            return;
        }
        int stepTicks = MazeConfig.GATE_STEP_TICKS.get();
        // With 4 step ticks a leaf moves on every 4th tick, so 6 steps take 24 ticks. A value of 1
        // or less steps every tick.
        if (++timer < stepTicks) {
            return;
        }
        timer = 0;
        for (SlidingPiece piece : ACTIVE) {
            piece.step(level);
        }
        effects(level, site, SoundEvents.GRINDSTONE_USE, 0.4F, 1.2F, 12);
        // Both pieces are made with the same travel and stepped together, so the first one stands
        // for both.
        if (ACTIVE.get(0).isDone()) {
            // The leaves have finished sliding.
            ACTIVE.clear();
            effects(level, site, SoundEvents.PISTON_CONTRACT, 0.3F, 2.0F, 8);
            world.state().setExitOpen(true);
        }
    }

    private static void addLeaf(ServerLevel level, BlockPos framePos, boolean west) {
        Optional<StructureTemplate> leaf = MazeStructures.template(level,
                west ? "gate/leaf_west" : "gate/leaf_east");
        if (leaf.isEmpty()) {
            return;
        }
        List<BlockPos> closed = MazeStructures.solidPositions(leaf.get(), leafPos(framePos, west),
                leafSettings(west));
        if (!closed.isEmpty()) {
            ACTIVE.add(new SlidingPiece(level, closed,
                    west ? Direction.WEST : Direction.EAST, LEAF_TRAVEL));
        }
    }

    /** Award players outside the scorch boundary, once each, whether or not the gate is open. */
    private static void checkEscapes(ServerLevel level, MazeWorld world) {
        int rings = world.rings();
        for (ServerPlayer player : level.players()) {
            // Spectators are skipped, and the advancement check makes the award, title and sound
            // happen once per player.
            if (player.isSpectator()
                    || !ScorchZone.isOutside(
                            ScorchZone.distance(player.getBlockX(), player.getBlockZ(), rings))
                    || MazeAdvancements.isDone(player, "maze/escaped")) {
                continue;
            }
            MazeAdvancements.award(player, "maze/escaped");
            player.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("title.maze_escape.escaped")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("subtitle.maze_escape.escaped")));
            player.serverLevel().playSound(null, player.blockPosition(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    /** Fill (or clear) the seal across the doorway: 11 blocks wide, 3 deep, 32 tall. */
    private static void fillSeal(ServerLevel level, ExitSite site, BlockState state) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // 11 columns by 3 rows by 32 levels, 1056 blocks per fill.
        for (int x = site.gateCenterX() - 5; x <= site.gateCenterX() + 5; x++) {
            for (int z = site.roomMinZ(); z < site.roomMinZ() + 3; z++) {
                for (int y = 41; y <= 72; y++) {
                    cursor.set(x, y, z);
                    // Flag 2 sends the change to clients without notifying neighbouring blocks.
                    level.setBlock(cursor, state, FLAGS);
                }
            }
        }
    }

    /** Gate sound plus a screen-shake packet for nearby players. */
    private static void effects(ServerLevel level, ExitSite site, SoundEvent sound,
            float pitch, float shake, int ticks) {
        double x = site.gateCenterX() + 0.5;
        double y = 48.0;
        // Middle of the seal's three rows along z.
        double z = site.roomMinZ() + 1.5;
        level.playSound(null, x, y, z, sound, SoundSource.BLOCKS, 4.0F, pitch);
        MazeNetwork.sendShake(level, x, y, z, SHAKE_RADIUS, shake, ticks);
    }

    /** Whether both corners of the gate area are loaded. */
    private static boolean isAreaLoaded(ServerLevel level, ExitSite site) {
        // Only the two opposite corners are tested, spanning x ±11 and z from one row before the
        // room to row 3.
        return level.isLoaded(new BlockPos(site.gateCenterX() - 11,
                    40, site.roomMinZ() - 1))
                && level.isLoaded(new BlockPos(site.gateCenterX() + 11,
                    40, site.roomMinZ() + 3));
    }

    private static BlockPos leafPos(BlockPos framePos, boolean west) {
        return framePos.offset(west ? WEST_LEAF_OFFSET : EAST_LEAF_OFFSET);
    }

    private static StructurePlaceSettings leafSettings(boolean west) {
        // Pivot each leaf on the gate centre and skip the template's air.
        return MazeStructures.settings(Rotation.NONE,
                GATE_PIVOT.subtract(west ? WEST_LEAF_OFFSET : EAST_LEAF_OFFSET))
                .addProcessor(BlockIgnoreProcessor.AIR);
    }
}
