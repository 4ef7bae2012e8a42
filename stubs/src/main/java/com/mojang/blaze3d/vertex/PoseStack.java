// Stand-in for the game: the render transform stack; nothing is drawn.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(double x, double y, double z) {
    }
}
