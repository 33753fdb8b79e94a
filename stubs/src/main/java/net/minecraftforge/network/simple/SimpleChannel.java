package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Stand-in for Forge's SimpleChannel. A packet sent to a target is recorded by each of its players; for the
 * player whose client is this game's, it goes through the registered encoder, decoder and handler.
 */
public class SimpleChannel {
    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        // The index and direction are ignored; Forge uses the index as the packet's discriminator
        // on the wire.
        messages.put(type, new Message<>(encoder, decoder, handler));
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> codec = (Message<M>) messages.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message on " + name + ": " + message.getClass());
        for (ServerPlayer player : target.players()) {
            player.received.add(message);
            // Only the local player's copy is encoded, decoded and handled; every other target
            // player just records the message object.
            if (player != Minecraft.m_91087_().player) continue;
            FriendlyByteBuf buf = new FriendlyByteBuf();
            codec.encoder().accept(message, buf);
            NetworkEvent.Context context = new NetworkEvent.Context();
            codec.handler().accept(codec.decoder().apply(buf), () -> context);
        }
    }
}
