// Stand-in for Forge's mod loading: finds each mods.toml on the class path, builds its @Mod classes, attaches their subscribers and fires the registries.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class ModLoader {
    public static Dist dist = Dist.CLIENT;
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();

    private record ModInfo(String id, boolean firstInFile, List<Scan> classes) {}

    private ModLoader() {}

    /**
     * Builds each mod and then posts only the seven registry events to the mod buses; unlike
     * Forge, no common or client setup events follow, so listeners for those events never run from
     * this method.
     */
    public static void load(Dist side) {
        dist = side;
        try {
            List<ModInfo> mods = new ArrayList<>();
            Set<List<String>> order = new HashSet<>();
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) readToml(tomls.nextElement(), mods, order);
            while (!mods.isEmpty()) {
                ModInfo next = mods.stream().filter(m -> mods.stream().noneMatch(o -> order.contains(List.of(o.id(), m.id()))))
                        .findFirst().orElseThrow(() -> new IllegalStateException("The mods' load orders form a cycle"));
                mods.remove(next);
                construct(next);
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Loading the mods failed: " + e, e);
        }
        for (IForgeRegistry<?> registry : List.<IForgeRegistry<?>>of(ForgeRegistries.SOUND_EVENTS, ForgeRegistries.BLOCKS,
                ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.BLOCK_ENTITY_TYPES,
                ForgeRegistries.MOB_EFFECTS, ForgeRegistries.PARTICLE_TYPES)) {
            postModBus(new RegisterEvent(registry));
        }
    }

    public static void postModBus(Event event) {
        for (IEventBus bus : MOD_BUSES) bus.post(event);
    }

    private static void readToml(URL toml, List<ModInfo> mods, Set<List<String>> order) throws IOException, URISyntaxException {
        List<Map.Entry<String, Map<String, String>>> tables = new ArrayList<>();
        Map<String, String> keys = new HashMap<>();
        boolean inText = false;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.strip();
                if (inText || line.startsWith("#") || !line.contains("=") && !line.startsWith("[")) {
                    if (line.contains("'''")) inText = !inText;
                } else if (line.startsWith("[")) {
                    keys = new HashMap<>();
                    tables.add(Map.entry(line, keys));
                } else {
                    // A line-based reader, not a full TOML parser: a value keeps any trailing
                    // comment, double quotes are dropped wherever they appear, and escapes are
                    // left as written, unlike the real parser Forge uses.
                    String value = line.substring(line.indexOf('=') + 1).strip();
                    keys.put(line.substring(0, line.indexOf('=')).strip(), value.replace("\"", ""));
                    inText = value.startsWith("'''") && value.indexOf("'''", 3) < 0;
                }
            }
        }
        List<Scan> classes = scan(toml);
        for (Map.Entry<String, Map<String, String>> t : tables) {
            String dep = t.getValue().get("modId");
            if (t.getKey().equals("[[mods]]")) mods.add(new ModInfo(dep, mods.stream().noneMatch(m -> m.classes() == classes), classes));
            if (!t.getKey().startsWith("[[dependencies.")) continue;
            String owner = t.getKey().substring("[[dependencies.".length(), t.getKey().length() - 2);
            // Only ordering is read from a dependency, and its version range and mandatory flag
            // are not checked; Forge stops loading when a required mod is missing or its version
            // is out of range.
            String ordering = t.getValue().getOrDefault("ordering", "NONE");
            if (ordering.equals("AFTER")) order.add(List.of(dep, owner));
            if (ordering.equals("BEFORE")) order.add(List.of(owner, dep));
        }
    }

    private static List<Scan> scan(URL toml) throws IOException, URISyntaxException {
        boolean jar = toml.getProtocol().equals("jar");
        try (FileSystem fs = jar ? FileSystems.newFileSystem(Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI())) : null;
             Stream<Path> files = Files.walk(jar ? fs.getPath("/") : Path.of(toml.toURI()).getParent().getParent())) {
            List<Scan> classes = new ArrayList<>();
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                Scan s = new Scan();
                new ClassReader(Files.readAllBytes(p)).accept(s, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (s.mod != null || s.subscriber) classes.add(s);
            }
            return classes;
        }
    }

    private static void construct(ModInfo mod) throws ReflectiveOperationException {
        ClassLoader loader = ModLoader.class.getClassLoader();
        IEventBus modBus = new EventBus();
        MOD_BUSES.add(modBus);
        Scan main = mod.classes().stream().filter(c -> mod.id().equals(c.mod)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + mod.id() + "\") class beside its mods.toml"));
        FMLJavaModLoadingContext.current = new FMLJavaModLoadingContext(modBus);
        Class.forName(main.name, true, loader).getDeclaredConstructor().newInstance();
        FMLJavaModLoadingContext.current = null;
        for (Scan c : mod.classes()) {
            boolean ours = c.modid.isEmpty() ? mod.firstInFile() : c.modid.equals(mod.id());
            if (!c.subscriber || !ours || !c.sides.contains(dist.name())) continue;
            Class<?> type = Class.forName(c.name, true, loader);
            for (String signature : c.methods) {
                for (Method m : type.getDeclaredMethods()) {
                    if (!Modifier.isStatic(m.getModifiers()) || !(m.getName() + Type.getMethodDescriptor(m)).equals(signature)) continue;
                    m.setAccessible(true);
                    (c.modBus ? modBus : MinecraftForge.EVENT_BUS).addListener(m.getParameterTypes()[0].asSubclass(Event.class), e -> call(m, e));
                }
            }
        }
    }

    private static void call(Method m, Event event) {
        try {
            m.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error err) throw err;
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Scan extends ClassVisitor {
        String name;
        String mod;
        String modid = "";
        boolean subscriber;
        boolean modBus;
        Set<String> sides = Set.of("CLIENT", "DEDICATED_SERVER");
        final List<String> methods = new ArrayList<>();

        Scan() { super(Opcodes.ASM9); }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            this.name = name.replace('/', '.');
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (descriptor.equals("Lnet/minecraftforge/fml/common/Mod;")) {
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) { mod = (String) value; }
                };
            }
            if (!descriptor.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) return null;
            subscriber = true;
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public void visit(String key, Object value) { if (key.equals("modid")) modid = (String) value; }

                @Override
                public void visitEnum(String key, String desc, String value) { if (key.equals("bus")) modBus = value.equals("MOD"); }

                @Override
                public AnnotationVisitor visitArray(String key) {
                    sides = new HashSet<>();
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitEnum(String k, String desc, String value) { sides.add(value); }
                    };
                }
            };
        }

        @Override
        public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
            return new MethodVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                    if (annotation.equals("Lnet/minecraftforge/eventbus/api/SubscribeEvent;")) methods.add(method + descriptor);
                    return null;
                }
            };
        }
    }
}
