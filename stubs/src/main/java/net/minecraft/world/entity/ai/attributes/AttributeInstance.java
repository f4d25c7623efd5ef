// Stand-in for Minecraft's AttributeInstance: one entity's attribute, its base value and modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    /**
     * A plain sum of base and modifiers, with none of the clamping to the attribute's range that
     * Minecraft applies.
     */
    public double m_22135_() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) v += m.amount;
        return v;
    }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id)) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id, modifier);
    }

    public void m_22120_(UUID id) { modifiers.remove(id); }

    @Override
    public String toString() {
        return String.format("%s %.2f", attribute.name, m_22135_()) + (modifiers.isEmpty() ? "" : " " + modifiers.values());
    }
}
