// Stand-in for Forge's PlayerSleepInBedEvent: a player has gone to bed.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerSleepInBedEvent {
    private final Player player;

    public PlayerSleepInBedEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }
}
