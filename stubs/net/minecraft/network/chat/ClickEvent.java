// Stand-in for Minecraft's ClickEvent: a command that clicking a text runs.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action { RUN_COMMAND }
}
