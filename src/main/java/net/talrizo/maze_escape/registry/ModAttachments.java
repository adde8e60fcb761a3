package net.talrizo.maze_escape.registry;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "maze_escape");

    /**
     * Per-player maze data (MazePlayers, MazeAdvancements), an empty tag until first written. It
     * is saved with the player and copied to the new player entity on death, because
     * MazePlayers.onRespawn reads it after a death.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CompoundTag>> MAZE_PLAYER =
            ATTACHMENT_TYPES.register("maze_player",
                    () -> AttachmentType.builder(() -> new CompoundTag())
                            .serialize(CompoundTag.CODEC)
                            .copyOnDeath()
                            .build());

    private ModAttachments() {
    }
}
