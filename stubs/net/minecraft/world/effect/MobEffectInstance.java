// Stand-in for Minecraft's MobEffectInstance: an effect on a player with the ticks it has left.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffects effect;
    private int duration;

    public MobEffectInstance(MobEffects effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        // Amplifier and flags are dropped, unlike Minecraft's.
        this.duration = duration;
    }

    public MobEffects getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    // Counts down one tick; false once the effect has run out.
    public boolean tick() {
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect + " " + duration;
    }
}
