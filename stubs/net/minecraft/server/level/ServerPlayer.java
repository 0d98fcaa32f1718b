// Stand-in for Minecraft's ServerPlayer: a player on the server, who is told the mod's messages.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    // Every message this player was told, oldest first.
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, Level level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        // Colour codes are dropped, as a client would show them as colours.
        String text = message.toString().replaceAll("§.", "");
        messages.add(text);
        System.out.println("[" + getGameProfile().getName() + "] " + text);
    }
}
