// Stand-in for the game: the system clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    /**
     * Kept in memory, unlike the game, which uses the system clipboard.
     */
    public void setClipboard(String text) {
        clipboard = text;
    }
}
