/*
 * Creates the mod's single network channel and sends effect packets from the server to nearby
 * clients. register must run before sendNear, so that FxPacket has message id 0 on CHANNEL.
 */
package com.belvolia.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** SimpleChannel 注册与发送。客户端仅处理 {@link FxPacket}，服务端只发送。 */
public final class KingNetwork {
    private static final String VERSION = "1";
    /**
     * Both sides report VERSION and accept only an exactly equal string, so a peer reporting
     * anything other than "1" is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("belvolia", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    private KingNetwork() {}

    public static void register() {
        CHANNEL.registerMessage(0, FxPacket.class, FxPacket::encode, FxPacket::decode,
                FxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Targets players in the level's dimension within range blocks of (x, y, z); the packet must
     * be a type registered on CHANNEL, which here is only FxPacket.
     */
    public static void sendNear(ServerLevel level, double x, double y, double z, double range, Object packet) {
        CHANNEL.send(PacketDistributor.NEAR.with(() ->
                new PacketDistributor.TargetPoint(x, y, z, range, level.m_46472_())), packet);
    }
}
