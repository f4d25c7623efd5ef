// Stand-in for the addon cursedfate's MainAbilityOverlayType3Overlay: the HUD's ability slots 5 and 6 (icons from the ability strip).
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
public class MainAbilityOverlayType3Overlay {
    @SubscribeEvent
    public static void eventHandler(RenderGuiEvent.Pre event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        CursedfateModVariables.PlayerVariables v = CursedfateModVariables.of(player);
        String[] slots = {v.Ability1, v.Ability2, v.Ability3, v.Ability4, v.Ability5, v.Ability6};
        int w = event.getWindow().m_85445_(), h = event.getWindow().height();
        for (int slot = 4; slot <= 5; slot++) {
            if (slots[slot].isEmpty()) continue;
            event.getGuiGraphics().m_280163_(new ResourceLocation("cursedfate", "textures/screens/abilities.png"),
                    w - 20, h - 120 + slot * 18, slot * 16, 0, 16, 16, 96, 16);
        }
    }
}
