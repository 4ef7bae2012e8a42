/*
 * Edits one saved blueprint: rename it, copy its code, or delete it in two clicks. Name, code and
 * size are read from the entry passed in, and changes are written only through SavedBlueprintStore
 * by the entry's id. A successful rename or delete returns to the parent screen. An empty name or
 * a failed store call leaves the player here, with a message in the status line in the matching
 * colour.
 */
package dev.evvano.client.gui;

import dev.evvano.client.saved.SavedBlueprintStore;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SavedBlueprintEditScreen extends Screen {
    private final Screen parent;
    private final SavedBlueprintStore.SavedBlueprint entry;
    private EditBox nameBox;
    /**
     * Message shown below the buttons; an empty string hides it. statusColor is light blue by
     * default, orange for the delete warning and red for failures.
     */
    private String status = "";
    private int statusColor = 0xB8E8FF;
    /**
     * Set by the first Delete click; init does not clear it, so a rebuild after resize keeps it
     * armed and builds the button with the Confirm Delete label.
     */
    private boolean deleteArmed;

    public SavedBlueprintEditScreen(Screen parent, SavedBlueprintStore.SavedBlueprint entry) {
        super(Component.literal("Edit Saved Blueprint"));
        this.parent = parent;
        this.entry = entry;
    }

    @Override
    protected void init() {
        int center = width / 2;
        nameBox = new EditBox(font, center - 150, height / 2 - 38, 300, 20, Component.literal("Blueprint name"));
        // The name is limited to 80 characters. init refills the box from entry.name() each time,
        // so an unsaved edit is lost when the widgets are rebuilt.
        nameBox.setMaxLength(80);
        nameBox.setValue(entry.name());
        addRenderableWidget(nameBox);
        setInitialFocus(nameBox);

        addRenderableWidget(Button.builder(Component.literal("Copy Code"), button -> {
            minecraft.keyboardHandler.setClipboard(entry.code());
            button.setMessage(Component.literal("Copied!"));
        }).bounds(center - 152, height / 2 - 7, 100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Save Name"), button -> saveName())
                .bounds(center - 48, height / 2 - 7, 100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Back"), button -> minecraft.setScreen(parent))
                .bounds(center + 56, height / 2 - 7, 96, 20).build());

        // The first click only arms the button and shows a warning; the next click deletes.
        // Building the label from deleteArmed keeps the label and the state in step across
        // rebuilds.
        addRenderableWidget(Button.builder(Component.literal(deleteArmed ? "Confirm Delete" : "Delete"), button -> {
            if (!deleteArmed) {
                deleteArmed = true;
                button.setMessage(Component.literal("Confirm Delete"));
                status = "Click Confirm Delete again to permanently remove this saved blueprint.";
                statusColor = 0xFFAA00;
                return;
            }
            // When the delete fails, the button stays armed, so the next click tries again without
            // a new warning.
            if (SavedBlueprintStore.delete(entry.id())) {
                minecraft.setScreen(parent);
            } else {
                status = "The blueprint could not be deleted.";
                statusColor = 0xFF5555;
            }
        }).bounds(center - 75, height / 2 + 25, 150, 20).build());
    }

    private void saveName() {
        // Strips leading and trailing whitespace, so a name of only spaces counts as empty and "
        // Tower " is saved as "Tower".
        String name = nameBox.getValue().strip();
        if (name.isEmpty()) {
            status = "The name cannot be empty.";
            statusColor = 0xFF5555;
            return;
        }
        if (SavedBlueprintStore.rename(entry.id(), name)) {
            minecraft.setScreen(parent);
        } else {
            status = "The new name could not be saved.";
            statusColor = 0xFF5555;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 75, 0xFFFFFF);
        graphics.drawCenteredString(font, entry.width() + "x" + entry.height() + "x" + entry.depth()
                + "  |  " + entry.blocks() + " blocks", width / 2, height / 2 - 57, 0xB8E8FF);
        if (!status.isEmpty()) {
            graphics.drawCenteredString(font, status, width / 2, height / 2 + 55, statusColor);
        }
        super.render(graphics, mouseX, mouseY, partial);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
