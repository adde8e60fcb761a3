// Stand-in for NeoForge's RegisterGuiLayersEvent (mod bus): adds HUD layers to the ordered list it was given.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

/**
 * An anchor id not in the list, or an id already in it, throws IllegalArgumentException before
 * anything is inserted.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<GuiLayerManager.NamedLayer> layers;

    public RegisterGuiLayersEvent(List<GuiLayerManager.NamedLayer> layers) {
        this.layers = layers;
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        add(indexOf(other) + 1, id, layer);
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(id)) return i;
        throw new IllegalArgumentException("Unknown GUI layer " + id);
    }

    private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (GuiLayerManager.NamedLayer named : layers) {
            if (named.name().equals(id)) throw new IllegalArgumentException("GUI layer registered twice: " + id);
        }
        layers.add(index, new GuiLayerManager.NamedLayer(id, layer));
    }
}
