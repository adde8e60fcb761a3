// Stand-in for Minecraft's Mob (the game can't be had here): equipment with drop chances, target, persistence,
// finalizeSpawn. No AI or pathfinding (getNavigation() stops nothing).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Holds equipment, drop chances, target and spawn flags for a mob that never moves or thinks.
 */
public abstract class Mob extends LivingEntity {
    private final ItemStack[] equipment = new ItemStack[EquipmentSlot.values().length];
    private final float[] dropChances = new float[EquipmentSlot.values().length];
    private final PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean spawnCancelled;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        java.util.Arrays.fill(equipment, ItemStack.EMPTY);
        java.util.Arrays.fill(dropChances, 0.085f);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment[slot.ordinal()]; }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment[slot.ordinal()] = stack; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances[slot.ordinal()] = chance; }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setSpawnCancelled(boolean cancelled) { spawnCancelled = cancelled; }
    public boolean isSpawnCancelled() { return spawnCancelled; }
    public PathNavigation getNavigation() { return navigation; }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment[slot.ordinal()];
            float chance = dropChances[slot.ordinal()];
            // No looting bonus or curse-of-vanishing check, and a drop keeps full durability,
            // where the game damages a drop that is not guaranteed.
            if (!stack.isEmpty() && (chance > 1.0f || (recentlyHit && getRandom().nextFloat() < chance))) {
                spawnAtLocation(stack);
                equipment[slot.ordinal()] = ItemStack.EMPTY;
            }
        }
    }
}
