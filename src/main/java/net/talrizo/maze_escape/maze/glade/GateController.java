/*
 * Drives the glade gates: while idle it compares the wanted state (open by day, closed at night)
 * with the recorded gate state and, on a mismatch, builds one sliding piece per gate leaf. It then
 * steps every piece together once each stepTicks ticks, playing sound and shake at every gate
 * side, and records the new gate state only when the move finishes.
 */
package net.talrizo.maze_escape.maze.glade;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeStructures;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.shift.SlidingPiece;
import net.talrizo.maze_escape.network.MazeNetwork;

/**
 * Slides the paired leaves of the glade's gates open by day and closed by night, all leaves
 * stepping together, with sound and screen shake at every gate.
 */
public final class GateController {
    /** Leaf travel in blocks. */
    private static final int LEAF_TRAVEL = 6;
    private static final double SHAKE_RADIUS = 40;
    /** Height offset for the gate sound and shake. */
    private static final double SOUND_HEIGHT = 8;
    /** Longest shake, in ticks, after a leaf step. */
    private static final int STEP_SHAKE_TICKS = 12;

    /**
     * Leaves of the move in progress; empty means idle.
     */
    private final List<SlidingPiece> active = new ArrayList<>();
    /**
     * State written to MazeState when the current move ends.
     */
    private boolean targetOpen;
    private int timer;

    public boolean isMoving() {
        return !active.isEmpty();
    }

    public void tick(ServerLevel level, MazeWorld world, int stepTicks) {
        MazeState state = world.state();
        if (!state.isGladeBuilt()) {
            return;
        }

        if (active.isEmpty()) {
            boolean shouldOpen = !state.isNight();
            if (shouldOpen != state.gatesOpen()) {
                start(level, state, shouldOpen);
            }
            return;
        }

        // The timer counts ticks between leaf steps and is reset at the start of each move.
        if (++timer < stepTicks) {
            return;
        }
        timer = 0;
        for (SlidingPiece piece : active) {
            piece.step(level);
        }
        // Shake lasts stepTicks + 4 ticks, capped at 12: a step of 5 ticks gives 9, a step of 10
        // gives 12.
        effects(level, SoundEvents.GRINDSTONE_USE, 0.4F, 1.2F, Math.min(stepTicks + 4, STEP_SHAKE_TICKS));

        // Only the first leaf is checked; every leaf gets the same travel and is stepped in the
        // same loop.
        if (active.get(0).isDone()) {
            effects(level, SoundEvents.PISTON_CONTRACT, 0.3F, 2.0F, 8);
            active.clear();
            state.setGatesOpen(targetOpen);
        }
    }

    private void start(ServerLevel level, MazeState state, boolean open) {
        active.clear();
        for (Direction side : GladeBuilder.GATE_SIDES) {
            addLeaf(level, side, true, open);
            addLeaf(level, side, false, open);
        }
        this.targetOpen = open;
        this.timer = 0;
        // With no templates or no solid blocks, the state is set at once, without animating.
        if (active.isEmpty()) {
            state.setGatesOpen(open);
            return;
        }
        effects(level, SoundEvents.PISTON_EXTEND, 0.4F, 2.0F, 8);
    }

    private void addLeaf(ServerLevel level, Direction side, boolean west, boolean open) {
        Optional<StructureTemplate> template = MazeStructures.template(level,
                west ? "gate/leaf_west" : "gate/leaf_east");
        if (template.isEmpty()) {
            return;
        }
        StructurePlaceSettings settings = GladeBuilder.leafSettings(side, west);
        BlockPos origin = GladeBuilder.leafPos(side, west);
        List<BlockPos> closed = MazeStructures.solidPositions(template.get(), origin, settings);
        if (closed.isEmpty()) {
            return;
        }
        // Each leaf opens outward: the west leaf toward west and the east leaf toward east, both
        // rotated to the gate's side.
        Direction openDirection = GladeBuilder.rotation(side).rotate(west ? Direction.WEST : Direction.EAST);
        // Closing starts from the open position, the closed blocks shifted 6 blocks outward, and
        // moves back toward the centre.
        List<BlockPos> start = open ? closed : SlidingPiece.shifted(closed, openDirection, LEAF_TRAVEL);
        Direction move = open ? openDirection : openDirection.getOpposite();
        active.add(new SlidingPiece(level, start, move, LEAF_TRAVEL));
    }

    private void effects(ServerLevel level, SoundEvent sound, float pitch, float shake, int duration) {
        for (Direction side : GladeBuilder.GATE_SIDES) {
            BlockPos center = GladeBuilder.gateCenter(side);
            double x = center.getX() + 0.5;
            // Sound and shake sit at a fixed height above each gate centre.
            double y = 48.0;
            double z = center.getZ() + 0.5;
            level.playSound(null, x, y, z, sound, SoundSource.BLOCKS, 4.0F, pitch);
            MazeNetwork.sendShake(level, x, y, z, SHAKE_RADIUS, shake, duration);
        }
    }
}
