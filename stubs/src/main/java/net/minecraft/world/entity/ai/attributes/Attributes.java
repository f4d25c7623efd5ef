// Stand-in for Minecraft's Attributes: the attributes the stand-in's living entities carry.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    private Attributes() {}

    public static final Attribute f_22278_ = new Attribute("knockback_resistance");
    public static final Attribute f_22281_ = new Attribute("attack_damage");
    public static final Attribute f_22283_ = new Attribute("attack_speed");
}
