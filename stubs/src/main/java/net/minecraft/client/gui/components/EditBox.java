// Stand-in for the game: a one-line text box with a length limit, typed into at its end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    /**
     * Position and size are ignored here; the game keeps them for drawing and clicks.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(message);
    }

    public String getValue() {
        return value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            setValue(value.substring(0, length));
        }
    }

    /** The hint shows only in an empty box that is drawn; the console shows the value. */
    public void setHint(Component hint) {
    }

    public void setEditable(boolean value) {
        editable = value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** Typing: ignored when read-only, cut at the length limit. */
    public void insertText(String text) {
        if (editable) {
            setValue(value + text.substring(0, Math.min(text.length(), maxLength - value.length())));
        }
    }

    /** Backspace, count times. */
    public void deleteChars(int count) {
        if (editable) {
            setValue(value.substring(0, Math.max(0, value.length() - count)));
        }
    }
}
