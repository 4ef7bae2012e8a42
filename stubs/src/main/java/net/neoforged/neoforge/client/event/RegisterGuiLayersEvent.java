// Stand-in for the game: posted on the mod bus so mods add HUD layers, drawn in registration order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final List<LayeredDraw.Layer> layers = new ArrayList<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        // The id is ignored here; the game's event keys each layer by it.
        layers.add(layer);
    }

    public List<LayeredDraw.Layer> getLayers() {
        return layers;
    }
}
