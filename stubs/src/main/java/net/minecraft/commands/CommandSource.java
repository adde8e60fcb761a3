// Stand-in for Minecraft's CommandSource (the game can't be had here): where a command's feedback goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component component);
}
