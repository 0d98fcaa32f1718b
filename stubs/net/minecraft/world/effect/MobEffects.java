// Stand-in for Minecraft's MobEffects: the one effect the mod gives.
package net.minecraft.world.effect;

public enum MobEffects { NIGHT_VISION }
