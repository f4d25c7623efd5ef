// Stand-in for Minecraft's Attribute: a named number living entities carry (damage, speed, ...).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    public final String name;

    public Attribute(String name) { this.name = name; }
}
