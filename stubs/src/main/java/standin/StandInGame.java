// Stand-in for the game: loads mods the way NeoForge does and runs one single-player world in
// memory, with one method per thing a player does and readers for the screen, HUD and chat. The
// console and the tests both play through this class.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.lwjgl.glfw.GLFW;

public final class StandInGame {
    /** The namespace of the blocks that --extra-blocks registers, as if another mod were installed. */
    public static final String EXTRA_NAMESPACE = "extrablocks";
    /**
     * One reach for every game mode; in the game, survival players reach 4.5 blocks and creative
     * players 5.
     */
    private static final double REACH = 5.0;

    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;
    private final List<KeyMapping> keyMappings;
    private final List<LayeredDraw.Layer> layers;

    private StandInGame(Minecraft minecraft, MinecraftServer server, ServerPlayer serverPlayer,
                        List<KeyMapping> keyMappings, List<LayeredDraw.Layer> layers) {
        this.minecraft = minecraft;
        this.server = server;
        this.serverPlayer = serverPlayer;
        this.keyMappings = keyMappings;
        this.layers = layers;
    }

    /**
     * Builds the buses, constructs the named @Mod classes as a client does, posts the registration
     * events, then opens a single-player world and logs the player in, in creative with the
     * permission level single player gives. Once per JVM: mods keep static state and register on
     * the static game bus.
     */
    public static StandInGame start(Path gameDirectory, boolean extraBlocks, List<String> modClasses) throws ReflectiveOperationException {
        Bootstrap.bootStrap();
        ModList.get().add("minecraft", "Minecraft");
        if (extraBlocks) {
            for (String name : List.of("marble", "lamp")) {
                BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath(EXTRA_NAMESPACE, name), new Block());
            }
            ModList.get().add(EXTRA_NAMESPACE, "Extra Blocks");
        }
        IEventBus gameBus = NeoForge.EVENT_BUS;
        IEventBus modBus = BusBuilder.builder().build();
        for (String className : modClasses) {
            Class<?> modClass = Class.forName(className);
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) {
                throw new IllegalArgumentException(className + " is not a @Mod class");
            }
            if (Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                // Only a constructor taking just the mod bus is used; NeoForge can also pass the
                // ModContainer and Dist, in any order.
                modClass.getConstructor(IEventBus.class).newInstance(modBus);
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        List<KeyMapping> keyMappings = modBus.post(new RegisterKeyMappingsEvent()).getMappings();
        List<LayeredDraw.Layer> layers = modBus.post(new RegisterGuiLayersEvent()).getLayers();
        MinecraftServer server = new MinecraftServer();
        gameBus.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));

        Minecraft minecraft = new Minecraft(gameDirectory.toFile());
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(UUID.randomUUID(), "Player"));
        player.setGameMode(true, 4);
        server.getPlayerList().getPlayers().add(player);
        minecraft.level = new ClientLevel(overworld);
        minecraft.player = new LocalPlayer(player, minecraft.level);
        StandInGame game = new StandInGame(minecraft, server, player, keyMappings, layers);
        game.pick();
        return game;
    }

    public Minecraft client() {
        return minecraft;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return serverPlayer;
    }

    /** One tick: the client handles what reached it and ticks, then the server does the same. */
    public void tick() {
        NetworkRegistry.deliver(false, minecraft.player);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        NetworkRegistry.deliver(true, serverPlayer);
        server.tickServer();
        pick();
    }

    public void tick(int count) {
        for (int index = 0; index < count; index++) {
            tick();
        }
    }

    /** At least one tick, and more while payloads are on their way, up to 20. */
    public void settle() {
        int ticks = 0;
        do {
            tick();
        } while (NetworkRegistry.hasQueued() && ++ticks < 20);
    }

    // Input

    /**
     * Clicks the key mappings bound to the key unless a screen is open (Escape closes it), holds
     * the key down and posts the key event with its modifiers.
     */
    public void keyDown(int key, int modifiers) {
        InputConstants.setKeyDown(key, true);
        // An open screen gets only Escape, which always closes it; in the game the screen's own
        // keyPressed gets every key and may refuse to close.
        if (minecraft.screen == null) {
            keyMappings.stream().filter(mapping -> mapping.matches(key, 0)).forEach(KeyMapping::click);
        } else if (key == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.screen.onClose();
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, modifiers));
    }

    public void keyUp(int key) {
        InputConstants.setKeyDown(key, false);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_RELEASE, 0));
    }

    /** Holds the key for the given ticks, then lets go. */
    public void press(int key, int modifiers, int ticks) {
        keyDown(key, modifiers);
        tick(ticks);
        keyUp(key);
    }

    /**
     * A left (attack) or right (use) click with the main hand while no screen is open: the client
     * event first, then, unless it was cancelled and when a block is targeted, the server's block
     * click event with the player's main-hand item.
     */
    public void click(boolean attack) {
        if (minecraft.screen != null) {
            return;
        }
        pick();
        InputEvent.InteractionKeyMappingTriggered event = post(new InputEvent.InteractionKeyMappingTriggered(attack, InteractionHand.MAIN_HAND));
        if (!event.isCanceled() && minecraft.hitResult instanceof BlockHitResult hit
                && hit.getType() == BlockHitResult.Type.BLOCK) {
            // Only the events are posted; unlike the game, no block is broken, placed or used, and
            // no packet goes between client and server.
            post(attack ? new PlayerInteractEvent.LeftClickBlock(serverPlayer, hit.getBlockPos())
                    : new PlayerInteractEvent.RightClickBlock(serverPlayer, InteractionHand.MAIN_HAND, hit.getBlockPos()));
        }
    }

    public void scroll(double notches) {
        pick();
        post(new InputEvent.MouseScrollingEvent(notches));
    }

    public void look(float yaw, float pitch) {
        serverPlayer.setRot(yaw, pitch);
        pick();
    }

    /** Turns the player to face the centre of a block. */
    public void lookAt(BlockPos target) {
        Vec3 eye = serverPlayer.getEyePosition();
        Vec3 centre = Vec3.atCenterOf(target);
        double dx = centre.x - eye.x;
        double dy = centre.y - eye.y;
        double dz = centre.z - eye.z;
        look((float) Math.toDegrees(Math.atan2(-dx, dz)), (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    public void teleport(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
        pick();
    }

    /** Moves the player, keeping its position, into another dimension; the client gets that dimension's level. */
    public void changeDimension(ResourceKey<Level> dimension) {
        ServerLevel level = server.getLevel(dimension);
        // No dimension-change event is posted here, unlike NeoForge when a player changes
        // dimension.
        serverPlayer.setLevel(level);
        minecraft.level = new ClientLevel(level);
        minecraft.player.setLevel(minecraft.level);
        pick();
    }

    public void setGameMode(boolean creative) {
        serverPlayer.setGameMode(creative, creative ? 4 : 0);
    }

    /**
     * Runs a typed command as the player. /setblock and /chestitem build a test world; the rest go
     * through the dispatcher the mods registered on. A failure is shown in red in chat.
     */
    public int command(String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        String[] words = input.trim().split("\\s+");
        try {
            // Unlike the game's /setblock, which takes block[facing=...], the facing here is a
            // separate word.
            if (words[0].equals("setblock") && (words.length == 5 || words.length == 6)) {
                return setBlock(position(words, 1), words[4], words.length == 6 ? words[5] : null);
            }
            if (words[0].equals("chestitem") && words.length == 7) {
                return putInChest(position(words, 1), Integer.parseInt(words[4]), words[5], Integer.parseInt(words[6]));
            }
            return server.getCommands().getDispatcher().execute(input, serverPlayer.createCommandSourceStack());
        } catch (CommandSyntaxException | IllegalArgumentException | IndexOutOfBoundsException exception) {
            serverPlayer.sendSystemMessage(Component.literal(exception.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private int setBlock(BlockPos position, String blockName, String facing) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockName));
        if (block == null) {
            throw new IllegalArgumentException("Unknown block " + blockName);
        }
        BlockState state = block.defaultBlockState();
        if (facing != null && block.getStateDefinition().getProperty("facing") instanceof DirectionProperty property) {
            state = state.setValue(property, property.getValue(facing)
                    .orElseThrow(() -> new IllegalArgumentException("Unknown facing " + facing)));
        }
        serverPlayer.serverLevel().setBlock(position, state, Block.UPDATE_ALL);
        serverPlayer.sendSystemMessage(Component.literal("Changed the block at " + position.toShortString()));
        return 1;
    }

    private int putInChest(BlockPos position, int slot, String itemName, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemName));
        if (!(serverPlayer.serverLevel().getBlockEntity(position) instanceof ChestBlockEntity chest) || item == null
                || slot < 0 || slot >= chest.getContainerSize()) {
            throw new IllegalArgumentException("No chest slot " + slot + " at " + position.toShortString() + " for " + itemName);
        }
        chest.setItem(slot, new ItemStack(item, count));
        serverPlayer.sendSystemMessage(Component.literal("Put " + count + " " + itemName + " in slot " + slot
                + " of the chest at " + position.toShortString()));
        return 1;
    }

    private static BlockPos position(String[] words, int first) {
        return new BlockPos(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    // Screens

    /** The open screen's text, then each widget: a button's label and whether it is active, a text box's value. */
    public List<String> screen() {
        List<String> lines = new ArrayList<>();
        if (minecraft.screen == null) {
            return lines;
        }
        GuiGraphics graphics = new GuiGraphics(minecraft.screen.width, minecraft.screen.height);
        minecraft.screen.render(graphics, 0, 0, 1.0F);
        lines.addAll(graphics.getText());
        for (AbstractWidget widget : minecraft.screen.children()) {
            if (widget instanceof EditBox box) {
                lines.add("text box: \"" + box.getValue() + "\"" + (box == minecraft.screen.getFocused() ? " (focused)" : "")
                        + (box.isEditable() ? "" : " (read-only)"));
            } else {
                lines.add("button: [" + widget.getMessage().getString() + "]" + (widget.active ? "" : " (inactive)"));
            }
        }
        return lines;
    }

    /** Clicks the first button with this label; false when the open screen has none. */
    public boolean clickButton(String label) {
        if (minecraft.screen != null) {
            for (AbstractWidget widget : List.copyOf(minecraft.screen.children())) {
                if (widget instanceof Button button && button.getMessage().getString().equalsIgnoreCase(label)) {
                    button.onPress();
                    return true;
                }
            }
        }
        return false;
    }

    /** Types into the focused text box; false when there is none. */
    public boolean type(String text) {
        if (minecraft.screen != null && minecraft.screen.getFocused() instanceof EditBox box) {
            box.insertText(text);
            return true;
        }
        return false;
    }

    /** Backspaces the focused text box empty; false when there is none. */
    public boolean erase() {
        if (minecraft.screen != null && minecraft.screen.getFocused() instanceof EditBox box) {
            box.deleteChars(box.getValue().length());
            return true;
        }
        return false;
    }

    /** Resizes the window; an open screen is laid out again. */
    public void resize(int width, int height) {
        minecraft.getWindow().setGuiScaledSize(width, height);
        if (minecraft.screen != null) {
            minecraft.screen.resize(minecraft, width, height);
        }
    }

    // HUD and chat

    /** One frame: the world-render stage the mods draw in, then each registered HUD layer's text. */
    public List<String> hud() {
        pick();
        // Only this one stage is posted; the game posts every render stage each frame.
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(),
                minecraft.gameRenderer.getMainCamera(), new Frustum(), DeltaTracker.ONE));
        GuiGraphics graphics = new GuiGraphics(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        layers.forEach(layer -> layer.render(graphics, DeltaTracker.ONE));
        return graphics.getText();
    }

    /** The chat and action-bar lines since the last call; a clickable piece shows the command it runs. */
    public List<String> messages() {
        List<String> lines = new ArrayList<>();
        for (Gui.Message message : minecraft.gui.takeMessages()) {
            StringBuilder line = new StringBuilder(message.actionBar() ? "[action bar] " : "[chat] ");
            line.append(message.text().getString());
            for (Component piece : message.text().getSiblings()) {
                ClickEvent click = piece.getStyle().getClickEvent();
                if (click != null) {
                    line.append("\n    ").append(piece.getString()).append(" runs: ").append(click.getValue());
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** Where the player is and looks, what it holds and targets. */
    public String status() {
        Vec3 position = serverPlayer.position();
        String target = minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == BlockHitResult.Type.BLOCK
                ? "block " + hit.getBlockPos().toShortString() + " (" + hit.getDirection().getName() + " face)" : "nothing";
        return String.format("%s at %.2f, %.2f, %.2f looking %.1f / %.1f%n%s, holding %s, targeting %s",
                serverPlayer.level().dimension().location(), position.x, position.y, position.z,
                serverPlayer.getYRot(), serverPlayer.getXRot(),
                serverPlayer.isCreative() ? "creative operator" : "survival, not an operator",
                serverPlayer.getMainHandItem(), target);
    }

    /** Leaves the world: the client logs out, the player leaves the server and the server stops. */
    public void quit() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        server.getPlayerList().getPlayers().remove(serverPlayer);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    private static <T extends Event> T post(T event) {
        return NeoForge.EVENT_BUS.post(event);
    }

    /** The crosshair target: the first non-air block along the view within reach, else a miss. */
    private void pick() {
        if (minecraft.player == null) {
            return;
        }
        Vec3 from = minecraft.player.getEyePosition();
        Vec3 look = minecraft.player.getLookAngle();
        double[] origin = {from.x, from.y, from.z};
        double[] direction = {look.x, look.y, look.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(origin[axis]);
            step[axis] = direction[axis] > 0 ? 1 : -1;
            delta[axis] = direction[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / direction[axis]);
            double toEdge = direction[axis] > 0 ? cell[axis] + 1 - origin[axis] : origin[axis] - cell[axis];
            next[axis] = direction[axis] == 0 ? Double.POSITIVE_INFINITY : toEdge * delta[axis];
        }
        Direction face = Direction.UP;
        double distance = 0;
        while (distance <= REACH) {
            BlockPos position = new BlockPos(cell[0], cell[1], cell[2]);
            // Every non-air block counts as a full cube here; the game traces each block's outline
            // shape, so slabs or fences are hit differently.
            if (!minecraft.level.getBlockState(position).isAir()) {
                minecraft.hitResult = new BlockHitResult(from.add(look.scale(distance)), face, position, false);
                return;
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            distance = next[axis];
            next[axis] += delta[axis];
            cell[axis] += step[axis];
            // Stepping along +X enters the next block through its west face, and so on.
            face = switch (axis) {
                case 0 -> step[0] > 0 ? Direction.WEST : Direction.EAST;
                case 1 -> step[1] > 0 ? Direction.DOWN : Direction.UP;
                default -> step[2] > 0 ? Direction.NORTH : Direction.SOUTH;
            };
        }
        Vec3 end = from.add(look.scale(REACH));
        minecraft.hitResult = BlockHitResult.miss(end, face, BlockPos.containing(end));
    }
}
