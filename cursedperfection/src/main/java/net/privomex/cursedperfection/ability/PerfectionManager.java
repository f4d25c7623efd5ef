/*
 * Runs the server side of the Perfection technique as static Forge event handlers over per-player
 * maps keyed by UUID. Each server player tick, at the END phase, reads the addon's capability
 * variables and maps AbilityToCast 113 to 118 onto slots 0 to 5. It then fires the regular or
 * evolved move once per press, guarded by the perfection_casting persistent flag, and advances
 * every timed move through its own tick method. Moves store an absolute tick deadline or an
 * Object[] state in a map; the matching tick method acts once the level tick reaches it and
 * removes the entry. All ability damage goes through dealInnate, whose dealingInnate flag stops
 * the LivingHurtEvent melee handler from overwriting those amounts. cleanState (each tick for
 * non-users) and onLogout empty the maps, while server commands keep the addon's HUD, Maximum
 * Output flag and domain in step.
 */
package net.privomex.cursedperfection.ability;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;
import cursedfate.procedures.StopDomainMusicProcedure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.privomex.cursedperfection.CursedPerfection;
import net.privomex.cursedperfection.entity.AmalgamEntity;
import net.privomex.cursedperfection.entity.FleshGrowthEntity;
import net.privomex.cursedperfection.entity.GrabArmEntity;
import net.privomex.cursedperfection.entity.SpikeEntity;
import net.privomex.cursedperfection.entity.WhipEntity;
import net.privomex.cursedperfection.net.PerfectionNet;
import net.privomex.cursedperfection.net.S2CBcAnim;
import net.privomex.cursedperfection.net.S2CCamera;
import net.privomex.cursedperfection.net.S2CDomainFog;
import net.privomex.cursedperfection.net.S2CEcho;
import net.privomex.cursedperfection.net.S2CFleshForm;
import net.privomex.cursedperfection.net.S2CFormTimer;
import net.privomex.cursedperfection.net.S2CGhosts;
import net.privomex.cursedperfection.net.S2CHammers;
import net.privomex.cursedperfection.net.S2CHide;
import net.privomex.cursedperfection.net.S2CPose;
import net.privomex.cursedperfection.net.S2CStance;
import net.privomex.cursedperfection.net.S2CTendrils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Server-side logic of the Perfection technique: the six ability slots, the
 * Natural / Blade / Club stances, Maximum Output, transfiguration, the domain
 * and the evolved form unlocked by landing two Black Flashes.
 */
@Mod.EventBusSubscriber(modid = "cursedperfection")
public final class PerfectionManager {
    /**
     * Only static members are used; nothing creates an instance.
     */
    private PerfectionManager() {
    }

    /**
     * Compared with the capability's Technique string on every tick, in onMelee and in
     * onStanceRightClick; any other value makes onPlayerTick unwind all Perfection state through
     * cleanState.
     */
    public static final String TECHNIQUE = "Perfection";

    // ---------- abilities ----------

    private static final int ID_BASE = 113;
    /**
     * Indexed by slot, and slot i is AbilityToCast ID_BASE + i, so 113 is slot 0 and 116 is slot 3
     * (Focus Strike). Only the HUD text comes from here: the behaviour of each slot is chosen in
     * fire, and it changes with stance and Maximum Output.
     */
    private static final String[] ABILITY_NAMES = {"Self Transfiguration", "Stockpile", "Soul Fire",
            "Focus Strike", "Maximum Output", "Body Repel"};
    /**
     * Chantflow per slot, sent next to the name by registerAbilities. Slots 0 and 4 send 0, and
     * while evolved every slot sends 0.
     */
    private static final int[] ABILITY_CHANTFLOW = {0, 4, 4, 4, 0, 4};

    // ---------- costs ----------

    private static final double CE_STANCE = 20, CE_STOCKPILE = 250, CE_SOULFIRE = 300, CE_FOCUS = 350;
    /**
     * Each cost is taken through spend, which leaves CE untouched and prints the cost when it
     * can't be paid. CE_MAX is checked by maximumOutput itself before spend runs.
     */
    private static final double CE_MAX = 250, CE_RUSH = 450, CE_DISFIGURE = 300, CE_GRAB = 300;
    private static final double CE_WRATH = 400;
    private static final double CE_DOMAIN = 0;  // free to cast; it drains while standing
    /**
     * Body Repel's cost, paid on slot 5 only when no domain stands and Maximum Output is off.
     */
    private static final double CE_REPEL = 400;

    // ---------- state ----------

    private static final Map<UUID, Stance> STANCE = new HashMap<>();
    /**
     * Mirror of the addon's MaximumOutput flag. tickMax adopts changes made on the addon's side in
     * both directions, so it may differ from that flag for at most one tick.
     */
    private static final Set<UUID> MAX_ON = ConcurrentHashMap.newKeySet();
    /**
     * Set and removed together with MAX_ON. tickMax lowers the stored value every tick to follow
     * spending, so only regeneration is held back.
     */
    private static final Map<UUID, Double> CE_FROZEN = new HashMap<>(); // while max: CE may not climb above this
    // Stockpile -> tick the hammers hide again
    private static final Map<UUID, Long> HAMMER_HIDE = new HashMap<>();
    // Lunge (while NATURAL) -> tick the strike window ends
    private static final Map<UUID, Long> LUNGES = new HashMap<>();
    // Rush (while MAX) -> tick the strike window ends
    private static final Map<UUID, Long> RUSHES = new HashMap<>();
    // Held runs -> {start tick}; the strike lands on release
    private static final Map<UUID, long[]> RUNNING = new HashMap<>();
    /**
     * Marks the RUNNING entry as the flesh variant (slot 1 under Maximum Output). endRunAttack
     * takes the mark out and reads it to choose 22 or 17 base damage and whether the strike
     * transfigures.
     */
    private static final Set<UUID> RUN_FLESH = ConcurrentHashMap.newKeySet();
    /**
     * At most one flesh form per player. Entries are dropped when endTick passes, in cleanState
     * and on logout, and endFleshForm is called each time.
     */
    private static final Map<UUID, FleshForm> FLESH_FORMS = new HashMap<>();
    /**
     * The club grab per player. While an entry exists, a slot 2 press under Maximum Output starts
     * the slams and a slot 0 press throws the body.
     */
    private static final Map<UUID, Grab> GRABS = new HashMap<>();
    // Soul Fire: caster -> {fire tick, second bolt?}
    private static final Map<UUID, Object[]> PENDING_BOLT = new HashMap<>();
    // Whip strike timing: player -> tick the whip lands
    private static final Map<UUID, Long> WHIP_STRIKES = new HashMap<>();
    // Chain reel-in: attacker -> {target, end tick}
    private static final Map<UUID, Object[]> CHAIN_REEL = new HashMap<>();
    // second hammer swing tick
    private static final Map<UUID, Long> PENDING_HAMMER = new HashMap<>();
    // Standing domain: owner -> {center, cast tick}
    private static final Map<UUID, Object[]> DOMAIN_TOUCH = new HashMap<>();
    // blade dash-lunge -> {end tick, target uuid, direction}
    private static final Map<UUID, Object[]> DASH_HIT = new HashMap<>();
    // club spin second hit tick
    private static final Map<UUID, Long> SPIN_SECOND = new HashMap<>();

    // Evolved form length in ticks
    private static final long EVOLVED_DURATION = 20L * 90; // 1.5 minutes
    // evolved player -> tick the form ends
    private static final Map<UUID, Long> EVOLVED = new HashMap<>();

    // Each landed Black Flash counts up; two evolve the form.
    private static final Map<UUID, Integer> BLACK_FLASHES = new HashMap<>();
    // Per-cast Chant flags — a landed strike with one set is a Black Flash.
    private static final Set<UUID> CHANTED_FLESH = ConcurrentHashMap.newKeySet();
    /**
     * Filled by holdRun only when the addon's Chant flag is set at the start of a run. clapStrike
     * consumes it, and endRunAttack drops both chant flags on a miss, so a Chant lasts for one
     * strike at most.
     */
    private static final Set<UUID> CHANTED_FOCUS = ConcurrentHashMap.newKeySet();

    // ---------- evolved moves ----------

    // Distorted Dash: caster -> {launch tick, target uuid, slices left, next slice tick}
    private static final Map<UUID, Object[]> DDASH = new HashMap<>();
    // Widespread Strikes wind-up -> {attack tick, was invulnerable}
    private static final Map<UUID, Object[]> WSTRIKE = new HashMap<>();
    // Widespread flurry -> {target uuid, hits left, next hit tick, phase, phase tick}
    private static final Map<UUID, Object[]> WS_FLURRY = new HashMap<>();
    // Face Blitz: {target, slams, next slam tick, holding, end tick}
    private static final Map<UUID, Object[]> FBLITZ = new HashMap<>();
    // Crushing Rushdown: {target, phase 0 pull / 1 carry, phase end tick, unused}
    private static final Map<UUID, Object[]> RUSHDOWN = new HashMap<>();
    // Head Splitter guard window -> end tick
    private static final Map<UUID, Long> HSPLIT_GUARD = new HashMap<>();
    // Head Splitter counter -> {attacker uuid, strike tick}
    private static final Map<UUID, Object[]> HSPLIT_EXEC = new HashMap<>();

    /**
     * Sent in place of ABILITY_NAMES while evolved; fireEvolved treats slot 5 (Revert Form) as an
     * instant devolve.
     */
    private static final String[] EVOLVED_NAMES = {
            "Distorted Dash", "Widespread Strikes", "Face Blitz",
            "Crushing Rushdown", "Head Splitter", "Revert Form"};

    // bare fists swing slower, off while the arms are out
    private static final UUID FIST_SPD_ID = UUID.fromString("c4e91a57-3b28-4f60-8d13-77a2f0b6de41");

    // Better Combat weapon attributes written onto the items in hand
    private static final String BC_TAG = "weapon_attributes";
    /**
     * Marks that the weapon_attributes tag on a stack was written here, so tickStanceHands removes
     * only tags it placed itself and leaves unmarked ones alone in the natural stance.
     */
    private static final String BC_MARK = "cursedperfection_arms";

    /**
     * Three blade attacks with 2.8 reach: two horizontal slashes and a forward stab.
     * tickStanceHands compares this exact string with the stack's tag, so any edit to the text
     * rewrites every held stack once on the next tick.
     */
    private static final String BC_BLADE_JSON = "{\"attributes\":{\"attack_range\":2.8,\"category\":\"sword\",\"attacks\":[{\"hitbox\":\"HORIZONTAL_PLANE\",\"damage_multiplier\":1,\"angle\":120,\"upswing\":0.5,\"animation\":\"bettercombat:one_handed_slash_horizontal_right\",\"swing_sound\":{\"id\":\"bettercombat:sword_slash\"}},{\"hitbox\":\"HORIZONTAL_PLANE\",\"damage_multiplier\":1,\"angle\":120,\"upswing\":0.5,\"animation\":\"bettercombat:one_handed_slash_horizontal_left\",\"swing_sound\":{\"id\":\"bettercombat:sword_slash\"}},{\"hitbox\":\"FORWARD_BOX\",\"damage_multiplier\":1,\"angle\":0,\"upswing\":0.5,\"animation\":\"bettercombat:one_handed_stab\",\"swing_sound\":{\"id\":\"bettercombat:sword_slash\",\"pitch\":1.2}}]}}";
    /**
     * Three club attacks with 2.9 reach, the last one a vertical slam. Switching from blade to
     * club makes the string compare fail and the tag is replaced.
     */
    private static final String BC_CLUB_JSON = "{\"attributes\":{\"attack_range\":2.9,\"category\":\"axe\",\"attacks\":[{\"hitbox\":\"HORIZONTAL_PLANE\",\"angle\":90,\"upswing\":0.5,\"animation\":\"bettercombat:one_handed_slash_horizontal_right\",\"swing_sound\":{\"id\":\"bettercombat:axe_slash\"}},{\"hitbox\":\"HORIZONTAL_PLANE\",\"angle\":90,\"upswing\":0.5,\"animation\":\"bettercombat:one_handed_slash_horizontal_left\",\"swing_sound\":{\"id\":\"bettercombat:axe_slash\"}},{\"hitbox\":\"VERTICAL_PLANE\",\"angle\":90,\"upswing\":0.5,\"animation\":\"bettercombat:one_handed_slam\",\"swing_sound\":{\"id\":\"bettercombat:mace_slam\"}}]}}";
    /**
     * Countdown that cleanState starts at 20 after a stance is removed; S2CStance(id, 0) is
     * broadcast on each of those 20 ticks.
     */
    private static final Map<UUID, Integer> STANCE_CLEAR_TICKS = new HashMap<>();

    // stance attribute modifiers and damage
    private static final UUID STANCE_DMG_ID = UUID.fromString("7f2a1c4e-90b3-4d6a-a1e5-3c8b52d9f014");
    /**
     * Swing speed modifier for the armed stances. tickStanceTiming removes it before recomputing,
     * so at most one copy exists.
     */
    private static final UUID STANCE_SPD_ID = UUID.fromString("2b6d8e10-45fa-4c72-9d38-eb07a6c15c93");
    /**
     * onMelee sets these as the final hurt amount, so mastery and Maximum Output, which scale
     * dealInnate, do not scale armed melee.
     */
    private static final float BLADE_DAMAGE = 16F, CLUB_DAMAGE = 21F;
    private static final int STANCE_USE_COOLDOWN = 80; // 4 seconds — the right click
    /**
     * Length of the look ray bladeDash uses to find its target; with no body within it, no dash
     * starts and no recharge is set.
     */
    private static final double DASH_RANGE = 20;
    /**
     * Dust colours: the purple Soul Fire bolt, and one half of the hammer vanish burst.
     */
    private static final Vector3f PURPLE = new Vector3f(0.62F, 0.25F, 0.9F);
    /**
     * The green bolt fired 3 ticks after the purple one, and the other half of the vanish burst.
     */
    private static final Vector3f GREEN = new Vector3f(0.35F, 0.9F, 0.4F);
    /**
     * Look-ray length tickWhip uses when the whip lands, not when it is summoned.
     */
    private static final double WHIP_REACH = 16;

    // ---------- transfiguration ----------

    // victim uuid -> {caster uuid, burst tick, damage, victim ref, lethal?}
    private static final Map<UUID, Object[]> TRANSFIGS = new HashMap<>();

    // ---------- domain expansion ----------
    private static final long DOMAIN_FORMING = 95;
    /**
     * Taken on level ticks divisible by 20 once the domain is DOMAIN_FORMING ticks old; the
     * Maximum Output CE clamp is off while a domain stands.
     */
    private static final double DOMAIN_DRAIN = 660;     // per second
    /**
     * Compared with the squared distance from the cast point, so no square root is needed; more
     * than 32 blocks away ends the domain.
     */
    private static final double DOMAIN_LEAVE_SQR = 1024; // 32 blocks
    /**
     * The domain ends when CE is below DOMAIN_DRAIN + this, which is 760. With 800 CE one drain
     * leaves 140, and the next payment ends the domain.
     */
    private static final double DOMAIN_CE_FLOOR = 100;

    // ---------- evolved melee ----------
    private static final float EVOLVED_MELEE = 27F;
    /**
     * +1.0 knockback modifier added by evolve and removed by clearEvolvedBuffs; the lookup by this
     * ID stops it being added twice.
     */
    private static final UUID EVOLVED_KB_ID = UUID.fromString("8d3f6a21-4c5e-4b7a-9f10-2ab34cd56e78");

    /**
     * True only while dealInnate's hurt call runs. onMelee and any nested dealInnate return early,
     * so ability damage is never replaced by stance damage and a hurt hook can't start another
     * innate hit.
     */
    private static boolean dealingInnate = false;
    /**
     * Holder for the cursedfate:innate damage type, looked up lazily on first use and cached for
     * the server's lifetime.
     */
    private static Holder<DamageType> INNATE_TYPE;

    // ---------- tick ----------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase of server players keeps each step once per tick, after the
        // player's own update.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        // A player without the addon's capability is skipped entirely: no casting and no cleanup.
        Optional<CursedfateModVariables.PlayerVariables> opt = vars(p);
        if (opt.isEmpty()) return;
        CursedfateModVariables.PlayerVariables v = opt.get();

        boolean isUser = TECHNIQUE.equals(v.Technique);
        // Every non-user runs cleanState each tick, so its steps have to be cheap and must do
        // nothing once there is nothing left to undo.
        if (!isUser) {
            // not (or no longer) the technique -> unwind our state
            cleanState(p);
            // With false, the fist modifier is removed and the stance tags on held items are
            // stripped.
            tickFistSpeed(p, false);
            tickStanceHands(p, false);
            return;
        }

        // the native innate menu opened -> populate the slots with our names
        if (v.InnateMenuOpened) {
            // Runs every tick while the addon reports the menu as open, so the slot names are
            // refreshed after each InnateMenuControl command.
            registerAbilities(p);
            perfCommand(p, "cursedfate Addon InnateMenuControl @s");
        }

        // fire the chosen move on the key edge
        int cast = (int) v.AbilityToCast;
        // A value outside 113 to 118 means no Perfection key is held. That is the release edge
        // that resets perfection_casting and ends a held run.
        boolean inRange = cast >= ID_BASE && cast <= ID_BASE + 5;
        int slot = inRange ? cast - ID_BASE : -1;

        boolean max = MAX_ON.contains(p.m_20148_());
        boolean evolved = isEvolved(p);
        Stance stance = STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL);
        // The held moves: slot 3 in the natural stance without Maximum Output, and slot 1 under
        // Maximum Output, both only while not evolved. Every other slot fires once per press.
        boolean runMove = !evolved && inRange
                && ((slot == 3 && !max && stance == Stance.NATURAL)
                || (slot == 1 && max));
        if (runMove) {
            // held = run; release = the strike
            holdRun(p, v, slot == 1);
            // Kept true for the whole hold so that when the key is released the else branch both
            // resets the flag and calls endRunAttack.
            p.getPersistentData().m_128379_("perfection_casting", true);
        } else if (inRange) {
            // Edge detection: only the first in-range tick of a press fires. The flag stays set
            // until AbilityToCast leaves the range, so a held key never repeats a move.
            if (!p.getPersistentData().m_128471_("perfection_casting")) {
                p.getPersistentData().m_128379_("perfection_casting", true);
                // Evolved players use the evolved slot table and pay no CE through spend.
                if (evolved) fireEvolved(p, slot); else fire(p, v, slot);
            }
        } else {
            p.getPersistentData().m_128379_("perfection_casting", false);
            // Safe to call every idle tick: endRunAttack returns at once when no run is recorded.
            endRunAttack(p);
        }

        // These run every tick whatever the slot; each returns early when its map has no entry for
        // this player, so their order matters only when one tick sets up state another reads.
        tickFistSpeed(p, isUser);
        tickStanceHands(p, isUser);
        tickLunge(p);
        tickRush(p);
        tickHammers(p);
        tickWhip(p);
        tickChainReel(p);
        // Runs after any spending this tick, so CE_FROZEN follows the lowered value before
        // regeneration is clamped.
        tickMax(p);
        tickFleshForm(p);
        tickGrab(p);
        tickPendingBolt(p);
        tickDomainTouch(p);
        tickTransfigs(p);
        tickDashHit(p);
        tickSpinSecond(p);
        tickStanceShift(p);
        tickEvolved(p);
        tickDistortedDash(p);
        tickWidespread(p);
        tickFaceBlitz(p);
        tickRushdown(p);
        tickHeadSplitter(p);
    }

    /** Slot names + chantflow go to the native system so the HUD reads properly. */
    private static void registerAbilities(ServerPlayer p) {
        // The evolved check runs per call, so reopening the menu while evolved shows the evolved
        // names with chantflow 0.
        boolean evolved = isEvolved(p);
        for (int i = 0; i < 6; i++) {
            // One command per slot, SetAbility1 to SetAbility6, carrying the chantflow number and
            // the slot name as arguments.
            perfCommand(p, "cursedfate Addon SetAbility" + (i + 1) + " @s "
                    + (evolved ? 0 : ABILITY_CHANTFLOW[i]) + " "
                    + (evolved ? EVOLVED_NAMES[i] : ABILITY_NAMES[i]));
        }
    }

    /** Runs a command as the player, silently, at permission level 4. */
    private static void perfCommand(ServerPlayer p, String command) {
        p.f_8924_.m_129892_().m_230957_(
                p.m_20203_().m_81324_().m_81325_(4), command);
    }

    // ---------- hand swaps ----------

    private static void tickStanceHands(ServerPlayer p, boolean isUser) {
        // Non-users are treated as natural, which strips every marked tag from their hands.
        Stance stance = isUser ? STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL) : Stance.NATURAL;

        // The arms are the items in hand: the stance's attack list is written onto
        // whatever is held and removed again once the stance is natural.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = p.m_21120_(hand);
            // Empty stacks are skipped; tags are only read or written on real items.
            if (stack.m_41619_()) continue;
            boolean marked = stack.m_41782_() && stack.m_41783_().m_128471_(BC_MARK);
            if (stance != Stance.NATURAL) {
                String json = stance == Stance.BLADE ? BC_BLADE_JSON : BC_CLUB_JSON;
                // Rewritten only when the stack is unmarked or carries another stance's text, so a
                // stable stance does no NBT work. An unmarked stack's own weapon_attributes value
                // is overwritten and not kept.
                if (!marked || !json.equals(stack.m_41783_().m_128461_(BC_TAG))) {
                    stack.m_41784_().m_128359_(BC_TAG, json);
                    stack.m_41784_().m_128379_(BC_MARK, true);
                }
            } else if (marked) {
                // Only marked stacks lose the tag, so items whose weapon_attributes came from
                // elsewhere keep them in the natural stance.
                stack.m_41783_().m_128473_(BC_TAG);
                stack.m_41783_().m_128473_(BC_MARK);
                // An item whose only tags were these two ends with no tag compound at all instead
                // of an empty one.
                if (stack.m_41783_().m_128456_()) stack.m_41751_(null);
            }
        }

        // the stances also carry their own swing speed
        if (p.f_19797_ % 5 == 0) tickStanceTiming(p, stance);

    }

    /** Target attack speeds of the two armed stances. */
    private static final double BLADE_ATTACK_SPEED = 2.4;       // blade
    private static final double HEAVY_ATTACK_SPEED = 1.7;       // club

    private static void tickStanceTiming(ServerPlayer p, Stance stance) {
        AttributeInstance spd = p.m_21051_(Attributes.f_22283_);
        if (spd == null) return;
        // Removed first so the value read next excludes this modifier; otherwise each refresh
        // would build on the last.
        spd.m_22120_(STANCE_SPD_ID);
        if (stance == Stance.NATURAL) return;
        double target = stance == Stance.BLADE ? BLADE_ATTACK_SPEED : HEAVY_ATTACK_SPEED;
        // Adds target minus the value read after removal, so the attribute lands on the target. If
        // 4.0 is read, the blade adds -1.6 to reach 2.4 and the club adds -2.3 to reach 1.7.
        spd.m_22118_(new AttributeModifier(STANCE_SPD_ID, "perfection_arm_timing",
                target - spd.m_22135_(), AttributeModifier.Operation.ADDITION));
    }

    /** Bare fists swing slower; the modifier is off while an arm stance is out. */
    private static void tickFistSpeed(ServerPlayer p, boolean isUser) {
        // This is checked every 10 ticks. The -2 applies only to a technique user with an empty
        // main hand and no armed stance, so a plain 4.0 drops to 2.0.
        if (p.f_19797_ % 10 != 0) return;
        AttributeInstance spd = p.m_21051_(Attributes.f_22283_);
        if (spd == null) return;
        // Any armed stance cancels the fist penalty even when the main hand is empty.
        boolean inStance = isUser && STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL) != Stance.NATURAL;
        boolean want = isUser && p.m_21205_().m_41619_() && !inStance;
        boolean has = spd.m_22111_(FIST_SPD_ID) != null;
        // Added and removed only on a change, so the modifier is never stacked.
        if (want && !has) spd.m_22118_(new AttributeModifier(FIST_SPD_ID,
                "perfection_bare_fists", -2, AttributeModifier.Operation.ADDITION));
        else if (!want && has) spd.m_22120_(FIST_SPD_ID);
    }

    /** Everything that must unwind once the player no longer has the technique. */
    private static void cleanState(ServerPlayer p) {
        UUID id = p.m_20148_();
        // The non-short-circuit | makes both removals run even when the first one finds an entry.
        if ((MAX_ON.remove(id) | (CE_FROZEN.remove(id) != null))) {
            setMaxOutput(p, false);
            clearMaxEffects(p);
        }
        if (STANCE.remove(id) != null) {
            // Resets swing speed right away instead of waiting for tickStanceHands.
            applyStanceAttributes(p, Stance.NATURAL);
            STANCE_CLEAR_TICKS.put(id, 20);
        }
        Integer clr = STANCE_CLEAR_TICKS.get(id);
        if (clr != null) {
            // Repeats the natural-stance broadcast for 20 ticks after the stance is dropped.
            PerfectionNet.toAll(new S2CStance(id, 0));
            if (clr <= 1) STANCE_CLEAR_TICKS.remove(id);
            else STANCE_CLEAR_TICKS.put(id, clr - 1);
        }
        // The flesh form's effects and the client flag end together with the map entry.
        if (FLESH_FORMS.remove(id) != null) endFleshForm(p);
        WHIP_STRIKES.remove(id);
        PENDING_HAMMER.remove(id);
        // Pending bursts advance only on their caster's tick, so they are dropped with it.
        TRANSFIGS.values().removeIf(tf -> id.equals(tf[0]));
        // With recharge on, the 90 second cooldown is set only when a domain was standing, because
        // endDomain returns early otherwise.
        endDomain(p, false);
        // Removes the grab arm entity; nothing happens when no grab exists.
        releaseGrab(p, false);
        clearEvolutionMoves(p);
        CHANTED_FLESH.remove(id);
        CHANTED_FOCUS.remove(id);
        BLACK_FLASHES.remove(id);
        STANCE_PENDING.remove(id);
        // Sent on every tick a non-user is processed, keeping the form timer display at zero.
        PerfectionNet.toClient(p, new S2CFormTimer(0));
        // The evolved aura and knockback modifier are removed only when the player was evolved.
        if (EVOLVED.remove(id) != null) {
            PerfectionNet.toAll(new S2CStance(id, 0));
            clearEvolvedBuffs(p);
        }
    }

    // ---------- the moves ----------

    private static void fire(ServerPlayer p, CursedfateModVariables.PlayerVariables v, int slot) {
        // Under Maximum Output most slots switch to their alternative move.
        boolean max = MAX_ON.contains(p.m_20148_());
        switch (slot) {
            // A held grab is thrown first; the stance shift then starts in the same press only
            // when none is pending and the stance cost can be paid.
            case 0 -> {
                Grab grab = GRABS.get(p.m_20148_());
                if (grab != null) throwGrabbed(p, grab);
                if (!STANCE_PENDING.containsKey(p.m_20148_())
                        && spend(p, v, CE_STANCE)) { beginStanceShift(p); cooldown(p, 1); }
            }
            case 1 -> {
                if (max) {
                    if (spend(p, v, CE_RUSH)) { rush(p); cooldown(p, 8); }
                } else if (spend(p, v, CE_STOCKPILE)) { stockpile(p); cooldown(p, 6); }
            }
            // Under Maximum Output the press goes to bodyDisfigure, which pays its own CE; a
            // second press with a grab held costs nothing.
            case 2 -> {
                if (max) bodyDisfigure(p, v);
                else if (spend(p, v, CE_SOULFIRE)) { soulFire(p); cooldown(p, 6); }
            }
            // Reached with slot 3 only under Maximum Output or outside the natural stance, because
            // the natural press without Maximum Output is a held run.
            case 3 -> {
                if (max) {
                    if (spend(p, v, CE_WRATH)) { beginFleshForm(p, true); cooldown(p, 12); }
                } else if (spend(p, v, CE_FOCUS)) { focusStrike(p); cooldown(p, 6); }
            }
            // Slot 4 toggles Maximum Output, and turning it off sets a 25 second cooldown.
            case 4 -> {
                if (max) endMaximumOutput(p);
                else maximumOutput(p, v);
            }
            // The order matters: a standing domain is ended before any other use, so the press
            // never casts a second domain or a Repel.
            case 5 -> {
                // a standing domain is dismissed by the same slot
                if (DOMAIN_TOUCH.containsKey(p.m_20148_())) endDomain(p, true);
                else if (max) domainExpansion(p, v);
                else if (spend(p, v, CE_REPEL)) { bodyRepel(p); cooldown(p, 12); }
            }
            default -> {
            }
        }
    }

    /** Sets the addon's ability cooldown. */
    private static void cooldown(ServerPlayer p, double seconds) {
        // Any failure in the addon's procedure is swallowed, so the move still goes ahead without
        // a cooldown.
        try {
            AbilityCooldownSetProcedure.execute(p.m_284548_(), p, seconds);
        } catch (Throwable ignored) {
        }
    }

    /** Photon FX for Perfection's own casts. */
    private static void fx(ServerPlayer p, String effect, double yOff, double scale) {
        // Builds one effect command on the caster: yOff raises the anchor, and scale is written
        // three times for the three axes.
        p.f_8924_.m_129892_().m_230957_(
                p.m_20203_().m_81324_().m_81325_(4),
                "photon fx photon:" + effect + " entity @s 0 " + yOff + " 0 0 0 0 "
                        + scale + " " + scale + " " + scale + " 0 true true xrot");
    }

    /**
     * Tick at which a pending stance shift completes; while an entry exists, slot 0 neither spends
     * CE nor starts another shift.
     */
    private static final Map<UUID, Long> STANCE_PENDING = new HashMap<>();

    // ---------- stance shift ----------

    /** Two flesh lumps root to either side of the player; the stance changes when the delay runs out. */
    private static void beginStanceShift(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // The shift takes effect 12 ticks later through tickStanceShift.
        STANCE_PENDING.put(p.m_20148_(), level.m_46467_() + 12);
        // i takes the values -1 and 1 only, so two lumps root 0.42 to either side of the player at
        // chest height.
        for (int i = -1; i <= 1; i += 2) {
            FleshGrowthEntity lump = new FleshGrowthEntity(CursedPerfection.FLESH_GROWTH.get(), level);
            lump.m_7678_(p.m_20185_(), p.m_20186_() + 0.9, p.m_20189_(), 0, 0);
            lump.root(p, new Vec3(i * 0.42, 0.85, 0.05));
            level.m_7967_(lump);
        }
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.4F, 0.5F);
    }

    private static void tickStanceShift(ServerPlayer p) {
        Long at = STANCE_PENDING.get(p.m_20148_());
        // Still waiting, or no shift pending.
        if (at == null || p.m_284548_().m_46467_() < at) return;
        STANCE_PENDING.remove(p.m_20148_());
        stanceCycle(p);
    }

    /** Natural -> Blade -> Club -> Natural, with a burst that differs per stance. */
    private static void stanceCycle(ServerPlayer p) {
        // The switch covers all three enum values, so a new Stance value has to be added here
        // before this compiles.
        Stance next = switch (STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL)) {
            case NATURAL -> Stance.BLADE;
            case BLADE -> Stance.CLUB;
            case CLUB -> Stance.NATURAL;
        };
        STANCE.put(p.m_20148_(), next);
        // The swing speed changes at once; the clients learn the new stance through the broadcast
        // ordinal (0, 1 or 2).
        applyStanceAttributes(p, next);
        PerfectionNet.toAll(new S2CStance(p.m_20148_(), next.ordinal()));

        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.6F, 0.4F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11711_, SoundSource.PLAYERS, 1.3F, 0.7F);
        fx(p, "bloodspill", 0.8, 1.1);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_()),
                p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 45, 0.5, 0.7, 0.5, 0.2);
        DustParticleOptions flesh = new DustParticleOptions(new Vector3f(0.78F, 0.44F, 0.5F), 1.3F);
        // 28 points spaced 2π/28 apart on a 0.7-block ring, each moving outward from the centre.
        for (int i = 0; i < 28; i++) {
            double a = (i / 28.0) * Math.PI * 2;
            level.m_8767_(flesh, p.m_20185_() + Math.cos(a) * 0.7, p.m_20186_() + 1,
                    p.m_20189_() + Math.sin(a) * 0.7, 0, Math.cos(a) * 0.35, 0.15, Math.sin(a) * 0.35, 0.6);
        }
        level.m_8767_(flesh, p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(), 30, 0.4, 0.7, 0.4, 0.05);
        // the new stance's own effect
        switch (next) {
            case NATURAL -> {
                fx(p, "shockwave", 0.2, 1.0);
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_11968_, SoundSource.PLAYERS, 1.4F, 0.8F);
            }
            case BLADE -> {
                fx(p, "heavyslice", 0.9, 1.2);
                level.m_8767_(ParticleTypes.f_123766_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 3, 0.5, 0.4, 0.5, 0.0);
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6F, 1.8F);
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 0.9F);
            }
            case CLUB -> {
                fx(p, "immensepunch", 0.6, 1.2);
                level.m_8767_(ParticleTypes.f_123755_, p.m_20185_(), p.m_20186_() + 0.8, p.m_20189_(), 12, 0.6, 0.5, 0.6, 0.02);
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_12162_, SoundSource.PLAYERS, 1.3F, 0.5F);
            }
        }
        soulBurst(level, p.m_20182_().m_82520_(0, 1, 0), 30);
    }

    /** Clears the stance damage modifier and re-applies the stance swing speed. */
    private static void applyStanceAttributes(ServerPlayer p, Stance stance) {
        // Removes any damage modifier under STANCE_DMG_ID, then reapplies the swing timing for the
        // given stance.
        AttributeInstance dmg = p.m_21051_(Attributes.f_22281_);
        if (dmg != null) dmg.m_22120_(STANCE_DMG_ID);
        tickStanceTiming(p, stance);
    }

    // ---------- item use while armed ----------

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Cancelling the item right click keeps held items from being used while their tags stand
        // in for the stance arms.
        if (STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL) != Stance.NATURAL) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL) != Stance.NATURAL) {
            // Only the item part of a block click is denied; the block's own use is left as it is.
            event.setUseItem(Event.Result.DENY);
        }
    }

    /** Melee while armed or evolved: fixed damage plus the stance's on-hit effects. */
    @SubscribeEvent
    public static void onMelee(LivingHurtEvent event) {
        // Damage dealt through dealInnate keeps its computed amount.
        if (dealingInnate) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
        if (event.getSource().m_7640_() != p) return; // direct melee only
        LivingEntity target = event.getEntity();
        Optional<CursedfateModVariables.PlayerVariables> opt = vars(p);
        // Only Perfection users have their melee changed.
        if (opt.isEmpty() || !TECHNIQUE.equals(opt.get().Technique)) return;
        ServerLevel level = p.m_284548_();

        if (isEvolved(p)) {
            // Evolved melee is a flat 27 whatever the stance and mastery; onEvolvedHurt still
            // divides it by 3 when the target is also an evolved player.
            event.setAmount(EVOLVED_MELEE);
            level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1.2,
                    target.m_20189_(), 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123799_, target.m_20185_(), target.m_20186_() + 1,
                    target.m_20189_(), 4, 0.3, 0.4, 0.3, 0.02);
            return;
        }

        Stance stance = STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL);
        // Natural fists keep the damage computed before this handler.
        if (stance == Stance.NATURAL) return;
        event.setAmount(stance == Stance.BLADE ? BLADE_DAMAGE : CLUB_DAMAGE);

        switch (stance) {
            case BLADE -> {
                // The blade adds one effect for 50 ticks on every armed hit.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 50, 0));
                level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1.2,
                        target.m_20189_(), 1, 0, 0, 0, 0);
            }
            case CLUB -> {
                // The club pushes the target straight away from the attacker, 0.8 horizontally and
                // 0.45 up, then adds three 45 tick effects.
                Vec3 away = target.m_20182_().m_82546_(p.m_20182_()).m_82541_();
                target.m_5997_(away.f_82479_ * 0.8, 0.45, away.f_82481_ * 0.8);
                target.f_19864_ = true;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 4));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 45, 2));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 45, 1));
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.7F, 1.6F);
            }
            default -> {
            }
        }
    }

    /** The stance's right click — the blade's dash lunge, the club's spin — on a shared cooldown. */
    public static void onStanceRightClick(ServerPlayer p) {
        Optional<CursedfateModVariables.PlayerVariables> opt = vars(p);
        // Unlike the other entry points this is a plain public method, so it repeats the technique
        // check itself.
        if (opt.isEmpty() || !TECHNIQUE.equals(opt.get().Technique)) return;
        Stance stance = STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL);
        if (stance == Stance.NATURAL) return;

        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        Long ready = STANCE_USE_CD.get(p.m_20148_());
        // The remaining time rounds up to whole seconds: 35 ticks left shows (35 / 20) + 1 = 2s.
        if (ready != null && now < ready) {
            bar(p, "§8" + (stance == Stance.BLADE ? "Dash lunge" : "Spin") + " recharging ("
                    + ((ready - now) / 20 + 1) + "s)");
            return;
        }

        boolean used = stance == Stance.BLADE ? bladeDash(p) : clubSpin(p);
        // The recharge starts only when the move went off, so a dash with no target can be tried
        // again at once.
        if (used) STANCE_USE_CD.put(p.m_20148_(), now + STANCE_USE_COOLDOWN);
    }

    /**
     * Tick at which the shared stance right click becomes available again.
     */
    private static final Map<UUID, Long> STANCE_USE_CD = new HashMap<>();

    /** Drives the body toward the looked-at target; the hit lands on contact. No target, no dash. */
    private static boolean bladeDash(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        LivingEntity target = lookedAtEntity(p, DASH_RANGE);
        if (target == null) {
            bar(p, "§8No target in range for the dash lunge.");
            return false;
        }
        Vec3 dir = p.m_20154_().m_82541_();
        // Stores {deadline now + 9, target UUID, cast direction}; the direction is fixed here, so
        // the dash does not turn to follow the target.
        DASH_HIT.put(p.m_20148_(), new Object[]{level.m_46467_() + 9, target.m_20148_(), dir});
        driveDash(p, dir);
        poseHandOut(p);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5F, 0.8F);
        return true;
    }

    /** The launch velocity along the given direction. */
    private static void driveDash(ServerPlayer p, Vec3 dir) {
        double speed = 4.8;
        // 4.8 times the unit look vector, pitch included, so looking down drives the player into
        // the ground.
        p.m_20334_(dir.f_82479_ * speed, dir.f_82480_ * speed, dir.f_82481_ * speed);
        p.f_19864_ = true;
        p.f_19812_ = true;
        p.f_19789_ = 0;
        // The motion is sent to the player's own connection so their client applies it at once.
        p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
    }

    /** Keeps driving the dash until it connects, the duration runs out, or it hits a wall. */
    private static void tickDashHit(ServerPlayer p) {
        Object[] dash = DASH_HIT.get(p.m_20148_());
        if (dash == null) return;
        ServerLevel level = p.m_284548_();
        // The target is looked up by UUID every tick; if it can't be found or has died, the dash
        // runs on to the deadline and then ends without a hit.
        Entity ent = level.m_8791_((UUID) dash[1]);
        LivingEntity target = ent instanceof LivingEntity le && le.m_6084_() ? le : null;

        // Contact is any distance up to 5 blocks.
        if (target != null && p.m_20270_(target) <= 5) {
            DASH_HIT.remove(p.m_20148_());
            dashLand(p, target);
            return;
        }
        // When the deadline passes or f_19862_ is set, the hit still lands if the target is within
        // 6.5 blocks, which is looser than the 5 blocks for contact.
        if (level.m_46467_() > (long) dash[0] || p.f_19862_) { // ran out or hit a wall
            DASH_HIT.remove(p.m_20148_());
            if (target != null && p.m_20270_(target) <= 6.5) dashLand(p, target);
            return;
        }
        // keep driving along the direction taken at cast
        driveDash(p, (Vec3) dash[2]);
        level.m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 2, 0.2, 0.3, 0.2, 0.0);
    }

    private static void dashLand(ServerPlayer p, LivingEntity target) {
        ServerLevel level = p.m_284548_();
        // Keeping a fifth of the motion stops the dash at the target.
        p.m_20256_(p.m_20184_().m_82490_(0.2)); // plant at the mark
        p.f_19864_ = true;
        // 24 base through dealInnate, then a 60 tick stun.
        dealInnate(p, target, 24);
        stun(target, 60);          // 3s stun
        clapSound(p, target);
        fx(p, "heavyslice", 0.5, 1.3);
        fxOn(p, target, "bloodspill", 0.5, 1.3);
        DustParticleOptions blood = new DustParticleOptions(new Vector3f(0.55F, 0.02F, 0.04F), 1.5F);
        level.m_8767_(blood, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 28, 0.4, 0.5, 0.4, 0.12);
        level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 3, 0.4, 0.4, 0.4, 0.0);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.5F, 0.7F);
    }

    private static void stun(LivingEntity t, int ticks) {
        // Four effects for the same duration at high amplifiers; the last one is hidden.
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 7, false, true, true));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19599_, ticks, 4, false, true, true));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 2, false, true, true));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 128, false, false, false));
        if (t instanceof Mob mob) mob.m_21573_().m_26573_();
    }

    /** Two quick spin hits around the player. */
    private static boolean clubSpin(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        PerfectionNet.toAll(new S2CPose(p.m_20148_(), S2CPose.SPIN));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5F, 0.6F);
        fx(p, "immensepunch", 0.5, 1.2);
        spinHit(p);
        // The second hit comes 7 ticks later through tickSpinSecond. The spin always returns true,
        // so its recharge always starts, even when nothing is in reach.
        SPIN_SECOND.put(p.m_20148_(), level.m_46467_() + 7);
        return true;
    }

    private static void spinHit(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // Every living body within 3.2 blocks horizontally and 1.5 vertically of the player's box
        // takes 14 base and is pushed away.
        for (LivingEntity t : level.m_6443_(LivingEntity.class,
                p.m_20191_().m_82377_(3.2, 1.5, 3.2),
                e -> e != p && e.m_6084_())) {
            dealInnate(p, t, 14);
            Vec3 away = t.m_20182_().m_82546_(p.m_20182_()).m_82541_();
            t.m_5997_(away.f_82479_ * 0.7, 0.3, away.f_82481_ * 0.7);
            t.f_19864_ = true;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
        }
        level.m_8767_(ParticleTypes.f_123766_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 6, 1.6, 0.3, 1.6, 0.0);
    }

    private static void tickSpinSecond(ServerPlayer p) {
        Long at = SPIN_SECOND.get(p.m_20148_());
        if (at == null || p.m_284548_().m_46467_() < at) return;
        SPIN_SECOND.remove(p.m_20148_());
        spinHit(p);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.4F, 0.7F);
    }

    // ---------- Stockpile (hammer summon) ----------

    private static void stockpile(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // The hammers show now and are hidden 16 ticks later, after the second swing at 8 ticks.
        PerfectionNet.toAll(new S2CHammers(p.m_20148_(), true));
        HAMMER_HIDE.put(p.m_20148_(), level.m_46467_() + 16);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.3F, 0.5F);
        // The first swing lands at once with the main hand; the second, from tickHammers, swings
        // the off hand.
        hammerSwing(p, false); // the first strike, at once
        // the second strike follows
        PENDING_HAMMER.put(p.m_20148_(), level.m_46467_() + 8);
    }

    /** One hammer strike in front; the second one also flings. */
    private static void hammerSwing(ServerPlayer p, boolean second) {
        ServerLevel level = p.m_284548_();
        Vec3 look = p.m_20154_();
        // The strike centre is 2.2 blocks along the full look vector, so it rises or drops with
        // pitch.
        Vec3 at = p.m_20182_().m_82549_(look.m_82490_(2.2));
        p.m_21011_(second ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);
        fx(p, "immensepunch", 0.0, 1.2);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.4F, second ? 0.65F : 0.85F);
        // Bodies within 2.8 horizontally and 1.8 vertically of that centre take 10 base each
        // swing; only the second swing flings them, at 1.5 horizontal speed.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(2.8, 1.8, 2.8), e -> e != p && e.m_6084_())) {
            dealInnate(p, target, 10);
            if (second) {
                Vec3 away = target.m_20182_().m_82546_(p.m_20182_()).m_82541_();
                target.m_5997_(away.f_82479_ * 1.5, 0.7, away.f_82481_ * 1.5);
                target.f_19864_ = true;
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 3));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 50, 1));
            fxOn(p, target, "immensepunch", 0.5, 1.0);
        }
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, 20, 1.2, 0.6, 1.2, 0.2);
    }

    private static void tickHammers(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // the second strike
        Long secondAt = PENDING_HAMMER.get(p.m_20148_());
        // The second strike and the hide run independently, since they fall due on different
        // ticks.
        if (secondAt != null && level.m_46467_() >= secondAt) {
            PENDING_HAMMER.remove(p.m_20148_());
            hammerSwing(p, true);
        }
        Long hideAt = HAMMER_HIDE.get(p.m_20148_());
        if (hideAt == null || level.m_46467_() < hideAt) return;
        HAMMER_HIDE.remove(p.m_20148_());
        PerfectionNet.toAll(new S2CHammers(p.m_20148_(), false));
        // the vanish burst
        DustParticleOptions purple = new DustParticleOptions(PURPLE, 1.4F);
        DustParticleOptions green = new DustParticleOptions(GREEN, 1.4F);
        level.m_8767_(purple, p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(), 20, 0.6, 0.5, 0.6, 0.04);
        level.m_8767_(green, p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(), 20, 0.6, 0.5, 0.6, 0.04);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.1F, 1.5F);
    }

    // ---------- Soul Fire ----------

    /** A wind-up pose, then a purple bolt, followed shortly by a green one. */
    private static void soulFire(ServerPlayer p) {
        PerfectionNet.toAll(new S2CPose(p.m_20148_(), S2CPose.AIM));
        clapSound(p, p);
        fx(p, "rcteffectburst", 0.4, 0.8);
        // {fire tick now + 18, green?}; tickPendingBolt fires purple at +18 and then queues green
        // 3 ticks later, at +21.
        PENDING_BOLT.put(p.m_20148_(), new Object[]{p.m_284548_().m_46467_() + 18, false});
    }

    private static void tickPendingBolt(ServerPlayer p) {
        Object[] pending = PENDING_BOLT.get(p.m_20148_());
        if (pending == null) return;
        // while waiting, keep the pose
        if (p.m_284548_().m_46467_() < (long) pending[0]) {
            // The aim pose is sent again every 6 ticks so clients hold it through the wind-up.
            if (p.f_19797_ % 6 == 0) PerfectionNet.toAll(new S2CPose(p.m_20148_(), S2CPose.AIM));
            return;
        }
        boolean green = (boolean) pending[1];
        PENDING_BOLT.remove(p.m_20148_());
        fireBolt(p, green);
        // the purple bolt queues the green one
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2F, green ? 1.7F : 1.4F);
        // Only the purple bolt queues another, so a cast fires exactly two bolts unless the entry
        // is cleared first.
        if (!green) PENDING_BOLT.put(p.m_20148_(), new Object[]{p.m_284548_().m_46467_() + 3, true});
    }

    /** Travels where the eye looks, stops on the first block or body, paints the
     *  track, and hits the body it found. */
    private static void fireBolt(ServerPlayer p, boolean green) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 dir = p.m_20154_();
        DustParticleOptions dust = new DustParticleOptions(green ? GREEN : PURPLE, 0.8F);
        LivingEntity struck = null;
        Vec3 hitAt = eye.m_82549_(dir.m_82490_(24));
        // Samples start 1.5 out and step 0.8, giving 29 points up to 23.9. The first sample on a
        // blocked block or within 0.7 of a living body ends the search.
        for (double d = 1.5; d <= 24; d += 0.8) {
            Vec3 at = eye.m_82549_(dir.m_82490_(d));
            if (!level.m_8055_(BlockPos.m_274446_(at)).m_60795_()) { hitAt = at; break; }
            var hits = level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82400_(0.7), e -> e != p && e.m_6084_());
            // When several bodies overlap the sample, the first one in the list is struck.
            if (!hits.isEmpty()) { struck = hits.get(0); hitAt = at; break; }
        }
        // the painted track
        for (double d = 1.0; d < eye.m_82554_(hitAt); d += 0.5) {
            Vec3 at = eye.m_82549_(dir.m_82490_(d));
            level.m_8767_(dust, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
        if (struck != null) {
            // The hurt cooldown is cleared so the green bolt, 3 ticks after the purple one, still
            // deals its damage.
            struck.f_19802_ = 0;
            // 6 base per bolt, so one cast deals at most 12 base to a single body.
            dealInnate(p, struck, 6);
            struck.m_20254_(2);
            struck.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 3, false, true, true));
            struck.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 25, 1, false, true, true));
        }
    }

    /** Photon FX attached to another entity. */
    private static void fxOn(ServerPlayer caster, LivingEntity target, String effect, double yOff, double scale) {
        caster.f_8924_.m_129892_().m_230957_(
                caster.m_20203_().m_81324_().m_81325_(4),
                "photon fx photon:" + effect + " entity " + target.m_20149_()
                        + " 0 " + yOff + " 0 0 0 0 " + scale + " " + scale + " " + scale + " 0 true true xrot");
    }

    /** Focus Strike: the stance picks the move. */
    private static void focusStrike(ServerPlayer p) {
        switch (STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL)) {
            case NATURAL -> lunge(p);
            case BLADE -> chainWhip(p);        // summon the whip, strike the looked-at body
            case CLUB -> uppercut(p);
        }
    }

    /** Summons the whip; a few ticks later the looked-at body is struck and reeled in. */
    private static void chainWhip(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        WhipEntity whip = new WhipEntity(CursedPerfection.WHIP.get(), level);
        whip.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
        // The whip records its owner's UUID; the strike itself is settled here, in tickWhip.
        whip.setOwner(p.m_20148_());
        level.m_7967_(whip);
        // The strike resolves 4 ticks later, and the target is picked then, not now.
        WHIP_STRIKES.put(p.m_20148_(), level.m_46467_() + 4);
        poseHandOut(p);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1.6F, 0.6F);
    }

    private static void tickWhip(ServerPlayer p) {
        Long strikeAt = WHIP_STRIKES.get(p.m_20148_());
        if (strikeAt == null) return;
        ServerLevel level = p.m_284548_();
        if (level.m_46467_() < strikeAt) return;
        WHIP_STRIKES.remove(p.m_20148_());

        LivingEntity target = lookedAtEntity(p, WHIP_REACH);
        // A miss still consumes the cast; the CE and cooldown were taken in fire.
        if (target == null) return; // the whip cracks at air
        dealInnate(p, target, 15);
        // reel the target in over the next ticks
        CHAIN_REEL.put(p.m_20148_(), new Object[]{target.m_20148_(), level.m_46467_() + 30});
        target.f_19864_ = true;
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 1.5F, 0.8F);
        fx(p, "heavyslice", 0.5, 1.0);
    }

    /** Each tick drags a whipped target toward the caster, stronger the farther it is,
     *  until it lands beside them or the reel times out. */
    private static void tickChainReel(ServerPlayer p) {
        Object[] reel = CHAIN_REEL.get(p.m_20148_());
        if (reel == null) return;
        ServerLevel level = p.m_284548_();
        Entity ent = level.m_8791_((UUID) reel[0]);
        // The reel ends quietly when the target is gone or dead or the 30 ticks have passed.
        if (!(ent instanceof LivingEntity t) || !t.m_6084_() || level.m_46467_() > (long) reel[1]) {
            CHAIN_REEL.remove(p.m_20148_());
            return;
        }
        double dist = p.m_20270_(t);
        // Within 2.2 blocks the pull stops and the target keeps only a fifth of its motion.
        if (dist <= 2.2) { // landed beside the caster
            CHAIN_REEL.remove(p.m_20148_());
            t.m_20256_(t.m_20184_().m_82490_(0.2));
            t.f_19864_ = true;
            level.m_5594_(null, t.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 1.2F, 1.3F);
            return;
        }
        // pull toward a point just above the caster's feet, with a little upward tug
        Vec3 dir = p.m_20182_().m_82520_(0, 0.6, 0).m_82546_(t.m_20182_()).m_82541_();
        // Pull speed rises with distance to a cap: 5 blocks gives 0.7 + 0.6 = 1.3, and from 7.5
        // blocks on it is 1.6.
        double pull = Math.min(1.6, 0.7 + dist * 0.12);
        t.m_20334_(dir.f_82479_ * pull, dir.f_82480_ * pull + 0.04, dir.f_82481_ * pull);
        t.f_19864_ = true;
        t.f_19789_ = 0F;
        // Only player targets are sent a motion packet; other entities keep the velocity set
        // above.
        if (t instanceof ServerPlayer sp) sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp));
        level.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 1, 0.1, 0.1, 0.1, 0.0);
    }

    /** The nearest pickable body on the look ray, out to the range, never through a block. */
    private static LivingEntity lookedAtEntity(ServerPlayer p, double range) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        // a block in the way shortens the ray
        Vec3 to = eye.m_82549_(look.m_82490_(range));
        BlockHitResult block = level.m_45547_(new ClipContext(
                eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // Bodies behind the first collider block can't be chosen, since the ray is cut at the
        // block hit.
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        LivingEntity best = null;
        double bestSqr = Double.MAX_VALUE;
        // A box swept along the look direction and grown by 1 collects candidates; each
        // candidate's own box, grown by 0.35, is then tested against the cut ray.
        AABB search = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, search,
                en -> en != p && en.m_6084_() && en.m_6087_())) {
            Optional<Vec3> hit = e.m_20191_().m_82400_(0.35).m_82371_(eye, to);
            if (hit.isPresent()) {
                double dsq = eye.m_82557_(hit.get());
                // The closest intersection wins, compared in squared distance from the eye.
                if (dsq < bestSqr) { bestSqr = dsq; best = e; }
            }
        }
        return best;
    }

    // ---------- named-strike animations ----------

    private static void bcAnim(ServerPlayer p, String anim) {
        PerfectionNet.toAll(new S2CBcAnim(p.m_20148_(), anim));
    }

    /** Uppercut: launch the bodies in front into the air. */
    private static void uppercut(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // The box is centred 1.8 blocks along the look vector and reaches 1.8 horizontally and 1.6
        // vertically around that point.
        Vec3 at = p.m_20182_().m_82549_(p.m_20154_().m_82490_(1.8));
        PerfectionNet.toAll(new S2CPose(p.m_20148_(), S2CPose.UPPERCUT));
        fx(p, "uppercut1", 0.0, 1.0);
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(1.8, 1.6, 1.8), e -> e != p && e.m_6084_())) {
            dealInnate(p, target, 15);
            // Horizontal motion is kept and vertical speed is set to 1.15, so targets go straight
            // up.
            target.m_20334_(target.m_20184_().f_82479_, 1.15, target.m_20184_().f_82481_);
            target.f_19864_ = true;
        }
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 20, 0.5, 0.8, 0.5, 0.3);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.5F, 0.7F);
    }

    private static void lunge(ServerPlayer p) {
        // tickLunge strikes the first body in reach during the next 12 ticks.
        LUNGES.put(p.m_20148_(), p.m_284548_().m_46467_() + 12);
        handLungeAnim(p);
        driveRun(p);
        fx(p, "blitz", 0.2, 1.0);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.4F, 1.2F);
    }

    /** A forward stride along the look direction with a small hop. */
    private static void driveRun(ServerPlayer p) {
        Vec3 look = p.m_20154_();
        // Horizontal speed is 2.2 times the look vector; vertical is 0.6 times the look's vertical
        // part plus a 0.25 hop, so looking level gives 0.25 up.
        p.m_20334_(look.f_82479_ * 2.2, look.f_82480_ * 0.6 + 0.25, look.f_82481_ * 2.2);
        p.f_19864_ = true;
        p.f_19812_ = true;
        p.f_19789_ = 0;
        p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
    }

    /** Held, the player runs forward; released, the strike lands (see endRunAttack).
     *  A Chant active at the start turns a landed strike into a Black Flash. */
    private static void holdRun(ServerPlayer p, CursedfateModVariables.PlayerVariables v, boolean flesh) {
        UUID id = p.m_20148_();
        // Only the first held tick pays, records the start tick and reads the Chant; later ticks
        // just keep driving.
        if (!RUNNING.containsKey(id)) {
            double cost = flesh ? CE_RUSH : CE_FOCUS;
            // When the run can't be paid the flag stays set, so the cost is not tried again every
            // tick until the key is released.
            if (!spend(p, v, cost)) { p.getPersistentData().m_128379_("perfection_casting", true); return; }
            // start tick; RUN_FLESH marks the max-output variant
            RUNNING.put(id, new long[]{p.m_284548_().m_46467_()});
            if (flesh) RUN_FLESH.add(id); else RUN_FLESH.remove(id);
            // The Chant is captured once, at the start, for the variant being run.
            if (v.Chant) { if (flesh) CHANTED_FLESH.add(id); else CHANTED_FOCUS.add(id); }
            p.m_284548_().m_5594_(null, p.m_20183_(),
                    flesh ? SoundEvents.f_12404_ : SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        driveRunHold(p);
        if (p.f_19797_ % 6 == 0) poseHandOut(p);
        if (flesh) armFlames(p);
    }

    /** Flame particles at the hand while the flesh run is held. */
    private static void armFlames(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        float yRot = p.m_146908_();
        // A horizontal vector at right angles to the yaw; the flames sit 0.35 along it, 0.5 ahead
        // and 0.25 below the eye.
        Vec3 right = new Vec3(-Math.cos(Math.toRadians(yRot)), 0, -Math.sin(Math.toRadians(yRot))).m_82541_();
        Vec3 hand = eye.m_82549_(right.m_82490_(0.35)).m_82549_(look.m_82490_(0.5)).m_82520_(0, -0.25, 0);
        level.m_8767_(ParticleTypes.f_123799_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 3, 0.12, 0.12, 0.12, 0.01);
        DustParticleOptions violet = new DustParticleOptions(new Vector3f(0.65F, 0.2F, 0.95F), 1.1F);
        level.m_8767_(violet, hand.f_82479_, hand.f_82480_ + 0.1, hand.f_82481_, 3, 0.15, 0.2, 0.15, 0.02);
    }

    /** While held, the run speed ramps up with hold time to a cap. */
    private static void driveRunHold(ServerPlayer p) {
        long[] run = RUNNING.get(p.m_20148_());
        // Hold time is counted from the start tick stored in RUNNING; without an entry it counts
        // as zero.
        long held = run == null ? 0 : (p.m_284548_().m_46467_() - run[0]);
        // Speed starts at 0.48 and gains 0.025 per tick held: 4 ticks gives 0.58, and from tick 10
        // on it stays at 0.72.
        double speed = Math.min(0.72, 0.48 + held * 0.025);
        Vec3 look = p.m_20154_();
        // While m_20096_ is true, vertical motion is pinned at 0.02; otherwise the current
        // vertical motion is kept.
        p.m_20334_(look.f_82479_ * speed, p.m_20096_() ? 0.02 : p.m_20184_().f_82480_, look.f_82481_ * speed);
        p.f_19864_ = true;
        p.f_19812_ = true;
        p.f_19789_ = 0;
        p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
    }

    /** Run released: stop and strike the first body in front, or nearby. */
    private static void endRunAttack(ServerPlayer p) {
        UUID id = p.m_20148_();
        if (!RUNNING.containsKey(id)) return;
        // Removed before striking, so release fires at most once per run.
        RUNNING.remove(id);
        boolean flesh = RUN_FLESH.remove(id);
        ServerLevel level = p.m_284548_();
        p.m_20256_(p.m_20184_().m_82490_(0.2)); // plant
        p.f_19864_ = true;
        poseHandOut(p);

        // first body along the look line, else any body within reach
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        LivingEntity target = null;
        // Eight samples from 0.5 to 4.0 blocks along the look, each taking bodies within 1.2; the
        // first sample with a body decides.
        for (double d = 0.5; d <= 4.0 && target == null; d += 0.5) {
            Vec3 at = eye.m_82549_(look.m_82490_(d));
            var hits = level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82400_(1.2), e -> e != p && e.m_6084_());
            if (!hits.isEmpty()) target = hits.get(0);
        }
        if (target == null) {
            // Fallback: the first body within 2.5 blocks of the player's box, whatever the
            // direction.
            target = level.m_6443_(LivingEntity.class,
                    p.m_20191_().m_82400_(2.5), e -> e != p && e.m_6084_()).stream().findFirst().orElse(null);
        }
        if (target != null) {
            // Flesh runs deal 22 base and transfigure, soul runs 17 base with knockback.
            clapStrike(p, target, flesh ? 22 : 17, flesh);
        } else {
            CHANTED_FLESH.remove(id); // nothing to strike — the Chant is spent
            CHANTED_FOCUS.remove(id);
            clapSound(p, p);
            fx(p, "soulpunchhit", 0.5, 0.9);
        }
        // The cooldown is set whether or not anything was hit.
        cooldown(p, 8);
    }

    /** The hand-out pose, sent to every client. */
    private static void poseHandOut(ServerPlayer p) {
        PerfectionNet.toAll(new S2CPose(p.m_20148_(), S2CPose.HAND_OUT));
    }

    /** During the lunge window, strike the first body in reach. */
    private static void tickLunge(ServerPlayer p) {
        Long window = LUNGES.get(p.m_20148_());
        if (window == null) return;
        ServerLevel level = p.m_284548_();
        // The window is inclusive of its last tick.
        if (level.m_46467_() > window) { LUNGES.remove(p.m_20148_()); return; }
        level.m_8767_(ParticleTypes.f_235898_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 3, 0.2, 0.3, 0.2, 0.01);
        // The first body within 2 blocks of the player's box is struck and the window closes, so a
        // lunge hits one body only.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(2.0), e -> e != p && e.m_6084_())) {
            LUNGES.remove(p.m_20148_());
            clapStrike(p, target, 17, false);
            return;
        }
    }

    /** The lunge and the rush play Better Combat's stab animation. */
    private static void handLungeAnim(ServerPlayer p) {
        bcAnim(p, "bettercombat:one_handed_stab");
    }

    /** One landed blow. Flesh strikes transfigure (half damage on a Flow user) and a
     *  chanted one is a Black Flash; soul strikes knock back, a chanted one adds a Black Flash hit. */
    private static void clapStrike(ServerPlayer p, LivingEntity target, double base, boolean flesh) {
        ServerLevel level = p.m_284548_();
        p.m_20256_(p.m_20184_().m_82490_(0.1)); // plants for the strike
        p.f_19864_ = true;
        clapSound(p, target);
        if (flesh) {
            // A Flow user takes half: 22 base becomes 11 before scaling.
            if (hasFlow(target)) base *= 0.5;
            dealInnate(p, target, base);
            // The burst carries 0 damage and is never lethal, so it adds effects only; it is
            // ignored when the victim already has a burst pending.
            beginTransfiguration(p, target, 0f, 12, false); // never lethal
            // Only a chanted flesh strike counts toward the two Black Flashes that evolve the
            // form.
            if (CHANTED_FLESH.remove(p.m_20148_())) blackFlash(p, target);
        } else {
            dealInnate(p, target, base);
            // A chanted soul strike gets the Black Flash visuals and 12 more base damage, but adds
            // nothing to the Black Flash count.
            if (CHANTED_FOCUS.remove(p.m_20148_())) {
                blackFlashFx(p, target);
                dealInnate(p, target, 12);
            }
            Vec3 away = target.m_20182_().m_82546_(p.m_20182_()).m_82541_();
            target.m_5997_(away.f_82479_ * 0.9, 0.3, away.f_82481_ * 0.9);
            target.f_19864_ = true;
            soulBurst(level, target.m_20182_().m_82520_(0, 1, 0), 30);
            fx(p, "soulpunchhit", 0.5, 1.1);
            level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 3, 0.3, 0.3, 0.3, 0.0);
        }
    }

    private static void clapSound(ServerPlayer p, LivingEntity at) {
        ServerLevel level = p.m_284548_();
        // The addon sound is optional; the vanilla sound after it always plays.
        SoundEvent clap = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("cursedfate", "clap"));
        if (clap != null) level.m_5594_(null, at.m_20183_(), clap, SoundSource.PLAYERS, 1.4F, 1.0F);
        level.m_5594_(null, at.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.5F, 0.8F);
    }

    // ---------- Maximum Output ----------

    /** Mirrors our toggle into the addon's own Maximum Output flag. */
    private static void setMaxOutput(ServerPlayer p, boolean on) {
        // The same command form as perfCommand, carrying the new flag value as true or false.
        p.f_8924_.m_129892_().m_230957_(p.m_20203_().m_81324_().m_81325_(4),
                "cursedfate Addon SetMaximumOutput " + on + " @s");
    }

    private static void maximumOutput(ServerPlayer p, CursedfateModVariables.PlayerVariables v) {
        // Checked here so the message names Maximum Output; the spend that follows can't fail.
        if (v.CursedEnegry < CE_MAX) {
            bar(p, "§7Not enough cursed energy for the maximum output. (" + (int) CE_MAX + ")");
            return;
        }
        spend(p, v, CE_MAX);

        MAX_ON.add(p.m_20148_());
        // The cap is recorded after paying, so CE can't climb back above what was left after the
        // 250.
        CE_FROZEN.put(p.m_20148_(), v.CursedEnegry);
        setMaxOutput(p, true);
        applyMaxEffects(p);
        p.m_5634_(12F);

        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_215769_, SoundSource.PLAYERS, 1.4F, 1.3F);
        fx(p, "shockwave", 0.0, 1.5);
        fx(p, "rcteffectburst", 0.5, 1.5);
        soulBurst(level, p.m_20182_().m_82520_(0, 1, 0), 60);
    }

    private static void applyMaxEffects(ServerPlayer p) {
        // Both effects last 200 ticks and tickMax renews them every 40 ticks, so they don't run
        // out while Maximum Output is on.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 1, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_,      200, 0, false, false, true));
    }

    private static void clearMaxEffects(ServerPlayer p) {
        p.m_21195_(MobEffects.f_19600_);
        p.m_21195_(MobEffects.f_19606_);
    }

    private static void endMaximumOutput(ServerPlayer p) {
        // Nothing happens, including the 25 second cooldown, unless Maximum Output was on.
        if (!MAX_ON.remove(p.m_20148_())) return;
        CE_FROZEN.remove(p.m_20148_());
        setMaxOutput(p, false);
        clearMaxEffects(p);
        fx(p, "shockwave", 0.3, 1.0);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.5F, 0.9F);
        cooldown(p, 25); // max toggle-off -> 25s cooldown
    }

    /** Keeps the mirror in sync with the addon's flag, re-applies the buffs, and
     *  keeps CE from climbing back while Maximum Output is on. */
    private static void tickMax(ServerPlayer p) {
        UUID id = p.m_20148_();
        // adopt toggles made through the addon itself
        boolean nativeOn = vars(p).map(vv -> vv.MaximumOutput).orElse(false);
        boolean mirror = MAX_ON.contains(id);
        if (nativeOn && !mirror) {                // native toggled ON  -> adopt it
            MAX_ON.add(id);
            applyMaxEffects(p);
            // The cap taken over from an addon-side toggle is the CE at that moment, or 0 without
            // the capability.
            CE_FROZEN.put(id, vars(p).map(vv -> vv.CursedEnegry).orElse(0D));
        }
        if (!nativeOn && mirror) {                // native toggled OFF -> drop it
            MAX_ON.remove(id);
            CE_FROZEN.remove(id);
            clearMaxEffects(p);
        }

        if (!MAX_ON.contains(id)) return;
        // clamp CE to its last value, except while a domain stands
        Optional<CursedfateModVariables.PlayerVariables> opt = vars(p);
        if (opt.isPresent()) {
            CursedfateModVariables.PlayerVariables v = opt.get();
            boolean domainStanding = DOMAIN_TOUCH.containsKey(id);
            Double frozen = CE_FROZEN.get(id);
            // Clamp example: frozen at 800, regeneration brings CE to 820 and it is set back to
            // 800; spending 250 drops it to 550, and 550 becomes the new cap.
            if (!domainStanding && frozen != null && v.CursedEnegry > frozen) {
                v.CursedEnegry = frozen;
                v.syncPlayerVariables(p);
            }
            // Written every tick, so the cap only ever follows CE downward, or sideways while a
            // domain stands.
            CE_FROZEN.put(id, v.CursedEnegry); // follow spending downward
        }
        if (p.f_19797_ % 40 == 0) applyMaxEffects(p);      // refresh
        if (p.f_19797_ % 20 == 0) {
            soulBurst(p.m_284548_(), p.m_20182_().m_82520_(0, 1, 0), 3);
        }
    }

    // ---------- Rush (Stockpile under Maximum Output) ----------

    private static void rush(ServerPlayer p) {
        // A 14 tick window in which tickRush strikes the first body it touches.
        RUSHES.put(p.m_20148_(), p.m_284548_().m_46467_() + 14);
        handLungeAnim(p);
        driveRun(p);
        fx(p, "blitz", 0.2, 1.2);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.6F, 1.3F);
    }

    private static void tickRush(ServerPlayer p) {
        Long until = RUSHES.get(p.m_20148_());
        if (until == null) return;
        ServerLevel level = p.m_284548_();
        if (level.m_46467_() > until) { RUSHES.remove(p.m_20148_()); return; }
        level.m_8767_(ParticleTypes.f_235898_, p.m_20185_(), p.m_20186_() + 0.4, p.m_20189_(), 3, 0.3, 0.2, 0.3, 0.02);
        // Reach is 1.8 blocks from the player's box; the hit is a flesh strike (22 base,
        // transfiguration) and adds a 40 tick effect.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(1.8), e -> e != p && e.m_6084_())) {
            RUSHES.remove(p.m_20148_());
            clapStrike(p, target, 22, true);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
            return;
        }
    }

    // ---------- transfiguration ----------

    /** Flesh growths bloom over the victim; after the delay the body bursts and takes
     *  the damage (or dies, if lethal). Never stacks on one victim. */
    private static void beginTransfiguration(ServerPlayer owner, LivingEntity victim, float damage, int delayTicks) { beginTransfiguration(owner, victim, damage, delayTicks, false); }
    private static void beginTransfiguration(ServerPlayer owner, LivingEntity victim, float damage, int delayTicks, boolean kill) {
        // Entries are keyed by victim. One pending burst per victim across all casters, and later
        // calls are ignored until it bursts, the victim dies or the caster leaves or loses the
        // technique.
        if (TRANSFIGS.containsKey(victim.m_20148_())) return;
        ServerLevel level = owner.m_284548_();
        // {caster UUID, burst tick, damage, victim reference, lethal?}. The victim object itself
        // is kept, so the burst finds it without a UUID lookup.
        TRANSFIGS.put(victim.m_20148_(), new Object[]{owner.m_20148_(), level.m_46467_() + delayTicks, damage, victim, kill});
        int lumps = 4 + level.f_46441_.m_188503_(3);
        for (int i = 0; i < lumps; i++) {
            FleshGrowthEntity lump = new FleshGrowthEntity(CursedPerfection.FLESH_GROWTH.get(), level);
            Vec3 offset = new Vec3(
                    (level.f_46441_.m_188500_() - 0.5) * victim.m_20205_() * 1.2,
                    level.f_46441_.m_188500_() * victim.m_20206_(),
                    (level.f_46441_.m_188500_() - 0.5) * victim.m_20205_() * 1.2);
            lump.root(victim, offset);
            level.m_7967_(lump);
        }
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.8F, 0.35F);
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_215762_, SoundSource.PLAYERS, 1.4F, 1.3F);
    }

    private static void tickTransfigs(ServerPlayer p) {
        // Each caster's tick walks the whole map but acts only on its own entries.
        if (TRANSFIGS.isEmpty()) return;
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        Iterator<Map.Entry<UUID, Object[]>> it = TRANSFIGS.entrySet().iterator();
        while (it.hasNext()) {
            Object[] tf = it.next().getValue();
            if (!p.m_20148_().equals(tf[0])) continue; // another caster's
            LivingEntity victim = (LivingEntity) tf[3];
            // A victim that has died or been removed is dropped without a burst.
            if (victim == null || !victim.m_6084_()) { it.remove(); continue; }
            if (now < (Long) tf[1]) continue;
            it.remove();

            DustParticleOptions blood = new DustParticleOptions(
                    new Vector3f(0.55F, 0.05F, 0.06F), 1.4F);
            level.m_8767_(blood, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(),
                    90, victim.m_20205_() * 0.6, victim.m_20206_() * 0.45, victim.m_20205_() * 0.6, 0.25);
            level.m_8767_(ParticleTypes.f_123813_, victim.m_20185_(), victim.m_20186_() + 1, victim.m_20189_(), 1, 0, 0, 0, 0);
            fxOn(p, victim, "bloodspill", 0.6, 1.4);
            fxOn(p, victim, "soulpunchhit", 0.6, 1.1);
            level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12385_, SoundSource.PLAYERS, 1.6F, 0.5F);
            level.m_5594_(null, victim.m_20183_(), SoundEvents.f_215778_, SoundSource.PLAYERS, 1.3F, 0.7F);
            // The hurt cooldown is cleared so a burst right after another hit still applies its
            // damage. The victim's own flesh is the direct source, so the stance and evolved melee
            // amounts do not replace the burst's.
            victim.f_19802_ = 0;
            // Damage is the float stored at cast time: 0 for strike bursts, 1000 for the domain's
            // lethal touch.
            victim.m_6469_(p.m_269291_().m_269104_(victim, p), (float) tf[2]);
            // A lethal burst kills the victim only when it survived the damage.
            if ((boolean) tf[4] && victim.m_6084_()) victim.m_6074_();
        }
    }

    // ---------- Soul Fire under Maximum Output: Disfigure ----------

    private static void bodyDisfigure(ServerPlayer p, CursedfateModVariables.PlayerVariables v) {
        Grab grab = GRABS.get(p.m_20148_());
        if (grab != null) {
            // the second press starts the slams
            beginAutoSlam(p, grab);
            return;
        }
        switch (STANCE.getOrDefault(p.m_20148_(), Stance.NATURAL)) {
            case NATURAL -> {
                if (spend(p, v, CE_DISFIGURE)) { clubKick(p); cooldown(p, 10); }
            }
            case BLADE -> {
                if (spend(p, v, CE_DISFIGURE)) { beginFleshForm(p, false); cooldown(p, 12); }
            }
            // The CE is paid before the arm looks for a body, and no cooldown is set here;
            // tickGrab sets it on timeout and beginAutoSlam on the second press.
            case CLUB -> {
                // the first press grabs; the second slams
                if (spend(p, v, CE_DISFIGURE)) giantArmGrab(p);
            }
        }
    }

    /** A forward leaping kick that hits everything in front and pushes it along the look direction. */
    private static void clubKick(ServerPlayer p) {
        Vec3 look = p.m_20154_();
        // The leap is fixed at 0.45 up whatever the pitch, with 1.4 times the horizontal look.
        p.m_20334_(look.f_82479_ * 1.4, 0.45, look.f_82481_ * 1.4);
        p.f_19864_ = true;
        ServerLevel level = p.m_284548_();
        PerfectionNet.toAll(new S2CPose(p.m_20148_(), S2CPose.KICK));
        fx(p, "leapingcrush", 0.0, 1.2);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11977_, SoundSource.PLAYERS, 1.6F, 0.7F);
        Vec3 at = p.m_20182_().m_82549_(look.m_82490_(2.5));
        // Every body within 2.8 horizontally and 2.0 vertically of a point 2.5 blocks ahead takes
        // 15 base and is pushed along the look, not away from the player.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(2.8, 2.0, 2.8), e -> e != p && e.m_6084_())) {
            dealInnate(p, target, 15);
            target.m_5997_(look.f_82479_ * 1.0, 0.5, look.f_82481_ * 1.0);
            target.f_19864_ = true;
        }
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 30, 1.4, 0.3, 1.4, 0.15);
    }

    // ---------- flesh form: spikes fired around the player ----------

    private static void beginFleshForm(ServerPlayer p, boolean greater) {
        FleshForm form = new FleshForm();
        // Greater form (Maximum Output slot 3) lasts 200 ticks, lesser (blade Disfigure) 120; the
        // effect durations below use the same numbers.
        form.endTick = p.m_284548_().m_46467_() + (greater ? 200 : 120);
        form.greater = greater;
        FLESH_FORMS.put(p.m_20148_(), form);
        PerfectionNet.toAll(new S2CFleshForm(p.m_20148_(), true));
        int dur = greater ? 200 : 120;
        // The greater form raises the first effect's amplifier from 2 to 3; the other two effects
        // are the same for both forms.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, greater ? 3 : 2, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 1, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19598_, dur, 1, false, false, true));
        ServerLevel level = p.m_284548_();
        fx(p, "bloodspill", 0.8, greater ? 1.8 : 1.3);
        if (greater) fx(p, "soulshrinecut", 0.5, 1.5);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 2.0F, 0.3F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_215769_, SoundSource.PLAYERS, 1.2F, 0.7F);
    }

    private static void endFleshForm(ServerPlayer p) {
        PerfectionNet.toAll(new S2CFleshForm(p.m_20148_(), false));
        p.m_21195_(MobEffects.f_19596_);
        p.m_21195_(MobEffects.f_19603_);
        p.m_21195_(MobEffects.f_19598_);
    }

    private static void tickFleshForm(ServerPlayer p) {
        FleshForm form = FLESH_FORMS.get(p.m_20148_());
        if (form == null) return;
        ServerLevel level = p.m_284548_();
        // The form ends on its deadline, and the effects and client flag are cleared with it.
        if (level.m_46467_() >= form.endTick) {
            FLESH_FORMS.remove(p.m_20148_());
            endFleshForm(p);
            return;
        }
        // Spikes fire every 3 ticks from a greater form and every 4 from a lesser one, counted on
        // the player's own tick counter.
        int every = form.greater ? 3 : 4;
        if (p.f_19797_ % every != 0) return;
        double seekRange = form.greater ? 4.5 : 3.5;
        // Spike damage is the base times innateFactor, set on the spike itself; it does not pass
        // through dealInnate, so the Maximum Output ×1.3 isn't applied. A greater form at factor
        // 1.65 gives 8.25 per spike.
        float damage = (float) ((form.greater ? 5.0 : 3.0) * innateFactor(p));
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                p.m_20191_().m_82377_(seekRange, 2.5, seekRange), e -> e != p && e.m_6084_());
        int spikes = form.greater ? 3 : 2;
        Vec3 from = p.m_20182_().m_82520_(0, 1, 0);
        for (int i = 0; i < spikes; i++) {
            Vec3 dir;
            // mostly aimed at a nearby body, otherwise a random downward angle
            if (!targets.isEmpty() && level.f_46441_.m_188501_() < 0.6F) {
                LivingEntity t = targets.get(level.f_46441_.m_188503_(targets.size()));
                dir = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0).m_82546_(from);
                // A target centred on the launch point gives no direction, so that spike is
                // skipped.
                if (dir.m_82556_() < 0.01) continue;
            } else {
                double a = level.f_46441_.m_188500_() * Math.PI * 2;
                // Random yaw, with a downward part from 0.35 to 1.1 before normalising.
                dir = new Vec3(Math.cos(a), -(0.35 + level.f_46441_.m_188500_() * 0.75), Math.sin(a));
            }
            SpikeEntity spike = new SpikeEntity(CursedPerfection.SPIKE.get(), level);
            Vec3 anchor = from.m_82549_(dir.m_82541_().m_82490_(0.35));
            spike.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 0, 0);
            spike.aim(p, dir, damage);
            level.m_7967_(spike);
        }
        if (p.f_19797_ % 12 == 0) {
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12435_, SoundSource.PLAYERS, 1.1F, 0.7F);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.0F, 1.6F);
        }
    }

    // ---------- giant arm grab ----------

    private static void giantArmGrab(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 dir = p.m_20154_();
        LivingEntity caught = null;
        // Samples at 1.5, 2.3 … 8.7 blocks along the look, each taking bodies within 1.0; the
        // first hit is caught.
        for (double d = 1.5; d <= 9; d += 0.8) {
            Vec3 at = eye.m_82549_(dir.m_82490_(d));
            List<LivingEntity> hits = level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82400_(1.0), e -> e != p && e.m_6084_());
            if (!hits.isEmpty()) { caught = hits.get(0); break; }
        }
        fx(p, "lavapalmgrab", 0.4, 1.2);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.6F, 0.6F);
        if (caught == null) return;
        Grab grab = new Grab();
        grab.target = caught;
        // The hold lasts 40 ticks unless the second press starts the slams first.
        grab.endTick = level.m_46467_() + 40;
        grab.arm = new GrabArmEntity(CursedPerfection.GRAB_ARM.get(), level);
        grab.arm.m_7678_(caught.m_20185_(), caught.m_20186_(), caught.m_20189_(), 0, 0);
        grab.arm.setOwner(p.m_20148_());
        level.m_7967_(grab.arm);
        GRABS.put(p.m_20148_(), grab);
        bar(p, "§ePRESS AGAIN");
    }

    /** Holds the grabbed body in front of the player, runs the slams, or lets go on timeout. */
    private static void tickGrab(ServerPlayer p) {
        Grab grab = GRABS.get(p.m_20148_());
        if (grab == null) return;
        ServerLevel level = p.m_284548_();
        LivingEntity t = grab.target;
        // The grab breaks when the target dies, changes level or is more than 10 blocks away (100
        // squared).
        if (t == null || !t.m_6084_() || t.m_9236_() != level || p.m_20280_(t) > 100) {
            releaseGrab(p, true);
            return;
        }
        if (!grab.autoSlamming) {
            // The held body is moved every tick to 2.5 blocks ahead and 1 block up, with its
            // motion cleared.
            Vec3 hold = p.m_20182_().m_82549_(p.m_20154_().m_82490_(2.5)).m_82520_(0, 1, 0);
            t.m_6021_(hold.f_82479_, hold.f_82480_, hold.f_82481_);
            t.m_20256_(Vec3.f_82478_);
            t.f_19864_ = true;
            t.f_19789_ = 0;
        }
        if (grab.arm != null && grab.arm.m_6084_()) grab.arm.m_6034_(t.m_20185_(), t.m_20186_(), t.m_20189_());
        if (grab.autoSlamming) {
            // Slams come every 8 ticks; the grab is released after the fourth.
            if (level.m_46467_() >= grab.nextSlamTick) {
                doSlam(p, grab);
                grab.nextSlamTick = level.m_46467_() + 8;
                if (grab.slams >= 4) releaseGrab(p, true);
            }
        } else if (level.m_46467_() > grab.endTick) {
            releaseGrab(p, false);
            cooldown(p, 10);
        }
    }

    private static void beginAutoSlam(ServerPlayer p, Grab grab) {
        if (grab.autoSlamming) return;
        grab.autoSlamming = true;
        // The first slam lands on the next tickGrab run, since nextSlamTick is the current tick.
        grab.nextSlamTick = p.m_284548_().m_46467_();
        cooldown(p, 10);
    }

    private static void doSlam(ServerPlayer p, Grab grab) {
        ServerLevel level = p.m_284548_();
        LivingEntity t = grab.target;
        if (t == null || !t.m_6084_()) {
            releaseGrab(p, false);
            return;
        }
        grab.slams++;
        if (grab.arm != null && grab.arm.m_6084_()) grab.arm.triggerSlam();
        Vec3 ground = p.m_20182_().m_82549_(p.m_20154_().m_82490_(2.2));
        // The body is moved to 2.2 blocks ahead at the player's own height and driven downward;
        // four slams add up to 24 base.
        t.m_6021_(ground.f_82479_, p.m_20186_(), ground.f_82481_);
        t.m_20334_(0, -1.2, 0);
        t.f_19864_ = true;
        dealInnate(p, t, 6);
        fx(p, "rikadownslam", 0.0, 1.2);
        level.m_8767_(ParticleTypes.f_123813_, ground.f_82479_, p.m_20186_() + 0.2, ground.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123796_, ground.f_82479_, p.m_20186_() + 0.2, ground.f_82481_, 20, 1.0, 0.2, 1.0, 0.1);
        level.m_5594_(null, t.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F, 1.3F);
    }

    /** Throws the grabbed body along the look direction. */
    private static void throwGrabbed(ServerPlayer p, Grab grab) {
        LivingEntity t = grab.target;
        // The grab is removed before the checks, so the arm is cleaned up even when the body is
        // already dead.
        GRABS.remove(p.m_20148_());
        if (grab.arm != null) grab.arm.m_146870_();
        if (t == null || !t.m_6084_()) return;
        Vec3 dir = p.m_20154_();
        // Vertical speed is at least 0.6; looking straight up gives 1.5 + 0.4 = 1.9.
        t.m_20334_(dir.f_82479_ * 2.4, Math.max(0.6, dir.f_82480_ * 1.5 + 0.4), dir.f_82481_ * 2.4);
        t.f_19864_ = true;
        dealInnate(p, t, 13);
        cooldown(p, 10);
        fx(p, "shockwave", 0.4, 1.0);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.6F, 0.6F);
    }

    private static void releaseGrab(ServerPlayer p, boolean message) {
        Grab grab = GRABS.remove(p.m_20148_());
        if (grab == null) return;
        // The message flag is not read; the grab entry and its arm entity are removed either way.
        if (grab.arm != null) grab.arm.m_146870_();
    }

    // ---------- domain expansion ----------

    private static void domainExpansion(ServerPlayer p, CursedfateModVariables.PlayerVariables v) {
        // Only Maximum Output can cast; fire reaches here only when MAX_ON holds the player, and
        // this repeats the check.
        if (!MAX_ON.contains(p.m_20148_())) return;
        if (DOMAIN_TOUCH.containsKey(p.m_20148_())) {
            bar(p, "§7Your domain already stands.");
            return;
        }
        if (v.CursedEnegry < CE_DOMAIN) {
            bar(p, "§7Not enough cursed energy for the domain. (" + (int) CE_DOMAIN + ")");
            return;
        }
        spend(p, v, CE_DOMAIN);
        try {
            perfCommand(p, "cursedfate Addon UpdateDomainInfo @s");
            // The addon builds the domain from these block and music IDs; DOMAIN_TOUCH is filled
            // only after both commands return without throwing.
            perfCommand(p, "cursedfate Addon CustomDomainExpansion \"cursedperfection:selfembodiment_domain_block\" \"cursedperfection:selfembodiment_domain_block\" \"cursedperfection:selfembodiment_ost\" selfembodiment 0");
            fx(p, "domainexpansionstart", 0.0, 2.0);
            // The centre is the cast position; leaving it by more than 32 blocks ends the domain.
            DOMAIN_TOUCH.put(p.m_20148_(), new Object[]{p.m_20182_(), p.m_284548_().m_46467_()});
            PerfectionNet.toAll(new S2CDomainFog(p.m_20182_(), true));
        } catch (Throwable t) {
            bar(p, "§cThe domain failed to take shape.");
        }
    }

    private static void endDomain(ServerPlayer p, boolean message) {
        endDomain(p, message, true);
    }

    /** Tells the domain entities to stop, stops the music and optionally sets the recharge. */
    private static void endDomain(ServerPlayer p, boolean message, boolean recharge) {
        // Returns at once when no domain stands, so callers need no check of their own.
        if (DOMAIN_TOUCH.remove(p.m_20148_()) == null) return;
        PerfectionNet.toAll(new S2CDomainFog(p.m_20182_(), false));
        ServerLevel level = p.m_284548_();
        // Every entity within 128 blocks whose CurrentDomainOwner tag equals the player's m_20149_
        // string is flagged to stop.
        for (Entity e : level.m_6443_(Entity.class, p.m_20191_().m_82400_(128),
                ent -> ent.getPersistentData().m_128461_("CurrentDomainOwner").equals(p.m_20149_()))) {
            e.getPersistentData().m_128379_("forcestopdomain", true);
        }
        try {
            StopDomainMusicProcedure.execute(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
        } catch (Throwable ignored) {
        }
        perfCommand(p, "stopsound @a * cursedperfection:selfembodiment_ost");
        // The 90 second recharge is skipped only by evolve, which passes false.
        if (recharge) cooldown(p, 90);
    }

    /** Keeps the domain alive, drains CE once it has formed, and transfigures bodies touching the owner. */
    private static void tickDomainTouch(ServerPlayer p) {
        Object[] domain = DOMAIN_TOUCH.get(p.m_20148_());
        if (domain == null) return;
        ServerLevel level = p.m_284548_();
        Vec3 center = (Vec3) domain[0];
        long castTick = (Long) domain[1];
        long age = level.m_46467_() - castTick;
        // Domain info is refreshed every tick while the domain stands.
        perfCommand(p, "cursedfate Addon UpdateDomainInfo @s");
        // keep the addon's domain entities from timing out
        for (Entity e : level.m_6443_(Entity.class, p.m_20191_().m_82400_(160),
                ent -> ent.getPersistentData().m_128461_("CurrentDomainOwner").equals(p.m_20149_()))) {
            e.getPersistentData().m_128379_("forcestopdomain", false);
            e.getPersistentData().m_128347_("DomainEntityTickDown", 0.0);
        }
        // The keep-alive above runs before these exits, and endDomain then flags the same entities
        // to stop.
        if (!p.m_6084_()) { endDomain(p, true); return; }
        if (p.m_20238_(center) > DOMAIN_LEAVE_SQR) { endDomain(p, true); return; }
        // Draining starts after 95 ticks of forming and then happens on every level tick divisible
        // by 20.
        if (age >= DOMAIN_FORMING && level.m_46467_() % 20 == 0) {
            Optional<CursedfateModVariables.PlayerVariables> opt = vars(p);
            if (opt.isPresent()) {
                CursedfateModVariables.PlayerVariables v = opt.get();
                if (v.CursedEnegry < DOMAIN_DRAIN + DOMAIN_CE_FLOOR) { endDomain(p, true); return; }
                v.CursedEnegry -= DOMAIN_DRAIN;
                v.syncPlayerVariables(p);
            }
        }
        // Every 5 ticks three haze particles appear at a random spot up to 20 blocks from the
        // centre, 1 to 11 blocks above it.
        if (level.m_46467_() % 5 == 0) {
            DustParticleOptions haze = new DustParticleOptions(new Vector3f(0.42F, 0.18F, 0.55F), 3.0F);
            for (int i = 0; i < 3; i++) {
                double a = level.f_46441_.m_188500_() * Math.PI * 2;
                double r = level.f_46441_.m_188500_() * 20;
                level.m_8767_(haze, center.f_82479_ + Math.cos(a) * r,
                        center.f_82480_ + 1 + level.f_46441_.m_188500_() * 10, center.f_82481_ + Math.sin(a) * r, 1,
                        0.4, 0.4, 0.4, 0.0);
            }
        }
        if (age < DOMAIN_FORMING) return;
        // Until the domain has formed it only keeps itself alive and shows haze; touching bodies
        // within 1.6 blocks are affected only after that.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(1.6),
                e -> e != p && e.m_6084_() && e.m_5789_())) {
            // without Flow or a Simple Domain the touch is lethal
            if (!hasFlow(target) && !hasSimpleDomain(target)) {
                // A lethal 1000-damage burst 16 ticks out; while one is pending,
                // beginTransfiguration ignores the victim, so repeated touches don't stack.
                beginTransfiguration(p, target, 1000F, 16, true);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12557_, SoundSource.PLAYERS, 1.2F, 0.5F);
                continue;
            }
            // A Flow or Simple Domain holder takes 22 base on each tick it stays in reach, since
            // dealInnate clears the hurt cooldown, plus a harmless burst.
            dealInnate(p, target, 22);
            beginTransfiguration(p, target, 0F, 12, false);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12557_, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
    }

    // ---------- Body Repel ----------

    private static void bodyRepel(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        AmalgamEntity mass = new AmalgamEntity(CursedPerfection.AMALGAM.get(), level);
        Vec3 look = p.m_20154_();
        // The mass starts 2 blocks ahead along the horizontal part of the look, 0.2 up.
        Vec3 start = p.m_20182_().m_82520_(look.f_82479_ * 2, 0.2, look.f_82481_ * 2);
        mass.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, p.m_146908_(), 0);
        // It is launched flat along the look's horizontal part, whatever the pitch.
        mass.launch(p, new Vec3(look.f_82479_, 0, look.f_82481_));
        level.m_7967_(mass);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.5F, 0.6F);
    }

    // ---------- damage ----------

    private static Holder<DamageType> innateType(ServerLevel level) {
        if (INNATE_TYPE == null) {
            ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                    new ResourceLocation("cursedfate", "innate"));
            // The lookup uses the registry access of the first level that calls it; the result is
            // then reused for all levels.
            INNATE_TYPE = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key);
        }
        return INNATE_TYPE;
    }

    /** Innate damage scaled by mastery (and Maximum Output); guarded against re-entry. */
    private static void dealInnate(ServerPlayer caster, LivingEntity target, double base) {
        // A nested call made during another innate hit is dropped, not queued.
        if (dealingInnate) return;
        ServerLevel level = caster.m_284548_();
        // The floor of 1 comes before the Maximum Output bonus: base 10 at factor 1.65 is 16.5,
        // and ×1.3 makes it 21.45.
        double amount = Math.max(1.0, base * innateFactor(caster));
        if (MAX_ON.contains(caster.m_20148_())) amount *= 1.3;
        dealingInnate = true;
        try {
            // The hurt cooldown is cleared so back-to-back hits in the same few ticks (flurries,
            // slams, the domain touch) all land.
            target.f_19802_ = 0;
            target.m_6469_(new DamageSource(innateType(level), caster), (float) amount);
        } catch (Throwable ignored) {
        } finally {
            // The finally block resets the guard even when the hurt call throws, which would
            // otherwise block every later innate hit.
            dealingInnate = false;
        }
    }

    private static double innateFactor(ServerPlayer p) {
        double mastery = vars(p).map(v -> v.InnateMastery).orElse(0.0);
        // Factor is 0.85 plus 0.016 per point of mastery, capped at 2.2: mastery 50 gives 1.65,
        // and the cap is reached from about 84.4.
        return Math.min(2.2, 0.85 + mastery * 0.016);
    }

    // ---------- helpers ----------

    private static boolean hasFlow(LivingEntity e) {
        // Non-players never count as having Flow, so in the domain mobs always take the lethal
        // path and flesh strikes always deal them full damage.
        if (!(e instanceof Player pl)) return false;
        return pl.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(pv -> pv.Flow).orElse(false);
    }

    /** Whether the target is a player with a Simple Domain up. */
    private static boolean hasSimpleDomain(LivingEntity e) {
        // Like hasFlow: only players can count, and a player without the capability counts as not
        // protected.
        if (!(e instanceof Player pl)) return false;
        return pl.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(pv -> pv.SimpleDomain).orElse(false);
    }

    private static void bar(ServerPlayer p, String msg) {
        p.m_5661_(Component.m_237113_(msg), true);
    }

    /** Deducts the cost if affordable, otherwise reports it on the action bar. */
    private static boolean spend(ServerPlayer p, CursedfateModVariables.PlayerVariables v, double cost) {
        // All-or-nothing: CE drops only when the full cost is there, and the change is synced to
        // the client.
        if (v.CursedEnegry < cost) {
            bar(p, "§7Not enough cursed energy. (" + (int) cost + ")");
            return false;
        }
        v.CursedEnegry -= cost;
        v.syncPlayerVariables(p);
        return true;
    }

    private static void soulBurst(ServerLevel level, Vec3 at, int count) {
        level.m_8767_(ParticleTypes.f_235898_, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.6, 0.6, 0.6, 0.03);
    }

    private static Optional<CursedfateModVariables.PlayerVariables> vars(ServerPlayer p) {
        // Empty when the player has no addon capability; most callers treat that as not a user, or
        // as zero.
        return p.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
    }

    // ---------- lifecycle ----------

    /** Sends the current stances and evolved forms to a joining client. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joiner)) return;
        // Joining clients get every known stance (0 to 2) and then evolved (3) for each evolved
        // player, so an evolved state sent last wins.
        for (Map.Entry<UUID, Stance> e : STANCE.entrySet()) PerfectionNet.toClient(joiner, new S2CStance(e.getKey(), e.getValue().ordinal()));
        for (UUID id : EVOLVED.keySet()) PerfectionNet.toClient(joiner, new S2CStance(id, 3));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        UUID id = p.m_20148_();
        // Most steps match cleanState, but all transient move maps are cleared as well, since this
        // player's tick will no longer run them.
        endDomain(p, false);
        releaseGrab(p, false);
        if (MAX_ON.remove(id)) {
            setMaxOutput(p, false);
            clearMaxEffects(p);
        }
        if (FLESH_FORMS.remove(id) != null) endFleshForm(p);
        if (STANCE.remove(id) != null) PerfectionNet.toAll(new S2CStance(id, 0));
        // Hammers still shown are hidden for everyone else as their owner leaves.
        if (HAMMER_HIDE.remove(id) != null) PerfectionNet.toAll(new S2CHammers(id, false));
        CE_FROZEN.remove(id);
        RUNNING.remove(id); RUN_FLESH.remove(id);
        LUNGES.remove(id);
        RUSHES.remove(id);
        WHIP_STRIKES.remove(id);
        CHAIN_REEL.remove(id);
        PENDING_HAMMER.remove(id);
        PENDING_BOLT.remove(id);
        // Pending bursts from this caster are dropped, since only the caster's tick could fire
        // them.
        TRANSFIGS.values().removeIf(tf -> id.equals(tf[0]));
        DASH_HIT.remove(id);
        SPIN_SECOND.remove(id);
        STANCE_USE_CD.remove(id);
        clearEvolutionMoves(p);
        CHANTED_FLESH.remove(id);
        CHANTED_FOCUS.remove(id);
        BLACK_FLASHES.remove(id);
        STANCE_PENDING.remove(id);
        if (EVOLVED.remove(id) != null) {
            PerfectionNet.toAll(new S2CStance(id, 0));
            clearEvolvedBuffs(p);
        }
        // Cleared so the next login does not begin with the key treated as held.
        p.getPersistentData().m_128379_("perfection_casting", false);
    }

    /**
     * The ordinal is the stance code sent in S2CStance, so reordering these changes what clients
     * show; code 3 is used for the evolved form.
     */
    private enum Stance {NATURAL, BLADE, CLUB}

    // ============================================================================
    // Black Flash and the evolved form
    // ============================================================================

    private static boolean isEvolved(ServerPlayer p) {
        // Presence is enough; tickEvolved removes the entry when the form's end tick passes.
        return EVOLVED.containsKey(p.m_20148_());
    }

    private static void blackFlashFx(ServerPlayer p, LivingEntity target) {
        blackFlashFx(p, target, true);
    }

    /** Black Flash visuals and sounds; with hitstop the target is briefly frozen. */
    private static void blackFlashFx(ServerPlayer p, LivingEntity target, boolean hitstop) {
        ServerLevel level = p.m_284548_();
        fxOn(p, target, "blackflashfinal", 1.0, 1.0);
        fxOn(p, target, "blackflashfinalspark", 1.0, 1.0);
        fxOn(p, target, "bloodspill", 1.0, 1.0);
        fxOn(p, target, "soulshrinecut", 1.0, 1.0);
        fxOn(p, target, "convergencehit", 1.0, 1.0);
        fx(p, "blackflasheffect", 0.0, 1.0);
        // Each addon registry lookup is optional and inside try blocks, so a missing effect, sound
        // or particle only drops that part.
        try {
            MobEffect shake = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "shake"));
            if (shake != null) {
                p.m_7292_(new MobEffectInstance(shake, 12, 0, false, false, false));
                if (target instanceof ServerPlayer tp) tp.m_7292_(new MobEffectInstance(shake, 12, 0, false, false, false));
            }
            // Hitstop stops the target for 8 ticks with the addon's effect, plus the zeroed motion
            // and a 4 tick effect below.
            if (hitstop) {
                MobEffect mstun = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
                if (mstun != null) target.m_7292_(new MobEffectInstance(mstun, 8, 0, false, false, false));
            }
        } catch (Throwable ignored) {
        }
        target.f_19864_ = true;
        // Widespread Strikes' final blow passes false so the launched target is not frozen.
        if (hitstop) {
            target.m_20256_(Vec3.f_82478_);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 4, 9, false, false, false));
        }
        try {
            SoundEvent bf = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("cursedfate", "blackflash"));
            if (bf != null) level.m_5594_(null, target.m_20183_(), bf, SoundSource.PLAYERS, 1.8F, 1.0F);
        } catch (Throwable ignored) {
        }
        try {
            MobEffect eff = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "black_flash"));
            if (eff != null) p.m_7292_(new MobEffectInstance(eff, 60, 0, false, false, true));
        } catch (Throwable ignored) {
        }
        try {
            ParticleType<?> spark = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("cursedfate", "black_flash_spark"));
            if (spark instanceof SimpleParticleType s) {
                level.m_8767_(s, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 24, 0.5, 0.6, 0.5, 0.12);
            }
        } catch (Throwable ignored) {
        }
    }

    /** A Black Flash hit; the second one evolves the form. */
    private static void blackFlash(ServerPlayer p, LivingEntity target) {
        blackFlashFx(p, target);
        dealInnate(p, target, 12);
        // The count has no time limit; it goes only through evolve, cleanState or logout.
        int count = BLACK_FLASHES.merge(p.m_20148_(), 1, Integer::sum);
        if (count >= 2) evolve(p);
    }

    /** Enters the evolved form: drops max output, stance and domain, adds the aura and knockback resistance. */
    private static void evolve(ServerPlayer p) {
        UUID id = p.m_20148_();
        // Resetting the count means evolving again needs two new Black Flashes.
        BLACK_FLASHES.remove(id);
        // 1800 ticks from now; tickEvolved checks the deadline every tick.
        EVOLVED.put(id, p.m_284548_().m_46467_() + EVOLVED_DURATION);
        if (MAX_ON.remove(id)) {
            CE_FROZEN.remove(id);
            setMaxOutput(p, false);
            clearMaxEffects(p);
        }
        STANCE.remove(id);
        applyStanceAttributes(p, Stance.NATURAL);
        // The domain ends with recharge false, so evolving sets no domain cooldown.
        endDomain(p, false, false);
        PerfectionNet.toAll(new S2CStance(id, 3));
        flowAuraOn(p);
        AttributeInstance kb = p.m_21051_(Attributes.f_22278_);
        // Added only when missing, so repeated evolves never stack the +1.0.
        if (kb != null && kb.m_22111_(EVOLVED_KB_ID) == null) {
            kb.m_22118_(new AttributeModifier(EVOLVED_KB_ID, "perfection_evolved_kb", 1.0,
                    AttributeModifier.Operation.ADDITION));
        }
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_215769_, SoundSource.PLAYERS, 1.6F, 0.6F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 1.0F, 1.4F);
        fx(p, "soulshrinecut", 0.5, 1.8);
        fx(p, "shockwave", 0.0, 2.0);
        soulBurst(level, p.m_20182_().m_82520_(0, 1, 0), 80);
        // Only the evolved player's own client gets the timer, in ticks.
        PerfectionNet.toClient(p, new S2CFormTimer((int) EVOLVED_DURATION));
    }

    private static void devolve(ServerPlayer p) {
        UUID id = p.m_20148_();
        // Nothing happens unless the player was evolved; clearEvolutionMoves runs before the buffs
        // are removed.
        if (EVOLVED.remove(id) == null) return;
        clearEvolutionMoves(p);
        PerfectionNet.toAll(new S2CStance(id, 0));
        PerfectionNet.toClient(p, new S2CFormTimer(0));
        clearEvolvedBuffs(p);
        ServerLevel level = p.m_284548_();
        fx(p, "shockwave", 0.2, 1.2);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.4F, 0.6F);
    }

    /** The cursed energy aura in the player's colour, scaled by their maximum CE. */
    private static void flowAuraOn(ServerPlayer p) {
        String colour = vars(p)
                .map(vv -> vv.CursedEnergyColour != null && !vv.CursedEnergyColour.isEmpty() ? vv.CursedEnergyColour : "purple")
                .orElse("purple");
        // Scale is CE maximum over 6600, rounded, at least 1: 13200 gives 2, 9000 gives 1 and
        // 10000 gives 2. A player without the capability gets 1.
        long scale = Math.max(1L, Math.round(vars(p).map(vv -> vv.CursedEnegryMax).orElse(6600.0) / 6600.0));
        perfCommand(p, "photon fx photon:cursedenergyaura" + colour + " entity @s 0 -0.5 0 0 0 0 "
                + scale + " " + scale + " " + scale + " 0 true true xrot");
    }

    private static void flowAuraOff(ServerPlayer p) {
        // The colour the aura was started with is not stored, so all seven aura effects are
        // removed.
        for (String colour : new String[]{"purple", "red", "blue", "green", "pink", "yellow", "black"}) {
            perfCommand(p, "photon fx remove entity @s true photon:cursedenergyaura" + colour);
        }
    }

    private static void clearEvolvedBuffs(ServerPlayer p) {
        flowAuraOff(p);
        AttributeInstance kb = p.m_21051_(Attributes.f_22278_);
        // Safe when the modifier is absent; only the evolved knockback modifier is removed.
        if (kb != null) kb.m_22120_(EVOLVED_KB_ID);
    }

    /** Plays one of the addon's sounds, if registered. */
    private static void cfSound(ServerLevel level, BlockPos pos, String id, float vol, float pitch) {
        try {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("cursedfate", id));
            if (sound != null) level.m_5594_(null, pos, sound, SoundSource.PLAYERS, vol, pitch);
        } catch (Throwable ignored) {
        }
    }

    /** The addon's ability-disable effect plus a slow. */
    private static void abilityDisable(LivingEntity t, int ticks) {
        // The addon effect is optional; the vanilla effect after it is added either way.
        try {
            MobEffect eff = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "ability_disable"));
            if (eff != null) t.m_7292_(new MobEffectInstance(eff, ticks, 0, false, false, true));
        } catch (Throwable ignored) {
        }
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 3, false, true, true));
    }

    /** The evolved form takes a third of incoming damage. */
    @SubscribeEvent
    public static void onEvolvedHurt(LivingHurtEvent event) {
        // Only evolved server players are affected; 27 becomes 9.
        if (event.getEntity() instanceof ServerPlayer p && isEvolved(p)) {
            event.setAmount(event.getAmount() / 3.0F);
        }
    }

    /** The evolved form takes no fall damage. */
    @SubscribeEvent
    public static void onEvolvedFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && isEvolved(p)) {
            // The multiplier is zeroed and the event is also cancelled, so the fall does nothing.
            event.setDamageMultiplier(0.0F);
            event.setCanceled(true);
        }
    }

    private static void clearEvolutionMoves(ServerPlayer p) {
        UUID id = p.m_20148_();
        Object[] ws = WSTRIKE.remove(id);
        if (ws != null) {
            // Restores the invulnerability value saved when Widespread Strikes began, so cutting
            // the wind-up short does not leave the player invulnerable.
            p.m_20331_((Boolean) ws[1]);
            p.m_21195_(MobEffects.f_19609_);
            PerfectionNet.toAll(new S2CGhosts(id, false));
            PerfectionNet.toAll(new S2CHide(id, false));
        }
        DDASH.remove(id);
        FBLITZ.remove(id);
        if (WS_FLURRY.remove(id) != null) {
            p.m_21195_(MobEffects.f_19609_);
            PerfectionNet.toAll(new S2CHide(id, false));
        }
        if (RUSHDOWN.remove(id) != null) PerfectionNet.toAll(new S2CTendrils(id, 0, false));
        HSPLIT_GUARD.remove(id);
        HSPLIT_EXEC.remove(id);
        // The camera reset is always sent, even when no move was running.
        PerfectionNet.toClient(p, new S2CCamera(false));
    }

    private static void tickEvolved(ServerPlayer p) {
        Long end = EVOLVED.get(p.m_20148_());
        if (end == null) return;
        // Devolves on the first tick at or past the deadline.
        if (p.m_284548_().m_46467_() >= end) devolve(p);
    }

    /** True while an evolved move (or the Head Splitter guard) is in progress. */
    private static boolean evolvedBusy(UUID id) {
        // Includes the Head Splitter guard, so no other evolved move starts while the counter is
        // waiting for a hit.
        return DDASH.containsKey(id) || WSTRIKE.containsKey(id)
                || WS_FLURRY.containsKey(id) || FBLITZ.containsKey(id)
                || RUSHDOWN.containsKey(id) || HSPLIT_GUARD.containsKey(id)
                || HSPLIT_EXEC.containsKey(id);
    }

    private static void fireEvolved(ServerPlayer p, int slot) {
        UUID id = p.m_20148_();
        // Revert works even while a move is running; the running move is cleared by devolve.
        if (slot == 5) {
            devolve(p);
            cooldown(p, 1);
            return;
        }
        if (evolvedBusy(id)) return;
        switch (slot) {
            // Moves that need a target set their cooldown only when they start; Widespread Strikes
            // and Head Splitter always set theirs.
            case 0 -> { if (distortedDash(p)) cooldown(p, 8); }
            case 1 -> { widespreadStrikes(p); cooldown(p, 15); }
            case 2 -> { if (faceBlitz(p)) cooldown(p, 10); }
            case 3 -> { if (crushingRushdown(p)) cooldown(p, 8); }
            case 4 -> { headSplitter(p); cooldown(p, 12); }
            default -> {
            }
        }
    }

    // ---------- Distorted Dash ----------

    private static boolean distortedDash(ServerPlayer p) {
        LivingEntity target = lookedAtEntity(p, 24);
        if (target == null) {
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12315_, SoundSource.PLAYERS, 1.0F, 0.7F);
            return false;
        }
        ServerLevel level = p.m_284548_();
        // {launch tick now + 14, target UUID, slices left 0, next slice tick}; with 0 slices left
        // the tick method chases the target once the wind-up ends.
        DDASH.put(p.m_20148_(), new Object[]{level.m_46467_() + 14, target.m_20148_(), 0, 0L});
        // The player is slowed for the 14 tick wind-up.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 14, 5, false, false, false));
        fx(p, "worldslashpreshoot", 0.3, 1.0);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.4F, 0.7F);
        return true;
    }

    /** After the wind-up, chase the target; on arrival stun it and land six slices. */
    private static void tickDistortedDash(ServerPlayer p) {
        Object[] dash = DDASH.get(p.m_20148_());
        if (dash == null) return;
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        long launchTick = (Long) dash[0];
        Entity ent = level.m_8791_((UUID) dash[1]);
        LivingEntity target = ent instanceof LivingEntity le && le.m_6084_() ? le : null;
        // The dash is dropped if the target is gone, or 60 ticks after launch, at any phase.
        if (target == null || now > launchTick + 60) {
            DDASH.remove(p.m_20148_());
            return;
        }
        int slicesLeft = (Integer) dash[2];
        if (now < launchTick) return;
        if (slicesLeft <= 0) {
            double dist = p.m_20270_(target);
            if (dist > 3.0 && !p.f_19862_) {
                // Chase speed is the distance minus 2.2, kept between 0.6 and 4.8: 10 blocks gives
                // 4.8, 3.5 blocks gives 1.3.
                double speed = Math.min(4.8, Math.max(0.6, dist - 2.2));
                Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(p.m_146892_()).m_82541_();
                p.m_20334_(dir.f_82479_ * speed, dir.f_82480_ * speed, dir.f_82481_ * speed);
                p.f_19864_ = true;
                p.f_19812_ = true;
                p.f_19789_ = 0;
                p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
                return;
            }
            // blocked by a wall while still far: appear beside the target
            if (dist > 3.0) {
                Vec3 beside = target.m_20182_().m_82546_(p.m_20154_().m_82542_(1.6, 0, 1.6));
                p.m_6021_(beside.f_82479_, target.m_20186_(), beside.f_82481_);
                p.f_8906_.m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
            }
            // Six slices, the first landing on this tick's next pass since the next slice tick is
            // now.
            dash[2] = 6;
            dash[3] = now;
            p.m_20256_(Vec3.f_82478_);
            p.f_19864_ = true;
            stun(target, 60);
            return;
        }
        if (now >= (Long) dash[3]) {
            dealInnate(p, target, 7);
            // Slice effects step through heights 0.8, 1.2, 0.4 … as slicesLeft goes 6, 5, 4 …,
            // cycling with slicesLeft % 3.
            fxOn(p, target, "cleave", 0.4 + slicesLeft % 3 * 0.4, 1.0);
            fxOn(p, target, "windflash1", 0.8, 1.0);
            cfSound(level, target.m_20183_(), "metalsweep", 1.3F, 1.0F + level.f_46441_.m_188501_() * 0.3F);
            dash[2] = slicesLeft - 1;
            // Slices come 2 ticks apart; six slices of 7 base each add up to 42 base.
            dash[3] = now + 2;
            if (slicesLeft - 1 <= 0) {
                DDASH.remove(p.m_20148_());
                abilityDisable(target, 60);
            }
        }
    }

    // ---------- Widespread Strikes ----------

    private static void widespreadStrikes(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // {attack tick now + 60, previous invulnerability}; the saved value is put back when the
        // wind-up ends or is cleared.
        WSTRIKE.put(p.m_20148_(), new Object[]{level.m_46467_() + 60, p.m_20147_()});
        p.m_20331_(true);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 65, 0, false, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 2, false, false, false));
        PerfectionNet.toAll(new S2CGhosts(p.m_20148_(), true));
        PerfectionNet.toAll(new S2CHide(p.m_20148_(), true));
        PerfectionNet.toClient(p, new S2CCamera(true));
        // The aura is taken off while the player is hidden and put back when the move ends, if
        // still evolved.
        flowAuraOff(p);
        level.m_5594_(null, p.m_20183_(), CursedPerfection.WIDESPREAD_STRIKES.get(), SoundSource.PLAYERS, 1.8F, 1.0F);
    }

    /** Wind-up holds nearby bodies in place; then a ten-hit flurry on one target,
     *  a reappearance beside it, and a final launching blow. */
    private static void tickWidespread(ServerPlayer p) {
        UUID id = p.m_20148_();
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        Object[] windUp = WSTRIKE.get(id);
        if (windUp != null) {
            long attackTick = (Long) windUp[0];
            // During the wind-up, every body within 3.5 horizontally and 2.0 vertically gets two 8
            // tick effects each tick; those farther than 2.5 blocks are drawn back toward the
            // player at 0.35.
            for (LivingEntity caught : level.m_6443_(LivingEntity.class, p.m_20191_().m_82377_(3.5, 2.0, 3.5),
                    e -> e != p && e.m_6084_() && e.m_5789_())) {
                caught.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 7, false, false, false));
                caught.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 8, 128, false, false, false));
                if (caught.m_20270_(p) > 2.5) {
                    Vec3 back = p.m_20182_().m_82546_(caught.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    caught.m_20334_(back.f_82479_ * 0.35, caught.m_20184_().f_82480_, back.f_82481_ * 0.35);
                    caught.f_19864_ = true;
                }
            }
            if (now >= attackTick) {
                WSTRIKE.remove(id);
                p.m_20331_((Boolean) windUp[1]);
                PerfectionNet.toAll(new S2CGhosts(id, false));
                // The first body in the box at the attack tick becomes the flurry target; the rest
                // are only hit as bystanders later.
                LivingEntity caught = level.m_6443_(LivingEntity.class, p.m_20191_().m_82377_(3.5, 2.0, 3.5),
                        e -> e != p && e.m_6084_() && e.m_5789_()).stream().findFirst().orElse(null);
                if (caught != null) {
                    stun(caught, 30);
                    // {target UUID, hits left 10, next hit tick now, phase 0, phase tick}.
                    WS_FLURRY.put(id, new Object[]{caught.m_20148_(), 10, now, 0, 0L});
                    level.m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.8F, 1.5F);
                    level.m_5594_(null, p.m_20183_(), SoundEvents.f_11850_, SoundSource.PLAYERS, 1.4F, 0.8F);
                } else {
                    p.m_21195_(MobEffects.f_19609_);
                    PerfectionNet.toAll(new S2CHide(id, false));
                    PerfectionNet.toClient(p, new S2CCamera(false));
                    if (isEvolved(p)) flowAuraOn(p);
                }
            }
            return;
        }
        Object[] flurry = WS_FLURRY.get(id);
        if (flurry == null) return;
        Entity ent = level.m_8791_((UUID) flurry[0]);
        // Losing the target in any phase ends the move and undoes the hiding.
        if (!(ent instanceof LivingEntity target) || !target.m_6084_()) {
            WS_FLURRY.remove(id);
            p.m_21195_(MobEffects.f_19609_);
            PerfectionNet.toAll(new S2CHide(id, false));
            PerfectionNet.toClient(p, new S2CCamera(false));
            if (isEvolved(p)) flowAuraOn(p);
            return;
        }
        int phase = (Integer) flurry[3];
        if (phase == 0) {
            // the flurry
            if (p.f_19797_ % 8 == 0) p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 30, 0, false, false, false));
            if (now >= (Long) flurry[2]) {
                int hitsLeft = (Integer) flurry[1];
                dealInnate(p, target, 3);
                target.m_20256_(Vec3.f_82478_);
                target.f_19864_ = true;
                fxOn(p, target, "cleave", 1.0, 1.0);
                cfSound(level, target.m_20183_(), "metalsweep", 1.3F, 0.9F + level.f_46441_.m_188501_() * 0.3F);
                // Each hit also deals 3 base to every other body within 4 blocks horizontally and
                // 2 vertically, and stops their motion.
                for (LivingEntity other : level.m_6443_(LivingEntity.class, p.m_20191_().m_82377_(4.0, 2.0, 4.0),
                        e -> e != p && e != target && e.m_6084_() && e.m_5789_())) {
                    dealInnate(p, other, 3);
                    other.m_20256_(Vec3.f_82478_);
                    other.f_19864_ = true;
                    fxOn(p, other, "cleave", 1.0, 1.0);
                }
                flurry[1] = hitsLeft - 1;
                // Hits come 2 ticks apart; ten hits at 3 base is 30 base on the target.
                flurry[2] = now + 2;
                if (hitsLeft - 1 <= 0) {
                    // After the last hit the target is sent straight up at 1.6, and phase 1 waits
                    // 11 ticks.
                    target.m_20334_(0, 1.6, 0);
                    target.f_19864_ = true;
                    for (LivingEntity other : level.m_6443_(LivingEntity.class, p.m_20191_().m_82377_(4.0, 2.0, 4.0),
                            e -> e != p && e != target && e.m_6084_() && e.m_5789_())) {
                        abilityDisable(other, 60);
                    }
                    flurry[3] = 1;
                    flurry[4] = now + 11;
                    level.m_5594_(null, target.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.6F, 0.7F);
                }
            }
        } else if (phase == 1) {
            // reappear beside the launched target, facing it
            if (now < (Long) flurry[4]) return;
            // The player appears 1.3 blocks from the target on the side they were on; if directly
            // above or below it, +x is used.
            Vec3 side = p.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
            side = side.m_82556_() < 0.01 ? new Vec3(1, 0, 0) : side.m_82541_();
            Vec3 spot = target.m_20182_().m_82520_(side.f_82479_ * 1.3, 0.1, side.f_82481_ * 1.3);
            p.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            Vec3 at = target.m_20182_().m_82546_(p.m_20182_());
            // Turns to face the target: with the target straight along +z, atan2(1, 0) is 90°, so
            // the yaw is 0.
            p.m_146922_((float) (Math.toDegrees(Math.atan2(at.f_82481_, at.f_82479_)) - 90.0));
            p.f_8906_.m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
            p.m_21195_(MobEffects.f_19609_);
            PerfectionNet.toAll(new S2CHide(id, false));
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.3F, 1.4F);
            // Phase 2 holds both bodies still in the air for 8 ticks before the final blow.
            flurry[3] = 2;
            flurry[4] = now + 8;
        } else {
            // both hang in the air until the final blow
            target.m_20256_(Vec3.f_82478_);
            target.f_19864_ = true;
            target.f_19789_ = 0;
            p.m_20256_(Vec3.f_82478_);
            p.f_19864_ = true;
            p.f_19789_ = 0;
            p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
            // The hold above runs on every phase 2 tick, including the ones spent waiting.
            if (now < (Long) flurry[4]) return;
            WS_FLURRY.remove(id);
            PerfectionNet.toAll(new S2CPose(id, S2CPose.UPPERCUT));
            // 20 base with Black Flash visuals but no hitstop, then the target is thrown 3.0 along
            // the horizontal line away from the player.
            dealInnate(p, target, 20);
            blackFlashFx(p, target, false);
            cfSound(level, target.m_20183_(), "ragehit3", 1.8F, 1.0F);
            abilityDisable(target, 60);
            Vec3 away = target.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
            // If the two are stacked, the player's horizontal look is used instead.
            away = away.m_82556_() < 0.01 ? p.m_20154_().m_82542_(1, 0, 1).m_82541_() : away.m_82541_();
            target.m_20334_(away.f_82479_ * 3.0, 0.55, away.f_82481_ * 3.0);
            target.f_19864_ = true;
            if (target instanceof ServerPlayer tp) tp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(tp));
            PerfectionNet.toClient(p, new S2CCamera(false));
            if (isEvolved(p)) flowAuraOn(p);
        }
    }

    // ---------- Face Blitz ----------

    private static boolean faceBlitz(ServerPlayer p) {
        LivingEntity target = lookedAtEntity(p, 12);
        if (target == null) {
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12315_, SoundSource.PLAYERS, 1.0F, 0.7F);
            return false;
        }
        ServerLevel level = p.m_284548_();
        // {target UUID, slams 0, next slam tick, holding false, end tick now + 200}; the whole
        // move is dropped after 200 ticks.
        FBLITZ.put(p.m_20148_(), new Object[]{target.m_20148_(), 0, 0L, false, level.m_46467_() + 200});
        poseHandOut(p);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5F, 0.9F);
        return true;
    }

    /** Dash to the target, grab it, then jump and slam it into the ground four times. */
    private static void tickFaceBlitz(ServerPlayer p) {
        Object[] blitz = FBLITZ.get(p.m_20148_());
        if (blitz == null) return;
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        Entity ent = level.m_8791_((UUID) blitz[0]);
        LivingEntity target = ent instanceof LivingEntity le && le.m_6084_() ? le : null;
        // Losing the target or passing the end tick stops the move at once, with no finishing hit.
        if (target == null || now > (Long) blitz[4]) {
            FBLITZ.remove(p.m_20148_());
            return;
        }
        boolean holding = (Boolean) blitz[3];
        if (!holding) {
            // Until grabbed, the player is driven at dash speed toward a point 0.6 of the target's
            // height up, recomputed every tick.
            Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0).m_82546_(p.m_146892_()).m_82541_();
            driveDash(p, dir);
            // Within 2.6 blocks the target is caught and the player hops up at 1.0 with a bit of
            // forward motion.
            if (p.m_20270_(target) <= 2.6) {
                blitz[3] = true;
                blitz[2] = now + 5;
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.5F, 0.6F);
                Vec3 look = p.m_20154_();
                p.m_20334_(look.f_82479_ * 0.7, 1.0, look.f_82481_ * 0.7);
                p.f_19864_ = true;
                p.f_19812_ = true;
                p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
            }
            return;
        }
        // The held target is moved 1.1 blocks ahead and 0.3 up each tick and given the player's
        // motion, so it travels with them.
        Vec3 hold = p.m_20182_().m_82549_(p.m_20154_().m_82490_(1.1)).m_82520_(0, 0.3, 0);
        target.m_6021_(hold.f_82479_, hold.f_82480_, hold.f_82481_);
        target.m_20256_(p.m_20184_());
        target.f_19864_ = true;
        target.f_19789_ = 0;
        p.f_19789_ = 0;
        if (p.f_19797_ % 5 == 0) poseHandOut(p);
        if (now < (Long) blitz[2]) return;
        // wait for landing, at most two seconds
        if (!p.m_20096_() && now < (Long) blitz[2] + 40) return;
        int slam = (Integer) blitz[1] + 1;
        blitz[1] = slam;
        Vec3 ground = p.m_20182_().m_82549_(p.m_20154_().m_82542_(1.2, 0, 1.2));
        target.m_6021_(ground.f_82479_, p.m_20186_(), ground.f_82481_);
        target.m_20334_(0, -1.5, 0);
        target.f_19864_ = true;
        // Slams 1 to 3 deal 6 base each and launch the player again at 1.3, 1.6 and 1.9 up; the
        // fourth deals 22 base, stuns for 40 ticks and ends the move.
        if (slam <= 3) {
            dealInnate(p, target, 6);
            fx(p, "rikadownslam", 0.0, 1.1);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F, 1.2F);
            Vec3 look = p.m_20154_();
            p.m_20334_(look.f_82479_ * 0.7, 1.0 + slam * 0.3, look.f_82481_ * 0.7);
            p.f_19864_ = true;
            p.f_19812_ = true;
            p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
            blitz[2] = now + 5;
        } else {
            FBLITZ.remove(p.m_20148_());
            dealInnate(p, target, 22);
            stun(target, 40);
            abilityDisable(target, 60);
            fx(p, "rikadownslam", 0.0, 1.4);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 1.0F);
        }
    }

    // ---------- Crushing Rushdown ----------

    private static boolean crushingRushdown(ServerPlayer p) {
        LivingEntity target = lookedAtEntity(p, 30);
        if (target == null) {
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12315_, SoundSource.PLAYERS, 1.0F, 0.7F);
            return false;
        }
        ServerLevel level = p.m_284548_();
        // {target UUID, phase 0 (pull), phase end tick now + 40, unused}.
        RUSHDOWN.put(p.m_20148_(), new Object[]{target.m_20148_(), 0, level.m_46467_() + 40, 0});
        poseHandOut(p);
        PerfectionNet.toAll(new S2CTendrils(p.m_20148_(), target.m_19879_(), true));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1.6F, 0.5F);
        return true;
    }

    /** Tendrils pull the target in; then the player charges forward carrying it,
     *  breaking blocks in the way, and finally throws it. */
    private static void tickRushdown(ServerPlayer p) {
        Object[] rushdown = RUSHDOWN.get(p.m_20148_());
        if (rushdown == null) return;
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        Entity ent = level.m_8791_((UUID) rushdown[0]);
        if (!(ent instanceof LivingEntity target) || !target.m_6084_()) {
            RUSHDOWN.remove(p.m_20148_());
            PerfectionNet.toAll(new S2CTendrils(p.m_20148_(), 0, false));
            return;
        }
        int phase = (Integer) rushdown[1];
        if (phase == 0) {
            // If the pull doesn't bring the target within 3 blocks in 40 ticks, the move ends with
            // no damage.
            if (now > (Long) rushdown[2]) {
                RUSHDOWN.remove(p.m_20148_());
                PerfectionNet.toAll(new S2CTendrils(p.m_20148_(), 0, false));
                return;
            }
            Vec3 pull = p.m_20182_().m_82520_(0, 0.5, 0).m_82546_(target.m_20182_()).m_82541_();
            // Pull speed is 0.8 plus 0.08 per block, capped at 1.9: 10 blocks gives 1.6, and the
            // cap is reached at 13.75.
            double strength = Math.min(1.9, 0.8 + p.m_20270_(target) * 0.08);
            target.m_20334_(pull.f_82479_ * strength, pull.f_82480_ * strength + 0.06, pull.f_82481_ * strength);
            target.f_19864_ = true;
            target.f_19789_ = 0;
            // Within 3 blocks the carry phase begins for 40 ticks.
            if (p.m_20270_(target) <= 3.0) {
                rushdown[1] = 1;
                rushdown[2] = now + 40;
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.4F, 0.8F);
            }
            return;
        }
        // At the end of the carry the target takes 12 base and is thrown 1.8 along the look.
        if (now >= (Long) rushdown[2]) {
            RUSHDOWN.remove(p.m_20148_());
            PerfectionNet.toAll(new S2CTendrils(p.m_20148_(), 0, false));
            dealInnate(p, target, 12);
            abilityDisable(target, 60);
            Vec3 look = p.m_20154_();
            target.m_20334_(look.f_82479_ * 1.8, 0.5, look.f_82481_ * 1.8);
            target.f_19864_ = true;
            fxOn(p, target, "shockwave", 0.4, 1.0);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.5F, 0.6F);
            return;
        }
        Vec3 look = p.m_20154_();
        // Forward speed is 0.9 along the look; in the air, vertical motion is kept but never below
        // -0.3.
        p.m_20334_(look.f_82479_ * 0.9, p.m_20096_() ? 0.05 : Math.max(-0.3, p.m_20184_().f_82480_), look.f_82481_ * 0.9);
        p.f_19864_ = true;
        p.f_19812_ = true;
        p.f_19789_ = 0;
        p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
        Vec3 front = p.m_20182_().m_82520_(look.f_82479_ * 1.5, 0.2, look.f_82481_ * 1.5);
        // break up to six breakable blocks in front
        int broken = 0;
        BlockPos base = BlockPos.m_274446_(front);
        // A 3×3 area three blocks high in front is scanned; the scan stops once six blocks have
        // been broken this tick.
        for (int dx = -1; dx <= 1 && broken < 6; dx++) {
            for (int dy = 0; dy <= 2 && broken < 6; dy++) {
                for (int dz = -1; dz <= 1 && broken < 6; dz++) {
                    BlockPos bp = base.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(bp);
                    // Only blocks that pass the m_60795_ check and have a non-negative m_60800_
                    // reading are broken.
                    if (!state.m_60795_() && state.m_60800_(level, bp) >= 0.0F) {
                        level.m_46953_(bp, false, p);
                        broken++;
                    }
                }
            }
        }
        // The carried body is put 1.5 blocks ahead and given the player's motion each tick.
        target.m_6021_(front.f_82479_, front.f_82480_, front.f_82481_);
        target.m_20256_(p.m_20184_());
        target.f_19864_ = true;
        target.f_19789_ = 0;
        if (p.f_19797_ % 4 == 0) PerfectionNet.toAll(new S2CPose(p.m_20148_(), S2CPose.AIM));
        // 4 base on level ticks divisible by 5, plus 2 base per block broken this tick; six blocks
        // add 12 base.
        if (now % 5 == 0) dealInnate(p, target, 4);
        if (broken > 0) {
            dealInnate(p, target, broken * 2.0);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6F, 1.5F);
        }
    }

    // ---------- Head Splitter ----------

    private static void headSplitter(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // The guard lasts 50 ticks; a hit inside it is handled by onGuardedHurt.
        HSPLIT_GUARD.put(p.m_20148_(), level.m_46467_() + 50);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1, false, false, false));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12010_, SoundSource.PLAYERS, 1.2F, 0.6F);
    }

    /** Holds the guard pose, then lands the counter strike on the attacker. */
    private static void tickHeadSplitter(ServerPlayer p) {
        UUID id = p.m_20148_();
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        Long guard = HSPLIT_GUARD.get(id);
        if (guard != null) {
            // An expired guard is removed here as well as in onGuardedHurt, whichever sees it
            // first.
            if (now > guard) HSPLIT_GUARD.remove(id);
            else if (p.f_19797_ % 4 == 0) PerfectionNet.toAll(new S2CPose(id, S2CPose.GUARD));
        }
        Object[] ex = HSPLIT_EXEC.get(id);
        if (ex == null) return;
        Entity ent = level.m_8791_((UUID) ex[0]);
        if (!(ent instanceof LivingEntity attacker) || !attacker.m_6084_()) {
            HSPLIT_EXEC.remove(id);
            PerfectionNet.toClient(p, new S2CCamera(false));
            return;
        }
        // The counter lands 18 ticks after the guarded hit.
        if (now < (Long) ex[1]) return;
        HSPLIT_EXEC.remove(id);
        PerfectionNet.toClient(p, new S2CCamera(false));
        // An attacker more than 6 blocks away by then is not struck; the counter is still used up.
        if (p.m_20270_(attacker) > 6.0) return;
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        // 34 base, the largest single evolved hit.
        dealInnate(p, attacker, 34);
        abilityDisable(attacker, 60);
        fx(p, "heavyslice", 0.6, 1.5);
        DustParticleOptions blood = new DustParticleOptions(new Vector3f(0.55F, 0.02F, 0.04F), 1.6F);
        level.m_8767_(blood, attacker.m_20185_(), attacker.m_20186_() + attacker.m_20206_() * 0.9,
                attacker.m_20189_(), 35, 0.3, 0.3, 0.3, 0.15);
        level.m_8767_(ParticleTypes.f_123766_, attacker.m_20185_(), attacker.m_20186_() + attacker.m_20206_() * 0.9,
                attacker.m_20189_(), 3, 0.3, 0.1, 0.3, 0.0);
        level.m_5594_(null, attacker.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.6F, 0.5F);
        level.m_5594_(null, attacker.m_20183_(), SoundEvents.f_12557_, SoundSource.PLAYERS, 1.0F, 1.6F);
    }

    /** True while an evolved move is executing (the guard window alone does not count). */
    private static boolean evolvedExecuting(UUID id) {
        // Unlike evolvedBusy this leaves out the guard window, so attacks still reach
        // onGuardedHurt during the guard.
        return DDASH.containsKey(id) || WSTRIKE.containsKey(id) || WS_FLURRY.containsKey(id) || FBLITZ.containsKey(id)
                || RUSHDOWN.containsKey(id) || HSPLIT_EXEC.containsKey(id);
    }

    /** Attacks on the player are cancelled while an evolved move executes. */
    @SubscribeEvent
    public static void onEvolvedIFrames(LivingAttackEvent event) {
        // Attacks are cancelled for any player with one of these entries, checked through the maps
        // directly.
        if (event.getEntity() instanceof ServerPlayer p && evolvedExecuting(p.m_20148_())) {
            event.setCanceled(true);
        }
    }

    /** A hit during the Head Splitter guard is cancelled; the player reappears behind
     *  the attacker, stuns it and queues the counter strike. */
    @SubscribeEvent
    public static void onGuardedHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Long guard = HSPLIT_GUARD.get(p.m_20148_());
        if (guard == null) return;
        ServerLevel level = p.m_284548_();
        // A hit after the guard window just clears the stale entry and is left alone.
        if (level.m_46467_() > guard) {
            HSPLIT_GUARD.remove(p.m_20148_());
            return;
        }
        // Hits with no living cause, and self-inflicted ones, pass through; the guard stays up for
        // a later hit.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == p) return;
        event.setCanceled(true);
        HSPLIT_GUARD.remove(p.m_20148_());
        Vec3 was = p.m_20182_();
        float wasYaw = p.m_146908_();
        PerfectionNet.toAll(new S2CEcho(p.m_20148_(), was.f_82479_, was.f_82480_, was.f_82481_, wasYaw));
        // The player is moved 1.6 blocks back along the attacker's horizontal look, at the
        // attacker's height.
        Vec3 behind = attacker.m_20182_().m_82546_(attacker.m_20154_().m_82542_(1.6, 0, 1.6));
        p.m_6021_(behind.f_82479_, attacker.m_20186_(), behind.f_82481_);
        Vec3 at = attacker.m_20182_().m_82546_(p.m_20182_());
        // The same atan2 formula as the flurry turns the player to face the attacker.
        p.m_146922_((float) (Math.toDegrees(Math.atan2(at.f_82481_, at.f_82479_)) - 90.0));
        p.f_8906_.m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
        DustParticleOptions smear = new DustParticleOptions(new Vector3f(0.62F, 0.18F, 0.92F), 1.6F);
        level.m_8767_(smear, was.f_82479_, was.f_82480_ + 1, was.f_82481_, 20, 0.3, 0.7, 0.3, 0.02);
        level.m_8767_(smear, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 20, 0.3, 0.7, 0.3, 0.02);
        stun(attacker, 30);
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false, true));
        PerfectionNet.toClient(p, new S2CCamera(true));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.4F, 0.8F);
        // {attacker UUID, strike tick now + 18}; tickHeadSplitter strikes then.
        HSPLIT_EXEC.put(p.m_20148_(), new Object[]{attacker.m_20148_(), level.m_46467_() + 18});
    }

    /**
     * State of one flesh form: the end tick and whether it is the greater variant.
     */
    private static final class FleshForm {
        long endTick;
        boolean greater;
    }

    /**
     * State of one club grab. autoSlamming switches tickGrab from holding to slamming, slams
     * counts to four, and endTick applies only before slamming starts.
     */
    private static final class Grab {
        LivingEntity target;
        int slams;
        long endTick;
        boolean autoSlamming;
        long nextSlamTick;
        GrabArmEntity arm;
    }
}
