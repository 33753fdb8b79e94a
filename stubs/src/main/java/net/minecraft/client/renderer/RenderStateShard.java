package net.minecraft.client.renderer;

/** Stand-in for Minecraft's RenderStateShard: a named piece of render state, and the ones the mod's render types use. */
public class RenderStateShard {
    protected static final RenderStateShard f_173104_ = new RenderStateShard("f_173104_", () -> { }, () -> { });
    protected static final RenderStateShard f_110139_ = new RenderStateShard("f_110139_", () -> { }, () -> { });
    protected static final RenderStateShard f_110136_ = new RenderStateShard("f_110136_", () -> { }, () -> { });
    protected static final RenderStateShard f_110110_ = new RenderStateShard("f_110110_", () -> { }, () -> { });
    protected static final RenderStateShard f_110115_ = new RenderStateShard("f_110115_", () -> { }, () -> { });
    protected static final RenderStateShard f_110113_ = new RenderStateShard("f_110113_", () -> { }, () -> { });

    protected final String name;

    /**
     * The setup and clear actions are dropped here, while the game keeps them and runs them around
     * each draw.
     */
    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
