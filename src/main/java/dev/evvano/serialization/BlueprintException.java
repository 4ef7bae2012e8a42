package dev.evvano.serialization;

/**
 * A checked failure whose message is shown to the player as it is.
 */
public class BlueprintException extends Exception {
    public BlueprintException(String message) {
        super(message);
    }

    /**
     * The cause is kept for the log; only the message is shown to the player.
     */
    public BlueprintException(String message, Throwable cause) {
        super(message, cause);
    }
}
