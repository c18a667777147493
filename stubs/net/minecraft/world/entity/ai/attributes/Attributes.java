// Stand-in for Minecraft's attribute registry: the max-health attribute only.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final String f_22276_ = "generic.max_health";
}
