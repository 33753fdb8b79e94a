package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's BlockState: a named block that is either solid (a full cube) or not. */
public final class BlockState {
    public static final BlockState AIR = new BlockState("air", false);
    public static final BlockState STONE = new BlockState("stone", true);

    public final String name;
    private final boolean solid;

    public BlockState(String name, boolean solid) {
        this.name = name;
        this.solid = solid;
    }

    /** getCollisionShape */
    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    @Override
    public String toString() {
        return name;
    }
}
