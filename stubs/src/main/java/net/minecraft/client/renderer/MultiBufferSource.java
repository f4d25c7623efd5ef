// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<String, VertexConsumer> batch = new LinkedHashMap<>();
        private final Map<String, Map<String, Integer>> drawn = new LinkedHashMap<>();
        private String section = "";

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return batch.computeIfAbsent(type.describe(), k -> new VertexConsumer(type.textured()));
        }

        public void m_109911_() {
            Map<String, Integer> counts = drawn.computeIfAbsent(section, s -> new LinkedHashMap<>());
            batch.forEach((type, vc) -> {
                if (vc.vertices() > 0) counts.merge(type, vc.vertices(), Integer::sum);
            });
            batch.clear();
        }

        public void section(String label) {
            m_109911_();
            section = label;
        }

        public List<String> report() {
            m_109911_();
            List<String> lines = new ArrayList<>();
            drawn.forEach((label, counts) -> counts.forEach((type, n) ->
                    lines.add((label.isEmpty() ? "" : label + ": ") + type + " " + n + " vertices")));
            drawn.clear();
            section = "";
            return lines;
        }
    }
}
