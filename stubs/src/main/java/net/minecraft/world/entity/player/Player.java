// Stand-in for Minecraft's Player (the game can't be had here): inventory, menus, experience fields, sleeping,
// dropping items, and tick() posting PlayerTickEvent.Pre/Post around the living tick as NeoForge does.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int sleepCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0f);
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        containerMenu = inventoryMenu;
    }

    public Inventory getInventory() { return inventory; }
    public GameProfile getGameProfile() { return gameProfile; }
    public String getScoreboardName() { return gameProfile.getName(); }
    public abstract boolean isCreative();
    @Override
    public abstract boolean isSpectator();
    /** Gliding with elytra is not modelled; stopping it does nothing. */
    public void stopFallFlying() { }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }

    /** What the player is shown (chat when overlay is false, the action bar when true); ServerPlayer prints it. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }
    public void closeContainer() { containerMenu = inventoryMenu; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly) { return drop(stack, throwRandomly, false); }
    /** Drops a stack in front of the player as an item entity (picked up again after two seconds). */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        // Both flags are ignored and the item gets no motion; the game throws it forward or
        // randomly and, with retainOwnership, records the thrower.
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        dropItemEntity(item);
        return item;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Creative or spectator mode replaces the abilities' invulnerable flag, and the game rules
        // turning off fall, fire, drowning or freeze damage are not checked.
        return super.isInvulnerableTo(source) || ((isCreative() || isSpectator()) && !source.bypassesInvulnerability());
    }

    @Override
    protected void dropEquipment() {
        // Items with Curse of Vanishing drop too; the game destroys them first.
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            inventory.dropAll();
        }
    }

    @Override
    protected void tickDeath() {
        // Only the timer advances; the game's LivingEntity also removes the entity once it reaches
        // 20.
        deathTime++;
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (isSleeping()) {
            sleepCounter = Math.min(100, sleepCounter + 1);
            if (!level().isClientSide()) {
                CanContinueSleepingEvent event = new CanContinueSleepingEvent(this,
                        level().isDay() ? BedSleepingProblem.NOT_POSSIBLE_NOW : null);
                if (!NeoForge.EVENT_BUS.post(event).mayContinueSleeping()) {
                    stopSleepInBed(false, true);
                }
            }
        } else if (sleepCounter > 0) {
            sleepCounter = sleepCounter + 1 >= 110 ? 0 : sleepCounter + 1;
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    // ---- sleeping
    public Either<BedSleepingProblem, Unit> startSleepInBed(BlockPos pos) {
        startSleeping(pos);
        sleepCounter = 0;
        return Either.right(Unit.INSTANCE);
    }

    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        stopSleeping();
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    public boolean isSleepingLongEnough() { return isSleeping() && sleepCounter >= 100; }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE
    }
}
