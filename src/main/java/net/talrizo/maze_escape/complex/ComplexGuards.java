/*
 * Every 100 ticks, adds hostile mobs around non-creative, non-spectator players within radius 260
 * of the complex. Inside the HQ footprint, populate may add one mob on the player's regular floor.
 * Outside it, spawn adds up to two armoured illagers on open ground in the ring from radius 52 up
 * to 256. Each path counts nearby mobs by its own entity tag, so only mobs spawned here count
 * toward the caps.
 */
package net.talrizo.maze_escape.complex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.talrizo.maze_escape.maze.MazeWorld;

/**
 * Spawns Aegis Guards (armoured illagers) around players in the complex, and mobs on the
 * regular HQ floors.
 */
public final class ComplexGuards {
    /**
     * Tag that marks outdoor guards; tick counts only monsters carrying it.
     */
    public static final String TAG = "maze_escape.aegis_guard";

    private static final int INTERVAL = 100;
    private static final int MAX_NEARBY = 6;
    private static final int PER_WAVE = 2;
    private static final double COUNT_RANGE = 64.0;
    private static final int MIN_DISTANCE = 24;
    private static final int DISTANCE_SPREAD = 18;
    private static final int ATTEMPTS = 6;
    private static final float PILLAGER_CHANCE = 0.4F;
    private static final float DROP_CHANCE = 0.05F;

    // HQ floor garrison.
    private static final String HQ_TAG = "maze_escape.hq_mob";
    private static final double HQ_COUNT_RANGE = 24.0;
    private static final int HQ_MAX_NEARBY = 5;
    private static final int HQ_ATTEMPTS = 10;
    private static final int HQ_SPREAD = 18;
    private static final int HQ_MIN_DISTANCE = 8;

    private ComplexGuards() {
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        if (level.getGameTime() % INTERVAL != 0) return;
        ComplexLayout layout = world.scorch().complex();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isCreative()) continue;
            // Players at radius 260 or more are skipped; guards themselves are placed only below
            // radius 256.
            if (layout.radius(player.getBlockX(), player.getBlockZ()) >= 260.0) continue;
            if (ComplexHQ.covers(layout, player.getBlockX(), player.getBlockZ())) {
                int floor = hqFloor(player.getBlockY());
                // Floor 0, boss floors and crown floors get no garrison, and neither does a player
                // below floor 0, for whom hqFloor returns -1.
                if (floor > 0 && !ComplexHQ.isBossOrCrown(floor)) {
                    populate(level, player, floor, level.random);
                }
                continue;
            }
            AABB area = player.getBoundingBox().inflate(COUNT_RANGE);
            int nearby = level.getEntitiesOfClass(Monster.class, area,
                    mob -> mob.getTags().contains(TAG)).size();
            // Spawns at most PER_WAVE per wave without passing MAX_NEARBY. With 5 tagged guards
            // nearby one is tried, with 6 or more none, and with 0 two. Each try can still fail to
            // find a spot.
            for (int i = nearby; i < Math.min(MAX_NEARBY, nearby + PER_WAVE); i++) {
                spawn(level, layout, player, level.random);
            }
        }
    }

    private static int hqFloor(int y) {
        // Searches down from the second-to-last floor and returns the highest floor whose standing
        // height floorY + 1 is at or below y, or -1 below floor 0. The last FLOORS entry is never
        // returned.
        for (int floor = ComplexHQ.FLOORS.length - 2; floor >= 0; floor--) {
            if (y >= ComplexHQ.floorY(floor) + 1) return floor;
        }
        return -1;
    }

    /** Spawns at most one mob near the player on a regular HQ floor, unless enough are already close. */
    private static void populate(ServerLevel level, ServerPlayer player, int floor, RandomSource random) {
        // Counts tagged HQ mobs in a box reaching 24 blocks out horizontally but only 4
        // vertically.
        AABB area = player.getBoundingBox().inflate(HQ_COUNT_RANGE, 4.0, HQ_COUNT_RANGE);
        int nearby = level.getEntitiesOfClass(Mob.class, area, mob -> mob.getTags().contains(HQ_TAG)).size();
        if (nearby >= HQ_MAX_NEARBY) return;
        // Sections split at the boss floors: below BOSS_FLOORS[0] is section 1, below
        // BOSS_FLOORS[1] is section 2, and anything higher is section 3.
        int section = floor < ComplexHQ.BOSS_FLOORS[0] ? 1 : floor < ComplexHQ.BOSS_FLOORS[1] ? 2 : 3;
        int y = ComplexHQ.floorY(floor) + 1;
        for (int attempt = 0; attempt < HQ_ATTEMPTS; attempt++) {
            // Offsets fall in -18 to 18 on each axis. Spots closer than 8 blocks horizontally to
            // the player are rejected below.
            int x = player.getBlockX() + random.nextInt(HQ_SPREAD * 2 + 1) - HQ_SPREAD;
            int z = player.getBlockZ() + random.nextInt(HQ_SPREAD * 2 + 1) - HQ_SPREAD;
            double dx = x - player.getX();
            double dz = z - player.getZ();
            if (dx * dx + dz * dz < HQ_MIN_DISTANCE * HQ_MIN_DISTANCE) continue;
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.isLoaded(pos)) continue;
            // Needs a solid full block below and no collision at foot or head height.
            if (!level.getBlockState(pos.below()).isSolidRender(level, pos.below())) continue;
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) continue;
            if (!level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) continue;

            EntityType<? extends Mob> type = hqType(section, random);
            Mob mob = type.create(level);
            // A failed create ends this call without further attempts.
            if (mob == null) return;
            mob.moveTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0F, 0.0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
            mob.addTag(HQ_TAG);
            // Illagers picked here get the same name and iron armour as outdoor guards.
            if (mob instanceof AbstractIllager) {
                mob.setCustomName(Component.translatable("entity.maze_escape.aegis_guard"));
                mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
                mob.setDropChance(EquipmentSlot.HEAD, DROP_CHANCE);
                mob.setDropChance(EquipmentSlot.CHEST, DROP_CHANCE);
            }
            level.addFreshEntity(mob);
            return;
        }
    }

    /** Picks the mob type for an HQ floor by its section. */
    private static EntityType<? extends Mob> hqType(int section, RandomSource random) {
        // Each of the section's three types has a one-in-three chance.
        int roll = random.nextInt(3);
        return switch (section) {
            case 1 -> roll == 0 ? EntityType.VINDICATOR : roll == 1 ? EntityType.ZOMBIE_VILLAGER : EntityType.ZOMBIE;
            case 2 -> roll == 0 ? EntityType.VINDICATOR : roll == 1 ? EntityType.PILLAGER : EntityType.HUSK;
            default -> roll == 0 ? EntityType.PILLAGER : roll == 1 ? EntityType.WITCH : EntityType.SKELETON;
        };
    }

    private static void spawn(ServerLevel level, ComplexLayout layout, ServerPlayer player, RandomSource random) {
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Each try picks a random angle and a distance of 24 to 41 blocks from the player.
            int distance = MIN_DISTANCE + random.nextInt(DISTANCE_SPREAD);
            int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
            double r = layout.radius(x, z);
            if (r >= 256.0) continue;
            if (r < 52.0) continue;
            // Only checks that the column's chunk is loaded.
            if (!level.isLoaded(new BlockPos(x, 0, z))) continue;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The heightmap gives the y just above the highest motion-blocking block, so only
            // columns whose top such block sits at y 43 qualify. Anything higher or lower rejects
            // the column.
            if (y != 44) continue;

            // 40% of guards are pillagers, the rest vindicators.
            EntityType<? extends AbstractIllager> type =
                    random.nextFloat() < PILLAGER_CHANCE ? EntityType.PILLAGER : EntityType.VINDICATOR;
            AbstractIllager guard = type.create(level);
            if (guard == null) return;
            guard.moveTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0F, 0.0F);
            guard.finalizeSpawn(level, level.getCurrentDifficultyAt(guard.blockPosition()),
                    MobSpawnType.EVENT, null);
            guard.addTag(TAG);
            guard.setCustomName(Component.translatable("entity.maze_escape.aegis_guard"));
            guard.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            guard.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
            // Each armour piece drops with a 5% chance.
            guard.setDropChance(EquipmentSlot.HEAD, DROP_CHANCE);
            guard.setDropChance(EquipmentSlot.CHEST, DROP_CHANCE);
            level.addFreshEntity(guard);
            return;
        }
    }
}
