// Stand-in for the addon cursedfate's MainMenuScreen: the ability menu (technique icon, the six slots and their chantflow).
package cursedfate.client.gui;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class MainMenuScreen {
    private final Player player;

    public MainMenuScreen(Player player) {
        this.player = player;
    }

    public void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        CursedfateModVariables.PlayerVariables v = CursedfateModVariables.of(player);
        int left = (mc.m_91268_().m_85445_() - 176) / 2, top = (mc.m_91268_().height() - 166) / 2;
        g.m_280163_(new ResourceLocation("cursedfate", "textures/screens/customtechicon.png"), left + 8, top + 8, 0, 0, 32, 32, 32, 32);
        g.m_280056_(mc.f_91062_, v.Technique, left + 48, top + 20, 0xFFFFFF, false);
        String[] names = {v.Ability1, v.Ability2, v.Ability3, v.Ability4, v.Ability5, v.Ability6};
        double[] chantflow = {v.Ability1Chantflow, v.Ability2Chantflow, v.Ability3Chantflow, v.Ability4Chantflow,
                v.Ability5Chantflow, v.Ability6Chantflow};
        for (int slot = 0; slot < 6; slot++) {
            int y = top + 48 + slot * 18;
            g.m_280163_(new ResourceLocation("cursedfate", "textures/screens/abilities.png"), left + 8, y, slot * 16, 0, 16, 16, 96, 16);
            g.m_280056_(mc.f_91062_, (names[slot].isEmpty() ? "-" : names[slot]) + " (" + (int) chantflow[slot] + ")",
                    left + 28, y + 4, 0xFFFFFF, false);
        }
    }
}
