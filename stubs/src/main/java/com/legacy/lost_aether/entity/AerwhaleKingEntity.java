package com.legacy.lost_aether.entity;

import com.aetherteam.nitrogen.entity.BossRoomTracker;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for The Lost Aether's Aerwhale King, with a plain AI of his own: he charges at his target (a
 * hit is his regular attack, a miss slams into the floor and stuns him 60 ticks), shoots cloud shots,
 * sprays fog, and does nothing while stunned or out of a fight. A raised shield meeting his regular attack
 * stuns him too. He takes damage x0.3 and at most 5 a hit, at most 18 a hit while stunned, and none from
 * projectiles. A player's hit starts the fight in his room; the fight ends, and reset() runs, when no
 * player is left in it.
 */
public class AerwhaleKingEntity extends Mob {
    private static final BlockState SONGSTONE = new BlockState("songstone", true);
    private static final int STUN_TICKS = 60;

    private BossRoomTracker dungeon;
    private boolean bossFight, stunned, shooting, posTargetted;
    private int stunTime, fogTime;

    public AerwhaleKingEntity(Level level) {
        super(level, 4.0F, 3.5F, Map.of(Attributes.f_22276_, 500.0, Attributes.f_22281_, 15.0));
        gravity = false;
        f_21345_.m_25352_(0, new DoNothingGoal());
        f_21345_.m_25352_(2, new ChargeTargetGoal());
        f_21345_.m_25352_(3, new ShootCloudsGoal());
        f_21345_.m_25352_(4, new SprayFogGoal());
    }

    public BossRoomTracker getDungeon() {
        return dungeon;
    }

    public void setDungeon(BossRoomTracker dungeon) {
        this.dungeon = dungeon;
    }

    public boolean isBossFight() {
        return bossFight;
    }

    public void setBossFight(boolean bossFight) {
        this.bossFight = bossFight;
    }

    public boolean isStunned() {
        return stunned;
    }

    public void setStunned(boolean stunned) {
        this.stunned = stunned;
    }

    public void setStunTime(int stunTime) {
        this.stunTime = stunTime;
    }

    public boolean isShooting() {
        return shooting;
    }

    public boolean hasTargetPos() {
        return posTargetted;
    }

    public void setPosTargetted(boolean posTargetted) {
        this.posTargetted = posTargetted;
    }

    public int getFogTime() {
        return fogTime;
    }

    public void setFogTime(int fogTime) {
        this.fogTime = fogTime;
    }

    /** Ends the fight: back to full health, and the room's songstone placed back at its origin. */
    public void reset() {
        bossFight = false;
        stunned = false;
        stunTime = 0;
        posTargetted = false;
        m_6710_(null);
        m_21153_(m_21233_());
        if (dungeon != null) {
            Vec3 o = dungeon.originCoordinates();
            m_9236_().m_46597_(BlockPos.m_274561_(o.f_82479_, o.f_82480_, o.f_82481_), SONGSTONE);
        }
    }

    /** hurt */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268524_)) return false;
        if (source.m_7639_() instanceof Player player && !bossFight && dungeon != null) {
            bossFight = true;
            m_6710_(player);
        }
        amount = stunned ? Math.min(amount, 18.0F) : Math.min(amount * 0.3F, 5.0F);
        return super.m_6469_(source, amount);
    }

    /** doHurtTarget: a raised shield stuns him instead */
    @Override
    public boolean m_7327_(Entity target) {
        if (target instanceof Player player && player.m_21254_()) {
            stun();
            return false;
        }
        return super.m_7327_(target);
    }

    private void stun() {
        stunned = true;
        stunTime = STUN_TICKS;
    }

    @Override
    public void tick() {
        f_19794_ = false;
        super.tick();
    }

    /** customServerAiStep: stun and fog count down; the room's players are tracked during the fight. */
    @Override
    protected void m_8024_() {
        if (stunTime > 0 && --stunTime == 0) stunned = false;
        if (fogTime > 0) fogTime--;
        if (bossFight && dungeon != null) {
            List<Player> room = m_9236_().m_6443_(Player.class, dungeon.roomBounds(),
                    p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_());
            dungeon.dungeonPlayers().clear();
            room.forEach(p -> dungeon.dungeonPlayers().add(p.getUUID()));
            if (room.isEmpty()) {
                reset();
            } else if (m_5448_() == null || !room.contains(m_5448_())) {
                m_6710_(room.get(m_217043_().m_188503_(room.size())));
            }
        }
    }

    private boolean canAct() {
        return bossFight && !stunned && m_5448_() != null && m_5448_().m_6084_();
    }

    /** Holds him still while stunned (down on the floor) or out of a fight. */
    class DoNothingGoal extends Goal {
        DoNothingGoal() {
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return stunned || !bossFight;
        }

        @Override
        public void m_8037_() {
            m_20334_(0, stunned ? -0.5 : 0, 0);
        }
    }

    /** Dashes at where the target stood; touching the target hits it, reaching the spot without it slams and stuns. */
    class ChargeTargetGoal extends Goal {
        private Vec3 finalTargetPos;
        private int ticks, cooldown;

        ChargeTargetGoal() {
            m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            return canAct() && !shooting;
        }

        @Override
        public void m_8056_() {
            finalTargetPos = m_5448_().m_20182_();
            posTargetted = true;
            ticks = 0;
        }

        @Override
        public boolean m_8045_() {
            return finalTargetPos != null && !stunned && ticks < 80;
        }

        @Override
        public void m_8037_() {
            ticks++;
            LivingEntity target = m_5448_();
            if (target != null && m_20191_().m_82400_(0.5).m_82381_(target.m_20191_())) {
                m_7327_(target);
                finalTargetPos = null;
                return;
            }
            Vec3 to = finalTargetPos.m_82546_(m_20182_());
            if (to.m_82553_() < 1.5) {
                stun();
                finalTargetPos = null;
                return;
            }
            m_20256_(to.m_82541_().m_82490_(Math.min(1.2, to.m_82553_())));
        }

        @Override
        public void m_8041_() {
            finalTargetPos = null;
            posTargetted = false;
            cooldown = 40;
        }
    }

    /** Fires three cloud shots at the target, ten ticks apart. */
    class ShootCloudsGoal extends Goal {
        private int ticks, cooldown = 60;

        @Override
        public boolean m_8036_() {
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            return canAct() && !posTargetted;
        }

        @Override
        public void m_8056_() {
            shooting = true;
            ticks = 0;
        }

        @Override
        public boolean m_8045_() {
            return ticks < 30 && canAct();
        }

        @Override
        public void m_8037_() {
            if (ticks++ % 10 != 0) return;
            CloudShotEntity shot = new CloudShotEntity(m_9236_(), AerwhaleKingEntity.this);
            Vec3 from = m_20182_().m_82520_(0, 2, 0);
            shot.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
            shot.m_20256_(m_5448_().m_20182_().m_82520_(0, 1, 0).m_82546_(from).m_82541_().m_82490_(0.8));
            m_9236_().m_7967_(shot);
        }

        @Override
        public void m_8041_() {
            shooting = false;
            cooldown = 80;
        }
    }

    /** Sprays a fog cloud where he is and clouds the room for 600 ticks. */
    class SprayFogGoal extends Goal {
        private int cooldown = 200;

        @Override
        public boolean m_8036_() {
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            return canAct() && !posTargetted && !shooting;
        }

        @Override
        public void m_8056_() {
            AreaEffectCloud cloud = new AreaEffectCloud(m_9236_(), AerwhaleKingEntity.this, 3.0F, 200);
            cloud.m_6034_(m_20185_(), m_20186_(), m_20189_());
            m_9236_().m_7967_(cloud);
            fogTime = 600;
            cooldown = 300;
        }

        @Override
        public boolean m_8045_() {
            return false;
        }
    }
}
