// Stand-in for Forge's mod config types.
package net.minecraftforge.fml.config;

public final class ModConfig {
    public enum Type { COMMON }
}
