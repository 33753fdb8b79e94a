/*
 * Lists the King's specials, each paired with its config block and a factory that builds the skill
 * for a given KingSkillGoal. KingSkillGoal walks values() in declaration order when summing
 * weights, so this order decides which skill a particular roll value lands on. WHALE_SONG is also
 * picked directly, without a roll, for the queued stage-two roar.
 */
package com.belvolia.ai;

import com.belvolia.ai.skill.CloudTorrentSkill;
import com.belvolia.ai.skill.CumulusPillarsSkill;
import com.belvolia.ai.skill.FogAmbushSkill;
import com.belvolia.ai.skill.GeyserSkill;
import com.belvolia.ai.skill.KingSkill;
import com.belvolia.ai.skill.SkyFallSkill;
import com.belvolia.ai.skill.StormVortexSkill;
import com.belvolia.ai.skill.TidalReboundSkill;
import com.belvolia.ai.skill.WhaleDiveSkill;
import com.belvolia.ai.skill.WhaleSongSkill;
import com.belvolia.config.KingConfig;

import java.util.function.Function;

/**
 * Every King special with its config block and factory — the skill pool.
 */
public enum SkillType {
    WHALE_SONG(KingConfig.WHALE_SONG, WhaleSongSkill::new),
    CLOUD_TORRENT(KingConfig.CLOUD_TORRENT, CloudTorrentSkill::new),
    GEYSER(KingConfig.GEYSER, GeyserSkill::new),
    STORM_VORTEX(KingConfig.STORM_VORTEX, StormVortexSkill::new),
    WHALE_DIVE(KingConfig.WHALE_DIVE, WhaleDiveSkill::new),
    CUMULUS_PILLARS(KingConfig.CUMULUS_PILLARS, CumulusPillarsSkill::new),
    TIDAL_REBOUND(KingConfig.TIDAL_REBOUND, TidalReboundSkill::new),
    FOG_AMBUSH(KingConfig.FOG_AMBUSH, FogAmbushSkill::new),
    SKY_FALL(KingConfig.SKY_FALL, SkyFallSkill::new);

    public final KingConfig.SkillConfig config;
    private final Function<KingSkillGoal, KingSkill> factory;

    SkillType(KingConfig.SkillConfig config, Function<KingSkillGoal, KingSkill> factory) {
        this.config = config;
        this.factory = factory;
    }

    /**
     * Builds a new skill bound to the calling goal; KingSkillGoal calls this once per cast when
     * the goal starts, then starts the skill.
     */
    public KingSkill create(KingSkillGoal goal) {
        return factory.apply(goal);
    }
}
