// Stand-in for Minecraft's server: one overworld, its players, the command dispatcher, the game tick and a console.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    private final Level overworld = new Level("minecraft:overworld");
    // With one level, the players online are the overworld's players.
    private final PlayerList playerList = new PlayerList(overworld.players());
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    // Work handed in from other threads, run on the server thread before each line.
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    // Starts the mod named in args[0] and reads the players' lines until standard input ends.
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        // Forge constructs the @Mod class; its constructor registers the config and the handlers.
        Class.forName(args[0]).getConstructor().newInstance();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getDispatcher()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            server.runTasks();
            String[] words = line.trim().split(" +");
            if (words.length == 2 && words[0].equals("tick") && words[1].matches("\\d+")) {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    server.tick();
                }
            } else if (line.trim().equals("list")) {
                System.out.println("day time " + server.overworld.getDayTime());
                server.playerList.getPlayers().forEach(System.out::println);
            } else if (words.length > 1 && words[1].startsWith("/")) {
                server.runCommand(server.join(words[0]), line.substring(line.indexOf('/')));
            } else if (words.length == 5 && words[1].equals("move")) {
                server.join(words[0]).teleportTo(Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            } else if (words.length == 2 && words[1].equals("sleep")) {
                server.sleep(server.join(words[0]));
            }
        }
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public Level getLevel(String dimension) {
        // Any other dimension gives null; the real server looks levels up by ResourceKey, not by
        // name.
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    // The online player of that name; a new name joins at 0 64 0 in the overworld.
    public ServerPlayer join(String name) {
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player == null) {
            UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
            player = new ServerPlayer(this, overworld, new GameProfile(id, name));
            player.teleportTo(0, 64, 0);
            overworld.players().add(player);
        }
        return player;
    }

    public void runCommand(ServerPlayer player, String command) {
        try {
            dispatcher.execute(command.substring(1), new CommandSourceStack(player));
        } catch (IllegalArgumentException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    // As in the game, the event comes before the player lies down.
    public void sleep(ServerPlayer player) {
        // Always lies down after the event, at any hour; in Forge a handler can refuse the bed,
        // and the game refuses it by day.
        MinecraftForge.EVENT_BUS.post(new PlayerSleepInBedEvent(player));
        player.startSleeping();
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public void tick() {
        for (ServerPlayer player : playerList.getPlayers()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.tickEffects();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        overworld.setDayTime(overworld.getDayTime() + 1);
    }
}
