// Stand-in for Minecraft's GameType (the game can't be had here): the four game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL("survival"), CREATIVE("creative"), ADVENTURE("adventure"), SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }

}
