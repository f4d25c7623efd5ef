// Stand-in for the addon cursedfate's QuickAbilityUseOverlay: the HUD's held ability key (its icon and name).
package cursedfate.client.screens;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cursedfate", value = Dist.CLIENT)
public class QuickAbilityUseOverlay {
    @SubscribeEvent
    public static void eventHandler(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        CursedfateModVariables.PlayerVariables v = CursedfateModVariables.of(player);
        int slot = (int) v.AbilityToCast - 113;
        if (slot < 0 || slot > 5) return;
        String name = new String[]{v.Ability1, v.Ability2, v.Ability3, v.Ability4, v.Ability5, v.Ability6}[slot];
        int w = event.getWindow().m_85445_(), h = event.getWindow().height();
        event.getGuiGraphics().m_280163_(new ResourceLocation("cursedfate", "textures/screens/abilities.png"),
                w / 2 - 8, h - 60, slot * 16, 0, 16, 16, 96, 16);
        event.getGuiGraphics().m_280163_(new ResourceLocation("cursedfate", "textures/screens/customtechicon.png"),
                w / 2 - 28, h - 60, 0, 0, 16, 16, 32, 32);
        event.getGuiGraphics().m_280056_(mc.f_91062_, name, (w - mc.f_91062_.m_92895_(name)) / 2, h - 40, 0xFFFFFF, true);
    }
}
