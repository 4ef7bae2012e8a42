// Stand-in for the game: the camera, at the client player's eyes and looking where the player looks.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    public Vec3 getPosition() {
        return Minecraft.getInstance().player.getEyePosition();
    }

    public Vector3f getLookVector() {
        Vec3 look = Minecraft.getInstance().player.getLookAngle();
        return new Vector3f((float) look.x, (float) look.y, (float) look.z);
    }
}
