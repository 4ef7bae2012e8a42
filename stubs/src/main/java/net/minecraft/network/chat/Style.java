// Stand-in for the game: the colour, weight and click and hover actions of chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Holds only four fields, with the colour as a ChatFormatting rather than the game's TextColor.
 */
public record Style(ChatFormatting color, Boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withColor(ChatFormatting value) {
        return new Style(value, bold, clickEvent, hoverEvent);
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent value) {
        return new Style(color, bold, value, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent value) {
        return new Style(color, bold, clickEvent, value);
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
