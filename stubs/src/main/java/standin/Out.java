// Stand-in game: the console's output, shared by every part of the stand-in.
package standin;

public final class Out {
    public static boolean verbose;
    private static final StringBuilder LOG = new StringBuilder();

    private Out() {}

    public static void line(String s) {
        System.out.println(s);
        synchronized (LOG) {
            LOG.append(s).append('\n');
        }
    }

    public static void verbose(String s) {
        if (verbose) line(s);
    }

    /** What was printed since the last call: the tests read a run's output through this. */
    public static String drain() {
        synchronized (LOG) {
            String s = LOG.toString();
            LOG.setLength(0);
            return s;
        }
    }
}
