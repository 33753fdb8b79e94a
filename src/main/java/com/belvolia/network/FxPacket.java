package com.belvolia.network;

import com.belvolia.client.fx.FxManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** One effect sent from the server to nearby clients; see {@link com.belvolia.fx.KingFx} for the field use per type. */
public record FxPacket(int type, double x, double y, double z, float a, float b, float c,
                       float radius, float extra, int duration, int color) {

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(type);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(a);
        buf.writeFloat(b);
        buf.writeFloat(c);
        buf.writeFloat(radius);
        buf.writeFloat(extra);
        buf.writeInt(duration);
        buf.writeInt(color);
    }

    /** Reads the fields in the order encode writes them. */
    public static FxPacket decode(FriendlyByteBuf buf) {
        return new FxPacket(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readInt(), buf.readInt());
    }

    /** Hands the packet to the client's effects on the main thread. */
    public static void handle(FxPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> FxManager.accept(packet));
        ctx.get().setPacketHandled(true);
    }
}
