// Stand-in for Minecraft's Player: a living entity with a profile, items in hand and a melee attack.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import standin.Out;

public class Player extends LivingEntity {
    private GameProfile profile;
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        uuid = profile.getId();
        addAttribute(Attributes.f_22281_, 1);
        addAttribute(Attributes.f_22283_, 4);
    }

    public GameProfile m_36316_() { return profile; }

    @Override
    public String name() { return profile.getName(); }

    @Override
    public float m_20192_() { return 1.62F; }

    /**
     * Always right here, whereas Minecraft's player takes the main arm from its settings.
     */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public ItemStack m_21205_() { return mainHand; }

    /**
     * Modifiers switch at once here, whereas Minecraft moves main-hand modifiers on its next tick.
     */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.OFF_HAND) {
            offHand = stack;
            return;
        }
        mainHand.item().modifiers().forEach((attribute, modifier) -> {
            AttributeInstance instance = m_21051_(attribute);
            if (instance != null) instance.m_22120_(modifier.id);
        });
        mainHand = stack;
        stack.item().modifiers().forEach((attribute, modifier) -> {
            AttributeInstance instance = m_21051_(attribute);
            if (instance != null) instance.m_22118_(modifier);
        });
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        Out.verbose("[swing " + name() + " " + hand.name().toLowerCase() + "]");
    }

    /**
     * Only the attack-damage attribute counts here, with no cooldown, critical hit, sweep,
     * knockback or enchantment as in Minecraft.
     */
    public void m_5706_(Entity target) {
        if (!(target instanceof LivingEntity living)) return;
        float damage = (float) m_21051_(Attributes.f_22281_).m_22135_();
        boolean hurt = living.m_6469_(DamageSource.melee(this), damage);
        Out.line(name() + " hits " + living.name()
                + (hurt ? String.format(", health %.2f", living.m_21223_()) : ", no damage"));
    }

    @Override
    protected void details(StringBuilder sb) {
        super.details(sb);
        sb.append("\nmain hand ").append(mainHand);
        if (!offHand.m_41619_()) sb.append("\noff hand ").append(offHand);
    }

    @Override
    public void mirrorFrom(Entity s) {
        super.mirrorFrom(s);
        Player p = (Player) s;
        profile = p.profile;
        mainHand = p.mainHand.copy();
        offHand = p.offHand.copy();
    }
}
