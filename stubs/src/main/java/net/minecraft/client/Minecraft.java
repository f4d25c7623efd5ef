// Stand-in for Minecraft's Minecraft: the client; mirrors the server's entities, draws frames, takes key presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import cursedfate.client.gui.MainMenuScreen;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import standin.Game;
import standin.ModLoader;
import standin.Out;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    private final Window window = new Window();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Map<Integer, Entity> mirrors = new HashMap<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public void init() {
        EntityModelSet models = new EntityModelSet();
        models.define(PlayerRenderer.WIDE, PlayerModel.layer(false));
        models.define(PlayerRenderer.SLIM, PlayerModel.layer(true));
        ModLoader.postModBus(new EntityRenderersEvent.RegisterLayerDefinitions(models));
        ModLoader.postModBus(new EntityRenderersEvent.RegisterRenderers(entityRenderDispatcher, blockEntityRenderDispatcher));
        Map<String, PlayerRenderer> skins = entityRenderDispatcher.bake(models);
        blockEntityRenderDispatcher.bake();
        ModLoader.postModBus(new EntityRenderersEvent.AddLayers(skins, models));
    }

    public void tickClient() {
        mirror();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * This stub builds the client world by copying the in-process server's level and players
     * directly on each call, while Minecraft's client learns of entities from packets the server
     * sends.
     */
    private void mirror() {
        if (f_91073_ == null) f_91073_ = new ClientLevel(Game.server.level);
        f_91073_.gameTime = Game.server.level.gameTime;
        Map<Integer, Entity> seen = new LinkedHashMap<>();
        for (ServerPlayer p : Game.server.players()) seen.put(p.m_19879_(), p);
        for (Entity e : Game.server.level.entities()) seen.putIfAbsent(e.m_19879_(), e);
        for (Entity s : seen.values()) {
            if (s.isRemoved()) continue;
            Entity c = mirrors.get(s.m_19879_());
            if (c == null) {
                // Players without a client get a plain AbstractClientPlayer mirror here, while
                // Minecraft shows other players as RemotePlayer.
                c = s instanceof ServerPlayer p ? (p.hasClient ? new LocalPlayer(f_91073_, p.m_36316_())
                        : new AbstractClientPlayer(f_91073_, p.m_36316_())) : s.m_6095_().m_20615_(f_91073_);
                if (c == null) continue;
                mirrors.put(s.m_19879_(), c);
                f_91073_.m_7967_(c);
            }
            c.mirrorFrom(s);
            if (c instanceof LocalPlayer local) f_91074_ = local;
        }
        mirrors.entrySet().removeIf(m -> {
            Entity s = seen.get(m.getKey());
            if (s != null && !s.isRemoved()) return false;
            f_91073_.entities().remove(m.getValue());
            if (m.getValue() == f_91074_) f_91074_ = null;
            return true;
        });
    }

    /**
     * Each call draws one frame with the partial tick fixed at 1, while Minecraft's loop renders
     * continuously with a partial tick between 0 and 1.
     */
    public void render() {
        mirror();
        if (f_91074_ == null) {
            Out.line("render: no local player");
            return;
        }
        f_91063_.render(this, 1f);
    }

    public void menu() {
        mirror();
        if (f_91074_ == null) {
            Out.line("menu: no local player");
            return;
        }
        GuiGraphics g = new GuiGraphics();
        new MainMenuScreen(f_91074_).m_7286_(g, 1f, 0, 0);
        List<String> drawn = g.drawn();
        Out.line("menu:" + (drawn.isEmpty() ? " nothing drawn" : ""));
        drawn.forEach(l -> Out.line("  " + l));
    }

    public boolean pressAttack() {
        return press(InputEvent.InteractionKeyMappingTriggered.ATTACK);
    }

    public boolean pressUse() {
        return press(InputEvent.InteractionKeyMappingTriggered.USE);
    }

    private boolean press(int button) {
        mirror();
        if (f_91074_ == null) return true;
        return !MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button));
    }
}
