/*
 * Runs the technique's moves from the console through Play.perfection. Results are read back out
 * of the printed info blocks with num and pos, and printed events are counted with count. Each
 * test keeps one world, so a cooldown from one step is waited out with ticks before the next
 * press, as with the tick 160 after a 160-tick cooldown. The expected health and energy follow
 * from the damage, cost and multiplier figures in the trailing comments.
 */
package net.privomex.cursedperfection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Soul Fire, Focus Strike, Maximum Output and its moves, the domain and Body Repel, from the console. */
class MaximumOutputTest {

    /** Presses an ability key for one tick, releases it and lets one more tick pass. */
    private static String[] press(int id) {
        // Unlike a press that clears the cooldown first, this one only works once the cooldown has
        // run out.
        return new String[]{"key Steve " + id, "tick", "key Steve 0", "tick"};
    }

    /** The first number after the label in an info block, e.g. "health" or "var CursedEnegry". */
    private static double num(String info, String label) {
        // The match is anchored at a line start, so "health" can't match inside a longer line. The
        // label is quoted, so a label with spaces works.
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(label) + " (-?[0-9.]+)").matcher(info);
        assertTrue(m.find(), label + " in:\n" + info);
        return Double.parseDouble(m.group(1));
    }

    /** The position "x y z" of an info block. */
    private static double[] pos(String info) {
        // Takes the first position line, so for a combined output the caller cuts it at the body
        // it wants first.
        Matcher m = Pattern.compile("position (\\S+) (\\S+) (\\S+)").matcher(info);
        assertTrue(m.find(), info);
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)),
                Double.parseDouble(m.group(3))};
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    // ---------- the jobs ----------

    @Test
    void soulFireShootsAPurpleThenAGreenBoltAfterTheAim() throws Exception {
        Play play = Play.perfection();
        play.run("spawn Zed 0 0 6");
        // Pressing sends the aim pose to the caster's client before any bolt is fired.
        String cast = play.run("verbose on", "key Steve 115", "tick", "key Steve 0", "verbose off");
        assertTrue(cast.contains("S2CPose to Steve"), cast);
        // The cast takes 300 at once, the cost its refusal message names, leaving 700 of 1000.
        assertEquals(700, num(play.run("info Steve"), "var CursedEnegry"));
        // For 17 ticks after the press Zed is untouched, the aim.
        assertEquals(20, num(play.run("tick 17", "info Zed"), "health"));
        // On the next tick the purple bolt hits: Zed loses 6, from 20 to 14, and catches fire.
        String purple = play.run("verbose on", "tick", "verbose off", "info Zed");
        assertTrue(purple.contains("dust[0.62 0.25 0.90"), purple);
        assertEquals(14, num(purple, "health"));
        assertTrue(purple.contains("on fire"), purple);
        // Two quiet ticks come between the bolts, and the fire has not lowered the reading.
        assertEquals(14, num(play.run("tick 2", "info Zed"), "health"));
        String green = play.run("verbose on", "tick", "verbose off", "info Zed");
        assertTrue(green.contains("dust[0.35 0.90 0.40"), green);
        // The green bolt takes another 6, down to 8.
        assertEquals(8, num(green, "health"));

        // a block in the line stops the bolt
        double before = num(play.run("tick 100", "block 0 1 3 minecraft:stone", "info Zed"), "health");
        play.run(press(115));
        assertEquals(before, num(play.run("tick 25", "info Zed"), "health"));
    }

    @Test
    void focusStrikeRunsWhileHeldAndStrikesOnRelease() throws Exception {
        Play play = Play.perfection();
        play.run("spawn Zed 0 0 5");
        String held = play.run("key Steve 116", "tick 3", "info Steve");
        // The move runs while held: after 3 ticks Steve has moved more than half a block toward
        // Zed.
        assertTrue(pos(held)[2] > 0.5, held);
        // 1000 less the 350 cost gives 650, spent at the start and not per tick.
        assertEquals(650, num(held, "var CursedEnegry"));
        assertEquals(20, num(play.run("info Zed"), "health"));
        String released = play.run("key Steve 0", "tick", "info Zed", "info Steve");
        // The release strike deals 17, from 20 to 3.
        assertEquals(3, num(released, "health"));
        assertEquals(160, num(released, "var AbilityCooldown"));
        // Pressing again during the 160-tick cooldown is refused by the console.
        assertTrue(play.run("key Steve 116").contains("key 116 refused"));
    }

    @Test
    void maximumOutputTurnsOnAndOffWithACooldown() throws Exception {
        Play play = Play.perfection();
        play.run("hurt Steve 15");
        play.run(press(117));
        String on = play.run("info Steve");
        assertTrue(on.contains("var MaximumOutput true"), on);
        assertTrue(on.contains("effect minecraft:f_19600_") && on.contains("effect minecraft:f_19606_"), on);
        // Hurt by 15 down to 5, Maximum Output heals 12 up to 17, and it costs 250, leaving 750.
        assertEquals(17, num(on, "health"));
        assertEquals(750, num(on, "var CursedEnegry"));
        // A second press of the same slot turns it off, removes both effects and starts a 500-tick
        // cooldown.
        String off = play.run("key Steve 117", "tick", "key Steve 0", "info Steve");
        assertTrue(off.contains("var MaximumOutput false"), off);
        assertFalse(off.contains("f_19600_") || off.contains("f_19606_"), off);
        assertEquals(500, num(off, "var AbilityCooldown"));
    }

    @Test
    void fleshRunUnderMaximumOutputStrikesAndBursts() throws Exception {
        Play play = Play.perfection();
        play.run("spawn Zed 0 0 5 100");
        // from the Blade stance: the burst keeps its own 0 damage, not the blade's 16
        play.run(press(113));
        play.run("tick 20");
        play.run(press(117));
        String run = play.run("verbose on", "key Steve 114", "tick 2", "key Steve 0", "tick", "verbose off",
                "info Zed", "info Steve");
        // Between 4 and 6 flesh lumps may spawn; the run doesn't fix the count.
        int lumps = count(run, "spawn cursedperfection:flesh_growth");
        assertTrue(lumps >= 4 && lumps <= 6, run);
        // Zed at 100 takes 22 x 1.3 = 28.6 from the run, leaving 71.4.
        assertEquals(71.4, num(run, "health"), 1e-6);
        assertEquals(280, num(run, "var CursedEnegry"));
        // The burst comes on the 12th tick after the run: none in 11 ticks, then it lands on the
        // next.
        assertFalse(play.run("verbose on", "tick 11").contains("bloodspill on Zed"));
        assertTrue(play.run("tick").contains("photon:bloodspill on Zed"));
        // Health is unchanged by the burst, which keeps its 0 damage.
        assertEquals(71.4, num(play.run("info Zed"), "health"), 1e-6);
    }

    @Test
    void domainExpansionStandsTransfiguresAndEndsOnTheSameSlot() throws Exception {
        Play play = Play.perfection();
        play.run("var Steve CursedEnegry 3000", "spawn Zed 0 0 1");
        // Maximum Output first, since slot 118 only expands the domain under it.
        play.run(press(117));
        String cast = play.run("verbose on", "key Steve 118", "tick", "key Steve 0", "verbose off");
        assertTrue(cast.contains("[domain selfembodiment of Steve expanded"), cast);
        assertTrue(cast.contains("sound cursedperfection:selfembodiment_ost"), cast);
        String frame = play.run("render");
        assertTrue(frame.contains("cursedperfection:textures/selfembodimentdomain.png"), frame);
        // The domain's fog is a dark sphere from 6 to 30 blocks, unlike the evolved form's
        // cylinder.
        assertTrue(frame.contains("fog: colour 0.035 0.008 0.050, sphere from 6.0 to 30.0"), frame);
        assertTrue(play.run("tick 120").contains("Zed died"));
        // Pressing the same slot again ends it, stops the music, and sets the 1800-tick cooldown.
        String end = play.run("verbose on", "key Steve 118", "tick", "key Steve 0", "verbose off",
                "info Steve", "render");
        assertTrue(end.contains("[stopsound Steve] sound cursedperfection:selfembodiment_ost"), end);
        assertTrue(end.contains("[domain selfembodiment ended]"), end);
        assertEquals(1800, num(end, "var AbilityCooldown"));
        assertFalse(end.contains("selfembodimentdomain.png") || end.contains("sphere from 6.0"), end);
    }

    @Test
    void bodyRepelSurgesHitsAndBurstsAtAWall() throws Exception {
        Play play = Play.perfection();
        play.run(press(113));                                            // cast from the Blade stance:
        play.run("tick 25", "var Steve CursedEnegry 1000");               // its 13 is not a blade hit
        // Zed stands in the surge's path at z 6 and the wall at z 12.
        play.run("spawn Zed 0 0 6 100", "block 0 0 12 minecraft:stone");
        String cast = play.run("verbose on", "key Steve 118", "tick", "key Steve 0", "verbose off",
                "info Steve");
        assertTrue(cast.contains("spawn cursedperfection:amalgam"), cast);
        // Body Repel takes 400 of the 1000.
        assertEquals(600, num(cast, "var CursedEnegry"));
        String hit = play.run("tick 3", "info Zed");
        // Zed takes 13, from 100 to 87, and is pushed past z 7.
        assertEquals(87, num(hit, "health"));
        assertTrue(pos(hit)[2] > 7, hit);
        String burst = play.run("verbose on", "tick 10");
        // The burst sound plays at z 10, before the wall at z 12.
        assertTrue(burst.contains("[sound minecraft:f_11913_ at 0 0 10"), burst);
        assertFalse(play.run("render").contains("amalgam"));
    }

    // ---------- the rules and branches ----------

    @Test
    void focusStrikeChantAndStances() throws Exception {
        Play play = Play.perfection();
        // With Chant on, the strike becomes a Black Flash.
        play.run("var Steve CursedEnegry 3000", "spawn Zed 0 0 3 100", "var Steve Chant true");
        String chant = play.run("verbose on", "key Steve 116", "tick", "key Steve 0", "tick", "verbose off",
                "info Zed");
        assertTrue(chant.contains("photon:blackflashfinal on Zed"), chant);
        // The chanted strike takes Zed from 100 to 71.
        assertEquals(71, num(chant, "health"));

        // Blade: the whip strikes the looked-at body and reels it in, 6 s cooldown
        play.run("var Steve Chant false", "tick 160");
        play.run(press(113));
        play.run("tick 25", "tp Steve 0 0 0", "tp Zed 0 0 12");
        String whip = play.run("key Steve 116", "tick", "key Steve 0", "info Steve", "tick 5", "info Zed");
        assertEquals(120, num(whip, "var AbilityCooldown"));
        // The output is cut at Zed's info, so num reads Zed's health and not Steve's. The whip
        // takes 15, from 71 to 56, and pulls Zed in from z 12.
        assertEquals(56, num(whip.substring(whip.indexOf("Zed (")), "health"));
        assertTrue(pos(whip.substring(whip.indexOf("Zed (")))[2] < 10, whip);

        // Club: the uppercut strikes what is in front and launches it
        play.run("tick 120");
        play.run(press(113));
        play.run("tick 25", "tp Steve 0 0 0", "tp Zed 0 0 2");
        play.run(press(116));
        String up = play.run("tick", "info Zed");
        // The uppercut takes 15, from 56 to 41, and lifts Zed above half a block.
        assertEquals(41, num(up, "health"));
        assertTrue(pos(up)[1] > 0.5, up);
    }

    @Test
    void shortOfCursedEnergyNothingStarts() throws Exception {
        Play play = Play.perfection();
        play.run("var Steve CursedEnegry 200", "spawn Zed 0 0 2");
        String run = play.run("key Steve 116", "tick 3", "key Steve 0", "tick", "info Steve", "info Zed");
        // At 200 energy the 350 move is refused: Steve doesn't move, no cooldown starts, and Zed
        // stays at 20.
        assertTrue(run.contains("[actionbar Steve] Not enough cursed energy. (350)"), run);
        assertEquals(0, pos(run)[2]);
        assertEquals(0, num(run, "var AbilityCooldown"));
        assertEquals(20, num(run.substring(run.indexOf("Zed (")), "health"));
        assertTrue(play.run(press(115)).contains("Not enough cursed energy. (300)"));
        assertTrue(play.run(press(117)).contains("Not enough cursed energy for the maximum output. (250)"));
        assertTrue(play.run(press(118)).contains("Not enough cursed energy. (400)"));
        // under the addon's own Maximum Output flag the slots are the max moves
        play.run("var Steve MaximumOutput true", "tick");
        assertTrue(play.run(press(114)).contains("Not enough cursed energy. (450)"));
        assertTrue(play.run(press(115)).contains("Not enough cursed energy. (300)"));
        assertTrue(play.run(press(116)).contains("Not enough cursed energy. (400)"));
        String after = play.run("info Steve", "info Zed");
        // Every refusal leaves the energy at 200 and Zed at 20.
        assertEquals(200, num(after, "var CursedEnegry"));
        assertEquals(20, num(after.substring(after.indexOf("Zed (")), "health"));
    }

    @Test
    void innateDamageFloorCapAndMaximumOutput() throws Exception {
        Play play = Play.perfection();
        play.run("var Steve CursedEnegry 3000", "spawn Zed 0 0 2 100");
        // Each strike puts both bodies back in place first, so every run of the array hits from
        // the same distance.
        String[] strike = {"tp Steve 0 0 0", "tp Zed 0 0 2", "key Steve 116", "tick", "key Steve 0", "tick",
                "info Zed"};
        play.run("var Steve InnateMastery -100");
        // 17 x -0.75 = -12.75, raised to the floor of 1, so Zed drops from 100 to 99.
        assertEquals(99, num(play.run(strike), "health"), 1e-6);          // max(1, 17 x -0.75)
        play.run("tick 160", "var Steve InnateMastery 100");
        // 17 x 2.2 = 37.4, so 99 falls to 61.6.
        assertEquals(61.6, num(play.run(strike), "health"), 1e-6);        // 17 x 2.2
        play.run("tick 160");
        play.run(press(117));
        play.run("var Steve InnateMastery -100");
        strike[2] = "key Steve 114";
        // With the mastery back at -100, the floored 1 is then multiplied by 1.3, so 61.6 falls to
        // 60.3.
        assertEquals(60.3, num(play.run(strike), "health"), 1e-6);        // max(1, ...) x 1.3
    }

    @Test
    void maximumOutputTakesBackRegainedCursedEnergyExceptUnderTheDomain() throws Exception {
        Play play = Play.perfection();
        play.run(press(117));
        // Maximum Output holds energy at its level when turned on, 750, so the 900 set is taken
        // back down.
        assertEquals(750, num(play.run("var Steve CursedEnegry 900", "tick", "info Steve"), "var CursedEnegry"));
        play.run(press(118));
        // With the domain up the cap is lifted, and the 5000 set stays.
        assertEquals(5000, num(play.run("var Steve CursedEnegry 5000", "tick", "info Steve"), "var CursedEnegry"));
        play.run(press(118));
        assertEquals(5000, num(play.run("var Steve CursedEnegry 6000", "tick", "info Steve"), "var CursedEnegry"));
    }

    @Test
    void theAddonsOwnMaximumOutputFlagIsFollowed() throws Exception {
        Play play = Play.perfection();
        play.run("spawn Zed 0 0 2 100", "var Steve MaximumOutput true", "tick");
        // With the flag set directly, energy is capped at 1000, so 1200 falls back to it.
        String on = play.run("var Steve CursedEnegry 1200", "tick", "info Steve");
        assertTrue(on.contains("effect minecraft:f_19600_"), on);
        assertEquals(1000, num(on, "var CursedEnegry"));
        // Disfigure, the natural kick: 15 x 1.3; spending lowers the cap
        play.run(press(115));
        String kick = play.run("info Zed", "var Steve CursedEnegry 900", "tick", "info Steve");
        // The kick deals 15 x 1.3 = 19.5, from 100 to 80.5.
        assertEquals(80.5, num(kick, "health"), 1e-6);
        // Spending 300 on the kick lowers the cap from 1000 to 700.
        assertEquals(700, num(kick, "var CursedEnegry"));
        String off = play.run("var Steve MaximumOutput false", "tick", "var Steve CursedEnegry 900", "tick",
                "info Steve");
        assertFalse(off.contains("f_19600_"), off);
        assertEquals(900, num(off, "var CursedEnegry"));
        // Clearing the flag lifts the cap. It starts the slot's cooldown too, but one shorter than
        // 200.
        assertTrue(num(off, "var AbilityCooldown") < 200, off);
    }

    @Test
    void fleshRunIsHalvedOnAFlowUser() throws Exception {
        Play play = Play.perfection();
        play.run("join Alex 0 0 3 remote", "var Alex Flow true");
        play.run(press(117));
        String run = play.run("key Steve 114", "tick", "key Steve 0", "tick", "info Alex");
        // 22 halved on a Flow user is 11, times 1.3 is 14.3, which takes Alex from 20 to 5.7.
        assertEquals(5.7, num(run, "health"), 1e-4);                      // 22 / 2 x 1.3
    }

    @Test
    void disfigureFleshFormsFireSpikesAndTheClubGrabSlams() throws Exception {
        Play play = Play.perfection();
        play.run("var Steve CursedEnegry 5000", "var Steve InnateMastery 40.625", "spawn Zed 0 0 2 300");
        play.run(press(113));
        play.run("tick 25");
        play.run(press(117));
        // Blade: the lesser form, 2 spikes every 4 ticks of 3 x 1.5 (no x1.3)
        String lesser = play.run("verbose on", "key Steve 115", "tick", "key Steve 0", "tick 11", "verbose off",
                "info Zed");
        // 2 spikes every 4 ticks over 12 ticks make 3 waves, 6 spikes.
        assertEquals(6, count(lesser, "spawn cursedperfection:spike"), lesser);
        // Each hit plays a sound at Zed's spot, so the sounds count the hits, and each hit takes
        // 4.5.
        int hits = count(lesser, "[sound minecraft:f_12316_ at 0 0 2 ");
        assertTrue(hits > 0, lesser);
        assertEquals(300 - 4.5 * hits, num(lesser, "health"), 1e-4);
        // the greater form (slot 3): 3 spikes every 3 ticks of 5 x 1.5
        play.run("tp Zed 0 0 30", "tick 240", "tp Zed 0 0 2");
        double was = num(play.run("info Zed"), "health");
        String greater = play.run("verbose on", "key Steve 116", "tick", "key Steve 0", "tick 11",
                "verbose off", "info Zed");
        // 3 spikes every 3 ticks over 12 ticks make 4 waves, 12 spikes, and each hit takes 7.5.
        assertEquals(12, count(greater, "spawn cursedperfection:spike"), greater);
        hits = count(greater, "[sound minecraft:f_12316_ at 0 0 2 ");
        assertTrue(hits > 0, greater);
        assertEquals(was - 7.5 * hits, num(greater, "health"), 1e-4);

        // Club: the giant arm grabs; pressed again it slams four times (6 x 1.5 x 1.3)
        play.run("tp Zed 0 0 30", "tick 300");
        play.run(press(113));
        play.run("tick 25", "tp Steve 0 0 0", "tp Zed 0 0 5");
        was = num(play.run("info Zed"), "health");
        // The first press only grabs and asks for a second one.
        assertTrue(play.run(press(115)).contains("[actionbar Steve] PRESS AGAIN"));
        String slams = play.run("verbose on", "key Steve 115", "tick", "key Steve 0", "tick 30", "verbose off",
                "info Zed");
        assertEquals(4, count(slams, "photon:rikadownslam"), slams);
        // Four slams of 11.7 take 46.8.
        assertEquals(was - 4 * 11.7, num(slams, "health"), 1e-4);
    }

    @Test
    void domainDrainsOnceFormedAndEndsBelow760() throws Exception {
        Play play = Play.perfection();                                   // game time 1
        play.run(press(117));                                            // 3
        play.run("key Steve 118", "tick", "key Steve 0", "var Steve CursedEnegry 760");  // cast at 4
        // 94 ticks after the cast the domain is still forming, and nothing has been drained.
        assertEquals(760, num(play.run("tick 94", "info Steve"), "var CursedEnegry"));   // forming
        String drained = play.run("tick 20", "info Steve");              // drain at 100
        // Once formed it drains 660 of the 760, leaving 100.
        assertEquals(100, num(drained, "var CursedEnegry"));
        assertFalse(drained.contains("ended"), drained);
        String ended = play.run("tick 20", "info Steve");                // 120: below 760
        assertTrue(ended.contains("[domain selfembodiment ended]"), ended);
        // It ends below 760 and does not drain again.
        assertEquals(100, num(ended, "var CursedEnegry"));
    }

    @Test
    void domainEndsBeyond32Blocks() throws Exception {
        Play play = Play.perfection();
        play.run(press(117));
        play.run(press(118));
        // At 31.9 blocks the domain holds, and at 32.1 it ends.
        assertFalse(play.run("tp Steve 0 0 31.9", "tick 2").contains("ended"));
        String left = play.run("tp Steve 0 0 32.1", "tick 2", "info Steve");
        assertTrue(left.contains("[domain selfembodiment ended]"), left);
        // 1800 is set when it ends, and one tick has counted it down since.
        assertEquals(1800 - 1, num(left, "var AbilityCooldown"));
    }

    @Test
    void domainTouchTransfiguresOncePerVictimAndSparesFlowAndSimpleDomain() throws Exception {
        Play play = Play.perfection();
        play.run("var Steve InnateMastery -21.875", "var Steve CursedEnegry 3000", "spawn Zed 0 0 1",
                "join Alex 1 0 0 remote", "var Alex Flow true", "join Bob -1 0 0 remote",
                "var Bob SimpleDomain true");
        play.run(press(117));
        play.run("key Steve 118", "tick", "key Steve 0");                // cast
        String forming = play.run("tick 94", "info Zed", "info Alex", "info Bob");
        // While the domain forms, all three bodies stay at full health.
        assertEquals(3, count(forming, "health 20.00"), forming);
        String touch = play.run("verbose on", "tick", "verbose off", "info Alex", "info Bob", "info Zed");
        // On the first formed tick at least 12 flesh lumps spawn.
        assertTrue(count(touch, "spawn cursedperfection:flesh_growth") >= 12, touch);
        // 22 x 0.5 x 1.3 = 14.3, so two bodies fall from 20 to 5.70 and one stays at 20.
        assertEquals(2, count(touch, "health 5.70"), touch);              // 22 x 0.5 x 1.3
        assertTrue(touch.contains("health 20.00"), touch);
        String again = play.run("verbose on", "tick 15", "verbose off", "info Zed");
        // Over 15 more ticks no new growth spawns, though Zed is still alive and dies on the next
        // tick.
        assertEquals(0, count(again, "spawn cursedperfection:flesh_growth"), again);
        assertTrue(again.contains("alive true"), again);
        assertTrue(play.run("tick").contains("Zed died"));
    }
}
