package net.minecraft.world.item;

import java.util.Set;

import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** Stand-in for Minecraft's ItemStack: a named item and the tool actions it can perform. */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", Set.of());
    public static final ItemStack SHIELD = new ItemStack("shield", Set.of(ToolActions.SHIELD_BLOCK));

    private final String name;
    private final Set<ToolAction> actions;

    public ItemStack(String name, Set<ToolAction> actions) {
        this.name = name;
        this.actions = actions;
    }

    /** isEmpty */
    public boolean m_41619_() {
        // Only EMPTY itself is empty here; Minecraft also counts air and zero-count stacks.
        return this == EMPTY;
    }

    public boolean canPerformAction(ToolAction action) {
        return actions.contains(action);
    }

    @Override
    public String toString() {
        return name;
    }
}
