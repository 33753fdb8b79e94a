package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's RenderType: a named way of drawing, built from a vertex format, a mode and state shards. */
public class RenderType extends RenderStateShard {
    public final VertexFormat format;
    public final VertexFormat.Mode mode;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
    }

    public static final class CompositeState {
        public final List<RenderStateShard> shards;
        public final boolean outline;

        private CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        /** builder */
        public static Builder m_110628_() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder with(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder m_173292_(RenderStateShard shard) {
                return with(shard);
            }

            public Builder m_110685_(RenderStateShard shard) {
                return with(shard);
            }

            public Builder m_110661_(RenderStateShard shard) {
                return with(shard);
            }

            public Builder m_110687_(RenderStateShard shard) {
                return with(shard);
            }

            public Builder m_110663_(RenderStateShard shard) {
                return with(shard);
            }

            /** createCompositeState */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards), outline);
            }
        }
    }
}
