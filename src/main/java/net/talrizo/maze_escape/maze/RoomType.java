package net.talrizo.maze_escape.maze;

/** The kinds of rooms a sector can hold. */
public enum RoomType {
    LOOT,
    SPAWNER,
    NETHER,
    LAVA,
    ORE,
    QUARRY,
    PITFALL,
    SAFE,
    VILLAGE,
    SYMBOL,
    EXIT,
    PARKOUR,
    PLATES,
    VAULT,
    CLIMB,
    LEVERS,
    BUTTONS,
    HEDGE,
    PILLARS,
    LEDGES
}
