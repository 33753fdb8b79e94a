package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Stand-in for Forge's PacketDistributor: picks the players a packet goes to. */
public class PacketDistributor<T> {
    /** The players in the point's dimension closer than its radius. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(p ->
            ServerLevel.players(p.dim).stream().filter(pl -> {
                double dx = pl.m_20185_() - p.x, dy = pl.m_20186_() - p.y, dz = pl.m_20189_() - p.z;
                return dx * dx + dy * dy + dz * dz < p.r2 * p.r2;
            }).toList());

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> target) {
        // Players are fixed here when with() runs, whereas Forge looks them up only when the
        // packet is sent.
        return new PacketTarget(players.apply(target.get()));
    }

    public record PacketTarget(List<ServerPlayer> players) {
    }

    public static final class TargetPoint {
        public final double x, y, z, r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }
}
