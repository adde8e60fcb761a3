// Stand-in for Minecraft's TrialSpawnerBlockEntity (the game can't be had here): a simple trial run kept in the block's
// STATE: players near wake it, it spawns its mob (two at a time, six in all plus two per extra player), and once all
// are dead it goes through the reward states to COOLDOWN (no reward items; thirty minutes, then it waits again).
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.TrialSpawnerBlock;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerState;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Runs a fixed trial from serverTick and keeps the phase in the block's STATE property. A living
 * player within 14 blocks who is not in creative or spectator mode starts a run of 6 mobs plus 2
 * per extra player. They spawn on ticks divisible by 20 while fewer than two are alive. Once all
 * have spawned and died, the spawner passes through the reward states 40 ticks apart, then cools
 * down for 36000 ticks. Unlike Minecraft, no rewards drop and no spawner settings are read.
 */
public class TrialSpawnerBlockEntity extends BlockEntity {
    private static final int RANGE = 14, COOLDOWN = 36000, EJECT_DELAY = 40;
    private EntityType<?> entityType;
    private final List<Entity> alive = new ArrayList<>();
    private int spawned, total;
    private long nextStep;

    public TrialSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.TRIAL_SPAWNER, pos, state);
    }

    public void setEntityId(EntityType<?> type, RandomSource random) {
        entityType = type;
        setChanged();
    }

    public TrialSpawnerState getState() { return getBlockState().getValue(TrialSpawnerBlock.STATE); }

    private void setState(TrialSpawnerState state) {
        BlockState next = level.getBlockState(worldPosition).setValue(TrialSpawnerBlock.STATE, state);
        level.setBlock(worldPosition, next, 3);
        setBlockState(next);
    }

    /** Run by the level each server tick through TrialSpawnerBlock.getTicker. */
    public void serverTick() {
        if (!(level instanceof ServerLevel server) || entityType == null) return;
        long now = server.getGameTime();
        List<Player> players = server.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(RANGE),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator());
        alive.removeIf(e -> !e.isAlive() || e.isRemoved());
        switch (getState()) {
            case INACTIVE -> setState(TrialSpawnerState.WAITING_FOR_PLAYERS);
            case WAITING_FOR_PLAYERS -> {
                if (!players.isEmpty()) {
                    spawned = 0;
                    total = 6 + 2 * (players.size() - 1);
                    setState(TrialSpawnerState.ACTIVE);
                }
            }
            case ACTIVE -> {
                if (spawned >= total && alive.isEmpty()) {
                    nextStep = now + EJECT_DELAY;
                    setState(TrialSpawnerState.WAITING_FOR_REWARD_EJECTION);
                } else if (spawned < total && alive.size() < 2 && now % 20 == 0) {
                    spawnOne(server);
                }
            }
            case WAITING_FOR_REWARD_EJECTION -> {
                if (now >= nextStep) {
                    nextStep = now + EJECT_DELAY;
                    setState(TrialSpawnerState.EJECTING_REWARD);
                }
            }
            case EJECTING_REWARD -> {
                if (now >= nextStep) {
                    nextStep = now + COOLDOWN;
                    setState(TrialSpawnerState.COOLDOWN);
                }
            }
            case COOLDOWN -> {
                if (now >= nextStep) setState(TrialSpawnerState.WAITING_FOR_PLAYERS);
            }
        }
    }

    private void spawnOne(ServerLevel server) {
        Entity entity = entityType.create(server);
        if (entity == null) return;
        RandomSource random = server.getRandom();
        entity.moveTo(worldPosition.getX() + 0.5 + random.nextInt(5) - 2, worldPosition.getY() + 1,
                worldPosition.getZ() + 0.5 + random.nextInt(5) - 2, random.nextFloat() * 360f, 0f);
        server.addFreshEntity(entity);
        alive.add(entity);
        spawned++;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        entityType = tag.contains("EntityId") ? BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("EntityId"))) : null;
        nextStep = tag.getLong("NextStep");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (entityType != null) tag.putString("EntityId", BuiltInRegistries.ENTITY_TYPE.getKey(entityType).toString());
        tag.putLong("NextStep", nextStep);
    }
}
