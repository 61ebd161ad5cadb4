// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static gameserver.GameServer.error;
import static gameserver.GameServer.ok;

/**
 * Status area: the reports the event log opens (battle, arena, exploration), attack warnings, and the
 * colony info the report and warning dialogs look up. An attack or exploration, once it ends, files
 * its report here through {@link #battle}, {@link #arena} or {@link #exploration}; each adds the event
 * (context = report id) that the client's event log shows.
 */
final class Reports {

    /** game.domain.BattleReport (entries come from /details) */
    static final class BattleReport {
        UUID id, source, target;
        int metal, oil, water, damageDealt, damageTaken;
    }

    /** game.domain.BattleReportEntry: one shot of a round, left = attacker's side. */
    static final class Entry {
        @SerializedName("rnd") int round;
        @SerializedName("ord") int ordinal;
        @SerializedName("lt") String leftType;
        @SerializedName("lf") double leftFrame;
        @SerializedName("rt") String rightType;
        @SerializedName("rf") double rightFrame;
        @SerializedName("dmg") double damage;
        @SerializedName("nom") double nominal;
        @SerializedName("acc") double accuracy;
        @SerializedName("apl") double applied;
        @SerializedName("pen") double penetrated;
        @SerializedName("atr") boolean attacker;
    }

    /** game.domain.ExplorationReport; type 0 = site, 1..4 = wreck types. */
    static final class ExplorationReport {
        UUID id;
        int metal, oil, water, sector, type, lon, lat;
    }

    private final World world;
    final Map<UUID, BattleReport> battles = new HashMap<>();
    final Map<UUID, List<Entry>> entries = new HashMap<>();
    final Map<UUID, ExplorationReport> explorations = new HashMap<>();

    Reports(World world) { this.world = world; }

    void register(GameServer s) {
        s.get("/report/battle/{id}", r -> found(battles.get(r.uuid("id"))));
        s.get("/report/battle/{id}/details", r -> {
            List<Entry> list = entries.get(r.uuid("id"));
            return list == null ? error(404, "no such report") : ok("list", list);
        });
        s.get("/report/exploration/{id}", r -> found(explorations.get(r.uuid("id"))));
    }

    private static com.google.gson.JsonObject found(Object report) {
        return report == null ? error(404, "no such report") : ok("payload", report);
    }

    /**
     * An attack that reached its target: the loot and damage of both sides, one entry per shot
     * (dealt by the attacker, taken back from the defender). Both colonies get a BATTLE_REPORT event.
     */
    BattleReport battle(ColonyState attacker, ColonyState defender, int[] loot, int dealt, int taken) {
        BattleReport b = file(attacker, defender, loot, dealt, taken);
        attacker.addEvent(7, defender.colony.id, b.id, null);
        defender.addEvent(7, attacker.colony.id, b.id, null);
        return b;
    }

    /** A fight in an arena: the ARENA_REPORT event goes to the colony that entered. */
    BattleReport arena(ColonyState entrant, ColonyState holder, int[] loot, int dealt, int taken) {
        BattleReport b = file(entrant, holder, loot, dealt, taken);
        entrant.addEvent(9, holder.colony.id, b.id, null);
        return b;
    }

    private BattleReport file(ColonyState source, ColonyState target, int[] loot, int dealt, int taken) {
        BattleReport b = new BattleReport();
        b.id = UUID.randomUUID();
        b.source = source.colony.id;
        b.target = target.colony.id;
        b.metal = loot[0];
        b.oil = loot[1];
        b.water = loot[2];
        b.damageDealt = dealt;
        b.damageTaken = taken;
        List<Entry> list = new ArrayList<>();
        list.add(entry(1, true, source, target, dealt));
        list.add(entry(2, false, target, source, taken));
        battles.put(b.id, b);
        entries.put(b.id, list);
        return b;
    }

    private static Entry entry(int ordinal, boolean attacker, ColonyState from, ColonyState to, int damage) {
        Entry e = new Entry();
        e.round = 1;
        e.ordinal = ordinal;
        e.attacker = attacker;
        e.leftType = attacker ? from.account.username : to.account.username;
        e.rightType = attacker ? to.account.username : from.account.username;
        e.damage = e.nominal = e.applied = e.penetrated = damage;
        e.accuracy = 1;
        return e;
    }

    /** An exploration that came back: what it found at the site; the colony gets EXPLORATION_COMPLETED. */
    ExplorationReport exploration(ColonyState c, int sector, int type, int lon, int lat, int[] found) {
        ExplorationReport x = new ExplorationReport();
        x.id = UUID.randomUUID();
        x.sector = sector;
        x.type = type;
        x.lon = lon;
        x.lat = lat;
        x.metal = found[0];
        x.oil = found[1];
        x.water = found[2];
        explorations.put(x.id, x);
        c.addEvent(5, c.colony.id, x.id, new UUID(0, type));
        return x;
    }

    /** An attack on its way: ATTACK_WARNING for the target, subject = attacker, attributes = ms to arrival. */
    Dto.Event attackWarning(ColonyState attacker, ColonyState target, long arrivesInMs) {
        return target.addEvent(6, attacker.colony.id, null, new UUID(0, arrivesInMs));
    }

    /** The attacker called the attack off: ATTACK_CANCELLED for the target, same subject as the warning. */
    Dto.Event attackCancelled(ColonyState attacker, ColonyState target) {
        return target.addEvent(10, attacker.colony.id, null, null);
    }

    /** An announcement to every colony; type 100..102. */
    UUID announce(int type, String text) {
        UUID id = UUID.randomUUID();
        world.announcements.put(id, text);
        for (ColonyState c : world.colonies.values()) c.addEvent(type, null, id, null);
        return id;
    }
}
