/*
 * Drives a scripted game through Play: console lines such as join, spawn, key, tick, wait, hurt
 * and render go in, and each test asserts on the text that run prints, such as health and effect
 * lines, particle events, and what a frame draws for every player, hand, layer, fog and HUD. A
 * Play keeps one world for the whole test, so each run continues from the state the previous one
 * left. The helpers build input arrays and cut the printed output into one player's lines. Two
 * tests reach into the game's own class loader by reflection, through play.type, to call client
 * hooks directly or to draw the veil into UvRecorder.
 */
package net.privomex.cursedperfection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import org.junit.jupiter.api.Test;

/** Jobs 14, 15, 18, 19, 20 and 21: the evolved form and its moves, the domain veil, what clients draw. */
class EvolvedAndClientTest {

    /** Steve (Play.perfection) lands two chanted flesh strikes on Zed under Maximum Output. */
    private static final String[] FIRST_FLASH = {"spawn Zed 0 0 2 500", "var Steve CursedEnegry 5000",
            "key Steve 117", "tick", "key Steve 0", "tick", "var Steve Chant true",
            "key Steve 114", "tick 3", "key Steve 0", "tick"};
    /**
     * Clears the cooldown and puts Steve back at the origin, then holds 114 for three ticks for a
     * second chanted strike. Chant is still true from FIRST_FLASH, so this array only works after
     * it.
     */
    private static final String[] SECOND_FLASH = {"var Steve AbilityCooldown 0", "tp Steve 0 0 0",
            "key Steve 114", "tick 3", "key Steve 0", "tick"};

    // ---------- the jobs ----------

    @Test
    void twoBlackFlashesEvolveTheFormFor90Seconds() throws Exception {
        // Steve starts as the technique's user. The 20 ticks after the stance press let the stance
        // settle before the flash sequence.
        Play play = Play.perfection();
        // verbose is on only around FIRST_FLASH, so the particle lines asserted below come from
        // those strikes alone.
        String first = play.run(lines(press(113), "tick 20", "verbose on", FIRST_FLASH, "verbose off", "info Zed",
                "render")); // in the Blade stance
        assertTrue(first.contains("blade2d.png"), first);
        assertTrue(first.contains("[photon photon:blackflashfinal on Zed"), first);
        // Zed starts at 500. The strikes add up to 22 + 12 = 34, times 1.3 = 44.2, which leaves
        // 455.80.
        assertTrue(first.contains("health 455.80 / 500.00"), first); // (22 + 12) x 1.3
        // One flash is not enough: the evolved arms must not be drawn yet.
        assertFalse(first.contains("evolvedarms"), first);

        // This second output must show everything the form brings at once: the domain ended, the
        // new fog, the aura, +1 knockback resistance, Maximum Output turned off, the evolved arms
        // in the first-person hand, and the HUD timer.
        String second = play.run(lines(press(118), "verbose on", SECOND_FLASH, "verbose off", "info Steve", "render"));
        assertTrue(second.contains("[domain selfembodiment ended]"), second);
        assertTrue(second.contains("fog: colour 0.750 0.850 1.000, cylinder from 172.8 to 192.0"), second);
        assertFalse(second.contains("perfection_arm_timing"), second);
        assertTrue(second.contains("[photon photon:cursedenergyaurapurple on Steve"), second);
        assertTrue(second.contains("knockback_resistance 1.00 [perfection_evolved_kb +1.00]"), second);
        assertTrue(second.contains("var MaximumOutput false"), second);
        assertTrue(second.contains("hand main: custom\n  minecraft:textures/entity/player/slim/alex.png MISSING (entity) "
                + "24 vertices\n  cursedperfection:textures/entity/evolvedarms.png (entity) 4 vertices"), second);
        // 1:30 is the 90 seconds of the form, 1800 ticks at 20 per second.
        assertTrue(second.contains("text \"1:30\" at 201,46 width 24 colour #c77dff"), second);

        // The knockback bonus is still there after 1798 more ticks and gone after two more, so the
        // form ends on its 1800-tick mark, counted from the second flash.
        assertTrue(play.run("tick 1798", "info Steve").contains("perfection_evolved_kb"));
        String after = play.run("verbose on", "tick 2", "verbose off", "info Steve", "render");
        assertTrue(after.contains("[photon photon:cursedenergyaurapurple removed from Steve]"), after);
        assertTrue(after.contains("knockback_resistance 0.00\n"), after);
        // Once the form ends, the hand falls back to the vanilla bare arm and the HUD draws
        // nothing.
        assertTrue(after.contains("hand main: vanilla, bare arm") && after.contains("hud: nothing drawn"), after);
    }

    /**
     * The dash press is the same 113 that gives the Blade stance outside the form, so the same key
     * starts a different move once evolved.
     */
    @Test
    void distortedDashSlicesSixTimesAndRevertFormEndsTheForm() throws Exception {
        Play play = evolved();
        String dash = play.run(lines("spawn Kim 0 0 12 200", press(113), "tick 30", "info Kim"));
        // Six slices of 7 each are 42, taken off Kim's 200.
        assertTrue(dash.contains("health 158.00 / 200.00"), dash); // 6 x 7
        assertTrue(dash.contains("effect cursedfate:ability_disable"), dash);
        String revert = play.run(lines(press(118), "info Steve", "render"));
        assertTrue(revert.contains("knockback_resistance 0.00\n"), revert);
        assertFalse(revert.contains("evolvedarms"), revert);
    }

    @Test
    void theDomainVeilDrawsAllSixFacesWithTheDomainSky() throws Exception {
        // The veil block is placed 5 blocks from Steve with no domain running, so the renderer
        // alone must put the sky on all six faces: 6 faces x 4 corners = 24 vertices.
        String out = new Play("join Steve", "block 0 1 5 cursedperfection:selfembodiment_domain_block").run("render");
        assertTrue(out.contains("block entities cursedperfection:selfembodiment_domain_block: 1 drawn\n"
                + "  cursedperfection:textures/selfembodimentdomain.png (entity) 24 vertices"), out);
    }

    @Test
    void clientsSeeAnotherPlayersStanceHammersAimFleshFormAndAnimations() throws Exception {
        // Alex is a remote player turned toward Steve at z 4, so Steve's frame shows Alex's
        // stance, hammers and aim from the front.
        Play play = new Play("join Steve", "join Alex 0 0 4 remote", "/perfection set Alex",
                "var Alex CursedEnegry 5000", "tp Alex 0 0 4 180 0", "tick", "render");
        // Blade, Stockpile, Soul Fire, then the lesser flesh form under Maximum Output
        play.run(lines(press("Alex", 113), "tick 12", press("Alex", 114), press("Alex", 115), press("Alex", 117),
                press("Alex", 115)));
        // Only Alex's lines are kept, so the arm rotations below can't come from Steve's own
        // model.
        String alex = block(play.run("render"), "player Alex #");
        // The arm rotations are given as x/y/z, and only their leading digits are fixed here.
        assertTrue(alex.contains("right arm -1.47/-0.30/") && alex.contains("left arm -1.50/0.60/"), alex); // aim
        assertTrue(alex.contains("layer StanceLayer: cursedperfection:textures/entity/blade2d.png (entity) 8 vertices"), alex);
        assertTrue(alex.contains("layer HammerLayer: cursedperfection:textures/entity/hammers.png (entity) 96 vertices"), alex);
        assertTrue(alex.contains("layer FleshFormLayer: cursedperfection:textures/entity/fleshform.png"), alex);
        assertTrue(alex.contains("Better Combat animations since the last frame: bettercombat:one_handed_slam (main hand)"),
                alex);
    }

    @Test
    void clientsSeeTheModsEntitiesWithTheirTextures() throws Exception {
        // One Play runs through several moves in turn; each render is checked for the entity that
        // move should leave, using drawn.
        Play play = Play.perfection();
        play.run("var Steve CursedEnegry 5000", "spawn Zed 0 0 4 500");
        String repelAndShift = play.run(lines(press(118), press(113), "render"));
        drawn(repelAndShift, "amalgam", "amalgam.png");
        drawn(repelAndShift, "flesh_growth", "grabarm.png");
        // The 12 ticks let the previous stance change finish before Zed is moved to 6 blocks for
        // the whip.
        drawn(play.run(lines("tick 12", "tp Zed 0 0 6", press(116), "render")), "whip", "chain2d.png");
        drawn(play.run(lines("tp Zed 0 0 2", press(117), press(115), "tick 3", "render")), "spike", "spike.png");
        // A first press of the grab only arms it and asks for a second press; the grab arm must be
        // drawn between the two.
        String grab = play.run(lines(press(113), "tick 12", "tp Steve 0 0 0", "tp Zed 0 0 4", press(115), "render"));
        assertTrue(grab.contains("[actionbar Steve] PRESS AGAIN"), grab);
        drawn(grab, "grab_arm", "grabarm.png");
    }

    @Test
    void thePerfectionSeesTheModsIconsInTheAddonsHudAndMenu() throws Exception {
        Play play = Play.perfection();
        // The menu command prints the innate menu's draws after the HUD frame. Opening it is
        // driven by the InnateMenuOpened variable.
        String out = play.run("var Steve InnateMenuOpened true", "tick", "render", "menu");
        assertTrue(out.contains("blit cursedperfection:textures/screens/abilities.png at 407,120 from 0,0"), out);
        assertTrue(out.contains("blit cursedperfection:textures/screens/perfectionicon.png at 133,45"), out);
        assertTrue(out.contains("text \"Self Transfiguration (0)\""), out);
        assertFalse(out.contains("cursedfate:textures"), out);
        // the HUD's strip swap leaves the quick overlay's technique icon alone
        String quick = play.run("var Steve AbilityToCast 114", "render");
        assertTrue(quick.contains("blit cursedfate:textures/screens/customtechicon.png"), quick);
    }

    // ---------- rules and branches ----------

    @Test
    void theEvolvedFormTakesAThirdOfTheDamageAndNoFallDamage() throws Exception {
        Play play = Play.perfection();
        // Before the form, the fall and the 3-point hit both land in full and leave 10.
        assertTrue(play.run("fall Steve 10", "tick 11", "hurt Steve 3").contains("Steve hurt, health 10.0"));
        play.run(lines(FIRST_FLASH, SECOND_FLASH)); // Maximum Output healed 12 on the way
        // 10 plus the 12 healed, capped at 20, less a third of 9 (3) gives 17.
        assertTrue(play.run("hurt Steve 9").contains("Steve hurt, health 17.0"));
        // The 11 ticks let the earlier fall settle first; the evolved fall then leaves health at
        // 17.
        String fall = play.run("tick 11", "fall Steve 10", "info Steve");
        assertTrue(fall.contains("health 17.00 / 20.00"), fall);
    }

    @Test
    void attacksAreCancelledDuringAMoveButTheHeadSplitterGuardCounters() throws Exception {
        Play play = evolved();
        // One hit has an attacker and one has none, and both must be cancelled while the dash
        // runs.
        String dash = play.run(lines("spawn Kim 0 0 12 200", press(113), "hurt Steve 6 Kim", "hurt Steve 6"));
        assertEquals(2, count(dash, "Steve not hurt"), dash);
        // The ticks outlast the dash, Kim is moved out of reach, and Lou is placed 3 blocks ahead
        // and turned to face Steve for the guard.
        play.run("tick 40", "tp Kim 40 0 0", "tp Steve 0 0 0", "spawn Lou 0 0 3 200", "tp Lou 0 0 3 180 0");

        String guard = play.run(lines(press(117), "tick 4", "hurt Steve 3"));
        // With no attacker to counter, the guard only cuts the hit: a third of 3 is 1, leaving 19.
        assertTrue(guard.contains("Steve hurt, health 19.0"), guard); // no attacker: a third goes through
        // After 11 more ticks, Lou's first hit must trigger the counter, and a second hit in the
        // same run must be cancelled too.
        String counter = play.run("tick 11", "hurt Steve 6 Lou", "info Steve", "render", "hurt Steve 6 Lou");
        assertEquals(2, count(counter, "Steve not hurt"), counter);
        // Lou stands at z 3, so 4.60 puts Steve past Lou, facing back along -z.
        assertTrue(counter.contains("position 0.00 0.00 4.60 yaw -180.0"), counter); // behind Lou
        assertTrue(counter.contains("camera: third person back"), counter);
        assertTrue(counter.contains("right arm -1.90/-0.45/0.15, left arm -1.90/0.45/-0.15"), counter); // guard pose
        // 288 vertices is one translucent copy of the player model, the afterimage left where
        // Steve stood.
        assertTrue(counter.contains("after entities:\n  minecraft:textures/entity/player/slim/alex.png MISSING "
                + "(entity_translucent) 288 vertices"), counter); // the afterimage
        // After 17 more ticks the counter has still not struck, and one tick later Lou has taken
        // 34 and the camera is back in first person.
        assertTrue(play.run("tick 17", "info Lou").contains("health 200.00"));
        String struck = play.run("tick 1", "info Lou", "render");
        assertTrue(struck.contains("health 166.00 / 200.00") && struck.contains("camera: first person"), struck);
    }

    @Test
    void widespreadStrikesHidesTheCasterThenStrikesTenTimesAndLaunches() throws Exception {
        Play play = evolved();
        String windUp = play.run(lines("spawn Kim 0 0 3 200", press(114), "hurt Steve 6 Kim", "info Steve",
                "info Kim", "render"));
        // During the wind-up Steve takes no hits and carries the effect that the end check later
        // finds gone.
        assertTrue(windUp.contains("Steve not hurt") && windUp.contains("effect minecraft:f_19609_"), windUp);
        assertTrue(windUp.contains("effect minecraft:f_19597_ amplifier 7"), windUp); // Kim held
        assertTrue(windUp.contains("camera: third person back"), windUp);
        assertTrue(windUp.contains("not drawn: RenderPlayerEvent.Pre canceled"), windUp);
        // 2304 is 8 x 288, eight copies of the model seen as one afterimage at 341.
        assertTrue(windUp.contains("after entities:\n  minecraft:textures/entity/player/slim/alex.png MISSING "
                + "(entity_translucent) 2304 vertices"), windUp); // eight ghosts
        // After 78 ticks Kim has lost 30, ten hits of 3. The final 20 ticks bring a further 20,
        // down to 150, from the launch.
        assertTrue(play.run("tick 78", "info Kim").contains("health 170.00"), "ten hits of 3");
        String end = play.run("tick 20", "info Kim", "info Steve", "render");
        assertTrue(end.contains("health 150.00 / 200.00") && end.contains("camera: first person"), end);
        assertFalse(end.contains("f_19609_"), end);
    }

    @Test
    void faceBlitzSlamsThreeTimesThenLandsTheFinalBlow() throws Exception {
        Play play = evolved();
        String out = play.run(lines("spawn Kim 0 0 8 200", press(115), "tick 30", "info Kim", "tick 120", "info Kim"));
        assertTrue(out.contains("health 194.00 / 200.00"), out); // the first slam
        // Three slams of 6 and a final blow of 22 make 40, leaving 160. The first check, after 30
        // ticks, sees only the first slam.
        assertTrue(out.contains("health 160.00 / 200.00"), out); // 3 x 6 + 22
    }

    @Test
    void crushingRushdownPullsCarriesThroughBlocksAndThrows() throws Exception {
        Play play = evolved();
        String pull = play.run(lines("spawn Kim 0 0 20 200", press(116), "render", "tick 12", "info Kim"));
        // The tendrils are drawn as untextured colored geometry right after the press, before the
        // pull lands.
        assertTrue(pull.contains("after entities:\n  (colored, untextured) 264 vertices"), pull); // tendrils
        // Stone is placed in Kim's path and bedrock just behind it, so the carry goes through
        // blocks and some are counted as hits.
        String carry = play.run("block 0 0 20 minecraft:stone", "block 0 1 20 minecraft:stone",
                "block 0 0 21 minecraft:bedrock", "tick 40", "info Kim");
        // 8 x 4 = 32 carried, 2 x 2 = 4 from blocks, and 12 thrown make 48, leaving 152.
        assertTrue(carry.contains("health 152.00 / 200.00"), carry); // 8 x 4 carried, 2 x 2 blocks, 12 thrown
    }

    @Test
    void poseHammerAndFormTimersRunOnTheClientsClock() throws Exception {
        // Six remote players stand in a row. Fay has the technique and its energy; the other five
        // are posed straight from the client hooks.
        Play play = new Play("join Steve", "join Ann -4 0 8 remote", "join Bob -2 0 8 remote",
                "join Cid 0 0 8 remote", "join Dan 2 0 8 remote", "join Eve 4 0 8 remote", "join Fay 6 0 8 remote",
                "/perfection set Fay", "var Fay CursedEnegry 1000", "tick", "render");
        // Fay's press makes the hammer layer appear on the client, and its timer is checked beside
        // the pose timers.
        play.run(press("Fay", 114));
        client(play, "PoseHooks", "aim", uuid(play, "Ann"));
        client(play, "PoseHooks", "kick", uuid(play, "Bob"));
        client(play, "PoseHooks", "handOut", uuid(play, "Cid"));
        client(play, "PoseHooks", "guard", uuid(play, "Dan"));
        client(play, "PoseHooks", "spin", uuid(play, "Eve"));
        // A form timer of 200 ticks reads as 0:10 on the HUD, drawn in red, unlike the purple 1:30
        // of the full form.
        client(play, "PerfectionClientEvents", "setFormTimer", 200);
        String now = play.run("render");
        String ann = pose(now, "Ann"), bob = pose(now, "Bob");
        // the skin's outer layer follows the poses: the aiming arm's sleeve, the kicking leg's trouser leg
        assertTrue(ann.contains("right arm -1.47/-0.30/") && ann.contains("right sleeve " + part(ann, "right arm")), now);
        assertTrue(bob.contains("right trouser leg " + part(bob, "right leg")), now);
        assertTrue(block(now, "player Bob #").contains("layer KickLayer"), now);
        assertTrue(pose(now, "Cid").contains("right arm -1.57/0.00/0.00"), now);
        assertTrue(pose(now, "Dan").contains("right arm -1.90/-0.45/0.15"), now);
        assertTrue(pose(now, "Eve").contains("right arm 0.00/0.00/1.45"), now);
        assertTrue(now.contains("text \"0:10\" at 201,46 width 24 colour #ff5555"), now);

        // wait moves the client's clock, not the server's ticks. After 900 of it the four short
        // poses are idle while the spin and the hammers go on.
        String later = play.run("wait 900", "render");
        for (String name : new String[]{"Ann", "Bob", "Cid", "Dan"}) assertTrue(idle(later, name), later);
        assertTrue(pose(later, "Eve").contains("right arm 0.00/0.00/1.45"), later);
        assertTrue(block(later, "player Fay #").contains("layer HammerLayer"), later);
        // After 3200 in all the spin has ended too, and the hammers end after 3200 but before
        // 4500.
        later = play.run("wait 2300", "render");
        assertTrue(idle(later, "Eve") && block(later, "player Fay #").contains("layer HammerLayer"), later);
        assertFalse(block(play.run("wait 1300", "render"), "player Fay #").contains("layer HammerLayer"));
    }

    @Test
    void theFirstPersonArmsHideFor700MillisecondsAfterAnAttack() throws Exception {
        Play play = Play.perfection();
        // The Blade stance is set and given 12 ticks before the frame, so the custom hand is
        // loaded before the attack.
        play.run(lines("spawn Zed 0 0 2", press(113), "tick 12", "render"));
        String swing = play.run("attack Steve Zed", "render");
        assertTrue(swing.contains("hand main: hidden\nhand off: hidden"), swing);
        // A wait of 1000 goes past the 700 in the test's name, and the custom hand with the blade
        // texture comes back.
        String later = play.run("wait 1000", "render");
        assertTrue(later.contains("hand main: custom") && later.contains("blade2d.png"), later);
    }

    @Test
    void thePlayerLayersDrawNothingWhileThePlayerIsInvisible() throws Exception {
        Play play = evolved();
        // Widespread Strikes makes Steve invisible for the wind-up.
        play.run(lines("spawn Kim 0 0 3 200", press(114)));
        UUID steve = uuid(play, "Steve");
        // The client's own hidden flag for Steve is cleared and every layer forced on, so
        // invisibility is the one thing left that can stop them being drawn.
        client(play, "PerfectionClientEvents", "setHidden", steve, false);
        showAllLayers(play, steve);
        String invisible = block(play.run("render"), "player Steve #");
        assertTrue(invisible.contains("(invisible)"), invisible);
        assertFalse(invisible.contains("\n  layer "), invisible);

        // After 90 ticks Steve is visible again, and the layers are forced on again before the
        // frame.
        play.run("tick 90"); // reappeared beside Kim, the camera still behind
        showAllLayers(play, steve);
        String seen = block(play.run("render"), "player Steve #");
        for (String layer : new String[]{"StanceLayer", "HammerLayer", "FleshFormLayer", "KickLayer"}) {
            assertTrue(seen.contains("layer " + layer + ": "), seen);
        }
    }

    @Test
    void theDomainVeilUnwrapsItsSkyAcrossTheTexturesSeam() throws Exception {
        // The block lies west of the camera: its corners sit on both sides of the u = 0 / 1 line.
        Play play = new Play("join Steve", "block -5 1 0 cursedperfection:selfembodiment_domain_block", "render");
        // Fetches the client instance, its level, and the first block entity in that level, which
        // is the veil placed above.
        Object mc = play.type("net.minecraft.client.Minecraft").getMethod("m_91087_").invoke(null);
        Object level = mc.getClass().getField("f_91073_").get(mc);
        Object veil = ((List<?>) level.getClass().getMethod("blockEntities").invoke(level)).get(0);
        // The renderer is built with a null context, and its render method is called straight into
        // the recorder, with no frame around it.
        Object renderer = play.type("net.privomex.cursedperfection.client.DomainVeilRenderer")
                .getConstructors()[0].newInstance((Object) null);
        // The recorder class comes through the game's loader, so its static US list is the same
        // one read back below.
        Class<?> recorder = play.type(UvRecorder.class.getName());
        Object pose = play.type("com.mojang.blaze3d.vertex.PoseStack").getConstructor().newInstance();
        method(renderer.getClass(), "m_6922_", 6).invoke(renderer, veil, 1f, pose,
                recorder.getConstructor().newInstance(), 0xF000F0, 0);
        @SuppressWarnings("unchecked")
        List<Float> us = (List<Float>) recorder.getField("US").get(null);
        // 24 u values are six faces of four corners each. The list is static, so this count holds
        // only if this draw is the one drawn into it in this loader.
        assertEquals(24, us.size());
        assertTrue(us.stream().anyMatch(u -> u > 1f), us.toString()); // lifted past the seam
        // Each face's four u values must sit within 0.1 of each other. A corner wrapped back to 0
        // beside one near 1 would stretch the face across the whole texture.
        for (int face = 0; face < 6; face++) {
            List<Float> quad = us.subList(face * 4, face * 4 + 4);
            float span = quad.stream().reduce(Float::max).get() - quad.stream().reduce(Float::min).get();
            assertTrue(span < 0.1f, "face " + face + " spans the texture: " + quad);
        }
    }

    @Test
    void anyoneElseKeepsTheAddonsOwnIcons() throws Exception {
        // Steve, the local player, is never given the technique. Alex is, and Steve's Ability1 is
        // set.
        Play play = new Play("join Steve", "join Alex remote", "/perfection set Alex", "var Steve Ability1 Punch",
                "var Alex InnateMenuOpened true", "tick");
        String out = play.run("render", "menu");
        // The local player does not have the technique, so the HUD and menu keep the addon's own
        // textures and none of this mod's.
        assertTrue(out.contains("blit cursedfate:textures/screens/abilities.png at 407,120 from 0,0"), out);
        assertTrue(out.contains("blit cursedfate:textures/screens/customtechicon.png at 133,45"), out);
        assertFalse(out.contains("cursedperfection:textures/screens"), out);
    }

    // ---------- helpers ----------

    /** Loaded by the game's own class loader: a buffer keeping the u of every vertex drawn into it. */
    public static final class UvRecorder extends VertexConsumer implements MultiBufferSource {
        /**
         * Static and never cleared: it grows with every u drawn into any recorder in this class
         * loader.
         */
        public static final List<Float> US = new ArrayList<>();

        public UvRecorder() {
            super(true);
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Hands itself back for every render type, so all geometry of a draw lands in this one
            // recorder.
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            // Records the u before passing it on, so a draw leaves its u values in the order the
            // vertices were drawn.
            US.add(u);
            return super.m_7421_(u, v);
        }
    }

    /** Play.perfection, evolved by two Black Flashes; Zed is moved out of the way. */
    private static Play evolved() throws Exception {
        Play play = Play.perfection();
        play.run(lines(FIRST_FLASH, SECOND_FLASH, "var Steve AbilityCooldown 0", "tp Steve 0 0 0", "tick 20",
                "tp Zed 40 0 40", "render")); // the first frame loads the renderers: later frames keep time
        return play;
    }

    /**
     * Presses as Steve, the player Play.perfection starts with.
     */
    private static String[] press(int key) {
        return press("Steve", key);
    }

    /** One press of an ability key, cooldown cleared first, released on the next tick. */
    private static String[] press(String name, int key) {
        // The first tick sees the key held and the second sees it released, so a move that acts on
        // release finishes inside the returned lines.
        return new String[]{"var " + name + " AbilityCooldown 0", "key " + name + " " + key, "tick",
                "key " + name + " 0", "tick"};
    }

    private static String[] lines(Object... parts) {
        // Flattens single lines and line arrays into one script in order. Any other kind of part
        // throws ClassCastException.
        return Stream.of(parts).flatMap(p -> p instanceof String[] a ? Stream.of(a) : Stream.of((String) p))
                .toArray(String[]::new);
    }

    /** The lines a render printed for one entity or player, from its head line to the next unindented line. */
    private static String block(String out, String head) {
        // Fails the test if the head line is missing, rather than cutting from -1.
        int at = out.indexOf(head);
        assertTrue(at >= 0, head + " not in:\n" + out);
        // Matches a newline not followed by a space. Searching from the head, the first such
        // newline ends the head line plus the indented lines under it; if none follows, the block
        // runs to the end of the output.
        Matcher next = Pattern.compile("\n(?! )").matcher(out);
        return out.substring(at, next.find(at) ? next.start() : out.length());
    }

    private static String pose(String out, String name) {
        String b = block(out, "player " + name + " #");
        // Cuts out the single line that starts at "pose: ". A block without one throws.
        return b.substring(b.indexOf("pose: "), b.indexOf('\n', b.indexOf("pose: ")));
    }

    /** The rotation a render's pose line gives one part. */
    private static String part(String pose, String name) {
        // The lazy match stops at the first comma or semicolon. From "right arm -1.47/-0.30/0.10,
        // left ..." it takes "-1.47/-0.30/0.10". The part name goes into the pattern unquoted.
        Matcher m = Pattern.compile(name + " (\\S+?)[,;]").matcher(pose);
        assertTrue(m.find(), name + " not in " + pose);
        return m.group(1);
    }

    /** The arms hang as the model leaves them and no pose layer is drawn. */
    private static boolean idle(String out, String name) {
        // The arms may still sway a little, with z from 0.00 to 0.10 on the right and the opposite
        // sign on the left. No layer line may appear under the player either.
        return Pattern.compile("right arm 0\\.00/0\\.00/0\\.(0\\d|10), left arm 0\\.00/0\\.00/-0\\.(0\\d|10),")
                .matcher(pose(out, name)).find() && !block(out, "player " + name + " #").contains("\n  layer ");
    }

    private static void drawn(String out, String entity, String texture) {
        // The texture must sit on the line right after the entity's head line, drawn with the
        // entity render type.
        assertTrue(Pattern.compile("entity cursedperfection:" + entity + " #\\d+ at [^\n]*\n  cursedperfection:"
                + "textures/entity/" + Pattern.quote(texture) + " \\(entity\\) \\d+ vertices").matcher(out).find(), out);
    }

    private static int count(String out, String text) {
        // The -1 limit keeps trailing empty pieces, so a match at the very end is still counted.
        // "a X b X" splits into three pieces, which gives 2.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    private static UUID uuid(Play play, String name) throws Exception {
        // Reads the server from the game's static field, looks the player up by name, and returns
        // the UUID that player object gives.
        Object server = play.type("standin.Game").getField("server").get(null);
        Object player = server.getClass().getMethod("player", String.class).invoke(server, name);
        return (UUID) player.getClass().getMethod("m_20148_").invoke(player);
    }

    /** Calls a static method of one of the mod's client classes inside the game. */
    private static void client(Play play, String type, String name, Object... args) throws Exception {
        // Picks the method by name and argument count only, then calls it statically with the
        // arguments as given.
        method(play.type("net.privomex.cursedperfection.client." + type), name, args.length).invoke(null, args);
    }

    private static void showAllLayers(Play play, UUID player) throws Exception {
        // Forces on, for the given player, each of the four layers the invisibility test checks,
        // the kick pose standing in for KickLayer.
        client(play, "HammerLayer", "setShown", player, true);
        client(play, "FleshFormLayer", "set", player, true);
        client(play, "PoseHooks", "kick", player);
    }

    private static Method method(Class<?> type, String name, int parameters) throws NoSuchMethodException {
        // Returns the first public method with that name and parameter count. Overloads with the
        // same count are not told apart.
        for (Method m : type.getMethods()) if (m.getName().equals(name) && m.getParameterCount() == parameters) return m;
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
