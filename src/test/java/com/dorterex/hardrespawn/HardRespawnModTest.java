package com.dorterex.hardrespawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the mod through the stand-in server, as Forge loads it and the game posts its events.
final class HardRespawnModTest {
    @TempDir
    Path dir;
    /**
     * Collects every printed line once run redirects System.out; it is not cleared between run
     * calls, so contains checks also see an earlier server's output unless reset is called.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private MinecraftServer server;

    /**
     * The server builds the config path from the mod id and the COMMON kind, so this path assumes
     * the id hardrespawn; the config text goes under its [hardrespawn] table.
     */
    private ServerPlayer run(boolean hardcore, String config, String... lines) throws Exception {
        Files.writeString(dir.resolve("server.properties"), "hardcore=" + hardcore);
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/hardrespawn-common.toml"), "[hardrespawn]\n" + config);
        System.setOut(new PrintStream(out, true));
        server = new MinecraftServer(dir, HardRespawnMod.class.getName());
        return then(lines);
    }

    /**
     * Returns the entity mapped to Alex now, which after a respawn line is the new clone; a
     * failing line prints a Cannot run message instead of throwing, so it surfaces only in later
     * assertions.
     */
    private ServerPlayer then(String... lines) {
        for (String line : lines) server.command(line);
        return server.players.get("Alex");
    }

    /**
     * A player the mod never touched reads 0, since the stub tag gives an empty compound and 0 for
     * missing keys.
     */
    private static int deaths(ServerPlayer player) {
        return player.getPersistentData().m_128469_("hardrespawn").m_128451_("deaths");
    }

    @Test
    void loadingReadsTheConfigAndFallsBackOnInvalidValues() throws Exception {
        // 5 is in range and kept, while the assertions expect 99, the unknown mode and a list with
        // a negative entry each to be replaced by its default.
        run(false, "respawnInvulnerabilityTicks = 5\nsafeRespawnRadius = 99\nlastLifeMode = \"creative\"\nmaxHealthByLife = [20.0, -1.0]\n");
        assertEquals(5, HardRespawnConfig.RESPAWN_INVULNERABILITY_TICKS.get());
        assertEquals(4, HardRespawnConfig.SAFE_RESPAWN_RADIUS.get());
        assertEquals("spectator", HardRespawnConfig.LAST_LIFE_MODE.get());
        assertEquals(3, HardRespawnConfig.totalLives());
    }

    @Test
    void deathsAreCountedExceptInCreativeAndSpectator() throws Exception {
        ServerPlayer alex = run(false, "", "join Alex", "die Alex");
        assertEquals(1, deaths(alex));
        then("gamemode creative Alex", "die Alex", "gamemode spectator Alex", "die Alex");
        assertEquals(1, deaths(alex));
    }

    @Test
    void hardcoreDeathRespawnsAtASafeSpotWithLowerMaxHealth() throws Exception {
        ServerPlayer alex = run(true, "", "join Alex", "give Alex diamond", "die Alex");
        assertTrue(out.toString().contains("[Alex chat] Respawned. Lives left: 2/3"));
        assertTrue(out.toString().contains("[Alex actionbar] Lives: 2/3"));
        assertEquals(18.0F, alex.m_21223_());
        assertEquals(18.0F, alex.m_21233_());
        // The spawn block (0, 64, 0), centred, gives 0.5 64.0 0.5; one of three lives gone caps
        // health at 18, and the diamond is lost since keepInventory is off.
        assertEquals("0.5 64.0 0.5 20 60 []", alex.x + " " + alex.y + " " + alex.z + " " + alex.m_36324_().level + " " + alex.f_19802_ + " " + alex.m_150109_().items);
    }

    @Test
    void outOfLivesMakesSpectatorOrKicks() throws Exception {
        ServerPlayer alex = run(true, "", "join Alex", "die Alex", "die Alex", "die Alex");
        assertEquals(GameType.SPECTATOR, alex.mode);
        assertTrue(out.toString().contains("[Alex chat] No lives left. This is permanent."));
        alex = run(true, "lastLifeMode = \"KICK\"", "join Alex", "die Alex", "die Alex", "die Alex");
        assertTrue(out.toString().contains("[Alex kicked] No lives left. This is permanent."));
        // The kick only clears the connection, so the game mode stays survival.
        assertNull(alex.f_8906_);
        assertEquals(GameType.SURVIVAL, alex.mode);
    }

    @Test
    void theCounterFollowsThePlayerThroughEveryClone() throws Exception {
        // The End clone is posted with wasDeath false, and the count must stay 1 across both
        // clones.
        assertEquals(1, deaths(run(false, "", "join Alex", "die Alex", "respawn Alex")));
        assertEquals(1, deaths(then("respawn Alex end")));
    }

    @Test
    void respawnAppliesMaxHealthForTheLifeAndRefills() throws Exception {
        ServerPlayer alex = run(false, "", "join Alex", "die Alex", "respawn Alex");
        assertEquals(18.0F, alex.m_21223_());
        assertEquals(18.0F, alex.m_21233_());
        assertTrue(out.toString().endsWith("[Alex chat] Lives left: 2/3\n[Alex actionbar] Lives: 2/3\n"));
    }

    @Test
    void loginLowersHealthAboveTheCapWithoutRefilling() throws Exception {
        // The stub keeps the same entity across leave and join, so the counter written here is
        // what the mod reads at the next login; the tag is stored by reference, so setting deaths
        // on counter later changes the stored count too.
        ServerPlayer alex = run(false, "", "join Alex", "leave Alex");
        CompoundTag counter = new CompoundTag();
        counter.m_128405_("deaths", 1);
        alex.getPersistentData().m_128365_("hardrespawn", counter);
        then("join Alex");
        // With one death the cap is 18, so health 20 is lowered to 18; a later 10, under the cap,
        // is left as it is.
        assertEquals(18.0F, alex.m_21223_());
        assertTrue(out.toString().endsWith("[Alex chat] Lives left: 2/3\n[Alex actionbar] Lives: 2/3\n"));
        alex.m_21153_(10.0F);
        then("leave Alex", "join Alex");
        assertEquals(10.0F, alex.m_21223_());
        counter.m_128405_("deaths", 3);
        then("leave Alex", "join Alex");
        // Three deaths use up all three lives, so login applies the last-life mode.
        assertEquals(GameType.SPECTATOR, alex.mode);
    }

    @Test
    void messagesUseTheTemplatesAndEachChannelCanBeSwitchedOff() throws Exception {
        run(false, "useTranslations = false\nshowActionbar = false\nmessageStatus = \"{deaths} deaths, {lives}/{max}\"", "join Alex");
        // 0 deaths and 3 of 3 lives fill the template; comparing the whole output shows no
        // actionbar line was printed.
        assertEquals("[Alex chat] 0 deaths, 3/3\n", out.toString());
        out.reset();
        run(false, "useTranslations = false\nshowChatMessages = false\nactionbarStatus = \"{lives} of {max}\"", "join Alex");
        assertEquals("[Alex actionbar] 3 of 3\n", out.toString());
    }

    @Test
    void safeSpotSearchRefusesWaterAndFallsBackToTheWorldSpawn() throws Exception {
        // Water fills the spawn block, so the search settles on block (-1, 64, -1), whose centre
        // is -0.5 64.0 -0.5.
        ServerPlayer alex = run(true, "", "join Alex", "setblock 0 64 0 water", "die Alex");
        assertEquals("-0.5 64.0 -0.5", alex.x + " " + alex.y + " " + alex.z);
        // Nothing safe near a spawn point in the air: the ring search moves to the world spawn, still under water.
        then("spawnpoint Alex 100 200 100", "die Alex");
        assertEquals("-0.5 64.0 -0.5", alex.x + " " + alex.y + " " + alex.z);
    }

    @Test
    void keepInventoryIsKeptOnlyWhenRespected() throws Exception {
        assertEquals("[diamond]", run(true, "", "join Alex", "gamerule keepInventory true", "give Alex diamond", "die Alex").m_150109_().items.toString());
        assertEquals("[]", run(true, "respectKeepInventory = false", "join Alex", "gamerule keepInventory true", "give Alex diamond", "die Alex").m_150109_().items.toString());
    }

    @Test
    void maxHealthByLifeFallsBackToThreeLivesAndReusesTheLastEntry() throws Exception {
        run(false, "maxHealthByLife = []", "join Alex");
        assertTrue(out.toString().contains("[Alex chat] Lives left: 3/3"));
        // Past the end of the list the last entry is reused; 15.0 is the last entry of the default
        // list the empty one falls back to.
        assertEquals(15.0, HardRespawnConfig.maxHealthForDeaths(5));
    }
}
