/*
 * Shows a finished share code in a read-only text box, with one button that copies it to the
 * clipboard and one that returns to the screen that opened this one. The game keeps running behind
 * it, because isPauseScreen returns false.
 */
package dev.evvano.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CodeScreen extends Screen {
    private final Screen parent;
    private final String code;

    public CodeScreen(Screen parent, String code) {
        super(Component.literal("Share Code Ready"));
        this.parent = parent;
        this.code = code;
    }

    @Override
    protected void init() {
        int center = width / 2;
        EditBox codeBox = new EditBox(font, center - 150, height / 2 - 20, 300, 20, Component.literal("Share code"));
        // The length limit is set to the code's own length before setValue, so the whole code goes
        // into the box instead of being cut off at the box's default limit.
        codeBox.setMaxLength(code.length());
        codeBox.setValue(code);
        codeBox.setEditable(false);
        addRenderableWidget(codeBox);

        addRenderableWidget(Button.builder(Component.literal("Copy Code"), button -> {
            minecraft.keyboardHandler.setClipboard(code);
            // The Copied! label lasts until init rebuilds the widgets, for example on a window
            // resize.
            button.setMessage(Component.literal("Copied!"));
        }).bounds(center - 102, height / 2 + 12, 100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Done"), button -> minecraft.setScreen(parent))
                .bounds(center + 2, height / 2 + 12, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 58, 0xFFFFFF);
        // Reports the code's character count above the box.
        graphics.drawCenteredString(font, code.length() + " characters - send the copied text to a friend who has this mod.",
                width / 2, height / 2 - 41, 0xB8E8FF);
        super.render(graphics, mouseX, mouseY, partial);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
