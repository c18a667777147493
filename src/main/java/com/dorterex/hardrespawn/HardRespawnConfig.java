/*
 * Declares the mod's common config under a section named by the mod id: a per-life max-health
 * list, hardcore auto-respawn and keepInventory switches, a last-life mode, respawn safety and
 * invulnerability settings, and message options with placeholder templates. The static block
 * defines every value between push and pop and then builds SPEC. The helper methods read the
 * health list only through sanitizedMaxHealthList, so the life count and per-death health are
 * never based on an empty or out-of-range list.
 */
package com.dorterex.hardrespawn;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.ForgeConfigSpec;

public final class HardRespawnConfig {
    public static final ForgeConfigSpec SPEC;

    // Max health by life index: 0 = first life, 1 = 2nd life, etc.
    // Once deaths reach the number of entries, lastLifeMode applies (spectator/kick).
    public static final ForgeConfigSpec.ConfigValue<List<? extends Double>> MAX_HEALTH_BY_LIFE;

    public static final ForgeConfigSpec.BooleanValue AUTO_RESPAWN_HARDCORE;
    public static final ForgeConfigSpec.BooleanValue RESPECT_KEEP_INVENTORY;
    public static final ForgeConfigSpec.ConfigValue<String> LAST_LIFE_MODE; // "spectator" | "kick"

    public static final ForgeConfigSpec.IntValue SAFE_RESPAWN_RADIUS;
    public static final ForgeConfigSpec.IntValue RESPAWN_INVULNERABILITY_TICKS;

    public static final ForgeConfigSpec.BooleanValue USE_TRANSLATIONS;
    public static final ForgeConfigSpec.BooleanValue SHOW_CHAT;
    public static final ForgeConfigSpec.BooleanValue SHOW_ACTIONBAR;

    public static final ForgeConfigSpec.ConfigValue<String> MSG_AUTO_RESPAWN;
    public static final ForgeConfigSpec.ConfigValue<String> MSG_LIVES_STATUS;
    public static final ForgeConfigSpec.ConfigValue<String> MSG_NO_LIVES;
    public static final ForgeConfigSpec.ConfigValue<String> ACTIONBAR_STATUS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push(HardRespawnMod.MODID);

        // The validator accepts only Double values in (0, 2048]. An empty list is allowed here,
        // but sanitizedMaxHealthList turns it back into the three default entries.
        MAX_HEALTH_BY_LIFE = b.defineListAllowEmpty(
                "maxHealthByLife",
                List.of(20.0, 18.0, 15.0),
                o -> o instanceof Double d && d > 0.0 && d <= 2048.0
        );

        AUTO_RESPAWN_HARDCORE = b.define("autoRespawnInHardcore", true);
        RESPECT_KEEP_INVENTORY = b.define("respectKeepInventory", true);

        // Matching is case-insensitive here and in each comparison in HardRespawnMod, so "KICK" is
        // accepted and treated as kick.
        LAST_LIFE_MODE = b.define(
                "lastLifeMode",
                "spectator",
                o -> o instanceof String s && ("spectator".equalsIgnoreCase(s) || "kick".equalsIgnoreCase(s))
        );

        // With 0 only the anchor block itself is tested before the resolver falls back to the
        // world-spawn search.
        SAFE_RESPAWN_RADIUS = b.defineInRange("safeRespawnRadius", 4, 0, 16);
        RESPAWN_INVULNERABILITY_TICKS = b.defineInRange("respawnInvulnerabilityTicks", 60, 0, 1200);

        // When true, every message uses translation keys and the four template strings below are
        // ignored.
        USE_TRANSLATIONS = b.define("useTranslations", true);

        SHOW_CHAT = b.define("showChatMessages", true);
        SHOW_ACTIONBAR = b.define("showActionbar", true);

        // Templates may use {deaths}, {max} and {lives}, which format fills in.
        MSG_AUTO_RESPAWN = b.define("messageAutoRespawn", "Respawned. Lives left: {lives}/{max}");
        MSG_LIVES_STATUS = b.define("messageStatus", "Lives left: {lives}/{max}");
        MSG_NO_LIVES = b.define("messageNoLives", "No lives left. This is permanent.");
        ACTIONBAR_STATUS = b.define("actionbarStatus", "Lives: {lives}/{max}");

        b.pop();
        SPEC = b.build();
    }

    private HardRespawnConfig() {
    }

    /**
     * With the default list this is 3, so the third counted death uses up the last life.
     */
    public static int totalLives() {
        return sanitizedMaxHealthList().size();
    }

    /**
     * The index is clamped into the list, which is never empty. With the defaults, deaths 0 gives
     * 20.0, 1 gives 18.0, and 5 gives the last entry, 15.0. A negative count maps to index 0.
     */
    public static double maxHealthForDeaths(int deaths) {
        List<Double> list = sanitizedMaxHealthList();
        int idx = Math.max(0, Math.min(deaths, list.size() - 1));
        return list.get(idx);
    }

    /**
     * Always drops when respectKeepInventory is off; otherwise drops only while keepInventory is
     * false.
     */
    public static boolean shouldDropInventory(ServerPlayer player) {
        if (!RESPECT_KEEP_INVENTORY.get()) return true;
        return !player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_);
    }

    /**
     * Placeholders are replaced in order and any other brace text stays literal. "Lives left:
     * {lives}/{max}" with maxLives 3 and livesLeft 2 becomes "Lives left: 2/3".
     */
    public static String format(String template, int deathCount, int maxLives, int livesLeft) {
        return template
                .replace("{deaths}", Integer.toString(deathCount))
                .replace("{max}", Integer.toString(maxLives))
                .replace("{lives}", Integer.toString(livesLeft));
    }

    /**
     * Drops nulls and values outside (0, 2048] and returns an unmodifiable copy. For example,
     * [20.0, -1.0, 3000.0] gives [20.0], which is a single life.
     */
    private static List<Double> sanitizedMaxHealthList() {
        List<? extends Double> raw = MAX_HEALTH_BY_LIFE.get();
        if (raw == null || raw.isEmpty()) {
            return List.of(20.0, 18.0, 15.0);
        }

        ArrayList<Double> out = new ArrayList<>(raw.size());
        for (Double v : raw) {
            if (v == null) continue;
            if (v <= 0.0 || v > 2048.0) continue;
            out.add(v);
        }

        // If filtering removes every entry, the defaults are used, the same as for a null or empty
        // list.
        if (out.isEmpty()) return List.of(20.0, 18.0, 15.0);
        return List.copyOf(out);
    }
}
