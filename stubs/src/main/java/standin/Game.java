// Stand-in game: starts the world, the client and the loaded mods, and runs the console's lines.
package standin;

import cursedfate.network.CursedfateModVariables;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

public final class Game {
    public static MinecraftServer server;
    private boolean hasLocal;

    public Game() {
        Bootstrap.bootStrap();
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
        // Forge posts this event whenever the server loads or reloads its data, but this
        // constructor posts it once, before any player joins.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        new Minecraft();
        Minecraft.m_91087_().init();
    }

    public static void main(String[] args) throws Exception {
        Game game = new Game();
        Out.line("Stand-in game started with the mods loaded. Type lines; quit ends.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) break;
            game.run(line);
        }
    }

    public static Player clientPlayer(UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return null;
        for (Entity e : mc.f_91073_.entities()) {
            if (e instanceof Player p && p.m_20148_().equals(uuid)) return p;
        }
        return null;
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        Out.drain();
        int hash = line.indexOf('#');
        String[] a = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
        try {
            if (!a[0].isEmpty()) exec(a, line.trim());
        } catch (Exception e) {
            Out.line("error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        return Out.drain();
    }

    private void exec(String[] a, String line) throws Exception {
        if (a[0].startsWith("/")) {
            command(new CommandSourceStack("Server", null, new Vec3(0, 0, 0), 4, false), line.substring(1));
            return;
        }
        switch (a[0]) {
            case "as" -> command(player(a[1]).m_20203_(), line.substring(line.indexOf('/') + 1));
            case "join" -> join(a);
            case "op" -> player(a[1]).permission = 4;
            case "leave" -> server.leave(player(a[1]));
            case "spawn" -> server.level.spawnMob(a[1], d(a[2]), d(a[3]), d(a[4]),
                    a.length > 5 ? (float) d(a[5]) : 20F);
            case "tp" -> {
                Entity e = entity(a[1]);
                e.m_7678_(d(a[2]), d(a[3]), d(a[4]), a.length > 5 ? (float) d(a[5]) : e.m_146908_(),
                        a.length > 6 ? (float) d(a[6]) : e.m_146909_());
            }
            case "block" -> {
                Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(a[4]));
                if (b == null) throw new IllegalArgumentException("unknown block " + a[4]);
                server.level.blocks.put(new BlockPos((int) d(a[1]), (int) d(a[2]), (int) d(a[3])), b.m_49966_());
            }
            case "var" -> vars(player(a[1])).set(a[2], String.join(" ", Arrays.copyOfRange(a, 3, a.length)));
            case "key" -> {
                if (!CursedfateModVariables.pressKey(player(a[1]), Integer.parseInt(a[2]))) {
                    Out.line("key " + a[2] + " refused: the ability is cooling down");
                }
            }
            case "hold" -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[2]));
                if (item == null) throw new IllegalArgumentException("unknown item " + a[2]);
                player(a[1]).m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
            }
            case "attack" -> {
                ServerPlayer p = player(a[1]);
                // A player without a client here attacks straight on the server and skips any
                // client-side check, as with use below; in the real game every attack starts as a
                // press on the attacking player's own client.
                if (p.hasClient && !Minecraft.m_91087_().pressAttack()) {
                    Out.line("attack press canceled");
                    return;
                }
                p.m_5706_(entity(a[2]));
            }
            case "hurt" -> {
                LivingEntity target = (LivingEntity) entity(a[1]);
                DamageSource src = a.length > 3 ? DamageSource.melee(entity(a[3]))
                        : DamageSource.generic(server.level);
                boolean hurt = target.m_6469_(src, (float) d(a[2]));
                Out.line(a[1] + (hurt ? " hurt, health " + target.m_21223_() : " not hurt"));
            }
            case "fall" -> ((LivingEntity) entity(a[1])).fall((float) d(a[2]));
            case "use", "useon" -> {
                ServerPlayer p = player(a[1]);
                if (p.hasClient && !Minecraft.m_91087_().pressUse()) {
                    Out.line("use press canceled");
                    return;
                }
                boolean went = a[0].equals("use") ? p.useItem()
                        : p.useItemOn(new BlockPos((int) d(a[2]), (int) d(a[3]), (int) d(a[4])));
                Out.line(went ? "use went through" : "use cancelled");
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "wait" -> Thread.sleep(Long.parseLong(a[1]));
            case "info" -> Out.line(entity(a[1]).describe());
            case "render" -> Minecraft.m_91087_().render();
            case "menu" -> Minecraft.m_91087_().menu();
            case "verbose" -> Out.verbose = a[1].equals("on");
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    /**
     * Time moves only through tick lines, one server tick and then one client tick on the calling
     * thread; the real game runs about twenty ticks a second on separate server and client
     * threads.
     */
    private static void tick() {
        server.tickServer();
        Minecraft.m_91087_().tickClient();
    }

    private static void command(CommandSourceStack source, String command) {
        server.m_129892_().m_230957_(source, command);
    }

    private void join(String[] a) {
        boolean remote = a[a.length - 1].equals("remote");
        boolean local = !remote && !hasLocal;
        double[] pos = new double[3];
        for (int i = 0; i < 3 && a.length > i + 2 && !a[i + 2].equals("remote"); i++) pos[i] = d(a[i + 2]);
        if (local) NetworkRegistry.checkJoin();
        ServerPlayer p = server.join(a[1], pos[0], pos[1], pos[2], local);
        hasLocal |= local;
        Out.line(a[1] + " joined" + (local ? " (this client)" : ""));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private static CursedfateModVariables.PlayerVariables vars(ServerPlayer p) {
        return p.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .resolve().orElseThrow();
    }

    private static ServerPlayer player(String name) {
        ServerPlayer p = server.player(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private static Entity entity(String name) {
        Entity e = server.level.byName(name);
        if (e == null) throw new IllegalArgumentException("nothing called " + name);
        return e;
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
