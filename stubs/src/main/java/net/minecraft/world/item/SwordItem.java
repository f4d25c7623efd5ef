// Stand-in for Minecraft's SwordItem: a weapon whose damage and attack speed modify its holder's attributes.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SwordItem extends Item {
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    /**
     * Minecraft also gives the sword its tier's durability and these modifiers only for the main
     * hand, but this stub has neither.
     */
    public SwordItem(Tiers tier, int attackDamage, float attackSpeed, Properties properties) {
        super(properties);
        modifiers.put(Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, "Weapon modifier",
                attackDamage + tier.attackDamageBonus, AttributeModifier.Operation.ADDITION));
        modifiers.put(Attributes.f_22283_, new AttributeModifier(BASE_ATTACK_SPEED_ID, "Weapon modifier",
                attackSpeed, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Map<Attribute, AttributeModifier> modifiers() { return modifiers; }
}
