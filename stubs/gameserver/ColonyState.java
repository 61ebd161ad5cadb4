// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Everything the server keeps about one colony (the colony id is the account id). All state that
 * requests change lives here; endpoints call {@link #settle()} before reading so that resource
 * production and finished upgrades are brought up to date lazily.
 *
 * To add an endpoint that changes the colony (building/tech upgrade, mechs, explore...), change
 * the fields below from a handler in {@link Endpoints}; use {@link #pay} for costs and
 * {@link #addEvent} for anything the event log should show.
 */
final class ColonyState {

    /** A levelled thing with an optional running upgrade (buildings and technologies). */
    static final class Level {
        int level;
        long upgradeEnd;    // epoch ms when the running upgrade ends; 0 = none
        long upgradeTotal;  // ms of the running upgrade

        Level(int level) { this.level = level; }

        boolean upgrading() { return upgradeEnd > 0; }

        /** Starts an upgrade to level+1 that lasts durationMs. */
        void startUpgrade(long now, long durationMs) { upgradeEnd = now + durationMs; upgradeTotal = durationMs; }

        long timeLeft(long now) { return upgradeEnd > 0 ? Math.max(0, upgradeEnd - now) : 0; }
    }

    private final World.Clock clock;

    // ---- account
    final Dto.Account account = new Dto.Account();
    String device;
    String email;           // set once the colony is registered with e-mail/password
    String passwordHash;
    String gcmToken;
    long lastProfileUpdate; // epoch ms of the last accepted profile update
    long lastSession;
    int sessions;

    // ---- colony
    final Dto.Colony colony = new Dto.Colony();
    final Level[] buildings = new Level[Rules.BUILDINGS];
    final Level[] techs = new Level[Rules.TECHS];
    final double[] resources = new double[Rules.RESOURCES];
    long settledAt;                 // resources are produced up to this time
    float shieldCharge = 1f;        // Building.output of the shield (type 5): 1 = fully charged

    // ---- mechs
    final Map<Integer, Dto.MechSlot> slots = new TreeMap<>();       // by slot index
    final Map<UUID, Dto.Mech> mechs = new LinkedHashMap<>();
    final Map<Integer, Integer> blueprints = new TreeMap<>();       // mech type -> % complete
    final List<Dto.ColonyPart> weapons = new ArrayList<>();         // owned weapon parts
    final List<Dto.ColonyPart> systems = new ArrayList<>();         // owned system parts

    // ---- event log (append only, timestamps strictly increasing)
    final List<Dto.Event> events = new ArrayList<>();
    /** Open tutorial hints: {event type 11/12/13, building/tech/explore type, target level}. */
    final List<int[]> tutorials = new ArrayList<>();

    ColonyState(World.Clock clock, String username, String avatarId, String device,
                int sector, int lon, int lat) {
        this.clock = clock;
        long now = clock.next();

        account.id = UUID.randomUUID();
        account.auth = UUID.randomUUID().toString();
        account.username = username;
        account.avatarId = avatarId;
        account.created = now;
        this.device = device;

        colony.id = account.id;
        colony.sector = sector;
        colony.lon = lon;
        colony.lat = lat;
        colony.age = now;
        colony.registered = 0;

        for (int t = 0; t < Rules.BUILDINGS; t++) buildings[t] = new Level(Rules.startBuildingLevel(t));
        for (int t = 0; t < Rules.TECHS; t++) techs[t] = new Level(Rules.startTechLevel(t));
        for (int r = 0; r < Rules.RESOURCES; r++) resources[r] = Rules.START_RESOURCES[r];
        settledAt = now;

        slots.put(0, new Dto.MechSlot(0, null));    // one free, empty mech bay
        blueprints.put(0, 100);                     // the first mech type is known

        // Event timestamps come after account.created: the client polls for events newer than it.
        addEvent(1, colony.id, null, null);         // COLONY_CREATED
        for (int[] t : Rules.BUILDING_TUTORIALS) addTutorial(11, t[0], t[1]);
        for (int[] t : Rules.TECH_TUTORIALS) addTutorial(12, t[0], t[1]);
        tutorials.add(new int[]{13, Rules.EXPLORE_TUTORIAL, 0});
        addEvent(13, null, null, new UUID(Rules.TUTORIAL_BONUS, Rules.EXPLORE_TUTORIAL));
    }

    // ------------------------------------------------------------------ evolution

    /**
     * Brings the colony up to now: finishes due upgrades in time order (each one produces a
     * BUILDING_UPGRADED / TECH_UPGRADED event) and adds the resources produced meanwhile.
     */
    void settle() {
        long now = System.currentTimeMillis();
        while (true) {
            Level due = null;
            int dueType = -1;
            boolean dueTech = false;
            for (int pass = 0; pass < 2; pass++) {
                Level[] all = pass == 0 ? buildings : techs;
                for (int t = 0; t < all.length; t++) {
                    Level l = all[t];
                    if (pass == 0 && t == 5) continue;     // the shield: settleShield
                    if (l.upgrading() && l.upgradeEnd <= now && (due == null || l.upgradeEnd < due.upgradeEnd)) {
                        due = l; dueType = t; dueTech = pass == 1;
                    }
                }
            }
            if (due == null) break;
            produceUntil(due.upgradeEnd);
            due.level++;
            due.upgradeEnd = 0;
            due.upgradeTotal = 0;
            addEvent(dueTech ? 3 : 2, colony.id, null, new UUID(0, ((long) due.level << 8) | dueType));
            rewardTutorials(dueTech ? 12 : 11, dueType, due.level);
        }
        produceUntil(now);
        for (Dto.Mech m : mechs.values()) MechBay.settle(m, now);
        settleShield(now);
    }

    /** The shield drains while on and refills while off, Rules.SHIELD_MS each way; empty, it turns off. */
    void settleShield(long now) {
        Level s = buildings[5];
        if (s.level == 1 && s.upgradeEnd <= now) {
            s.level = 0;
            s.startUpgrade(s.upgradeEnd, Rules.SHIELD_MS);
        }
        if (s.level == 0 && s.upgradeEnd <= now) s.upgradeEnd = 0;
        float left = s.timeLeft(now) / (float) Rules.SHIELD_MS;
        shieldCharge = s.level == 1 ? left : 1f - left;
    }

    /** Power supplied / power drawn, capped at 1; scales production of every building. */
    double efficiency() {
        double drawn = 0;
        for (int t = 0; t < Rules.TEMPLATED_BUILDINGS; t++) {
            if (t != 3) drawn += Rules.buildingEnergy(t, buildings[t].level);
        }
        double supplied = Rules.buildingOutput(3, buildings[3].level);
        return drawn <= 0 ? 1.0 : Math.min(1.0, supplied / drawn);
    }

    private void produceUntil(long to) {
        if (to <= settledAt) return;
        double hours = (to - settledAt) / 3_600_000.0;
        double eff = efficiency();
        for (int r = 0; r < Rules.RESOURCES; r++) {
            resources[r] += Rules.buildingOutput(r, buildings[r].level) * eff * hours;
        }
        settledAt = to;
    }

    /** Deducts a cost if the colony can pay it (call settle() first); false if it cannot. */
    boolean pay(Dto.Cost cost) {
        int[] c = {cost.costMetal, cost.costOil, cost.costWater};
        for (int r = 0; r < Rules.RESOURCES; r++) if (resources[r] < c[r]) return false;
        for (int r = 0; r < Rules.RESOURCES; r++) resources[r] -= c[r];
        return true;
    }

    // ------------------------------------------------------------------ events

    Dto.Event addEvent(int type, UUID subject, UUID context, UUID attributes) {
        Dto.Event e = new Dto.Event();
        e.id = UUID.randomUUID();
        e.type = type;
        e.timestamp = clock.next();
        e.subject = subject;
        e.context = context;
        e.attributes = attributes;
        events.add(e);
        return e;
    }

    /** Events newer than the given time, oldest first. */
    List<Dto.Event> eventsAfter(long after) {
        List<Dto.Event> out = new ArrayList<>();
        for (Dto.Event e : events) if (e.timestamp > after) out.add(e);
        return out;
    }

    /** Tutorial event attributes: low bits = type, high bits = (bonus << 4) | level. */
    private void addTutorial(int eventType, int type, int level) {
        tutorials.add(new int[]{eventType, type, level});
        addEvent(eventType, null, null, new UUID(((long) Rules.TUTORIAL_BONUS << 4) | level, type));
    }

    private void rewardTutorials(int eventType, int type, int level) {
        for (Iterator<int[]> it = tutorials.iterator(); it.hasNext(); ) {
            int[] t = it.next();
            if (t[0] == eventType && t[1] == type && level >= t[2]) {
                for (int r = 0; r < Rules.RESOURCES; r++) resources[r] += Rules.TUTORIAL_BONUS;
                it.remove();
            }
        }
    }

    // ------------------------------------------------------------------ views sent to the client

    Dto.Building building(int type, long now) {
        Level l = buildings[type];
        Dto.Building b = new Dto.Building();
        b.type = type;
        b.level = l.level;
        b.output = type == 5 ? shieldCharge : (float) efficiency();
        b.upgradeTimeLeft = l.timeLeft(now);
        b.upgradeTimeTotal = type == 5 ? b.upgradeTimeLeft : l.upgradeTotal;   // the shield's bar runs from its charge
        return b;
    }

    List<Dto.Building> buildingList(long now) {
        List<Dto.Building> out = new ArrayList<>();
        for (int t = 0; t < Rules.BUILDINGS; t++) out.add(building(t, now));
        return out;
    }

    List<Dto.Resource> resourceList() {
        List<Dto.Resource> out = new ArrayList<>();
        for (int r = 0; r < Rules.RESOURCES; r++) out.add(new Dto.Resource(r, (int) Math.floor(resources[r])));
        return out;
    }

    List<Dto.Technology> techList(long now) {
        List<Dto.Technology> out = new ArrayList<>();
        for (int t = 0; t < Rules.TECHS; t++) {
            Dto.Technology d = new Dto.Technology();
            d.type = t;
            d.level = techs[t].level;
            d.upgradeTimeLeft = techs[t].timeLeft(now);
            d.upgradeTimeTotal = techs[t].upgradeTotal;
            out.add(d);
        }
        return out;
    }

    List<Dto.ColonyBlueprint> blueprintList() {
        List<Dto.ColonyBlueprint> out = new ArrayList<>();
        blueprints.forEach((type, complete) -> out.add(new Dto.ColonyBlueprint(type, complete)));
        return out;
    }

    /** Owned parts of one weapon tier / system type. */
    static List<Dto.ColonyPart> partsOfType(List<Dto.ColonyPart> parts, int type) {
        List<Dto.ColonyPart> out = new ArrayList<>();
        for (Dto.ColonyPart p : parts) if (p.type == type) out.add(p);
        return out;
    }

    Dto.ColonyInfo info(long now) {
        Dto.ColonyInfo i = new Dto.ColonyInfo();
        i.id = colony.id;
        i.username = account.username;
        i.avatarId = account.avatarId;
        i.sector = colony.sector;
        i.lon = colony.lon;
        i.lat = colony.lat;
        i.age = colony.age;
        i.serverTime = now;
        return i;
    }
}
