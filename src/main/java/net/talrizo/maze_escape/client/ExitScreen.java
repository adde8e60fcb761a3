/*
 * Lets the player enter an eight-rune code by clicking runes in order, sends the ordered list to
 * the server and waits for its answer. The list selected is the only input state: renderBg darkens
 * chosen runes, renderLabels numbers them by position, and the Open label is active only when all
 * eight are chosen. After sending, waiting blocks clicks until containerTick reads an answer that
 * either closes the screen or clears the selection.
 */
package net.talrizo.maze_escape.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;
import net.talrizo.maze_escape.menu.ExitMenu;
import net.talrizo.maze_escape.network.ExitCodePayload;
import net.talrizo.maze_escape.network.ExitResultState;

/** Экран выхода: восемь рун и кнопка «Открыть». */
public class ExitScreen extends AbstractContainerScreen<ExitMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "maze_escape", "textures/gui/exit_ui.png");
    private static final ResourceLocation[] RUNE_TEXTURES = createRuneTextures();
    private static final Component OPEN = Component.translatable("gui.maze_escape.open");

    /**
     * Left edges of the eight rune icons in GUI-relative pixels; the array length also sets how
     * many runes exist and how long the code must be.
     */
    private static final int[] RUNE_X = {9, 29, 49, 69, 90, 110, 130, 150};
    private static final int RUNE_Y = 48, RUNE_SIZE = 16;
    private static final int HOVER_U = 176, HOVER_V = 0, HOVER_SIZE = 18;
    private static final int OPEN_Y = 20;
    private static final int SELECTED_OVERLAY = 0xB0000000;
    private static final int COLOR_DISABLED = 0x8B8B8B, COLOR_NORMAL = 0x404040, COLOR_HOVER = 0x2A5DB0;

    /**
     * Rune numbers 1 to 8 in click order with no duplicates; index 0 holds the first rune of the
     * code.
     */
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Set when a code is sent and cleared once containerTick receives an answer; while set, rune
     * and Open clicks fall through to the base class.
     */
    private boolean waiting;

    public ExitScreen(ExitMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 166;
        inventoryLabelY = imageHeight - 94;
    }

    /**
     * The value polled when the screen opens is discarded, so only answers read later in
     * containerTick act on this screen.
     */
    @Override protected void init() { super.init(); ExitResultState.poll(); }

    @Override protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        for (int i = 0; i < RUNE_X.length; i++) {
            int x = leftPos + RUNE_X[i], y = topPos + RUNE_Y;
            g.blit(RUNE_TEXTURES[i], x, y, 0F, 0F, RUNE_SIZE, RUNE_SIZE, RUNE_SIZE, RUNE_SIZE);
            // Selected runes get a dark overlay; the list holds 1-based numbers, hence i + 1.
            if (selected.contains(i + 1)) g.fill(x, y, x + RUNE_SIZE, y + RUNE_SIZE, SELECTED_OVERLAY);
            if (isOverRune(i, mouseX, mouseY)) {
                g.blit(TEXTURE, x - 1, y - 1, HOVER_U, HOVER_V, HOVER_SIZE, HOVER_SIZE);
            }
        }
    }

    @Override protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        for (int i = 0; i < selected.size(); i++) {
            int rune = selected.get(i) - 1;
            String mark = Integer.toString(i + 1);
            // Each order number is centred on its rune, in coordinates relative to the GUI corner
            // because renderLabels draws in that space.
            int x = RUNE_X[rune] + (RUNE_SIZE - font.width(mark)) / 2;
            int y = RUNE_Y + (RUNE_SIZE - font.lineHeight) / 2 + 1;
            g.drawString(font, mark, x, y, 0xFFFFFF, true);
        }
        boolean enabled = canSubmit(), hovered = enabled && isOverOpen(mouseX, mouseY);
        MutableComponent label = OPEN.copy();
        if (hovered) label.withStyle(ChatFormatting.UNDERLINE);
        int color = !enabled ? COLOR_DISABLED : hovered ? COLOR_HOVER : COLOR_NORMAL;
        g.drawString(font, label, openX(), OPEN_Y, color, false);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        for (int i = 0; i < RUNE_X.length; i++) {
            if (isOverRune(i, mouseX, mouseY)) {
                g.renderTooltip(font, Component.translatable("gui.maze_escape.rune", i + 1), mouseX, mouseY);
                // Returning after a rune tooltip keeps the slot tooltip from drawing at the same
                // time.
                return;
            }
        }
        renderTooltip(g, mouseX, mouseY);
    }

    @Override protected void containerTick() {
        super.containerTick();
        int answer = ExitResultState.poll();
        // 1 — код принят, 2 — код неверный
        if (answer == 1) { waiting = false; onClose(); }
        else if (answer == 2) { waiting = false; selected.clear(); }
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && !waiting) {
            for (int i = 0; i < RUNE_X.length; i++) {
                if (isOverRune(i, (int) mouseX, (int) mouseY)) { toggleRune(i + 1); return true; }
            }
            if (canSubmit() && isOverOpen((int) mouseX, (int) mouseY)) {
                waiting = true;
                // The payload gets an unmodifiable copy of the list; since canSubmit demands eight
                // distinct runes, the code sent is always an ordering of 1 to 8.
                PacketDistributor.sendToServer(new ExitCodePayload(List.copyOf(selected)));
                playClick();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void toggleRune(int rune) {
        // Clicking the last chosen rune removes it, clicking a new rune appends it while fewer
        // than eight are chosen, and clicking an earlier chosen rune does nothing: with [3, 1, 5],
        // clicking 5 gives [3, 1], clicking 7 gives [3, 1, 5, 7], clicking 3 leaves it as is.
        if (!selected.isEmpty() && selected.get(selected.size() - 1) == rune) {
            selected.remove(selected.size() - 1);
            playClick();
        } else if (!selected.contains(rune) && selected.size() < RUNE_X.length) {
            selected.add(rune);
            playClick();
        }
    }

    private boolean canSubmit() { return !waiting && selected.size() == RUNE_X.length; }

    /**
     * Centres the label horizontally within the 176-pixel-wide background.
     */
    private int openX() { return (imageWidth - font.width(OPEN)) / 2; }

    private boolean isOverOpen(int mouseX, int mouseY) {
        return isHovering(openX(), OPEN_Y - 1, font.width(OPEN), font.lineHeight + 1, mouseX, mouseY);
    }

    private boolean isOverRune(int rune, int mouseX, int mouseY) {
        return isHovering(RUNE_X[rune], RUNE_Y, RUNE_SIZE, RUNE_SIZE, mouseX, mouseY);
    }

    private void playClick() {
        minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1F));
    }

    private static ResourceLocation[] createRuneTextures() {
        // Texture i is rune_(i + 1), matching the 1-based numbers stored in selected.
        ResourceLocation[] textures = new ResourceLocation[8];
        for (int i = 0; i < textures.length; i++) {
            textures[i] = ResourceLocation.fromNamespaceAndPath(
                    "maze_escape", "textures/block/rune_" + (i + 1) + ".png");
        }
        return textures;
    }
}
