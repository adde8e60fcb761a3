// Stand-in for Minecraft's SpawnerBlockEntity (the game can't be had here): remembers the mob it spawns (spawning cycles
// of monster spawners are not rebuilt).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only records the mob type and saves it under an EntityId key; unlike Minecraft's spawner block
 * entity, it never spawns anything.
 */
public class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityType;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.MOB_SPAWNER, pos, state);
    }

    public void setEntityId(EntityType<?> type, RandomSource random) {
        entityType = type;
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        entityType = tag.contains("EntityId") ? BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("EntityId"))) : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (entityType != null) tag.putString("EntityId", BuiltInRegistries.ENTITY_TYPE.getKey(entityType).toString());
    }
}
