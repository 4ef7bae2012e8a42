// Stand-in for the game: a named key binding that counts its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final int key;
    private int clickCount;

    /** The name and category are shown on the controls screen, which the stand-in does not have. */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
        ALL.add(this);
    }

    /** Drops every click not yet consumed, as the game does when a screen opens. */
    public static void releaseAll() {
        ALL.forEach(mapping -> mapping.clickCount = 0);
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scanCode) {
        return keysym == key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.keyName(key));
    }
}
