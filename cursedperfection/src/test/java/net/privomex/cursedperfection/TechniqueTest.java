/*
 * Plays the technique through a scripted game session, in which each test builds a Play, feeds it
 * console lines and checks only the text that batch printed, using the substring helpers has,
 * lacks and count. Play.perfection gives most tests the same starting player, and shift drives one
 * stance change and then waits before the next. Numbers in the assertions follow from earlier
 * steps, so inserting or removing ticks, presses or spent energy in a test shifts every later
 * expected value. The last test round-trips each network message through its static encode and
 * decode, and compares instance field values.
 */
package net.privomex.cursedperfection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.privomex.cursedperfection.net.C2SStanceUse;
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
import org.junit.jupiter.api.Test;

/** Jobs 1-7, 16 and 17 of JOBS.md, played through the stand-in game's console, and the rules they rest on. */
class TechniqueTest {

    /**
     * A press of key 113 for one tick, then release and 12 more ticks, for 13 ticks in all;
     * stanceShift shows the blade stance first appears on the 13th tick after the press.
     */
    private static final String[] SHIFT = {"key Steve 113", "tick", "key Steve 0", "tick 12"};

    /**
     * The failure message is built by a supplier, so the whole output is only formatted when a
     * part is missing.
     */
    private static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "missing \"" + part + "\" in:\n" + out);
    }

    private static void lacks(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), () -> "unexpected \"" + part + "\" in:\n" + out);
    }

    /**
     * The search restarts one character after each match, so overlapping matches are counted: "aa"
     * is found twice in "aaa".
     */
    private static int count(String out, String part) {
        int n = 0;
        for (int i = out.indexOf(part); i >= 0; i = out.indexOf(part, i + 1)) n++;
        return n;
    }

    /** Steve shifts from natural to the next stance and waits out the 1 s cooldown. */
    private static void shift(Play play) throws Exception {
        // The ten extra ticks keep consecutive shift calls apart, as stanceShift does with its
        // tick 20 between SHIFT runs.
        play.run(SHIFT);
        play.run("tick 10");
    }

    // ---------- one test a job ----------

    @Test
    void grantTheTechnique() throws Exception {
        // Alex joins as a remote player and is not opped, so his grant below comes from the
        // console command rather than from him.
        Play play = new Play("join Steve", "op Steve", "join Alex 2 0 0 remote", "tick");
        has(play.run("info Steve"), "var Technique None");
        has(play.run("as Steve /perfection set"), "[chat Steve] Perfection granted to Steve.");
        has(play.run("info Steve"), "var Technique Perfection");
        // A line with no "as" prefix runs from the console, which still prints the grant message.
        has(play.run("/cursedfate SetTechnique Perfection Alex"), "Perfection granted to Alex.");
        has(play.run("info Alex"), "var Technique Perfection");
    }

    @Test
    void clearTheTechnique() throws Exception {
        Play play = Play.perfection();
        play.run("hold Steve minecraft:iron_sword");
        shift(play);
        // After one shift with a sword, keys 117 and 118 are pressed in turn; the before-checks
        // confirm that Maximum Output and the domain are both active, so the clear is tested
        // against the fullest state.
        play.run("tick 10", "key Steve 117", "tick", "key Steve 0", "tick", "key Steve 118", "tick", "key Steve 0",
                "tick");
        String before = play.run("info Steve", "render");
        has(before, "var MaximumOutput true", "DomainActive:true", "perfection_arm_timing", "weapon_attributes",
                "blade2d.png", "selfembodimentdomain.png");
        has(play.run("/perfection clear Steve"), "Technique cleared for Steve.");
        // The domain's end is reported within the 20 ticks after the clear, not on the clear line
        // itself.
        has(play.run("tick 20"), "[domain selfembodiment ended]");
        String after = play.run("info Steve", "render");
        // The sword must fall back to its plain 1.60 swing with only its own -2.40 modifier, with
        // none of the technique's attributes or effects left behind.
        has(after, "var Technique None", "var MaximumOutput false", "DomainActive:false",
                "attribute attack_speed 1.60 [Weapon modifier -2.40]",
                "main hand minecraft:iron_sword (stacks to 1)\n", "hand main: vanilla");
        lacks(after, "weapon_attributes", "cursedperfection_arms", "effect minecraft:f_19600_", "blade2d.png",
                "selfembodimentdomain.png");
        // bare fists: the technique's slower swing goes with it
        play.run("/perfection set Steve", "hold Steve minecraft:air", "tick 10");
        has(play.run("info Steve"), "perfection_bare_fists");
        play.run("/perfection clear Steve", "tick 10");
        // 4.00 with nothing after it means no modifier at all remains on the bare-fisted player.
        has(play.run("info Steve"), "attribute attack_speed 4.00\n");
    }

    @Test
    void abilityMenu() throws Exception {
        Play play = Play.perfection();
        play.run("var Steve InnateMenuOpened true", "tick");
        has(play.run("info Steve"), "var InnateMenuOpened false",
                "var Ability1 Self Transfiguration\n", "var Ability2 Stockpile\n", "var Ability3 Soul Fire\n",
                "var Ability4 Focus Strike\n", "var Ability5 Maximum Output\n", "var Ability6 Body Repel\n",
                "var Ability1Chantflow 0.0", "var Ability2Chantflow 4.0", "var Ability3Chantflow 4.0",
                "var Ability4Chantflow 4.0", "var Ability5Chantflow 0.0", "var Ability6Chantflow 4.0");
    }

    @Test
    void stanceShift() throws Exception {
        Play play = Play.perfection();
        play.run("tick 10");
        play.run("key Steve 113", "tick", "key Steve 0");
        // Right after the press, and before the stance is reached, the flesh growth renders as two
        // entities.
        assertEquals(2, count(play.run("render"), "entity cursedperfection:flesh_growth"));
        // Eleven ticks later the player is still bare-fisted, but 20 energy has already gone: 1000
        // becomes 980.
        has(play.run("tick 11", "info Steve"), "attack_speed 2.00 [perfection_bare_fists -2.00]\n",
                "var CursedEnegry 980.0");
        String blade = play.run("tick", "info Steve", "render");
        has(blade, "attack_speed 2.40", "perfection_arm_timing", "hand main: custom",
                "cursedperfection:textures/entity/blade2d.png");
        play.run("tick 20");
        play.run(SHIFT);
        // The second stance swaps the 2.40 blade timing for 1.70, through a -2.30 arm modifier.
        has(play.run("info Steve"), "attribute attack_speed 1.70 [perfection_arm_timing -2.30]\n");
        play.run("tick 20");
        play.run(SHIFT);
        String natural = play.run("info Steve", "render");
        // The third press returns to natural, and three shifts at 20 each leave 1000 - 60 = 940.
        has(natural, "hand main: vanilla", "var CursedEnegry 940.0");
        lacks(natural, "perfection_arm_timing", "blade2d.png");
    }

    @Test
    void armedMelee() throws Exception {
        Play play = Play.perfection();
        play.run("spawn dummy 0 0 2 100");
        // Bare-handed the hit takes 1 (100 to 99), in the first stance 16 (99 to 83), and in the
        // second stance 21 (78 to 57) along with knockback and effects.
        has(play.run("attack Steve dummy"), "Steve hits dummy, health 99.00");
        shift(play);
        has(play.run("attack Steve dummy"), "Steve hits dummy, health 83.00");
        has(play.run("info dummy"), "effect minecraft:f_19615_ amplifier 0");
        play.run("tick 20");
        has(play.run("hurt dummy 5"), "dummy hurt, health 78.0");
        shift(play);
        // The dummy is put back 2 blocks in front of Steve before the second-stance hit, so the
        // reach and the expected motion are measured from a known spot.
        play.run("tp dummy 0 0 2");
        has(play.run("attack Steve dummy"), "Steve hits dummy, health 57.00");
        has(play.run("info dummy"), "motion (0.00, 0.45, 0.80)", "effect minecraft:f_19597_ amplifier 4",
                "effect minecraft:f_19599_ amplifier 2", "effect minecraft:f_19613_ amplifier 1");
    }

    @Test
    void stanceRightClick() throws Exception {
        Play play = Play.perfection();
        // In the natural stance the use is left to the game; in a stance with no target it is
        // cancelled with a message.
        has(play.run("use Steve"), "use went through");
        shift(play);
        has(play.run("use Steve"), "[actionbar Steve] No target in range for the dash lunge.", "use cancelled");
        // wait lets real milliseconds pass, which the client's 300 ms limit on sending stance uses
        // needs between uses.
        play.run("spawn dummy 0 0 10 100", "wait 400");
        play.run("use Steve", "tick 12");
        has(play.run("info dummy"), "health 76.00 / 100.00", "effect minecraft:f_19597_ amplifier 7, 49 ticks");
        // The dash lunge carries Steve from z 0 to 10.75, past the dummy at z 10, and takes 24
        // health.
        has(play.run("info Steve"), "position 0.00 0.00 10.75");
        play.run("wait 400");
        has(play.run("use Steve"), "[actionbar Steve] Dash lunge recharging (4s)");
        shift(play);
        // Two shifts from natural reach the spin stance; Steve is put back at the origin with a
        // target 2 blocks to his side.
        play.run("tick 60", "tp Steve 0 0 0", "spawn a 2 0 0 100", "wait 400");
        play.run("use Steve");
        has(play.run("info a"), "health 86.00 / 100.00");
        // The first spin hit takes 14 (100 to 86); the target is put back within reach so that the
        // second hit, one tick later, takes another 14, to 72.
        play.run("tick 6", "tp a 2 0 0");
        has(play.run("tick", "info a"), "health 72.00 / 100.00");
        play.run("wait 400");
        has(play.run("use Steve"), "[actionbar Steve] Spin recharging (4s)", "use cancelled");
    }

    @Test
    void stockpile() throws Exception {
        Play play = Play.perfection();
        play.run("verbose on");
        // Verbose output shows the messages sent, so the cast can be checked for its first swing
        // and hammers message.
        String cast = play.run("spawn dummy 0 0 2 100", "key Steve 114", "tick");
        has(cast, "S2CHammers to Steve", "[swing Steve main_hand]");
        String swing2 = play.run("key Steve 0", "tick 8");
        has(swing2, "[swing Steve off_hand]");
        // Over the next 8 ticks the off-hand swing comes with no new hammers message; a second one
        // follows 8 ticks later.
        lacks(swing2, "S2CHammers");
        has(play.run("info dummy"), "health 80.00 / 100.00");
        has(play.run("tick 8"), "S2CHammers to Steve");
        play.run("verbose off", "tick 4");
        String steve = play.run("info Steve");
        // One stockpile costs 250 energy (1000 to 750) and sets the ability cooldown.
        has(steve, "var CursedEnegry 750.0", "var AbilityCooldown 100.0");
    }

    @Test
    void joiningAndLeaving() throws Exception {
        Play play = new Play("join Alex 3 0 3 remote", "op Alex", "as Alex /perfection set",
                "key Alex 113", "tick", "key Alex 0", "tick 13");
        play.run("join Steve");
        has(play.run("render"), "player Alex", "layer StanceLayer: cursedperfection:textures/entity/blade2d.png");
        play.run("leave Alex", "join Alex 3 0 3 remote", "/perfection set Alex", "tick");
        String after = play.run("render");
        has(after, "player Alex");
        lacks(after, "StanceLayer");
    }

    @Test
    void transfiguredBlade() throws Exception {
        Play play = new Play("join Steve", "hold Steve cursedperfection:transfigured_blade");
        has(play.run("info Steve"), "main hand cursedperfection:transfigured_blade (stacks to 1)",
                "attribute attack_speed 1.60", "attribute attack_damage 3.00");
    }

    // ---------- the rules and branches the jobs rest on ----------

    @Test
    void aHeldSlotFiresOncePerPress() throws Exception {
        Play play = Play.perfection();
        // Holding key 113 for 40 ticks fires it only once: 20 energy goes and the blade stance is
        // reached, with no second shift.
        play.run("key Steve 113", "tick 40");
        has(play.run("info Steve"), "var CursedEnegry 980.0", "attack_speed 2.40");
        // Releasing and pressing again fires the next shift: 960 energy and the 1.70 stance.
        play.run("key Steve 0", "tick", "key Steve 113", "tick", "key Steve 0", "tick 12");
        has(play.run("info Steve"), "var CursedEnegry 960.0", "attack_speed 1.70");
    }

    @Test
    void shortOfCursedEnergyNothingStarts() throws Exception {
        Play play = Play.perfection();
        // 249 is one short of the 250 the stockpile asks for, as its refusal message shows.
        play.run("spawn dummy 0 0 2 100", "var Steve CursedEnegry 249", "verbose on");
        String stockpile = play.run("key Steve 114", "tick", "key Steve 0", "tick 20");
        has(stockpile, "[actionbar Steve] Not enough cursed energy. (250)");
        lacks(stockpile, "S2CHammers", "[swing Steve");
        // 19 is one short of the 20 a shift costs.
        play.run("verbose off", "var Steve CursedEnegry 19");
        has(play.run("key Steve 113", "tick", "key Steve 0", "tick 12"),
                "[actionbar Steve] Not enough cursed energy. (20)");
        String steve = play.run("info Steve", "info dummy", "render");
        // Refused casts charge nothing, start no cooldown and hurt nothing, and neither stance
        // arms nor flesh growth appear.
        has(steve, "var CursedEnegry 19.0", "var AbilityCooldown 0.0", "health 100.00 / 100.00");
        lacks(steve, "perfection_arm_timing", "flesh_growth");
    }

    @Test
    void cooldownsRefuseUntilTheyRunOut() throws Exception {
        Play play = Play.perfection();
        // Still refused 120 ticks after the press, one tick later the press goes through, and two
        // casts leave 1000 - 500 = 500.
        play.run("key Steve 114", "tick", "key Steve 0", "tick 119");
        has(play.run("key Steve 114"), "key 114 refused: the ability is cooling down");
        play.run("tick");
        lacks(play.run("key Steve 114"), "refused");
        has(play.run("tick", "key Steve 0", "info Steve"), "var CursedEnegry 500.0");
        // the stance use: 4 s from the dash, counted in game ticks
        play.run("tick 120", "spawn dummy 0 0 10 100");
        shift(play);
        // 79 ticks after the dash the refusal reports 1 s left, and one more tick ends the 80-tick
        // wait; each use is preceded by 400 ms so the client does not hold it back.
        play.run("use Steve", "tick 79", "wait 400", "tp Steve 0 0 0", "tp dummy 0 0 10");
        has(play.run("use Steve"), "[actionbar Steve] Dash lunge recharging (1s)");
        play.run("tick", "wait 400");
        lacks(play.run("use Steve"), "recharging");
        // Two dash lunges at 24 each leave 100 - 48 = 52.
        has(play.run("tick 12", "info dummy"), "health 52.00 / 100.00");
    }

    @Test
    void theClientSendsTheStanceUseOnlyInAStanceAndAtMostEvery300Ms() throws Exception {
        Play play = Play.perfection();
        play.run("verbose on");
        // In the natural stance the client sends no stance use at all.
        lacks(play.run("use Steve"), "C2SStanceUse");
        shift(play);
        play.run("wait 400");
        // Two uses with no wait between them send just one message.
        assertEquals(1, count(play.run("use Steve", "use Steve"), "C2SStanceUse from Steve"));
        play.run("wait 400");
        assertEquals(1, count(play.run("use Steve"), "C2SStanceUse from Steve"));
    }

    @Test
    void armedItemsCarryBetterCombatAttributesAndAGrabIsThrownByTheShift() throws Exception {
        Play play = Play.perfection();
        play.run("var Steve CursedEnegry 5000", "hold Steve minecraft:iron_sword");
        shift(play);
        // The category sits in JSON inside a quoted string, hence the escaped quotes: the first
        // armed stance reads as a sword and the second as an axe.
        has(play.run("info Steve"), "\\\"category\\\":\\\"sword\\\"", "cursedperfection_arms:true");
        shift(play);
        has(play.run("info Steve"), "\\\"category\\\":\\\"axe\\\"", "cursedperfection_arms:true");
        // a grab under Maximum Output in the club stance, thrown by the next shift press
        play.run("key Steve 117", "tick", "key Steve 0", "tick 30", "spawn dummy 0 0 3 100");
        // A key 115 press near a target starts a grab and asks for another press.
        has(play.run("key Steve 115", "tick", "key Steve 0", "tick 2"), "[actionbar Steve] PRESS AGAIN");
        play.run("key Steve 113", "tick", "key Steve 0", "tick 2");
        // The shift press throws the grabbed dummy, which lands hurt and moved, up and forward.
        has(play.run("info dummy"), "health 83.10 / 100.00", "position 0.00 2.21 9.07");
        play.run("tick 12");
        String natural = play.run("info Steve");
        // Once the shift completes, the sword is back to its plain form with no technique
        // attributes.
        has(natural, "main hand minecraft:iron_sword (stacks to 1)\n");
        lacks(natural, "weapon_attributes");
    }

    @Test
    void theEvolvedFormShowsItsMenuHitsFor27AndIsToldToJoiners() throws Exception {
        // Alex is remote with 5000 energy and a 1000-health dummy in front; key 117 is pressed and
        // chanting turned on before the two key 114 casts below.
        Play play = new Play("join Alex 0 0 6 remote", "op Alex", "as Alex /perfection set",
                "var Alex CursedEnegry 5000", "var Alex InnateMastery 9.375", "tick", "spawn dummy 0 0 8 1000",
                "key Alex 117", "tick", "key Alex 0", "tick 30", "var Alex Chant true");
        play.run("key Alex 114", "tick", "key Alex 0", "tick 170", "key Alex 114", "tick", "key Alex 0", "tick 30");
        // Steve joins after the form is reached, so seeing the evolved arms layer proves that
        // joiners are told of it.
        play.run("join Steve");
        has(play.run("render"), "player Alex", "layer StanceLayer: cursedperfection:textures/entity/evolvedarms.png");
        play.run("var Alex InnateMenuOpened true", "tick");
        has(play.run("info Alex"), "var Ability1 Distorted Dash\n", "var Ability2 Widespread Strikes\n",
                "var Ability3 Face Blitz\n", "var Ability4 Crushing Rushdown\n", "var Ability5 Head Splitter\n",
                "var Ability6 Revert Form\n", "var Ability2Chantflow 0.0", "var Ability3Chantflow 0.0",
                "var Ability4Chantflow 0.0", "var Ability6Chantflow 0.0");
        // A fresh 100-health target loses 27 to one hit in this form.
        has(play.run("spawn t 0 0 8.5 100", "attack Alex t"), "Alex hits t, health 73.00");
    }

    @Test
    void perfectionCommandsRefuseAndReport() throws Exception {
        Play play = new Play("join Steve", "join Alex 2 0 0 remote", "tick");
        // From the console with no player named, each command prints nothing.
        assertEquals("", play.run("/perfection set", "/perfection clear", "/cursedfate SetTechnique Perfection"));
        // A player who is not opped sees these commands as unknown and is not granted the
        // technique.
        has(play.run("as Alex /perfection set"), "[chat Alex] Unknown or incomplete command");
        has(play.run("as Alex /cursedfate SetTechnique Perfection Alex"), "[chat Alex] Unknown or incomplete command");
        has(play.run("info Alex"), "var Technique None");
        has(play.run("/perfection set Nobody"), "No player was found");
        has(play.run("/cursedfate SetTechnique Perfection Nobody"), "No player was found");
        play.run("op Steve");
        has(play.run("as Steve /perfection set Alex"), "[chat Steve] Perfection granted to Alex.");
        has(play.run("info Alex"), "var Technique Perfection");
        has(play.run("as Steve /perfection clear Alex"), "[chat Steve] Technique cleared for Alex.");
        has(play.run("info Alex"), "var Technique None");
    }

    @Test
    void everyMessageDecodesToWhatWasEncoded() throws Exception {
        // A fixed id keeps the comparison on the same values each run.
        UUID id = UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0");
        // The values include edge cases such as 127, 70000, large and small doubles and negatives,
        // so the encodings are tested beyond small numbers.
        for (Object msg : List.of(new S2CHammers(id, true), new S2CStance(id, 0), new S2CStance(id, 3),
                new S2CStance(id, 127), new S2CFleshForm(id, false), new S2CPose(id, 300),
                new S2CDomainFog(new Vec3(1.5, -64.25, 1e7), true), new S2CBcAnim(id, "bettercombat:one_handed_slam"),
                new C2SStanceUse(), new S2CGhosts(id, false), new S2CTendrils(id, 70000, true),
                new S2CEcho(id, -3.5, 64.125, 1e-3, 179.5F), new S2CCamera(false), new S2CHide(id, true),
                new S2CFormTimer(1800))) {
            ByteBuf raw = Unpooled.buffer();
            FriendlyByteBuf buf = new FriendlyByteBuf(raw);
            Class<?> type = msg.getClass();
            // Each message type is expected to have a static encode taking the message and a
            // buffer, and a static decode that reads a new message back.
            type.getMethod("encode", type, FriendlyByteBuf.class).invoke(null, msg, buf);
            Object back = type.getMethod("decode", FriendlyByteBuf.class).invoke(null, buf);
            assertEquals(values(msg), values(back), type.getSimpleName());
            // Bytes left over mean decode read less than encode wrote.
            assertEquals(0, raw.readableBytes(), type.getSimpleName() + " leaves bytes unread");
        }
    }

    /**
     * Collects the instance field values in declared order, so two messages of one type compare
     * field by field; static fields are skipped and private ones made readable.
     */
    private static List<Object> values(Object msg) throws IllegalAccessException {
        List<Object> values = new ArrayList<>();
        for (Field f : msg.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            values.add(f.get(msg));
        }
        return values;
    }
}
