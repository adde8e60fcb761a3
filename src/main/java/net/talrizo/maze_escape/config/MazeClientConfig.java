/*
 * Defines the client-side config spec, which has a single shake multiplier in the effects section,
 * so its key path is effects.cameraShake.
 */
package net.talrizo.maze_escape.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-only settings.
 */
public final class MazeClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue CAMERA_SHAKE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("effects");
        CAMERA_SHAKE = builder
                .comment("Strength multiplier for the camera shake near moving walls. 0 disables it.")
                .defineInRange("cameraShake", 1.0, 0.0, 2.0);
        builder.pop();

        // build runs after the define and pop, so the value belongs to the finished spec.
        SPEC = builder.build();
    }

    private MazeClientConfig() {}
}
