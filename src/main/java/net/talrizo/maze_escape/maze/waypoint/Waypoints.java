/*
 * Handles rune-stone waypoints in the maze dimension, from discovery to teleport. onUse works out
 * which waypoint a clicked block belongs to and records it as a player tag keyed by the current
 * maze generation. It remembers the touched stone in ACTIVE and sends the client a menu with the
 * discovered bitmask, the source index and the exit-code runes. The client's teleport reply goes
 * through handleTeleport to teleport, which checks range, discovery and cooldown before landing
 * the player on a standable block. Separately, tick places court stones, the exit stone, radio
 * masts and the glade pillar as their chunks load, and records each placement in WaypointState so
 * it is built once.
 */
package net.talrizo.maze_escape.maze.waypoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.talrizo.maze_escape.bunker.BunkerSite;
import net.talrizo.maze_escape.complex.ComplexLayout;
import net.talrizo.maze_escape.maze.MazeRoom;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.RoomType;
import net.talrizo.maze_escape.maze.exit.ExitCode;
import net.talrizo.maze_escape.maze.exit.ExitSite;
import net.talrizo.maze_escape.maze.glade.GladeBuilder;
import net.talrizo.maze_escape.maze.sector.TimedWalls;
import net.talrizo.maze_escape.network.WaypointMenuPayload;
import net.talrizo.maze_escape.network.WaypointTeleportPayload;
import net.talrizo.maze_escape.registry.ModBlocks;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;
import net.talrizo.maze_escape.world.MazeGeneration;
import net.talrizo.maze_escape.world.MazeZones;

/** Rune-stone waypoints in the maze: sector courts, the glade, the exit and radio masts, with a teleport menu between discovered ones. */
public final class Waypoints {
    /** Waypoint indices: 0-7 are sector courts, then the glade, the exit, three bunkers, the complex gate and headquarters. */
    public static final int GLADE = 8, EXIT = 9, BUNKER_FIRST = 10, COMPLEX_GATE = 13, HEADQUARTERS = 14, LAST = 14, NONE = -1;
    /** Bump to rebuild existing masts once their chunks are loaded. */
    private static final int MAST_VERSION = 1;

    /**
     * Prefix of discovery tags; tag() appends the maze generation and index, so if the generation
     * is 3, the exit waypoint's tag is "maze_escape_wp_3_9".
     */
    private static final String TAG = "maze_escape_wp_";
    /**
     * Maximum distance in blocks between the player and the centre of the stone that opened the
     * menu; teleport compares it squared (64).
     */
    private static final double USE_RANGE = 8;
    /**
     * Minimum game ticks between two teleports by the same player, which is 5 seconds at 20 ticks
     * per second.
     */
    private static final int COOLDOWN_TICKS = 100;
    /**
     * COURT_OFFSET puts a court's stone east of its centre and the landing spot south of it; the
     * glade values offset the pillar from the north gate centre; PILLAR_INTERVAL is the tick
     * period of tick; SAFE_SEARCH bounds the upward landing scan.
     */
    private static final int COURT_OFFSET = 5, GLADE_PILLAR_X = 9, GLADE_PILLAR_INSET = 5, PILLAR_INTERVAL = 100, SAFE_SEARCH = 32;
    private static final int EXIT_STONE_OFFSET = 3;
    /**
     * Offsets added to the point 32 east and 8 south of a bunker's origin.
     */
    private static final int MAST_BUNKER_X = 12, MAST_BUNKER_Z = -6;
    /**
     * Gate and headquarters masts are placed along the complex's outward gate direction (OUT,
     * ALONG) and perpendicular to it (SIDE).
     */
    private static final int MAST_GATE_SIDE = 13, MAST_GATE_OUT = 6, MAST_HQ_ALONG = 62, MAST_HQ_SIDE = 12;
    private static final int CLEAR_HEIGHT = 9, TOWER_OFFSET = 3, TOWER_HEIGHT = 18, BRACE_SPACING = 4, FOUNDATION_DEPTH = 8, DISH_LEVEL = 12, ANTENNA_HEIGHT = 5;
    private static final BlockState MAST_BASE = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), MAST_DECK = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState MAST_STRIPE = Blocks.YELLOW_CONCRETE.defaultBlockState(), MAST_LATTICE = Blocks.IRON_BARS.defaultBlockState();
    private static final BlockState MAST_CAP = Blocks.POLISHED_DEEPSLATE_SLAB.defaultBlockState(), MAST_ROD = Blocks.LIGHTNING_ROD.defaultBlockState();
    private static final BlockState MAST_TIP = Blocks.END_ROD.defaultBlockState(), MAST_GLOW = Blocks.SEA_LANTERN.defaultBlockState(), MAST_WARNING = Blocks.REDSTONE_TORCH.defaultBlockState();
    private static final BlockState DISH = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(), DISH_CORE = Blocks.IRON_BLOCK.defaultBlockState();
    private static final BlockState CONSOLE = Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP), SCREEN = Blocks.CYAN_STAINED_GLASS.defaultBlockState();
    private static final BlockState PILLAR_BASE = Blocks.CHISELED_STONE_BRICKS.defaultBlockState(), PILLAR_SHAFT = Blocks.POLISHED_DEEPSLATE.defaultBlockState();

    /** Who owes a range check → the stone they touched. */
    private static final Map<UUID, BlockPos> ACTIVE = new HashMap<>();
    /**
     * Game time of each player's last teleport, read and written only by teleport.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    /**
     * Static-only holder; never instantiated.
     */
    private Waypoints() {
    }

    /** Right-clicking a rune stone, a symbol rune or the exit block discovers waypoints and opens the teleport menu; the exit block needs sneaking. */
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand, so accepting only the main hand handles each click
        // once.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getHand() != InteractionHand.MAIN_HAND) return;
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) return;
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        int source;
        if (state.is(ModBlocks.RUNE_STONE.get())) {
            source = stoneSource(level, world, pos);
            // Records the clicked glade stone on every use, so glade teleports land beside the
            // actual stone instead of the computed fallback.
            if (source == GLADE) WaypointState.get(level).setGladeStone(pos);
            // The glade is left out here because it is discovered silently below; discover returns
            // true only the first time, so the message appears once per waypoint.
            if (source >= 0 && source != GLADE && discover(player, source)) {
                // Exit and masts get their own messages; sector indices are shown 1-based, so
                // source 0 prints as 1.
                Component found = source == EXIT
                        ? Component.translatable("message.maze_escape.waypoint_exit")
                        : source >= BUNKER_FIRST ? Component.translatable("message.maze_escape.waypoint_mast", mastName(source))
                        : Component.translatable("message.maze_escape.waypoint_discovered", source + 1);
                player.displayClientMessage(found.copy().withStyle(ChatFormatting.AQUA), false);
            }
        } else if (isRune(state)) {
            // A symbol rune counts only inside a SYMBOL room, whose variant is the sector index
            // 0-7.
            MazeRoom room = world.roomAt(pos.getX(), pos.getZ());
            if (room == null || room.type() != RoomType.SYMBOL) return;
            source = room.variant();
            if (discover(player, source))
                player.displayClientMessage(Component.translatable("message.maze_escape.waypoint_discovered", source + 1).withStyle(ChatFormatting.AQUA), false);
        } else if (state.is(ModBlocks.EXIT_BLOCK.get())) {
            // The exit is discovered on any click, but without sneaking the method returns before
            // cancelling, so the block's normal interaction still runs.
            discover(player, EXIT);
            if (!player.isShiftKeyDown()) return;
            source = EXIT;
        } else return;
        // Reached only for the three handled block kinds; cancelling stops the vanilla interaction
        // alongside the menu.
        event.setCanceled(true);
        // Any waypoint use also unlocks the glade, so it is always offered in the menu.
        discover(player, GLADE);
        // Stores an immutable position for the range check that teleport performs when the menu
        // reply arrives.
        ACTIVE.put(player.getUUID(), pos.immutable());
        List<Integer> runes = new ArrayList<>();
        for (int rune : ExitCode.forWorld(world)) runes.add(rune);
        // The available bitmask tells the client which targets to enable; the source index marks
        // where the player stands.
        PacketDistributor.sendToPlayer(player, new WaypointMenuPayload(available(player), source, runes));
    }

    /** Every 100 ticks once the glade is built: places sector and exit stones, masts, and the glade pillar near the north gate as their chunks load. */
    public static void tick(ServerLevel level, MazeWorld world) {
        // Runs only on game times divisible by 100 and after the glade exists.
        if (level.getGameTime() % PILLAR_INTERVAL != 0 || !world.state().isGladeBuilt()) return;
        WaypointState state = WaypointState.get(level);
        placeSectorStones(level, world, state);
        placeMasts(level, world, state);
        if (state.hasGladePillar()) return;
        BlockPos gate = GladeBuilder.gateCenter(Direction.NORTH);
        int x = gate.getX() + GLADE_PILLAR_X, z = gate.getZ() + GLADE_PILLAR_INSET;
        // Waits until the pillar's chunk is loaded rather than loading it; isLoaded depends only
        // on the chunk, so y 40 is arbitrary.
        if (!level.isLoaded(new BlockPos(x, 40, z))) return;
        // The heightmap gives the first free y above the ground, so subtracting 1 makes the pillar
        // base replace the top surface block.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        level.setBlock(new BlockPos(x, y, z), PILLAR_BASE, 3);
        level.setBlock(new BlockPos(x, y + 1, z), PILLAR_SHAFT, 3);
        BlockPos stone = new BlockPos(x, y + 2, z);
        level.setBlock(stone, ModBlocks.RUNE_STONE.get().defaultBlockState(), 3);
        // Records the stone so the pillar is built only once.
        state.markGladePillar(stone);
    }

    private static void placeSectorStones(ServerLevel level, MazeWorld world, WaypointState state) {
        // Each unplaced sector is retried every interval until its court exists and its chunk is
        // loaded.
        for (int sector = 0; sector < 8; sector++) {
            if (state.isStonePlaced(sector)) continue;
            MazeRoom court = TimedWalls.court(world, sector);
            if (court == null) continue;
            BlockPos base = courtStone(court);
            if (!level.isLoaded(base)) continue;
            placeStone(level, base);
            state.markStonePlaced(sector);
        }
        if (state.isStonePlaced(EXIT)) return;
        ExitSite site = ExitSite.of(world);
        int half = site.footprint() / 2;
        // Stone sits 3 east of the room's middle and 6 south of its minimum z at y 41; with
        // footprint 20 that is roomMinX+13, roomMinZ+6.
        BlockPos base = new BlockPos(site.roomMinX() + half + EXIT_STONE_OFFSET, 41, site.roomMinZ() + 3 + EXIT_STONE_OFFSET);
        if (!level.isLoaded(base)) return;
        placeStone(level, base);
        state.markStonePlaced(EXIT);
    }

    private static void placeMasts(ServerLevel level, MazeWorld world, WaypointState state) {
        // When the stored mast version is older, every recorded mast is rebuilt in place; the
        // version is raised only after a pass in which all of them were loaded, so unloaded ones
        // are retried.
        if (state.mastVersion() < MAST_VERSION) {
            boolean all = true;
            for (Map.Entry<Integer, BlockPos> existing : state.masts().entrySet()) {
                if (level.isLoaded(existing.getValue())) buildMast(level, existing.getValue());
                else all = false;
            }
            if (all) state.setMastVersion(MAST_VERSION);
        }
        // Destinations 10 to 14: three bunkers, the complex gate and headquarters.
        for (int destination = BUNKER_FIRST; destination <= HEADQUARTERS; destination++) {
            if (state.mast(destination) != null) continue;
            int[] column = mastColumn(world, destination);
            BlockPos probe = new BlockPos(column[0], 40, column[1]);
            // The mast spans from 1 block west to 5 blocks east of its base (platform edge and dish)
            // and 2 blocks north and south. Checking all four corners avoids writing into unloaded
            // chunks or forcing them to load.
            if (!level.isLoaded(probe.west().north(2)) || !level.isLoaded(probe.west().south(2))
                    || !level.isLoaded(probe.east(5).north(2)) || !level.isLoaded(probe.east(5).south(2))) continue;
            // The base takes the first free y above ground; buildMast lays the deck one below it.
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column[0], column[1]);
            BlockPos base = new BlockPos(column[0], ground, column[1]);
            buildMast(level, base);
            // The recorded base also lets stoneSource recognise the rune stone placed directly
            // above it.
            state.setMast(destination, base);
        }
    }

    /** Builds a lattice mast with a platform, consoles and a rune stone at {@code base}. */
    private static void buildMast(ServerLevel level, BlockPos base) {
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        // The tower's centre is 3 east of the base, where the rune stone stands.
        int centerX = base.getX() + TOWER_OFFSET, centerZ = base.getZ(), platformY = base.getY();
        /* Clear the platform area, fill air or fluid below it with a foundation, then lay the deck with a striped edge. */
        for (int x = base.getX() - 1; x <= centerX + TOWER_OFFSET - 1; x++)
            for (int z = centerZ - 2; z <= centerZ + 2; z++) {
                // Clears 10 blocks of height above the deck over the area from 1 west of the base
                // to 5 east and 2 blocks north and south; flag 2 updates clients without neighbour
                // updates.
                for (int y = platformY; y <= platformY + CLEAR_HEIGHT; y++) level.setBlock(scan.set(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                // Starts at 2 below the base because the deck itself is at 1 below, and fills air
                // or fluid at most 8 blocks down, stopping at the first solid non-fluid block.
                for (int y = platformY - 2; y >= platformY - FOUNDATION_DEPTH; y--) {
                    BlockState below = level.getBlockState(scan.set(x, y, z));
                    if (!below.isAir() && below.getFluidState().isEmpty()) break;
                    level.setBlock(scan, MAST_BASE, 2);
                }
                // Only the outer ring gets stripes, on blocks where x+z is even; Java's % gives -1
                // for odd negative sums, which also falls through to the plain deck.
                boolean edge = x == base.getX() - 1 || x == centerX + TOWER_OFFSET - 1 || z == centerZ - 2 || z == centerZ + 2;
                level.setBlock(scan.set(x, platformY - 1, z), (edge && (x + z) % 2 == 0) ? MAST_STRIPE : MAST_DECK, 3);
            }
        level.setBlock(base, MAST_BASE, 3);
        // This stone one above the base is the block stoneSource matches to the mast's
        // destination.
        level.setBlock(base.above(), ModBlocks.RUNE_STONE.get().defaultBlockState(), 3);
        level.setBlock(base.north(), CONSOLE, 3);
        level.setBlock(base.north().above(), SCREEN, 3);
        level.setBlock(base.south(), CONSOLE, 3);
        /* Lattice tower: corner posts, braces every few blocks, and a glowing block halfway up. */
        for (int z = 0; z < TOWER_HEIGHT; z++) {
            // The loop variable z is the height above the deck, 0 to 17.
            int y = platformY + z;
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    // Corner posts run every level; side midpoints are filled only on brace levels
                    // 0, 4, 8, 12 and 16; the centre column stays open apart from the glow block.
                    boolean corner = dx != 0 && dz != 0, edge = dx != 0 || dz != 0, brace = z % BRACE_SPACING == 0;
                    if (corner || (edge && brace)) level.setBlock(scan.set(centerX + dx, y, centerZ + dz), MAST_LATTICE, 3);
                }
            // Glow block at height 9, which coincides with CLEAR_HEIGHT.
            if (z == CLEAR_HEIGHT) level.setBlock(scan.set(centerX, y, centerZ), MAST_GLOW, 3);
        }
        int dishY = platformY + DISH_LEVEL;
        for (int dy = -1; dy <= 1; dy++)
            for (int dz = -1; dz <= 1; dz++) {
                // A plus-shaped dish 2 east of the tower centre at height 12: iron core, four
                // concrete panels, the four diagonal corners left empty.
                BlockState panel = dy == 0 && dz == 0 ? DISH_CORE : (Math.abs(dy) + Math.abs(dz) == 2 ? null : DISH);
                if (panel != null) level.setBlock(scan.set(centerX + 2, dishY + dy, centerZ + dz), panel, 3);
            }
        int cap = platformY + TOWER_HEIGHT;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                level.setBlock(scan.set(centerX + dx, cap, centerZ + dz), MAST_CAP, 3);
                // Warning torches stand on the four diagonal corners of the slab cap.
                if (dx != 0 && dz != 0) level.setBlock(scan.set(centerX + dx, cap + 1, centerZ + dz), MAST_WARNING, 3);
            }
        // Lightning rods fill cap+1 to cap+4 with a glow block at cap+5, and the end rod tops it
        // at cap+6.
        for (int z = 1; z <= ANTENNA_HEIGHT; z++) level.setBlock(scan.set(centerX, cap + z, centerZ), z == ANTENNA_HEIGHT ? MAST_GLOW : MAST_ROD, 3);
        level.setBlock(scan.set(centerX, cap + ANTENNA_HEIGHT + 1, centerZ), MAST_TIP, 3);
    }

    /** {@code x, z} of the column where a mast stands. */
    private static int[] mastColumn(MazeWorld world, int destination) {
        // Destinations 10-12 map to bunker indices 0-2; a bunker at origin (100, 200) gives the
        // column (144, 202).
        if (destination < COMPLEX_GATE) {
            BunkerSite site = BunkerSite.of(world, destination - BUNKER_FIRST);
            return new int[]{site.originX() + 32 + MAST_BUNKER_X, site.originZ() + 8 + MAST_BUNKER_Z};
        }
        ComplexLayout layout = world.scorch().complex();
        // Rounding cos and sin gives a unit step per axis; angle 0 yields (1, 0), while a
        // 45-degree angle rounds both to 1, giving a diagonal step.
        int outwardX = (int) Math.round(Math.cos(layout.gateAngle())), outwardZ = (int) Math.round(Math.sin(layout.gateAngle()));
        if (destination == COMPLEX_GATE) {
            BlockPos front = layout.gateFront();
            // The sideways step is the outward step turned a quarter turn, (-outwardZ, outwardX);
            // with outward (1, 0) the mast is 6 east and 13 south of the gate front.
            return new int[]{front.getX() + outwardX * MAST_GATE_OUT - outwardZ * MAST_GATE_SIDE, front.getZ() + outwardZ * MAST_GATE_OUT + outwardX * MAST_GATE_SIDE};
        }
        // Headquarters mast is 62 out from the complex centre and 12 sideways; outward (0, 1)
        // gives centerX-12, centerZ+62.
        return new int[]{layout.centerX() + outwardX * MAST_HQ_ALONG - outwardZ * MAST_HQ_SIDE, layout.centerZ() + outwardZ * MAST_HQ_ALONG + outwardX * MAST_HQ_SIDE};
    }

    /** Stone position east of a sector court's centre. */
    private static BlockPos courtStone(MazeRoom court) {
        int wall = 3;
        int centre = court.interiorSize() / 2;
        // With a 3-block wall and interior 15, the centre is 7, so the stone is at worldMinX+15,
        // worldMinZ+10, y 41.
        return new BlockPos(court.worldMinX() + wall + centre + COURT_OFFSET, 41, court.worldMinZ() + wall + centre);
    }

    /** A deepslate shaft with a rune stone on top. */
    private static void placeStone(ServerLevel level, BlockPos base) {
        level.setBlock(base, PILLAR_SHAFT, 3);
        level.setBlock(base.above(), ModBlocks.RUNE_STONE.get().defaultBlockState(), 3);
    }

    /** The waypoint index of the rune stone at {@code pos}, or NONE if it belongs to none. */
    private static int stoneSource(ServerLevel level, MazeWorld world, BlockPos pos) {
        // The glade check comes first, so any rune stone inside the glade counts as the glade
        // waypoint.
        if (MazeZones.isGladeInterior(pos)) return GLADE;
        for (Map.Entry<Integer, BlockPos> mast : WaypointState.get(level).masts().entrySet())
            if (mast.getValue().above().equals(pos)) return mast.getKey();
        MazeRoom room = world.roomAt(pos.getX(), pos.getZ());
        if (room == null) return NONE;
        if (room.type() == RoomType.SYMBOL) return room.variant();
        if (room.type() == RoomType.EXIT) return EXIT;
        return NONE;
    }

    /** Runs the requested teleport on the server thread. */
    public static void handleTeleport(WaypointTeleportPayload payload, IPayloadContext context) {
        // enqueueWork moves the handling onto the server's main thread before any world access.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) teleport(player, payload.target());
        });
    }

    private static void teleport(ServerPlayer player, int target) {
        ServerLevel level = player.serverLevel();
        // Rejects players outside the maze dimension and indices outside 0 to 14.
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL) || target < 0 || target > LAST) return;
        BlockPos used = ACTIVE.get(player.getUUID());
        // The player must have opened the menu and still be within 8 blocks of that stone's
        // centre.
        if (used == null || used.distToCenterSqr(player.position()) > USE_RANGE * USE_RANGE) return;
        // Only discovered targets, as recorded in the tag bitmask, can be reached.
        if ((available(player) & (1 << target)) == 0) return;
        long now = level.getGameTime();
        Long last = COOLDOWNS.get(player.getUUID());
        if (last != null && now - last < COOLDOWN_TICKS) {
            // The true argument shows the cooldown notice on the action bar instead of in chat.
            player.displayClientMessage(Component.translatable("message.maze_escape.waypoint_cooldown").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) return;
        BlockPos destination = destination(level, world, target);
        if (destination == null) return;
        // The raw destination is only a column hint; safe moves it to the nearest standable block.
        destination = safe(level, destination);
        // Removing the entry means each menu opening allows one teleport.
        ACTIVE.remove(player.getUUID());
        COOLDOWNS.put(player.getUUID(), now);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1, player.getZ(), 40, 0.4, 0.8, 0.4, 0.05);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1, 0.8f);
        // Adds 0.5 on x and z to land in the block's centre, keeping the player's facing.
        player.teleportTo(level, destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5, player.getYRot(), player.getXRot());
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1, player.getZ(), 40, 0.4, 0.8, 0.4, 0.05);
        level.playSound(null, destination, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1, 1.1f);
    }

    public static Component mastName(int destination) {
        if (destination == COMPLEX_GATE) return Component.translatable("gui.maze_escape.waypoint.complex_gate");
        if (destination == HEADQUARTERS) return Component.translatable("gui.maze_escape.waypoint.headquarters");
        // Bunkers are numbered 1-based, so destination 11 shows as bunker 2.
        return Component.translatable("gui.maze_escape.waypoint.bunker", destination - BUNKER_FIRST + 1);
    }

    /** Landing spot for a waypoint, or null if it is not known yet. */
    private static BlockPos destination(ServerLevel level, MazeWorld world, int target) {
        if (target >= BUNKER_FIRST) {
            BlockPos base = WaypointState.get(level).mast(target);
            // Masts land two blocks west of their base, at the base's height.
            return base == null ? null : base.west(2);
        }
        if (target == GLADE) {
            BlockPos stone = WaypointState.get(level).gladeStone();
            if (stone != null) return stone.south();
            BlockPos gate = GladeBuilder.gateCenter(Direction.NORTH);
            // Before any glade stone is clicked, the landing is one south of the computed pillar
            // column at y 41.
            return new BlockPos(gate.getX() + GLADE_PILLAR_X, 41, gate.getZ() + GLADE_PILLAR_INSET + 1);
        }
        if (target == EXIT) {
            ExitSite site = ExitSite.of(world);
            int half = site.footprint() / 2;
            // Landing is in the room's middle on x and two blocks south of the exit stone's row.
            return new BlockPos(site.roomMinX() + half, 41, site.roomMinZ() + 3 + EXIT_STONE_OFFSET + 2);
        }
        MazeRoom court = TimedWalls.court(world, target);
        if (court == null) return null;
        int wall = 3, centre = court.interiorSize() / 2;
        // Court landings are COURT_OFFSET south of the centre, while the court's stone is the same
        // distance east.
        return new BlockPos(court.worldMinX() + wall + centre, 41, court.worldMinZ() + wall + centre + COURT_OFFSET);
    }

    /** First standable spot from just below the target up to SAFE_SEARCH blocks above it, else the surface. */
    private static BlockPos safe(ServerLevel level, BlockPos target) {
        // Loads the target chunk so the block checks below read real terrain.
        level.getChunkAt(target);
        BlockPos.MutableBlockPos pos = target.mutable();
        int top = Math.min(level.getMaxBuildHeight() - 2, target.getY() + SAFE_SEARCH);
        // Scans from 2 below the target up to 32 above, clamped so the below and above checks stay
        // within build height.
        for (int y = Math.max(level.getMinBuildHeight() + 1, target.getY() - 2); y <= top; y++) {
            pos.setY(y);
            if (isStandable(level, pos)) return pos.immutable();
        }
        // If nothing in range is standable, falls back to the first free block above the surface
        // in that column.
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target);
    }

    private static boolean isStandable(ServerLevel level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Standable means a full solid floor, no collision at feet or head height, and no fluid at
        // the feet.
        return below.isSolidRender(level, pos.below())
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                && level.getFluidState(pos).isEmpty();
    }

    /** Bit mask of discovered waypoints; the tags are keyed by the current maze generation. */
    private static int available(ServerPlayer player) {
        int mask = 0;
        // Bit i is set for each discovered index i; discoveries 0, 8 and 9 give 1 + 256 + 512 =
        // 769.
        for (int i = 0; i <= LAST; i++) if (player.getTags().contains(tag(i))) mask |= 1 << i;
        return mask;
    }

    private static boolean discover(ServerPlayer player, int source) {
        // Entity.addTag returns false when the tag is already present, which onUse uses to
        // announce only new discoveries.
        return player.addTag(tag(source));
    }

    private static String tag(int source) {
        // Including the generation makes a new maze start with no discoveries while old tags are
        // ignored.
        return TAG + MazeGeneration.current() + "_" + source;
    }

    private static boolean isRune(BlockState state) {
        // Any block in ModBlocks.RUNES counts as a symbol rune.
        for (DeferredBlock<?> rune : ModBlocks.RUNES) if (state.is(rune.get())) return true;
        return false;
    }
}
