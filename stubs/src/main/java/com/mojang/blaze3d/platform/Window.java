// Stand-in for the game: the game window, with its GUI-scaled size.
package com.mojang.blaze3d.platform;

public final class Window {
    private int guiScaledWidth = 480;
    private int guiScaledHeight = 270;

    /**
     * A fixed handle; the game returns its GLFW window.
     */
    public long getWindow() {
        return 1L;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public void setGuiScaledSize(int width, int height) {
        guiScaledWidth = width;
        guiScaledHeight = height;
    }
}
