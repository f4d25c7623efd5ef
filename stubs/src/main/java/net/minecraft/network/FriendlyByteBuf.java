// Stand-in for Minecraft's FriendlyByteBuf: a Netty buffer with var-ints, strings and UUIDs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
        return this;
    }

    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = buf.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf m_130070_(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /**
     * Neither string method checks length here, while Minecraft's string write and read reject
     * more than 32767 characters.
     */
    public String m_130277_() {
        byte[] bytes = new byte[m_130242_()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(buf.readLong(), buf.readLong()); }

    public void writeByte(int v) { buf.writeByte(v); }

    public byte readByte() { return buf.readByte(); }

    public void writeBoolean(boolean v) { buf.writeBoolean(v); }

    public boolean readBoolean() { return buf.readBoolean(); }

    public void writeFloat(float v) { buf.writeFloat(v); }

    public float readFloat() { return buf.readFloat(); }

    public void writeDouble(double v) { buf.writeDouble(v); }

    public double readDouble() { return buf.readDouble(); }
}
