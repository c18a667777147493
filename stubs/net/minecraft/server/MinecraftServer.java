// Stand-in for Minecraft's dedicated server with Forge's loader: loads one mod as Forge does, then posts the
// game's events for console lines.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

public final class MinecraftServer {
    public static final String OVERWORLD = "minecraft:overworld";
    public final Map<String, ServerPlayer> players = new HashMap<>();
    private final ServerLevel overworld;

    public MinecraftServer(Path dir, String modClass) throws Exception {
        Properties properties = new Properties();
        Path file = dir.resolve("server.properties");
        try (Reader reader = Files.exists(file) ? Files.newBufferedReader(file) : Reader.nullReader()) {
            properties.load(reader);
        }
        overworld = new ServerLevel(this, Boolean.parseBoolean(properties.getProperty("hardcore")));

        Class<?> type = Class.forName(modClass);
        String modId = type.getAnnotation(Mod.class).value();
        // Forge loads a mod only when its mods.toml declares it.
        List<Config> mods = new TomlParser().parse(type.getResource("/META-INF/mods.toml")).get("mods");
        if (mods.stream().noneMatch(mod -> modId.equals(mod.get("modId")))) throw new IllegalStateException("mods.toml lacks " + modId);
        type.getConstructor().newInstance();
        for (Class<?> nested : type.getClasses()) {
            if (nested.isAnnotationPresent(Mod.EventBusSubscriber.class)) MinecraftForge.EVENT_BUS.register(nested);
        }
        ModLoadingContext.get().configs.forEach((kind, spec) -> spec.load(dir.resolve("config/" + modId + "-" + kind.name().toLowerCase() + ".toml")));
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(""), args[0]);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            if (!line.isBlank()) server.command(line);
        }
    }

    /**
     * Takes the dimension as a string, where the game takes a resource key.
     */
    public ServerLevel m_129880_(String dimension) { return OVERWORLD.equals(dimension) ? overworld : null; }

    public void command(String line) {
        String[] args = line.trim().split("\\s+");
        try {
            switch (args[0]) {
                case "join" -> {
                    // Unlike the game, which makes a new entity at each login, a join reuses the
                    // entity left in the map, and leave posts no logout event, so a returning
                    // player keeps its fields and persistent data.
                    ServerPlayer player = players.computeIfAbsent(args[1], name -> new ServerPlayer(overworld, name, null));
                    player.connect();
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
                }
                case "leave" -> player(args[1]).f_8906_ = null;
                case "die" -> {
                    ServerPlayer player = player(args[1]);
                    player.m_21153_(0.0F);
                    if (!MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player))) System.out.println(player.name + " died");
                }
                case "respawn" -> {
                    // As in the game: a new entity that keeps the game mode and respawn position. `respawn NAME end`
                    // is the End exit portal's clone, which follows no death.
                    ServerPlayer old = player(args[1]);
                    // Unlike the game, the new player stands at the stored spawn point without any
                    // check that the spot is still valid, and only the game mode is copied across.
                    ServerPlayer player = new ServerPlayer(overworld, old.name, old.respawnPos);
                    player.mode = old.mode;
                    if (old.f_8906_ != null) player.connect();
                    players.put(player.name, player);
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, args.length < 3));
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
                }
                case "gamemode" -> player(args[2]).mode = GameType.valueOf(args[1].toUpperCase());
                case "gamerule" -> overworld.m_46469_().rules.put(args[1], Boolean.parseBoolean(args[2]));
                case "give" -> player(args[1]).m_150109_().items.add(args[2]);
                case "setblock" -> overworld.blocks.put(pos(args, 1), BlockState.valueOf(args[4].toUpperCase()));
                case "spawnpoint" -> player(args[1]).respawnPos = pos(args, 2);
                case "info" -> System.out.println(player(args[1]));
                default -> System.out.println("Unknown command: " + args[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot run " + line + ": " + e);
        }
    }

    private ServerPlayer player(String name) { return Objects.requireNonNull(players.get(name), "no player " + name); }

    private static BlockPos pos(String[] args, int at) {
        return new BlockPos(Integer.parseInt(args[at]), Integer.parseInt(args[at + 1]), Integer.parseInt(args[at + 2]));
    }
}
