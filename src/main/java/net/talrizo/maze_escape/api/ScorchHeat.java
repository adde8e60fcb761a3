package net.talrizo.maze_escape.api;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

/**
 * The Scorch heat meter, stored as a float in the player's persistent data and
 * capped at {@link #MAX_HEAT}, plus the heat protection and cooling values of items.
 *
 * <p>Protection is taken from the best worn armor item. Items are classified by tag
 * ({@link MazeTags}) or by implementing {@link HeatProtectingItem} / {@link CoolingItem}.</p>
 */
public final class ScorchHeat {

    /** Strongest cooling value. */
    public static final int STRONG_COOLING = 250;

    /** Medium cooling value. */
    public static final int MEDIUM_COOLING = 150;

    /** Light cooling value. */
    public static final int LIGHT_COOLING = 60;

    /** Upper bound of the heat meter. */
    public static final float MAX_HEAT = 720.0F;

    /** Protection multiplier of heat-resistant items. */
    public static final float RESISTANT = 0.75F;

    /** Protection multiplier of heat-immune items. */
    public static final float IMMUNE = 0.0F;

    /** Fully exposed to the heat. */
    public static final float NO_PROTECTION = 1.0F;

    /** Player persistent-data key this meter is saved under. */
    private static final String HEAT = "maze_escape.heat";

    /**
     * Only the four armor slots are checked; items held in either hand give no protection.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private ScorchHeat() {
    }

    /**
     * If nothing has been stored yet, this reads 0.0. Values written through set always lie within
     * 0 to MAX_HEAT.
     */
    public static float get(Player player) {
        return player.getPersistentData().getFloat(HEAT);
    }

    public static void set(Player player, float heat) {
        // Out-of-range values are clamped before saving. For example, set(800) stores 720 and
        // set(-5) stores 0.
        player.getPersistentData().putFloat(HEAT, Mth.clamp(heat, 0.0F, MAX_HEAT));
    }

    /**
     * Heat multiplier contributed by a single item: 0.0 fully protects, 0.75 is resistant,
     * 1.0 offers nothing. Items are classified via {@link HeatProtectingItem} on their class,
     * or by tag.
     */
    public static float itemFactor(ItemStack stack) {
        // An empty slot returns 1.0, so it never lowers the minimum in protectionFactor.
        if (stack.isEmpty()) {
            return NO_PROTECTION;
        }
        // The interface takes precedence over both heat tags, so a tagged item that implements it
        // uses its own clamped factor.
        if (stack.getItem() instanceof HeatProtectingItem resistant) {
            return Mth.clamp(resistant.heatFactor(stack), 0.0F, 1.0F);
        }
        if (stack.is(MazeTags.HEAT_IMMUNE)) {
            return IMMUNE;
        }
        if (stack.is(MazeTags.HEAT_RESISTANT)) {
            return RESISTANT;
        }
        return NO_PROTECTION;
    }

    /** The best (lowest) protection factor among the entity's worn armor. */
    public static float protectionFactor(LivingEntity entity) {
        float best = NO_PROTECTION;
        for (EquipmentSlot slot : ARMOR) {
            // Worn pieces do not stack; only the single best piece counts. For example, one
            // resistant helmet with the other slots empty gives 0.75.
            best = Math.min(best, itemFactor(entity.getItemBySlot(slot)));
        }
        return best;
    }

    /** Whether the stack is a drinkable potion holding plain water. */
    public static boolean isWaterBottle(ItemStack stack) {
        if (!stack.is(Items.POTION)) {
            return false;
        }
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        return contents != null && contents.is(Potions.WATER);
    }

    /** Cooling value of a stack: the strongest matching tier wins. */
    public static int cooling(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        // An item implementing CoolingItem overrides the potion rule and every tag. A negative
        // value it returns becomes 0.
        if (stack.getItem() instanceof CoolingItem cooling) {
            return Math.max(0, cooling.cooling(stack));
        }
        // Potions are checked before the tags, so any potion gives at least 150 even when it is
        // tagged cooling_light.
        if (stack.is(Items.POTION)) {
            // Water bottles cool strongly, any other potion moderately.
            return isWaterBottle(stack) ? STRONG_COOLING : MEDIUM_COOLING;
        }
        if (stack.is(MazeTags.COOLING_STRONG)) {
            return STRONG_COOLING;
        }
        if (stack.is(MazeTags.COOLING_MEDIUM)) {
            return MEDIUM_COOLING;
        }
        if (stack.is(MazeTags.COOLING_LIGHT)) {
            return LIGHT_COOLING;
        }
        return 0;
    }
}
