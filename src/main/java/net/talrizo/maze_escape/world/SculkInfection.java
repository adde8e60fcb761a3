/*
 * Runs a staged infection as a custom mob effect whose amplifier is the stage, from 0 to
 * MAX_STAGE. Damage from a Warden tagged as a watcher infects the victim or raises their stage.
 * Every 20 ticks each infected player may escalate when the effect is about to run out, shows
 * symptoms, and from stage 1 may pass stage 0 on to nearby players. Eating a golden or enchanted
 * golden apple removes the effect and awards an advancement. setStage is how infect, escalation
 * and spreading rewrite the effect, so the stage and its duration are set together.
 */
package net.talrizo.maze_escape.world;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.talrizo.maze_escape.config.MazeConfig;
import net.talrizo.maze_escape.registry.ModEffects;

public final class SculkInfection {
    public static final int MAX_STAGE = 2;
    private static final String CURED_ADVANCEMENT = "maze/cured";
    private static final int SPREAD_MIN_STAGE = 1;
    private static final double SPREAD_RADIUS = 2.5;
    private static final int TICK_INTERVAL = 20;
    private static final int DAMAGE_INTERVAL = 80;
    /**
     * A finite effect with 40 ticks or less left escalates, and since checks run every 20 ticks,
     * one check always falls inside this margin before it expires.
     */
    private static final int ESCALATE_MARGIN = 40;

    // duration of the hidden side effects, refreshed every TICK_INTERVAL ticks
    private static final int SIDE_EFFECT_TICKS = 40;

    private static final int DARKNESS_TICKS = 60;
    /**
     * Indexed by stage, so it needs MAX_STAGE + 1 entries; stage 0 has a 5% chance per check.
     */
    private static final float[] DARKNESS_CHANCE = {0.05f, 0.1f, 0.15f};

    private static final float DAMAGE = 1.0f;
    private static final float MIN_HEALTH = 1.0f;

    private SculkInfection() {
    }

    public static void onDamage(LivingDamageEvent.Post event) {
        if (!MazeConfig.INFECTION_ENABLED.get()) {
            return;
        }
        // A hit reduced to zero damage, for example fully blocked, does not infect.
        if (event.getNewDamage() <= 0) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof Warden warden)) {
            return;
        }
        // Only wardens carrying this tag infect, so other wardens' hits are ignored.
        if (!warden.getTags().contains("maze_escape.watcher")) {
            return;
        }

        infect(victim);
    }

    public static void onItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack item = event.getItem();
        // Curing works only after the apple is fully eaten, and only when the effect is present.
        if (!item.is(Items.GOLDEN_APPLE) && !item.is(Items.ENCHANTED_GOLDEN_APPLE)) {
            return;
        }
        if (!player.hasEffect(ModEffects.SCULK_INFECTION)) {
            return;
        }

        player.removeEffect(ModEffects.SCULK_INFECTION);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8f, 1.4f);
        player.displayClientMessage(Component.translatable("message.maze_escape.infection_cured")
                .withStyle(ChatFormatting.GREEN), true);
        MazeAdvancements.award(player, CURED_ADVANCEMENT);
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // All periodic work runs on ticks divisible by 20, which also makes the 80-tick damage
        // check below fire every fourth pass.
        if (player.tickCount % TICK_INTERVAL != 0) {
            return;
        }

        MobEffectInstance active = player.getEffect(ModEffects.SCULK_INFECTION);
        if (active == null) {
            return;
        }

        // Clamping keeps a higher amplifier, for example one set by a command, from indexing past
        // DARKNESS_CHANCE.
        int stage = Math.min(active.getAmplifier(), MAX_STAGE);

        // Escalation replaces the effect with a fresh full duration, and stage 2 is infinite, so
        // it only ends by curing.
        if (stage < MAX_STAGE && active.endsWithin(ESCALATE_MARGIN)) {
            stage++;
            setStage(player, stage);
            player.displayClientMessage(Component.translatable("message.maze_escape.infection_spreads")
                    .withStyle(ChatFormatting.DARK_AQUA), true);
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SCULK_BLOCK_SPREAD, SoundSource.PLAYERS, 1f, 0.7f);
        }

        applySymptoms(player, stage);

        if (stage >= SPREAD_MIN_STAGE) {
            spreadToNearby(player);
        }
    }

    public static void infect(ServerPlayer player) {
        MobEffectInstance current = player.getEffect(ModEffects.SCULK_INFECTION);
        // A first hit gives stage 0 and later hits add one up to the cap, so amplifier 1 becomes 2
        // and amplifier 2 stays at 2.
        int stage = current == null ? 0 : Math.min(current.getAmplifier() + 1, MAX_STAGE);
        setStage(player, stage);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SCULK_CLICKING, SoundSource.PLAYERS, 1f, 0.8f);
    }

    private static void spreadToNearby(ServerPlayer carrier) {
        double chance = MazeConfig.INFECTION_SPREAD_CHANCE.get();
        if (chance <= 0) {
            return;
        }

        double radiusSq = SPREAD_RADIUS * SPREAD_RADIUS;
        // The inflated box only gathers candidates; the squared distance check below trims them to
        // a sphere of radius 2.5 without taking a square root.
        java.util.List<ServerPlayer> nearby = carrier.serverLevel().getEntitiesOfClass(
                ServerPlayer.class, carrier.getBoundingBox().inflate(SPREAD_RADIUS));

        for (ServerPlayer other : nearby) {
            if (other == carrier || other.isSpectator() || other.isCreative()) {
                continue;
            }
            if (other.distanceToSqr(carrier) > radiusSq) {
                continue;
            }
            // Players who are already infected are skipped, so spreading never raises anyone's
            // stage.
            if (other.hasEffect(ModEffects.SCULK_INFECTION)) {
                continue;
            }
            // nextDouble lies in [0, 1), so each eligible player rolls once per 20-tick pass, and
            // a chance of 1 or more always infects.
            if (other.getRandom().nextDouble() >= chance) {
                continue;
            }

            setStage(other, 0);
            other.displayClientMessage(Component.translatable("message.maze_escape.infection_caught")
                    .withStyle(ChatFormatting.DARK_AQUA), true);
            other.serverLevel().playSound(null, other.getX(), other.getY(), other.getZ(),
                    SoundEvents.SCULK_CLICKING, SoundSource.PLAYERS, 1f, 0.8f);
        }
    }

    private static void setStage(ServerPlayer player, int stage) {
        // Lower stages last the configured seconds times 20 ticks, for example 60 seconds gives
        // 1200 ticks.
        int duration = stage >= MAX_STAGE
                ? MobEffectInstance.INFINITE_DURATION
                : MazeConfig.INFECTION_STAGE_SECONDS.get() * 20;

        // Removing first makes the new instance replace the old one outright, instead of being
        // merged with it in a way that could keep the old duration or amplifier.
        player.removeEffect(ModEffects.SCULK_INFECTION);
        // The effect is shown with particles and an icon, unlike the hidden side effects.
        player.addEffect(new MobEffectInstance(ModEffects.SCULK_INFECTION, duration, stage,
                false, true, true));
    }

    private static void applySymptoms(ServerPlayer player, int stage) {
        // The particle count grows with the stage: 1 at stage 0 and 3 at stage 2.
        player.serverLevel().sendParticles(ParticleTypes.SCULK_SOUL,
                player.getX(), player.getY() + 1.0, player.getZ(),
                1 + stage, 0.3, 0.5, 0.3, 0.01);

        if (player.getRandom().nextFloat() < DARKNESS_CHANCE[stage]) {
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, DARKNESS_TICKS, 0,
                    false, false, false));
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.PLAYERS, 0.6f, 0.8f);
        }

        if (stage >= 1) {
            player.addEffect(hidden(MobEffects.MOVEMENT_SLOWDOWN, stage - 1));
            player.addEffect(hidden(MobEffects.DIG_SLOWDOWN, 0));
        }

        if (stage >= 2) {
            player.addEffect(hidden(MobEffects.WEAKNESS, 0));
            player.addEffect(hidden(MobEffects.HUNGER, 0));

            if (player.tickCount % DAMAGE_INTERVAL == 0 && canHurt(player)) {
                player.hurt(player.damageSources().magic(), DAMAGE);
            }
        }
    }

    private static boolean canHurt(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) {
            return false;
        }
        // without lethal infection the damage never takes the player below MIN_HEALTH
        if (!MazeConfig.INFECTION_LETHAL.get()) {
            // With 1 damage and a floor of 1, health 2.5 is hurt down to 1.5, while health 2.0 is
            // spared.
            return player.getHealth() > MIN_HEALTH + DAMAGE;
        }
        return true;
    }

    private static MobEffectInstance hidden(Holder<MobEffect> effect, int amplifier) {
        // Hidden effects last 40 ticks and are refreshed every 20, so they never lapse while the
        // stage holds and wear off within two seconds once it drops.
        return new MobEffectInstance(effect, SIDE_EFFECT_TICKS, amplifier, false, false, false);
    }
}
