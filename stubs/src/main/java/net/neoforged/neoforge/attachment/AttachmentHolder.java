// Stand-in for NeoForge's AttachmentHolder (NeoForge can't be had here): base class keeping attachments in a map (Entity extends it).
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault(this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }

    /** Stand-in helper for respawn (the game's restoreFrom): takes the other holder's attachments, all of them or the copyOnDeath ones. */
    public void copyAttachmentsFrom(AttachmentHolder other, boolean all) {
        other.attachments.forEach((type, value) -> {
            if (all || type.copyOnDeath()) {
                attachments.put(type, value);
            }
        });
    }

    /** Stand-in helper for saving a player: each serialized attachment as its codec's JSON, by registry id. */
    @SuppressWarnings("unchecked")
    public CompoundTag serializeAttachments() {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            if (type.codec() != null) {
                ((Codec<Object>) type.codec()).encodeStart(JsonOps.INSTANCE, value).result().ifPresent(json ->
                        tag.putString(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), json.toString()));
            }
        });
        return tag;
    }

    /** Stand-in helper for loading a player: the attachments that serializeAttachments wrote. */
    @SuppressWarnings("unchecked")
    public void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<Object> type = (AttachmentType<Object>) NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.codec() != null) {
                type.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(tag.getString(key))).result()
                        .ifPresent(value -> attachments.put(type, value));
            }
        }
    }
}
