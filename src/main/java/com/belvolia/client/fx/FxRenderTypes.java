/*
 * Defines the two render types that FxManager draws into. They share the name prefix, vertex
 * format, quad mode, 8192 buffer size and flags, and differ only in the second state shard. The
 * class extends RenderType so those inherited shard fields can be named without qualification.
 */
package com.belvolia.client.fx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public final class FxRenderTypes extends RenderType {
    public static final RenderType FX = RenderType.m_173215_(
            "belvolia_fx",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            8192,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_)
                    .m_110691_(false));

    /**
     * Used only for beams; every other effect goes through FX.
     */
    public static final RenderType GLOW = RenderType.m_173215_(
            "belvolia_glow",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            8192,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_)
                    .m_110691_(false));

    /**
     * Only forwards its arguments to the RenderType constructor; the two types above are built by
     * the static factory instead.
     */
    private FxRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
                          boolean sort, Runnable setup, Runnable clear) {
        super(name, format, mode, size, crumbling, sort, setup, clear);
    }
}
