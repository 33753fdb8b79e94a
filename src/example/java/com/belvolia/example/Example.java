/*
 * Runs a scripted fight and prints how it goes. main reads its arguments and copies any given
 * config files into config/. It then starts the mod, builds a stone floor, spawns the king and a
 * ring of players, and ticks the server level and the client together, printing each change it
 * notices in the king, his KingBrain and the players. startMod, world, spawnKing and spawnPlayer
 * are public, and the tests reuse them to build the same scene; here and in those tests startMod
 * always runs before any king is spawned.
 */
package com.belvolia.example;

import com.belvolia.BelvoLia;
import com.belvolia.ai.KingBrain;
import com.belvolia.ai.SkillType;
import com.belvolia.client.KingClient;
import com.belvolia.client.fx.FxRenderTypes;
import com.aetherteam.nitrogen.entity.BossRoomTracker;
import com.legacy.lost_aether.entity.AerwhaleKingEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

/**
 * Starts the mod in the stand-in game and prints what happens in a fight.
 * Arguments: ticks, players, the players' damage per strike, whether the king has a dungeon, and
 * optionally a common and a client config file to use in place of those in config/.
 */
public final class Example {
    /** The top of the stone floor. */
    public static final int FLOOR_Y = 64;
    /**
     * Half-width of the floor: world() lays blocks from -48 to 48 on x and z, a 97 by 97 square.
     * That covers the 41-wide dungeon room and the 8-block ring of players with room to spare.
     */
    private static final int FLOOR_RADIUS = 48;

    /**
     * Holds only static helpers and main, so no instance is ever made.
     */
    private Example() {
    }

    /** Starts the mod as Forge does: constructs it (configs read from config/) and runs its common setup. */
    public static void startMod() throws ReflectiveOperationException {
        // This is where the configs are read, so a file that main copies or a test writes into
        // config/ beforehand is the one that takes effect.
        FMLModContainer.load(BelvoLia.class);
        // Registering the class rather than an instance subscribes its static handler methods on
        // the global Forge bus.
        MinecraftForge.EVENT_BUS.register(KingClient.class);
    }

    /** A level with a stone floor around the origin. */
    public static ServerLevel world() {
        ServerLevel level = new ServerLevel(Level.OVERWORLD, 42L);
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                // Blocks go one below FLOOR_Y, so the stone's top face is at FLOOR_Y, where
                // players stand and the dungeon origin lies.
                level.m_46597_(new BlockPos(x, FLOOR_Y - 1, z), BlockState.STONE);
            }
        }
        return level;
    }

    /** Spawns the king 8 above the floor's centre; with a dungeon, in a room 41 wide around it. */
    public static AerwhaleKingEntity spawnKing(ServerLevel level, boolean dungeon) {
        AerwhaleKingEntity king = new AerwhaleKingEntity(level);
        // The .5 offsets put him over the middle of block (0, 0), the centre of the floor and the
        // room, at y 72.
        king.m_6034_(0.5, FLOOR_Y + 8, 0.5);
        if (dungeon) {
            // The room spans x and z from -20 to 21 (41 blocks) and runs from one below the floor
            // to 36 above it; its origin lies on the floor under him. With dungeon false no
            // tracker is set here, and main's printout still tells a virtual arena apart from
            // none.
            king.setDungeon(new BossRoomTracker(king, new Vec3(0.5, FLOOR_Y, 0.5),
                    new AABB(-20, FLOOR_Y - 1, -20, 21, FLOOR_Y + 36, 21), new ArrayList<>()));
        }
        // He is added to the level only after the tracker is set, so anything reacting to his
        // joining can already see it.
        level.m_7967_(king);
        return king;
    }

    /**
     * Places a player with default stats on the floor's top at (x, z) and adds it to the level.
     */
    public static ServerPlayer spawnPlayer(ServerLevel level, double x, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.m_6034_(x, FLOOR_Y, z);
        level.m_7967_(player);
        return player;
    }

    /** A player with the given maximum health, at full health. */
    public static ServerPlayer spawnPlayer(ServerLevel level, double x, double z, double health) {
        ServerPlayer player = spawnPlayer(level, x, z);
        // The maximum is raised before the current health is set, so that current health can reach
        // the new maximum.
        player.m_21051_(Attributes.f_22276_).m_22100_(health);
        player.m_21153_((float) health);
        return player;
    }

    public static void main(String[] args) throws Exception {
        // With no arguments the run uses 1200 ticks, 3 players and 8 damage per strike.
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 1200;
        int count = args.length > 1 ? Integer.parseInt(args[1]) : 3;
        float damage = args.length > 2 ? Float.parseFloat(args[2]) : 8f;
        // No dungeon unless args[3] reads "true" in any case, since Boolean.parseBoolean returns
        // false for anything else.
        boolean dungeon = args.length > 3 && Boolean.parseBoolean(args[3]);
        Files.createDirectories(Path.of("config"));
        // Arguments 4 and 5, when given, replace the common and the client file in that order,
        // before startMod reads them; any arguments past index 5 are ignored.
        for (int i = 4; i < Math.min(args.length, 6); i++) {
            String side = i == 4 ? "common" : "client";
            Files.copy(Path.of(args[i]), Path.of("config", "belvolia-" + side + ".toml"), StandardCopyOption.REPLACE_EXISTING);
        }
        startMod();
        ServerLevel level = world();
        AerwhaleKingEntity king = spawnKing(level, dungeon);
        KingBrain brain = KingBrain.of(king);
        // The arena label is "no arena" with no tracker, "virtual arena" when BelvoLia.isVirtual
        // says the tracker is the mod's own, and "dungeon" otherwise.
        System.out.printf("king set up: %d goals, max health %.0f, attack %.0f, %s%n", king.f_21345_.m_148105_().size(),
                king.m_21233_(), king.m_21133_(Attributes.f_22281_),
                king.getDungeon() == null ? "no arena" : BelvoLia.isVirtual(king) ? "virtual arena" : "dungeon");
        List<ServerPlayer> players = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Spaces the players evenly on a circle of radius 8 around the king's column. With 3
            // players the angles are 0, 120 and 240 degrees, and the first stands at (8.5, 0.5).
            double a = Math.PI * 2 * i / count;
            // The stand-in players wear no armour; 100 health lets them last a fight.
            players.add(spawnPlayer(level, 0.5 + Math.cos(a) * 8, 0.5 + Math.sin(a) * 8, 100));
        }
        Minecraft mc = Minecraft.m_91087_();
        // The client follows the first player, so the camera offsets printed below are measured
        // against that player's view.
        mc.connect(players.get(0));
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        // health keeps each player's health from the start of the tick, to spot hits afterwards.
        // The flags, stage and charges hold the last values seen, so only changes are printed.
        float[] health = new float[count];
        boolean fight = false, stunned = false, charging = false, busy = false;
        int stage = brain.stage, charges = 0;
        // A copy of the brain's cooldown stamps as last seen; a stamp that differs when busy rises
        // names the skill just cast.
        Map<SkillType, Long> ready = new EnumMap<>(SkillType.class);
        for (int t = 1; t <= ticks; t++) {
            for (int i = 0; i < count; i++) health[i] = players.get(i).m_21223_();
            for (ServerPlayer p : players) {
                // Players knocked far out walk back toward the king's room.
                Vec3 back = new Vec3(0.5 - p.m_20185_(), 0, 0.5 - p.m_20189_());
                // Only players on the ground and more than 12 blocks from the centre column are
                // pushed, at 0.3 per tick. back has y 0, so the push is level and height does not
                // count toward the distance.
                if (p.m_20096_() && back.m_82553_() > 12) p.m_20256_(back.m_82541_().m_82490_(0.3));
            }
            if (t % 20 == 0) {
                for (ServerPlayer p : players) {
                    // Every 20 ticks each living player strikes the living king; with the defaults
                    // that is 3 strikes of 8 each.
                    if (p.m_6084_() && king.m_6084_()) king.m_6469_(p.m_269291_().playerAttack(p), damage);
                }
            }
            // Each tick runs the server level, then the client, then a render at partial tick 0.5,
            // and the checks below read the state left by all three.
            level.tick();
            mc.tick();
            mc.render(0.5f);
            String at = String.format("[%4d] ", t);
            if (king.isBossFight() != fight) {
                fight = king.isBossFight();
                System.out.println(at + (fight ? "fight started" : "fight over: the king resets"));
            }
            // A charge is counted when a target position appears while the brain is not busy and
            // no charge was seen on the previous tick, so one long charge is counted once.
            if (king.hasTargetPos() && !brain.busy && !charging) System.out.println(at + "charge #" + ++charges);
            charging = king.hasTargetPos() && !brain.busy;
            if (brain.busy && !busy) {
                SkillType cast = null;
                // Any stamp that is new or changed since the last cast marks the skill; if several
                // changed, the last in enum order wins. With none changed the busy spell is taken
                // to be the stage roar, which StartJobsTest shows leaves no WHALE_SONG stamp.
                for (SkillType type : SkillType.values()) {
                    if (brain.ready.containsKey(type) && !brain.ready.get(type).equals(ready.get(type))) cast = type;
                }
                System.out.println(at + (cast == null ? "stage roar: WHALE_SONG" : "skill: " + cast));
                // The stamps are saved only when busy begins, so the next cast is compared with
                // the stamps as they stood at this one.
                ready.putAll(brain.ready);
            }
            busy = brain.busy;
            if (brain.stage != stage) {
                stage = brain.stage;
                System.out.printf("%sstage %d at health %.1f%n", at, stage, king.m_21223_());
            }
            if (king.isStunned() != stunned) {
                stunned = king.isStunned();
                System.out.println(at + (stunned ? "king stunned" : "king recovers"));
            }
            for (int i = 0; i < count; i++) {
                float now = players.get(i).m_21223_();
                // Any drop in a player's health during this tick is printed as a hit, whatever its
                // source.
                if (now < health[i]) System.out.printf("%splayer %d hit: health %.1f%n", at, i + 1, now);
            }
            // Leaves the loop early once the king is dead; the shutdown after the loop still runs.
            if (!king.m_6084_()) {
                System.out.println(at + "the king is defeated");
                break;
            }
            if (t % 20 == 0) {
                // Every 20 ticks reports this tick's draws: each quad has 4 vertices, so the
                // vertex counts are divided by 4. Yaw and pitch are printed as the camera's offset
                // from the player's own, and roll as it stands.
                System.out.printf("%sdrawn: %d quads belvolia_fx, %d quads belvolia_glow; camera offset yaw %.2f pitch %.2f roll %.2f%n",
                        at, buffers.drawn(FxRenderTypes.FX).size() / 4, buffers.drawn(FxRenderTypes.GLOW).size() / 4,
                        mc.camera.yaw - mc.player.m_146908_(), mc.camera.pitch - mc.player.m_146909_(), mc.camera.roll);
            }
            // Clearing after every tick keeps the counts above down to a single tick's draws.
            buffers.clear();
        }
        mc.disconnect();
        // StartJobsTest shows that after this event hazards stop ticking and KingBrain.of hands
        // out a fresh brain.
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        System.out.println("server stopped");
    }
}
