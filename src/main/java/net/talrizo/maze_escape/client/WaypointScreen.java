/*
 * Draws a ring of waypoint boxes from a WaypointMenuPayload, and turns a left click on an unlocked
 * point that is not the current one into a WaypointTeleportPayload sent to the server before the
 * screen closes. The payload's available bitmask decides which points are unlocked and whether the
 * second page can be reached. Its current index picks the highlighted box and the starting page.
 * render and slotAt both index into the array returned by order(), so one slot index means the
 * same point for drawing, hovering and clicking.
 */
package net.talrizo.maze_escape.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.talrizo.maze_escape.maze.waypoint.Waypoints;
import net.talrizo.maze_escape.network.WaypointMenuPayload;
import net.talrizo.maze_escape.network.WaypointTeleportPayload;
import net.talrizo.maze_escape.registry.ModItems;
import org.lwjgl.glfw.GLFW;

/**
 * Radial waypoint picker: every point sits on a ring around the centre and is
 * chosen with the mouse. Locked points show a question mark instead of an icon.
 *
 * <p>When any scorch point is unlocked, a right click or a click on the hub flips
 * between the maze page and the scorch page.
 */
public class WaypointScreen extends Screen {

    /**
     * Point indices in clockwise order starting at the top of the ring; slot i in render and
     * slotAt stands for point order[i].
     */
    private static final int[] MAZE_ORDER = {8, 0, 1, 2, 3, 9, 4, 5, 6, 7};
    private static final int[] SCORCH_ORDER = {8, 10, 11, 13, 14, 12};
    /**
     * Bits 10 through 14 of available, the points shown on the second page besides 8; if any of
     * them is set, the page switch is enabled.
     */
    private static final int SCORCH_MASK = 0x1F << 10;

    /**
     * Box centres sit on RADIUS; slotAt accepts hits only between INNER_RADIUS and OUTER_RADIUS,
     * and the disc inside INNER_RADIUS is the hub that flips pages.
     */
    private static final int RADIUS = 92;
    private static final int INNER_RADIUS = 30;
    private static final int OUTER_RADIUS = 140;
    /**
     * Half the side of each square box; the border is filled one pixel larger on every side.
     */
    private static final int HALF = 14;

    private static final int COLOR_IDLE = 0xA0101010;
    private static final int COLOR_HOVER = 0xD0D9A441;
    private static final int COLOR_CURRENT = 0xA02A6FB0;
    private static final int COLOR_LOCKED = 0x80202020;
    private static final int COLOR_BORDER = 0xFF8A7A5A;
    private static final int TEXT_ACTIVE = 0xFFFFFF;
    private static final int TEXT_LOCKED = 0x707070;
    private static final int TEXT_TITLE = 0xE8D9A8;

    private final WaypointMenuPayload menu;
    /**
     * Slot index under the cursor as of the last render, or -1; it drives both the hover colour
     * and the centre label.
     */
    private int hovered = -1;
    /**
     * 0 for the maze page, 1 for the scorch page; flipped with 1 - page.
     */
    private int page;

    public WaypointScreen(WaypointMenuPayload menu) {
        super(Component.translatable("gui.maze_escape.waypoints"));
        this.menu = menu;
        // The screen opens on the second page only when the current point is 10 or higher and that
        // page is reachable.
        this.page = (menu.current() >= 10 && hasScorch()) ? 1 : 0;
    }

    private int[] order() {
        return page == 1 ? SCORCH_ORDER : MAZE_ORDER;
    }

    private boolean hasScorch() {
        return (menu.available() & SCORCH_MASK) != 0;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int cx = this.width / 2;
        int cy = this.height / 2;
        hovered = slotAt(mouseX, mouseY, cx, cy);

        int[] order = order();
        for (int index = 0; index < order.length; index++) {
            int point = order[index];
            // Slot 0 sits at -90 degrees, straight up because screen y grows downward; with ten
            // points each step is 36 degrees.
            double angle = Math.toRadians(-90 + (360.0 / order.length) * index);
            int x = cx + (int) Math.round(Math.cos(angle) * RADIUS);
            int y = cy + (int) Math.round(Math.sin(angle) * RADIUS);
            boolean unlocked = isUnlocked(point);
            boolean current = point == menu.current();

            // Locked outranks current, and current outranks hover, so hovering never recolours a
            // locked or current box.
            int fill = !unlocked ? COLOR_LOCKED
                    : current ? COLOR_CURRENT
                    : index == hovered ? COLOR_HOVER
                    : COLOR_IDLE;
            graphics.fill(x - HALF - 1, y - HALF - 1, x + HALF + 1, y + HALF + 1, COLOR_BORDER);
            graphics.fill(x - HALF, y - HALF, x + HALF, y + HALF, fill);
            if (unlocked) {
                // Item icons are 16 pixels wide, so an offset of 8 centres the icon in the box.
                graphics.renderItem(icon(point), x - 8, y - 8);
            } else {
                graphics.drawCenteredString(this.font, "?", x, y - 4, TEXT_LOCKED);
            }
            graphics.drawCenteredString(this.font, label(point), x, y + HALF + 4,
                    unlocked ? TEXT_ACTIVE : TEXT_LOCKED);
        }

        Component center = hovered >= 0
                ? label(order[hovered])
                : Component.translatable(page == 1
                ? "gui.maze_escape.waypoint.page_scorch" : "gui.maze_escape.waypoint.page_maze");
        graphics.drawCenteredString(this.font, center, cx, cy - 8, TEXT_TITLE);
        // The switch hint shows only while nothing is hovered, because a hovered label takes over
        // the centre.
        if (hasScorch() && hovered < 0) {
            graphics.drawCenteredString(this.font,
                    Component.translatable("gui.maze_escape.waypoint.switch"), cx, cy + 4, TEXT_LOCKED);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double dx = mouseX - this.width / 2.0;
        double dy = mouseY - this.height / 2.0;
        boolean inHub = Math.sqrt(dx * dx + dy * dy) < INNER_RADIUS;
        // A right click anywhere, or any click in the hub, flips the page before the slot lookup,
        // so a right click never teleports; without a second page these clicks fall through.
        if ((button == GLFW.GLFW_MOUSE_BUTTON_RIGHT || inHub) && hasScorch()) {
            page = 1 - page;
            return true;
        }

        int sector = slotAt(mouseX, mouseY, this.width / 2, this.height / 2);
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && sector >= 0) {
            int point = order()[sector];
            // Clicks on locked or current points fall through to super, and the screen stays open.
            if (isUnlocked(point) && point != menu.current()) {
                PacketDistributor.sendToServer(new WaypointTeleportPayload(point));
                onClose();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Which ring slot is under the mouse cursor, or -1 for no hit. */
    private int slotAt(double mouseX, double mouseY, int cx, int cy) {
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance < INNER_RADIUS || distance > OUTER_RADIUS) {
            return -1;
        }
        // Adding 90 puts straight up at 0, matching render's -90 start, and the half-slot shift
        // centres each sector on its box. For example, with ten slots and the cursor straight
        // below, atan2 gives 90, the angle becomes 180, (180+18)/36 = 5.5 floors to 5, and slot 5
        // is drawn at 90 degrees, directly below.
        double angle = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        int count = order().length;
        double slotAngle = 360.0 / count;
        int slot = (int) Math.floor((angle + slotAngle / 2) / slotAngle);
        // floorMod wraps negative slots: with the cursor up-left, atan2 gives -135, the angle
        // becomes -45, floor(-0.75) = -1, and the result is slot 9.
        return Math.floorMod(slot, count);
    }

    private boolean isUnlocked(int point) {
        // Point n is unlocked when bit n of available is set.
        return (menu.available() & (1 << point)) != 0;
    }

    private ItemStack icon(int point) {
        // The checks for 13 and 14 must come before the point >= 10 fallback, which gives points
        // 10 to 12 a lightning rod.
        if (point == 8) {
            return new ItemStack(Items.GRASS_BLOCK);
        }
        if (point == 9) {
            return new ItemStack(ModItems.EXIT_BLOCK.get());
        }
        if (point == 13) {
            return new ItemStack(Items.IRON_DOOR);
        }
        if (point == 14) {
            return new ItemStack(Items.BEACON);
        }
        if (point >= 10) {
            return new ItemStack(Items.LIGHTNING_ROD);
        }
        // Points 0 to 7 read their rune from the runes list by position; a missing entry, or a
        // value outside 1 to RUNES.size, falls back to a compass, and rune - 1 indexes the
        // zero-based RUNES list.
        int rune = point < menu.runes().size() ? menu.runes().get(point) : 0;
        return (rune >= 1 && rune <= ModItems.RUNES.size())
                ? new ItemStack(ModItems.RUNES.get(rune - 1).get())
                : new ItemStack(Items.COMPASS);
    }

    private Component label(int point) {
        if (point == 8) {
            return Component.translatable("gui.maze_escape.waypoint.glade");
        }
        if (point == 9) {
            return Component.translatable("gui.maze_escape.waypoint.exit");
        }
        if (point >= 10) {
            return Waypoints.mastName(point);
        }
        // Sectors are numbered from 1, so point 0 is shown as sector 1.
        return Component.translatable("gui.maze_escape.waypoint.sector", point + 1);
    }
}
