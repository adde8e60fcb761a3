package net.talrizo.maze_escape.maze.glade;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.world.MazeZones;

/**
 * The glade box's supply drops. Every third day the empty, reachable chests inside the box are
 * given the supply loot table and the lid is queued to open.
 */
public final class BoxSupply {
    public static final ResourceKey<LootTable> SUPPLIES = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("maze_escape", "chests/box_supplies"));

    /** Days between supply drops. */
    private static final int SUPPLY_DAYS = 3;
    /** How often (ticks) a supply drop is checked for. */
    private static final int CHECK_INTERVAL = 100;
    /** Ticks after a drop before the box lid opens. */
    private static final int LID_DELAY = 40;
    /** Height of the box in blocks scanned for chests. */
    private static final int BOX_HEIGHT = 7;

    private BoxSupply() {
    }

    /**
     * Whether {@code pos} can be opened: at least one neighbouring block has no collision shape.
     */
    public static boolean isReachable(ServerLevel level, BlockPos pos) {
        // Checks all six faces; a single open side, such as air, is enough.
        for (Direction face : Direction.values()) {
            BlockPos neighbor = pos.relative(face);
            if (level.getBlockState(neighbor).getCollisionShape(level, neighbor).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        // Runs every 100 ticks, and only by day once the glade exists.
        if (level.getGameTime() % CHECK_INTERVAL != 0 || !world.state().isGladeBuilt() || world.state().isNight()) {
            return;
        }
        long day = world.state().day(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
        BoxSupplyState state = BoxSupplyState.get(level);
        // Only days 3, 6, 9 and so on. lastDay stops the many checks within one day from
        // restocking twice; -1 passes any first such day.
        if (day <= 0 || day % SUPPLY_DAYS != 0 || state.lastDay() >= day) {
            return;
        }

        BlockPos origin = GladeBuilder.BOX_ORIGIN;
        int size = 7;
        // If either corner is unloaded, the day is not recorded, so a later check that day can
        // still restock.
        if (!level.isLoaded(origin) || !level.isLoaded(origin.offset(size - 1, 0, size - 1))) {
            return;
        }
        int filled = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < BOX_HEIGHT; y++) {
                for (int z = 0; z < size; z++) {
                    pos.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest
                            && chest.getLootTable() == null && chest.isEmpty() && isReachable(level, pos)) {
                        chest.setLootTable(SUPPLIES, level.random.nextLong());
                        chest.setChanged();
                        filled++;
                    }
                }
            }
        }
        // The day is recorded even when nothing was filled, so no further attempt is made that
        // day.
        state.setLastDay(day);

        if (filled == 0) {
            return; // nothing to restock — don't lift the lid onto empty chests
        }
        // Supplies delivered — open the box and announce it to players in the glade.
        world.boxLid().requestOpen(LID_DELAY);
        // One block above the floor at the box centre, origin + (3, 1, 3).
        BlockPos bell = origin.offset(size / 2, 1, size / 2);
        level.playSound(null, bell, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0F, 0.8F);
        for (ServerPlayer player : level.players()) {
            if (MazeZones.isGladeInterior(player.blockPosition())) {
                player.displayClientMessage(Component.translatable("message.maze_escape.box_supply")
                        .withStyle(ChatFormatting.GOLD), false);
            }
        }
    }
}
