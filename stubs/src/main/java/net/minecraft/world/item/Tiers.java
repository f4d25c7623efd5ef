// Stand-in for Minecraft's Tiers: the tool materials and the damage each adds.
package net.minecraft.world.item;

public enum Tiers {
    IRON(2.0F);

    public final float attackDamageBonus;

    Tiers(float attackDamageBonus) { this.attackDamageBonus = attackDamageBonus; }
}
