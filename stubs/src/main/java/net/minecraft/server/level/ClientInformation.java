// Stand-in for Minecraft's ClientInformation (the game can't be had here): the client's settings, only its language.
package net.minecraft.server.level;

public record ClientInformation(String language) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us");
    }
}
