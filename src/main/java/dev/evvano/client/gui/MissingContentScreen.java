/*
 * Shown when an import check finds blocks this game cannot place. It reports how many of the total
 * blocks are affected and lists them by namespace. Cancel calls ClientState.cancelImport with the
 * parent screen, Escape calls it with null, and Place Anyway calls ClientState.allowMissing. Which
 * screen comes next is left to ClientState.
 */
package dev.evvano.client.gui;

import dev.evvano.client.ClientState;
import dev.evvano.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MissingContentScreen extends Screen {
    private final ModNetwork.ImportAnalysis analysis;
    private final Screen parent;

    public MissingContentScreen(ModNetwork.ImportAnalysis analysis, Screen parent) {
        super(Component.literal("Missing Mods / Content"));
        this.analysis = analysis;
        this.parent = parent;
    }

    @Override
    protected void init() {
        int center = width / 2;
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> ClientState.cancelImport(parent))
                .bounds(center - 104, height - 42, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Place Anyway"), button -> ClientState.allowMissing())
                .bounds(center + 4, height - 42, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        graphics.drawCenteredString(font, title, width / 2, 24, 0xFFAA00);
        graphics.drawCenteredString(font, analysis.missingBlocks() + " of " + analysis.totalBlocks()
                + " blocks cannot be placed.", width / 2, 43, 0xFFFFFF);
        graphics.drawCenteredString(font, "Place Anyway skips only unavailable blocks; nothing is substituted.",
                width / 2, 58, 0xCCCCCC);
        int y = 80;
        // Lists at most 8 namespaces, 13 pixels apart, starting at y 80. For example, 11 missing
        // namespaces give 8 rows and then a "+ 3 more namespaces" line at y 184.
        int shown = Math.min(analysis.missing().size(), 8);
        for (int index = 0; index < shown; index++) {
            ModNetwork.MissingWire missing = analysis.missing().get(index);
            graphics.drawString(font, missing.displayName() + " (" + missing.namespace() + ") - "
                    + missing.blockCount() + " blocks unavailable", width / 2 - 145, y, 0xFF7777, false);
            y += 13;
        }
        if (analysis.missing().size() > shown) {
            graphics.drawString(font, "+ " + (analysis.missing().size() - shown) + " more namespaces",
                    width / 2 - 145, y, 0xAAAAAA, false);
        }
        super.render(graphics, mouseX, mouseY, partial);
    }

    /**
     * Escape cancels the import with null, unlike the Cancel button, which passes the parent
     * screen.
     */
    @Override
    public void onClose() {
        ClientState.cancelImport(null);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
