// Stand-in for Minecraft's chat component: the text a player reads, translated from the lang file as the game does.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public final class Component {
    private final String text;

    private Component(String text) { this.text = text; }

    public static Component m_237113_(String text) { return new Component(text); }
    public static Component m_237115_(String key) { return m_237110_(key); }

    // An unknown key shows as itself, as in the game.
    public static Component m_237110_(String key, Object... args) {
        try (InputStream in = Component.class.getResourceAsStream("/assets/" + key.substring(0, key.indexOf('.')) + "/lang/en_us.json")) {
            JsonObject lang = in == null ? new JsonObject() : JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
            return new Component(lang.has(key) ? String.format(lang.get(key).getAsString(), args) : key);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getString() { return text; }
}
