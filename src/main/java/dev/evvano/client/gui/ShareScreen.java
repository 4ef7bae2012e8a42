/*
 * The main menu for blueprint sharing, with buttons for export, import, the saved library, the
 * last exported code and closing. Export asks ClientState for an export and returns to the game.
 * The import, library and code screens get this screen as their parent, so their back buttons
 * return here. The last-export button exists only if ClientState.hasLastExport is true when init
 * runs.
 */
package dev.evvano.client.gui;

import dev.evvano.client.ClientState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ShareScreen extends Screen {
    public ShareScreen() {
        super(Component.literal("Blueprint Share"));
    }

    @Override
    protected void init() {
        int center = width / 2;
        int top = height / 2 - 57;
        addRenderableWidget(Button.builder(Component.literal("Export Selected Region"), button -> {
            // Requests the export, then closes every screen so the player is back in the game.
            ClientState.requestExport();
            minecraft.setScreen(null);
        }).bounds(center - 100, top, 200, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Import Code"),
                        button -> minecraft.setScreen(new ImportCodeScreen(this)))
                .bounds(center - 100, top + 24, 200, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Saved Blueprints"),
                        button -> minecraft.setScreen(new SavedBlueprintsScreen(this)))
                .bounds(center - 100, top + 48, 200, 20).build());

        if (ClientState.hasLastExport()) {
            addRenderableWidget(Button.builder(Component.literal("View Last Exported Code"),
                            button -> minecraft.setScreen(new CodeScreen(this, ClientState.lastExportCode())))
                    .bounds(center - 100, top + 72, 200, 20).build());
        }

        // Close sits 100 pixels below the first button whether or not the last-export button is
        // present, so the layout does not shift.
        addRenderableWidget(Button.builder(Component.literal("Close"), button -> onClose())
                .bounds(center - 100, top + 100, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 85, 0xFFFFFF);
        graphics.drawCenteredString(font, "Use /wand for the Blueprint Wand: left-click position 1, right-click position 2.",
                width / 2, height / 2 - 68, 0xB8E8FF);
        super.render(graphics, mouseX, mouseY, partial);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
