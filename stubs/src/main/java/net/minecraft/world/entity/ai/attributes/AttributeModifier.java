// Stand-in for Minecraft's AttributeModifier: an amount added to an attribute, under a UUID.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    public final UUID id;
    public final String name;
    public final double amount;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    @Override
    public String toString() { return String.format("%s %+.2f", name, amount); }

    public enum Operation { ADDITION }
}
