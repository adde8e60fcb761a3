// Stand-in for Minecraft's ServerPlayer (the game can't be had here): a connection-free player on the server.
// Host hooks (public statics, set them to redirect):
//   OUTPUT receives everything the player is shown: kind "chat", "actionbar", "title", "subtitle" or "advancement";
//     by default it prints "[kind] text" (text translated through the lang file) to standard output.
//   MENUS is told when the player's open menu changes: (player, menu, title) on open, (player, null, null) on close;
//     the client side opens or closes its screen from it.
// The host calls tick() once per server tick (Player.tick posts PlayerTickEvent.Pre/Post).
// Player actions the game runs: gameMode.useItemOn / useItem / destroyBlock / placeBlock, hurt, die, startSleepInBed,
// teleportTo(level, ...) (changing dimension posts PlayerChangedDimensionEvent), openMenu / closeContainer.
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Unit;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public static Output OUTPUT = (player, kind, text) -> System.out.println("[" + kind + "] " + text.getString());
    public static MenuListener MENUS = (player, menu, title) -> { };

    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private PlayerAdvancements advancements;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, level.getSharedSpawnPos(), 0.0f, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public PlayerAdvancements getAdvancements() { return advancements; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        OUTPUT.receive(this, overlay ? "actionbar" : "chat", message);
    }
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    public void sendSystemMessage(Component message, boolean overlay) { displayClientMessage(message, overlay); }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        if (isSleepingLongEnough()) {
            sleepThrough();
        }
    }

    /** The level's "everyone slept" check, run when a sleeper's timer is full: when every player of the level
     *  sleeps long enough, SleepFinishedTimeEvent sets the new day time (next morning) and everyone wakes. */
    private void sleepThrough() {
        ServerLevel level = serverLevel();
        List<ServerPlayer> players = level.players().stream().filter(p -> !p.isSpectator()).toList();
        if (!players.stream().allMatch(ServerPlayer::isSleepingLongEnough)) {
            return;
        }
        if (level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            long next = level.getDayTime() + 24000L;
            SleepFinishedTimeEvent event = new SleepFinishedTimeEvent(level, next - next % 24000L, level.getDayTime());
            level.setDayTime(NeoForge.EVENT_BUS.post(event).getNewTime());
        }
        players.forEach(p -> p.stopSleepInBed(false, false));
    }

    /** As the game does on respawn: this fresh player takes over what survives death from the old one (everything
     *  when keepEverything; the inventory and experience under keepInventory), its spawn point, advancements, the
     *  copy-on-death attachments and NeoForge's "PlayerPersisted" data. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        if (keepEverything || that.isSpectator() || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
                getInventory().setItem(slot, that.getInventory().getItem(slot));
            }
            getInventory().selected = that.getInventory().selected;
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        if (keepEverything) {
            setHealth(that.getHealth());
        }
        setRespawnPosition(that.respawnDimension, that.respawnPosition, that.respawnAngle, that.respawnForced, false);
        advancements = that.advancements;
        copyAttachmentsFrom(that, keepEverything);
        if (that.getPersistentData().contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", that.getPersistentData().getCompound("PlayerPersisted").copy());
        }
    }

    // ---- moving between levels
    /** Moves the player, into another level when it differs (posting PlayerChangedDimensionEvent). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (isSleeping()) {
            stopSleepInBed(true, true);
        }
        ServerLevel from = serverLevel();
        moveTo(x, y, z, yRot, xRot);
        if (level == from) {
            return;
        }
        from.removeEntity(this);
        setLevel(level);
        level.addDuringTeleport(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
    }

    // ---- respawn point
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced,
                                   boolean sendMessage) {
        if (pos == null) {
            respawnDimension = Level.OVERWORLD;
            respawnPosition = null;
            respawnAngle = 0.0f;
            respawnForced = false;
            return;
        }
        respawnDimension = dimension;
        respawnPosition = pos.immutable();
        respawnAngle = angle;
        respawnForced = forced;
    }
    public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public float getRespawnAngle() { return respawnAngle; }
    public boolean isRespawnForced() { return respawnForced; }

    // ---- sleeping
    /** Tries to sleep: the game's checks, then CanPlayerSleepEvent decides; on success the bed becomes the spawn point. */
    @Override
    public Either<BedSleepingProblem, Unit> startSleepInBed(BlockPos pos) {
        BedSleepingProblem problem = null;
        if (isSleeping() || !isAlive()) {
            problem = BedSleepingProblem.OTHER_PROBLEM;
        } else if (distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 9.0) {
            problem = BedSleepingProblem.TOO_FAR_AWAY;
        } else if (level().isDay()) {
            problem = BedSleepingProblem.NOT_POSSIBLE_NOW;
        } else if (!isCreative() && !level().getEntitiesOfClass(Monster.class, new AABB(pos).inflate(8.0, 5.0, 8.0)).isEmpty()) {
            problem = BedSleepingProblem.NOT_SAFE;
        }
        CanPlayerSleepEvent event = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(this, pos, problem));
        if (event.getProblem() != null) {
            return Either.left(event.getProblem());
        }
        setRespawnPosition(level().dimension(), pos, getYRot(), false, true);
        return super.startSleepInBed(pos);
    }

    // ---- menus
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        MENUS.changed(this, menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        AbstractContainerMenu open = containerMenu;
        super.closeContainer();
        if (open != inventoryMenu) {
            open.removed(this);
            MENUS.changed(this, null, null);
        }
    }

    @FunctionalInterface
    public interface Output {
        void receive(ServerPlayer player, String kind, Component text);
    }

    @FunctionalInterface
    public interface MenuListener {
        void changed(ServerPlayer player, AbstractContainerMenu menu, Component title);
    }
}
