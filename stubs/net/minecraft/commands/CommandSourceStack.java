// Stand-in for Minecraft's CommandSourceStack: the player who typed a command.
package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer player) {
    public ServerPlayer getPlayer() {
        return player;
    }
}
