/*
 * Shows a container screen for the cartographer menu with a text label that, once the menu holds a
 * filled map, opens a full-screen view of that map. The flag showMap switches between two modes:
 * normally the label and tooltips react to the mouse, while the overlay is up any click or ESC
 * only closes it. Map data is looked up in the client level on every frame, so a loading text
 * shows until that data exists.
 */
package net.talrizo.maze_escape.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.talrizo.maze_escape.menu.CartographerMenu;

/** Экран картографа: текстовая кнопка показывает карту из меню поверх экрана. */
public class CartographerScreen extends AbstractContainerScreen<CartographerMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "maze_escape", "textures/gui/cartographer_ui.png");
    private static final Component OPEN_MAP =
            Component.translatable("gui.maze_escape.open_map");
    private static final Component LOADING =
            Component.translatable("gui.maze_escape.map_loading");

    /**
     * Label position in GUI-relative pixels; renderLabels draws here and isOverOpen tests the same
     * spot, so both move together.
     */
    private static final int OPEN_X = 102, OPEN_Y = 40;
    private static final int COLOR_DISABLED = 0x8B8B8B, COLOR_NORMAL = 0x404040, COLOR_HOVER = 0x2A5DB0;
    /**
     * The map is drawn in 128 units per side, then scaled to fill the screen minus a 20-pixel
     * margin on each side.
     */
    private static final int MAP_UNITS = 128, MAP_MARGIN = 20;
    private static final int PAPER_COLOR = 0xFFE3D7B5, OVERLAY_COLOR = 0xC0000000;

    private boolean showMap;

    public CartographerScreen(CartographerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 166;
        inventoryLabelY = imageHeight - 94;
    }

    @Override protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }

    @Override protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        // The label counts as hovered only while enabled, so without a filled map it stays grey
        // and never underlines.
        boolean enabled = hasMap(), hovered = enabled && isOverOpen(mouseX, mouseY);
        MutableComponent label = OPEN_MAP.copy();
        if (hovered) label.withStyle(ChatFormatting.UNDERLINE);
        int color = !enabled ? COLOR_DISABLED : hovered ? COLOR_HOVER : COLOR_NORMAL;
        g.drawString(font, label, OPEN_X, OPEN_Y, color, false);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // While the overlay is open, slot tooltips are skipped so they don't draw over the map.
        if (showMap) renderMapOverlay(g); else renderTooltip(g, mouseX, mouseY);
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any mouse button closes the overlay and consumes the click, so the slots beneath are
        // never touched.
        if (showMap) { showMap = false; return true; }
        if (button == 0 && hasMap() && isOverOpen((int) mouseX, (int) mouseY)) {
            showMap = true;
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1F));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is ESC; catching it here closes only the overlay, not the whole screen, and
        // other keys still reach the base class.
        if (showMap && keyCode == 256) { showMap = false; return true; }  // ESC
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void renderMapOverlay(GuiGraphics g) {
        PoseStack pose = g.pose();
        pose.pushPose();
        // Raising z by 400 puts the dim layer and the map above items already drawn in slots.
        pose.translate(0, 0, 400);
        g.fill(0, 0, width, height, OVERLAY_COLOR);
        ItemStack map = menu.mapStack();
        MapId mapId = map.get(DataComponents.MAP_ID);
        // Saved data is looked up only when the stack carries a map id; either value missing shows
        // the loading text, and the early return still pops the pose pushed above.
        MapItemSavedData state = mapId == null ? null : MapItem.getSavedData(mapId, minecraft.level);
        if (mapId == null || state == null) {
            g.drawCenteredString(font, LOADING, width / 2, height / 2, 0xFFFFFF);
            pose.popPose();
            return;
        }
        // For a 480×270 GUI, size is 270 − 40 = 230, so x = 125, y = 20 and the scale is 230 / 128
        // ≈ 1.8.
        int size = Math.min(width, height) - MAP_MARGIN * 2;
        int x = (width - size) / 2, y = (height - size) / 2;
        g.fill(x - 4, y - 4, x + size + 4, y + size + 4, PAPER_COLOR);
        pose.pushPose();
        pose.translate(x, y, 10);
        float scale = size / (float) MAP_UNITS;
        pose.scale(scale, scale, 1);
        minecraft.gameRenderer.getMapRenderer().render(
                pose, g.bufferSource(), mapId, state, true, LightTexture.FULL_BRIGHT);
        // Flushing draws the buffered map geometry now, before both poses are popped and later
        // layers render.
        g.flush();
        pose.popPose();
        pose.popPose();
    }

    private boolean hasMap() { return menu.mapStack().is(Items.FILLED_MAP); }

    private boolean isOverOpen(int mouseX, int mouseY) {
        // The hit box starts one pixel above the text and is one pixel taller than a line, as wide
        // as the label.
        return isHovering(OPEN_X, OPEN_Y - 1, font.width(OPEN_MAP), font.lineHeight + 1, mouseX, mouseY);
    }
}
