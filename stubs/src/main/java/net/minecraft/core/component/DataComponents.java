// Stand-in for Minecraft's DataComponents (the game can't be had here): the item components maze_escape uses,
// registered into BuiltInRegistries.DATA_COMPONENT_TYPE. Text components are saved as their plain text.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.saveddata.maps.MapId;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            data -> data.copyTag(), tag -> CustomData.of((CompoundTag) tag));
    /**
     * No 1 to 99 range check is made here, unlike Minecraft's codec for this component.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            IntTag::valueOf, tag -> ((NumericTag) tag).getAsInt());
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            DataComponents::writeText, DataComponents::readText);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name",
            DataComponents::writeText, DataComponents::readText);
    public static final DataComponentType<ItemLore> LORE = register("lore", lore -> {
        ListTag list = new ListTag();
        lore.lines().forEach(line -> list.add(writeText(line)));
        return list;
    }, tag -> {
        List<Component> lines = new ArrayList<>();
        ((ListTag) tag).forEach(line -> lines.add(readText(line)));
        return new ItemLore(lines);
    });
    public static final DataComponentType<MapId> MAP_ID = register("map_id",
            id -> IntTag.valueOf(id.id()), tag -> new MapId(((NumericTag) tag).getAsInt()));
    /**
     * With no writer or reader this component is left out when saved, whereas Minecraft saves map
     * decorations with the item.
     */
    public static final DataComponentType<MapDecorations> MAP_DECORATIONS = register("map_decorations", null, null);
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER = register("lodestone_tracker", tracker -> {
        CompoundTag tag = new CompoundTag();
        tracker.target().ifPresent(target -> {
            tag.putString("dimension", target.dimension().location().toString());
            tag.putLong("pos", target.pos().asLong());
        });
        tag.putBoolean("tracked", tracker.tracked());
        return tag;
    }, tag -> {
        CompoundTag compound = (CompoundTag) tag;
        Optional<GlobalPos> target = compound.contains("pos") ? Optional.of(GlobalPos.of(
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(compound.getString("dimension"))),
                BlockPos.of(compound.getLong("pos")))) : Optional.empty();
        // A missing tracked flag reads as false here, where Minecraft's codec defaults it to true;
        // pos is one packed long rather than Minecraft's x, y, z int array.
        return new LodestoneTracker(target, compound.getBoolean("tracked"));
    });
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents",
            contents -> StringTag.valueOf(contents.potion().map(p -> p.getRegisteredName()).orElse("")),
            tag -> {
                ResourceLocation id = ResourceLocation.tryParse(tag.getAsString());
                return id == null || tag.getAsString().isEmpty() ? PotionContents.EMPTY
                        : new PotionContents(BuiltInRegistries.POTION.getHolder(id).map(h -> h));
            });

    private static Tag writeText(Component text) {
        return StringTag.valueOf(text.getString());
    }

    private static Component readText(Tag tag) {
        return Component.literal(tag.getAsString());
    }

    private static <T> DataComponentType<T> register(String name, Function<T, Tag> writer, Function<Tag, T> reader) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                new DataComponentType<>(writer, reader));
    }
}
