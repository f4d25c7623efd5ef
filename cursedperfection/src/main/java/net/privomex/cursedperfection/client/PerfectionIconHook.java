/*
 * Answers false when there is no local player or no capability, and true only when the Technique
 * field exactly equals the constant; with the constant on the left, a null field gives false.
 */
package net.privomex.cursedperfection.client;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Client-side check: does the local player have the Perfection technique? */
public final class PerfectionIconHook {
    private static final String TECHNIQUE = "Perfection";

    private PerfectionIconHook() {}

    public static boolean localPlayerIsPerfection() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return false;
        return player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> TECHNIQUE.equals(vars.Technique))
                .orElse(false);
    }
}
