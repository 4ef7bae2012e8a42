// Stand-in for the game: what hovering over chat text shows.
package net.minecraft.network.chat;

public final class HoverEvent {
    /** The console shows no hover text, so nothing is kept. */
    public <T> HoverEvent(Action<T> action, T value) {
    }

    public static final class Action<T> {
        /**
         * Only SHOW_TEXT exists here; the game also has item and entity actions.
         */
        public static final Action<Component> SHOW_TEXT = new Action<>();

        private Action() {
        }
    }
}
