// Stand-in for Minecraft's client Main (the game can't be had here): starts singleplayer in one JVM. Loading (the FML
// stand-in) constructs each @Mod class found next to a META-INF/neoforge.mods.toml (or in the class path folders),
// registers the @EventBusSubscriber classes (IModBusEvent types to the mod bus), posts the registry events, payload
// registration, loads the configs and posts the client setup events; then the integrated server starts, one operator
// player joins, and the game ticks 20 times a second (each a server tick, then a client tick and frame) with standard
// input lines as chat or /commands.
// Game folder: ./run or the first argument. Tests: MinecraftServer server = Main.start(dir); server.tickOnce();
// server.runCommand("/mazeescape info"); server.output(); server.stop().
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Main {
    private static final String END_OF_INPUT = new String("end of input");
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean loaded;

    public static void main(String[] args) throws InterruptedException {
        // The game folder is taken as a bare first argument, whereas the game's Main reads it from
        // a --gameDir option.
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "run"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                // end of input
            }
            lines.add(END_OF_INPUT);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            server.tickOnce();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line == END_OF_INPUT) {
                    server.stop();
                    return;
                }
                if (!line.isBlank()) {
                    server.chat(line.strip());
                }
            }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } else {
                next = System.nanoTime();
            }
        }
    }

    /** Loads the mods (once per JVM) and the configs of gameDir, starts the server and lets one operator player join. */
    public static synchronized MinecraftServer start(Path gameDir) {
        boolean first = !loaded;
        if (first) {
            loadMods();
        }
        for (ModContainer mod : MODS) {
            for (Map.Entry<ModConfig.Type, ModConfigSpec> config : mod.getConfigs().entrySet()) {
                config.getValue().load(gameDir.resolve("config")
                        .resolve(mod.getModId() + "-" + config.getKey().extension() + ".toml"));
            }
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (first) {
            postToMods(new FMLClientSetupEvent());
            postToMods(new RegisterMenuScreensEvent(MenuScreens.SCREENS));
            postToMods(new RegisterGuiLayersEvent(minecraft.guiLayers.layers));
        }
        minecraft.disconnect();
        MinecraftServer server = new MinecraftServer(gameDir);
        server.setClient(() -> minecraft.runTick(true), minecraft::joinWorld);
        server.start();
        server.joinPlayer("Player");
        return server;
    }

    private static void postToMods(Event event) {
        for (ModContainer mod : MODS) {
            mod.getEventBus().post(event);
        }
    }

    private static void loadMods() {
        loaded = true;
        java.util.Objects.requireNonNull(NeoForge.EVENT_BUS); // NeoForge's class sets up the bus logging first
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : findAnnotated()) {
            if (type.isAnnotationPresent(Mod.class)) {
                ModContainer container = new ModContainer(type.getAnnotation(Mod.class).value());
                ModList.get().add(container);
                MODS.add(container);
                construct(type, container);
            }
            if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                subscribers.add(type);
            }
        }
        for (Class<?> type : subscribers) {
            String modId = type.getAnnotation(EventBusSubscriber.class).modid();
            for (ModContainer mod : MODS) {
                if (modId.isEmpty() || modId.equals(mod.getModId())) {
                    subscribe(type, mod.getEventBus());
                }
            }
        }
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.REGISTRY.stream().toList());
        registries.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        for (Registry<?> registry : registries) {
            postToMods(new RegisterEvent(registry.key(), registry));
        }
        postToMods(new RegisterPayloadHandlersEvent());
    }

    /** Blocks first, then items, then the rest in the order they were made. */
    private static int rank(Registry<?> registry) {
        return registry.key().equals(Registries.BLOCK) ? 0 : registry.key().equals(Registries.ITEM) ? 1 : 2;
    }

    private static void construct(Class<?> type, ModContainer container) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] params = constructor.getParameterTypes();
            for (int i = 0; i < params.length; i++) {
                // A parameter of any other type gets null here; FML refuses to construct a mod
                // whose constructor asks for a type it cannot supply.
                args[i] = params[i] == IEventBus.class ? container.getEventBus()
                        : params[i] == ModContainer.class ? container : params[i] == Dist.class ? Dist.CLIENT : null;
            }
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e);
        }
    }

    /** Static @SubscribeEvent methods: mod bus events (IModBusEvent) to the mod bus, the others to NeoForge.EVENT_BUS. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Non-static or wrongly shaped methods are skipped silently here, whereas NeoForge's
            // event bus rejects non-static @SubscribeEvent methods when a class is registered.
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            Consumer<Event> listener = event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            };
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, listener);
        }
    }

    // ---- finding the mod's classes

    private static List<Class<?>> findAnnotated() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> tomls = Main.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                roots.add(root(tomls.nextElement().toURI()).getParent().getParent());
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not look for mods", e);
        }
        if (System.getProperty("java.class.path") != null) {
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                Path path = Path.of(entry);
                if (Files.isDirectory(path)) {
                    roots.add(path);
                }
            }
        }
        byte[] mod = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.US_ASCII);
        byte[] subscriber = "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes(StandardCharsets.US_ASCII);
        List<String> names = new ArrayList<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/');
                    if (name.startsWith("net/minecraft/") || name.startsWith("net/neoforged/") || name.startsWith("com/mojang/")) {
                        continue;
                    }
                    byte[] bytes;
                    try (InputStream in = Files.newInputStream(file)) {
                        bytes = in.readAllBytes();
                    }
                    if (contains(bytes, mod) || contains(bytes, subscriber)) {
                        names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not scan " + root, e);
            }
        }
        Collections.sort(names);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, Main.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }

    /** The path of a class path resource, opening its jar as a file system when it is in one. */
    private static Path root(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) {
            return Path.of(uri);
        }
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        }
        return fs.getPath(uri.getSchemeSpecificPart().substring(uri.getSchemeSpecificPart().indexOf("!/") + 1));
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= bytes.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (bytes[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
