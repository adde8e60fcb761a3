// Stand-in for Minecraft's RandomizableContainer (the game can't be had here): a container with a pending loot
// table and seed, rolled into it when first opened or emptied (unpackLootTable).
package net.minecraft.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer extends Container {
    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> lootTable);

    long getLootTableSeed();

    void setLootTableSeed(long seed);

    Level getLevel();

    default void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        setLootTable(lootTable);
        setLootTableSeed(seed);
    }

    /** Rolls the pending loot table into the container (once), then forgets the table. */
    default void unpackLootTable(Player player) {
        ResourceKey<LootTable> table = getLootTable();
        if (table != null && getLevel() instanceof ServerLevel) {
            setLootTable(null);
            LootTable.lookup(table).fill(this, getLootTableSeed());
        }
    }
}
