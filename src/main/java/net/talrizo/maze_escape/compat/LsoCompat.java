package net.talrizo.maze_escape.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.fml.ModList;

/**
 * Optional, detection-only integration with Legendary Survival Overhaul.
 *
 * <p>This class references nothing but vanilla types directly — every LSO block is
 * looked up in the block registry by a hardcoded resource location and only
 * touched once the mod is confirmed to be loaded.
 */
public final class LsoCompat {
    public static final String MOD_ID = "legendarysurvivaloverhaul";

    /**
     * The first answer is cached for good. A call made while ModList.get() is null fixes it at
     * false.
     */
    private static Boolean loaded;
    private static volatile Plants plants;

    /** Block states of the LSO plants; an entry is null when its block is not registered. */
    public record Plants(BlockState sunFern, BlockState sunFernGold,
                         BlockState iceFern, BlockState iceFernGold,
                         BlockState waterLower, BlockState waterUpper) {
    }

    private LsoCompat() {
    }

    public static boolean isLoaded() {
        if (loaded == null) {
            loaded = ModList.get() != null && ModList.get().isLoaded(MOD_ID);
        }
        return loaded;
    }

    /** True if {@code stack} is from LSO's namespace. */
    public static boolean isLsoItem(ItemStack stack) {
        // isLoaded() is checked first, so the item registry is only asked once LSO is known to be
        // present.
        return isLoaded() && MOD_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace());
    }

    /** The LSO plant states, or {@code null} when LSO is absent. Resolved once. */
    public static Plants plants() {
        if (!isLoaded()) {
            return null;
        }
        // Read the volatile field once, so a non-null value is returned as seen.
        Plants current = plants;
        if (current == null) {
            synchronized (LsoCompat.class) {
                // Checked again under the lock so load() runs at most once.
                if (plants == null) {
                    plants = load();
                }
                current = plants;
            }
        }
        return current;
    }

    private static Plants load() {
        BlockState sunFern = state("sun_fern_crop", "age", "3");
        BlockState iceFern = state("ice_fern_crop", "age", "3");
        BlockState waterCrop = state("water_plant_crop", "age", "7");
        return new Plants(
                sunFern,
                state("sun_fern_gold"),
                iceFern,
                state("ice_fern_gold"),
                waterCrop == null ? null : with(waterCrop, "half", "lower"),
                waterCrop == null ? null : with(waterCrop, "half", "upper"));
    }

    /** The named LSO block's default state with the given name/value property pairs applied, or null if absent. */
    private static BlockState state(String path, String... properties) {
        // The block registry falls back to air for an unknown key, so air is taken to mean the
        // block is absent.
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, path));
        if (block == Blocks.AIR) {
            return null;
        }
        BlockState state = block.defaultBlockState();
        // Properties come as name/value pairs. An odd last element is ignored.
        for (int index = 0; index + 1 < properties.length; index += 2) {
            state = with(state, properties[index], properties[index + 1]);
        }
        return state;
    }

    private static BlockState with(BlockState state, String name, String value) {
        Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
        // An unknown property name leaves the state unchanged, and so does an unparseable value in
        // apply().
        return property == null ? state : apply(state, property, value);
    }

    /**
     * The type parameter ties the parsed value to its property so setValue type-checks.
     */
    private static <T extends Comparable<T>> BlockState apply(BlockState state, Property<T> property, String value) {
        return property.getValue(value)
                .map(parsed -> state.setValue(property, parsed))
                .orElse(state);
    }
}
