/*
 * Keeps a list of arena hazards per server level and advances each one when tick is called for
 * that level; a hazard is dropped once its tick returns true. Hazards added during a pass go into
 * the emptied live list, so they first tick on the next call and end up after the survivors.
 */
package com.belvolia.ai;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

/**
 * Per-level registry ticking every arena hazard. Hazards may spawn further
 * hazards while ticking.
 */
public final class KingHazards {
    private static final Map<ServerLevel, List<Hazard>> ACTIVE = new WeakHashMap<>();

    private KingHazards() {
    }

    public static void add(ServerLevel level, Hazard hazard) {
        ACTIVE.computeIfAbsent(level, k -> new ArrayList<>()).add(hazard);
    }

    public static void tick(ServerLevel level) {
        List<Hazard> list = ACTIVE.get(level);
        if (list == null || list.isEmpty()) {
            return;
        }
        // Ticking a copy of the cleared list lets a hazard call add mid-pass without disturbing
        // this iteration.
        List<Hazard> snapshot = new ArrayList<>(list);
        list.clear();
        Iterator<Hazard> it = snapshot.iterator();
        while (it.hasNext()) {
            Hazard h = it.next();
            if (h.tick(level)) {
                it.remove();
            }
        }
        list.addAll(0, snapshot);
    }

    public static void clear() {
        ACTIVE.clear();
    }

    public interface Hazard {
        /** @return true once finished and should be dropped. */
        boolean tick(ServerLevel level);
    }
}
