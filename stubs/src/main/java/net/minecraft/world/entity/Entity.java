package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Entity: position, velocity, rotation, id, box and persistent data, and a plain
 * motion: each tick it moves by its velocity, lands on solid blocks unless noPhysics is set, then drag and
 * gravity act.
 */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final int id = NEXT_ID.incrementAndGet();
    protected Level level;
    private final RandomSource random;
    private final float width, height;
    private final CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    protected boolean onGround, removed, gravity = true;
    /** noPhysics */
    public boolean f_19794_;
    /** tickCount */
    public int f_19797_;
    /** hasImpulse */
    public boolean f_19812_;
    /** hurtMarked */
    public boolean f_19864_;

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
        // The entity's random is seeded from the level's random, so runs repeat for one level
        // seed; the game gives each entity an unseeded source.
        this.random = new RandomSource(level.f_46441_.m_188503_(Integer.MAX_VALUE));
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 v) {
        deltaMovement = v;
    }

    public void m_20334_(double vx, double vy, double vz) {
        m_20256_(new Vec3(vx, vy, vz));
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /**
     * This only sets the flag, while the game's discard also records a removal reason and notifies
     * the level.
     */
    public void discard() {
        removed = true;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** getLookAngle, from pitch and yaw */
    public Vec3 m_20154_() {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosPitch = Mth.m_14089_(pitch);
        return new Vec3(Mth.m_14031_(yaw) * cosPitch, -Mth.m_14031_(pitch), Mth.m_14089_(yaw) * cosPitch);
    }

    /** getBbHeight */
    public float m_20206_() {
        return height;
    }

    /** getBoundingBox: width wide around the feet, height tall */
    public AABB m_20191_() {
        double h = width / 2.0;
        return new AABB(x - h, y, z - h, x + h, y + height, z + h);
    }

    /** distanceToSqr */
    public double m_20238_(Vec3 p) {
        return m_20182_().m_82557_(p);
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) m_20182_().m_82554_(other.m_20182_());
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float pitch) {
        xRot = pitch;
    }

    /** damageSources */
    public DamageSources m_269291_() {
        return DAMAGE_SOURCES;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return random;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** hurt: plain entities take no damage */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /**
     * A plain entity moves by its velocity every tick here, while the game's base Entity tick does
     * not move it.
     */
    public void tick() {
        move();
    }

    /** Moves by the velocity, landing on the first solid block passed on the way down; then drag and gravity. */
    protected void move() {
        // Only the column under the destination is checked, and only while falling; walls and
        // ceilings are ignored, and any block with a collision shape counts as a full cube, unlike
        // the game's collision.
        Vec3 v = deltaMovement;
        double nx = x + v.f_82479_, ny = y + v.f_82480_, nz = z + v.f_82481_;
        onGround = false;
        if (!f_19794_ && v.f_82480_ <= 0) {
            int bx = Mth.m_14107_(nx), bz = Mth.m_14107_(nz);
            for (int by = Mth.m_14107_(y); by >= Mth.m_14107_(ny - 1.0E-7); by--) {
                BlockPos pos = new BlockPos(bx, by, bz);
                if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                    if (by + 1 >= ny) {
                        ny = by + 1;
                        onGround = true;
                        v = new Vec3(v.f_82479_, 0, v.f_82481_);
                    }
                    break;
                }
            }
        }
        m_6034_(nx, ny, nz);
        double drag = onGround ? 0.546 : 0.91;
        double vy = gravity ? (v.f_82480_ - 0.08) * 0.98 : v.f_82480_ * 0.91;
        deltaMovement = new Vec3(v.f_82479_ * drag, vy, v.f_82481_ * drag);
    }
}
