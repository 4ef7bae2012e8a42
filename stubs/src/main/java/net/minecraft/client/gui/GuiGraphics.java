// Stand-in for the game: draws nothing but keeps the text it is given, so a screen or HUD can be read back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final List<String> text = new ArrayList<>();

    /**
     * The game's GuiGraphics takes the client and a buffer source and reads its size from the
     * window; here the size is passed in.
     */
    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public List<String> getText() {
        return text;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void drawCenteredString(Font font, String line, int x, int y, int color) {
        text.add(line);
    }

    public void drawCenteredString(Font font, Component line, int x, int y, int color) {
        text.add(line.getString());
    }

    public void drawString(Font font, String line, int x, int y, int color, boolean dropShadow) {
        text.add(line);
    }
}
