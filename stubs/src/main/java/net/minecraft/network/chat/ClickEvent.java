// Stand-in for the game: what clicking chat text does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    /**
     * Only RUN_COMMAND exists here; the game has more actions.
     */
    public enum Action {
        RUN_COMMAND
    }

    public String getValue() {
        return value;
    }
}
