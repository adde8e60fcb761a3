// Stand-in for Minecraft's StructureTemplate (the game can't be had here): a template read from the standard
// structure NBT (size, palette or palettes of {Name, Properties}, blocks of {pos, state, nbt}, entities), placed
// rotated about the settings' pivot through the settings' processors; block entity data is loaded into the placed blocks.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Reads structure NBT into block and entity lists and writes it back with save. It places blocks
 * rotated about the settings' pivot, passes each block through the processors in turn and clips
 * them to the settings' box. Unlike the game's template it keeps one palette, has no mirror and
 * does no liquid or neighbour shape handling.
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<CompoundTag> entities = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }

    public Vec3i getSize() { return size; }

    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    public void load(CompoundTag tag) {
        blocks.clear();
        entities.clear();
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = sizeTag.size() == 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
        // Only the first of several palettes is kept, where the game keeps them all and picks one
        // at random when placing.
        ListTag palette = tag.contains("palettes", Tag.TAG_LIST)
                ? tag.getList("palettes", Tag.TAG_LIST).getList(0) : tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            states.add(readState(palette.getCompound(i)));
        }
        ListTag list = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag block = list.getCompound(i);
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            CompoundTag nbt = block.contains("nbt", Tag.TAG_COMPOUND) ? block.getCompound("nbt") : null;
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                    states.get(block.getInt("state")), nbt));
        }
        ListTag entityList = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            entities.add(entityList.getCompound(i));
        }
    }

    private static BlockState readState(CompoundTag tag) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Name")));
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String name : properties.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            if (property != null) {
                state = withValue(state, property, properties.getString(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(value -> state.setValue(property, value)).orElse(state);
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getProperties().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property<?> property : state.getProperties()) {
                properties.putString(property.getName(), valueName(state, property));
            }
            tag.put("Properties", properties);
        }
        return tag;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag block = new CompoundTag();
            block.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            block.putInt("state", index);
            if (info.nbt() != null) {
                block.put("nbt", info.nbt().copy());
            }
            blockList.add(block);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette) {
            paletteList.add(writeState(state));
        }
        ListTag entityList = new ListTag();
        for (CompoundTag entity : entities) {
            entityList.add(entity.copy());
        }
        // Writes one palette and no DataVersion, unlike the game's save, which adds the current
        // data version.
        tag.put("blocks", blockList);
        tag.put("palette", paletteList);
        tag.put("entities", entityList);
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        return tag;
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.valueOf(value));
        }
        return list;
    }

    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getRotation(), settings.getRotationPivot());
    }

    public static BlockPos transform(BlockPos pos, Rotation rotation, BlockPos pivot) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        int px = pivot.getX(), pz = pivot.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            default -> pos;
        };
    }

    /** The template's blocks of the given block, at their placed world positions (processors not applied). */
    public List<StructureBlockInfo> filterBlocks(BlockPos offset, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.state().is(block)) {
                out.add(new StructureBlockInfo(calculateRelativePosition(settings, info.pos()).offset(offset),
                        info.state(), info.nbt()));
            }
        }
        return out;
    }

    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        BoundingBox limit = settings.getBoundingBox();
        for (StructureBlockInfo original : blocks) {
            StructureBlockInfo current = new StructureBlockInfo(
                    calculateRelativePosition(settings, original.pos()).offset(offset), original.state(), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                current = processor.processBlock(level, offset, pos, original, current, settings);
                if (current == null) {
                    break;
                }
            }
            // The box clips blocks only; entities are placed below without a box check, which the
            // game's template does apply.
            if (current == null || (limit != null && !limit.isInside(current.pos()))) {
                continue;
            }
            BlockState state = current.state().rotate(settings.getRotation());
            if (level.setBlock(current.pos(), state, flags) && current.nbt() != null) {
                BlockEntity blockEntity = level.getBlockEntity(current.pos());
                if (blockEntity != null) {
                    CompoundTag data = current.nbt().copy();
                    data.putInt("x", current.pos().getX());
                    data.putInt("y", current.pos().getY());
                    data.putInt("z", current.pos().getZ());
                    blockEntity.loadWithComponents(data, level.getLevel().registryAccess());
                    blockEntity.setChanged();
                }
            }
        }
        if (!settings.isIgnoreEntities()) {
            placeEntities(level, offset, settings);
        }
        return true;
    }

    private void placeEntities(ServerLevelAccessor level, BlockPos offset, StructurePlaceSettings settings) {
        for (CompoundTag entity : entities) {
            ListTag pos = entity.getList("pos", Tag.TAG_DOUBLE);
            if (pos.size() != 3 || !entity.contains("nbt", Tag.TAG_COMPOUND)) {
                continue;
            }
            double x = pos.getDouble(0), z = pos.getDouble(2);
            BlockPos block = transform(new BlockPos((int) Math.floor(x), 0, (int) Math.floor(z)),
                    settings.getRotation(), settings.getRotationPivot());
            double wx = block.getX() + (x - Math.floor(x)) + offset.getX();
            double wz = block.getZ() + (z - Math.floor(z)) + offset.getZ();
            double wy = pos.getDouble(1) + offset.getY();
            CompoundTag nbt = entity.getCompound("nbt");
            // Only the id is taken from the entity's nbt and no rotation is set, where the game
            // loads the whole tag and rotates the entity; the within-block fraction of x and z is
            // also added unrotated.
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(nbt.getString("id")));
            Entity made = type == null ? null : type.create(level.getLevel());
            if (made != null) {
                made.moveTo(wx, wy, wz, made.getYRot(), made.getXRot());
                level.addFreshEntity(made);
            }
        }
    }
}
