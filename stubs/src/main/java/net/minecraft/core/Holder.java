package net.minecraft.core;

/** Stand-in for Minecraft's Holder: a registered value (value m_203334_). */
public interface Holder<T> {
    T m_203334_();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
