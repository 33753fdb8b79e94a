package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Camera: where the frame is seen from, and at which angles. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    public float yaw, pitch, roll;

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    public void setup(Vec3 position, float yaw, float pitch, float roll) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }
}
