// Stand-in for the game: a kind of geometry batch.
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType TRANSLUCENT = new RenderType();
    private static final RenderType DEBUG_FILLED_BOX = new RenderType();
    private static final RenderType LINES = new RenderType();

    private RenderType() {
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType debugFilledBox() {
        return DEBUG_FILLED_BOX;
    }

    public static RenderType lines() {
        return LINES;
    }
}
