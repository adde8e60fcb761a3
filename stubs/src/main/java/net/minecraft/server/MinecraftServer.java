// Stand-in for Minecraft's integrated server (the game can't be had here): its levels (the flat overworld and each
// data/<ns>/dimension/*.json on the class path, generator decoded through the registered codecs), players, commands and
// ticking. Host API for tests: Main.start(dir) gives a started server with one operator player; tickOnce() runs one tick
// (server, then client); runCommand(line) runs a line as that player; output() holds every line printed since start.
package net.minecraft.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private Runnable clientTick = () -> { };
    private Consumer<ServerPlayer> clientJoin = player -> { };
    private int tickCount;
    private boolean running;

    /** The world lives in <gameDir>/saves/world. */
    public MinecraftServer(Path gameDir) {
        this.worldDir = gameDir.resolve("saves").resolve("world");
    }

    // ---- start and stop

    /** ServerAboutToStartEvent, the levels (LevelEvent.Load each), RegisterCommandsEvent. */
    public void start() {
        synchronized (MinecraftServer.class) {
            if (!(System.out instanceof Recording)) {
                System.setOut(new Recording(new Recorder(System.out)));
            }
        }
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerLifecycleHooks.setCurrentServer(this);
        running = true;
        // Of the server lifecycle events, only ServerAboutToStartEvent is posted here. NeoForge's
        // server also posts ServerStartingEvent and ServerStartedEvent, and neither ever fires in
        // this stub.
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        createLevels();
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    private void createLevels() {
        DimensionType overworldType = new DimensionType(-64, 384, 384, true);
        // The overworld here is always a flat plains level at the game's overworld heights. In the
        // game, the overworld's generator comes from the world's dimension settings.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, overworldType,
                new FlatLevelSource(new FixedBiomeSource(Biome.holder(ResourceLocation.withDefaultNamespace("plains"))),
                        overworldType.minY())));
        for (Map.Entry<ResourceLocation, URL> entry : listResources("dimension", ".json").entrySet()) {
            JsonObject json = readJson(entry.getValue());
            ChunkGenerator generator = ChunkGenerator.CODEC.parse(JsonOps.INSTANCE, json.get("generator"))
                    .getOrThrow(message -> new IllegalStateException("Dimension " + entry.getKey() + ": " + message));
            ResourceLocation typeId = ResourceLocation.parse(json.get("type").getAsString());
            URL typeUrl = MinecraftServer.class.getClassLoader()
                    .getResource("data/" + typeId.getNamespace() + "/dimension_type/" + typeId.getPath() + ".json");
            if (typeUrl == null) {
                throw new IllegalStateException("Dimension type " + typeId + " not found on the class path");
            }
            JsonObject type = readJson(typeUrl);
            int height = type.get("height").getAsInt();
            // A missing logical_height defaults to the height, and a missing has_skylight defaults
            // to true. The game's dimension type codec requires both fields and rejects a file
            // without them.
            DimensionType dimensionType = new DimensionType(type.get("min_y").getAsInt(), height,
                    type.has("logical_height") ? type.get("logical_height").getAsInt() : height,
                    !type.has("has_skylight") || type.get("has_skylight").getAsBoolean());
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, entry.getKey());
            levels.put(key, new ServerLevel(this, key, dimensionType, generator));
        }
    }

    /** The one player joins as an operator (PlayerLoggedInEvent). */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name),
                ClientInformation.createDefault());
        return playerList.placeNewPlayer(player);
    }

    /** LevelEvent.Unload for each level, saved data written. */
    public void stop() {
        if (!running) {
            return;
        }
        // Stopping only saves each level's data storage and posts LevelEvent.Unload. NeoForge's
        // server also posts ServerStoppingEvent and ServerStoppedEvent, and the game saves chunks
        // and players, which never happens here.
        running = false;
        playerList.removeAll();
        for (ServerLevel level : levels.values()) {
            level.saveAll();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        if (ServerLifecycleHooks.getCurrentServer() == this) {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }

    // ---- ticking

    /** One server tick, then one client tick. */
    public void tickOnce() {
        tickServer(() -> true);
        clientTick.run();
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : List.copyOf(levels.values())) {
            if (tickCount % 20 == 0) {
                playerList.broadcastAll(new ClientboundSetTimePacket(level.getGameTime(), level.getDayTime(),
                        level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)), level.dimension());
            }
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
        playerList.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Set by the start: the client's tick after each server tick, and the client taking a (re)spawned player. */
    public void setClient(Runnable clientTick, Consumer<ServerPlayer> clientJoin) {
        this.clientTick = clientTick;
        this.clientJoin = clientJoin;
    }

    /** Called by the player list when the client's player joins or respawns. */
    public void clientJoin(ServerPlayer player) {
        clientJoin.accept(player);
    }

    // ---- commands and chat

    /** Runs a command line as the player (as the server when nobody is online). */
    public void runCommand(String line) {
        List<ServerPlayer> players = playerList.getPlayers();
        commands.performPrefixedCommand(players.isEmpty() ? createCommandSourceStack()
                : playerList.createCommandSourceStack(players.get(0)), line);
    }

    /** A typed line: '/' runs a command, anything else is chat to every player. */
    public void chat(String line) {
        if (line.startsWith("/")) {
            runCommand(line);
            return;
        }
        List<ServerPlayer> players = playerList.getPlayers();
        Component message = Component.literal("<" + (players.isEmpty() ? "Server" : players.get(0).getScoreboardName())
                + "> " + line);
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message);
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(message -> print("[Server] " + message.getString()),
                Vec3.atLowerCornerOf(overworld.getSharedSpawnPos()), overworld, 4, this, null);
    }

    public Commands getCommands() {
        return commands;
    }

    // ---- printed output

    /** Prints a line to standard output (and so into output()). */
    public void print(String line) {
        System.out.println(line);
    }

    /** Every line printed to standard output while this server is the running one. */
    public List<String> output() {
        return output;
    }

    private static final class Recording extends PrintStream {
        Recording(Recorder recorder) {
            super(recorder, true, StandardCharsets.UTF_8);
        }
    }

    /** Standard output passes through this once a server has started; each finished line is kept by the running server. */
    private static final class Recorder extends OutputStream {
        private final PrintStream out;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        Recorder(PrintStream out) {
            this.out = out;
        }

        @Override
        public synchronized void write(int b) {
            out.write(b);
            if (b == '\n') {
                String text = line.toString(StandardCharsets.UTF_8);
                line.reset();
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    server.output.add(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
                }
            } else {
                line.write(b);
            }
        }

        @Override
        public void flush() {
            out.flush();
        }
    }

    // ---- levels, players, files

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId());
    }

    // ---- class path resources

    /** Stand-in helper: data/<ns>/<folder>/<path><suffix> on the class path, by id <ns>:<path>, sorted. */
    public static Map<ResourceLocation, URL> listResources(String folder, String suffix) {
        Map<ResourceLocation, URL> found = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                Path data;
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    data = fs.getPath("data");
                } else {
                    data = Path.of(uri);
                }
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(suffix)).toList()) {
                                String path = dir.relativize(file).toString().replace('\\', '/');
                                found.putIfAbsent(ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                        path.substring(0, path.length() - suffix.length())), file.toUri().toURL());
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list data/*/" + folder, e);
        }
        return found;
    }

    private static JsonObject readJson(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + url, e);
        }
    }
}
