/*
 * Registers the cartographer table block entity type and ties CartographerTableBlockEntity to the
 * cartographer table block. The supplier is lazy, so ModBlocks.CARTOGRAPHER_TABLE.get() runs only
 * when this register fires, which needs the block to be registered already.
 */
package net.talrizo.maze_escape.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.talrizo.maze_escape.block.CartographerTableBlockEntity;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "maze_escape");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CartographerTableBlockEntity>> CARTOGRAPHER_TABLE =
            BLOCK_ENTITIES.register("cartographer_table",
                    () -> BlockEntityType.Builder.of(CartographerTableBlockEntity::new,
                            ModBlocks.CARTOGRAPHER_TABLE.get()).build(null));

    private ModBlockEntities() {
    }
}
