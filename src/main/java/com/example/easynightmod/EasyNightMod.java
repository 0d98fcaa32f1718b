/*
 * Adds server-side quality-of-life features driven by a Forge config: a night vision effect topped
 * up on player ticks, ending the night when a single player gets into bed, and home, back and
 * teleport-request commands. The config spec is built once in a static block and registered by the
 * constructor. The constructor also subscribes the instance to the Forge event bus so the tick,
 * sleep and command-registration handlers run. The command handlers share four UUID-keyed maps
 * held in memory on this instance. /home and accepted requests record a position for /back before
 * moving the player, and each successful teleport stamps the cooldown map that later commands
 * check. /tpa creates pending requests, /tpaccept or /tpdeny removes them, and otherwise a delayed
 * task on the server executor clears them.
 */
package com.example.easynightmod;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("easynightmod")
public class EasyNightMod {
    /**
     * Home position per player UUID, written by /sethome and read by /home; only a block position
     * is kept, with no dimension stored alongside it.
     */
    private final Map<UUID, BlockPos> homes = new HashMap<>();
    /**
     * Position to return to with /back, set before /home and accepted /tpa teleports and swapped
     * with the current position by /back itself.
     */
    private final Map<UUID, BlockPos> lastLocations = new HashMap<>();
    /**
     * Wall-clock milliseconds of each player's last completed teleport; a player with no entry is
     * treated as 0, so the cooldown never blocks their first teleport.
     */
    private final Map<UUID, Long> lastTeleportTimes = new HashMap<>();
    /**
     * Holds at most one outstanding request per requester, keyed by the requester's UUID, so
     * several players can each have a request to the same target at once.
     */
    private final Map<UUID, TeleportRequest> pendingRequests = new HashMap<>();

    /**
     * Shared builder whose define calls must all run before SPEC is built at the end of the static
     * block.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;
    
    // Config 값들
    public static final ForgeConfigSpec.BooleanValue ENABLE_NIGHT_VISION;
    public static final ForgeConfigSpec.IntValue NIGHT_VISION_REAPPLY_THRESHOLD;
    public static final ForgeConfigSpec.IntValue NIGHT_VISION_DURATION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ONE_PLAYER_SLEEP;
    public static final ForgeConfigSpec.BooleanValue ENABLE_TELEPORT_COMMANDS;
    public static final ForgeConfigSpec.IntValue TELEPORT_COOLDOWN;
    public static final ForgeConfigSpec.IntValue TELEPORT_REQUEST_TIMEOUT;

    static {
        // All options sit in one config section, which the pop after the last define closes before
        // building.
        BUILDER.push("General Settings");
        
        ENABLE_NIGHT_VISION = BUILDER
            .comment("Enable automatic night vision effect")
            .define("enableNightVision", true);
            
        // Night vision is reapplied once fewer ticks than this remain; with the defaults of 600
        // and 999999, it is renewed only when about 30 seconds, at 20 ticks per second, are left.
        NIGHT_VISION_REAPPLY_THRESHOLD = BUILDER
            .comment("Ticks remaining before night vision is reapplied")
            .defineInRange("nightVisionReapplyThreshold", 600, 100, 2000);
            
        NIGHT_VISION_DURATION = BUILDER
            .comment("Duration of night vision effect in ticks")
            .defineInRange("nightVisionDuration", 999999, 1000, 1000000);
            
        ENABLE_ONE_PLAYER_SLEEP = BUILDER
            .comment("Enable one player sleep functionality")
            .define("enableOnePlayerSleep", true);
            
        ENABLE_TELEPORT_COMMANDS = BUILDER
            .comment("Enable teleport commands")
            .define("enableTeleportCommands", true);
            
        // Seconds, multiplied by 1000 in checkTeleportCooldown; 0 turns the cooldown off because
        // the elapsed time is then never below it.
        TELEPORT_COOLDOWN = BUILDER
            .comment("Cooldown between teleports in seconds")
            .defineInRange("teleportCooldown", 30, 0, 3600);
            
        // Read each time a request is sent, so a changed value applies only to requests sent
        // afterwards.
        TELEPORT_REQUEST_TIMEOUT = BUILDER
            .comment("Timeout for teleport requests in seconds")
            .defineInRange("teleportRequestTimeout", 60, 10, 300);
            
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /**
     * Holds the two players of one /tpa and when it was sent; the timeout task compares instances
     * by identity to tell this request from a newer one by the same requester.
     */
    private static class TeleportRequest {
        private final ServerPlayer requester;
        private final ServerPlayer target;
        private final Instant requestTime;
        private boolean accepted;

        public TeleportRequest(ServerPlayer requester, ServerPlayer target) {
            this.requester = requester;
            this.target = target;
            this.requestTime = Instant.now();
            this.accepted = false;
        }

        public ServerPlayer getRequester() {
            return requester;
        }

        public ServerPlayer getTarget() {
            return target;
        }

        public Instant getRequestTime() {
            return requestTime;
        }

        public boolean isAccepted() {
            return accepted;
        }

        public void setAccepted(boolean accepted) {
            this.accepted = accepted;
        }
    }

    public EasyNightMod() {
        // Registers SPEC as a COMMON config stored in easynightmod.toml, the source of every value
        // the handlers read through the static fields.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "easynightmod.toml");
        // Registering this instance, not the class, is what lets the non-static @SubscribeEvent
        // methods below receive events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * The tick event fires in both a START and an END phase, so checking for END keeps the effect
     * check to one pass per player per tick.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!ENABLE_NIGHT_VISION.get()) return;
        
        if (event.phase == TickEvent.Phase.END) {
            Player player = event.player;
            if (!player.hasEffect(MobEffects.NIGHT_VISION) || 
                player.getEffect(MobEffects.NIGHT_VISION).getDuration() < NIGHT_VISION_REAPPLY_THRESHOLD.get()) {
                // Amplifier 0 gives night vision I, and the two false flags make it non-ambient
                // with particles hidden. Example: with a threshold of 600, an effect with 599
                // ticks left is replaced by a fresh 999999-tick one, while one with 600 left is
                // kept.
                player.addEffect(new MobEffectInstance(
                    MobEffects.NIGHT_VISION, 
                    NIGHT_VISION_DURATION.get(), 
                    0, 
                    false, 
                    false
                ));
            }
        }
    }

    /**
     * When enabled, one player can end the night for their whole dimension instead of waiting for
     * everyone to be in bed.
     */
    @SubscribeEvent
    public void onPlayerSleep(PlayerSleepInBedEvent event) {
        if (!ENABLE_ONE_PLAYER_SLEEP.get()) return;
        
        Player player = event.getEntity();
        if (!player.level().isClientSide) {
            // The cast relies on the client-side check above, since only the server side holds
            // ServerPlayer instances.
            ServerPlayer serverPlayer = (ServerPlayer) player;
            // The event fires as the player gets into bed, before sleeping begins, so this acts
            // on a bed used at night. Otherwise the normal sleep flow continues.
            if (player.level().isNight()) {
                // 모든 플레이어가 잠들지 않았다면 한 명만 잠들어도 낮으로 변경
                serverPlayer.getServer().getLevel(player.level().dimension()).setDayTime(1000);
                
                // 잠든 모든 플레이어를 깨움
                for (ServerPlayer p : serverPlayer.getServer().getLevel(player.level().dimension()).players()) {
                    // Only players already in a bed are woken; everyone else in the dimension is
                    // left untouched.
                    if (p.isSleeping()) {
                        p.stopSleeping();
                    }
                }
            }
        }
    }

    /**
     * Returns true when the player may teleport now, and false otherwise. It also returns false,
     * without a message, when teleport commands are disabled. It only reads the cooldown map;
     * callers record the time after a teleport succeeds.
     */
    private boolean checkTeleportCooldown(ServerPlayer player) {
        if (!ENABLE_TELEPORT_COMMANDS.get()) return false;
        
        long currentTime = System.currentTimeMillis();
        long lastTeleportTime = lastTeleportTimes.getOrDefault(player.getUUID(), 0L);
        long cooldownMillis = TELEPORT_COOLDOWN.get() * 1000L;

        if (currentTime - lastTeleportTime < cooldownMillis) {
            // Integer division truncates: with a 30-second cooldown and 12.5 seconds elapsed,
            // 17500 ms remain and the player is told 17 seconds.
            long remainingSeconds = (cooldownMillis - (currentTime - lastTeleportTime)) / 1000;
            player.sendSystemMessage(Component.literal(
                "§cTeleport cooldown: " + remainingSeconds + " seconds remaining"
            ));
            return false;
        }
        return true;
    }

    /**
     * The toggle is read only when commands are registered, so turning it off leaves every command
     * here, /sethome included, unregistered until the next registration.
     */
    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        if (!ENABLE_TELEPORT_COMMANDS.get()) return;
        
        // /sethome command
        event.getDispatcher().register(Commands.literal("sethome")
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayer();
                // Overwrites any earlier home with the block the player is standing in.
                homes.put(player.getUUID(), player.blockPosition());
                player.sendSystemMessage(Component.literal("§aHome location set"));
                return 1;
            }));

        // /home command
        event.getDispatcher().register(Commands.literal("home")
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayer();
                if (!checkTeleportCooldown(player)) return 0;

                BlockPos home = homes.get(player.getUUID());
                if (home != null) {
                    // Saving first lets /back return to where /home was used.
                    saveLastLocation(player);
                    // Block coordinates are passed as-is, so the player lands on the block's
                    // corner, in whatever level they are currently in.
                    player.teleportTo(home.getX(), home.getY(), home.getZ());
                    lastTeleportTimes.put(player.getUUID(), System.currentTimeMillis());
                    player.sendSystemMessage(Component.literal("§aTeleported to home"));
                    return 1;
                }
                player.sendSystemMessage(Component.literal("§cHome not set"));
                return 0;
            }));

        // /back command
        event.getDispatcher().register(Commands.literal("back")
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayer();
                if (!checkTeleportCooldown(player)) return 0;

                BlockPos lastLoc = lastLocations.get(player.getUUID());
                if (lastLoc != null) {
                    // Capturing the position before teleporting makes /back a swap: running it
                    // twice returns the player to where the first call started, subject to the
                    // cooldown.
                    BlockPos currentPos = player.blockPosition();
                    player.teleportTo(lastLoc.getX(), lastLoc.getY(), lastLoc.getZ());
                    lastLocations.put(player.getUUID(), currentPos);
                    lastTeleportTimes.put(player.getUUID(), System.currentTimeMillis());
                    player.sendSystemMessage(Component.literal("§aTeleported to previous location"));
                    return 1;
                }
                player.sendSystemMessage(Component.literal("§cNo previous location found"));
                return 0;
            }));

        // /tpa command
        event.getDispatcher().register(Commands.literal("tpa")
            .then(Commands.argument("target", StringArgumentType.word())
                .executes(context -> {
                    ServerPlayer requester = context.getSource().getPlayer();
                    String targetName = StringArgumentType.getString(context, "target");
                    ServerPlayer targetPlayer = requester.getServer().getPlayerList().getPlayerByName(targetName);

                    if (targetPlayer == null) {
                        requester.sendSystemMessage(Component.literal("§cPlayer not found"));
                        return 0;
                    }

                    if (requester.getUUID().equals(targetPlayer.getUUID())) {
                        requester.sendSystemMessage(Component.literal("§cYou cannot teleport to yourself"));
                        return 0;
                    }

                    // A second /tpa is refused until the first is accepted, denied or timed out,
                    // even when it names a different target.
                    if (pendingRequests.containsKey(requester.getUUID())) {
                        requester.sendSystemMessage(Component.literal("§cYou already have a pending request"));
                        return 0;
                    }

                    // The cooldown is checked after the cheaper validation, but the time is
                    // recorded only when the request is accepted.
                    if (!checkTeleportCooldown(requester)) return 0;

                    TeleportRequest request = new TeleportRequest(requester, targetPlayer);
                    pendingRequests.put(requester.getUUID(), request);

                    requester.sendSystemMessage(Component.literal("§aTeleport request sent to " + targetName));

                    // The buttons run /tpaccept or /tpdeny with the requester's name, which those
                    // commands resolve back to an online player and then to this map entry.
                    Component acceptMessage = Component.literal("§a[Accept]").withStyle(style -> 
                        style.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " + requester.getGameProfile().getName()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to accept teleport request")))
                    );

                    Component denyMessage = Component.literal(" §c[Deny]").withStyle(style -> 
                        style.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny " + requester.getGameProfile().getName()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to deny teleport request")))
                    );

                    targetPlayer.sendSystemMessage(Component.literal("§e" + requester.getGameProfile().getName() + " wants to teleport to you. ")
                        .append(acceptMessage)
                        .append(denyMessage));

                    // When the timer fires, it finds the request by requester UUID. If the request
                    // was already accepted or denied and removed, or replaced by a newer one,
                    // nothing happens.
                    scheduleRequestTimeout(requester.getUUID(), request);
                    return 1;
                })));

        // /tpaccept command
        event.getDispatcher().register(Commands.literal("tpaccept")
            .then(Commands.argument("player", StringArgumentType.word())
                .executes(context -> {
                    ServerPlayer target = context.getSource().getPlayer();
                    String requesterName = StringArgumentType.getString(context, "player");
                    // The requester is looked up by name, so they must still be online. The
                    // request then matches only if it was addressed to the player running the
                    // command, so nobody else can accept it.
                    ServerPlayer requester = target.getServer().getPlayerList().getPlayerByName(requesterName);

                    if (requester == null) {
                        target.sendSystemMessage(Component.literal("§cPlayer not found"));
                        return 0;
                    }

                    TeleportRequest request = pendingRequests.get(requester.getUUID());
                    if (request != null && request.getTarget().getUUID().equals(target.getUUID())) {
                        // Saving the requester's spot first lets them use /back afterwards; they
                        // land at the target's exact coordinates rather than a block corner.
                        saveLastLocation(requester);
                        requester.teleportTo(target.getX(), target.getY(), target.getZ());
                        lastTeleportTimes.put(requester.getUUID(), System.currentTimeMillis());
                        requester.sendSystemMessage(Component.literal("§aTeleport request accepted"));
                        target.sendSystemMessage(Component.literal("§aTeleport request accepted"));
                        // Removing the entry frees the requester to send a new /tpa and makes the
                        // pending timeout find nothing to clear.
                        pendingRequests.remove(requester.getUUID());
                        return 1;
                    }

                    target.sendSystemMessage(Component.literal("§cNo pending teleport request"));
                    return 0;
                })));

        // /tpdeny command
        event.getDispatcher().register(Commands.literal("tpdeny")
            .then(Commands.argument("player", StringArgumentType.word())
                .executes(context -> {
                    ServerPlayer target = context.getSource().getPlayer();
                    String requesterName = StringArgumentType.getString(context, "player");
                    ServerPlayer requester = target.getServer().getPlayerList().getPlayerByName(requesterName);

                    if (requester == null) {
                        target.sendSystemMessage(Component.literal("§cPlayer not found"));
                        return 0;
                    }

                    // Same target check as /tpaccept; denying only removes the entry, so no
                    // cooldown time or last location is recorded.
                    TeleportRequest request = pendingRequests.get(requester.getUUID());
                    if (request != null && request.getTarget().getUUID().equals(target.getUUID())) {
                        requester.sendSystemMessage(Component.literal("§cTeleport request denied"));
                        target.sendSystemMessage(Component.literal("§cTeleport request denied"));
                        pendingRequests.remove(requester.getUUID());
                        return 1;
                    }

                    target.sendSystemMessage(Component.literal("§cNo pending teleport request"));
                    return 0;
                })));
    }

    /**
     * Clears a request that is still pending after the configured delay and tells both players. It
     * takes the request object so the task can tell it apart from a later request by the same
     * requester.
     */
    private void scheduleRequestTimeout(UUID requesterId, TeleportRequest sent) {
        // The delay comes from config and is between 10 and 300 seconds. The server runs the
        // timeout on its own thread, where the commands also read and write these maps.
        CompletableFuture.delayedExecutor(TELEPORT_REQUEST_TIMEOUT.get(), TimeUnit.SECONDS, sent.getRequester().getServer()).execute(() -> {
            TeleportRequest request = pendingRequests.get(requesterId);
            if (request == sent && !request.isAccepted()) {
                // The entry is removed before any message is sent, so the requester can send a new
                // /tpa whatever happens with the notifications.
                pendingRequests.remove(requesterId);
                ServerPlayer requester = request.getRequester();
                ServerPlayer target = request.getTarget();
                
                // Each player is messaged only while their entity is alive; otherwise the request
                // is still removed, just silently for that player.
                if (requester != null && requester.isAlive()) {
                    requester.sendSystemMessage(Component.literal("§cTeleport request to " + target.getGameProfile().getName() + " has timed out"));
                }
                if (target != null && target.isAlive()) {
                    target.sendSystemMessage(Component.literal("§cTeleport request from " + requester.getGameProfile().getName() + " has timed out"));
                }
            }
        });
    }

    /**
     * Overwrites the single stored /back position, so only the most recent one is kept.
     */
    private void saveLastLocation(ServerPlayer player) {
        lastLocations.put(player.getUUID(), player.blockPosition());
    }
}
