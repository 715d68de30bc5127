// Stand-in for Fabric Loader: finds mods, applies their mixins, runs their entrypoints, starts the game.
package net.fabricmc.loader.api;

import java.io.*;
import java.net.*;
import java.nio.file.Path;
import java.util.*;

import com.google.gson.Gson;
import net.fabricmc.api.ClientModInitializer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.MixinEnvironment.*;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

/**
 * Unlike Fabric Loader, where FabricLoader is an interface, this class is itself the main class:
 * main reads each fabric.mod.json on the class path, adds its mixin configs, runs client
 * entrypoints, then starts Minecraft.main through a loader that passes classes through Mixin.
 */
public class FabricLoader {
    private static FabricLoader instance;
    private static ClassLoader loader;
    private static IConsumer<Phase> phase;
    private static IMixinTransformer transformer;
    private final Path gameDir;
    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() { return instance; }
    public Path getGameDir() { return gameDir; }
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public List<ModContainer> getAllMods() { return mods; }
    public boolean isModLoaded(String id) { return getModContainer(id).isPresent(); }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.id.equals(id) || mod.provides.contains(id)).findFirst();
    }

    public static void main(String[] args) throws Exception {
        instance = new FabricLoader(Path.of(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "."));
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) urls.add(Path.of(entry).toUri().toURL());
        loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()) {
            @Override
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // These packages come from the parent loader so their static state is shared; all
                // other classes are defined here after transformation.
                if (name.matches("(java|javax|jdk|sun|org\\.spongepowered|org\\.objectweb|com\\.google|net\\.fabricmc\\.(api|loader))\\..*")) {
                    return FabricLoader.class.getClassLoader().loadClass(name);
                }
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) return loaded;
                byte[] bytes = null;
                try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in != null) bytes = in.readAllBytes();
                } catch (IOException ignored) {}
                // transformer must exist before the first class loads here, so entrypoints are
                // loaded only after it is created.
                bytes = transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) throw new ClassNotFoundException(name);
                return defineClass(name, bytes, 0, bytes.length);
            }
        };
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            ModContainer mod = new Gson().fromJson(new String(url.openStream().readAllBytes(), "UTF-8"), ModContainer.class);
            String location = url.toString();
            // A jar URL gives the jar itself, so jar:file:/m/a.jar!/fabric.mod.json gives
            // /m/a.jar; a folder gives the directory holding the file.
            mod.path = location.startsWith("jar:") ? Path.of(URI.create(location.substring(4, location.indexOf("!/")))) : Path.of(url.toURI()).getParent();
            mod.mixins.forEach(Mixins::addConfiguration);
            instance.mods.add(mod);
        }
        phase.accept(Phase.DEFAULT);
        transformer = ((Service) MixinService.getService()).createTransformer();
        for (ModContainer mod : instance.mods) {
            for (String entrypoint : mod.entrypoints.getOrDefault("client", List.of())) {
                ((ClientModInitializer) loader.loadClass(entrypoint).getConstructor().newInstance()).onInitializeClient();
            }
        }
        loader.loadClass("net.minecraft.client.Minecraft").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    public static class Service extends MixinServiceAbstract implements IClassBytecodeProvider {
        @Override
        public void wire(Phase initial, IConsumer<Phase> phaseSetter) {
            super.wire(initial, phaseSetter);
            phase = phaseSetter;
        }

        IMixinTransformer createTransformer() {
            return getInternal(IMixinTransformerFactory.class).createTransformer();
        }

        @Override public String getName() { return "StandIn"; }
        @Override public boolean isValid() { return true; }
        @Override public IClassProvider getClassProvider() { return null; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name); }
        @Override public ClassNode getClassNode(String name) throws IOException, ClassNotFoundException { return getClassNode(name, true, 0); }
        @Override public ClassNode getClassNode(String name, boolean transform) throws IOException, ClassNotFoundException { return getClassNode(name, transform, 0); }

        @Override
        public ClassNode getClassNode(String name, boolean transform, int flags) throws IOException, ClassNotFoundException {
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, flags);
                return node;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}

        private final Map<IPropertyKey, Object> values = new HashMap<>();

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(key); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(key, value); }
        @Override public <T> T getProperty(IPropertyKey key, T fallback) { return (T) values.getOrDefault(key, fallback); }
        @Override public String getPropertyString(IPropertyKey key, String fallback) { return Objects.toString(values.get(key), fallback); }
    }
}
