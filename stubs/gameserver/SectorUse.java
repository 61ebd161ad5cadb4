// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static gameserver.GameServer.error;
import static gameserver.GameServer.ok;

/**
 * What colonies do on the sector maps (SectorResourceConnector): explore sites with their drones
 * (one per scavenger level), spy on and attack colonies, keep favourites, hold arenas. Running
 * explorations and attacks end on the first request after their time; each leaves its report and
 * the event the status view reads (5 exploration completed, 7 battle report; 9 for arena fights).
 */
final class SectorUse {

    static final long EXPLORE_MS = 10 * 60_000L;
    static final long[] ARENA_COST = {1000, 10000, 50000, 100000, 250000, 500000, 750000, 1000000};
    static final double KM_PER_PIXEL = 21344.0 / (6 * World.SECTOR_WIDTH), KM_PER_HOUR = 1000.0;

    /** A running exploration (target a site) or attack (target a colony, with its fleet). */
    static final class Run {
        UUID colony, target, fleet;
        List<UUID> mechs = new ArrayList<>();
        long start, end;
    }

    /** An arena's holder (null: empty), its mechs, since when and how often it was challenged. */
    static final class Arena {
        UUID colony;
        List<UUID> mechs = new ArrayList<>();
        long entered;
        int challenges;
    }

    /** game.domain.sector.SectorFavourite: the object's position, type and attributes. */
    static final class Favourite extends Dto.SectorObject {
        int type;
        @SerializedName("t") long timestamp;
        Map<String, String> atr = new HashMap<>();
    }

    private final World world;
    private final Sectors sectors;
    final List<Run> explorations = new ArrayList<>(), attacks = new ArrayList<>();
    final Map<UUID, Integer> fatigue = new HashMap<>();                 // site -> explorations so far
    final Map<UUID, List<Favourite>> favourites = new HashMap<>();     // by colony
    final Map<UUID, Arena> arenas = new HashMap<>();                    // by arena id

    SectorUse(World world, Sectors sectors) { this.world = world; this.sectors = sectors; }

    void register(GameServer s) {
        s.get("/sector/site/{colonyId}/{siteId}/info", r -> ok("payload", siteUse(colony(r), r.uuid("siteId"))));
        s.post("/sector/site/{colonyId}/{siteId}/explore", this::explore);
        s.post("/sector/site/{colonyId}/{siteId}/explore/cancel", r -> cancel(explorations, colony(r), r.uuid("siteId")));
        s.get("/sector/colony/{colonyId}/{targetId}/info", r -> ok("payload", colonyUse(colony(r), world.colony(r.uuid("targetId")))));
        s.get("/sector/colony/{colonyId}/{targetId}/scan", this::scan);
        s.post("/sector/colony/{colonyId}/{targetId}/attack", this::attack);
        s.post("/sector/colony/{colonyId}/{targetId}/attack/cancel", r -> cancel(attacks, colony(r), r.uuid("targetId")));
        s.get("/sector/colony/{colonyId}/{id}/favourites/{type}", this::favourites);
        s.post("/sector/colony/favourite", this::addFavourite);
        s.get("/sector/arena/{id}/detail", r -> ok("payload", arenaDetail(arena(r.uuid("id")))));
        s.post("/sector/arena/{id}/enter", this::enterArena);
        s.post("/sector/arena/{id}/leave", this::leaveArena);
    }

    private ColonyState colony(GameServer.Request r) { return world.colony(r.uuid("colonyId")); }

    private static Run running(List<Run> runs, UUID colony, UUID target) {
        for (Run run : runs) if (run.colony.equals(colony) && run.target.equals(target)) return run;
        return null;
    }

    private static void timeLeft(JsonObject use, Run run, String left, String total, long now) {
        use.addProperty(left, run == null ? 0 : Math.max(1, run.end - now));
        use.addProperty(total, run == null ? 0 : run.end - run.start);
    }

    // ------------------------------------------------------------------ sites

    private JsonObject siteUse(ColonyState c, UUID site) {
        JsonObject use = new JsonObject();
        use.addProperty("count", fatigue.getOrDefault(site, 0));
        timeLeft(use, running(explorations, c.colony.id, site), "etl", "ett", System.currentTimeMillis());
        return use;
    }

    /** 302 when every drone (one per scavenger level) is out already. */
    private JsonObject explore(GameServer.Request r) {
        ColonyState c = colony(r);
        Dto.SectorSite site = find(sectors.sites, r.uuid("siteId"));
        int out = 0;
        for (Run run : explorations) if (run.colony.equals(c.colony.id)) out++;
        if (out >= c.techs[1].level) return error(302, "no drones left");
        if (running(explorations, c.colony.id, site.id) == null) {
            Run run = new Run();
            run.colony = c.colony.id;
            run.target = site.id;
            run.start = System.currentTimeMillis();
            run.end = run.start + EXPLORE_MS;
            explorations.add(run);
            fatigue.merge(site.id, 1, Integer::sum);
            sectors.explorations.computeIfAbsent(c.colony.id, k -> new ArrayList<>()).add(site);
        }
        return ok("payload", siteUse(c, site.id));
    }

    private static Dto.SectorSite find(Map<Integer, List<Dto.SectorSite>> bySector, UUID id) {
        for (List<Dto.SectorSite> list : bySector.values()) for (Dto.SectorSite s : list) if (s.id.equals(id)) return s;
        throw new GameServer.Fail(404, "no such site");
    }

    private JsonObject cancel(List<Run> runs, ColonyState c, UUID target) {
        Run run = running(runs, c.colony.id, target);
        if (run == null) return error(404, "nothing running");
        runs.remove(run);
        stopped(run);
        if (run.fleet != null) world.reports.attackCancelled(c, world.colony(target));
        return ok();
    }

    /** The run leaves the map's lines and its mechs come home. */
    private void stopped(Run run) {
        if (sectors.explorations.containsKey(run.colony)) sectors.explorations.get(run.colony).removeIf(o -> o.id.equals(run.target));
        if (sectors.attacks.containsKey(run.colony)) sectors.attacks.get(run.colony).removeIf(o -> o.id.equals(run.target));
        ColonyState c = world.colonies.get(run.colony);
        for (UUID id : run.mechs) {
            Dto.Mech m = c.mechs.get(id);
            if (m != null) m.attackTimeLeft = m.attackTimeTotal = 0L;
        }
    }

    /** Ends what is due: explorations bring resources, attacks fight. Called before each request. */
    void settle() {
        long now = System.currentTimeMillis();
        for (Iterator<Run> i = explorations.iterator(); i.hasNext(); ) {
            Run run = i.next();
            if (run.end > now) continue;
            i.remove();
            stopped(run);
            Dto.SectorSite site = find(sectors.sites, run.target);
            ColonyState c = world.colonies.get(run.colony);
            int[] found = {100 * (1 + site.t), 50 * (1 + site.t), 50 * (1 + site.t)};
            for (int t = 0; t < Rules.RESOURCES; t++) c.resources[t] += found[t];
            world.reports.exploration(c, site.sr, site.t, site.x, site.y, found);
        }
        for (Iterator<Run> i = attacks.iterator(); i.hasNext(); ) {
            Run run = i.next();
            if (run.end > now) continue;
            i.remove();
            stopped(run);
            ColonyState a = world.colonies.get(run.colony), d = world.colonies.get(run.target);
            int dealt = 10 * levels(a, run.mechs), taken = 10 * levels(d, new ArrayList<>(d.mechs.keySet()));
            int[] loot = new int[Rules.RESOURCES];
            if (dealt > taken) {
                for (int t = 0; t < Rules.RESOURCES; t++) {
                    loot[t] = (int) (d.resources[t] / 10);
                    d.resources[t] -= loot[t];
                    a.resources[t] += loot[t];
                }
            }
            world.reports.battle(a, d, loot, dealt, taken);
        }
    }

    // ------------------------------------------------------------------ colonies

    private JsonObject colonyUse(ColonyState c, ColonyState target) {
        Run run = running(attacks, c.colony.id, target.colony.id);
        JsonObject use = new JsonObject();
        Dto.ColonyInfo info = new Dto.ColonyInfo();
        info.id = target.colony.id;
        info.username = target.account.username;
        info.avatarId = target.account.avatarId;
        info.sector = target.colony.sector;
        info.lon = target.colony.lon;
        info.lat = target.colony.lat;
        info.age = target.colony.age;
        info.serverTime = System.currentTimeMillis();
        use.add("info", GameServer.GSON.toJsonTree(info));
        if (run != null) use.addProperty("fleet", run.fleet.toString());
        timeLeft(use, run, "atl", "att", info.serverTime);
        return use;
    }

    /** 403 without a spy drone. */
    private JsonObject scan(GameServer.Request r) {
        if (colony(r).techs[2].level < 1) return error(403, "no spy drone");
        ColonyState t = world.colony(r.uuid("targetId"));
        JsonObject scan = new JsonObject();
        for (int i = 0; i < Rules.RESOURCES; i++) scan.addProperty(new String[] { "metal", "oil", "water" }[i], (int) t.resources[i]);
        scan.addProperty("mechs", t.mechs.size());
        return ok("payload", scan);
    }

    /** Body {colony, target, fleet}; every mech must be ready (409). The trip takes the distance at 1000 km/h. */
    private JsonObject attack(GameServer.Request r) {
        ColonyState c = colony(r), target = world.colony(r.uuid("targetId"));
        if (running(attacks, c.colony.id, target.colony.id) != null) return error(409, "already attacking");
        Run run = new Run();
        run.colony = c.colony.id;
        run.target = target.colony.id;
        run.fleet = UUID.randomUUID();
        for (com.google.gson.JsonElement id : r.json().getAsJsonArray("fleet")) run.mechs.add(GameServer.uuid(id.getAsString(), "fleet"));
        List<Dto.Mech> mechs = new ArrayList<>();
        for (UUID id : run.mechs) {
            Dto.Mech m = c.mechs.get(id);
            if (m == null || !ready(m)) return error(409, "mech not ready");
            mechs.add(m);
        }
        if (mechs.isEmpty()) return error(400, "no fleet");
        run.start = System.currentTimeMillis();
        run.end = run.start + travel(c.colony, target.colony);
        for (Dto.Mech m : mechs) m.attackTimeLeft = m.attackTimeTotal = run.end - run.start;
        attacks.add(run);
        sectors.attacks.computeIfAbsent(c.colony.id, k -> new ArrayList<>()).add(Sectors.sectorColony(target, run.start));
        world.reports.attackWarning(c, target, run.end - run.start);
        return ok("colonyUse", colonyUse(c, target), "mechs", mechs);
    }

    static boolean ready(Dto.Mech m) {
        return m.upgradeEnd == 0 && m.attackTimeLeft <= 0 && m.arena == null;
    }

    static long travel(Dto.Colony a, Dto.Colony b) {
        double dx = ((a.sector - 1) % 6 - (b.sector - 1) % 6) * (double) World.SECTOR_WIDTH + a.lon - b.lon;
        double dy = ((a.sector - 1) / 6 - (b.sector - 1) / 6) * (double) World.SECTOR_HEIGHT + a.lat - b.lat;
        return (long) (Math.hypot(dx, dy) * KM_PER_PIXEL / KM_PER_HOUR * 3_600_000.0);
    }

    private static int levels(ColonyState c, List<UUID> mechs) {
        int sum = 0;
        for (UUID id : mechs) if (c.mechs.containsKey(id)) sum += c.mechs.get(id).level;
        return sum;
    }

    // ------------------------------------------------------------------ favourites

    /** Body {auth, colonyId, type (0 colony, 1 site), object}. */
    private JsonObject addFavourite(GameServer.Request r) {
        JsonObject body = r.json();
        ColonyState c = world.colony(GameServer.uuid(body.get("colonyId").getAsString(), "colonyId"));
        if (!c.account.auth.equals(body.get("auth").getAsString())) return error(401, "bad auth token");
        JsonObject o = body.getAsJsonObject("object");
        Favourite f = new Favourite();
        f.id = GameServer.uuid(o.get("id").getAsString(), "object");
        f.sr = o.get("sr").getAsInt();
        f.x = o.get("x").getAsInt();
        f.y = o.get("y").getAsInt();
        f.type = body.get("type").getAsInt();
        f.timestamp = System.currentTimeMillis();
        if (f.type == 0) {
            ColonyState other = world.colony(f.id);
            f.atr.put("avatar", other.account.avatarId);
            f.atr.put("name", other.account.username);
        } else {
            f.atr.put("type", o.get("t").getAsString());
        }
        List<Favourite> list = favourites.computeIfAbsent(c.colony.id, k -> new ArrayList<>());
        list.removeIf(old -> old.id.equals(f.id));
        list.add(f);
        return ok();
    }

    private JsonObject favourites(GameServer.Request r) {
        int sector = r.integer("id"), type = r.integer("type");
        List<Favourite> out = new ArrayList<>();
        for (Favourite f : favourites.getOrDefault(colony(r).colony.id, List.of())) if (f.sr == sector && f.type == type) out.add(f);
        return ok("list", out);
    }

    // ------------------------------------------------------------------ arenas

    private Dto.SectorSite arena(UUID id) { return find(sectors.arenas, id); }

    private JsonObject arenaDetail(Dto.SectorSite site) {
        Arena a = arenas.computeIfAbsent(site.id, k -> new Arena());
        long now = System.currentTimeMillis();
        JsonObject info = new JsonObject();
        info.addProperty("id", site.id.toString());
        info.addProperty("version", site.version);
        info.addProperty("type", site.t);
        info.addProperty("sector", site.sr);
        info.addProperty("dependencies", site.d);
        info.addProperty("challenges", a.challenges);
        info.addProperty("uptime", a.colony == null ? 0 : now - a.entered);
        info.addProperty("entered", a.entered);
        JsonObject detail = new JsonObject();
        detail.add("arenaInfo", info);
        List<Dto.Mech> mechs = new ArrayList<>();
        if (a.colony != null) {
            ColonyState holder = world.colonies.get(a.colony);
            info.addProperty("colony", a.colony.toString());
            detail.add("colonyInfo", colonyUse(holder, holder).get("info"));
            for (UUID id : a.mechs) mechs.add(holder.mechs.get(id));
        }
        detail.add("mechs", GameServer.GSON.toJsonTree(mechs));
        return detail;
    }

    /**
     * Body {auth, arena, colony, arenaVersion, fleet}; 501 when the arena changed since the
     * client read it. An empty arena is taken (the report has no target); a held one is fought
     * for, and the winner holds it.
     */
    private JsonObject enterArena(GameServer.Request r) {
        JsonObject body = r.json();
        Dto.SectorSite site = arena(r.uuid("id"));
        ColonyState c = world.authed(GameServer.uuid(body.get("colony").getAsString(), "colony"), body.get("auth").getAsString());
        if (body.get("arenaVersion").getAsLong() != site.version) return error(501, "arena busy");
        Arena a = arenas.computeIfAbsent(site.id, k -> new Arena());
        List<UUID> fleet = new ArrayList<>();
        for (com.google.gson.JsonElement id : body.getAsJsonArray("fleet")) fleet.add(GameServer.uuid(id.getAsString(), "fleet"));
        for (UUID id : fleet) if (!c.mechs.containsKey(id) || !ready(c.mechs.get(id))) return error(409, "mech not ready");
        for (int t = 0; t < Rules.RESOURCES; t++) if (c.resources[t] < ARENA_COST[site.t]) return error(402, "not enough resources");
        for (int t = 0; t < Rules.RESOURCES; t++) c.resources[t] -= ARENA_COST[site.t];
        site.version++;
        Reports.BattleReport report;
        if (a.colony == null) {
            report = new Reports.BattleReport();
            report.id = UUID.randomUUID();
            report.source = c.colony.id;
            hold(a, site.id, c, fleet);
        } else {
            ColonyState holder = world.colonies.get(a.colony);
            // a fight of levels: each side deals 10 per mech level to the other
            report = world.reports.arena(c, holder, new int[Rules.RESOURCES], 10 * levels(c, fleet), 10 * levels(holder, a.mechs));
            a.challenges++;
            if (report.damageDealt > report.damageTaken) {
                free(a);
                hold(a, site.id, c, fleet);
            }
            holder.addEvent(9, c.colony.id, report.id, null);
        }
        return ok("payload", report);
    }

    void hold(Arena a, UUID arena, ColonyState c, List<UUID> fleet) {
        a.colony = c.colony.id;
        a.mechs = fleet;
        a.entered = System.currentTimeMillis();
        a.challenges = 0;
        for (UUID id : fleet) c.mechs.get(id).arena = arena;
    }

    private void free(Arena a) {
        ColonyState holder = world.colonies.get(a.colony);
        for (UUID id : a.mechs) if (holder.mechs.containsKey(id)) holder.mechs.get(id).arena = null;
        a.colony = null;
        a.mechs = new ArrayList<>();
    }

    /** Body {auth, arena, colony, arenaVersion}; only the holder leaves (403), 501 when changed. */
    private JsonObject leaveArena(GameServer.Request r) {
        JsonObject body = r.json();
        Dto.SectorSite site = arena(r.uuid("id"));
        ColonyState c = world.authed(GameServer.uuid(body.get("colony").getAsString(), "colony"), body.get("auth").getAsString());
        if (body.get("arenaVersion").getAsLong() != site.version) return error(501, "arena busy");
        Arena a = arenas.get(site.id);
        if (a == null || !c.colony.id.equals(a.colony)) return error(403, "not your arena");
        free(a);
        site.version++;
        return ok();
    }
}
