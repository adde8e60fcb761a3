/*
 * The mod loader builds this class once, passing the mod's own event bus and container. The
 * constructor wires everything up front and keeps no state of its own. It attaches each deferred
 * register and the network setup to the mod bus, and registers one common and one client config
 * spec. It then subscribes static handlers on the global NeoForge game bus covering world
 * generation, commands, level and chunk events, protection, spawning, sleep, loot, puzzles and the
 * player lifecycle.
 */
package net.talrizo.maze_escape;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.talrizo.maze_escape.bunker.Bunker;
import net.talrizo.maze_escape.bunker.BunkerProtection;
import net.talrizo.maze_escape.command.MazeCommands;
import net.talrizo.maze_escape.complex.ComplexBosses;
import net.talrizo.maze_escape.complex.ComplexFinale;
import net.talrizo.maze_escape.complex.ComplexGate;
import net.talrizo.maze_escape.config.MazeClientConfig;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.WardenWatchers;
import net.talrizo.maze_escape.maze.glade.GladeGrowth;
import net.talrizo.maze_escape.maze.loot.ChestRefill;
import net.talrizo.maze_escape.maze.puzzle.Puzzles;
import net.talrizo.maze_escape.maze.sector.TimedWalls;
import net.talrizo.maze_escape.maze.waypoint.Waypoints;
import net.talrizo.maze_escape.network.MazeNetwork;
import net.talrizo.maze_escape.registry.ModAttachments;
import net.talrizo.maze_escape.registry.ModBiomeSources;
import net.talrizo.maze_escape.registry.ModBlockEntities;
import net.talrizo.maze_escape.registry.ModBlocks;
import net.talrizo.maze_escape.registry.ModChunkGenerators;
import net.talrizo.maze_escape.registry.ModCreativeTabs;
import net.talrizo.maze_escape.registry.ModEffects;
import net.talrizo.maze_escape.registry.ModItems;
import net.talrizo.maze_escape.registry.ModMenus;
import net.talrizo.maze_escape.scorch.ScorchDangers;
import net.talrizo.maze_escape.scorch.ScorchIntel;
import net.talrizo.maze_escape.world.ElevatorRides;
import net.talrizo.maze_escape.world.MazeEvents;
import net.talrizo.maze_escape.world.MazeFarming;
import net.talrizo.maze_escape.world.MazeGeneration;
import net.talrizo.maze_escape.world.MazePlayers;
import net.talrizo.maze_escape.world.MazeProtection;
import net.talrizo.maze_escape.world.MazeSleep;
import net.talrizo.maze_escape.world.MazeSpawnRules;
import net.talrizo.maze_escape.world.SculkInfection;

/** Mod entry point — registers the deferred registers, configs and event listeners. */
@Mod(MazeEscape.MOD_ID)
public class MazeEscape {

    public static final String MOD_ID = "maze_escape";

    /**
     * Deferred registers have to be attached here, during construction, so that their entries are
     * created when the registry events fire on the mod bus. Attaching them after those events has
     * no effect.
     */
    public MazeEscape(IEventBus modEventBus, ModContainer modContainer) {
        // Each call only hooks a register onto the mod bus. The entries themselves are built
        // later, when the registry events run.
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModCreativeTabs.TABS.register(modEventBus);
        ModChunkGenerators.CHUNK_GENERATORS.register(modEventBus);
        ModBiomeSources.BIOME_SOURCES.register(modEventBus);
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        // Goes on the mod bus, not the game bus, because network payload registration is a mod-bus
        // event. addListener works out which event to listen for from the handler's parameter
        // type.
        modEventBus.addListener(MazeNetwork::register);

        // COMMON config is loaded on both client and server.
        modContainer.registerConfig(ModConfig.Type.COMMON, MazeConfig.SPEC);
        // CLIENT config is loaded only on the physical client.
        modContainer.registerConfig(ModConfig.Type.CLIENT, MazeClientConfig.SPEC);

        // From here on, handlers go on the game bus. Server-about-to-start fires before the
        // server's levels are created, so this is the first of these hooks to run for a world.
        NeoForge.EVENT_BUS.addListener(MazeGeneration::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(MazeCommands::register);
        NeoForge.EVENT_BUS.addListener(MazeEvents::onLevelLoad);
        NeoForge.EVENT_BUS.addListener(MazeEvents::onLevelTick);
        NeoForge.EVENT_BUS.addListener(MazeEvents::onChunkLoad);
        // Chunk load has two handlers, this one and MazeEvents::onChunkLoad, so both run for every
        // loaded chunk.
        NeoForge.EVENT_BUS.addListener(TimedWalls::onChunkLoad);
        // Lever use is handled separately by both ElevatorRides and Bunker.
        NeoForge.EVENT_BUS.addListener(ElevatorRides::onLeverUse);
        NeoForge.EVENT_BUS.addListener(ElevatorRides::onServerTick);
        NeoForge.EVENT_BUS.addListener(Bunker::onLeverUse);
        NeoForge.EVENT_BUS.addListener(Puzzles::onKeyUse);
        NeoForge.EVENT_BUS.addListener(Bunker::onDeath);
        // Block break, block place, explosion, ender pearl and chorus fruit events each get a
        // Bunker handler here and a second maze handler registered further down.
        NeoForge.EVENT_BUS.addListener(BunkerProtection::onBreak);
        NeoForge.EVENT_BUS.addListener(BunkerProtection::onPlace);
        NeoForge.EVENT_BUS.addListener(BunkerProtection::onExplosion);
        NeoForge.EVENT_BUS.addListener(BunkerProtection::onEnderPearl);
        NeoForge.EVENT_BUS.addListener(BunkerProtection::onChorusFruit);
        NeoForge.EVENT_BUS.addListener(ScorchDangers::onItemFinish);
        NeoForge.EVENT_BUS.addListener(MazeProtection::onBreak);
        NeoForge.EVENT_BUS.addListener(MazeProtection::onPlace);
        NeoForge.EVENT_BUS.addListener(MazeProtection::onBucket);
        NeoForge.EVENT_BUS.addListener(MazeProtection::onExplosion);
        NeoForge.EVENT_BUS.addListener(MazeProtection::onPiston);
        NeoForge.EVENT_BUS.addListener(MazeProtection::onEnderPearl);
        NeoForge.EVENT_BUS.addListener(MazeProtection::onChorusFruit);
        NeoForge.EVENT_BUS.addListener(MazeProtection::onRightClickBlock);
        // Mob finalize-spawn is handled twice, by MazeProtection and then by MazeSpawnRules.
        NeoForge.EVENT_BUS.addListener(MazeProtection::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(MazeSpawnRules::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(MazeFarming::onFarmlandTrample);
        NeoForge.EVENT_BUS.addListener(WardenWatchers::onDrops);
        // SculkInfection reacts to damage, to finished item use and to each player tick.
        NeoForge.EVENT_BUS.addListener(SculkInfection::onDamage);
        NeoForge.EVENT_BUS.addListener(SculkInfection::onItemFinish);
        NeoForge.EVENT_BUS.addListener(SculkInfection::onPlayerTick);
        // Three separate hooks together cover sleeping: whether a player may sleep, whether they
        // may keep sleeping, and what happens when sleep finishes.
        NeoForge.EVENT_BUS.addListener(MazeSleep::onCanSleep);
        NeoForge.EVENT_BUS.addListener(MazeSleep::onSleepFinished);
        NeoForge.EVENT_BUS.addListener(MazeSleep::onContinueSleeping);
        NeoForge.EVENT_BUS.addListener(ChestRefill::onOpen);
        NeoForge.EVENT_BUS.addListener(GladeGrowth::onLoad);
        NeoForge.EVENT_BUS.addListener(GladeGrowth::onUnload);
        NeoForge.EVENT_BUS.addListener(Waypoints::onUse);
        NeoForge.EVENT_BUS.addListener(ComplexGate::onUse);
        NeoForge.EVENT_BUS.addListener(ComplexBosses::onDeath);
        NeoForge.EVENT_BUS.addListener(ComplexFinale::onDeath);
        NeoForge.EVENT_BUS.addListener(ComplexFinale::onUse);
        NeoForge.EVENT_BUS.addListener(ScorchIntel::onUseItem);
        // Dimension change, respawn and login are the three player-lifecycle events handled by
        // MazePlayers.
        NeoForge.EVENT_BUS.addListener(MazePlayers::onChangedDimension);
        NeoForge.EVENT_BUS.addListener(MazePlayers::onRespawn);
        NeoForge.EVENT_BUS.addListener(MazePlayers::onLogin);
    }
}
