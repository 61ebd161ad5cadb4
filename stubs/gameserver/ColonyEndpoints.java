// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import com.google.gson.JsonObject;

import static gameserver.GameServer.error;
import static gameserver.GameServer.ok;

/**
 * Colony endpoints that change the colony (ColonyResourceConnector): building and technology
 * upgrades, the shield switch and collected resource pockets.
 */
final class ColonyEndpoints {
    private final World world;

    ColonyEndpoints(World world) { this.world = world; }

    void register(GameServer s) {
        s.get("/buildings/{colonyId}/upgrade/{type}/", this::upgradeBuilding);
        s.get("/technology/{colonyId}/upgrade/{type}/", this::upgradeTechnology);
        s.post("/shield/{colonyId}/on", r -> shield(r, true));
        s.post("/shield/{colonyId}/off", r -> shield(r, false));
        s.post("/resources/{colonyId}/collect", this::collect);
    }

    /** BuildingUpgradeResponseMessage {building, resources}; 409 while running, 412 when short. */
    private JsonObject upgradeBuilding(GameServer.Request r) {
        ColonyState c = world.colony(r.uuid("colonyId"));
        int type = r.integer("type");
        if (!Rules.hasBuildingTemplate(type, 1)) return error(404, "no such building");
        ColonyState.Level l = c.buildings[type];
        if (!Rules.hasBuildingTemplate(type, l.level + 1)) return error(404, "no higher level");
        long now = System.currentTimeMillis();
        start(c, l, Rules.buildingTemplate(type, l.level + 1), now);
        return ok("building", c.building(type, now), "resources", c.resourceList());
    }

    /** TechnologyUpgradeResponseMessage {technology, resources}; 403 when the lab is too low. */
    private JsonObject upgradeTechnology(GameServer.Request r) {
        ColonyState c = world.colony(r.uuid("colonyId"));
        int type = r.integer("type");
        if (!Rules.hasTechTemplate(type, 1)) return error(404, "no such technology");
        ColonyState.Level l = c.techs[type];
        if (!Rules.hasTechTemplate(type, l.level + 1)) return error(404, "no higher level");
        Dto.TechnologyTemplate t = Rules.techTemplate(type, l.level + 1);
        if (t.labLevel > c.buildings[4].level) return error(403, "tech lab too low");
        long now = System.currentTimeMillis();
        start(c, l, t, now);
        return ok("technology", c.techList(now).get(type), "resources", c.resourceList());
    }

    private static void start(ColonyState c, ColonyState.Level l, Dto.Cost cost, long now) {
        if (l.upgrading()) throw new GameServer.Fail(409, "already upgrading");
        if (!c.pay(cost)) throw new GameServer.Fail(412, "insufficient resources");
        l.startUpgrade(now, cost.costTime);
    }

    /**
     * BuildingResponseMessage {payload: the shield}. On needs the shield technology and a full
     * charge; the charge then drains, and refills once the shield is off (ColonyState.settleShield).
     */
    private JsonObject shield(GameServer.Request r, boolean on) {
        ColonyState c = world.authed(r.uuid("colonyId"), r.auth);
        ColonyState.Level s = c.buildings[5];
        long now = System.currentTimeMillis();
        if (s.level == (on ? 1 : 0)) return error(409, on ? "already on" : "already off");
        if (on && (c.techs[5].level < 1 || c.shieldCharge < 1f)) return error(412, "no shield technology or not charged");
        long left = on ? Rules.SHIELD_MS : Rules.SHIELD_MS - s.timeLeft(now);
        s.level = on ? 1 : 0;
        s.startUpgrade(now, left);
        c.settleShield(now);
        return ok("payload", c.building(5, now));
    }

    /** Body {type, amount, auth}: a resource pocket collected on the map. */
    private JsonObject collect(GameServer.Request r) {
        JsonObject b = r.json();
        ColonyState c = world.authed(r.uuid("colonyId"), b.has("auth") ? b.get("auth").getAsString() : null);
        int type = b.has("type") ? b.get("type").getAsInt() : -1;
        int amount = b.has("amount") ? b.get("amount").getAsInt() : 0;
        if (type < 0 || type >= Rules.RESOURCES || amount <= 0) return error(400, "bad type or amount");
        c.resources[type] += amount;
        return ok();
    }
}
