/*
 * Pages through the saved blueprints. Each row has a button that loads the blueprint through
 * ClientState.startSavedBlueprint and an Edit button that opens SavedBlueprintEditScreen with this
 * screen as its parent. Entries are read again from SavedBlueprintStore on every init, so renames
 * and deletions show up after returning from the edit screen. page is a field that init clamps, so
 * a resize or return keeps the current page where it can.
 */
package dev.evvano.client.gui;

import dev.evvano.client.ClientState;
import dev.evvano.client.saved.SavedBlueprintStore;
import dev.evvano.serialization.BlueprintException;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SavedBlueprintsScreen extends Screen {
    private final Screen parent;
    private List<SavedBlueprintStore.SavedBlueprint> entries = List.of();
    private int page;
    private int entriesPerPage;
    private String error = "";

    public SavedBlueprintsScreen(Screen parent) {
        super(Component.literal("Saved Blueprints"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        entries = SavedBlueprintStore.entries();
        // Rows per page come from the height: 105 pixels are kept for the header and navigation,
        // 24 per row, clamped to between 3 and 8. For example, height 240 gives 135 / 24 = 5 rows,
        // and height 480 gives 15, which is capped to 8.
        entriesPerPage = Math.max(3, Math.min(8, (height - 105) / 24));
        int pages = pageCount();
        // pageCount is at least 1, so the page always falls in the range 0 to pages - 1. For
        // example, deleting the only entry on the last page moves the view back one page.
        page = Math.max(0, Math.min(page, pages - 1));
        int center = width / 2;
        int start = page * entriesPerPage;
        // An empty list gives start and end of 0, so no rows are built.
        int end = Math.min(entries.size(), start + entriesPerPage);
        int y = 44;
        for (int index = start; index < end; index++) {
            SavedBlueprintStore.SavedBlueprint entry = entries.get(index);
            String label = entry.name() + "  |  " + entry.width() + "x" + entry.height() + "x" + entry.depth()
                    + "  |  " + entry.blocks() + " blocks";
            addRenderableWidget(Button.builder(Component.literal(label), button -> load(entry))
                    .bounds(center - 166, y, 278, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Edit"),
                            button -> minecraft.setScreen(new SavedBlueprintEditScreen(this, entry)))
                    .bounds(center + 116, y, 50, 20).build());
            y += 24;
        }

        Button previous = Button.builder(Component.literal("Previous"), button -> {
            page--;
            // Previous and Next change page and then call rebuildWidgets, which runs init again
            // for the new page. Their active flags and the clamp in init both keep the page in
            // range.
            rebuildWidgets();
        }).bounds(center - 154, height - 29, 96, 20).build();
        previous.active = page > 0;
        addRenderableWidget(previous);

        addRenderableWidget(Button.builder(Component.literal("Back"), button -> minecraft.setScreen(parent))
                .bounds(center - 50, height - 29, 100, 20).build());

        Button next = Button.builder(Component.literal("Next"), button -> {
            page++;
            rebuildWidgets();
        }).bounds(center + 58, height - 29, 96, 20).build();
        next.active = page + 1 < pages;
        addRenderableWidget(next);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        graphics.drawCenteredString(font, title, width / 2, 18, 0xFFFFFF);
        // When the store reports it is unavailable, an error is shown in place of the page and
        // count line.
        if (!SavedBlueprintStore.isAvailable()) {
            graphics.drawCenteredString(font, "The saved library could not be loaded safely; its file was left unchanged.",
                    width / 2, height / 2 - 5, 0xFF5555);
        } else if (entries.isEmpty()) {
            graphics.drawCenteredString(font, "Exported codes will be saved here automatically.", width / 2, height / 2 - 5, 0xB8E8FF);
        } else {
            graphics.drawCenteredString(font, "Page " + (page + 1) + " / " + pageCount()
                    + "  |  " + entries.size() + " saved locally until you delete them", width / 2, 31, 0xB8E8FF);
        }
        if (!error.isEmpty()) {
            graphics.drawCenteredString(font, error, width / 2, height - 43, 0xFF5555);
        }
        super.render(graphics, mouseX, mouseY, partial);
    }

    private void load(SavedBlueprintStore.SavedBlueprint entry) {
        try {
            // Clears any earlier error first, so a successful load leaves no message behind.
            error = "";
            ClientState.startSavedBlueprint(entry.code(), this);
        } catch (BlueprintException exception) {
            error = "Could not load blueprint: " + exception.getMessage();
        }
    }

    private int pageCount() {
        // Rounds up and is never below 1. For example, 17 entries at 5 per page give (17 + 4) / 5
        // = 4 pages, and 0 entries give 1.
        return Math.max(1, (entries.size() + entriesPerPage - 1) / entriesPerPage);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
