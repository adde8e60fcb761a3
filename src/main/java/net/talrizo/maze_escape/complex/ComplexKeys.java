/*
 * Builds and reads HQ keycards. keycard makes an unstackable name tag that stores its level as an
 * int in custom data, with a translated name and grey lore. keycardLevel reads that int back for
 * the reader check. keycardLoot names the chest loot table for each section.
 */
package net.talrizo.maze_escape.complex;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ComplexKeys {
    public static final String KEYCARD_TAG = "maze_escape_keycard";

    private ComplexKeys() {
    }

    /** The loot table that holds the keycard for this section. */
    public static ResourceKey<LootTable> keycardLoot(int section) {
        // Section 2, for example, gives maze_escape:chests/hq_keycard_2.
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("maze_escape", "chests/hq_keycard_" + section));
    }

    /** A named, unstackable keycard of the given level. */
    public static ItemStack keycard(int level) {
        ItemStack stack = new ItemStack(Items.NAME_TAG);
        CompoundTag tag = new CompoundTag();
        tag.putInt(KEYCARD_TAG, level);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.ITEM_NAME, Component.translatable("item.maze_escape.keycard", level));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("lore.maze_escape.keycard").withStyle(style ->
                        style.withItalic(false).withColor(ChatFormatting.GRAY)))));
        // A max stack size of 1 keeps every card a separate item.
        stack.set(DataComponents.MAX_STACK_SIZE, 1);
        return stack;
    }

    /** The keycard level of the stack, or 0 when it is not a keycard. */
    public static int keycardLevel(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data, or whose data lacks the tag, reads 0, because a missing int
        // key yields 0.
        return data == null ? 0 : data.copyTag().getInt(KEYCARD_TAG);
    }
}
