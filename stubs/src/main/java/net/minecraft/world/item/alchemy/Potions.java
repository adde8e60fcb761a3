// Stand-in for Minecraft's Potions (the game can't be had here): only the potions maze_escape names.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Potions {
    public static final Holder<Potion> WATER = Registry.registerForHolder(BuiltInRegistries.POTION,
            ResourceLocation.withDefaultNamespace("water"), new Potion());
}
