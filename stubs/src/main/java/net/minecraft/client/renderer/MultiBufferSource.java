package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for Minecraft's MultiBufferSource. */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /**
     * Records the vertices each render type is given (position after the pose matrix, then r, g, b, a);
     * endBatch draws what a type holds, and the drawn vertices are kept until clear().
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<float[]>> building = new HashMap<>();
        private final Map<RenderType, List<float[]>> drawn = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Asking for another type never ends the previous type's batch here, unlike the game's
            // BufferSource, which draws the last non-fixed type when the type changes; here each
            // type's vertices wait for their own endBatch.
            List<float[]> vertices = building.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                private final float[] vertex = new float[7];

                @Override
                public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                    Vector3f p = pose.transformPosition(new Vector3f(x, y, z));
                    vertex[0] = p.x;
                    vertex[1] = p.y;
                    vertex[2] = p.z;
                    return this;
                }

                @Override
                public VertexConsumer m_85950_(float r, float g, float b, float a) {
                    vertex[3] = r;
                    vertex[4] = g;
                    vertex[5] = b;
                    vertex[6] = a;
                    return this;
                }

                @Override
                public void m_5752_() {
                    vertices.add(vertex.clone());
                }
            };
        }

        /** endBatch */
        public void m_109912_(RenderType type) {
            List<float[]> batch = building.remove(type);
            if (batch != null) drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(batch);
        }

        public List<float[]> drawn(RenderType type) {
            return drawn.getOrDefault(type, List.of());
        }

        public void clear() {
            drawn.clear();
        }
    }
}
