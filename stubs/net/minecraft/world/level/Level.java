// Stand-in for Minecraft's Level: a server-side dimension with its day time and players.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Level {
    public final boolean isClientSide = false;
    private final String dimension;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private long dayTime;

    public Level(String dimension) {
        this.dimension = dimension;
    }

    public String dimension() {
        return dimension;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    // Roughly the dark part of the 24000-tick day, when beds can be used.
    public boolean isNight() {
        return dayTime % 24000 >= 13000 && dayTime % 24000 < 23000;
    }

    public List<ServerPlayer> players() {
        return players;
    }
}
