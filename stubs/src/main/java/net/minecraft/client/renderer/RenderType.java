package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

/** Stand-in for Minecraft's RenderType: a named way of drawing, built from a vertex format, a mode and state shards. */
public class RenderType extends RenderStateShard {
    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
    }

    /** The state shards of a render type; the stand-in game draws nothing, so it keeps none. */
    public static final class CompositeState {
        private CompositeState() {
        }

        /** builder */
        public static Builder m_110628_() {
            return new Builder();
        }

        public static final class Builder {
            public Builder m_173292_(RenderStateShard shard) {
                return this;
            }

            public Builder m_110685_(RenderStateShard shard) {
                return this;
            }

            public Builder m_110661_(RenderStateShard shard) {
                return this;
            }

            public Builder m_110687_(RenderStateShard shard) {
                return this;
            }

            public Builder m_110663_(RenderStateShard shard) {
                return this;
            }

            /** createCompositeState */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
