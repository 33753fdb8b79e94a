/*
 * Changes AerwhaleKingEntity behaviour through five hooks: keeping reset from placing a block for
 * kings BelvoLia.isVirtual reports, letting config decide whether one tag check in hurt can pass,
 * holding the king's f_19794_ flag set while a skill runs or phase ticks remain, and swapping
 * hurt's damage constants when the damage cap is off. The hooks read KingConfig on every call and
 * share per-entity state through KingBrain.of.
 */
package com.belvolia.mixin;

import com.belvolia.BelvoLia;
import com.belvolia.ai.KingBrain;
import com.belvolia.config.KingConfig;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AerwhaleKingEntity.class, remap = false)
public abstract class AerwhaleKingEntityMixin {

    /** 虚拟实例在 reset() 中不放置方块。 */
    @Redirect(
            method = "reset",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;setBlockAndUpdate(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z",
                    remap = true))
    private boolean belvolia$skipSongstone(Level level, BlockPos pos, BlockState state) {
        // A virtual king gets false without the level being touched; any other king goes through
        // m_46597_ with the same position and state.
        if (BelvoLia.isVirtual((AerwhaleKingEntity) (Object) this)) return false;
        return level.m_46597_(pos, state);
    }

    /**
     * Every tag check inside hurt passes through here, so only the f_268524_ tag is ever altered;
     * other tags go straight to m_269533_.
     */
    @Redirect(
            method = "hurt",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/damagesource/DamageSource;is(Lnet/minecraft/tags/TagKey;)Z"),
            remap = true)
    private boolean belvolia$projectileImmunity(DamageSource source, TagKey<DamageType> tag) {
        // Forced to false only when all three hold: the tag is f_268524_, PROJECTILE_IMMUNE is
        // off, and the source's m_7639_ is not this king; if the king is its own m_7639_, the
        // normal check still runs.
        if (tag == DamageTypeTags.f_268524_
                && !KingConfig.PROJECTILE_IMMUNE.get()
                && source.m_7639_() != (AerwhaleKingEntity) (Object) this) {
            return false;
        }
        return source.m_269533_(tag);
    }

    /** 技能期间开启无碰撞；相位计时在升至地牢原点上方 2 格后结束，眩晕时清零。 */
    @Inject(method = "customServerAiStep", at = @At("TAIL"), remap = true)
    private void belvolia$skillPhasing(CallbackInfo ci) {
        AerwhaleKingEntity king = (AerwhaleKingEntity) (Object) this;
        // Does nothing when the level's m_5776_ is true or the king has no dungeon, since the
        // height cut-off below needs the dungeon origin.
        if (king.m_9236_().m_5776_() || king.getDungeon() == null) return;
        KingBrain brain = KingBrain.of(king);
        // Stun is checked first, so a stunned king loses any remaining phase ticks even while
        // brain.busy is set, and f_19794_ is left untouched this tick.
        if (king.isStunned()) {
            brain.phaseTicks = 0;
            return;
        }
        // While busy, phaseTicks is neither counted down nor cleared, so a countdown pauses for
        // the whole skill.
        if (brain.busy) {
            king.f_19794_ = true;
            return;
        }
        if (brain.phaseTicks <= 0) return;
        // The count drops before the height test, so the tick that crosses the limit still sets
        // the flag: with phaseTicks 3 and origin y 64, the flag is set for at most 3 ticks and the
        // count is zeroed once m_20186_ exceeds 66.
        king.f_19794_ = true;
        brain.phaseTicks--;
        if (king.m_20186_() > king.getDungeon().originCoordinates().f_82480_ + 2.0D) {
            brain.phaseTicks = 0;
        }
    }

    /** 关闭伤害上限时取消原版伤害缩放。 */
    @ModifyConstant(method = "hurt", constant = @Constant(floatValue = 0.3f), remap = true)
    private float belvolia$damageScale(float value) {
        // With the cap on, hurt keeps its literal 0.3f; with it off, hurt sees 1f there instead.
        return KingConfig.DAMAGE_CAP.get() ? value : 1f;
    }

    @ModifyConstant(method = "hurt", constant = {@Constant(floatValue = 5.0f), @Constant(floatValue = 18.0f)}, remap = true)
    private float belvolia$damageLimit(float value) {
        // Both 5.0f and 18.0f literals in hurt keep their values while DAMAGE_CAP is on and become
        // Float.MAX_VALUE when it is off, checked anew on each hurt call.
        return KingConfig.DAMAGE_CAP.get() ? value : Float.MAX_VALUE;
    }
}
