package dev.evvano.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * One block state of a palette, kept as the block's registry id and its property values by name, so
 * it can be read in a game that lacks the block.
 */
public record PaletteEntry(ResourceLocation blockId, Map<String, String> properties) {
    public PaletteEntry {
        // Map.copyOf rejects null names and values and keeps no order, which is why encode sorts
        // the properties.
        properties = Map.copyOf(properties);
    }

    public static PaletteEntry from(BlockState state) {
        // Values are stored by their text names so the entry does not depend on this game having
        // the block.
        Map<String, String> properties = new LinkedHashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> value : state.getValues().entrySet()) {
            properties.put(value.getKey().getName(), valueName(value.getKey(), value.getValue()));
        }
        return new PaletteEntry(BuiltInRegistries.BLOCK.getKey(state.getBlock()), properties);
    }

    /**
     * Empty when this game has no block with the id. Otherwise the default state with each stored
     * property applied; names or values the block does not have are left at their default.
     */
    public Optional<BlockState> resolve() {
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(blockId);
        if (block.isEmpty()) {
            return Optional.empty();
        }
        BlockState state = block.get().defaultBlockState();
        for (Map.Entry<String, String> value : properties.entrySet()) {
            // Properties are matched by name; a name the block lacks is skipped, not an error.
            Property<?> property = block.get().getStateDefinition().getProperty(value.getKey());
            if (property != null) {
                state = withValue(state, property, value.getValue());
            }
        }
        return Optional.of(state);
    }

    /**
     * The cast holds because the value comes from the state's own entry for this property.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String valueName) {
        // Value text the property does not accept leaves the state unchanged.
        return property.getValue(valueName).map(value -> state.setValue(property, value)).orElse(state);
    }
}
