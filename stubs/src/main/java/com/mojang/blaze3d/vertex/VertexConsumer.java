package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Stand-in for Mojang's VertexConsumer: position through a matrix, color, end of vertex. */
public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    /** color */
    VertexConsumer m_85950_(float r, float g, float b, float a);

    /** endVertex */
    void m_5752_();
}
