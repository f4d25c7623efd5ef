package net.privomex.cursedperfection.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

/**
 * Per-player timed pose state read at render time. Keyed by uuid → epoch-ms
 * start or expiry.
 */
public final class PoseHooks {
    private PoseHooks() {}

    /** Aim pose duration. */
    private static final long AIM_MS = 650L;
    /** Kick swing duration. */
    private static final long KICK_MS = 380L;
    /** Uppercut lift duration. */
    private static final long UPPERCUT_MS = 500L;
    /** Hand-held-out duration. */
    private static final long HANDOUT_MS = 500L;
    /** Slow spin duration. */
    private static final long SPIN_MS = 3000L;
    /** Guard pose duration. */
    private static final long GUARD_MS = 500L;
    /** Fast-spin duration. */
    private static final long SPINFAST_MS = 500L;
    /** uuid → spin start (epoch ms). */
    private static final Map<UUID, Long> SPIN_START = new ConcurrentHashMap<>();

    /** uuid → instant the guard pose ends. */
    private static final Map<UUID, Long> GUARD_UNTIL = new ConcurrentHashMap<>();
    /** uuid → fast-spin start (epoch ms). */
    private static final Map<UUID, Long> SPINFAST_START = new ConcurrentHashMap<>();
    /** uuid → instant the hand-out pose ends. */
    private static final Map<UUID, Long> HANDOUT_UNTIL = new ConcurrentHashMap<>();

    /** Begin the guard pose. */
    public static void guard(UUID player) {
        // A repeat call restarts the 500 ms window from now.
        GUARD_UNTIL.put(player, System.currentTimeMillis() + GUARD_MS);
    }

    /** Whether this player is currently guarding. */
    static boolean guarding(UUID player) {
        // The strict > keeps the pose active at exactly the end ms. Expired entries are removed
        // only when queried.
        Long until = GUARD_UNTIL.get(player);
        if (until == null) return false;
        if (System.currentTimeMillis() > until) {
            GUARD_UNTIL.remove(player);
            return false;
        }
        return true;
    }

    /** Begin the 0.5s fast-spin. */
    public static void spinFast(UUID player) {
        SPINFAST_START.put(player, System.currentTimeMillis());
    }

    /** Fast-spin progress 0→1, or -1 if not spinning. */
    static float spinFastProgress(UUID player) {
        Long start = SPINFAST_START.get(player);
        if (start == null) return -1f;
        // A start later than now gives a negative t, which is clamped to 0 below.
        float t = (System.currentTimeMillis() - start) / (float) SPINFAST_MS;
        if (t > 1f) { SPINFAST_START.remove(player); return -1f; }
        return Math.max(t, 0f);
    }

    /** Begin presenting the hand held out. */
    public static void handOut(UUID player) {
        HANDOUT_UNTIL.put(player, System.currentTimeMillis() + HANDOUT_MS);
    }

    /** Whether this player currently presents the hand held out. */
    static boolean handingOut(UUID player) {
        Long until = HANDOUT_UNTIL.get(player);
        if (until == null) return false;
        if (System.currentTimeMillis() > until) { HANDOUT_UNTIL.remove(player); return false; }
        return true;
    }

    public static void spin(UUID player) {
        SPIN_START.put(player, System.currentTimeMillis());
    }

    /** Spin progress 0→1, or -1 if not spinning. */
    static float spinProgress(UUID player) {
        Long start = SPIN_START.get(player);
        if (start == null) return -1f;
        float t = (System.currentTimeMillis() - start) / (float) SPIN_MS;
        if (t > 1f) {
            SPIN_START.remove(player);
            return -1f;
        }
        return Math.max(t, 0f);
    }

    /** Render-time whole-body spin angle in degrees. */
    public static float spinAngleDegrees(UUID player) {
        // The fast spin takes precedence while it lasts.
        Long fast = SPINFAST_START.get(player);
        // The fast spin wins while t is in [0, 1], turning 360° over 500 ms, so 125 ms gives 90°.
        // Outside that window the slow spin is used. This method never prunes entries; the
        // progress methods do.
        if (fast != null) {
            float t = (System.currentTimeMillis() - fast) / (float) SPINFAST_MS;
            if (t >= 0f && t <= 1f) return t * 360f;
        }
        Long start = SPIN_START.get(player);
        if (start == null) return 0f;
        float t = (System.currentTimeMillis() - start) / (float) SPIN_MS;
        if (t > 1f || t < 0f) return 0f;
        // The slow spin turns 540° over 3000 ms, one and a half turns, so 1000 ms in gives 180°.
        return t * 540f;
    }

    /** uuid → kick start (epoch ms). */
    private static final Map<UUID, Long> KICK_START = new ConcurrentHashMap<>();
    /** uuid → uppercut start (epoch ms). */
    private static final Map<UUID, Long> UPPERCUT_START = new ConcurrentHashMap<>();

    /** Begin the uppercut lift. */
    public static void uppercut(UUID player) {
        UPPERCUT_START.put(player, System.currentTimeMillis());
    }

    /** Uppercut progress 0→1, or -1 if not uppercutting. */
    static float uppercutProgress(UUID player) {
        Long start = UPPERCUT_START.get(player);
        if (start == null) return -1f;
        float t = (System.currentTimeMillis() - start) / (float) UPPERCUT_MS;
        if (t > 1f) { UPPERCUT_START.remove(player); return -1f; }
        return Math.max(t, 0f);
    }

    /** uuid → aim expiry (epoch ms). */
    private static final Map<UUID, Long> AIM_UNTIL = new ConcurrentHashMap<>();

    /** Begin the aim pose. */
    public static void aim(UUID player) {
        AIM_UNTIL.put(player, System.currentTimeMillis() + AIM_MS);
    }

    /** Whether this player is currently aiming. */
    static boolean aiming(UUID player) {
        Long until = AIM_UNTIL.get(player);
        if (until == null) return false;
        if (System.currentTimeMillis() > until) {
            AIM_UNTIL.remove(player);
            return false;
        }
        return true;
    }

    /** Begin the kick swing. */
    public static void kick(UUID player) {
        KICK_START.put(player, System.currentTimeMillis());
    }

    /** Kick progress 0→1, or -1 if not kicking. */
    static float kickProgress(UUID player) {
        Long start = KICK_START.get(player);
        if (start == null) return -1f;
        float t = (System.currentTimeMillis() - start) / (float) KICK_MS;
        if (t > 1f) {
            KICK_START.remove(player);
            return -1f;
        }
        return Math.max(t, 0f);
    }

    /**
     * Overrides the arms, legs and body on top of the pose already set for
     * this frame.
     */
    public static void applyPoses(AbstractClientPlayer player,
                                  PlayerModel<AbstractClientPlayer> model) {
        // Blocks run in a fixed order, and later ones overwrite fields set earlier, so the
        // uppercut, applied last, wins where they overlap. Each check also prunes its own expired
        // entry.
        UUID id = player.m_20148_();
        if (aiming(id)) {
            // Aiming — both arms forward, following the head's look, slightly angled.
            float lift = 0.1f;
            // -1.5707964 is -π/2. Adding the head's value keeps the arms tracking the look, and
            // lift offsets one arm by 0.1.
            model.f_102811_.f_104203_ = -1.5707964f + model.f_102808_.f_104203_ + lift;
            model.f_102812_.f_104203_ = -1.5f + model.f_102808_.f_104203_;
            model.f_102811_.f_104204_ = -0.3f + model.f_102808_.f_104204_;
            model.f_102812_.f_104204_ = 0.6f + model.f_102808_.f_104204_;

        }
        // Kick — swing the right leg forward; the other leg stays vanilla.
        float kick = kickProgress(id);
        if (kick >= 0f) {
            // sin(kπ) goes 0→1→0, so at 190 ms of 380 the leg reaches its peak value of -1.9.
            float swing = Mth.m_14031_(kick * (float) Math.PI);
            model.f_102813_.f_104203_ = -swing * 1.9f;
            model.f_102813_.f_104204_ = 0f;

        }
        // Presenting — one arm held out forward, following the head.
        if (handingOut(id)) {
            model.f_102811_.f_104203_ = -1.5707964f + model.f_102808_.f_104203_;
            model.f_102811_.f_104204_ = model.f_102808_.f_104204_;
            model.f_102811_.f_104205_ = 0f;
        }
        // Slow spin — arms out horizontally (T-pose) for the body spin.
        if (spinProgress(id) >= 0f) {
            model.f_102811_.f_104203_ = 0f;
            model.f_102812_.f_104203_ = 0f;
            model.f_102811_.f_104205_ = 1.45f;
            model.f_102812_.f_104205_ = -1.45f;
        }
        // Guard — both hands raised to the face.
        if (guarding(id)) {
            model.f_102811_.f_104203_ = -1.9f;
            model.f_102811_.f_104205_ = 0.15f;
            model.f_102811_.f_104204_ = -0.45f;
            model.f_102812_.f_104203_ = -1.9f;
            model.f_102812_.f_104205_ = -0.15f;
            model.f_102812_.f_104204_ = 0.45f;
        }
        // Fast spin — one arm forward, the other tilted out, while the body spins
        // via the render-time angle.
        if (spinFastProgress(id) >= 0f) {
            model.f_102811_.f_104203_ = -1.55f;
            model.f_102811_.f_104204_ = 0f;
            model.f_102811_.f_104205_ = 0f;
            model.f_102812_.f_104205_ = -0.9f;
        }
        // Uppercut — 500ms neutral→apex→neutral lift: the arm swings up and across,
        // torso twists with it.
        float up = uppercutProgress(id);
        // At the 250 ms apex arc is 1, giving a tilt of -0.25 and a torso twist of 0.25. At the
        // start and end arc is 0 and both are 0.
        if (up >= 0f) {
            float arc = Mth.m_14031_(up * (float) Math.PI); // 0→1→0 over the lift
            model.f_102811_.f_104203_ = Mth.m_14179_(arc, 0.7f, -2.6f); // down → up
            model.f_102811_.f_104205_ = -arc * 0.25f;                    // across the body
            model.f_102810_.f_104204_ = arc * 0.25f;
        }
    }
}
