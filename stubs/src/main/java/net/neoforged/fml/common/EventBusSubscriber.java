// Stand-in for FML's @EventBusSubscriber (FML can't be had here): static @SubscribeEvent methods of the class are registered at loading.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    String modid() default "";

    /** Since FML 4.0.40 events are routed by type (IModBusEvent to the mod bus); this is kept for its shape. */
    Bus bus() default Bus.GAME;

    enum Bus { GAME, MOD }
}
