package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Stand-in for Minecraft's client: the level is set while a player is connected, and the host drives its
 * ticks and frames, which post the client events a real frame posts, viewed from the connected player.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** level */
    public Level f_91073_;
    /** The player this client plays as. */
    public ServerPlayer player;
    public final Camera camera = new Camera();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private boolean paused;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** isPaused */
    public boolean m_91104_() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public void connect(ServerPlayer player) {
        this.player = player;
        f_91073_ = player.m_9236_();
    }

    public void disconnect() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player = null;
        f_91073_ = null;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame from the player's eyes: the camera angles, then the level's render stages. */
    public void render(float partialTick) {
        if (player == null) return;
        camera.setup(player.m_20182_().m_82520_(0, 1.62, 0), player.m_146908_(), player.m_146909_(), 0);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick,
                camera.yaw, camera.pitch, camera.roll);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setup(camera.m_90583_(), angles.getYaw(), angles.getPitch(), angles.getRoll());
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ALL) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera, partialTick));
        }
    }
}
