// Stand-in for Minecraft's VertexConsumer: takes vertices element by element and counts each finished one.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class VertexConsumer {
    private static final int UV = 1, OVERLAY = 2, LIGHT = 4, NORMAL = 8, COLOR = 16;
    private final int needed;
    private int vertices, filled;
    private boolean begun;

    public VertexConsumer(boolean textured) {
        needed = textured ? COLOR | UV | OVERLAY | LIGHT | NORMAL : COLOR;
    }

    /**
     * The coordinates and matrix are ignored here, as are the values given to each element method
     * below; the stub only records which elements a vertex got, while Minecraft's consumers write
     * the values into a buffer.
     */
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        if (begun) throw new IllegalStateException("vertex started before the last one ended");
        begun = true;
        filled = 0;
        return this;
    }

    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return fill(COLOR);
    }

    public VertexConsumer m_7421_(float u, float v) {
        return fill(UV);
    }

    public VertexConsumer m_86008_(int overlay) {
        return fill(OVERLAY);
    }

    public VertexConsumer m_85969_(int light) {
        return fill(LIGHT);
    }

    public VertexConsumer m_5601_(float x, float y, float z) {
        return fill(NORMAL);
    }

    public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        return fill(NORMAL);
    }

    public void m_5752_() {
        if (!begun) throw new IllegalStateException("vertex ended before it started");
        if ((filled & needed) != needed) throw new IllegalStateException("vertex is missing elements of its format");
        begun = false;
        vertices++;
    }

    public int vertices() {
        return vertices;
    }

    private VertexConsumer fill(int element) {
        if (!begun) throw new IllegalStateException("vertex element given outside a vertex");
        filled |= element;
        return this;
    }
}
