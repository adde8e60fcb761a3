/*
 * Runs the maze's puzzle rooms and locked doors on the server: a periodic tick reads pressure
 * plates and levers, and a right-click handler deals with chests, buttons, symbol-court gates and
 * vault bars. Plate and button inputs both go through step, which checks each input against the
 * room's sequence using progress kept per room in a shared in-memory map. A finished sequence or a
 * full lamp pattern calls solve, which records the room in PuzzleState and clears its cage bars.
 * Keys are item stacks whose custom data holds a district number under one of two tags, and a
 * missing tag reads as zero.
 */
package net.talrizo.maze_escape.maze.puzzle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.sector.SymbolCourt;
import net.talrizo.maze_escape.maze.sector.TimedWalls;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;

public final class Puzzles {
    public static final String KEY_TAG = "maze_escape_key";
    public static final String SYMBOL_KEY_TAG = "maze_escape_symbol_key";
    /**
     * Plates are checked on even game ticks and levers on every tenth tick, which is always also a
     * plate tick because 10 is a multiple of 2.
     */
    private static final int CHECK_INTERVAL = 2;
    private static final int LEVER_INTERVAL = 10;
    /**
     * Flag value 3 for setBlock combines the neighbour-update and send-to-clients flags.
     */
    private static final int FLAGS = 3;
    /**
     * The n-th correct input chimes at 0.7 + 0.2n, so the first plays at 0.9 and the fourth at
     * 1.5.
     */
    private static final float BASE_PITCH = 0.7f;
    private static final float PITCH_STEP = 0.2f;

    /**
     * Packed position of the plate each player last triggered, so standing on one plate fires it
     * only once; cleared when the player is a spectator, leaves the plates or the room is solved.
     */
    private static final Map<UUID, Long> LAST_PLATE = new HashMap<>();
    /**
     * Correct inputs so far per room key, shared by every player in that room; a room with no
     * entry counts as zero.
     */
    private static final Map<Long, Integer> PROGRESS = new HashMap<>();

    private Puzzles() {
    }

    public static boolean isSectorKey(ItemStack stack) {
        return keyDistrict(stack) > 0;
    }

    /**
     * No custom data, or data without the tag, yields 0, which callers treat as "not a symbol
     * key".
     */
    public static int symbolKeyDistrict(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : data.copyTag().getInt(SYMBOL_KEY_TAG);
    }

    /**
     * Same reading as symbolKeyDistrict but for the vault-key tag; zero means the stack is no key.
     */
    public static int keyDistrict(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : data.copyTag().getInt(KEY_TAG);
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        if (level.getGameTime() % CHECK_INTERVAL != 0) {
            return;
        }
        PuzzleState state = PuzzleState.get(level);
        if (level.getGameTime() % LEVER_INTERVAL == 0) {
            checkLevers(level, world, state);
        }
        for (ServerPlayer player : level.players()) {
            UUID id = player.getUUID();
            if (player.isSpectator()) {
                LAST_PLATE.remove(id);
                continue;
            }
            BlockPos feet = player.blockPosition();
            MazeRoom room = world.roomAt(feet.getX(), feet.getZ());
            // Any of these failing means the player is not on a live plate, so the dedupe entry is
            // dropped and stepping back on later counts again.
            if (room == null || room.type() != RoomType.PLATES || state.isSolved(room.key())
                    || !level.getBlockState(feet).is(Blocks.STONE_PRESSURE_PLATE)) {
                LAST_PLATE.remove(id);
                continue;
            }
            int plate = PuzzleRooms.plateIndex(room, feet.getX(), feet.getZ());
            // Plates the layout does not index are skipped without updating or clearing
            // LAST_PLATE.
            if (plate < 0) {
                continue;
            }
            // put returns the previous position; an equal value means the player has not moved off
            // this plate since it fired.
            Long last = LAST_PLATE.put(id, feet.asLong());
            if (last != null && last == feet.asLong()) {
                continue;
            }
            step(level, player, room, plate, PuzzleRooms.sequence(room), state);
        }
    }

    private static void checkLevers(ServerLevel level, MazeWorld world, PuzzleState state) {
        for (ServerPlayer player : level.players()) {
            MazeRoom room = world.roomAt(player.getBlockX(), player.getBlockZ());
            if (room == null || room.type() != RoomType.LEVERS || state.isSolved(room.key())) {
                continue;
            }
            List<BlockPos> levers = PuzzleRooms.leverPositions(room);
            // Builds a bitmask with bit i set when lever i is powered, e.g. levers 0 and 2 on
            // gives 0b101 = 5.
            int current = 0;
            for (int i = 0; i < levers.size(); i++) {
                BlockState lever = level.getBlockState(levers.get(i));
                if (lever.is(Blocks.LEVER) && lever.getValue(LeverBlock.POWERED)) {
                    current |= 1 << i;
                }
            }
            int lamps = PuzzleRooms.lampState(room, current);
            List<BlockPos> lampPositions = PuzzleRooms.lampPositions(room);
            for (int i = 0; i < lampPositions.size(); i++) {
                BlockState lamp = PuzzleRooms.lamp((lamps & (1 << i)) != 0);
                // Writes only when the lamp block differs, so an unchanged pattern causes no block
                // updates every ten ticks.
                if (!level.getBlockState(lampPositions.get(i)).is(lamp.getBlock())) {
                    level.setBlock(lampPositions.get(i), lamp, FLAGS);
                }
            }
            // A second player in the same room is skipped afterwards because the room is now
            // marked solved.
            if (lamps == PuzzleRooms.allLamps()) {
                solve(level, player, room, state);
            }
        }
    }

    /**
     * Button presses feed the same step logic as plates, using the room's button sequence instead.
     */
    private static void onButton(ServerLevel level, ServerPlayer player, MazeWorld world, BlockPos pos) {
        MazeRoom room = world.roomAt(pos.getX(), pos.getZ());
        if (room == null || room.type() != RoomType.BUTTONS) {
            return;
        }
        PuzzleState state = PuzzleState.get(level);
        if (state.isSolved(room.key())) {
            return;
        }
        int index = PuzzleRooms.buttonIndex(room, pos.getX(), pos.getZ());
        if (index < 0) {
            return;
        }
        step(level, player, room, index, PuzzleRooms.buttonSequence(room), state);
    }

    public static void onKeyUse(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand, so only the main-hand call is handled to avoid acting
        // twice.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState clicked = level.getBlockState(pos);

        // Opening is cancelled while the chest's room counts as locked; chests are never opened or
        // unlocked here.
        if (clicked.getBlock() instanceof ChestBlock) {
            MazeWorld world = MazeChunkGenerator.find(level);
            if (world != null && isLockedChest(level, world, pos)) {
                event.setCanceled(true);
                player.displayClientMessage(Component.translatable("message.maze_escape.cage_locked")
                        .withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        // Any other solid block (neither bars nor button) only matters as a symbol-court gate
        // column.
        if (!clicked.isAir() && !(clicked.is(Blocks.IRON_BARS) || clicked.is(Blocks.STONE_BUTTON))) {
            MazeWorld world = MazeChunkGenerator.find(level);
            MazeRoom room = world == null ? null : world.roomAt(pos.getX(), pos.getZ());
            if (room != null && room.type() == RoomType.SYMBOL
                    && SymbolCourt.isGateColumn(room, pos.getX(), pos.getZ())) {
                event.setCanceled(true);
                useSymbolKey(level, world, player, room, pos);
            }
            return;
        }

        if (clicked.is(Blocks.STONE_BUTTON)) {
            MazeWorld world = MazeChunkGenerator.find(level);
            // A button that is still pressed is ignored, so clicking it again before it resets
            // adds no input.
            if (world != null && !clicked.getValue(ButtonBlock.POWERED)) {
                onButton(level, player, world, pos);
            }
            return;
        }
        if (!clicked.is(Blocks.IRON_BARS)) {
            return;
        }
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return;
        }
        MazeRoom room = world.roomAt(pos.getX(), pos.getZ());
        if (room == null) {
            return;
        }
        // In symbol rooms the bars on the room's outer ring act as the court gate.
        if (room.type() == RoomType.SYMBOL && !room.isInterior(pos.getX(), pos.getZ())) {
            event.setCanceled(true);
            useSymbolKey(level, world, player, room, pos);
            return;
        }
        // Only bars on the outer ring of a vault room are a lock; interior bars and other rooms
        // fall through untouched.
        if (room.type() != RoomType.VAULT || room.isInterior(pos.getX(), pos.getZ())) {
            return;
        }
        event.setCanceled(true);
        ItemStack stack = player.getMainHandItem();
        int district = keyDistrict(stack);
        if (district <= 0) {
            player.displayClientMessage(Component.translatable("message.maze_escape.vault_locked",
                    room.variant()).withStyle(ChatFormatting.RED), true);
            return;
        }
        // A vault with variant 0 accepts a key of any district; otherwise the key's district must
        // match exactly.
        if (room.variant() > 0 && district != room.variant()) {
            player.displayClientMessage(Component.translatable("message.maze_escape.vault_wrong_key",
                    district).withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!player.isCreative()) {
            stack.shrink(1);
        }
        openVault(level, room);
        // Recording the vault as open is what lets isLockedChest release its chests.
        PuzzleState.get(level).openVault(room.key());
        level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.5f, 0.6f);
        level.playSound(null, pos, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 1.5f, 0.8f);
        player.displayClientMessage(Component.translatable("message.maze_escape.vault_opened")
                .withStyle(ChatFormatting.GOLD), true);
    }

    private static void useSymbolKey(
            ServerLevel level, MazeWorld world, ServerPlayer player, MazeRoom room, BlockPos pos) {
        // Court variants are zero-based while key tags are one-based, so court variant 2 needs a
        // key tagged 3, and a tag of 0 can never match.
        int district = room.variant();
        ItemStack stack = player.getMainHandItem();
        int key = symbolKeyDistrict(stack);
        long day = world.state().day(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
        if (key <= 0) {
            player.displayClientMessage(Component.translatable("message.maze_escape.court_closed",
                    district + 1, SymbolCourt.dayInCycle(district), SymbolCourt.dayInCycle(day))
                    .withStyle(ChatFormatting.GOLD), true);
            return;
        }
        if (key != district + 1) {
            player.displayClientMessage(Component.translatable("message.maze_escape.symbol_key_wrong", key)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!player.isCreative()) {
            stack.shrink(1);
        }
        PuzzleState.get(level).unlockCourt(district);
        TimedWalls.openCourt(level, world, district);
        level.playSound(null, pos, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 1.5f, 0.7f);
        player.displayClientMessage(Component.translatable("message.maze_escape.court_opened", district + 1)
                .withStyle(ChatFormatting.GOLD), true);
    }

    /**
     * Puzzle rooms lock their chests until solved; a vault locks them only while it is unopened
     * and bars still stand on its ring, so removing the bars by other means also frees the chests.
     */
    private static boolean isLockedChest(ServerLevel level, MazeWorld world, BlockPos pos) {
        MazeRoom room = world.roomAt(pos.getX(), pos.getZ());
        if (room == null) {
            return false;
        }
        PuzzleState state = PuzzleState.get(level);
        return switch (room.type()) {
            case PLATES, LEVERS, BUTTONS -> !state.isSolved(room.key());
            case VAULT -> !state.isVaultOpen(room.key()) && hasBars(level, room);
            default -> false;
        };
    }

    /**
     * Checks only height 41 on the room's non-interior columns, the lowest layer that openCage and
     * openVault clear.
     */
    private static boolean hasBars(ServerLevel level, MazeRoom room) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = room.worldMinX(); x <= room.worldMaxX(); x++) {
            for (int z = room.worldMinZ(); z <= room.worldMaxZ(); z++) {
                if (room.isInterior(x, z)) {
                    continue;
                }
                pos.set(x, 41, z);
                if (level.getBlockState(pos).is(Blocks.IRON_BARS)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example with sequence {2, 0, 1}: at progress 0 an input of 2 advances to 1, an input of 0
     * then advances to 2, and an input of 1 completes and solves; any mismatch returns to 0.
     */
    private static void step(
            ServerLevel level, ServerPlayer player, MazeRoom room, int plate, int[] sequence, PuzzleState state) {
        long key = room.key();
        int progress = PROGRESS.getOrDefault(key, 0);
        BlockPos feet = player.blockPosition();
        // A wrong input resets the shared progress and is not itself counted as the start of a new
        // attempt.
        if (sequence[progress] != plate) {
            PROGRESS.put(key, 0);
            level.playSound(null, feet, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1.0f, 0.5f);
            player.displayClientMessage(Component.translatable("message.maze_escape.puzzle_wrong")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        progress++;
        level.playSound(null, feet, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.BLOCKS, 1.0f,
                BASE_PITCH + progress * PITCH_STEP);
        if (progress < sequence.length) {
            PROGRESS.put(key, progress);
            return;
        }
        // The entry is removed rather than zeroed, since a solved room is filtered out before step
        // is reached again.
        PROGRESS.remove(key);
        solve(level, player, room, state);
    }

    /**
     * The solved flag is set first so later ticks and clicks skip the room even while the cage is
     * being cleared.
     */
    private static void solve(ServerLevel level, ServerPlayer player, MazeRoom room, PuzzleState state) {
        state.markSolved(room.key());
        openCage(level, room);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.BLOCKS, 1.0f, 1.2f);
        player.displayClientMessage(Component.translatable("message.maze_escape.puzzle_solved")
                .withStyle(ChatFormatting.GREEN), true);
    }

    /**
     * Clears iron bars from y 41 up to 40 plus the cage height in each cage column; any other
     * block there stays.
     */
    private static void openCage(ServerLevel level, MazeRoom room) {
        List<int[]> columns = PuzzleRooms.cageColumns(room);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int[] column : columns) {
            for (int y = 41; y <= 40 + PuzzleRooms.cageHeight(); y++) {
                pos.set(column[0], y, column[1]);
                if (level.getBlockState(pos).is(Blocks.IRON_BARS)) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
                }
            }
        }
    }

    /**
     * Clears iron bars from y 41 to 87 on every non-interior column of the room's footprint,
     * leaving other blocks in place.
     */
    private static void openVault(ServerLevel level, MazeRoom room) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = room.worldMinX(); x <= room.worldMaxX(); x++) {
            for (int z = room.worldMinZ(); z <= room.worldMaxZ(); z++) {
                if (room.isInterior(x, z)) {
                    continue;
                }
                for (int y = 41; y <= 87; y++) {
                    pos.set(x, y, z);
                    if (level.getBlockState(pos).is(Blocks.IRON_BARS)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
                    }
                }
            }
        }
    }
}
