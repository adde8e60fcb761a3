/*
 * Registers the operator-only /mazeescape command tree and carries out each sub-command against
 * the maze dimension. Each handler resolves a MazeWorld first and reports "Maze dimension not
 * found" or "You are not in the maze" when there is none. It then reads or changes state through
 * the maze, bunker, complex, scorch and generation helpers and answers in chat. Handlers that need
 * a player obtain it through getPlayerOrException, so running them from a console fails before any
 * work is done. The listing commands build clickable chat lines whose click runs a /tp command,
 * using the shared helpers link, clickable and distance. Every handler returns the int that
 * Brigadier reports as the command result: 0 on failure, otherwise 1 or a count.
 */
package net.talrizo.maze_escape.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.talrizo.maze_escape.bunker.Bunker;
import net.talrizo.maze_escape.bunker.BunkerGates;
import net.talrizo.maze_escape.bunker.BunkerProgress;
import net.talrizo.maze_escape.bunker.BunkerSite;
import net.talrizo.maze_escape.complex.ComplexGate;
import net.talrizo.maze_escape.complex.ComplexHQ;
import net.talrizo.maze_escape.complex.ComplexLayout;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeCompasses;
import net.talrizo.maze_escape.maze.MazeGrid;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeState;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.exit.ExitCode;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.maze.glade.GladeBuilder;
import net.talrizo.maze_escape.maze.room.RoomPlanner;
import net.talrizo.maze_escape.maze.sector.Districts;
import net.talrizo.maze_escape.maze.sector.RingRoad;
import net.talrizo.maze_escape.maze.sector.SectorTheme;
import net.talrizo.maze_escape.maze.sector.SymbolCourt;
import net.talrizo.maze_escape.maze.sector.TimedWalls;
import net.talrizo.maze_escape.maze.shift.MazeShifter;
import net.talrizo.maze_escape.maze.trap.CorridorPits;
import net.talrizo.maze_escape.maze.trap.PitArea;
import net.talrizo.maze_escape.scorch.Sandstorm;
import net.talrizo.maze_escape.scorch.ScorchSites;
import net.talrizo.maze_escape.world.MazeArrival;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;
import net.talrizo.maze_escape.world.MazeGeneration;
import net.talrizo.maze_escape.world.MazePlayers;

/** Admin commands for running the maze by hand. All sub-commands are operator-only. */
public final class MazeCommands {
    /**
     * Only holds static handlers, so the constructor is private and no instance is ever created.
     */
    private MazeCommands() {}

    /** How many entries a listing shows at most. */
    private static final int LIST_LIMIT = 12;

    /** Facing north. */
    private static final float NORTH_YAW = 180F;

    /** How far inside a cell a corridor pit is probed for. */
    private static final int PIT_PROBE_OFFSET = 5;

    /**
     * Builds the whole literal tree in one register call, with every branch under the root literal
     * so the single permission check covers them all. Numeric arguments carry their own bounds, so
     * Brigadier rejects out-of-range input before a handler runs. For example, "bunker tp 4" is
     * refused because the range is 1 to 3. Branches that may be run without an argument pass a
     * default to the handler: bunker 1, complex gate 0 (the main gate), and a null room filter.
     */
    public static void register(RegisterCommandsEvent event) {
        // Permission level 2 is the vanilla operator level, and requires() hides the entire tree
        // from anyone below it. Room type suggestions are the RoomType constants in lower case,
        // which rooms() upper-cases again before calling valueOf.
        event.getDispatcher().register(Commands.literal("mazeescape")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("enter").executes(c -> enter(c.getSource())))
                .then(Commands.literal("leave").executes(c -> leave(c.getSource())))
                .then(Commands.literal("info").executes(c -> info(c.getSource())))
                .then(Commands.literal("time").executes(c -> time(c.getSource())))
                .then(Commands.literal("day").executes(c -> setDay(c.getSource())))
                .then(Commands.literal("night").executes(c -> setNight(c.getSource())))
                .then(Commands.literal("shift").executes(c -> shift(c.getSource())))
                .then(Commands.literal("rebuildglade").executes(c -> rebuildGlade(c.getSource())))
                .then(Commands.literal("code").executes(c -> code(c.getSource())))
                .then(Commands.literal("exit").executes(c -> exit(c.getSource())))
                .then(Commands.literal("pits").executes(c -> pits(c.getSource())))
                .then(Commands.literal("sectors").executes(c -> sectors(c.getSource())))
                .then(Commands.literal("scorch")
                        .then(Commands.literal("outposts").executes(c -> listSites(c.getSource(), true)))
                        .then(Commands.literal("depots").executes(c -> listSites(c.getSource(), false)))
                        .then(Commands.literal("tp")
                                .then(Commands.literal("outpost").then(Commands.argument("number", IntegerArgumentType.integer(1))
                                        .executes(c -> siteTeleport(c.getSource(), true, IntegerArgumentType.getInteger(c, "number")))))
                                .then(Commands.literal("depot").then(Commands.argument("number", IntegerArgumentType.integer(1))
                                        .executes(c -> siteTeleport(c.getSource(), false, IntegerArgumentType.getInteger(c, "number")))))))
                .then(Commands.literal("complex")
                        .then(Commands.literal("tp")
                                .executes(c -> complexTeleport(c.getSource(), false))
                                .then(Commands.literal("hq").executes(c -> complexTeleport(c.getSource(), true))))
                        .then(Commands.literal("open")
                                .executes(c -> complexOpen(c.getSource(), 0))
                                .then(Commands.argument("gate", IntegerArgumentType.integer(1, 3))
                                        .executes(c -> complexOpen(c.getSource(), IntegerArgumentType.getInteger(c, "gate"))))))
                .then(Commands.literal("bunker")
                        .then(Commands.literal("tp")
                                .executes(c -> bunkerTeleport(c.getSource(), 1))
                                .then(Commands.argument("number", IntegerArgumentType.integer(1, 3))
                                        .executes(c -> bunkerTeleport(c.getSource(), IntegerArgumentType.getInteger(c, "number")))))
                        .then(Commands.literal("open")
                                .executes(c -> bunkerOpen(c.getSource(), 1))
                                .then(Commands.argument("number", IntegerArgumentType.integer(1, 3))
                                        .executes(c -> bunkerOpen(c.getSource(), IntegerArgumentType.getInteger(c, "number"))))))
                .then(Commands.literal("sandstorm")
                        .then(Commands.literal("start").executes(c -> sandstormStart(c.getSource())))
                        .then(Commands.literal("stop").executes(c -> sandstormStop(c.getSource()))))
                .then(Commands.literal("regenerate")
                        .executes(c -> regenerateInfo(c.getSource()))
                        .then(Commands.literal("confirm").executes(c -> regenerateConfirm(c.getSource())))
                        .then(Commands.literal("cancel").executes(c -> regenerateCancel(c.getSource()))))
                .then(Commands.literal("compass")
                        .then(Commands.literal("glade").executes(c -> gladeCompass(c.getSource())))
                        .then(Commands.literal("exit").executes(c -> exitCompass(c.getSource())))
                        .then(Commands.literal("symbol")
                                .executes(c -> symbolCompasses(c.getSource()))
                                .then(Commands.argument("number", IntegerArgumentType.integer(1, 8))
                                        .executes(c -> symbolCompass(c.getSource(), IntegerArgumentType.getInteger(c, "number"))))))
                .then(Commands.literal("rooms")
                        .executes(c -> rooms(c.getSource(), null))
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(Arrays.stream(RoomType.values())
                                        .map(t -> t.name().toLowerCase(Locale.ROOT)), b))
                                .executes(c -> rooms(c.getSource(), StringArgumentType.getString(c, "type")))))
        );
    }

    private static int enter(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, and Brigadier turns that
        // into an error message without calling arrive.
        ServerPlayer player = source.getPlayerOrException();
        // A false result from arrive is reported as a missing maze dimension. The player is moved
        // only inside arrive.
        if (!MazeArrival.arrive(player)) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Entered the maze"), false);
        return 1;
    }

    private static int leave(CommandSourceStack source) throws CommandSyntaxException {
        // Unlike enter, leave gives no success flag, so the success message is always sent.
        ServerPlayer player = source.getPlayerOrException();
        MazePlayers.leave(player);
        source.sendSuccess(() -> Component.literal("Left the maze"), false);
        return 1;
    }

    private static int info(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Looks the world up from the level the player is in, not from the maze dimension key, so
        // running this anywhere else reports that the player is not in the maze.
        MazeWorld world = MazeChunkGenerator.find(player.serverLevel());
        if (world == null) {
            source.sendFailure(Component.literal("You are not in the maze"));
            return 0;
        }
        BlockPos pos = player.blockPosition();
        // Sector indices come from block coordinates, separately for X and Z. The ring and the
        // variant are then derived from that sector pair, not from the block position.
        int sectorX = MazeGrid.sectorIndex(pos.getX());
        int sectorZ = MazeGrid.sectorIndex(pos.getZ());
        int ring = MazeGrid.ring(sectorX, sectorZ);
        int variant = world.variant(sectorX, sectorZ);
        // The glade check takes precedence, so a player in the glade sees "glade" and no ring
        // number.
        String where = MazeGrid.isGlade(sectorX, sectorZ)
                ? "glade" : "ring " + ring + " of " + world.rings();
        // The gate and room parts are empty strings when they do not apply, so the line simply
        // ends earlier.
        String gate = MazeGrid.isGateOpening(pos.getX(), pos.getZ()) ? " | gate" : "";
        MazeRoom room = world.roomAt(pos.getX(), pos.getZ());
        String roomText = room != null ? " | room " + room.type().name().toLowerCase(Locale.ROOT) : "";
        // The cell coordinates are computed from the raw block coordinates by localCell, so they
        // are relative to the sector the player stands in.
        source.sendSuccess(() -> Component.literal(where + " | sector " + sectorX + ", " + sectorZ
                + " | cell " + MazeGrid.localCell(pos.getX()) + ", " + MazeGrid.localCell(pos.getZ())
                + " | variant " + variant + " (pattern " + world.pattern(variant) + ")"
                + " | generation " + MazeGeneration.current()
                + " | pending chunks " + world.rebuilder().pending() + gate + roomText), false);
        return 1;
    }

    private static int time(CommandSourceStack source) {
        // mazeWorld already sends the failure message, so a null result only needs the 0 return.
        MazeWorld world = mazeWorld(source);
        if (world == null) return 0;
        MazeState state = world.state();
        int dayLength = MazeConfig.DAY_LENGTH.get();
        int nightLength = MazeConfig.NIGHT_LENGTH.get();
        // Ticks are turned into whole seconds at the standard 20 ticks per second, with the
        // fraction dropped. For example, 1,219 ticks shows as 60s.
        long seconds = state.ticksRemaining(dayLength, nightLength) / 20L;
        String phase = state.isNight() ? "night" : "day";
        // The day counter is shown one-based by adding 1, so day index 0 appears as "Day 1".
        source.sendSuccess(() -> Component.literal("Day " + (state.day(dayLength, nightLength) + 1L)
                + " | " + phase + " | " + seconds + "s left"), false);
        return 1;
    }

    /** Skips to the next daylight, always forward, so "day" during the night moves to the coming morning. */
    private static int setDay(CommandSourceStack source) {
        MazeWorld world = mazeWorld(source);
        if (world == null) return 0;
        MazeState state = world.state();
        // Refuses during the day. Without this check, the clock arithmetic below would still jump
        // to the end of the current cycle and skip the rest of the day and the whole night.
        if (!state.isNight()) {
            source.sendFailure(Component.literal("It is already day in the maze"));
            return 0;
        }
        int dayLength = MazeConfig.DAY_LENGTH.get();
        int nightLength = MazeConfig.NIGHT_LENGTH.get();
        // Both formulas treat a cycle as dayLength ticks of day followed by nightLength ticks of
        // night, starting at day() * cycle.
        long cycle = dayLength + nightLength;
        // One tick before the next morning.
        state.setClock((state.day(dayLength, nightLength) + 1L) * cycle - 1L);
        source.sendSuccess(() -> Component.literal("Day starts now"), true);
        return 1;
    }

    /** Skips to the next night, always forward. */
    private static int setNight(CommandSourceStack source) {
        MazeWorld world = mazeWorld(source);
        if (world == null) return 0;
        MazeState state = world.state();
        if (state.isNight()) {
            source.sendFailure(Component.literal("It is already night in the maze"));
            return 0;
        }
        int dayLength = MazeConfig.DAY_LENGTH.get();
        int nightLength = MazeConfig.NIGHT_LENGTH.get();
        long cycle = dayLength + nightLength;
        // One tick before tonight begins.
        state.setClock(state.day(dayLength, nightLength) * cycle + dayLength - 1L);
        // The true flag broadcasts the message to other operators, as every state-changing handler
        // here does.
        source.sendSuccess(() -> Component.literal("Night starts now, sectors will shift"), true);
        return 1;
    }

    /** Shifts the sector the player stands in. */
    private static int shift(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            source.sendFailure(Component.literal("You are not in the maze"));
            return 0;
        }
        BlockPos pos = player.blockPosition();
        int sectorX = MazeGrid.sectorIndex(pos.getX());
        int sectorZ = MazeGrid.sectorIndex(pos.getZ());
        // Checked before the ring road case, so a sector that is not shiftable is refused even if
        // it lies in the ring road zone.
        if (!world.isShiftable(sectorX, sectorZ)) {
            source.sendFailure(Component.literal("This sector cannot shift"));
            return 0;
        }
        if (RingRoad.isZone(sectorX, sectorZ)) {
            // The ring road keeps its walls, only the timed walls in it toggle.
            int toggled = TimedWalls.toggleSector(level, world, sectorX, sectorZ);
            source.sendSuccess(() -> Component.literal("Toggled " + toggled + " timed wall(s) here. Sector walls are fixed, only timed walls and gates move."), true);
            // Returns the toggle count as the command result, so toggling nothing yields 0, which
            // Brigadier treats as no success.
            return toggled;
        }
        // The variant is read after the shift, so the message shows the variant the sector now
        // has.
        MazeShifter.shiftSector(level, world, sectorX, sectorZ);
        int variant = world.variant(sectorX, sectorZ);
        source.sendSuccess(() -> Component.literal("Sector " + sectorX + ", " + sectorZ
                + " shifted to variant " + variant), true);
        return 1;
    }

    /** Places the glade structures again. */
    private static int rebuildGlade(CommandSourceStack source) {
        // Resolves the maze level by its dimension key, so this works from any dimension. It needs
        // the ServerLevel itself, not only the MazeWorld, because GladeBuilder places blocks in
        // it.
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        // The rebuild is refused while the gates are moving. The gates must first come to rest
        // before the glade is placed again.
        if (world.gates().isMoving()) {
            source.sendFailure(Component.literal("Wait until the gates have stopped moving"));
            return 0;
        }
        GladeBuilder.build(maze, world);
        source.sendSuccess(() -> Component.literal("Glade structures placed again"), true);
        return 1;
    }

    /** Shows the exit rune code. */
    private static int code(CommandSourceStack source) {
        // The code is taken for the level the source is in, not looked up from the maze dimension,
        // and no maze check is made.
        int[] code = ExitCode.forLevel(source.getLevel());
        StringBuilder sequence = new StringBuilder();
        // Joins the numbers with an arrow between neighbours, never before the first. For example,
        // {3, 1, 4} becomes "3 → 1 → 4". An empty array prints nothing after the label.
        for (int i = 0; i < code.length; i++) {
            if (i > 0) sequence.append(" \u2192 ");
            sequence.append(code[i]);
        }
        MutableComponent message = Component.literal("Exit code: ")
                .append(Component.literal(sequence.toString()).withStyle(ChatFormatting.GOLD))
                .append(Component.literal(" (rune position from the left)").withStyle(ChatFormatting.GRAY));
        // The component is built once outside the lambda, so the supplier only returns it.
        source.sendSuccess(() -> message, false);
        return 1;
    }

    /** Teleports to the maze exit. */
    private static int exit(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        // The exit site is derived from the world, and the teleport uses only the terminal
        // position from it.
        ExitSite site = ExitSite.of(world);
        BlockPos terminal = site.terminalPos();
        // Just south of the terminal, facing north.
        player.teleportTo(maze, terminal.getX() + 0.5, 41, terminal.getZ() + 2.5, 180F, 0F);
        source.sendSuccess(() -> Component.literal("Teleported to the exit at "
                + terminal.getX() + " " + terminal.getZ()), false);
        return 1;
    }

    /** Teleports to a bunker entrance, bunker 1 by default. */
    private static int bunkerTeleport(CommandSourceStack source, int number) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        // The command number is one-based and BunkerSite takes a zero-based index, so "bunker tp
        // 2" asks for site 1.
        BlockPos entrance = BunkerSite.of(world, number - 1).entrance();
        // 12 blocks north of the entrance, facing south.
        player.teleportTo(maze, entrance.getX() + 0.5, entrance.getY(), entrance.getZ() - 12.5, 0F, 0F);
        source.sendSuccess(() -> Component.literal("Teleported to the bunker at "
                + entrance.getX() + " " + entrance.getZ()), false);
        return 1;
    }

    /** Lists the Scorch outposts or depots with their coordinates. */
    private static int listSites(CommandSourceStack source, boolean outposts) {
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        // Both site lists come from the world, so the numbering shown here matches the numbering
        // siteTeleport uses for the same world.
        List<BlockPos> sites = outposts ? ScorchSites.outposts(world) : ScorchSites.depots(world);
        source.sendSuccess(() -> Component.literal((outposts ? "Outposts: " : "Depots: ") + sites.size()), false);
        for (int i = 0; i < sites.size(); i++) {
            BlockPos site = sites.get(i);
            // Numbers are shown one-based so they can be typed straight into "scorch tp outpost
            // <number>".
            int number = i + 1;
            // Only depots carry a gate key, and keyNumber is asked with the zero-based list index,
            // not the displayed number.
            String extra = outposts ? "" : " (gate key " + ScorchSites.keyNumber(i) + ")";
            source.sendSuccess(() -> Component.literal(" " + number + ": " + site.getX() + " " + site.getZ() + extra),
                    false);
        }
        // Returns the number of sites as the command result, so an empty list counts as failure
        // even though the header line was sent.
        return sites.size();
    }

    /** Teleports high above an outpost or depot, looking down. */
    private static int siteTeleport(CommandSourceStack source, boolean outpost, int number)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        List<BlockPos> sites = outpost ? ScorchSites.outposts(world) : ScorchSites.depots(world);
        // The argument is at least 1, so this check alone keeps the index below in range. For
        // example, "tp depot 5" with 4 depots fails with "Only 4 found".
        if (number > sites.size()) {
            source.sendFailure(Component.literal("Only " + sites.size() + " found"));
            return 0;
        }
        BlockPos site = sites.get(number - 1);
        // Lands 40 blocks below the build limit of the maze level, above the terrain and not on
        // it.
        int y = maze.getMaxBuildHeight() - 40;
        // Pitch 90 looks straight down. The current yaw is kept, so the player's heading does not
        // change.
        player.teleportTo(maze, site.getX() + 0.5, y, site.getZ() + 0.5, player.getYRot(), 90F);
        source.sendSuccess(() -> Component.literal("Teleported above " + site.getX() + " " + site.getZ()), false);
        return 1;
    }

    /** Teleports to the complex gate, or into the headquarters. */
    private static int complexTeleport(CommandSourceStack source, boolean headquarters) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        ComplexLayout layout = world.scorch().complex();
        // The headquarters target is a fixed local offset passed to ComplexHQ.local for this
        // world's layout. The default target is the front of the complex gate.
        BlockPos target = headquarters ? ComplexHQ.local(layout, 40, 44, -6) : layout.gateFront();
        // Y + 1 puts the player on top of the target block instead of inside it.
        player.teleportTo(maze, target.getX() + 0.5, target.getY() + 1, target.getZ() + 0.5, player.getYRot(), 0F);
        source.sendSuccess(() -> Component.literal("Teleported to " + target.getX() + " " + target.getY() + " "
                + target.getZ()), false);
        return 1;
    }

    /** Opens the main gate of the complex (0) or one of the headquarters gates (1 to 3). */
    private static int complexOpen(CommandSourceStack source, int gate) {
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        ComplexLayout layout = world.scorch().complex();
        // Gate 0 is the value register passes when no argument is given. The arguments 1 to 3
        // become HQ gate indices 0 to 2.
        if (gate == 0) {
            ComplexGate.openMainGate(maze, layout);
            source.sendSuccess(() -> Component.literal("Opening the main gate of the complex"), true);
        } else {
            ComplexGate.openHqGate(maze, layout, gate - 1);
            source.sendSuccess(() -> Component.literal("Opening headquarters gate " + gate), true);
        }
        return 1;
    }

    /** Opens the blast doors of a built bunker. */
    private static int bunkerOpen(CommandSourceStack source, int number) {
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        // Number 1 to 3 becomes site index 0 to 2. The progress is then loaded from the level by
        // the site's own index.
        BunkerSite site = BunkerSite.of(world, number - 1);
        BunkerProgress progress = BunkerProgress.get(maze, site.index());
        // Refuses bunkers that are not built yet, because opening doors needs the built bunker
        // with its progress. The message tells the operator to get near it first.
        if (!Bunker.isBuilt(world, site, progress)) {
            source.sendFailure(Component.literal("Bunker " + number + " has not been built yet, go near it first"));
            return 0;
        }
        int opened = BunkerGates.openAll(maze, site, progress);
        source.sendSuccess(() -> Component.literal("Opened " + opened + " bunker blast door(s)"), true);
        // Returns 1 even when openAll reports zero doors opened; the count appears only in the
        // message.
        return 1;
    }

    /**
     * The district overview: the gate, symbol room, key room and vault of each district,
     * with teleport links. Green means the room is present, red means it is missing.
     */
    private static int sectors(CommandSourceStack source) {
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        int rings = world.rings();
        // The same positional value is used here and as the second argument of districtPlan below,
        // so the symbol sectors and the district plan are derived from the same input.
        List<int[]> symbols = RoomPlanner.symbolSectors(world.positional(0, 4243, 0), rings);
        // Each row of the plan is a sector pair for the vault (0 and 1), a sector pair for the key
        // room (2 and 3), and a selector for the key room type (4). A null row stands for a
        // district without a plan.
        int[][] plan = RoomPlanner.districtPlan(world.positional(0, 4247, 0),
                world.positional(0, 4243, 0), rings);
        // The day index drives the cycle-day header, which shows SymbolCourt.dayInCycle of it out
        // of 8.
        long today = world.state().day(MazeConfig.DAY_LENGTH.get(), MazeConfig.NIGHT_LENGTH.get());
        source.sendSuccess(() -> Component.literal("Sectors (green = present, red = missing) \u2013 cycle day "
                + SymbolCourt.dayInCycle(today) + "/8:"), false);
        int complete = 0;
        // Districts are looped as a fixed 0 to 7 and shown one-based. A line is built for every
        // district even when its rooms are missing.
        for (int district = 0; district < 8; district++) {
            MutableComponent line = Component.literal(" " + (district + 1) + " ")
                    .withStyle(ChatFormatting.GOLD)
                    .append(Component.translatable("theme.maze_escape." + SectorTheme.forDistrict(world, district).key())
                            .withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(" "));
            // The gate entry is yellow when closed instead of red, since red is used for missing
            // rooms and a closed gate is not missing.
            BlockPos gate = Districts.marker(district);
            boolean open = TimedWalls.isGateOpen(world, district);
            line.append(link(open ? "[gate open]" : "[gate closed]", gate,
                    open ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
            // Guards the symbol list, so a list shorter than eight leaves the later districts with
            // a missing symbol room instead of failing.
            MazeRoom symbol = district < symbols.size()
                    ? findRoom(world, symbols.get(district), RoomType.SYMBOL, district) : null;
            // Symbol rooms are matched with the zero-based district as variant, while vault and
            // key rooms use district + 1.
            MazeRoom vault = plan[district] == null ? null
                    : findRoom(world, new int[] { plan[district][0], plan[district][1] }, RoomType.VAULT, district + 1);
            // With no plan row, the key type falls back to PARKOUR only for the label. The room
            // itself is still reported missing.
            RoomType keyType = plan[district] == null ? RoomType.PARKOUR
                    : RoomPlanner.keyRoomType(plan[district][4]);
            MazeRoom key = plan[district] == null ? null : findRoom(world,
                    new int[] { plan[district][2], plan[district][3] }, keyType, district + 1);
            boolean courtOpen = TimedWalls.isCourtOpen(maze, world, district);
            // The label shows the value dayInCycle gives for this district's index, and whether
            // its court is open, next to the symbol room link.
            line.append(roomLink("symbol, day " + SymbolCourt.dayInCycle(district)
                    + (courtOpen ? ", open" : ", closed"), symbol));
            line.append(roomLink("key: " + keyType.name().toLowerCase(Locale.ROOT), key));
            line.append(roomLink("vault", vault));
            // A district counts as complete only when all three of its rooms are found. The gate
            // state does not count.
            if (symbol != null && vault != null && key != null) {
                complete++;
            }
            // Copied into an effectively final local so the lambda below may capture it. The same
            // reason applies to total after the loop.
            MutableComponent finished = line;
            source.sendSuccess(() -> finished, false);
        }
        int total = complete;
        source.sendSuccess(() -> Component.literal(total + " of 8"
                + " sectors complete").withStyle(total == 8
                        ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        // Returns the number of complete districts, 0 to 8, as the command result.
        return complete;
    }

    /** The room of a sector with the exact type and variant, null when it is missing. */
    private static MazeRoom findRoom(MazeWorld world, int[] sector, RoomType type, int variant) {
        // Sectors that are not shiftable have no room history to check, so they are reported
        // missing without reading it.
        if (!world.isShiftable(sector[0], sector[1])) {
            return null;
        }
        // Returns the first room with both the matching type and variant. Rooms of the right type
        // but another variant are skipped.
        for (MazeRoom room : world.history(sector[0], sector[1]).rooms()) {
            if (room.type() == type && room.variant() == variant) {
                return room;
            }
        }
        return null;
    }

    /** One room entry for the sectors list, red "missing" when there is no room. */
    private static MutableComponent roomLink(String label, MazeRoom room) {
        if (room == null) {
                return Component.literal(" [" + label + " missing]").withStyle(ChatFormatting.RED);
            }
        // Aims at the middle of the room footprint at the fixed floor height 41. Integer division
        // rounds down: a footprint of 9 at minimum X 100 gives X 104.
        BlockPos pos = new BlockPos(room.worldMinX() + room.footprint() / 2, 41,
                    room.worldMinZ() + room.footprint() / 2);
        // The leading space separates this entry from the one before it, as the missing form's own
        // leading space does.
        return Component.literal(" ").append(link("[" + label + "]", pos, ChatFormatting.GREEN));
        }

        /** A clickable teleport entry, red when there is no position. */
        private static MutableComponent link(String label, BlockPos pos, ChatFormatting color) {
            // Without a position, the label is red and not clickable.
            if (pos == null) return Component.literal(label).withStyle(ChatFormatting.RED);
            // The click runs a plain /tp on the clicking player. It works only for someone allowed
            // to use /tp, which the operators who can see this output normally are.
            String teleport = "/tp @s " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
            return Component.literal(label).withStyle(style -> style.withColor(color)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, teleport))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            Component.literal(pos.getX() + " " + pos.getY() + " " + pos.getZ()))));
        }

    /** Starts a sandstorm. */
    private static int sandstormStart(CommandSourceStack source) {
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        if (maze == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
            return 0;
        }
        // Uses the maze level's random source, and starts a storm without checking whether one is
        // already active.
        Sandstorm.start(maze.getRandom());
        source.sendSuccess(() -> Component.literal("A sandstorm sweeps across the Scorch"), true);
        return 1;
    }

    private static int sandstormStop(CommandSourceStack source) {
        // Stopping is refused when no storm is active, so the command result tells whether
        // anything stopped.
        if (!Sandstorm.isActive()) {
            source.sendFailure(Component.literal("There is no sandstorm right now"));
            return 0;
        }
        Sandstorm.stop();
        source.sendSuccess(() -> Component.literal("The sandstorm is dying down"), true);
        return 1;
    }

    /** Lists the corridor pits in the sectors around the player, nearest first. */
    private static int pits(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MazeWorld world = MazeChunkGenerator.find(player.serverLevel());
        if (world == null) {
            source.sendFailure(Component.literal("You are not in the maze"));
            return 0;
        }
        int sectorX = MazeGrid.sectorIndex(player.getBlockX());
        int sectorZ = MazeGrid.sectorIndex(player.getBlockZ());
        List<PitArea> found = new ArrayList<>();
        // Covers the player's sector and its eight neighbours. Sectors that are not shiftable are
        // skipped.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!world.isShiftable(sectorX + dx, sectorZ + dz)) {
                    continue;
                }
                int originX = MazeGrid.sectorOrigin(sectorX + dx);
                int originZ = MazeGrid.sectorOrigin(sectorZ + dz);
                for (int cellX = 0; cellX < 16; cellX++) {
                    for (int cellZ = 0; cellZ < 16; cellZ++) {
                        // Probes each 8-block cell at a fixed offset of 5 from its corner. For
                        // example, cell 3 of a sector with origin 256 is probed at X 256 + 24 + 5
                        // = 285.
                        int x = originX + cellX * 8 + PIT_PROBE_OFFSET;
                        int z = originZ + cellZ * 8 + PIT_PROBE_OFFSET;
                        // A null result means no pit at the probed spot. Every non-null result is
                        // kept.
                        PitArea pit = CorridorPits.at(world, x, z);
                        if (pit != null) {
                            found.add(pit);
                        }
                    }
                }
            }
        }
        if (found.isEmpty()) {
            source.sendFailure(Component.literal("No corridor pits found nearby"));
            return 0;
        }
        // Sorted by horizontal distance from the player to the pit center. Height is ignored, so
        // the nearest pit is judged on the X/Z plane only.
        found.sort(Comparator.comparingDouble(pit -> distance(player, pit.centerX(), pit.centerZ())));
        // At most LIST_LIMIT lines are sent, and the header shows how many were found in total.
        int shown = Math.min(LIST_LIMIT, found.size());
        source.sendSuccess(() -> Component.literal("Corridor pits nearby (" + shown + " of " + found.size() + "):"), false);
        for (int i = 0; i < shown; i++) {
            PitArea pit = found.get(i);
            // Just outside the pit's corner, on the floor.
            int x = pit.minX() - 1;
            // Fixed floor height, as in the room teleports. The X/Z target sits one block outside
            // the pit's minimum X edge.
            int y = 41;
            int z = pit.minZ() + 1;
            String teleport = "/tp @s " + x + " " + y + " " + z;
            // The click and hover style is applied to the outer component, so clicking either part
            // of the line teleports.
            MutableComponent line = Component.literal(" pit").withStyle(ChatFormatting.AQUA)
                    .append(Component.literal(" ring " + world.ringAt(pit.minX(), pit.minZ())
                            + " at " + pit.minX() + " " + pit.minZ()
                            + " (" + (int) distance(player, pit.centerX(), pit.centerZ()) + " m)")
                            .withStyle(ChatFormatting.GRAY))
                    .withStyle(style -> style.withClickEvent(
                                    new ClickEvent(ClickEvent.Action.RUN_COMMAND, teleport))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.literal("Click to teleport to the edge"))));
            source.sendSuccess(() -> line, false);
        }
        // Returns the number of lines shown, not the number of pits found.
        return shown;
    }

    // --- regeneration -------------------------------------------------------------

    /** Explains what regenerating does, offers the confirmation (or cancel). */
    private static int regenerateInfo(CommandSourceStack source) {
        // When regeneration is already pending, only the cancel link is offered. The confirm link
        // is never shown twice.
        if (MazeGeneration.isPending(source.getServer())) {
                MutableComponent message = Component.literal(
                                "The maze is already scheduled for regeneration on the next server start. ")
                        .withStyle(ChatFormatting.YELLOW)
                        .append(clickable("[Cancel]", "/mazeescape regenerate cancel", ChatFormatting.GREEN));
                source.sendSuccess(() -> message, false);
                return 1;
            }
        // Nothing is changed here. The regeneration is only scheduled once the operator runs the
        // confirm command, usually by clicking the link.
        MutableComponent message = Component.literal(
                        "This deletes the whole maze dimension on the next server start and creates a new maze. "
                                + "All players inside are sent back to where they entered. ")
                .withStyle(ChatFormatting.RED)
                .append(clickable("[Confirm]", "/mazeescape regenerate confirm", ChatFormatting.GOLD));
        source.sendSuccess(() -> message, false);
        return 1;
    }

    /** Schedules the regeneration and sends the players inside back immediately. */
    private static int regenerateConfirm(CommandSourceStack source) {
        // Players are moved out only after scheduling succeeds, so a failed schedule leaves
        // everyone where they are.
        if (!MazeGeneration.schedule(source.getServer())) {
                source.sendFailure(Component.literal("Could not schedule the regeneration, see the server log"));
                return 0;
            }
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        int moved = 0;
        if (maze != null) {
                // Loops over a snapshot of the player list, so the loop does not depend on the
                // level's live list while players are sent out of it.
                for (ServerPlayer player : List.copyOf(maze.players())) {
                        MazePlayers.leave(player);
                        // With the true flag, the message appears in the action bar instead of the
                        // chat.
                        player.displayClientMessage(Component.literal("The maze is being reset")
                                .withStyle(ChatFormatting.YELLOW), true);
                        moved++;
                    }
            }
        int total = moved;
        source.sendSuccess(() -> Component.literal("The maze will be regenerated on the next server start. "
                        + total + " player(s) were sent back.")
                .withStyle(ChatFormatting.GOLD), true);
        // Returns 1 even when the maze level is not loaded and no player was moved.
        return 1;
    }

    /** Cancels a scheduled regeneration. */
    private static int regenerateCancel(CommandSourceStack source) {
        // Checked first so that "nothing scheduled" gets its own message, apart from a cancel that
        // fails.
        if (!MazeGeneration.isPending(source.getServer())) {
                source.sendFailure(Component.literal("No regeneration is scheduled"));
                return 0;
            }
        if (!MazeGeneration.cancel(source.getServer())) {
                source.sendFailure(Component.literal("Could not cancel the regeneration, see the server log"));
                return 0;
            }
        source.sendSuccess(() -> Component.literal("Maze regeneration cancelled"), true);
        return 1;
    }

    /** A clickable chat entry that runs a command and shows it on hover. */
    private static MutableComponent clickable(String text, String command, ChatFormatting color) {
        // Both the bold style and the hover, which shows the exact command, mark the entry as
        // clickable. The click runs the command for whoever clicks it.
        return Component.literal(text).withStyle(style -> style.withColor(color).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(command))));
    }

    // --- compasses ---------------------------------------------------------------

    private static int gladeCompass(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The glade compass needs no world, so this works without a maze dimension.
        give(player, MazeCompasses.glade());
        source.sendSuccess(() -> Component.literal("Gave a glade compass"), false);
        return 1;
    }

    /**
     * Requires a player first, then the maze world. Either failure ends the command before
     * anything is given.
     */
    private static int exitCompass(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MazeWorld world = mazeWorld(source);
        if (world == null) return 0;
        give(player, MazeCompasses.exit(world));
        source.sendSuccess(() -> Component.literal("Gave an exit compass"), false);
        return 1;
    }

    private static int symbolCompasses(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MazeWorld world = mazeWorld(source);
        if (world == null) return 0;
        // The loop asks for every index up to symbolCount. Empty stacks are skipped, so fewer
        // compasses may be given than there are symbol rooms.
        int count = MazeCompasses.symbolCount(world);
        int given = 0;
        for (int i = 0; i < count; i++) {
            ItemStack stack = MazeCompasses.symbol(world, i);
            if (!stack.isEmpty()) {
                give(player, stack);
                given++;
            }
        }
        int total = given;
        source.sendSuccess(() -> Component.literal("Gave " + total + " rune compasses"), false);
        // Returns the number of compasses actually given, so giving none is reported as 0 even
        // though the success message is sent.
        return total;
    }

    /** Gives the compass of one specific symbol room. */
    private static int symbolCompass(CommandSourceStack source, int number) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MazeWorld world = mazeWorld(source);
        if (world == null) return 0;
        // The argument allows up to 8, but the real limit is the world's symbol room count. For
        // example, number 8 with 6 rooms is refused here.
        if (number > MazeCompasses.symbolCount(world)) {
            source.sendFailure(Component.literal("There is no symbol room with the number " + number));
            return 0;
        }
        // One-based command number to zero-based index. An empty stack means the room could not be
        // resolved and is reported separately.
        ItemStack stack = MazeCompasses.symbol(world, number - 1);
        if (stack.isEmpty()) {
            source.sendFailure(Component.literal("Symbol room " + number + " could not be found"));
            return 0;
        }
        give(player, stack);
        source.sendSuccess(() -> Component.literal("Gave the rune compass for symbol room " + number), false);
        return 1;
    }

    /** Drops the stack on the ground when the inventory is full. */
    private static void give(ServerPlayer player, ItemStack stack) {
        // If add cannot take the whole stack, what is left of the stack is dropped at the player,
        // so nothing is lost.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /**
     * A null typeName lists every room type. Otherwise only rooms of the named type are listed.
     */
    private static int rooms(CommandSourceStack source, String typeName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MazeWorld world = MazeChunkGenerator.find(player.serverLevel());
        if (world == null) {
            source.sendFailure(Component.literal("You are not in the maze"));
            return 0;
        }
        RoomType filter = null;
        if (typeName != null) {
            try {
                // Upper-cases the word so the lower-case suggestions match the enum constants.
                // valueOf throws on an unknown name, and that is turned into a failure message.
                filter = RoomType.valueOf(typeName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                source.sendFailure(Component.literal("Unknown room type: " + typeName));
                return 0;
            }
        }
        int sectorX = MazeGrid.sectorIndex(player.getBlockX());
        int sectorZ = MazeGrid.sectorIndex(player.getBlockZ());
        List<MazeRoom> found = new ArrayList<>();
        // Scans the same 3 by 3 block of sectors around the player as pits(), skipping sectors
        // that are not shiftable.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!world.isShiftable(sectorX + dx, sectorZ + dz)) continue;
                for (MazeRoom room : world.history(sectorX + dx, sectorZ + dz).rooms()) {
                    if (filter == null || room.type() == filter) {
                        found.add(room);
                    }
                }
            }
        }
        if (found.isEmpty()) {
            source.sendFailure(Component.literal("No rooms found nearby"));
            return 0;
        }
        // Sorts by horizontal distance to the exact footprint center, using /2.0. A footprint of 9
        // at minimum X 100 gives 104.5, not 104 as in roomLink.
        found.sort(Comparator.comparingDouble(room -> distance(player,
                room.worldMinX() + room.footprint() / 2.0,
                room.worldMinZ() + room.footprint() / 2.0)));
        int shown = Math.min(LIST_LIMIT, found.size());
        source.sendSuccess(() -> Component.literal("Rooms nearby (" + shown + " of " + found.size() + "):"), false);
        for (int i = 0; i < shown; i++) {
            MazeRoom room = found.get(i);
            // Teleports to 3 blocks inside the room's minimum corner at the fixed floor height 41,
            // not to its center. The coordinates shown on the line are this target.
            int x = room.worldMinX() + 3;
            int y = 41;
            int z = room.worldMinZ() + 3;
            double meters = distance(player, room.worldMinX() + room.footprint() / 2.0,
                    room.worldMinZ() + room.footprint() / 2.0);
            String teleport = "/tp @s " + x + " " + y + " " + z;
            MutableComponent line = Component.literal(" " + room.type().name().toLowerCase(Locale.ROOT))
                    .withStyle(ChatFormatting.AQUA)
                    .append(Component.literal(" ring " + room.ring() + " at " + x + " " + y + " " + z
                            + " (" + (int) meters + " m)").withStyle(ChatFormatting.GRAY))
                    .withStyle(style -> style.withClickEvent(
                                    new ClickEvent(ClickEvent.Action.RUN_COMMAND, teleport))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.literal("Click to teleport"))));
            source.sendSuccess(() -> line, false);
        }
        // Returns the number of lines shown, capped at LIST_LIMIT.
        return shown;
    }

    /**
     * Horizontal Euclidean distance only. The player's height is ignored, so rooms and pits
     * directly above or below count as near.
     */
    private static double distance(ServerPlayer player, double x, double z) {
        double dx = player.getX() - x;
        double dz = player.getZ() - z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Always resolves the maze dimension by key, whatever the caller's level is, and sends the
     * failure message itself. Callers only need to return 0 on null.
     */
    private static MazeWorld mazeWorld(CommandSourceStack source) {
        ServerLevel maze = source.getServer().getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        if (world == null) {
            source.sendFailure(Component.literal("Maze dimension not found"));
        }
        return world;
    }
}
