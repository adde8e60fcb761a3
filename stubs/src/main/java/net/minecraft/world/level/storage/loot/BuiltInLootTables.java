// Stand-in for Minecraft's BuiltInLootTables (the game can't be had here): the vanilla table keys maze_escape names.
// Their contents are vanilla data, which is not shipped here: they roll nothing unless the class path holds them.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceKey<LootTable> ABANDONED_MINESHAFT = key("chests/abandoned_mineshaft");
    public static final ResourceKey<LootTable> ANCIENT_CITY = key("chests/ancient_city");
    public static final ResourceKey<LootTable> BASTION_OTHER = key("chests/bastion_other");
    public static final ResourceKey<LootTable> BASTION_TREASURE = key("chests/bastion_treasure");
    public static final ResourceKey<LootTable> BURIED_TREASURE = key("chests/buried_treasure");
    public static final ResourceKey<LootTable> DESERT_PYRAMID = key("chests/desert_pyramid");
    public static final ResourceKey<LootTable> DESERT_WELL_ARCHAEOLOGY = key("archaeology/desert_well");
    public static final ResourceKey<LootTable> JUNGLE_TEMPLE = key("chests/jungle_temple");
    public static final ResourceKey<LootTable> NETHER_BRIDGE = key("chests/nether_bridge");
    public static final ResourceKey<LootTable> PILLAGER_OUTPOST = key("chests/pillager_outpost");
    public static final ResourceKey<LootTable> RUINED_PORTAL = key("chests/ruined_portal");
    public static final ResourceKey<LootTable> SHIPWRECK_SUPPLY = key("chests/shipwreck_supply");
    public static final ResourceKey<LootTable> SHIPWRECK_TREASURE = key("chests/shipwreck_treasure");
    public static final ResourceKey<LootTable> SIMPLE_DUNGEON = key("chests/simple_dungeon");
    public static final ResourceKey<LootTable> STRONGHOLD_CORRIDOR = key("chests/stronghold_corridor");
    public static final ResourceKey<LootTable> STRONGHOLD_LIBRARY = key("chests/stronghold_library");
    public static final ResourceKey<LootTable> TRAIL_RUINS_ARCHAEOLOGY_COMMON = key("archaeology/trail_ruins_common");
    public static final ResourceKey<LootTable> TRIAL_CHAMBERS_CORRIDOR = key("chests/trial_chambers/corridor");
    public static final ResourceKey<LootTable> TRIAL_CHAMBERS_SUPPLY = key("chests/trial_chambers/supply");
    public static final ResourceKey<LootTable> VILLAGE_WEAPONSMITH = key("chests/village/village_weaponsmith");
    public static final ResourceKey<LootTable> WOODLAND_MANSION = key("chests/woodland_mansion");

    /**
     * Only builds the key, unlike the game, which also adds each key to the set that all()
     * returns.
     */
    private static ResourceKey<LootTable> key(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace(path));
    }
}
