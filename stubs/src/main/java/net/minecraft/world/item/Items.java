// Stand-in for Minecraft's Items: the vanilla items of the stand-in world (registered by Bootstrap).
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item AIR = new Item(new Item.Properties());
    public static final Item STICK = new Item(new Item.Properties());
    public static final Item IRON_SWORD = new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties().m_41487_(1));
}
