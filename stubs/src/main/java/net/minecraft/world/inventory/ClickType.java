// Stand-in for Minecraft's ClickType (the game can't be had here): the kinds of clicks in a menu.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
