// Stand-in for the game: the chat and action-bar lines that reached the player, kept until read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Gui {
    private final List<Message> messages = new ArrayList<>();

    public void addMessage(Component message, boolean actionBar) {
        messages.add(new Message(message, actionBar));
    }

    public List<Message> takeMessages() {
        List<Message> taken = List.copyOf(messages);
        messages.clear();
        return taken;
    }

    public record Message(Component text, boolean actionBar) {
    }
}
