package net.talrizo.maze_escape.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Оборачивает ванильное свойство {@code minecraft:angle} компаса: пока
 * {@link SandstormClient#intensity()} не ниже {@link #SPIN_THRESHOLD},
 * стрелка вращается и дрожит вместо обычного направления; в остальное
 * время работает ванильная функция.
 */
@EventBusSubscriber(modid = "maze_escape", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MazeItemProperties {
    /** Ванильное свойство угла стрелки компаса. */
    private static final ResourceLocation ANGLE = ResourceLocation.withDefaultNamespace("angle");

    /** Ниже этой интенсивности шторма компас работает как обычно. */
    private static final float SPIN_THRESHOLD = 0.30F;
    /** Скорость вращения в оборотах за тик. */
    private static final double SPIN_SPEED = 0.045;
    /** Частота дрожи иглы в радианах за тик. */
    private static final double WOBBLE_SPEED = 0.21;
    /** Амплитуда дрожи иглы (доли оборота). */
    private static final double WOBBLE_STRENGTH = 0.25;

    private MazeItemProperties() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the registration on the main thread after parallel setup.
        event.enqueueWork(() -> {
            // Captures the vanilla function before replacing it, so the wrapper can delegate to
            // it.
            var vanilla = ItemProperties.getProperty(new ItemStack(Items.COMPASS), ANGLE);
            // Without a vanilla angle property the compass is left unchanged.
            if (vanilla == null) return;
            ItemProperties.register(Items.COMPASS, ANGLE, (stack, level, entity, seed) -> {
                float intensity = SandstormClient.intensity();
                if (intensity < SPIN_THRESHOLD) return vanilla.call(stack, level, entity, seed);
                // Вращение по игровому времени плюс синусоидальная дрожь, сдвинутая на seed.
                ClientLevel clientLevel = Minecraft.getInstance().level;
                // With no level, time is 0 and only the seed offset moves the wobble.
                long time = clientLevel == null ? 0L : clientLevel.getGameTime();
                // Example: 0.045 turns per tick completes one turn in about 22 ticks.
                double spin = (time * SPIN_SPEED
                        + Math.sin((time + seed) * WOBBLE_SPEED) * WOBBLE_STRENGTH);
                // приводим к доле оборота в [0, 1)
                return Mth.positiveModulo((float) spin, 1.0F);
            });
        });
    }
}
