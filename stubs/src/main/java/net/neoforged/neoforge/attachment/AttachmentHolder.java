// Stand-in for NeoForge's AttachmentHolder (NeoForge can't be had here): base class keeping attachments in a map (Entity extends it).
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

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
}
