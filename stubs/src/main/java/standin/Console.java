// Stand-in for the game: the console that starts the stand-in game and turns typed lines into a
// player's actions. Usage: [--gameDir DIR] [--extra-blocks] MOD_CLASS...
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.lwjgl.glfw.GLFW;

public final class Console {
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("enter", GLFW.GLFW_KEY_ENTER), Map.entry("escape", GLFW.GLFW_KEY_ESCAPE),
            Map.entry("left", GLFW.GLFW_KEY_LEFT), Map.entry("right", GLFW.GLFW_KEY_RIGHT),
            Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("down", GLFW.GLFW_KEY_DOWN),
            Map.entry("pageup", GLFW.GLFW_KEY_PAGE_UP), Map.entry("pagedown", GLFW.GLFW_KEY_PAGE_DOWN));
    private static final String HELP = String.join("\n",
            "/command ...             run a chat command: /wand, /blueprintundo N, /blueprintback N,",
            "                         /setblock X Y Z BLOCK [FACING], /chestitem X Y Z SLOT ITEM COUNT",
            "press KEY [shift]        press a key for one tick: a letter, enter, escape, left, right, up, down, pageup, pagedown",
            "hold KEY TICKS           hold a key down for that many ticks",
            "tick [N]                 let N ticks pass (1 if not given)",
            "look YAW PITCH           turn (yaw 0 south, 90 west, 180 north, -90 east; pitch 90 straight down)",
            "lookat X Y Z             turn to the centre of a block",
            "tp X Y Z                 move the player",
            "dimension overworld|nether",
            "leftclick | rightclick   attack or use with the main hand",
            "scroll N                 turn the mouse wheel N notches (negative turns it down)",
            "screen                   show the open screen",
            "button LABEL             click a button of the open screen",
            "type TEXT                type into the focused text box",
            "erase                    backspace the focused text box empty",
            "resize WIDTH HEIGHT      resize the window; the open screen is laid out again",
            "clipboard [TEXT]         show the clipboard, or set it",
            "hud                      draw one frame and show the HUD",
            "status                   where the player is, what it holds and targets",
            "gamemode creative|survival   survival also takes operator rights away",
            "help | quit",
            "Each action is followed by one tick, and more while packets are on their way.");

    private Console() {
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Path gameDirectory = Path.of("run");
        boolean extraBlocks = false;
        List<String> mods = new ArrayList<>();
        for (int index = 0; index < args.length; index++) {
            switch (args[index]) {
                case "--gameDir" -> gameDirectory = Path.of(args[++index]);
                case "--extra-blocks" -> extraBlocks = true;
                default -> mods.add(args[index]);
            }
        }
        StandInGame game = StandInGame.start(gameDirectory, extraBlocks, mods);
        System.out.println("Stand-in game started with " + mods + (extraBlocks ? " and the " + StandInGame.EXTRA_NAMESPACE + " blocks" : "")
                + ". Type help for the commands.");
        boolean echo = System.console() == null;
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (echo) {
                System.out.println("> " + line);
            }
            if (line.equals("quit")) {
                break;
            }
            Screen before = game.client().screen;
            try {
                run(game, line);
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception);
            }
            game.messages().forEach(System.out::println);
            if (game.client().screen != before && game.client().screen != null) {
                game.screen().forEach(text -> System.out.println("  | " + text));
            }
        }
        game.quit();
        game.messages().forEach(System.out::println);
        System.out.println("Left the world.");
    }

    private static void run(StandInGame game, String line) {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "help" -> System.out.println(HELP);
            case "tick" -> game.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "hold" -> game.press(key(words[1]), 0, Integer.parseInt(words[2]));
            case "screen" -> game.screen().forEach(text -> System.out.println("  | " + text));
            case "hud" -> game.hud().forEach(text -> System.out.println("  hud: " + text));
            case "status" -> System.out.println(game.status());
            case "clipboard" -> {
                if (rest.isEmpty()) {
                    System.out.println(game.client().keyboardHandler.getClipboard());
                } else {
                    game.client().keyboardHandler.setClipboard(rest);
                }
            }
            default -> {
                act(game, words, rest);
                game.settle();
            }
        }
    }

    private static void act(StandInGame game, String[] words, String rest) {
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "press" -> {
                boolean shift = words.length > 2 && words[2].equalsIgnoreCase("shift");
                game.press(key(words[1]), shift ? GLFW.GLFW_MOD_SHIFT : 0, 1);
            }
            case "look" -> game.look(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            case "lookat" -> game.lookAt(position(words));
            case "tp" -> game.teleport(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            // Any word other than nether selects the overworld without an error, where the game's
            // commands reject an unknown dimension.
            case "dimension" -> game.changeDimension(words[1].equals("nether") ? Level.NETHER : Level.OVERWORLD);
            case "leftclick" -> game.click(true);
            case "rightclick" -> game.click(false);
            case "scroll" -> game.scroll(Double.parseDouble(words[1]));
            case "button" -> require(game.clickButton(rest), "no button [" + rest + "] on the open screen");
            case "type" -> require(game.type(rest), "no text box has the focus");
            case "erase" -> require(game.erase(), "no text box has the focus");
            case "resize" -> game.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            // Any word other than creative gives survival, where the game's /gamemode rejects an
            // unknown mode.
            case "gamemode" -> game.setGameMode(words[1].equals("creative"));
            default -> {
                if (!words[0].startsWith("/")) {
                    throw new IllegalArgumentException("unknown command " + words[0] + "; type help");
                }
                game.command(String.join(" ", words));
            }
        }
    }

    private static int key(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.length() == 1 && lower.charAt(0) >= 'a' && lower.charAt(0) <= 'z') {
            return GLFW.GLFW_KEY_A + lower.charAt(0) - 'a';
        }
        Integer key = KEYS.get(lower);
        if (key == null) {
            throw new IllegalArgumentException("unknown key " + name);
        }
        return key;
    }

    private static BlockPos position(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static void require(boolean done, String otherwise) {
        if (!done) {
            throw new IllegalArgumentException(otherwise);
        }
    }
}
