// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

/**
 * Game numbers: every template value is a plain formula of (type, level), so repeated calls give
 * the same answer. Invented for this stand-in; tune freely.
 *
 * Buildings: 0 metal mine, 1 oil extractor, 2 water plant, 3 power plant, 4 tech lab, 5 shield.
 * Resources: 0 metal, 1 oil, 2 water. Technologies: types 0..13 (0 = reach in sectors).
 */
final class Rules {
    private Rules() {}

    // ---- colony start
    static final int BUILDINGS = 6;                       // types 0..5
    static final int TEMPLATED_BUILDINGS = 5;             // templates for 0..4; the shield (5) is on/off
    static final int BUILDING_MAX_LEVEL = 30;
    static final int RESOURCES = 3;
    static final int[] START_RESOURCES = {500, 300, 300};
    static final int TECHS = 14;
    static final int TECH_MAX_LEVEL = 6;
    static final long SHIELD_MS = 4 * 3_600_000L;         // the shield drains (on) or refills (off) in 4 h

    /** Starting level of a building: 1 for 0..4, 0 for the shield (off). */
    static int startBuildingLevel(int type) { return type == 5 ? 0 : 1; }

    /** Starting level of a technology: reach (0) starts at 1, the rest at 0. */
    static int startTechLevel(int type) { return type == 0 ? 1 : 0; }

    // ---- buildings
    private static final int[] OUTPUT = {30, 20, 25, 60, 1};      // per hour for 0..2, energy for 3, slots for 4
    private static final int[] ENERGY = {10, 12, 8, 0, 15};       // energy drawn at level 1
    private static final int[][] BUILDING_COST = {                // metal, oil, water to reach level 1
            {60, 15, 10}, {48, 24, 12}, {52, 20, 16}, {75, 30, 20}, {100, 50, 50}};

    private static double grow(int level, double rate) { return Math.pow(rate, level - 1); }

    static boolean hasBuildingTemplate(int type, int level) {
        return type >= 0 && type < TEMPLATED_BUILDINGS && level >= 1 && level <= BUILDING_MAX_LEVEL;
    }

    /** Production per hour (0..2), energy supplied (3) or research slots (4) at a level; 0 below level 1. */
    static int buildingOutput(int type, int level) {
        if (level < 1 || type >= TEMPLATED_BUILDINGS) return 0;
        if (type == 4) return level;
        return (int) Math.round(OUTPUT[type] * level * grow(level, 1.1));
    }

    /** Energy a building draws at a level. */
    static int buildingEnergy(int type, int level) {
        if (level < 1 || type >= TEMPLATED_BUILDINGS) return 0;
        return (int) Math.round(ENERGY[type] * level * grow(level, 1.1));
    }

    static Dto.BuildingTemplate buildingTemplate(int type, int level) {
        Dto.BuildingTemplate t = new Dto.BuildingTemplate();
        t.type = type;
        t.level = level;
        t.output = buildingOutput(type, level);
        t.energy = buildingEnergy(type, level);
        double g = grow(level, 1.3);
        t.costMetal = (int) Math.round(BUILDING_COST[type][0] * g);
        t.costOil = (int) Math.round(BUILDING_COST[type][1] * g);
        t.costWater = (int) Math.round(BUILDING_COST[type][2] * g);
        t.costTime = 60_000L * level * level;
        return t;
    }

    // ---- technologies
    static boolean hasTechTemplate(int type, int level) {
        return type >= 0 && type < TECHS && level >= 1 && level <= TECH_MAX_LEVEL;
    }

    static Dto.TechnologyTemplate techTemplate(int type, int level) {
        Dto.TechnologyTemplate t = new Dto.TechnologyTemplate();
        t.type = type;
        t.level = level;
        t.labLevel = 1 + type / 4 + 2 * (level - 1);
        t.dependencies = 0L;
        int base = 100 + 25 * type;
        double g = grow(level, 2.0);
        t.costMetal = (int) Math.round(base * g);
        t.costOil = (int) Math.round(base / 2.0 * g);
        t.costWater = (int) Math.round(base / 2.0 * g);
        t.costTime = 300_000L * level * level;
        return t;
    }

    // ---- mechs
    static final int MECH_TYPES = 14;          // models model_01..model_14
    static final int MECH_MAX_LEVEL = 10;
    static final int WEAPON_TIERS = 4;         // weapon template types 0..3
    static final int SYSTEM_TYPES = 3;         // sensor, engine, hydraulics
    static final int PART_SUBTYPES = 6;        // subtypes 1..6 (0 means an empty slot)
    static final int MECH_SLOTS = 8;

    /** Packs the same 5-bit value into the first n of the seven slots. */
    static long pack(int n, int value) {
        long v = 0;
        for (int i = 0; i < n; i++) v |= ((long) value) << (5 * i);
        return v;
    }

    static boolean hasBlueprint(int type, int level) {
        return type >= 0 && type < MECH_TYPES && level >= 1 && level <= MECH_MAX_LEVEL;
    }

    static Dto.MechBlueprint blueprint(int type, int level) {
        Dto.MechBlueprint b = new Dto.MechBlueprint();
        b.type = type;
        b.level = level;
        b.model = String.format("model_%02d", type + 1);
        b.name = String.format("Mech %02d", type + 1);
        b.damage = 0.05 * type + 0.1 * (level - 1);
        b.armor = 10.0 + 5 * type + 4 * (level - 1);
        b.weapons = pack(Math.min(7, 2 + type / 3), 1);
        b.systems = pack(3, 1);
        b.frame = pack(Math.min(7, 3 + type / 3), 31);
        b.dependencies = 0L;
        double g = grow(level, 1.4);
        b.costMetal = (int) Math.round((200 + 50 * type) * g);
        b.costOil = (int) Math.round((100 + 25 * type) * g);
        b.costWater = (int) Math.round((50 + 10 * type) * g);
        b.costTime = 600_000L * level;
        return b;
    }

    static Dto.PartTemplate weaponTemplate(int tier, int subType) {
        Dto.PartTemplate w = part(tier, subType, "W" + tier + "-" + subType, 40 + 20 * tier, 9);
        w.damage = 8 * (tier + 1) + 4 * (subType - 1);
        return w;
    }

    static Dto.PartTemplate systemTemplate(int type, int subType) {
        Dto.PartTemplate s = part(type, subType, "S" + type + "-" + subType, 50 + 10 * type, 10);
        s.criticalHit = 2 * subType + type;
        s.accuracy = 5 * subType + 2 * type;
        return s;
    }

    private static Dto.PartTemplate part(int type, int subType, String name, int base, int tech) {
        Dto.PartTemplate p = new Dto.PartTemplate();
        p.type = type;
        p.subType = subType;
        p.level = (subType + 1) / 2;    // mech level needed to fit it
        p.name = name;
        // from subtype 3 on, the technology (9 weapons, 10 systems) at level subtype-2, 4 bits each
        p.dependencies = subType < 3 ? 0L : (long) (subType - 2) << (4 * tech);
        double g = grow(subType, 1.5);
        p.costMetal = (int) Math.round(base * g);
        p.costOil = (int) Math.round(base / 2.0 * g);
        p.costWater = (int) Math.round(base / 4.0 * g);
        p.costTime = 120_000L * subType;
        return p;
    }

    /** Building mech slot i (1..7) with resources; the lab must be at level i+1. */
    static Dto.Cost slotTemplate(int slot) {
        Dto.SlotTemplate t = new Dto.SlotTemplate();
        t.slot = slot;
        t.costMetal = 150 * slot;
        t.costOil = 75 * slot;
        t.costWater = 75 * slot;
        t.costTime = 0L;
        return t;
    }

    // ---- tutorial hints sent to a new colony (event types 11/12/13), with their bonus
    static final int[][] BUILDING_TUTORIALS = {{0, 2}, {4, 2}, {1, 3}, {2, 3}, {3, 3}};  // type, level
    static final int[][] TECH_TUTORIALS = {{0, 2}, {1, 1}, {3, 1}};
    static final int EXPLORE_TUTORIAL = 3;
    static final int TUTORIAL_BONUS = 50;      // added to metal, oil and water when the target is reached
}
