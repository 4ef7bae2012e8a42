// Stand-in for the game: the properties a block's states have.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition {
    private final List<Property<?>> properties;

    /**
     * Keeps no owner or states, unlike the game's.
     */
    public StateDefinition(List<Property<?>> properties) {
        this.properties = List.copyOf(properties);
    }

    public Property<?> getProperty(String name) {
        return properties.stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }
}
