// Stand-in for the game: the GUI font; GuiGraphics keeps text instead of drawing it.
package net.minecraft.client.gui;

public class Font {
}
