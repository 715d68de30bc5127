// Stand-in for the game client, played from a console: a line is an action; what the player sees is printed.
package net.minecraft.client;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.client.command.v2.*;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.*;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

public class Minecraft {
    private static Minecraft instance;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    public final Map<String, String> language = new HashMap<>();
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final PackRepository resourcePackRepository = new PackRepository(FabricLoader.getInstance().getGameDir().resolve("resourcepacks"));
    public final Options options = new Options();
    public LocalPlayer player;
    public Screen screen;

    public static Minecraft getInstance() { return instance; }
    public PackRepository getResourcePackRepository() { return resourcePackRepository; }
    public void execute(Runnable task) { tasks.add(task); }

    public void setScreen(Screen screen) {
        this.screen = screen;
        System.out.println(screen == null ? "Screen closed" : screen);
    }

    /**
     * Mod lang files load before commands register and JOIN fires; then each stdin line runs on
     * this task loop, and the reader waits until tasks queued while handling it have run.
     */
    public static void main(String[] args) throws Exception {
        Minecraft client = instance = new Minecraft();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            InputStream lang = Minecraft.class.getResourceAsStream("/assets/" + mod.getId() + "/lang/en_us.json");
            if (lang != null) client.language.putAll(new Gson().fromJson(new InputStreamReader(lang, "UTF-8"), Map.class));
        }
        ClientCommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(client.commands, null));
        client.player = new LocalPlayer();
        System.out.println("Joined the world");
        ClientPlayConnectionEvents.JOIN.listeners.forEach(listener -> listener.onPlayReady(client.connection, null, client));
        Semaphore handled = new Semaphore(0);
        Thread input = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> {
                client.execute(() -> {
                    client.handle(line);
                    client.execute(handled::release);
                });
                handled.acquireUninterruptibly();
            });
            client.execute(() -> System.exit(0));
        });
        input.setDaemon(true);
        input.start();
        while (true) client.tasks.take().run();
    }

    private void handle(String line) {
        // The added space gives every line a second word: "quit" becomes ["quit", ""], "book a |
        // b" becomes ["book", "a | b "].
        String[] words = (line + " ").split(" ", 2);
        switch (words[0]) {
            case "book" -> {
                player.mainHand = book(words[1]);
                connection.handleOpenBook(new ClientboundOpenBookPacket(InteractionHand.MAIN_HAND));
            }
            case "lectern" -> {
                player.containerMenu = new LecternMenu();
                connection.handleContainerContent(new ClientboundContainerSetContentPacket(List.of(book(words[1]))));
            }
            case "sneak" -> System.out.println("Sneaking: " + (player.sneaking = !player.sneaking));
            case "yes", "no" -> {
                if (screen instanceof ConfirmScreen confirm) confirm.callback.accept(words[0].equals("yes"));
            }
            case "quit" -> System.exit(0);
            default -> {
                if (!line.startsWith("/")) System.out.println("Type book, lectern, sneak, yes, no, /<command> or quit");
                else try {
                    commands.execute(line.substring(1));
                } catch (IllegalArgumentException e) {
                    player.sendSystemMessage(Component.literal(e.getMessage()));
                }
            }
        }
    }

    private static ItemStack book(String pages) {
        // Pages split on |, keeping empty ones, each trimmed: "a | " gives pages "a" and "".
        return new ItemStack(new WrittenBookContent(Stream.of(pages.split("\\|", -1)).<Component>map(page -> Component.literal(page.trim())).toList()));
    }
}
