// Stand-in for Minecraft's Player: position, sleep and effects of a player in a level.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class Player {
    private final GameProfile profile;
    private final Level level;
    private final Map<MobEffects, MobEffectInstance> effects = new EnumMap<>(MobEffects.class);
    private double x, y, z;
    private boolean sleeping;

    public Player(Level level, GameProfile profile) {
        this.level = level;
        this.profile = profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Always true here, unlike Minecraft, where a dead or removed entity is not alive.
     */
    public boolean isAlive() {
        return true;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void startSleeping() {
        sleeping = true;
    }

    public void stopSleeping() {
        sleeping = false;
    }

    public boolean hasEffect(MobEffects effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(MobEffects effect) {
        return effects.get(effect);
    }

    /**
     * Replaces any current instance here, unlike Minecraft, where a shorter duration does not cut
     * a longer one.
     */
    public void addEffect(MobEffectInstance instance) {
        effects.put(instance.getEffect(), instance);
    }

    // One tick of every effect; those that run out are removed.
    public void tickEffects() {
        effects.values().removeIf(effect -> !effect.tick());
    }

    @Override
    public String toString() {
        return profile.getName() + " at " + x + " " + y + " " + z + ", effects " + effects.values()
            + (sleeping ? ", asleep" : ", awake");
    }
}
