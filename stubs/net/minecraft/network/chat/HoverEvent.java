// Stand-in for Minecraft's HoverEvent: a text shown while hovering.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public enum Action { SHOW_TEXT }
}
