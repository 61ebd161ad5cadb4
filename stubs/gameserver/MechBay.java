// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import static gameserver.GameServer.error;
import static gameserver.GameServer.ok;

/**
 * The mech bay's actions (MechResourceConnector): attach, detach, recycle, build, upgrade,
 * repair, slot unlock and build, weapon and system fitting. Each colony's slots, mechs and stock
 * live in its {@link ColonyState}. Statuses as the client reads them: 412 short of resources,
 * 413 a dependency (lab level, mech level, technology, blueprint) unmet, 409 busy or taken.
 */
final class MechBay {
    private final World world;

    MechBay(World world) { this.world = world; }

    void register(GameServer s) {
        s.post("/mech/detach/{colonyId}/{slotId}", this::detach);
        s.post("/mech/attach/{colonyId}/{slotId}/{mechId}", this::attach);
        s.post("/mech/recycle/{colonyId}/{mechId}", this::recycle);
        s.post("/mech/build/{colonyId}/{type}", this::build);
        s.post("/mech/upgrade/{colonyId}/{mechId}", this::upgrade);
        s.post("/mech/repair/{colonyId}/{mechId}", this::repair);
        s.post("/slot/unlock/{colonyId}/{slotId}", this::unlockSlot);
        s.post("/slot/build/{colonyId}/{slotId}", this::buildSlot);
        s.get("/slot/template/{slotId}", r -> ok("payload", Rules.slotTemplate(slotIndex(r))));
        s.post("/mech/weapon/attach/{accountId}/{mechId}/{slot}/{type}/{subtype}", r -> fitTemplate(r, true));
        s.post("/mech/weapon/attach/{accountId}/{mechId}/{slot}/{partId}", r -> fitPart(r, true));
        s.post("/mech/system/attach/{accountId}/{mechId}/{slot}/{type}/{subtype}", r -> fitTemplate(r, false));
        s.post("/mech/system/attach/{accountId}/{mechId}/{slot}/{partId}", r -> fitPart(r, false));
    }

    /** Ends a finished upgrade and counts down a running one (from ColonyState.settle). */
    static void settle(Dto.Mech m, long now) {
        if (m.upgradeEnd > 0 && m.upgradeEnd <= now) {
            m.level++;
            m.upgradeEnd = 0;
            m.upgradeTimeTotal = 0L;
        }
        m.upgradeTimeLeft = m.upgradeEnd > 0 ? m.upgradeEnd - now : 0L;
    }

    // ------------------------------------------------------------------ packed slots (7 x 5 bits)

    static int get(Long packed, int i) { return (int) ((packed == null ? 0 : packed) >>> (5 * i)) & 31; }

    static long set(Long packed, int i, int value) {
        return ((packed == null ? 0 : packed) & ~(31L << (5 * i))) | ((long) value << (5 * i));
    }

    /** Damage 0..1 in floats as the client's Mech.getDamage: frame 0.6, weapons 0.3, systems 0.1. */
    static float damage(Dto.Mech m) {
        return part(m.frame, m.frameDamage, 7) * 0.6f + part(m.weapons, m.weaponsDamage, 7) * 0.3f
                + part(m.systems, m.systemsDamage, 3) * 0.1f;
    }

    private static float part(Long parts, Long damage, int n) {
        int filled = 0, sum = 0;
        for (int i = 0; i < 7; i++) {
            if (get(parts, i) > 0) filled++;
            if (i < n) sum += get(damage, i);
        }
        return filled == 0 ? 0 : sum / (31f * filled);
    }

    // ------------------------------------------------------------------ helpers

    private ColonyState colony(GameServer.Request r) {
        return world.colony(r.uuid(r.params.containsKey("colonyId") ? "colonyId" : "accountId"));
    }

    private static int slotIndex(GameServer.Request r) {
        int i = r.integer("slotId");
        if (i < 0 || i >= Rules.MECH_SLOTS) throw new GameServer.Fail(404, "no such slot");
        return i;
    }

    private static Dto.MechSlot slot(ColonyState c, GameServer.Request r) {
        Dto.MechSlot s = c.slots.get(slotIndex(r));
        if (s == null) throw new GameServer.Fail(404, "slot locked");
        return s;
    }

    private static Dto.Mech mech(ColonyState c, GameServer.Request r) {
        Dto.Mech m = c.mechs.get(r.uuid("mechId"));
        if (m == null) throw new GameServer.Fail(404, "no such mech");
        return m;
    }

    private static boolean floating(ColonyState c, UUID mech) {
        for (Dto.MechSlot s : c.slots.values()) if (mech.equals(s.mech)) return false;
        return true;
    }

    /** Each cost times the factor, truncated as the client's repair dialog shows it. */
    private static Dto.Cost cost(Dto.Cost base, float factor) {
        Dto.Cost c = new Dto.Cost();
        c.costMetal = (int) (factor * base.costMetal);
        c.costOil = (int) (factor * base.costOil);
        c.costWater = (int) (factor * base.costWater);
        return c;
    }

    private static JsonObject changed(ColonyState c, Dto.Mech m) {
        return ok("mech", m, "resources", c.resourceList());
    }

    // ------------------------------------------------------------------ mechs

    private JsonObject detach(GameServer.Request r) {
        Dto.MechSlot s = slot(colony(r), r);
        s.mech = null;
        return ok("payload", s);
    }

    private JsonObject attach(GameServer.Request r) {
        ColonyState c = colony(r);
        Dto.MechSlot s = slot(c, r);
        Dto.Mech m = mech(c, r);
        if (s.mech != null || !floating(c, m.id)) return error(409, "slot or mech taken");
        s.mech = m.id;
        return ok("payload", s);
    }

    private JsonObject recycle(GameServer.Request r) {
        ColonyState c = world.authed(r.uuid("colonyId"), r.auth);
        Dto.Mech m = mech(c, r);
        if (!floating(c, m.id)) return error(409, "mech in a slot");
        c.mechs.remove(m.id);
        return ok();
    }

    /** A level-1 mech of a fully known blueprint type, floating until the client attaches it. */
    private JsonObject build(GameServer.Request r) {
        ColonyState c = colony(r);
        int type = r.integer("type");
        Integer complete = c.blueprints.get(type);
        if (complete == null || complete < 100) return error(413, "blueprint incomplete");
        Dto.MechBlueprint b = Rules.blueprint(type, 1);
        if (!c.pay(b)) return error(412, "insufficient resources");
        Dto.Mech m = new Dto.Mech();
        m.id = UUID.randomUUID();
        m.type = type;
        m.level = 1;
        m.weapons = b.weapons;
        m.systems = b.systems;
        m.frame = b.frame;
        c.mechs.put(m.id, m);
        return ok("payload", m);
    }

    private JsonObject upgrade(GameServer.Request r) {
        ColonyState c = colony(r);
        Dto.Mech m = mech(c, r);
        if (m.upgradeEnd > 0) return error(409, "already upgrading");
        if (!Rules.hasBlueprint(m.type, m.level + 1)) return error(413, "top level");
        Dto.MechBlueprint next = Rules.blueprint(m.type, m.level + 1);
        if (!c.pay(next)) return error(412, "insufficient resources");
        long now = System.currentTimeMillis();
        m.upgradeEnd = now + next.costTime;
        m.upgradeTimeTotal = next.costTime;
        settle(m, now);
        return changed(c, m);
    }

    /** Costs the mech's level costs times its damage (what the repair dialog asks). */
    private JsonObject repair(GameServer.Request r) {
        ColonyState c = colony(r);
        Dto.Mech m = mech(c, r);
        if (!c.pay(cost(Rules.blueprint(m.type, m.level), damage(m)))) return error(412, "insufficient resources");
        m.frameDamage = 0L;
        m.weaponsDamage = 0L;
        m.systemsDamage = 0L;
        return changed(c, m);
    }

    // ------------------------------------------------------------------ slots

    /** After a store purchase: the slot opens without cost. */
    private JsonObject unlockSlot(GameServer.Request r) {
        ColonyState c = colony(r);
        int i = slotIndex(r);
        return ok("payload", c.slots.computeIfAbsent(i, k -> new Dto.MechSlot(k, null)));
    }

    /** Built with resources; slot i needs the lab (building 4) at level i+1. */
    private JsonObject buildSlot(GameServer.Request r) {
        ColonyState c = colony(r);
        int i = slotIndex(r);
        if (c.slots.containsKey(i)) return error(409, "slot open");
        if (c.buildings[4].level < i + 1) return error(413, "lab level too low");
        if (!c.pay(Rules.slotTemplate(i))) return error(412, "insufficient resources");
        Dto.MechSlot s = new Dto.MechSlot(i, null);
        c.slots.put(i, s);
        return ok("slot", s, "resources", c.resourceList());
    }

    // ------------------------------------------------------------------ weapons and systems

    /** Weapon slots 0..6 take tier slot/2; system slots 0..2 take type slot. */
    private static int partType(int slot, boolean weapon) { return weapon ? slot / 2 : slot; }

    private static Dto.Mech fit(Dto.Mech m, int slot, boolean weapon, Dto.PartTemplate t) {
        if (m.upgradeEnd > 0 || m.arena != null) throw new GameServer.Fail(409, "mech busy");
        if (weapon && get(m.weapons, slot) == 0) throw new GameServer.Fail(404, "no weapon slot");
        if (m.level < t.level) throw new GameServer.Fail(413, "mech level too low");
        if (weapon) {
            m.weapons = set(m.weapons, slot, t.subType);
            m.weaponsDamage = set(m.weaponsDamage, slot, 0);
        } else {
            m.systems = set(m.systems, slot, t.subType);
            m.systemsDamage = set(m.systemsDamage, slot, 0);
        }
        return m;
    }

    /** A new part from its template: technologies and costs are checked. */
    private JsonObject fitTemplate(GameServer.Request r, boolean weapon) {
        ColonyState c = colony(r);
        Dto.Mech m = mech(c, r);
        int slot = r.integer("slot"), type = r.integer("type"), sub = r.integer("subtype");
        if (type != partType(slot, weapon) || sub < 1 || sub > Rules.PART_SUBTYPES) return error(404, "no such part");
        Dto.PartTemplate t = weapon ? Rules.weaponTemplate(type, sub) : Rules.systemTemplate(type, sub);
        for (int tech = 0; tech < Rules.TECHS; tech++) {
            if (c.techs[tech].level < (int) ((t.dependencies >>> (4 * tech)) & 0xF)) return error(413, "technology missing");
        }
        if (m.level < t.level) return error(413, "mech level too low");
        if (!c.pay(t)) return error(412, "insufficient resources");
        return changed(c, fit(m, slot, weapon, t));
    }

    /** A part the colony owns: it leaves the colony's store, nothing is paid. */
    private JsonObject fitPart(GameServer.Request r, boolean weapon) {
        ColonyState c = colony(r);
        Dto.Mech m = mech(c, r);
        int slot = r.integer("slot");
        UUID id = r.uuid("partId");
        List<Dto.ColonyPart> parts = weapon ? c.weapons : c.systems;
        for (Iterator<Dto.ColonyPart> it = parts.iterator(); it.hasNext(); ) {
            Dto.ColonyPart p = it.next();
            if (!p.id.equals(id) || p.type != partType(slot, weapon)) continue;
            fit(m, slot, weapon, weapon ? Rules.weaponTemplate(p.type, p.subtype) : Rules.systemTemplate(p.type, p.subtype));
            it.remove();
            return changed(c, m);
        }
        return error(404, "no such part");
    }
}
