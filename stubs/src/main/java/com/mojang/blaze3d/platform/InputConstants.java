// Stand-in for the game: key input; the stand-in game marks the keys that are held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    public enum Type {
        KEYSYM
    }

    private InputConstants() {
    }

    /**
     * Ignores the window, unlike the game, which asks GLFW about it.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    /** The name the controls screen shows for a key. */
    public static String keyName(int key) {
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) {
            return String.valueOf((char) key);
        }
        return key == GLFW.GLFW_KEY_ENTER ? "Enter" : "Key " + key;
    }
}
