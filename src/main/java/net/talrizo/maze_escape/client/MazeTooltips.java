/*
 * Adds categorized hint lines to item tooltips on the client. onTooltip asks collect for the
 * hovered stack's Info entries and writes one colored header line per entry. Each entry's gray
 * detail lines show only while Shift is held; otherwise one Shift hint is appended if any entry
 * had details. collect checks the two key types first and returns early on a match, then adds
 * scorch cooling and protection entries, then at most one entry for a listed vanilla or mod item.
 * Every text is a translatable key built from the shared prefix.
 */
package net.talrizo.maze_escape.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.talrizo.maze_escape.api.ScorchHeat;
import net.talrizo.maze_escape.compat.LsoCompat;
import net.talrizo.maze_escape.maze.puzzle.Puzzles;
import net.talrizo.maze_escape.registry.ModBlocks;

@EventBusSubscriber(modid = "maze_escape", value = Dist.CLIENT)
public final class MazeTooltips {

    /**
     * Each translation key is this prefix plus a suffix, e.g. "tooltip.maze_escape.shift" for the
     * Shift hint.
     */
    private static final String PREFIX = "tooltip.maze_escape.";
    private static final String BULLET = "◆ ";
    private static final String SEPARATOR = " · ";
    private static final String INDENT = "   ";

    /**
     * Cooling of 200 or more is the strong tier and also gets the stroke detail, 100 to 199 is
     * medium, and anything lower is light.
     */
    private static final int STRONG_THRESHOLD = 200;
    private static final int MEDIUM_THRESHOLD = 100;
    private static final int SECONDS_PER_MINUTE = 60;

    /**
     * duration rounds minute values to half minutes and appends this mark when the count of halves
     * is odd.
     */
    private static final float SECONDS_PER_HALF_MINUTE = 30f;
    private static final String HALF = "½";

    /**
     * The category supplies the color of the header's bullet and label, and its lowercase name
     * completes the category label key.
     */
    private enum Category {
        SCORCH(ChatFormatting.GOLD),
        SCULK(ChatFormatting.DARK_AQUA),
        MAZE(ChatFormatting.GREEN),
        BUNKER(ChatFormatting.BLUE);

        private final ChatFormatting color;

        Category(ChatFormatting color) {
            this.color = color;
        }
    }

    /**
     * The summary goes on the header line, and the details are shown only in the expanded view.
     */
    private record Info(Category category, Component summary, List<Component> details) {
    }

    private MazeTooltips() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        List<Info> infos = collect(event.getItemStack());
        if (infos.isEmpty()) {
            return;
        }
        List<Component> tooltip = event.getToolTip();
        // Shift is read each time the tooltip is built, so holding or releasing it switches
        // between the compact and expanded views.
        boolean expanded = Screen.hasShiftDown();
        // Tracks whether any entry has hidden details, so the Shift hint is added once rather than
        // once per entry.
        boolean hasDetails = false;
        for (Info info : infos) {
            tooltip.add(header(info));
            if (info.details().isEmpty()) {
                continue;
            }
            hasDetails = true;
            if (expanded) {
                for (Component detail : info.details()) {
                    // Styling is applied to a copy, so the component stored in the Info is left
                    // unchanged.
                    tooltip.add(Component.literal(INDENT).append(detail.copy().withStyle(ChatFormatting.GRAY)));
                }
            }
        }
        if (hasDetails && !expanded) {
            tooltip.add(Component.literal(INDENT)
                    .append(Component.translatable(PREFIX + "shift")
                            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)));
        }
    }

    /**
     * Produces "◆ <category> · <summary>", with the bullet and label in the category color, the
     * separator dark gray and the summary gray.
     */
    private static Component header(Info info) {
        return Component.literal(BULLET).withStyle(info.category().color)
                .append(Component.translatable(PREFIX + "category." + info.category().name().toLowerCase(Locale.ROOT))
                        .withStyle(info.category().color))
                .append(Component.literal(SEPARATOR).withStyle(ChatFormatting.DARK_GRAY))
                .append(info.summary().copy().withStyle(ChatFormatting.GRAY));
    }

    private static List<Info> collect(ItemStack stack) {
        List<Info> infos = new ArrayList<>();
        // A positive symbol-key district ends the search, so such a stack shows no sector-key,
        // scorch or item entry; a sector key below ends it the same way.
        int symbolKey = Puzzles.symbolKeyDistrict(stack);
        if (symbolKey > 0) {
            infos.add(new Info(Category.MAZE,
                    Component.translatable(PREFIX + "symbol_key", symbolKey),
                    List.of(
                            Component.translatable(PREFIX + "symbol_key.detail_1"),
                            Component.translatable(PREFIX + "symbol_key.detail_2"))));
            return infos;
        }
        int keyDistrict = Puzzles.keyDistrict(stack);
        if (keyDistrict > 0) {
            infos.add(new Info(Category.MAZE,
                    Component.translatable(PREFIX + "sector_key", keyDistrict),
                    List.of(
                            Component.translatable(PREFIX + "sector_key.detail_1"),
                            Component.translatable(PREFIX + "sector_key.detail_2"))));
            return infos;
        }

        // While LsoCompat reports loaded, cooling is forced to 0 and the factor to 1, so neither
        // scorch entry is added.
        int cooling = LsoCompat.isLoaded() ? 0 : ScorchHeat.cooling(stack);
        if (cooling > 0) {
            // Example: cooling 150 falls in the medium tier, and duration shows it as "2½"
            // minutes.
            String tier = cooling >= STRONG_THRESHOLD ? "strong" : cooling >= MEDIUM_THRESHOLD ? "medium" : "light";
            List<Component> details = new ArrayList<>();
            details.add(Component.translatable(PREFIX + "cooling.amount", duration(cooling)));
            if (cooling >= STRONG_THRESHOLD) {
                details.add(Component.translatable(PREFIX + "cooling.stroke"));
            }
            infos.add(new Info(Category.SCORCH,
                    Component.translatable(PREFIX + "cooling." + tier),
                    details));
        }
        float factor = LsoCompat.isLoaded() ? 1f : ScorchHeat.itemFactor(stack);
        // A factor below 1 means reduced heat, and a factor of 0 or less is shown as immunity
        // instead of a percentage.
        if (factor < 1f) {
            boolean immune = factor <= 0f;
            // Example: factor 0.25 gives 75, shown as "75 %".
            int percent = Math.round((1f - factor) * 100f);
            Component effect = immune
                    ? Component.translatable(PREFIX + "protection.immune_detail")
                    : Component.translatable(PREFIX + "protection.amount", value(percent + " %"));
            String summary = immune ? "protection.immune" : "protection.resistant";
            infos.add(new Info(Category.SCORCH,
                    Component.translatable(PREFIX + summary),
                    List.of(effect, Component.translatable(PREFIX + "protection.worn"))));
        }

        // Only the first matching branch adds an entry, and that entry comes after any scorch
        // entries for the same stack.
        if (stack.is(Items.GOLDEN_APPLE) || stack.is(Items.ENCHANTED_GOLDEN_APPLE)) {
            infos.add(simple(Category.SCULK, "golden_apple", 1));
        } else if (stack.is(Items.MILK_BUCKET)) {
            infos.add(simple(Category.SCULK, "milk", 1));
        } else if (stack.is(Items.CLOCK)) {
            infos.add(simple(Category.MAZE, "clock", 2));
        } else if (stack.is(Items.COMPASS)) {
            infos.add(simple(Category.SCORCH, "compass", 2));
        } else if (stack.is(ItemTags.BEDS)) {
            infos.add(simple(Category.MAZE, "bed", 2));
        } else if (stack.is(Items.MAP)) {
            infos.add(simple(Category.MAZE, "empty_map", 1));
        } else if (stack.is(Items.TRIAL_KEY)) {
            infos.add(simple(Category.BUNKER, "trial_key", 1));
        } else if (stack.is(ModBlocks.CARTOGRAPHER_TABLE.asItem())) {
            infos.add(simple(Category.MAZE, "cartographer_table", 1));
        }
        return infos;
    }

    /**
     * Detail keys are numbered from 1, so key "clock" with detailCount 2 yields clock.detail_1 and
     * clock.detail_2.
     */
    private static Info simple(Category category, String key, int detailCount) {
        List<Component> details = new ArrayList<>();
        for (int i = 1; i <= detailCount; i++) {
            details.add(Component.translatable(PREFIX + key + ".detail_" + i));
        }
        return new Info(category, Component.translatable(PREFIX + key), details);
    }

    /**
     * Values below 60 are shown in seconds. Larger values are rounded to the nearest half minute:
     * 100 gives 3.33 halves, which rounds to 3, shown as "1½"; 60 gives 2 halves, shown as "1".
     */
    private static Component duration(int seconds) {
        if (seconds < SECONDS_PER_MINUTE) {
            return Component.translatable(PREFIX + "unit.seconds", value(String.valueOf(seconds)));
        }
        int halves = Math.round(seconds / SECONDS_PER_HALF_MINUTE);
        int whole = halves / 2;
        String text = (whole > 0 ? String.valueOf(whole) : "") + (halves % 2 == 1 ? HALF : "");
        return Component.translatable(PREFIX + "unit.minutes", value(text));
    }

    /**
     * Numbers are drawn in white so they stand out inside the gray detail text.
     */
    private static MutableComponent value(String text) {
        return Component.literal(text).withStyle(ChatFormatting.WHITE);
    }

}
