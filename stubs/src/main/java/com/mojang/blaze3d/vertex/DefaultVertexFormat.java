/*
 * The format carries only a name, with no vertex elements.
 */
package com.mojang.blaze3d.vertex;

/** Stand-in for Mojang's DefaultVertexFormat. */
public final class DefaultVertexFormat {
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");

    private DefaultVertexFormat() {
    }
}
