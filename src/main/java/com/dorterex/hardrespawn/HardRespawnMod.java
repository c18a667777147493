/*
 * Counts each player's deaths in persistent NBT. In hardcore worlds with auto-respawn on, it
 * cancels the death, moves the player to a safe nearby spot and applies the next life's max
 * health. The death, respawn and login handlers all go through applyRules, which reads the stored
 * counter. While lives remain, it caps or refills health from the config list; once they run out,
 * it kicks the player or switches them to spectator. notifyLives then reports the remaining lives
 * in chat and on the action bar. The clone handler copies the counter onto each new player entity.
 */
package com.dorterex.hardrespawn;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(HardRespawnMod.MODID)
public final class HardRespawnMod {
    public static final String MODID = "hardrespawn";

    /**
     * The counter sits under the key "deaths" inside a sub-compound named after the mod id in the
     * player's persistent data.
     */
    private static final String NBT_ROOT = MODID;
    private static final String NBT_DEATHS = "deaths";
    // NBT type id of a compound tag
    private static final int TAG_COMPOUND = 10;

    public HardRespawnMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, HardRespawnConfig.SPEC);
    }

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        @SubscribeEvent
        public static void onLivingDeath(LivingDeathEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (player.m_7500_() || player.m_5833_()) return;

            // The counter goes up for every counted death, even outside hardcore or with
            // auto-respawn off. The early return below only skips the cancel-and-respawn path.
            int deaths = getDeaths(player) + 1;
            setDeaths(player, deaths);

            boolean hardcore = player.m_284548_().m_6106_().m_5466_();
            int total = HardRespawnConfig.totalLives();

            if (!hardcore || !HardRespawnConfig.AUTO_RESPAWN_HARDCORE.get()) return;

            // The death is cancelled, so this handler does the respawn work itself: the inventory
            // drop, the move, the health rules and the message.
            event.setCanceled(true);

            if (HardRespawnConfig.shouldDropInventory(player)) {
                player.m_150109_().m_36071_();
            }

            // With three lives, deaths 1 and 2 still leave lives and death 3 does not. On that
            // final death in kick mode the move is skipped, because applyRules disconnects the
            // player instead.
            boolean hasLivesLeft = deaths < total;
            if (hasLivesLeft || !"kick".equalsIgnoreCase(HardRespawnConfig.LAST_LIFE_MODE.get())) {
                teleportToRespawn(player);
            }

            applyRules(player, true);

            // No status is sent on the final death. applyRules sends the no-lives chat message
            // there, but only in spectator mode.
            if (hasLivesLeft) {
                notifyLives(player, deaths, total, true);
            }
        }

        @SubscribeEvent
        public static void onPlayerClone(PlayerEvent.Clone event) {
            // A return from the End also makes a new player entity, so every clone carries the
            // counter.
            CompoundTag original = event.getOriginal().getPersistentData();
            // If the original has no counter compound, there is nothing to carry over and the new
            // entity starts at zero deaths.
            if (!original.m_128425_(NBT_ROOT, TAG_COMPOUND)) return;

            // Writes the result of m_6426_ on the original's sub-compound into the new entity's
            // data under the same key.
            event.getEntity().getPersistentData().m_128365_(NBT_ROOT, original.m_128469_(NBT_ROOT).m_6426_());
        }

        @SubscribeEvent
        public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            // A normal respawn refills health to the cap for the current death count.
            applyRules(player, true);
            notifyLives(player, getDeaths(player), HardRespawnConfig.totalLives(), false);
        }

        @SubscribeEvent
        public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            // On login, health is only lowered to the cap, never refilled. An out-of-lives player
            // is kicked again or kept in spectator.
            applyRules(player, false);
            notifyLives(player, getDeaths(player), HardRespawnConfig.totalLives(), false);
        }
    }

    /**
     * Out of lives, the player is either kicked or switched to spectator. Otherwise max health
     * comes from the config list. Login passes refillHealth false, so stored health is kept, only
     * lowered to the cap.
     */
    private static void applyRules(ServerPlayer player, boolean refillHealth) {
        int deaths = getDeaths(player);
        int total = HardRespawnConfig.totalLives();

        if (deaths >= total) {
            if ("kick".equalsIgnoreCase(HardRespawnConfig.LAST_LIFE_MODE.get())) {
                // Kicking skips every later step. The connection field is checked for null before
                // use.
                if (player.f_8906_ != null) {
                    player.f_8906_.m_9942_(noLivesComponent());
                }
                return;
            }

            if (!player.m_5833_()) {
                player.m_143403_(GameType.SPECTATOR);
            }

            // Health is restored only when it is at or below zero and the max is positive, so a
            // spectator is not left at zero health.
            if (refillHealth) {
                float max = player.m_21233_();
                if (max > 0.0F && player.m_21223_() <= 0.0F) {
                    player.m_21153_(max);
                }
            }

            // The no-lives chat message appears only with refill on, so it is not sent on login.
            if (refillHealth && HardRespawnConfig.SHOW_CHAT.get()) {
                player.m_213846_(noLivesComponent());
            }

            return;
        }

        // This is reached only while deaths < total, so the list entry is used directly: one death
        // with the defaults gives 18.0.
        double targetMax = HardRespawnConfig.maxHealthForDeaths(deaths);
        AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
        if (attr == null) return;

        if (attr.m_22115_() != targetMax) {
            attr.m_22100_(targetMax);
        }

        // The cap is read after the base value is updated. Dropping from 20 to an 18 cap with 20
        // health clamps health to 18.
        float cap = player.m_21233_();
        float current = player.m_21223_();
        if (current > cap) {
            player.m_21153_(cap);
        }

        // Refill raises health to the cap. On login, 12 health under an 18 cap stays at 12.
        if (refillHealth) {
            player.m_21153_(cap);
        }
    }

    private static void notifyLives(ServerPlayer player, int deaths, int total, boolean postRespawn) {
        // Floored at zero, which covers a config list shortened below the stored deaths: total 2
        // with 3 deaths gives 0.
        int livesLeft = Math.max(0, total - deaths);

        if (HardRespawnConfig.SHOW_CHAT.get()) {
            player.m_213846_(statusComponent(postRespawn, deaths, total, livesLeft));
        }

        if (HardRespawnConfig.SHOW_ACTIONBAR.get()) {
            player.m_5661_(actionbarComponent(deaths, total, livesLeft), true);
        }
    }

    /**
     * Translation keys get livesLeft and total as arguments. The death count only reaches the
     * plain-text templates.
     */
    private static Component statusComponent(boolean postRespawn, int deaths, int total, int livesLeft) {
        if (HardRespawnConfig.USE_TRANSLATIONS.get()) {
            return Component.m_237110_(
                    postRespawn ? "hardrespawn.message.auto_respawn" : "hardrespawn.message.status",
                    livesLeft,
                    total
            );
        }

        String template = postRespawn ? HardRespawnConfig.MSG_AUTO_RESPAWN.get() : HardRespawnConfig.MSG_LIVES_STATUS.get();
        return Component.m_237113_(HardRespawnConfig.format(template, deaths, total, livesLeft));
    }

    private static Component actionbarComponent(int deaths, int total, int livesLeft) {
        if (HardRespawnConfig.USE_TRANSLATIONS.get()) {
            return Component.m_237110_("hardrespawn.actionbar.status", livesLeft, total);
        }
        return Component.m_237113_(HardRespawnConfig.format(HardRespawnConfig.ACTIONBAR_STATUS.get(), deaths, total, livesLeft));
    }

    private static Component noLivesComponent() {
        if (HardRespawnConfig.USE_TRANSLATIONS.get()) {
            return Component.m_237115_("hardrespawn.message.no_lives");
        }
        return Component.m_237113_(HardRespawnConfig.MSG_NO_LIVES.get());
    }

    /**
     * The target level is looked up from m_8963_ and falls back to the current level if that
     * lookup returns null. The anchor falls back to the target level's m_220360_ when m_8961_ is
     * null.
     */
    private static void teleportToRespawn(ServerPlayer player) {
        ServerLevel currentLevel = player.m_284548_();
        ServerLevel targetLevel = currentLevel.m_7654_().m_129880_(player.m_8963_());
        if (targetLevel == null) {
            targetLevel = currentLevel;
        }

        BlockPos spawn = player.m_8961_();
        if (spawn == null) {
            spawn = targetLevel.m_220360_();
        }

        Vec3 respawnVec = resolveSafeRespawnVec(targetLevel, spawn, HardRespawnConfig.SAFE_RESPAWN_RADIUS.get());

        player.m_8127_();
        player.m_21219_();
        player.m_20095_();
        player.m_20301_(player.m_6062_());

        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5.0F);
        player.m_20334_(0.0, 0.0, 0.0);
        player.m_183634_();

        // The player's state is reset before the move, and the player keeps the current rotation.
        player.m_8999_(targetLevel, respawnVec.f_82479_, respawnVec.f_82480_, respawnVec.f_82481_, player.m_146908_(), player.m_146909_());

        int invulTicks = HardRespawnConfig.RESPAWN_INVULNERABILITY_TICKS.get();
        if (invulTicks > 0) {
            // Taking the max means the configured ticks can only lengthen the current value of
            // f_19802_, never shorten it.
            player.f_19802_ = Math.max(player.f_19802_, invulTicks);
        }
    }

    /**
     * Tries three steps in order. First it searches around the anchor with the configured radius.
     * Next it searches around the level's m_220360_ with a radius of at least 6: a radius of 4
     * becomes 6, while 10 stays 10. Last it uses that spawn column, clamped to build height,
     * without checking it.
     */
    private static Vec3 resolveSafeRespawnVec(ServerLevel level, BlockPos anchor, int radius) {
        BlockPos safe = findSafeRespawnPos(level, anchor, radius);
        if (!isSafeRespawnFeet(level, safe)) {
            safe = findSafeRespawnPos(level, level.m_220360_(), Math.max(radius, 6));
        }
        if (!isSafeRespawnFeet(level, safe)) {
            BlockPos spawn = level.m_220360_();
            int minY = level.m_141937_() + 1;
            int maxY = level.m_151558_() - 2;
            int y = Math.max(minY, Math.min(spawn.m_123342_(), maxY));
            safe = new BlockPos(spawn.m_123341_(), y, spawn.m_123343_());
        }

        // Centres the player on the block horizontally and places them at the bottom of the block.
        return new Vec3(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
    }

    /**
     * Tests the start block first. For each ring from 1 to r, it tests the square's perimeter (the
     * points where |dx| or |dz| equals the ring) at dy from -2 to 2 within the height bounds. Ring
     * 1 covers 8 columns, or 40 candidates, and ring n covers 8n columns. The first safe candidate
     * wins.
     */
    private static BlockPos findSafeRespawnPos(ServerLevel level, BlockPos initial, int radius) {
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 2;
        // The clamp keeps the block below and the head block inside the build height.
        int adjustedY = Math.max(minY, Math.min(initial.m_123342_(), maxY));
        BlockPos start = new BlockPos(initial.m_123341_(), adjustedY, initial.m_123343_());

        if (isSafeRespawnFeet(level, start)) return start;

        int r = Math.max(0, radius);
        for (int ring = 1; ring <= r; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.abs(dx) != ring && Math.abs(dz) != ring) continue;

                    for (int dy = -2; dy <= 2; dy++) {
                        int y = start.m_123342_() + dy;
                        if (y < minY || y > maxY) continue;

                        BlockPos candidate = new BlockPos(start.m_123341_() + dx, y, start.m_123343_() + dz);
                        if (isSafeRespawnFeet(level, candidate)) {
                            return candidate;
                        }
                    }
                }
            }
        }

        // If nothing qualifies, the unsafe start is returned, so callers recheck it with
        // isSafeRespawnFeet.
        return start;
    }

    /**
     * A position qualifies only if the block below has a sturdy top face and the feet and head
     * blocks have neither a collision shape nor a fluid.
     */
    private static boolean isSafeRespawnFeet(ServerLevel level, BlockPos feet) {
        BlockPos below = feet.m_7495_();
        BlockPos head = feet.m_7494_();

        BlockState belowState = level.m_8055_(below);
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(head);

        if (!belowState.m_60783_(level, below, Direction.UP)) return false;
        if (!feetState.m_60812_(level, feet).m_83281_()) return false;
        if (!headState.m_60812_(level, head).m_83281_()) return false;

        if (!feetState.m_60819_().m_76178_()) return false;
        if (!headState.m_60819_().m_76178_()) return false;

        return true;
    }

    private static int getDeaths(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // A player with no counter compound counts as zero deaths.
        if (!root.m_128425_(NBT_ROOT, TAG_COMPOUND)) return 0;
        return root.m_128469_(NBT_ROOT).m_128451_(NBT_DEATHS);
    }

    /**
     * Creates and attaches the sub-compound on the first death and stores the count floored at
     * zero.
     */
    private static void setDeaths(ServerPlayer player, int deaths) {
        CompoundTag root = player.getPersistentData();
        CompoundTag tag;
        if (root.m_128425_(NBT_ROOT, TAG_COMPOUND)) {
            tag = root.m_128469_(NBT_ROOT);
        } else {
            tag = new CompoundTag();
            root.m_128365_(NBT_ROOT, tag);
        }
        tag.m_128405_(NBT_DEATHS, Math.max(0, deaths));
    }
}
