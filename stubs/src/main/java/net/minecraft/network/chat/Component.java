// Stand-in for the game: chat text, a piece with a style followed by its siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this piece and all of its siblings. */
    String getString();

    MutableComponent copy();
}
