/*
 * A sword item on the iron tier, with no added attack damage and an attack speed modifier of -2.4.
 */
package net.privomex.cursedperfection.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public class TransfiguredBladeItem extends SwordItem {

    public TransfiguredBladeItem() {
        super(Tiers.IRON, 0, -2.4f, new Item.Properties().m_41487_(1));
    }
}
