/*
 * Mixin accessor exposing the finalTargetPos Vec3 of the king's nested ChargeTargetGoal, read by
 * casting a goal instance to this interface.
 */
package com.belvolia.mixin;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "com.legacy.lost_aether.entity.AerwhaleKingEntity$ChargeTargetGoal", remap = false)
public interface ChargeGoalAccessor {
    @Accessor(value = "finalTargetPos", remap = false)
    Vec3 belvolia$getFinalTargetPos();
}
