// Stand-in for the addon cursedfate's "cursedfate Addon ..." commands that the mod runs.
package cursedfate.command;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import cursedfate.CursedfateMod;
import cursedfate.entity.DomainExpansionEntity;
import cursedfate.network.CursedfateModVariables;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "cursedfate")
public final class AddonCommand {
    private static final ArgumentType<String> QUOTABLE = reader -> {
        if (!reader.canRead() || reader.peek() != '"') return StringArgumentType.word().parse(reader);
        reader.skip();
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != '"') reader.skip();
        if (!reader.canRead()) throw new CommandSyntaxException("Unclosed quoted string", reader.getString(), start);
        String s = reader.getString().substring(start, reader.getCursor());
        reader.skip();
        return s;
    };

    private AddonCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> addon = Commands.m_82127_("Addon");
        addon.then(Commands.m_82127_("SetTechnique").then(target()
                .then(Commands.m_82129_("technique", StringArgumentType.greedyString())
                        .executes(c -> change(c, v -> v.set("Technique", StringArgumentType.getString(c, "technique")))))));
        for (int i = 1; i <= 6; i++) {
            String slot = "Ability" + i;
            addon.then(Commands.m_82127_("Set" + slot).then(target()
                    .then(Commands.m_82129_("chantflow", DoubleArgumentType.doubleArg())
                            .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(c -> change(c, v -> {
                                v.set(slot + "Chantflow", String.valueOf(DoubleArgumentType.getDouble(c, "chantflow")));
                                v.set(slot, StringArgumentType.getString(c, "name"));
                            }))))));
        }
        addon.then(Commands.m_82127_("InnateMenuControl").then(target().executes(c -> change(c, v -> v.set("InnateMenuOpened", "false")))));
        addon.then(Commands.m_82127_("SetMaximumOutput")
                .then(Commands.m_82127_("true").then(target().executes(c -> change(c, v -> v.set("MaximumOutput", "true")))))
                .then(Commands.m_82127_("false").then(target().executes(c -> change(c, v -> v.set("MaximumOutput", "false"))))));
        addon.then(Commands.m_82127_("UpdateDomainInfo").then(target().executes(AddonCommand::updateDomainInfo)));
        addon.then(Commands.m_82127_("CustomDomainExpansion").then(Commands.m_82129_("shell", QUOTABLE)
                .then(Commands.m_82129_("floor", QUOTABLE).then(Commands.m_82129_("music", QUOTABLE)
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("kind", IntegerArgumentType.integer())
                                        .executes(AddonCommand::expand)))))));
        event.getDispatcher().register(Commands.m_82127_(CursedfateMod.MODID).requires(s -> s.m_6761_(2)).then(addon));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> target() {
        return Commands.m_82129_("target", EntityArgument.m_91466_());
    }

    private static int change(CommandContext<CommandSourceStack> c, Consumer<CursedfateModVariables.PlayerVariables> change)
            throws CommandSyntaxException {
        change.accept(CursedfateModVariables.of(EntityArgument.m_91474_(c, "target")));
        return 1;
    }

    private static int updateDomainInfo(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(c, "target");
        boolean active = !p.m_284548_().m_6443_(DomainExpansionEntity.class, p.m_20191_().m_82400_(128),
                e -> e.getPersistentData().m_128461_("CurrentDomainOwner").equals(p.m_20149_())).isEmpty();
        p.getPersistentData().m_128379_("DomainActive", active);
        return 1;
    }

    private static int expand(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Entity caster = c.getSource().entity;
        if (caster == null) throw new CommandSyntaxException("A domain needs a caster");
        Block shell = block(c, "shell"), floor = block(c, "floor");
        ServerLevel level = (ServerLevel) caster.m_9236_();
        ResourceLocation musicId = new ResourceLocation(StringArgumentType.getString(c, "music"));
        SoundEvent music = ForgeRegistries.SOUND_EVENTS.getValue(musicId);
        DomainExpansionEntity domain = CursedfateMod.DOMAIN_ENTITY.get().m_20615_(level);
        domain.m_7678_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 0, 0);
        domain.expand(caster, StringArgumentType.getString(c, "name"), IntegerArgumentType.getInteger(c, "kind"),
                shell.m_49966_(), floor.m_49966_());
        level.m_7967_(domain);
        level.m_5594_(null, caster.m_20183_(), music != null ? music : SoundEvent.m_262824_(musicId), SoundSource.PLAYERS, 1, 1);
        return 1;
    }

    private static Block block(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, name);
        Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
        if (b == null) throw new CommandSyntaxException("Unknown block '" + id + "'");
        return b;
    }
}
