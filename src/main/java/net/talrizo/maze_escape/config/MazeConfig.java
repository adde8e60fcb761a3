/*
 * Builds the common config spec in a static initializer. Each push opens a named section, each
 * define or defineInRange creates a value holder with its default and bounds, and each pop closes
 * the section. The static fields keep these holders so other code can read the current values, and
 * SPEC is the finished spec holding them all.
 */
package net.talrizo.maze_escape.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MazeConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue RINGS;
    public static final ModConfigSpec.IntValue BOUNDARY_OPENINGS;
    public static final ModConfigSpec.DoubleValue LOOP_CHANCE;

    public static final ModConfigSpec.IntValue DAY_LENGTH;
    public static final ModConfigSpec.IntValue NIGHT_LENGTH;
    public static final ModConfigSpec.IntValue GATE_WARNING_SECONDS;

    public static final ModConfigSpec.IntValue SECTORS_PER_NIGHT;
    public static final ModConfigSpec.IntValue PATTERN_CYCLE;
    public static final ModConfigSpec.IntValue MOVES_PER_NIGHT;
    public static final ModConfigSpec.IntValue BLOCKS_PER_TICK;

    public static final ModConfigSpec.IntValue WALL_STEP_TICKS;
    public static final ModConfigSpec.IntValue GATE_STEP_TICKS;
    public static final ModConfigSpec.IntValue ANIMATION_RANGE;
    public static final ModConfigSpec.IntValue MAX_ANIMATED_MOVES;

    public static final ModConfigSpec.BooleanValue SEPARATE_INVENTORIES;
    public static final ModConfigSpec.BooleanValue KEEP_MAZE_INVENTORY;

    public static final ModConfigSpec.IntValue WATCHER_MIN_RING;
    public static final ModConfigSpec.IntValue WATCHERS_PER_PLAYER;
    public static final ModConfigSpec.IntValue MAX_WATCHERS;
    public static final ModConfigSpec.DoubleValue WATCHER_HEALTH;
    public static final ModConfigSpec.DoubleValue WATCHER_DAMAGE;
    public static final ModConfigSpec.DoubleValue EXIT_COMPASS_CHANCE;

    public static final ModConfigSpec.BooleanValue INFECTION_ENABLED;
    public static final ModConfigSpec.IntValue INFECTION_STAGE_SECONDS;
    public static final ModConfigSpec.BooleanValue INFECTION_LETHAL;
    public static final ModConfigSpec.DoubleValue INFECTION_SPREAD_CHANCE;

    public static final ModConfigSpec.BooleanValue SANDSTORM_ENABLED;
    public static final ModConfigSpec.IntValue SANDSTORM_MIN_MINUTES;
    public static final ModConfigSpec.IntValue SANDSTORM_MAX_MINUTES;
    public static final ModConfigSpec.IntValue SANDSTORM_MIN_SECONDS;
    public static final ModConfigSpec.IntValue SANDSTORM_MAX_SECONDS;

    public static final ModConfigSpec.BooleanValue HEAT_ENABLED;
    public static final ModConfigSpec.BooleanValue HEAT_LETHAL;
    public static final ModConfigSpec.BooleanValue HORDES_ENABLED;

    static {
        // Sections nest through push and pop, so a key's full path is section plus name, such as
        // maze.rings. An unbalanced push would nest every later section under it.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("maze");
        // The default is 5 rings, and values from 1 to 8 are accepted.
        RINGS = builder
                .comment("Number of sector rings around the glade. Changing this after world creation breaks existing mazes.")
                .defineInRange("rings", 5, 1, 8);
        BOUNDARY_OPENINGS = builder
                .comment("Number of passages between two neighbouring sectors.")
                .defineInRange("sectorBoundaryOpenings", 3, 1, 16);
        // The default 0.08 is an 8 percent base chance, and the configured value is limited to 0
        // to 0.5.
        LOOP_CHANCE = builder
                .comment("Chance to remove an inner wall to create loops inside a sector. Scales up in outer rings.")
                .defineInRange("loopChance", 0.08D, 0.0D, 0.5D);
        builder.pop();

        builder.push("cycle");
        // Both lengths are in ticks. With the defaults, a full day and night lasts 12000 + 8000 =
        // 20000 ticks, which is 1000 seconds at 20 ticks per second. The floor of 1200 ticks is
        // one minute.
        DAY_LENGTH = builder
                .comment("Length of a maze day in ticks.")
                .defineInRange("dayLength", 12000, 1200, 240000);
        NIGHT_LENGTH = builder
                .comment("Length of a maze night in ticks.")
                .defineInRange("nightLength", 8000, 1200, 240000);
        // Given in seconds, not ticks: the default 30 corresponds to 600 ticks.
        GATE_WARNING_SECONDS = builder
                .comment("Seconds before nightfall during which the warning bell rings. 0 disables it.")
                .defineInRange("gateWarningSeconds", 30, 0, 600);
        builder.pop();

        builder.push("shifting");
        // The default equals the maximum, 256, and 0 lets no sector shift.
        SECTORS_PER_NIGHT = builder
                .comment("Number of sectors that shift at the start of each night. Values above the sector count shift every sector.")
                .defineInRange("sectorsPerNight", 256, 0, 256);
        // With the default 8, walls move forward during nights 1 to 4 of each cycle and back
        // during nights 5 to 8.
        PATTERN_CYCLE = builder
                .comment("Nights in a sector's movement cycle. Walls move forward for the first half and back for the second half. Changing this after world creation breaks existing mazes.")
                .defineInRange("patternCycle", 8, 1, 64);
        MOVES_PER_NIGHT = builder
                .comment("Maximum number of wall segments that slide in one sector per night. Changing this after world creation breaks existing mazes.")
                .defineInRange("wallMovesPerNight", 12, 0, 64);
        // The default is 8192 block changes per tick, with a floor of 256 and a ceiling of 131072,
        // which is 16 times the default.
        BLOCKS_PER_TICK = builder
                .comment("Maximum number of block changes per tick while rebuilding sectors.")
                .defineInRange("blocksPerTick", 8192, 256, 131072);
        builder.pop();

        builder.push("animation");
        // With the default 10, a full slide of 8 steps takes 80 ticks, or 4 seconds; at the
        // maximum of 100 it takes 800 ticks, or 40 seconds.
        WALL_STEP_TICKS = builder
                .comment("Ticks between two one-block steps of a sliding wall. A full slide takes 8 steps.")
                .defineInRange("wallStepTicks", 10, 1, 100);
        // With the default 40, a full open or close of 6 steps takes 240 ticks, or 12 seconds.
        GATE_STEP_TICKS = builder
                .comment("Ticks between two one-block steps of the glade gates. A full open or close takes 6 steps.")
                .defineInRange("gateStepTicks", 40, 1, 200);
        ANIMATION_RANGE = builder
                .comment("Wall moves within this horizontal distance to a player are animated, all others snap instantly.")
                .defineInRange("animationRange", 96, 0, 512);
        MAX_ANIMATED_MOVES = builder
                .comment("Maximum number of walls sliding at the same time.")
                .defineInRange("maxAnimatedMoves", 48, 0, 512);
        builder.pop();

        builder.push("players");
        SEPARATE_INVENTORIES = builder
                .comment("If true, the maze uses its own inventory, experience and effects, swapped on every trip. If false, players take everything with them in both directions.")
                .define("separateInventories", false);
        // Its default of true only has an effect once separateInventories is switched away from
        // its default of false.
        KEEP_MAZE_INVENTORY = builder
                .comment("Only with separate inventories: if true, the maze inventory is stored when leaving and given back on the next visit. If false, it is lost.")
                .define("keepMazeInventory", true);
        builder.pop();

        builder.push("watchers");
        WATCHER_MIN_RING = builder
                .comment("Innermost ring in which wardens emerge at night.")
                .defineInRange("watcherMinRing", 1, 1, 8);
        // With the default 2, rings 1 and 2 still stay at one warden per player.
        WATCHERS_PER_PLAYER = builder
                .comment("Maximum number of wardens around one player from ring 3 outward. Rings 1 and 2 allow one. 0 disables watchers.")
                .defineInRange("watchersPerPlayer", 2, 0, 8);
        // This is a global cap next to the per-player one: with the defaults, six players at 2
        // each already reach 12.
        MAX_WATCHERS = builder
                .comment("Maximum number of wardens in the whole maze at the same time.")
                .defineInRange("maxWatchers", 12, 0, 64);
        // The default 120 is under a quarter of the vanilla 500, and the range tops out at that
        // vanilla value.
        WATCHER_HEALTH = builder
                .comment("Maximum health of a maze warden. Vanilla wardens have 500.")
                .defineInRange("watcherHealth", 120.0D, 10.0D, 500.0D);
        // The default 12 is 40 percent of the vanilla 30, and the range allows up to twice the
        // vanilla value.
        WATCHER_DAMAGE = builder
                .comment("Melee damage of a maze warden. Vanilla wardens deal 30.")
                .defineInRange("watcherDamage", 12.0D, 1.0D, 60.0D);
        // The default 0.25 averages about one extra compass per four slain wardens.
        EXIT_COMPASS_CHANCE = builder
                .comment("Chance that a slain warden also drops a compass pointing to the exit.")
                .defineInRange("exitCompassChance", 0.25D, 0.0D, 1.0D);
        builder.pop();

        builder.push("infection");
        INFECTION_ENABLED = builder
                .comment("If true, hits from maze wardens cause the sculk infection.")
                .define("infectionEnabled", true);
        // The default 300 seconds is five minutes, or 6000 ticks, per stage; the range runs from
        // 30 seconds to one hour.
        INFECTION_STAGE_SECONDS = builder
                .comment("Seconds until an untreated infection advances to the next stage.")
                .defineInRange("infectionStageSeconds", 300, 30, 3600);
        INFECTION_LETHAL = builder
                .comment("If true, the last infection stage can kill. If false, its damage stops at half a heart.")
                .define("infectionLethal", false);
        // At the default 0.05, standing next to one infected player for 20 seconds gives 1 -
        // 0.95^20, roughly a 64 percent chance of catching it.
        INFECTION_SPREAD_CHANCE = builder
                .comment("Chance per second that a player with stage 2 or higher infects another player standing within 2.5 blocks. 0 disables spreading.")
                .defineInRange("infectionSpreadChancePerSecond", 0.05D, 0.0D, 1.0D);
        builder.pop();

        builder.push("sandstorm");
        SANDSTORM_ENABLED = builder
                .comment("If true, sandstorms sweep across the Scorch from time to time.")
                .define("sandstormEnabled", true);
        // Pause bounds are in minutes: the defaults 15 and 30 equal 18000 and 36000 ticks.
        SANDSTORM_MIN_MINUTES = builder
                .comment("Shortest pause between two sandstorms in minutes.")
                .defineInRange("sandstormMinPauseMinutes", 15, 1, 240);
        SANDSTORM_MAX_MINUTES = builder
                .comment("Longest pause between two sandstorms in minutes.")
                .defineInRange("sandstormMaxPauseMinutes", 30, 1, 240);
        // Duration bounds are in seconds, unlike the pause bounds above, so the defaults 120 and
        // 240 are two and four minutes.
        SANDSTORM_MIN_SECONDS = builder
                .comment("Shortest duration of a sandstorm in seconds.")
                .defineInRange("sandstormMinDurationSeconds", 120, 30, 1200);
        SANDSTORM_MAX_SECONDS = builder
                .comment("Longest duration of a sandstorm in seconds.")
                .defineInRange("sandstormMaxDurationSeconds", 240, 30, 1200);
        builder.pop();

        builder.push("scorch");
        HEAT_ENABLED = builder
                .comment("If true, the Scorch sun builds up heat during the day. Shade, night, water, drinks and helmets help.")
                .define("heatEnabled", true);
        // The default is true, unlike infectionLethal, whose default is false.
        HEAT_LETHAL = builder
                .comment("If true, a heat stroke can kill. If false, its damage stops at one heart.")
                .define("heatLethal", true);
        HORDES_ENABLED = builder
                .comment("If true, groups of husks and skeletons roam the deep Scorch and hunt players, mostly at night.")
                .define("hordesEnabled", true);
        builder.pop();

        // build comes after the last pop, so every holder above belongs to SPEC. Each static final
        // field must be assigned exactly once before this block ends.
        SPEC = builder.build();
    }

    /**
     * The private constructor keeps this holder of static fields from being instantiated.
     */
    private MazeConfig() {
    }
}
