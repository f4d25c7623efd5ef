package net.privomex.cursedperfection;

import java.lang.reflect.Method;

import standin.Launch;

/** One stand-in game with the mod loaded and its mixins applied, driven by console lines. */
final class Play {
    private final Object game;
    private final Method run;

    Play(String... lines) throws Exception {
        game = Launch.newGame();
        run = game.getClass().getMethod("run", String.class);
        run(lines);
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(run.invoke(game, line));
        return out.toString();
    }

    /** A class as this game loaded it, for client state that no console line reaches. */
    Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, game.getClass().getClassLoader());
    }

    /** A local player Steve at 0 0 0 facing +z with the technique, 1000 CE and damage factor 1. */
    static Play perfection() throws Exception {
        return new Play("join Steve", "op Steve", "as Steve /perfection set",
                "var Steve CursedEnegry 1000", "var Steve InnateMastery 9.375", "tick");
    }
}
