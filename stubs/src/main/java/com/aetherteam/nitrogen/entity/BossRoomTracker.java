package com.aetherteam.nitrogen.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Nitrogen's BossRoomTracker: a boss's room, its origin, and the players in it during the fight. */
public record BossRoomTracker(Mob boss, Vec3 originCoordinates, AABB roomBounds, List<UUID> dungeonPlayers) {
}
