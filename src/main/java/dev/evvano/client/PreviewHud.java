/*
 * Draws a heads-up panel for the active blueprint preview. The panel is a translucent, outlined
 * box at the top of the screen showing the rotated size, rotation, origin, key hints and the
 * collision count from the last world render. When the camera points at a block that could not be
 * resolved, a red label under the crosshair names it. All data is read from the single
 * PreviewState. Nothing is drawn when no preview is active, no player exists, or the GUI is
 * hidden.
 */
package dev.evvano.client;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PreviewHud {

    private PreviewHud() {
    }

    public static void render(GuiGraphics graphics, DeltaTracker partialTick) {
        PreviewState preview = PreviewState.get();
        Minecraft minecraft = Minecraft.getInstance();
        if (preview == null || minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // The panel is at most 590 wide but keeps an 8-pixel margin on each side. On a 400-wide
        // GUI it becomes 384 wide, with x = (400 - 384) / 2 = 8.
        int panelWidth = Math.min(590, width - 16);
        int x = (width - panelWidth) / 2;
        int y = 7;
        int panelHeight = 58;
        graphics.fill(x, y, x + panelWidth, y + panelHeight, 0xA0101822);
        graphics.renderOutline(x, y, panelWidth, panelHeight, 0xCC45D6FF);

        // Width and depth come from PreviewState, which asks the current rotation for them, so the
        // title follows each turn.
        String title = "BLUEPRINT PREVIEW  |  " + preview.width() + " x " + preview.height() + " x "
                + preview.depth() + "  |  Rotation " + preview.rotation().degrees() + " degrees";
        graphics.drawCenteredString(minecraft.font, title, width / 2, y + 5, 0x7DE4FF);
        graphics.drawCenteredString(
                minecraft.font,
                "Origin " + preview.origin().toShortString() + "  |  Arrows move X/Z  |  Page Up/Down move Y",
                width / 2,
                y + 18,
                0xE8F7FF);
        graphics.drawCenteredString(
                minecraft.font,
                key(ClientBootstrap.ROTATE) + " rotate  |  " + key(ClientBootstrap.MOVE_TO_CROSSHAIR)
                        + " move to crosshair  |  " + key(ClientBootstrap.PLACE) + " place  |  "
                        + key(ClientBootstrap.CANCEL) + " cancel",
                width / 2,
                y + 30,
                0xD6E6EC);
        graphics.drawCenteredString(
                minecraft.font,
                "Blue: available  Orange: collision  Red: missing  |  Collisions: "
                        + preview.collisionCount(),
                width / 2,
                y + 42,
                0xFFD786);

        Camera camera = minecraft.gameRenderer.getMainCamera();
        Vec3 look = new Vec3(camera.getLookVector());
        // The ray is cast 96 blocks along the camera's look direction, and only the nearest
        // unresolved block it crosses is named.
        preview.missingBlockLookedAt(camera.getPosition(), look, 96.0)
                .map(ResourceLocation::toString)
                .ifPresent(blockId -> graphics.drawCenteredString(
                        minecraft.font,
                        "Missing block: " + blockId,
                        width / 2,
                        height / 2 + 14,
                        0xFF5555));
    }

    /**
     * Shows the key currently bound to the action in the player's language, so the hints follow
     * any rebinding.
     */
    private static String key(KeyMapping mapping) {
        return mapping.getTranslatedKeyMessage().getString();
    }
}
