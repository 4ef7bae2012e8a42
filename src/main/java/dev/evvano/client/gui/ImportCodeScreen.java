/*
 * Lets the player paste or type a share code and passes it to ClientState.startImport. If that
 * throws a BlueprintException, its message is shown in red under the buttons. codeText mirrors the
 * box through its responder, so the text survives when init runs again, for example on a resize,
 * and builds a new box.
 */
package dev.evvano.client.gui;

import dev.evvano.BlueprintLimits;
import dev.evvano.client.ClientState;
import dev.evvano.serialization.BlueprintException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ImportCodeScreen extends Screen {
    private final Screen parent;
    private EditBox codeBox;
    /**
     * An empty string draws nothing. Only a failed import sets it.
     */
    private String error = "";
    private String codeText = "";

    public ImportCodeScreen(Screen parent) {
        super(Component.literal("Import Share Code"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int center = width / 2;
        codeBox = new EditBox(font, center - 150, height / 2 - 25, 300, 20, Component.literal("Share code"));
        // Typing is capped at BlueprintLimits.MAX_CODE_CHARACTERS.
        codeBox.setMaxLength(BlueprintLimits.MAX_CODE_CHARACTERS);
        codeBox.setHint(Component.literal("Paste an ESHARE1 code here"));
        codeBox.setValue(codeText);
        codeBox.setResponder(text -> codeText = text);
        addRenderableWidget(codeBox);
        setInitialFocus(codeBox);

        addRenderableWidget(Button.builder(Component.literal("Paste Clipboard"), button -> {
            String clipboard = minecraft.keyboardHandler.getClipboard();
            // Clipboard text is cut to the same cap before it goes into the box, so codeText and
            // the box hold the same shortened value.
            codeText = clipboard.length() > BlueprintLimits.MAX_CODE_CHARACTERS
                    ? clipboard.substring(0, BlueprintLimits.MAX_CODE_CHARACTERS) : clipboard;
            codeBox.setValue(codeText);
        }).bounds(center - 150, height / 2 + 5, 98, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Import & Check"), button -> importCode())
                .bounds(center - 49, height / 2 + 5, 98, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Back"), button -> minecraft.setScreen(parent))
                .bounds(center + 52, height / 2 + 5, 98, 20).build());
    }

    private void importCode() {
        try {
            // Reads the box directly, then passes the text and this screen to ClientState; any
            // BlueprintException keeps the player on this screen with its message.
            codeText = codeBox.getValue();
            ClientState.startImport(codeText, this);
        } catch (BlueprintException exception) {
            error = exception.getMessage();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 65, 0xFFFFFF);
        graphics.drawCenteredString(font, "Codes can be long; use the clipboard button.", width / 2, height / 2 - 47, 0xB8E8FF);
        if (!error.isEmpty()) {
            graphics.drawCenteredString(font, error, width / 2, height / 2 + 35, 0xFF5555);
        }
        super.render(graphics, mouseX, mouseY, partial);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
