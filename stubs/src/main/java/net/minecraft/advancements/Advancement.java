// Stand-in for Minecraft's Advancement (the game can't be had here): its criteria and title, read from
// data/<ns>/advancement/<path>.json.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.network.chat.Component;

public record Advancement(Set<String> criteria, Component title) {
}
