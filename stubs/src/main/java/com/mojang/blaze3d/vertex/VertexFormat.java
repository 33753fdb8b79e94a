package com.mojang.blaze3d.vertex;

/** Stand-in for Mojang's VertexFormat. */
public record VertexFormat(String name) {
    public enum Mode {
        LINES, TRIANGLES, QUADS
    }
}
