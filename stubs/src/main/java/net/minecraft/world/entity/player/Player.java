// Stand-in for the game: a player, with position, view, main-hand item, game mode and permission level.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    private final GameProfile gameProfile;
    private final Body body;
    private Level level;

    protected Player(GameProfile gameProfile, Level level) {
        this(gameProfile, level, new Body());
    }

    /** The client's player shares its server player's body, standing in for the game's syncing. */
    protected Player(Player shared, Level level) {
        this(shared.gameProfile, level, shared.body);
    }

    private Player(GameProfile gameProfile, Level level, Body body) {
        this.gameProfile = gameProfile;
        this.level = level;
        this.body = body;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return body.position;
    }

    public void setPos(double x, double y, double z) {
        body.position = new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(body.position);
    }

    public Vec3 getEyePosition() {
        // Always adds the standing eye height of 1.62. In the game the eye height changes with
        // pose, such as when crouching.
        return body.position.add(new Vec3(0, 1.62, 0));
    }

    public float getYRot() {
        return body.yRot;
    }

    public float getXRot() {
        return body.xRot;
    }

    public void setRot(float yRot, float xRot) {
        body.yRot = yRot;
        body.xRot = Math.max(-90, Math.min(90, xRot));
    }

    /** Yaw 0 looks south (+Z), 90 west; pitch 90 looks straight down. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(body.yRot);
        double pitch = Math.toRadians(body.xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public ItemStack getMainHandItem() {
        return body.mainHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        // An off-hand stack is ignored here, while the game puts it in the off-hand slot.
        if (hand == InteractionHand.MAIN_HAND) {
            body.mainHand = stack;
        }
    }

    public boolean isCreative() {
        return body.creative;
    }

    public boolean hasPermissions(int permissionLevel) {
        return body.permissionLevel >= permissionLevel;
    }

    public void setGameMode(boolean creative, int permissionLevel) {
        body.creative = creative;
        body.permissionLevel = permissionLevel;
    }

    /** Shows a line in chat, or on the action bar above the hotbar. */
    public abstract void displayClientMessage(Component message, boolean actionBar);

    private static final class Body {
        private Vec3 position = new Vec3(0.5, 64, 0.5);
        private float yRot;
        private float xRot;
        private ItemStack mainHand = ItemStack.EMPTY;
        private boolean creative;
        private int permissionLevel;
    }
}
