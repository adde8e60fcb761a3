// Stand-in for Minecraft's DimensionDataStorage (the game can't be had here): a level's saved data by id,
// read from and written to <dimension folder>/data/<id>.dat (gzipped NBT) when a folder is given.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        T data = get(factory, id);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(id, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String id) {
        SavedData data = cache.get(id);
        if (data == null) {
            // Reads the file again on every call while the id has no data, and applies no data
            // fixing, unlike the game, which caches a missing result and upgrades old data.
            CompoundTag tag = read(id);
            if (tag != null) {
                data = factory.deserializer().apply(tag.getCompound("data"), registries);
                cache.put(id, data);
            }
        }
        return (T) data;
    }

    public void set(String id, SavedData data) {
        cache.put(id, data);
    }

    private CompoundTag read(String id) {
        if (dataFolder == null) {
            return null;
        }
        Path file = dataFolder.resolve(id + ".dat");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            LogUtils.getLogger().error("Could not read saved data {}", file, e);
            return null;
        }
    }

    /** Writes every dirty entry to its file. */
    public void save() {
        if (dataFolder == null) {
            return;
        }
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            // Writes no DataVersion next to the data, unlike the game.
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, dataFolder.resolve(entry.getKey() + ".dat"));
                data.setDirty(false);
            } catch (IOException e) {
                LogUtils.getLogger().error("Could not save data {}", entry.getKey(), e);
            }
        }
    }
}
