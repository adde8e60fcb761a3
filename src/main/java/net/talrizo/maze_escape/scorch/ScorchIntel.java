/*
 * Builds the custom intel item stacks and handles right-clicks on the datapad. The datapad and the
 * gate key carry a marker in their custom data, which isDatapad and keyIndex read back, while the
 * depot map and note show a depot's coordinates in their lore. onUseItem acts only for a server
 * player inside the maze dimension with a MazeWorld found: it first asks Bunker.revealNext for a
 * bunker, and only when that returns a negative index does it pick a depot. Each chosen depot is
 * recorded as a player tag so that later uses prefer depots not yet hinted.
 */
package net.talrizo.maze_escape.scorch;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.talrizo.maze_escape.bunker.Bunker;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;
import net.talrizo.maze_escape.world.MazeGeneration;

/**
 * Intel items: the datapad reveals the next bunker, or once none remain, hands out a map to the nearest depot not yet
 * hinted to the player; plus depot notes and gate keys.
 */
public final class ScorchIntel {
    /**
     * A true boolean under this custom-data key marks an echo shard as a datapad; isDatapad checks
     * for it.
     */
    public static final String DATAPAD_TAG = "maze_escape_datapad";
    /**
     * The gate key's index is stored under this custom-data key and read back by keyIndex.
     */
    public static final String KEY_TAG = "maze_escape_gate_key";
    private static final byte MAP_SCALE = 1;
    /**
     * Prefix of the player tags that record hinted depots; onUseItem appends the current
     * generation value and the depot index, so a current() value of 3 and depot 2 give a tag
     * ending in 3_2.
     */
    private static final String HINT_TAG = "maze_escape.depot_hint_";

    private ScorchIntel() {
    }

    public static ItemStack datapad() {
        ItemStack stack = new ItemStack(Items.ECHO_SHARD);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(DATAPAD_TAG, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.ITEM_NAME, Component.translatable("item.maze_escape.datapad"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("lore.maze_escape.datapad")
                        .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.GRAY))
        )));
        return stack;
    }

    public static ItemStack depotMap(ServerLevel level, BlockPos depot) {
        // The map is centred on the depot's X and Z; the two true flags make it track the holder's
        // position, including when the holder is off the map.
        ItemStack stack = MapItem.create(level, depot.getX(), depot.getZ(), MAP_SCALE, true, true);
        MapItem.renderBiomePreviewMap(level, stack);
        // A red X decoration marks the depot itself on the map.
        MapItemSavedData.addTargetDecoration(stack, depot, "+", MapDecorationTypes.RED_X);
        stack.set(DataComponents.ITEM_NAME, Component.translatable("item.maze_escape.depot_map"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("lore.maze_escape.depot_note")
                        .withStyle(s -> s.withItalic(true).withColor(ChatFormatting.GRAY)),
                Component.translatable("lore.maze_escape.depot_coordinates", depot.getX(), depot.getZ())
                        .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.GOLD))
        )));
        return stack;
    }

    public static ItemStack depotNote(BlockPos depot) {
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.ITEM_NAME, Component.translatable("item.maze_escape.depot_note"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("lore.maze_escape.depot_note")
                        .withStyle(s -> s.withItalic(true).withColor(ChatFormatting.GRAY)),
                Component.translatable("lore.maze_escape.depot_coordinates", depot.getX(), depot.getZ())
                        .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.GOLD))
        )));
        stack.set(DataComponents.MAX_STACK_SIZE, 1);
        return stack;
    }

    public static ItemStack gateKey(int index) {
        ItemStack stack = new ItemStack(Items.TRIAL_KEY);
        CompoundTag tag = new CompoundTag();
        tag.putInt(KEY_TAG, index);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.ITEM_NAME, Component.translatable("item.maze_escape.gate_key", index));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("lore.maze_escape.gate_key")
                        .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.GRAY))
        )));
        stack.set(DataComponents.MAX_STACK_SIZE, 1);
        return stack;
    }

    /**
     * Yields 0 both when the stack has no custom data and when the tag lacks the key, since getInt
     * defaults to 0, so index 0 cannot be told apart from a stack that is not a key.
     */
    public static int keyIndex(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);

        return data == null ? 0 : data.copyTag().getInt(KEY_TAG);
    }

    public static boolean isDatapad(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);

        return data != null && data.copyTag().getBoolean(DATAPAD_TAG);
    }

    /** Handles right-clicking a datapad. */
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        // Client-side calls and every other item fall through untouched, so their normal use goes
        // on.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isDatapad(event.getItemStack())) {
            return;
        }

        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return; // only works inside the maze dimension
        }

        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return;
        }

        // From here on the click counts as a datapad use, even on paths further down that reveal
        // nothing and keep the item.
        event.setCanceled(true);
        int revealed = Bunker.revealNext(world, player);
        // A non-negative result is the index of the bunker just revealed; the message shows it
        // one-based, so index 0 reads as bunker 1.
        if (revealed >= 0) {
            if (!player.isCreative()) {
                event.getItemStack().shrink(1);
            }
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.4F);
            player.displayClientMessage(Component.translatable("message.maze_escape.datapad_bunker", revealed + 1).withStyle(ChatFormatting.AQUA), false);
            return;
        }

        // No bunker left to reveal: hand out a depot map instead.
        List<BlockPos> depots = ScorchSites.depots(world);
        if (depots.isEmpty()) {
            return;
        }

        // Keying the hint tags by the current generation means hints given in another generation
        // do not block depots in this one.
        String seasonTag = String.valueOf(MazeGeneration.current());
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < depots.size(); i++) {
            if (player.getTags().contains(HINT_TAG + seasonTag + "_" + i)) {
                continue;
            }
            // The player's position is measured at the depot's own Y, so only the horizontal
            // distance decides which depot is nearest.
            double d = depots.get(i).distToCenterSqr(player.getX(), depots.get(i).getY(), player.getZ());
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        // When every depot has already been hinted, a random one is handed out again.
        if (best < 0) {
            best = level.random.nextInt(depots.size());
        }

        player.addTag(HINT_TAG + seasonTag + "_" + best);
        if (!player.isCreative()) {
            event.getItemStack().shrink(1);
        }

        ItemStack map = depotMap(level, depots.get(best));
        // If the inventory has no room for the map, it is dropped into the world instead.
        if (!player.getInventory().add(map)) {
            player.drop(map, false);
        }

        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.4F);
        player.displayClientMessage(Component.translatable("message.maze_escape.datapad_depot").withStyle(ChatFormatting.AQUA), false);
    }
}
