package net.talrizo.maze_escape.maze;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.LodestoneTracker;
import net.talrizo.maze_escape.bunker.BunkerSite;
import net.talrizo.maze_escape.complex.ComplexSite;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.maze.puzzle.Puzzles;
import net.talrizo.maze_escape.maze.room.RoomPlanner;
import net.talrizo.maze_escape.maze.sector.Districts;
import net.talrizo.maze_escape.maze.sector.RingRoad;
import net.talrizo.maze_escape.maze.sector.TimedWalls;
import net.talrizo.maze_escape.world.MazeDimensions;
import net.talrizo.maze_escape.world.MazeGeneration;

/**
 * Keeping your bearings in the Maze.
 *
 * <p>Builds the glade, symbol, vault, exit, bunker and complex compasses from one shared
 * helper, and once a second re-aims tagged symbol compasses in player inventories and
 * hands out vault compasses for carried vault keys.
 */
public final class MazeCompasses {
    private static final int UPDATE_INTERVAL = 20;

    /** The Glade Compass tracks the glade centre a little above its floor. */
    private static final BlockPos GLADE_CENTER = new BlockPos(0, MazeConstants.FLOOR_Y + 1, 0);
    /** Custom-data key holding the district (+1) a symbol compass names. */
    private static final String SECTOR_TAG = "maze_escape_sector_compass";

    /** Player tag prefix marking a vault compass as already given. */
    private static final String VAULT_TAG = "maze_escape_vault_compass_";

    private MazeCompasses() {}

    /** How many distinct symbol compasses this maze can produce. */
    public static int symbolCount(MazeWorld world) {
        // Same positional seed (salt 4243) that vaultCenter passes as its second argument, so both
        // read the same symbol sectors.
        return RoomPlanner.symbolSectors(world.positional(0, 4243, 0), world.rings()).size();
    }

    public static ItemStack glade() {
        return compass(GLADE_CENTER,
                Component.translatable("item.maze_escape.glade_compass"),
                Component.translatable("lore.maze_escape.glade_compass"));
    }

    /**
     * The symbol compass for district {@code index}: aims at the district's marker, or the
     * symbol room's centre when there is no marker; empty if neither exists.
     */
    public static ItemStack symbol(MazeWorld world, int index) {
        BlockPos target = Districts.marker(index);
        if (target == null) {
            target = RoomPlanner.symbolRoomCenter(world, index);
        }
        if (target == null) return ItemStack.EMPTY;
        ItemStack stack = compass(target,
                Component.translatable("item.maze_escape.symbol_compass"),
                Component.translatable("lore.maze_escape.symbol_compass", index + 1));
        // tag it (+1, so 0 stays "untagged") for the retargeter to find
        CompoundTag tag = new CompoundTag();
        tag.putInt(SECTOR_TAG, index + 1);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        // Gated on shared game time, so all players update on the same tick, once every 20 ticks.
        if (level.getGameTime() % UPDATE_INTERVAL != 0L) return;
        for (ServerPlayer player : level.players()) {
            Inventory inventory = player.getInventory();
            // Walks every container slot, not only the hotbar.
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                // a symbol compass names its district by tag; a vault key grants its vault compass
                int district = sectorOf(stack) - 1;
                if (district >= 0) {
                    retarget(world, player, stack, district);
                }
                // Same +1 convention as the sector tag: 0 means the stack is not a vault key.
                int key = Puzzles.keyDistrict(stack) - 1;
                if (key >= 0) {
                    giveVaultCompass(world, player, key);
                }
            }
        }
    }

    /** The vault compass for {@code district}, or empty when its vault can't be found. */
    public static ItemStack vault(MazeWorld world, int district) {
        BlockPos target = vaultCenter(world, district);
        if (target == null) return ItemStack.EMPTY;
        return compass(target,
                Component.translatable("item.maze_escape.vault_compass"),
                Component.translatable("lore.maze_escape.vault_compass", district + 1));
    }

    /** One vault compass per district per generation. */
    private static void giveVaultCompass(MazeWorld world, ServerPlayer player, int district) {
        // The key holds generation and district. A new generation grants each vault compass again,
        // while repeats within one generation are skipped. For example, generation 3 and district
        // 2 give "maze_escape_vault_compass_3_2".
        String tag = VAULT_TAG + MazeGeneration.current() + "_" + district;
        if (player.getTags().contains(tag)) return;
        ItemStack compass = vault(world, district);
        // No tag is added when the vault isn't found, so the grant is retried on the next pass.
        if (compass.isEmpty()) return;
        // With a full inventory the compass is dropped at the player rather than lost.
        if (!player.getInventory().add(compass)) player.drop(compass, false);
        player.addTag(tag);
        // true shows the message on the action bar instead of in chat.
        player.displayClientMessage(
                Component.translatable("message.maze_escape.vault_compass", district + 1)
                        .withStyle(ChatFormatting.GOLD), true);
    }

    /** The centre of district N's vault room, or null if it can't be found. */
    private static BlockPos vaultCenter(MazeWorld world, int district) {
        int[][] plan = RoomPlanner.districtPlan(world.positional(0, 4247, 0),
                world.positional(0, 4243, 0), world.rings());
        // Rejects out-of-range districts and districts the plan leaves unassigned.
        if (district < 0 || district >= plan.length || plan[district] == null) return null;
        int sectorX = plan[district][0];
        int sectorZ = plan[district][1];
        // Non-shiftable sectors are not searched, so the vault compass stays empty.
        if (!world.isShiftable(sectorX, sectorZ)) return null;
        for (MazeRoom room : world.history(sectorX, sectorZ).rooms()) {
            // Vault rooms store district + 1 in variant, so match on that.
            if (room.type() == RoomType.VAULT && room.variant() == district + 1) {
                // Footprint centre. For example, size 3 gives footprint 27 and offset 13.
                return new BlockPos(room.worldMinX() + room.footprint() / 2, MazeConstants.FLOOR_Y + 1,
                        room.worldMinZ() + room.footprint() / 2);
            }
        }
        return null;
    }

    /** The district (+1) a tagged compass names, or 0. */
    private static int sectorOf(ItemStack stack) {
        // Only plain compasses count; other items carrying the same key are ignored.
        if (!stack.is(Items.COMPASS)) return 0;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // getInt yields 0 for a missing key, so a compass without the tag reads as untagged.
        return data == null ? 0 : data.copyTag().getInt(SECTOR_TAG);
    }

    private static void retarget(MazeWorld world, ServerPlayer player, ItemStack stack, int district) {
        int sectorX = MazeGrid.sectorIndex(player.getBlockX());
        int sectorZ = MazeGrid.sectorIndex(player.getBlockZ());
        // Ring-road lanes count as outside, even when the sector belongs to the district.
        boolean inside = Districts.of(sectorX, sectorZ) == district
                && !RingRoad.isLane(player.getBlockX(), player.getBlockZ());
        // inside its district (off the ring road) the compass points at the district's court,
        // otherwise back at the district marker
        MazeRoom court = inside ? TimedWalls.court(world, district) : null;
        BlockPos target;
        Component lore;
        if (court != null) {
            target = new BlockPos(court.worldMinX() + court.footprint() / 2, MazeConstants.FLOOR_Y + 1,
                    court.worldMinZ() + court.footprint() / 2);
            lore = Component.translatable("lore.maze_escape.symbol_compass_court", district + 1);
        } else {
            target = Districts.marker(district);
            lore = Component.translatable("lore.maze_escape.symbol_compass", district + 1);
        }
        // With neither a court nor a marker, the compass keeps its current aim.
        if (target == null) return;
        LodestoneTracker current = stack.get(DataComponents.LODESTONE_TRACKER);
        // Skipping an unchanged target avoids rewriting the stack's components every second.
        boolean same = current != null && current.target().isPresent()
                && current.target().get().pos().equals(target);
        if (same) return;
        stack.set(DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(GlobalPos.of(MazeDimensions.MAZE_LEVEL, target)), false));
        // keep the lore true to the target
        stack.set(DataComponents.LORE, new ItemLore(List.of(lore.copy()
                .withStyle(style -> style.withItalic(false).withColor(ChatFormatting.GRAY)))));
    }

    /** The Compass of the Exit, bound to the exit terminal. */
    public static ItemStack exit(MazeWorld world) {
        return compass(ExitSite.of(world).terminalPos(),
                Component.translatable("item.maze_escape.exit_compass"),
                Component.translatable("lore.maze_escape.exit_compass"));
    }

    /** A bunker compass: the entrance of {@code site}, numbered for the bunker. */
    public static ItemStack bunker(BunkerSite site) {
        return compass(site.entrance(),
                Component.translatable("item.maze_escape.bunker_compass_numbered", site.index() + 1),
                Component.translatable("lore.maze_escape.bunker_compass_numbered", site.index() + 1));
    }

    /** The Complex compass: aims at the complex's gate. */
    public static ItemStack complex(MazeWorld world, ComplexSite site) {
        return compass(site.gate(world),
                Component.translatable("item.maze_escape.complex_compass"),
                Component.translatable("lore.maze_escape.complex_compass"));
    }

    /**
     * Shared builder: a lodestone-style compass with a custom name and gray lore.
     */
    private static ItemStack compass(BlockPos target, Component name, Component lore) {
        ItemStack stack = new ItemStack(Items.COMPASS);
        // a lodestone tracker aimed at the maze-dimension target
        stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(
                Optional.of(GlobalPos.of(MazeDimensions.MAZE_LEVEL, target)), false));
        // Custom names render italic by default; this turns that off.
        stack.set(DataComponents.CUSTOM_NAME,
                name.copy().withStyle(style -> style.withItalic(false)));
        stack.set(DataComponents.LORE, new ItemLore(List.of(lore.copy()
                .withStyle(style -> style.withItalic(false).withColor(ChatFormatting.GRAY)))));
        return stack;
    }
}
