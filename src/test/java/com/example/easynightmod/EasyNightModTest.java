/*
 * Checks the mod's night vision, one-player sleep and teleport commands on one shared server,
 * whose dispatcher gets the mod's commands once, in start. Commands are typed through run, and the
 * assertions compare the exact text of a player's last message. Time passes only through
 * server.tick, which posts player tick events around the effect countdown. Work handed to the
 * server from other threads waits until runTasks. Config values are changed with set while the
 * tests run, and two tests restore them in finally blocks.
 */
package com.example.easynightmod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Drives the mod as the console does; each test has its own players, as the mod's state lasts the run.
class EasyNightModTest {
    /**
     * Commands registered on this dispatcher in start stay registered for every test in the class.
     */
    static final MinecraftServer server = new MinecraftServer();

    @BeforeAll
    static void start() throws Exception {
        // A cooldown of 0 lets the tests teleport again at once, which the cooldown test depends
        // on.
        Files.createDirectories(Path.of("config"));
        // nightVisionDuration is out of range and falls back to 999999.
        Files.writeString(Path.of("config/easynightmod.toml"),
            "[\"General Settings\"]\nteleportCooldown = 0\nnightVisionDuration = 5\n");
        // The mod must be constructed before the command event is posted, because the bus only
        // calls listeners that are already registered.
        new EasyNightMod();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getDispatcher()));
    }

    // Runs a typed command and gives what the player was told last.
    static String run(String name, String command) {
        // join creates the player on first use, at 0 64 0, so a command can be the first thing a
        // name does.
        server.runCommand(server.join(name), command);
        return last(server.join(name));
    }

    static String last(ServerPlayer player) {
        // Throws if the player has been told nothing yet, because the index is then -1.
        return player.messages.get(player.messages.size() - 1);
    }

    static int duration(ServerPlayer player) {
        // Throws NullPointerException when night vision is absent, because getEffect then gives
        // null.
        return player.getEffect(MobEffects.NIGHT_VISION).getDuration();
    }

    @Test
    void nightVisionIsReappliedOnlyBelowThreshold() {
        ServerPlayer player = server.join("nv");
        server.tick();
        assertEquals(999999, duration(player));
        // The values fit a check made after the effects tick: 601 drops to 600 and is kept, then
        // drops to 599, which is topped back up to 999999.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 601, 0, false, false));
        server.tick();
        assertEquals(600, duration(player));
        server.tick();
        assertEquals(999999, duration(player));
    }

    @Test
    void oneSleeperMakesDayAndWakesEverySleeper() {
        ServerPlayer other = server.join("sleeper2");
        other.startSleeping();
        // 13000 is the first night tick by the stub's isNight; sleeper1's single bed event is
        // enough to move the time to 1000.
        server.getLevel("minecraft:overworld").setDayTime(13000);
        server.sleep(server.join("sleeper1"));
        assertEquals(1000, server.getLevel("minecraft:overworld").getDayTime());
        assertFalse(other.isSleeping());
    }

    @Test
    void homeReturnsToTheSetBlock() {
        assertEquals("Home not set", run("homer", "/home"));
        // The block position is 10 70 -4, and getZ after /home gives -4, so home is the floored
        // block and not the exact spot.
        server.join("homer").teleportTo(10.7, 70, -3.2);
        run("homer", "/sethome");
        server.join("homer").teleportTo(0, 64, 0);
        assertEquals("Teleported to home", run("homer", "/home"));
        assertEquals(-4, server.join("homer").getZ());
    }

    @Test
    void backSwapsBetweenTwoPlaces() {
        assertEquals("No previous location found", run("backer", "/back"));
        run("backer", "/sethome");
        server.join("backer").teleportTo(5, 64, 5);
        run("backer", "/home");
        assertEquals("Teleported to previous location", run("backer", "/back"));
        assertEquals(5, server.join("backer").getX());
        // /back records where it leaves from, so a second /back returns to 0, where the first one
        // started.
        run("backer", "/back");
        assertEquals(0, server.join("backer").getX());
    }

    @Test
    void tpaIsAcceptedOrDeniedByTheTargetOnly() {
        server.join("target").teleportTo(20, 64, 20);
        assertEquals("Teleport request sent to target", run("asker", "/tpa target"));
        assertTrue(last(server.join("target")).endsWith("[Accept](/tpaccept asker) [Deny](/tpdeny asker)"));
        // A request belongs to its target, so a third player who names the asker finds nothing to
        // accept or deny.
        assertEquals("No pending teleport request", run("stranger", "/tpaccept asker"));
        assertEquals("No pending teleport request", run("stranger", "/tpdeny asker"));
        assertEquals("Teleport request accepted", run("target", "/tpaccept asker"));
        assertEquals(20, server.join("asker").getX());
        // Accepting uses the request up.
        assertEquals("No pending teleport request", run("target", "/tpaccept asker"));
        run("asker", "/tpa target");
        assertEquals("Teleport request denied", run("target", "/tpdeny asker"));
        assertEquals("Teleport request denied", last(server.join("asker")));
    }

    @Test
    void tpaRefusesOfflineSelfAndSecondRequest() {
        server.join("other");
        assertEquals("Player not found", run("lonely", "/tpa nobody"));
        assertEquals("You cannot teleport to yourself", run("lonely", "/tpa lonely"));
        run("lonely", "/tpa other");
        // A second /tpa is refused while the first is still pending.
        assertEquals("You already have a pending request", run("lonely", "/tpa other"));
    }

    @Test
    void unansweredRequestTimesOutOnTheServerThreadOnly() throws InterruptedException {
        // The test relies on each request taking the timeout in force when it is sent: waiter's
        // request and the first asker2 request get 10 seconds, and the second asker2 request gets
        // 60.
        EasyNightMod.TELEPORT_REQUEST_TIMEOUT.set(10);
        server.join("waited");
        server.join("denier");
        run("waiter", "/tpa waited");
        run("asker2", "/tpa denier");
        run("denier", "/tpdeny asker2");
        EasyNightMod.TELEPORT_REQUEST_TIMEOUT.set(60);
        run("asker2", "/tpa denier");
        // 11 seconds outlast the 10-second timers, but the timeout messages appear only after
        // runTasks empties the server's queue.
        Thread.sleep(11000);
        assertFalse(last(server.join("waited")).contains("timed out"));
        server.runTasks();
        // The denied request's timer leaves the newer request alone.
        assertEquals("Teleport request accepted", run("denier", "/tpaccept asker2"));
        assertEquals("Teleport request to waited has timed out", last(server.join("waiter")));
        assertEquals("Teleport request from waiter has timed out", last(server.join("waited")));
    }

    @Test
    void cooldownRefusesWithSecondsLeftAndZeroNeverBlocks() {
        run("cool", "/sethome");
        assertEquals("Teleported to home", run("cool", "/home"));
        assertEquals("Teleported to home", run("cool", "/home"));
        EasyNightMod.TELEPORT_COOLDOWN.set(30);
        try {
            // 29 and 30 are both accepted because some time passes between the previous /home and
            // this one.
            assertTrue(run("cool", "/home").matches("Teleport cooldown: (29|30) seconds remaining"));
        } finally {
            // Set back to 0 so that tests running later are not blocked.
            EasyNightMod.TELEPORT_COOLDOWN.set(0);
        }
    }

    @Test
    void configSwitchesTurnJobsOff() {
        EasyNightMod.ENABLE_TELEPORT_COMMANDS.set(false);
        EasyNightMod.ENABLE_NIGHT_VISION.set(false);
        EasyNightMod.ENABLE_ONE_PLAYER_SLEEP.set(false);
        try {
            // A fresh server is needed because the shared one registered its commands while
            // teleport commands were on.
            MinecraftServer off = new MinecraftServer();
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(off.getDispatcher()));
            ServerPlayer player = off.join("off");
            off.runCommand(player, "/sethome");
            assertEquals("Unknown or incomplete command", last(player));
            off.tick();
            assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));
            off.getLevel("minecraft:overworld").setDayTime(13000);
            off.sleep(player);
            // The bed event leaves the time unchanged with one-player sleep off.
            assertEquals(13000, off.getLevel("minecraft:overworld").getDayTime());
        } finally {
            EasyNightMod.ENABLE_TELEPORT_COMMANDS.set(true);
            EasyNightMod.ENABLE_NIGHT_VISION.set(true);
            EasyNightMod.ENABLE_ONE_PLAYER_SLEEP.set(true);
        }
    }
}
