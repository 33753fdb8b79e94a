package net.minecraftforge.common;

/** Stand-in for Forge's ToolActions. */
public final class ToolActions {
    public static final ToolAction SHIELD_BLOCK = new ToolAction("shield_block");

    private ToolActions() {
    }
}
