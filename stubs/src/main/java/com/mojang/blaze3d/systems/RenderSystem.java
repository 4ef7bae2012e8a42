// Stand-in for the game: render state; nothing is drawn.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void depthMask(boolean write) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
