// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * JSON shapes the client parses. Field names (and @SerializedName keys) mirror the client's
 * domain classes under game/domain and account/domain; only what the client reads is here.
 */
final class Dto {
    private Dto() {}

    /** account.domain.Account */
    static final class Account {
        UUID id;
        String auth;
        String username;
        String avatarId;
        long created;
    }

    /** game.domain.Colony; age is the creation time in epoch ms, registered is 0/1. */
    static final class Colony {
        UUID id;
        Integer sector, lon, lat;
        Long age;
        Integer registered;
    }

    /** game.domain.ColonyInfo */
    static final class ColonyInfo {
        UUID id;
        String username, avatarId;
        Integer sector, lon, lat;
        Long age, serverTime;
    }

    /** game.domain.Building; output is a 0..1 factor (power efficiency, or shield charge). */
    static final class Building {
        Integer type, level;
        Float output;
        @SerializedName("utl") Long upgradeTimeLeft;
        @SerializedName("utt") Long upgradeTimeTotal;
    }

    /** game.domain.Resource */
    static final class Resource {
        Integer type, value;
        Resource(int type, int value) { this.type = type; this.value = value; }
    }

    /** game.domain.Technology */
    static final class Technology {
        Integer type, level;
        @SerializedName("utl") Long upgradeTimeLeft;
        @SerializedName("utt") Long upgradeTimeTotal;
    }

    /** Cost fields shared by every template (game.domain.mech.CostTemplate). */
    static class Cost {
        Integer costMetal, costOil, costWater;
        Long costTime;
    }

    /** game.domain.BuildingTemplate */
    static final class BuildingTemplate extends Cost {
        Integer type, level, output, energy;
    }

    /** game.domain.TechnologyTemplate */
    static final class TechnologyTemplate extends Cost {
        Integer type, level, labLevel;
        Long dependencies;
    }

    /** game.domain.mech.MechBlueprint; weapons/systems/frame pack seven 5-bit slots. */
    static final class MechBlueprint extends Cost {
        Integer type, level;
        String model, name;
        Double damage, armor;
        Long weapons, systems, frame, dependencies;
    }

    /** game.domain.mech.WeaponTemplate / SystemTemplate (AbstractTemplate + own fields). */
    static final class PartTemplate extends Cost {
        Integer type, subType, level;
        String name;
        Long dependencies;
        Integer damage;                 // weapons only
        Integer criticalHit, accuracy;  // systems only
    }

    /** game.domain.mech.ColonyWeaponTemplate / ColonySystemTemplate: a part the colony owns. */
    static final class ColonyPart {
        UUID id;
        int type, subtype;
        UUID colony;
    }

    /** game.domain.mech.ColonyBlueprint; complete is a percentage. */
    static final class ColonyBlueprint {
        int type, complete;
        ColonyBlueprint(int type, int complete) { this.type = type; this.complete = complete; }
    }

    /** game.domain.mech.MechSlotTemplate */
    static final class SlotTemplate extends Cost {
        Integer slot;
    }

    /** game.domain.mech.MechSlot; the JSON key is "index". */
    static final class MechSlot {
        Integer index;
        UUID mech;
        MechSlot(int index, UUID mech) { this.index = index; this.mech = mech; }
    }

    /** game.domain.mech.Mech */
    static final class Mech {
        UUID id;
        Integer type, level;
        Long systems, systemsDamage = 0L, weapons, weaponsDamage = 0L, frame, frameDamage = 0L;
        UUID arena;
        @SerializedName("utl") Long upgradeTimeLeft = 0L;
        @SerializedName("utt") Long upgradeTimeTotal = 0L;
        @SerializedName("atl") Long attackTimeLeft = 0L;
        @SerializedName("att") Long attackTimeTotal = 0L;
        transient long upgradeEnd;      // epoch ms when the running upgrade ends; 0 = none
    }

    /** game.domain.stream.Event */
    static final class Event {
        UUID id;
        int type;
        @SerializedName("t") long timestamp;
        UUID subject;
        @SerializedName("ctx") UUID context;
        @SerializedName("attr") UUID attributes;
    }

    /** game.domain.Beacon: one chat line, in a sector or in a private channel. */
    static final class Beacon {
        UUID colonyId;
        String username, message;
        long timestamp;
        Beacon(UUID colonyId, String username, String message, long timestamp) {
            this.colonyId = colonyId; this.username = username; this.message = message; this.timestamp = timestamp;
        }
    }

    /** game.domain.Channel as seen by one side: target/name/avatarId describe the other side. */
    static final class Channel {
        UUID id, target;
        String name, avatarId;
        long timestamp;
    }

    /** game.domain.sector.SectorObject: position as sector (sr) and map pixels (x, y). */
    static class SectorObject {
        UUID id;
        int sr, x, y;
    }

    /** game.domain.sector.SectorSite (t type, d packed tech levels); an arena adds its version. */
    static final class SectorSite extends SectorObject {
        int t;
        long d;
        Long version;
    }

    /** game.domain.sector.SectorColony; atr field 0 is 0 for an inactive colony. */
    static final class SectorColony extends SectorObject {
        long atr, age;
    }

    /** game.domain.sector.SectorInfo */
    static final class SectorInfo {
        int id;
        long colonies, sites;
    }
}
