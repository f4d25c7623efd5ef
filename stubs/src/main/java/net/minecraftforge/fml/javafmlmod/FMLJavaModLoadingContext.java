// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod being built its own mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    public static FMLJavaModLoadingContext current;
    private final IEventBus modBus;

    public FMLJavaModLoadingContext(IEventBus modBus) { this.modBus = modBus; }

    public static FMLJavaModLoadingContext get() { return current; }

    public IEventBus getModEventBus() { return modBus; }
}
