package net.talrizo.maze_escape.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.glade.BoxLid;
import net.talrizo.maze_escape.registry.ModAttachments;

/**
 * Tracks players going into and out of the maze dimension.
 *
 * <p>Entering the maze stores the player's respawn point and, when separate
 * inventories are enabled, stows their inventory, experience and effects and
 * hands them back their maze inventory; leaving does the reverse. While in the
 * maze, the player respawns at the maze's arrival point.</p>
 *
 * <p>The player's position before entering is remembered, and {@link #leave}
 * returns them there, or to the overworld spawn if that place is unknown.</p>
 */
public final class MazePlayers {
    private static final String IN_MAZE = "inMaze";
    private static final String OUTSIDE = "outside";
    private static final String MAZE_INVENTORY = "mazeInventory";
    private static final String SPAWN = "spawn";
    private static final String RETURN_DIM = "returnDim";
    private static final String RETURN_X = "returnX";
    private static final String RETURN_Y = "returnY";
    private static final String RETURN_Z = "returnZ";
    private static final String RETURN_YAW = "returnYaw";

    /** Delay passed to the box lid before it opens for a player. */
    private static final int RESPAWN_LID_DELAY = 40;

    private MazePlayers() {}

    public static boolean isInMaze(ServerPlayer player) {
        return data(player).getBoolean(IN_MAZE);
    }

    /**
     * Remember where the player is standing, in whatever dimension that is, so
     * {@link #leave} can bring them back. Does nothing while they are in the maze.
     */
    public static void recordReturn(ServerPlayer player) {
        CompoundTag data = data(player);
        // Both the flag and the current dimension are checked, so a return point never lies inside
        // the maze.
        if (data.getBoolean(IN_MAZE) || player.level().dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }

        data.putString(RETURN_DIM, player.level().dimension().location().toString());
        data.putDouble(RETURN_X, player.getX());
        data.putDouble(RETURN_Y, player.getY());
        data.putDouble(RETURN_Z, player.getZ());
        data.putFloat(RETURN_YAW, player.getYRot());
        // The attachment is written back explicitly after every change.
        save(player, data);
    }

    /** Take the player home — to where they walked in from, or to the overworld spawn. */
    public static void leave(ServerPlayer player) {
        CompoundTag data = data(player);
        ServerLevel target = null;

        if (data.contains(RETURN_DIM, Tag.TAG_STRING)) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(data.getString(RETURN_DIM)));
            target = player.server.getLevel(key);
        }

        // Either no return point was recorded, or the dimension it names does not
        // exist or is the maze. Either way, fall back to the overworld spawn.
        if (target == null || target.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            ServerLevel overworld = player.server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            // The heightmap gives the first free block above the surface, and the +0.5 offsets
            // centre the player on the spawn block.
            int y = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.getX(), spawn.getZ());
            player.teleportTo(overworld, spawn.getX() + 0.5, y, spawn.getZ() + 0.5, player.getYRot(), player.getXRot());
            return;
        }

        // Yaw comes from the record; pitch keeps the player's current value.
        player.teleportTo(target,
                data.getDouble(RETURN_X),
                data.getDouble(RETURN_Y),
                data.getDouble(RETURN_Z),
                data.getFloat(RETURN_YAW),
                player.getXRot());
    }

    /** Enter or exit the maze when a player changes dimension in either direction. */
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        boolean toMaze = event.getTo().equals(MazeDimensions.MAZE_LEVEL);
        boolean fromMaze = event.getFrom().equals(MazeDimensions.MAZE_LEVEL);

        // Moves within the maze, or between two other dimensions, change nothing.
        if (toMaze && !fromMaze) {
            enterMaze(player);
        } else if (fromMaze && !toMaze) {
            exitMaze(player);
        }
    }

    /** A player logging in inside the box gets the box lid opened for them. */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.level().dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }

        // find may return null, and the lid only opens for players standing inside the box.
        MazeWorld world = MazeChunkGenerator.find(player.serverLevel());
        if (world != null && BoxLid.isInBox(player.blockPosition())) {
            world.boxLid().requestOpen(RESPAWN_LID_DELAY);
        }
    }

    /**
     * Respawning in the maze opens the box lid; respawning outside it while still
     * marked as in the maze counts as leaving the maze.
     */
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Any respawn in the maze opens the lid, wherever the player lands.
        if (player.level().dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            ServerLevel maze = player.serverLevel();
            MazeWorld world = MazeChunkGenerator.find(maze);
            if (world != null) {
                world.boxLid().requestOpen(RESPAWN_LID_DELAY);
            }
            return;
        }

        // For example, when the forced maze respawn point is not used, the flag is still set and
        // the outside inventory must be returned.
        if (isInMaze(player)) {
            exitMaze(player);
        }
    }

    private static void enterMaze(ServerPlayer player) {
        CompoundTag data = data(player);
        // Entering twice would overwrite the stored outside inventory with maze items.
        if (data.getBoolean(IN_MAZE)) {
            return;
        }

        // Taken before setMazeSpawn replaces the respawn point.
        data.put(SPAWN, spawnSnapshot(player));

        if (MazeConfig.SEPARATE_INVENTORIES.get()) {
            // The snapshot must come before clear, or the outside inventory is lost.
            data.put(OUTSIDE, snapshot(player));
            clear(player);

            // On the first entry there is no maze inventory, so the player starts empty.
            if (data.contains(MAZE_INVENTORY, Tag.TAG_COMPOUND)) {
                restore(player, data.getCompound(MAZE_INVENTORY));
            }
        } else {
            // With separate inventories off, items left under the maze key by an earlier
            // separate-inventory session are merged in. Only items come back, not experience or
            // effects.
            giveBack(player, data, MAZE_INVENTORY);
        }

        // The flag is set and saved before setMazeSpawn, which does not touch the data.
        data.putBoolean(IN_MAZE, true);
        save(player, data);
        setMazeSpawn(player);
    }

    private static void exitMaze(ServerPlayer player) {
        CompoundTag data = data(player);
        if (!data.getBoolean(IN_MAZE)) {
            return;
        }

        if (MazeConfig.SEPARATE_INVENTORIES.get()) {
            if (MazeConfig.KEEP_MAZE_INVENTORY.get()) {
                // Snapshotted before clear, so the maze inventory is kept for the next entry.
                data.put(MAZE_INVENTORY, snapshot(player));
            } else {
                data.remove(MAZE_INVENTORY);
            }
            clear(player);

            if (data.contains(OUTSIDE, Tag.TAG_COMPOUND)) {
                restore(player, data.getCompound(OUTSIDE));
            }
            // Dropped even when absent, so a stale snapshot is never restored twice.
            data.remove(OUTSIDE);
        } else {
            // Returns items stowed under the outside key while separate inventories were still on.
            giveBack(player, data, OUTSIDE);
        }

        // A missing spawn key yields an empty compound, which clears the respawn point.
        restoreSpawn(player, data.getCompound(SPAWN));
        data.remove(SPAWN);
        data.putBoolean(IN_MAZE, false);
        save(player, data);
    }

    /** Give back whatever was stored under the key, then forget it. */
    private static void giveBack(ServerPlayer player, CompoundTag data, String key) {
        if (!data.contains(key, Tag.TAG_COMPOUND)) {
            return;
        }

        ListTag items = data.getCompound(key).getList("items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            // Entries that parse as empty are skipped.
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), items.getCompound(i));
            if (stack.isEmpty()) {
                continue;
            }
            // If it does not fit, it is dropped at the player's feet rather than
            // deleted.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }

        data.remove(key);
    }

    private static CompoundTag snapshot(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        // Inventory.save records slot numbers; restore puts items back in the same slots, while
        // giveBack ignores slots and adds them wherever they fit.
        tag.put("items", player.getInventory().save(new ListTag()));
        tag.putInt("xpLevel", player.experienceLevel);
        tag.putInt("xpTotal", player.totalExperience);
        tag.putFloat("xpProgress", player.experienceProgress);

        ListTag effects = new ListTag();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            effects.add(effect.save());
        }
        tag.put("effects", effects);

        return tag;
    }

    private static void clear(ServerPlayer player) {
        // Experience fields are reset directly, so no level-change side effects run.
        player.getInventory().clearContent();
        player.experienceLevel = 0;
        player.totalExperience = 0;
        player.experienceProgress = 0.0F;
        player.removeAllEffects();
    }

    private static void restore(ServerPlayer player, CompoundTag tag) {
        // load replaces the current contents, which is why clear runs first.
        player.getInventory().load(tag.getList("items", Tag.TAG_COMPOUND));
        player.experienceLevel = tag.getInt("xpLevel");
        player.totalExperience = tag.getInt("xpTotal");
        player.experienceProgress = tag.getFloat("xpProgress");

        // Decode every stored effect first, skipping unreadable ones, then apply them.
        List<MobEffectInstance> effects = new ArrayList<>();
        ListTag list = tag.getList("effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // load returns null for an effect it cannot read, for example one that is no longer
            // registered.
            MobEffectInstance effect = MobEffectInstance.load(list.getCompound(i));
            if (effect != null) {
                effects.add(effect);
            }
        }
        for (MobEffectInstance effect : effects) {
            player.addEffect(effect);
        }
    }

    private static CompoundTag spawnSnapshot(ServerPlayer player) {
        CompoundTag spawn = new CompoundTag();
        BlockPos pos = player.getRespawnPosition();
        // With no respawn point, the tag stays empty, and leaving the maze clears the respawn
        // point.
        if (pos != null) {
            spawn.putString("dim", player.getRespawnDimension().location().toString());
            spawn.putLong("pos", pos.asLong());
            spawn.putFloat("angle", player.getRespawnAngle());
            spawn.putBoolean("forced", player.isRespawnForced());
        }
        return spawn;
    }

    private static void restoreSpawn(ServerPlayer player, CompoundTag spawn) {
        if (!spawn.contains("pos", Tag.TAG_LONG) || !spawn.contains("dim", Tag.TAG_STRING)) {
            // No respawn point was saved, so clear it and they respawn on the
            // world's own spawn point.
            player.setRespawnPosition(Level.OVERWORLD, null, 0.0F, false, false);
            return;
        }

        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(spawn.getString("dim")));
        player.setRespawnPosition(dimension, BlockPos.of(spawn.getLong("pos")), spawn.getFloat("angle"), spawn.getBoolean("forced"), false);
    }

    private static void setMazeSpawn(ServerPlayer player) {
        ServerLevel maze = player.server.getLevel(MazeDimensions.MAZE_LEVEL);
        MazeWorld world = maze == null ? null : MazeChunkGenerator.find(maze);
        BlockPos arrival = world == null ? null : world.state().arrival();
        if (arrival == null) {
            // The maze or its arrival point is not known yet; fall back to a
            // fixed point above the origin.
            arrival = new BlockPos(0, 41, 0);
        }
        // Forced, so the player respawns here without a bed or anchor.
        player.setRespawnPosition(MazeDimensions.MAZE_LEVEL, arrival, 0.0F, true, false);
    }

    private static CompoundTag data(ServerPlayer player) {
        // The returned tag is mutated in place and then stored again through save.
        return player.getData(ModAttachments.MAZE_PLAYER);
    }

    private static void save(ServerPlayer player, CompoundTag data) {
        player.setData(ModAttachments.MAZE_PLAYER, data);
    }
}
