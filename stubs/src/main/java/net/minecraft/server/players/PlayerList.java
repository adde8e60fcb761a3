// Stand-in for Minecraft's PlayerList (the game can't be had here): the online players, login, ticking and respawn.
// A player's level, position, inventory and attachments are saved at logout in <world>/playerdata and read at login.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        // Gives an unmodifiable snapshot, unlike the game, which hands out its live list.
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Places a joining player where it logged out (else at the overworld spawn) and posts PlayerLoggedInEvent. */
    public ServerPlayer placeNewPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        Path file = dataFile(player);
        if (Files.exists(file)) {
            try {
                // Only the level, position, inventory and attachments come back; unlike the game,
                // health, experience, game mode, rotation and the player's other data are neither
                // saved nor restored.
                CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                ServerLevel saved = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.parse(tag.getString("Dimension"))));
                if (saved != null) {
                    level = saved;
                    player.setLevel(level);
                    ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
                    player.moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), 0.0F, 0.0F);
                }
                player.getInventory().load(tag.getList("Inventory", Tag.TAG_COMPOUND));
                player.deserializeAttachments(tag.getCompound("Attachments"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        level.addNewPlayer(player);
        players.add(player);
        server.clientJoin(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Ticks each living player (Player.tick posts PlayerTickEvent); a dead player waits for respawn. */
    public void tick() {
        for (ServerPlayer player : List.copyOf(players)) {
            if (!player.isRemoved() && !player.isDeadOrDying()) {
                player.tick();
            }
        }
    }

    /**
     * As the game does: a new ServerPlayer restored from the old one (everything when keepInventory, else what survives
     * death), placed at its respawn point (forced points exactly, others above the block) or the overworld spawn;
     * then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, Entity.RemovalReason reason) {
        players.remove(player);
        if (!player.isRemoved()) {
            player.serverLevel().removeEntity(player);
            player.setRemoved(reason);
        }
        ServerLevel level = player.getRespawnPosition() == null ? null : server.getLevel(player.getRespawnDimension());
        double x;
        double y;
        double z;
        float yaw = 0.0F;
        if (level != null) {
            // Unlike the game, this does not check that the bed or anchor still exists, and it
            // searches no free standing spot around it; a point that is not forced always puts the
            // player one block above.
            BlockPos pos = player.isRespawnForced() ? player.getRespawnPosition() : player.getRespawnPosition().above();
            x = pos.getX() + 0.5;
            y = pos.getY();
            z = pos.getZ() + 0.5;
            yaw = player.getRespawnAngle();
        } else {
            level = server.overworld();
            BlockPos spawn = level.getSharedSpawnPos();
            x = spawn.getX() + 0.5;
            y = spawn.getY();
            z = spawn.getZ() + 0.5;
        }
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile(), ClientInformation.createDefault());
        fresh.restoreFrom(player, keepInventory);
        fresh.moveTo(x, y, z, yaw, 0.0F);
        level.addNewPlayer(fresh);
        players.add(fresh);
        server.clientJoin(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepInventory));
        return fresh;
    }

    /** Sends the packet to every player in the dimension. */
    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer player : players) {
            if (player.level().dimension().equals(dimension)) {
                player.connection.send(packet);
            }
        }
    }

    /** Stand-in helper (the game's ServerPlayer.createCommandSourceStack): the player as an operator (level 4). */
    public CommandSourceStack createCommandSourceStack(ServerPlayer player) {
        return new CommandSourceStack(player::sendSystemMessage, player.position(), player.serverLevel(), 4, server, player);
    }

    /** Everyone logs out (PlayerLoggedOutEvent) when the server stops. */
    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            save(player);
            player.serverLevel().removeEntity(player);
            players.remove(player);
        }
    }

    private Path dataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", player.level().dimension().location().toString());
        ListTag pos = new ListTag();
        for (double value : new double[] {player.getX(), player.getY(), player.getZ()}) {
            pos.add(DoubleTag.valueOf(value));
        }
        tag.put("Pos", pos);
        tag.put("Inventory", player.getInventory().save(new ListTag()));
        tag.put("Attachments", player.serializeAttachments());
        try {
            Files.createDirectories(dataFile(player).getParent());
            NbtIo.writeCompressed(tag, dataFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
