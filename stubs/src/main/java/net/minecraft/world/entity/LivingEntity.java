// Stand-in for Minecraft's LivingEntity (the game can't be had here): health, attributes, effects, item use,
// hurt(...) posting LivingDamageEvent.Pre/Post and die(...) posting LivingDeathEvent, then the drops and LivingDropsEvent
// as NeoForge 21.1 does. No armor maths, knockback, AI or movement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * Keeps health, attributes, effects and item use as plain state and runs damage through hurt,
 * actuallyHurt and die in that order; unlike NeoForge, no LivingIncomingDamageEvent, shield check
 * or totem of undying stands between a hit and death.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Brain<?> brain = new Brain<>();
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int invulnerableTime;
    protected float lastHurt;
    protected int lastHurtByPlayerTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private BlockPos sleepingPos;
    /** Drops collected while dying (NeoForge's capture list), null otherwise. */
    protected List<ItemEntity> capturedDrops;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    // ---- attributes and health
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute.value(),
                a -> new AttributeInstance(attribute, getType().defaultAttribute(attribute, a.getDefaultValue())));
    }
    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0f, Math.min(health, getMaxHealth())); }
    public boolean isDeadOrDying() { return health <= 0.0f; }
    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0f; }
    public Brain<?> getBrain() { return brain; }

    // ---- effects
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public boolean canBeAffected(MobEffectInstance instance) { return true; }
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }
    /**
     * Posts no MobEffectEvent and applies none of the effect's attribute modifiers, both of which
     * the game does when an effect is added.
     */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (!canBeAffected(instance)) {
            return false;
        }
        MobEffectInstance old = activeEffects.get(instance.getEffect().value());
        if (old == null) {
            activeEffects.put(instance.getEffect().value(), instance);
            return true;
        }
        return old.update(instance);
    }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }
    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }
    /** Removes the effects the cure (milk, a totem ...) clears; effects with no such cure stay. */
    public boolean removeEffectsCuredBy(EffectCure cure) {
        return activeEffects.values().removeIf(e -> e.getCures().contains(cure));
    }
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick(this, () -> { })) {
                it.remove();
            }
        }
    }

    // ---- equipment and hands
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);
    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // ---- using items (eating, drinking)
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    /**
     * No LivingEntityUseItemEvent.Start is posted, so a listener cannot cancel the use or change
     * its time, and the tick loop posts no Tick event either.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }
    /** Finishes the item in use (the game calls it when the use time runs out): posts LivingEntityUseItemEvent.Finish. */
    public void completeUsingItem() {
        if (useItem.isEmpty()) {
            return;
        }
        ItemStack before = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, before, useItemRemaining, result);
        NeoForge.EVENT_BUS.post(finish);
        result = finish.getResultStack();
        if (result != getItemInHand(usedHand)) {
            setItemInHand(usedHand, result);
        }
        stopUsingItem();
    }
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // ---- sleeping
    public boolean isSleeping() { return sleepingPos != null; }
    public void startSleeping(BlockPos pos) {
        sleepingPos = pos.immutable();
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
    }
    public void stopSleeping() {
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    // ---- damage and death
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() && !source.bypassesInvulnerability(); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only removal shields from damage here, and a source that bypasses invulnerability still
        // reaches a removed entity; the game refuses every hit on a removed entity and also checks
        // the invulnerable flag and fire or fall immunity.
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) {
            return false;
        }
        if (isSleeping()) {
            stopSleeping();
        }
        float dealt;
        if (invulnerableTime > 10 && !source.bypassesCooldown()) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
            dealt = amount;
        }
        if (source.getEntity() instanceof Player) {
            lastHurtByPlayerTime = 100;
        }
        actuallyHurt(source, dealt);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        DamageContainer container = new DamageContainer(source, amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float damage = Math.max(0.0f, container.getNewDamage());
        if (damage > 0.0f) {
            setHealth(getHealth() - damage);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    /** Death: LivingDeathEvent (cancelable), then the drops, collected and handed to LivingDropsEvent. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (getHealth() <= 0.0f) {
                setHealth(1.0f);
            }
            return;
        }
        dead = true;
        setHealth(0.0f);
        stopSleeping();
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        setPose(Pose.DYING);
    }

    /**
     * No loot table and no experience: only what dropCustomDeathLoot and dropEquipment add reaches
     * the event.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        capturedDrops = new ArrayList<>();
        dropCustomDeathLoot(level, source, lastHurtByPlayerTime > 0);
        dropEquipment();
        List<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, lastHurtByPlayerTime > 0);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
            for (ItemEntity drop : event.getDrops()) {
                level.addFreshEntity(drop);
            }
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    /** Drops a stack at the entity's feet (into the capture list while dying). */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        // Half a block up, while the game's spawnAtLocation(stack) uses no height offset.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 0.5, getZ(), stack);
        item.setDefaultPickUpDelay();
        dropItemEntity(item);
        return item;
    }

    protected void dropItemEntity(ItemEntity item) {
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level().addFreshEntity(item);
        }
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        }
        tickEffects();
        brain.tick();
        if (isUsingItem()) {
            if (!ItemStack.isSameItem(getItemInHand(usedHand), useItem)) {
                stopUsingItem();
            } else if (--useItemRemaining <= 0) {
                completeUsingItem();
            }
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }
}
