package com.belvolia.ai;

import com.belvolia.config.KingConfig;
import com.aetherteam.aether.entity.monster.AbstractWhirlwind;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ToolActions;

/**
 * Combat helpers shared by the King's skills and its arena hazards: enemy
 * detection, damage, shield handling and launches.
 */
public final class KingCombat {
    private KingCombat() {
    }

    /**
     * The King fights every living entity except other Kings, whirlwinds, and
     * creative or spectator players.
     */
    public static boolean isValidTarget(Entity entity) {
        // Dead or non-living entities are rejected before any type check.
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
            return false;
        }
        if (entity instanceof AerwhaleKingEntity || entity instanceof AbstractWhirlwind) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        return true;
    }

    /** Every valid target inside a sphere around the given point. */
    public static List<LivingEntity> enemies(Level level, Vec3 center, double range) {
        AABB box = new AABB(center, center).m_82400_(range);
        // The box is only a coarse filter; the squared distance to each target's mid-height makes
        // the sphere. Range 4 gives a limit of 16.
        double r2 = range * range;
        return level.m_6443_(LivingEntity.class, box,
                e -> isValidTarget(e) && e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82557_(center) <= r2);
    }

    /** Every valid target inside an arbitrary box. */
    public static List<LivingEntity> enemiesIn(Level level, AABB box) {
        return level.m_6443_(LivingEntity.class, box, KingCombat::isValidTarget);
    }

    /**
     * The attacker's {@code ATTACK_DAMAGE} attribute, or the configured
     * attack damage when it has none.
     */
    public static double attack(LivingEntity attacker) {
        // The fallback applies only when the attacker lacks the attribute entirely, not when its
        // value is zero.
        return attacker.m_21051_(Attributes.f_22281_) == null
                ? KingConfig.ATTACK_DAMAGE.get()
                : attacker.m_21133_(Attributes.f_22281_);
    }

    /**
     * Hurts the target through the King's mob-attack damage source; amounts
     * of zero or less do nothing. Returns whether the hit registered.
     */
    public static boolean strike(AerwhaleKingEntity king, LivingEntity target, float amount) {
        if (amount <= 0) {
            return false;
        }
        return target.m_6469_(king.m_269291_().m_269333_(king), amount);
    }

    /**
     * When the target is a player holding up a shield, the King performs its
     * regular attack on that player instead. Returns true when the shield met
     * the ram.
     */
    public static boolean ramShielded(AerwhaleKingEntity king, LivingEntity target) {
        // The used item must be non-empty and support SHIELD_BLOCK; any other raised item does not
        // count.
        if (target instanceof Player player
                && player.m_21254_()
                && !player.m_21211_().m_41619_()
                && player.m_21211_().canPerformAction(ToolActions.SHIELD_BLOCK)) {
            king.m_7327_(player);
            return true;
        }
        return false;
    }

    /** Knockback resistance clamped to a 0-1 factor. */
    public static double resistFactor(LivingEntity target) {
        double res = target.m_21051_(Attributes.f_22278_) == null ? 0 : target.m_21133_(Attributes.f_22278_);
        // Resistance 0.6 leaves 0.4 of the launch. Values above 1 give 0, and negative ones are
        // held at 1.
        return Mth.m_14008_(1.0 - res, 0.0, 1.0);
    }

    /**
     * Launches the target along the attack direction (horizontal), scaled by
     * knockback resistance and the config multiplier, with the upward speed
     * capped. Full resistance means no launch.
     */
    public static void push(LivingEntity target, Vec3 dir, double strength, double up) {
        double factor = resistFactor(target) * KingConfig.KNOCKBACK_MULTIPLIER.get();
        // Also skips when the config multiplier is zero or negative.
        if (factor <= 0) {
            return;
        }
        Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
        // A nearly vertical direction is left unnormalized, so it adds almost no horizontal push
        // instead of dividing by zero.
        if (flat.m_82556_() > 1e-6) {
            flat = flat.m_82541_();
        }
        Vec3 add = flat.m_82490_(strength * factor);
        // Adds to the current velocity rather than replacing it. Strength 2 at factor 0.5 adds 1
        // horizontally.
        Vec3 vel = target.m_20184_().m_82520_(add.f_82479_, up * factor, add.f_82481_);
        double maxUp = KingConfig.MAX_LAUNCH_VELOCITY.get();
        // Only upward speed is capped; falling speed is left alone.
        if (vel.f_82480_ > maxUp) {
            vel = new Vec3(vel.f_82479_, maxUp, vel.f_82481_);
        }
        target.m_20256_(vel);
        target.f_19812_ = true;
        if (target instanceof ServerPlayer) {
            // Makes the server send the new velocity to the player's client.
            target.f_19864_ = true;
        }
    }

    /**
     * Y just above the first block with a collision shape at or below the
     * given point, searching 64 blocks down; 20 below the start otherwise.
     */
    public static double groundY(Level level, double x, double fromY, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.m_14107_(x), Mth.m_14107_(fromY), Mth.m_14107_(z));
        // The search stops after 64 blocks, so a point over empty space ends quickly.
        for (int i = 0; i < 64; i++) {
            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (!shape.m_83281_()) {
                return pos.m_123342_() + 1.0;
            }
            pos.m_122184_(0, -1, 0);
        }
        return fromY - 20.0;
    }

    /** The position snapped to the surface below it. */
    public static Vec3 onGround(Level level, Vec3 p) {
        // Starting one block up lets a point sunk up to a block into the floor still land on top.
        return new Vec3(p.f_82479_, groundY(level, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_), p.f_82481_);
    }
}
