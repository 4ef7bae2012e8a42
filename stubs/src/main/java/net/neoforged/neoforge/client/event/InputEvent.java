// Stand-in for the game: keyboard and mouse input on the client.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() {
            return key;
        }

        public int getScanCode() {
            return scanCode;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    /** An attack (left) or use (right) click, posted before the game acts on it. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final boolean attack;
        private final InteractionHand hand;
        private boolean swingHand = true;

        /**
         * No pick-block case, unlike the game: any click that is not an attack counts as use.
         */
        public InteractionKeyMappingTriggered(boolean attack, InteractionHand hand) {
            this.attack = attack;
            this.hand = hand;
        }

        public boolean isAttack() {
            return attack;
        }

        public boolean isUseItem() {
            return !attack;
        }

        public InteractionHand getHand() {
            return hand;
        }

        /**
         * The game reads this back with shouldSwingHand; here nothing reads it.
         */
        public void setSwingHand(boolean value) {
            swingHand = value;
        }
    }

    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaY) {
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() {
            return scrollDeltaY;
        }
    }
}
