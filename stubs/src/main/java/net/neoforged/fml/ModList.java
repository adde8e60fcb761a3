// Stand-in for FML's ModList (FML can't be had here): the mods the loader constructed.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId) || "minecraft".equals(modId) || "neoforge".equals(modId);
    }

    /** Called by the loader for each constructed mod. */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }
}
