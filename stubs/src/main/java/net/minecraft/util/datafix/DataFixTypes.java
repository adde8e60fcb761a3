// Stand-in for Minecraft's DataFixTypes (the game can't be had here): the kind a SavedData.Factory names (no fixing is done).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, SAVED_DATA_MAP_DATA, SAVED_DATA_MAP_INDEX
}
