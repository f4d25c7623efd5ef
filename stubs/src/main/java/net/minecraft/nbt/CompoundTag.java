// Stand-in for Minecraft's CompoundTag: named values (persistent data, item tags).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128379_(String key, boolean v) { values.put(key, v); }

    public void m_128347_(String key, double v) { values.put(key, v); }

    public void m_128359_(String key, String v) { values.put(key, v); }

    public boolean m_128471_(String key) {
        Object v = values.get(key);
        return v instanceof Boolean b ? b : v instanceof Number n && n.doubleValue() != 0;
    }

    public double getDouble(String key) {
        Object v = values.get(key);
        return v instanceof Number n ? n.doubleValue() : 0.0;
    }

    public String m_128461_(String key) {
        Object v = values.get(key);
        return v instanceof String s ? s : "";
    }

    public void m_128473_(String key) { values.remove(key); }

    public boolean m_128456_() { return values.isEmpty(); }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.m_6426_() : v));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(',');
            sb.append(k).append(':');
            // Values print plainly here (true, 2.0), while Minecraft's text form writes them as 1b
            // and 2.0d.
            if (v instanceof String s) sb.append('"').append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            else sb.append(v);
        });
        return sb.append('}').toString();
    }
}
