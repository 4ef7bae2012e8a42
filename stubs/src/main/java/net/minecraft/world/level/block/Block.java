// Stand-in for the game: a block type with its states' properties and default state.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;

    private final StateDefinition stateDefinition;
    private final BlockState defaultState;

    public Block() {
        this(List.of());
    }

    /** The default state takes each property's first possible value. */
    protected Block(List<Property<?>> properties) {
        this.stateDefinition = new StateDefinition(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        properties.forEach(property -> values.put(property, property.getPossibleValues().get(0)));
        this.defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
