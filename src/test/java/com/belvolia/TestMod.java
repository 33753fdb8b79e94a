/*
 * Helpers shared by the tests: start deletes both config files so startMod loads defaults, and
 * assertVec compares a Vec3's three parts within 1e-9.
 */
package com.belvolia;

import com.belvolia.example.Example;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.phys.Vec3;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

public final class TestMod {
    /** Starts the mod with default configs. */
    public static void start() throws Exception {
        for (String side : new String[]{"common", "client"}) Files.deleteIfExists(Path.of("config", "belvolia-" + side + ".toml"));
        Example.startMod();
    }

    public static void assertVec(double x, double y, double z, Vec3 v) {
        assertArrayEquals(new double[]{x, y, z}, new double[]{v.f_82479_, v.f_82480_, v.f_82481_}, 1e-9);
    }
}
