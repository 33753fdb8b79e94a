package net.minecraft.network;

import java.nio.ByteBuffer;

/** Stand-in for Minecraft's FriendlyByteBuf: a growable big-endian byte buffer with separate read and write positions. */
public class FriendlyByteBuf {
    private ByteBuffer data = ByteBuffer.allocate(64);
    private int readIndex;

    private ByteBuffer room(int bytes) {
        if (data.remaining() < bytes) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(data.capacity() * 2, data.position() + bytes));
            bigger.put(data.flip());
            data = bigger;
        }
        return data;
    }

    public FriendlyByteBuf writeInt(int v) {
        room(4).putInt(v);
        return this;
    }

    public FriendlyByteBuf writeFloat(float v) {
        room(4).putFloat(v);
        return this;
    }

    public FriendlyByteBuf writeDouble(double v) {
        room(8).putDouble(v);
        return this;
    }

    private int advance(int bytes) {
        if (readIndex + bytes > data.position()) throw new IndexOutOfBoundsException("read past the written bytes");
        readIndex += bytes;
        return readIndex - bytes;
    }

    public int readInt() {
        return data.getInt(advance(4));
    }

    public float readFloat() {
        return data.getFloat(advance(4));
    }

    public double readDouble() {
        return data.getDouble(advance(8));
    }

    public int readableBytes() {
        return data.position() - readIndex;
    }
}
