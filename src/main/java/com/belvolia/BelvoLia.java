/*
 * Hooks Forge events to rework the Aerwhale King boss on the server side. When a king joins a
 * level, setupKing gives it an arena if it has no dungeon, wraps its own goals in KingGate, adds
 * KingSkillGoal and applies the configured stats. Each living tick updates the king's KingBrain,
 * wakes virtual arenas, holds the king inside and above the arena, and, with ORIGINAL_FX on, plays
 * effects when a state changes by comparing it with last-tick flags kept in the brain. Level ticks
 * advance KingHazards, and server stop clears the static KingHazards and KingBrain state.
 */
package com.belvolia;

import com.belvolia.ai.KingBrain;
import com.belvolia.ai.KingCombat;
import com.belvolia.ai.KingGate;
import com.belvolia.ai.KingHazards;
import com.belvolia.ai.KingSkillGoal;
import com.belvolia.config.KingClientConfig;
import com.belvolia.config.KingConfig;
import com.belvolia.fx.FxType;
import com.belvolia.fx.KingFx;
import com.belvolia.mixin.ChargeGoalAccessor;
import com.belvolia.network.KingNetwork;
import com.aetherteam.nitrogen.entity.BossRoomTracker;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;
import com.legacy.lost_aether.entity.CloudShotEntity;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Aerwhale King rework: wraps the king's own goals in KingGate, adds KingSkillGoal, applies configured
 * stats, builds a virtual arena for kings spawned without a dungeon, and layers extra FX over the
 * original attacks when enabled.
 */
@Mod(BelvoLia.MOD_ID)
public class BelvoLia {
    public static final String MOD_ID = "belvolia";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Boolean key in the king's persistent data, set only at the end of the virtual-arena branch
     * in setupKing and read by isVirtual.
     */
    public static final String VIRTUAL_TAG = MOD_ID + "_virtual";

    /**
     * Nested classes have binary names of the form Outer$Inner, so this prefix matches only goal
     * classes declared inside AerwhaleKingEntity.
     */
    private static final String GOAL_PREFIX = AerwhaleKingEntity.class.getName() + "$";

    /**
     * Registers the common and client config specs, then the network setup on the mod bus and four
     * listeners on the game bus.
     */
    public BelvoLia() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, KingConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, KingClientConfig.SPEC);

        modBus.addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.addListener(this::onJoin);
        MinecraftForge.EVENT_BUS.addListener(this::onLivingTick);
        MinecraftForge.EVENT_BUS.addListener(this::onLevelTick);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStopped);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Network registration is queued with enqueueWork, which runs it on the main thread after
        // the parallel setup phase.
        event.enqueueWork(KingNetwork::register);
    }

    // ---------------------------------------------------------------- setup

    public static boolean isVirtual(AerwhaleKingEntity king) {
        // True only for kings marked by setupKing; other code uses it to treat those kings as
        // having an arena without a dungeon.
        return king.getPersistentData().m_128471_(VIRTUAL_TAG);
    }

    private void onJoin(EntityJoinLevelEvent event) {
        // Client-side joins and a disabled mod skip everything, the FX below included.
        if (!(event.getLevel() instanceof ServerLevel level) || !KingConfig.ENABLED.get()) return;

        // A king joining the level gets the rework's goals and stats.
        if (event.getEntity() instanceof AerwhaleKingEntity king) {
            setupKing(level, king);
            // Returning here means a king is never also checked as a projectile or cloud.
            return;
        }

        // Extra FX on the king's own projectiles and clouds, only when ORIGINAL_FX is on.
        if (!KingConfig.ORIGINAL_FX.get()) return;
        if (event.getEntity() instanceof CloudShotEntity shot
                && shot.m_19749_() instanceof AerwhaleKingEntity) {
            KingFx.shockwave(level, shot.m_20182_(), 2.2f, 8, FxType.CLOUD);
            level.m_8767_(ParticleTypes.f_123796_, shot.m_20185_(), shot.m_20186_(), shot.m_20189_(), 8, 0.4, 0.4, 0.4, 0.08);
        } else if (event.getEntity() instanceof AreaEffectCloud cloud
                && cloud.m_19749_() instanceof AerwhaleKingEntity) {
            Vec3 c = cloud.m_20182_();
            // The shockwave reaches one block past the cloud's radius value, while the danger
            // circle traces the radius itself.
            KingFx.shockwave(level, c.m_82520_(0, 0.1, 0), cloud.m_19743_() + 1f, 12, FxType.SKY);
            KingFx.circle(level, c.m_82520_(0, 0.05, 0), cloud.m_19743_(), 40, FxType.DANGER);
            level.m_8767_(ParticleTypes.f_123759_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_,
                    16, 1.2, 0.2, 1.2, 0.06);
        }
    }

    /**
     * Runs on every join of a king, so each step is written to be repeatable: the arena only when
     * no dungeon is set, the goals only once, the stats simply overwritten.
     */
    private void setupKing(ServerLevel level, AerwhaleKingEntity king) {
        if (king.getDungeon() == null && KingConfig.VIRTUAL_ARENA.get()) {
            // No dungeon: build a virtual arena around the spawn point.
            Vec3 spawn = king.m_20182_();
            // The ground search starts one block above the spawn point, so a king standing on a
            // block can still find that block.
            double floorY = KingCombat.groundY(level, spawn.f_82479_, spawn.f_82480_ + 1.0, spawn.f_82481_);
            // If the ground is more than 40 blocks down (king over a deep drop or void), the floor
            // is placed 12 below spawn instead. For example, spawn y=100 with ground at y=50 gives
            // floor y=88.
            // A floor with no solid block under it is groundY's miss: nothing within its 64 blocks.
            BlockPos under = BlockPos.m_274561_(spawn.f_82479_, floorY - 1.0, spawn.f_82481_);
            if (spawn.f_82480_ - floorY > 40.0 || level.m_8055_(under).m_60812_(level, under).m_83281_()) floorY = spawn.f_82480_ - 12.0;
            BlockPos origin = BlockPos.m_274561_(spawn.f_82479_, floorY, spawn.f_82481_);
            // Boss-room bounds: box sized to the arena radius, reaching from the floor block upward.
            double r = KingConfig.ARENA_RADIUS.get();
            // new AABB(origin) is the one-block box, so inflating by 18 vertically and moving up
            // 17 spans floorY-1 to floorY+36; horizontally, r = 20 gives 41 blocks from x-20 to
            // x+21.
            AABB bounds = new AABB(origin)
                    .m_82377_(r, 18.0, r)
                    .m_82386_(0, 17.0, 0);
            king.setDungeon(new BossRoomTracker(king, Vec3.m_82539_(origin), bounds, new ArrayList<>()));
            // The tag is written after setDungeon, so any king that isVirtual reports true for
            // also has the arena built here.
            king.getPersistentData().m_128379_(VIRTUAL_TAG, true);
        }

        // KingSkillGoal marks a king already set up; without this check a rejoin would add a
        // second skill goal.
        if (king.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof KingSkillGoal)) {
            // Already set up.
        } else {
            // The goal set is copied because goals are removed and added inside the loop, and
            // changing a set while iterating it fails.
            List<WrappedGoal> original = new ArrayList<>(king.f_21345_.m_148105_());
            for (WrappedGoal wrapped : original) {
                String name = wrapped.m_26015_().getClass().getName();
                // Goals from other classes and the king's DoNothingGoal stay unwrapped.
                if (!name.startsWith(GOAL_PREFIX) || name.endsWith("DoNothingGoal")) continue;
                king.f_21345_.m_25363_(wrapped.m_26015_());
                KingGate gate = new KingGate(king, wrapped.m_26015_());
                // The gate takes the wrapped goal's priority, so the order among the king's goals
                // stays the same.
                king.f_21345_.m_25352_(wrapped.m_26012_(), gate);
                // The charge goal's gate is kept in the brain so the charge warning can read the
                // pending target through the mixin accessor.
                if (gate.inner instanceof ChargeGoalAccessor) KingBrain.of(king).chargeGate = gate;
            }
            // The skill goal goes in at priority 1.
            king.f_21345_.m_25352_(1, new KingSkillGoal(king));
        }

        // Configured max health; a king at full health outside a fight is healed to the new maximum.
        AttributeInstance hp = king.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            // The old maximum is read first, so "full health" is judged against it: old max 300 at
            // 300 health with a new max of 500 heals to 500, while 250 health stays 250; 0.01
            // absorbs float error.
            float maxBefore = king.m_21233_();
            hp.m_22100_(KingConfig.MAX_HEALTH.get());
            if (!king.isBossFight() && king.m_21223_() >= maxBefore - 0.01f) {
                king.m_21153_(king.m_21233_());
            }
        }
        AttributeInstance atk = king.m_21051_(Attributes.f_22281_);
        if (atk != null) atk.m_22100_(KingConfig.ATTACK_DAMAGE.get());
    }

    // ---------------------------------------------------------------- tick

    private void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof AerwhaleKingEntity king)
                || !(king.m_9236_() instanceof ServerLevel level)
                || !KingConfig.ENABLED.get()) return;

        KingBrain brain = KingBrain.of(king);
        // The brain is updated before any check below, so busy and the phase fields reflect this
        // tick.
        brain.update(king);

        // Virtual arena: every 10 ticks, try to wake the king on a player in the room.
        if (isVirtual(king) && !king.isBossFight() && king.getDungeon() != null
                && king.f_19797_ % 10 == 0 && level.m_46791_() != Difficulty.PEACEFUL) {
            wakeVirtual(level, king);
        }

        // Arena leash: push the king back toward the room origin when he drifts past the radius.
        if (king.isBossFight() && king.getDungeon() != null && !king.isStunned()) {
            Vec3 origin = king.getDungeon().originCoordinates();
            // Only horizontal distance to the origin counts; height is handled separately below.
            double dx = origin.f_82479_ - king.m_20185_(), dz = origin.f_82481_ - king.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > KingSkillGoal.arenaRadius(king) + 0.5) {
                Vec3 vel = king.m_20184_();
                // The push is a fixed 0.35 horizontal speed toward the origin, with upward speed
                // at least 0.25; dist is past the radius here, so it is never zero.
                king.m_20334_(dx / dist * 0.35, Math.max(vel.f_82480_, 0.25), dz / dist * 0.35);
            }
        }

        // Keep the king from sinking below the arena's floor-center height.
        if (king.isBossFight() && king.getDungeon() != null && !king.isStunned() && !brain.busy) {
            double targetY = KingSkillGoal.floorCenter(king).f_82480_;
            if (king.m_20186_() < targetY - 0.2) {
                // phaseTicks is raised to at least 40 but never lowered.
                brain.phaseTicks = Math.max(brain.phaseTicks, 40);
                Vec3 vel = king.m_20184_();
                // Horizontal speed is kept and the upward speed raised to at least 0.4 until the
                // king is back within 0.2 of the floor-center height.
                king.m_20334_(vel.f_82479_, Math.max(vel.f_82480_, 0.4), vel.f_82481_);
            }
        }

        // ---- FX, only when ORIGINAL_FX is on ----
        if (!KingConfig.ORIGINAL_FX.get()) return;
        Vec3 pos = king.m_20182_();
        // Body yaw is turned from degrees to radians (π/180).
        float yaw = king.f_20883_ * 0.017453292F;
        // Horizontal unit vector the king faces, so subtracting it scaled by 6 gives a point six
        // blocks behind him.
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));

        // Charge warning: mark the path and landing spot once per charge target.
        if (brain.chargeGate != null && !brain.busy) {
            ChargeGoalAccessor charge = (ChargeGoalAccessor) brain.chargeGate.inner;
            Vec3 tgt = charge.belvolia$getFinalTargetPos();
            // A null target resets the flag so the next charge target is warned about again.
            if (tgt == null) {
                brain.chargeWarned = false;
            } else if (!brain.chargeWarned) {
                // The flag is set before the effects so the warning plays once per target, not
                // every tick of the charge.
                brain.chargeWarned = true;
                Vec3 from = KingCombat.onGround(level, pos);
                Vec3 to = KingCombat.onGround(level, tgt);
                KingFx.line(level, from.m_82520_(0, 0.06, 0), to.m_82520_(0, 0.06, 0), 4, 16, FxType.DANGER);
                KingFx.circle(level, to.m_82520_(0, 0.05, 0), 2.5f, 16, FxType.DANGER);
                KingFx.ripple(level, to.m_82520_(0, 0.06, 0), 5f, 0.8f, 14, FxType.DANGER);
                KingFx.beam(level, pos.m_82520_(0, 2.0, 0), tgt.m_82520_(0, 1.0, 0), 0.35f, 0f, 16, FxType.DANGER);
                level.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_12210_.m_203334_(),
                        SoundSource.HOSTILE, 2.0f, 0.6f);
            }
        }

        // Movement to a target while the brain is busy with a skill does not count as a dash.
        boolean dashing = king.hasTargetPos() && !brain.busy;
        // Rising edge: the burst plays only on the first dashing tick.
        if (dashing && !brain.wasDashing) {
            KingFx.shockwave(level, pos.m_82520_(0, 2.0, 0), 6f, 12, FxType.CLOUD);
            KingFx.shake(level, pos, 0.4f, 24f, 10);
            level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_,
                    40, 1.8, 1.2, 1.8, 0.3);
        }
        // Falling edge: the brake effect plays when the dash ends, unless a stun ended it, since
        // the stun has its own burst.
        if (!dashing && brain.wasDashing && !king.isStunned()) {
            Vec3 brake = KingCombat.onGround(level, pos.m_82520_(0, 2.0, 0));
            KingFx.shockwave(level, brake.m_82520_(0, 0.1, 0), 6f, 14, FxType.SKY);
            KingFx.ripple(level, brake.m_82520_(0, 0.08, 0), 7f, 1.0f, 16, FxType.CLOUD);
            level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    30, 2.0, 0.8, 2.0, 0.25);
        }
        // Stored after both edge checks so they compare against the previous tick.
        brain.wasDashing = dashing;

        if (dashing) {
            // Dash trail behind the king, with a periodic ground burst.
            level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1.5, pos.f_82481_,
                    6, 1.6, 0.8, 1.6, 0.05);
            // The trail beam runs from six blocks behind the king up to his position, both two
            // blocks above his feet.
            KingFx.beam(level, pos.m_82546_(forward.m_82490_(6)).m_82520_(0, 2.0, 0),
                    pos.m_82520_(0, 2.0, 0), 1.2f, 0f, 6, FxType.CLOUD);
            // A ground burst on every third tick of the king's tick count.
            if (king.f_19797_ % 3 == 0) {
                KingFx.shockwave(level, KingCombat.onGround(level, pos).m_82520_(0, 0.06, 0), 3.2f, 10, FxType.SKY);
            }
        }

        // Stun: burst on entering the stun, then a ring every 12 ticks while it lasts.
        boolean stunned = king.isStunned();
        if (stunned && !brain.wasStunned) {
            Vec3 slam = KingCombat.onGround(level, pos.m_82520_(0, 2.0, 0));
            KingFx.shockwave(level, slam.m_82520_(0, 0.1, 0), 9f, 16, FxType.CLOUD);
            KingFx.ripple(level, slam.m_82520_(0, 0.08, 0), 12f, 1.2f, 20, FxType.SKY);
            KingFx.column(level, slam, 2.5f, 6f, 20, FxType.CLOUD);
            KingFx.shake(level, slam, 0.8f, 28f, 18);
            level.m_8767_(ParticleTypes.f_123796_, slam.f_82479_, slam.f_82480_ + 0.5, slam.f_82481_,
                    50, 2.5, 0.4, 2.5, 0.2);
            // The counter restarts on entry, so the first gold ring plays on the same tick as the
            // burst.
            brain.stunTicks = 0;
        }
        if (stunned) {
            // Rings play at stun ticks 0, 12, 24 and so on.
            if (brain.stunTicks % 12 == 0) {
                Vec3 base = KingCombat.onGround(level, pos.m_82520_(0, 2.0, 0));
                KingFx.circle(level, base.m_82520_(0, 0.05, 0), 3.5f, 12, FxType.GOLD);
            }
            brain.stunTicks++;
        }
        brain.wasStunned = stunned;

        // Fog channeling: burst across the arena when shooting starts with enough fog time.
        boolean shooting = king.isShooting();
        // The fog burst plays only on the first shooting tick, and only when fog time is at least
        // 400 and an arena exists for floorCenter to use.
        if (shooting && !brain.wasShooting && !brain.busy
                && king.getFogTime() >= 400 && king.getDungeon() != null) {
            Vec3 c = KingSkillGoal.floorCenter(king);
            KingFx.shockwave(level, c.m_82520_(0, 0.1, 0), (float) KingSkillGoal.arenaRadius(king),
                    34, FxType.MIST);
            KingFx.column(level, c, 3, 10, 34, FxType.MIST);
            KingFx.shake(level, c, 0.3f, 30f, 16);
            level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 3.0, pos.f_82481_,
                    60, 2.5, 1.0, 2.5, 0.2);
        }
        // Stored every tick, including ticks where the burst did not play.
        brain.wasShooting = shooting;
    }

    /** Virtual-arena wake: targets a random living, non-creative, non-spectator player in the room
     *  and starts the boss fight. */
    private void wakeVirtual(ServerLevel level, AerwhaleKingEntity king) {
        List<Player> room = level.m_6443_(Player.class, king.getDungeon().roomBounds(),
                p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_());
        // With no eligible player the king stays idle; onLivingTick tries again 10 ticks later.
        if (room.isEmpty()) return;
        // A random index below the list size picks one player as the target.
        king.m_6710_(room.get(king.m_217043_().m_188503_(room.size())));
        // Starting the boss fight ends further wake attempts, because onLivingTick wakes only
        // kings not in a fight.
        king.setBossFight(true);
        level.m_6263_(null, king.m_20185_(), king.m_20186_(), king.m_20189_(),
                SoundEvents.f_12563_, SoundSource.HOSTILE, 0.7f, 2.0f);
        Vec3 center = KingSkillGoal.floorCenter(king);
        // The ripple uses the configured arena radius, not arenaRadius(king).
        KingFx.ripple(level, center.m_82520_(0, 0.1, 0), KingConfig.ARENA_RADIUS.get().floatValue(), 2.0f, 30, FxType.GOLD);
    }

    // ---------------------------------------------------------------- lifecycle

    private void onLevelTick(TickEvent.LevelTickEvent event) {
        // END phase only, so hazards advance once per server level per tick, after the level's own
        // tick.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            KingHazards.tick(level);
        }
    }

    private void onServerStopped(ServerStoppedEvent event) {
        // Both hold static state, so clearing it on stop keeps kings and hazards from one server
        // from reaching the next one started in the same process.
        KingHazards.clear();
        KingBrain.clear();
    }

}
