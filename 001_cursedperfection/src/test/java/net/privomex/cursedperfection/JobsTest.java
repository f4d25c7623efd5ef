package net.privomex.cursedperfection;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JobsTest {
    @Test
    void grantsTheTechnique() throws Exception {
        Play play = new Play("join Steve", "op Steve");
        assertTrue(play.run("as Steve /perfection set").contains("Perfection granted to Steve."));
        assertTrue(play.run("info Steve").contains("var Technique Perfection"));
    }

    @Test
    void stockpileSwingsTwice() throws Exception {
        Play play = Play.perfection();
        play.run("spawn dummy 0 0 2 100", "key Steve 114", "tick", "key Steve 0", "tick 20");
        String dummy = play.run("info dummy"), steve = play.run("info Steve");
        assertTrue(dummy.contains("health 80.00"), dummy);
        assertTrue(steve.contains("var CursedEnegry 750.0"), steve);
    }
}
