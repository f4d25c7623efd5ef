// Stand-in for Minecraft's Item: a kind of item, how many stack, and the attribute modifiers it gives in the main hand.
package net.minecraft.world.item;

import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class Item {
    protected static final UUID BASE_ATTACK_DAMAGE_ID = UUID.fromString("6b1c3a2e-0d5f-4e1a-9c47-2f7e3b8a1d01");
    protected static final UUID BASE_ATTACK_SPEED_ID = UUID.fromString("6b1c3a2e-0d5f-4e1a-9c47-2f7e3b8a1d02");
    public final int maxStackSize;

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; }

    public Map<Attribute, AttributeModifier> modifiers() { return Map.of(); }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties m_41487_(int max) {
            maxStackSize = max;
            return this;
        }
    }
}
