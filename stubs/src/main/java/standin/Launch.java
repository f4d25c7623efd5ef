// Stand-in for Forge's launcher: starts Mixin with the class path's mixin configs, then runs the game in a class loader that applies them.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.jar.Manifest;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.throwables.MixinError;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import standin.mixin.StandinMixinService;

public final class Launch {
    private static IMixinTransformer transformer;
    private static Set<Config> configs;

    private Launch() {}

    public static void main(String[] args) throws Throwable {
        try {
            Class.forName("standin.Game", true, newLoader()).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public static Object newGame() throws Exception {
        return Class.forName("standin.Game", true, newLoader()).getConstructor().newInstance();
    }

    private static synchronized ClassLoader newLoader() throws IOException, ReflectiveOperationException {
        if (transformer == null) {
            System.setProperty("mixin.debug.strict.targets", "true");
            MixinBootstrap.init();
            Enumeration<URL> manifests = Launch.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
            while (manifests.hasMoreElements()) {
                try (InputStream in = manifests.nextElement().openStream()) {
                    String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (names != null) for (String name : names.split(",")) Mixins.addConfiguration(name.trim());
                }
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            // The side is always client here, but Forge sets it from the launch target, which is
            // server for a dedicated server.
            MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            configs = Set.copyOf(Mixins.getConfigs());
            transformer = StandinMixinService.transformerFactory.createTransformer();
        }
        GameClassLoader loader = new GameClassLoader(Launch.class.getClassLoader(), transformer);
        try {
            Class.forName("standin.Game", false, loader);
            // Every target is loaded up front so that a failing mixin stops the launch; under
            // Forge a target is transformed only when it is first loaded.
            for (Config config : configs) {
                for (String target : config.getConfig().getTargets()) Class.forName(target.replace('/', '.'), false, loader);
            }
        } catch (MixinError e) {
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            throw new IllegalStateException(cause.getMessage(), e);
        }
        return loader;
    }
}
