// Stand-in for Minecraft's BlockBehaviour: what blocks share, and the properties a block is made with.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public final float hardness;

    protected BlockBehaviour(Properties properties) { hardness = properties.hardness; }

    public static class Properties {
        private float hardness;

        public static Properties m_284310_() { return new Properties(); }

        public static Properties of(float hardness) {
            Properties p = new Properties();
            p.hardness = hardness;
            return p;
        }
    }
}
