// Stand-in for Minecraft's ItemStack: an item in a slot, with its count and its tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);
    private final Item item;
    private CompoundTag tag;

    public ItemStack(Item item) { this.item = item; }

    public Item item() { return item; }

    /**
     * Only the item decides emptiness here; this stub has no count, which Minecraft also checks.
     */
    public boolean m_41619_() { return item == Items.AIR; }

    public boolean m_41782_() { return tag != null; }

    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag tag) { this.tag = tag; }

    public ItemStack copy() {
        if (m_41619_()) return EMPTY;
        ItemStack c = new ItemStack(item);
        c.tag = tag == null ? null : tag.m_6426_();
        return c;
    }

    @Override
    public String toString() {
        if (m_41619_()) return "empty";
        return ForgeRegistries.ITEMS.getKey(item) + " (stacks to " + item.maxStackSize + ")"
                + (tag == null ? "" : " tag " + tag);
    }
}
