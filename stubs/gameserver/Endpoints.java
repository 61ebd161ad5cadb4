// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static gameserver.GameServer.error;
import static gameserver.GameServer.ok;
import static gameserver.GameServer.reply;

/**
 * The endpoints, by the path templates of the client's connectors (logic/connector/*.java).
 * Account calls carry the "/account" service segment. Reply field names are those of the client's
 * message classes: ObjectResponseMessage -> "payload", ListResponseMessage -> "list".
 */
final class Endpoints {
    private final World world;

    Endpoints(World world) { this.world = world; }

    void register(GameServer s) {
        // ---- account (AccountResourceConnector)
        s.post("/account/register/", this::register);
        s.post("/account/register/{colonyId}", this::registerEmail);
        s.post("/account/login/", this::login);
        s.post("/account/update/{colonyId}", this::updateAccount);
        s.post("/account/updatetoken", this::updateToken);
        s.post("/account/session/{colonyId}", this::session);

        // ---- colony (ColonyResourceConnector)
        s.get("/sync/{colonyId}", this::syncColony);
        s.get("/colony/{colonyId}/", r -> ok("payload", colony(r).colony));
        s.get("/colony/{colonyId}/info", r -> ok("payload", colony(r).info(System.currentTimeMillis())));
        s.get("/buildings/{colonyId}/", r -> ok("list", colony(r).buildingList(System.currentTimeMillis())));
        s.get("/resources/{colonyId}", r -> ok("list", colony(r).resourceList()));
        s.get("/template/{type}/{level}", this::buildingTemplate);
        s.get("/techtemplate/{type}/{level}", this::techTemplate);
        s.get("/events/get/{colonyId}/{timestamp}", this::events);
        s.get("/events/announcement/{id}", this::announcement);
        s.get("/beacons/get/{sector}/{timestamp}",
                r -> ok("list", World.after(world.sectorBeacons.get(r.integer("sector")), r.number("timestamp"))));
        s.post("/beacons/send/{colonyId}/{beacon}/{sector}", this::sendSectorBeacon);
        s.post("/beacons/report", this::reportBeacon);
        s.get("/channels/{colonyId}", this::channels);
        s.get("/channels/id/{colonyId}/{targetId}", this::channel);
        s.get("/channels/get/{channel}/{timestamp}", this::channelLines);
        s.post("/channels/send/{channel}", this::sendChannelLine);

        // ---- mechs (MechResourceConnector)
        s.get("/sync/mechs/{accountId}", this::syncMechs);
        s.get("/blueprint/{type}/{level}", this::blueprint);
        s.get("/blueprint/{colonyId}", r -> ok("list", colony(r).blueprintList()));
        s.get("/weapontemplate/{type}", r -> ok("list", parts(r.integer("type"), Rules.WEAPON_TIERS, true)));
        s.get("/systemtemplate/{type}", r -> ok("list", parts(r.integer("type"), Rules.SYSTEM_TYPES, false)));
        s.get("/weapontemplate/{type}/{colonyId}",
                r -> ok("list", ColonyState.partsOfType(colony(r).weapons, r.integer("type"))));
        s.get("/systemtemplate/{type}/{colonyId}",
                r -> ok("list", ColonyState.partsOfType(colony(r).systems, r.integer("type"))));
        new MechBay(world).register(s);
    }

    // ------------------------------------------------------------------ helpers

    /** The colony named by the {colonyId} (or {accountId}) parameter, settled. */
    private ColonyState colony(GameServer.Request r) {
        return world.colony(r.uuid(r.params.containsKey("colonyId") ? "colonyId" : "accountId"));
    }

    /** A trimmed string field of a JSON body, cut to max chars; null when absent or blank. */
    private static String text(JsonObject o, String key, int max) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        String s = e.getAsString().trim();
        if (s.isEmpty()) return null;
        return s.length() > max ? s.substring(0, max) : s;
    }

    private static String required(JsonObject o, String key, int max) {
        String s = text(o, key, max);
        if (s == null) throw new GameServer.Fail(400, key + " required");
        return s;
    }

    // ------------------------------------------------------------------ account

    /** New colony: {account}. */
    private JsonObject register(GameServer.Request r) {
        JsonObject b = r.json();
        String username = required(b, "username", 32);
        String avatar = text(b, "avatarId", 8);
        ColonyState c = world.newColony(username, avatar == null ? "0" : avatar, text(b, "device", 128));
        return ok("account", c.account);
    }

    /** Attach e-mail/password to the colony: 200, or 409 if the e-mail (or the colony) is taken. */
    private JsonObject registerEmail(GameServer.Request r) {
        ColonyState c = world.authed(r.uuid("colonyId"), r.auth);
        JsonObject b = r.json();
        String email = required(b, "email", 128).toLowerCase(Locale.ROOT);
        String password = required(b, "password", 128);
        if (c.email != null || world.colonyByEmail.containsKey(email)) return error(409, "already registered");
        c.email = email;
        c.passwordHash = World.hash(c.colony.id.toString(), password);
        c.colony.registered = 1;
        world.colonyByEmail.put(email, c.colony.id);
        return ok();
    }

    /** E-mail/password login: {account}, or 401 on a wrong e-mail or password. */
    private JsonObject login(GameServer.Request r) {
        JsonObject b = r.json();
        String email = text(b, "email", 128);
        String password = text(b, "password", 128);
        UUID id = email == null ? null : world.colonyByEmail.get(email.toLowerCase(Locale.ROOT));
        ColonyState c = id == null ? null : world.colonies.get(id);
        if (c == null || password == null || !World.hash(id.toString(), password).equals(c.passwordHash)) {
            return error(401, "Im sorry Dave");
        }
        return ok("account", c.account);
    }

    /** New name/avatar: {account}; 505 with time = ms to wait when updated too recently. */
    private JsonObject updateAccount(GameServer.Request r) {
        ColonyState c = world.authed(r.uuid("colonyId"), r.auth);
        long now = System.currentTimeMillis();
        long wait = c.lastProfileUpdate + World.PROFILE_UPDATE_COOLDOWN_MS - now;
        if (c.lastProfileUpdate > 0 && wait > 0) return reply(505, "rate limited", "time", wait);
        JsonObject b = r.json();
        c.account.username = required(b, "username", 32);
        String avatar = text(b, "avatarId", 8);
        if (avatar != null) c.account.avatarId = avatar;
        String device = text(b, "device", 128);
        if (device != null) c.device = device;
        c.lastProfileUpdate = now;
        return ok("account", c.account);
    }

    /** Push token: body {id, token}, no Auth header. */
    private JsonObject updateToken(GameServer.Request r) {
        JsonObject b = r.json();
        ColonyState c = world.colony(GameServer.uuid(required(b, "id", 64), "id"));
        c.gcmToken = required(b, "token", 4096);
        return ok();
    }

    private JsonObject session(GameServer.Request r) {
        ColonyState c = world.authed(r.uuid("colonyId"), r.auth);
        c.sessions++;
        c.lastSession = System.currentTimeMillis();
        return ok("colonyId", c.colony.id);
    }

    // ------------------------------------------------------------------ colony

    /** SyncResponseMessage; timestamp = newest private line sent to this colony (inbox marker). */
    private JsonObject syncColony(GameServer.Request r) {
        ColonyState c = colony(r);
        long now = System.currentTimeMillis();
        return ok("colony", c.colony,
                "buildings", c.buildingList(now),
                "resources", c.resourceList(),
                "technologies", c.techList(now),
                "timestamp", world.lastIncoming(c.colony.id));
    }

    private JsonObject buildingTemplate(GameServer.Request r) {
        int type = r.integer("type"), level = r.integer("level");
        return Rules.hasBuildingTemplate(type, level)
                ? ok("payload", Rules.buildingTemplate(type, level)) : error(404, "no such building level");
    }

    private JsonObject techTemplate(GameServer.Request r) {
        int type = r.integer("type"), level = r.integer("level");
        return Rules.hasTechTemplate(type, level)
                ? ok("payload", Rules.techTemplate(type, level)) : error(404, "no such technology level");
    }

    /** Colony events newer than {timestamp}, oldest first. */
    private JsonObject events(GameServer.Request r) {
        ColonyState c = colony(r);
        return ok("events", c.eventsAfter(r.number("timestamp")), "serverTime", System.currentTimeMillis());
    }

    /** Announcement text, Base64 encoded as the client expects. */
    private JsonObject announcement(GameServer.Request r) {
        String text = world.announcements.get(r.uuid("id"));
        if (text == null) return error(404, "no such announcement");
        return ok("payload", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
    }

    // ------------------------------------------------------------------ sector chat and channels

    private JsonObject sendSectorBeacon(GameServer.Request r) {
        ColonyState c = colony(r);
        String line = r.str("beacon").trim();
        if (line.isEmpty()) return error(400, "empty beacon");
        world.addSectorBeacon(r.integer("sector"), c, line.length() > 256 ? line.substring(0, 256) : line);
        return ok();
    }

    /** Body {beacon, colonyId}; the reporting colony must authenticate. */
    private JsonObject reportBeacon(GameServer.Request r) {
        JsonObject b = r.json();
        ColonyState c = world.authed(GameServer.uuid(required(b, "colonyId", 64), "colonyId"), r.auth);
        if (!b.has("beacon") || !b.get("beacon").isJsonObject()) return error(400, "beacon required");
        world.beaconReports.add(c.colony.id + " reported " + b.get("beacon"));
        return ok();
    }

    /** The colony's private channels, newest first. */
    private JsonObject channels(GameServer.Request r) {
        ColonyState c = colony(r);
        List<Dto.Channel> list = new ArrayList<>();
        for (World.ChannelState ch : world.channelsOf(c.colony.id)) list.add(world.view(ch, c.colony.id));
        list.sort(Comparator.comparingLong((Dto.Channel ch) -> ch.timestamp).reversed());
        return ok("list", list, "serverTime", System.currentTimeMillis());
    }

    /** The channel between two colonies, or 404 (the client then opens one with its own id). */
    private JsonObject channel(GameServer.Request r) {
        ColonyState c = colony(r);
        World.ChannelState ch = world.channelBetween(c.colony.id, r.uuid("targetId"));
        return ch == null ? error(404, "no channel yet") : ok("payload", world.view(ch, c.colony.id));
    }

    /** Lines of a channel newer than {timestamp}; a channel nobody wrote to yet is empty. */
    private JsonObject channelLines(GameServer.Request r) {
        World.ChannelState ch = world.channels.get(r.uuid("channel"));
        long after = r.number("timestamp");
        return ok("list", ch == null ? Collections.emptyList() : World.after(ch.lines, after));
    }

    /** Body {source, target, body}; the first line on a new channel id opens the channel. */
    private JsonObject sendChannelLine(GameServer.Request r) {
        UUID id = r.uuid("channel");
        JsonObject b = r.json();
        ColonyState from = world.colony(GameServer.uuid(required(b, "source", 64), "source"));
        String line = required(b, "body", 256);
        World.ChannelState ch = world.channels.get(id);
        if (ch == null) {
            ColonyState to = world.colony(GameServer.uuid(required(b, "target", 64), "target"));
            if (to == from) return error(400, "cannot open a channel to yourself");
            ch = world.channelBetween(from.colony.id, to.colony.id);
            if (ch == null) ch = new World.ChannelState(id, from.colony.id, to.colony.id);
            world.channels.put(id, ch);     // also known under this id from now on
        }
        if (!ch.has(from.colony.id)) return error(403, "not in this channel");
        ch.lines.add(new Dto.Beacon(from.colony.id, from.account.username, line, world.clock.next()));
        return ok();
    }

    // ------------------------------------------------------------------ mechs

    /** SyncMechsResponseMessage {slots, mechs}. */
    private JsonObject syncMechs(GameServer.Request r) {
        ColonyState c = colony(r);
        return ok("slots", new ArrayList<>(c.slots.values()), "mechs", new ArrayList<>(c.mechs.values()));
    }

    private JsonObject blueprint(GameServer.Request r) {
        int type = r.integer("type"), level = r.integer("level");
        return Rules.hasBlueprint(type, level)
                ? ok("payload", Rules.blueprint(type, level)) : error(404, "no such blueprint");
    }

    /** All templates of one weapon tier or system type, subtypes 1..PART_SUBTYPES. */
    private static List<Dto.PartTemplate> parts(int type, int types, boolean weapon) {
        if (type < 0 || type >= types) throw new GameServer.Fail(404, "no such type");
        List<Dto.PartTemplate> list = new ArrayList<>();
        for (int sub = 1; sub <= Rules.PART_SUBTYPES; sub++) {
            list.add(weapon ? Rules.weaponTemplate(type, sub) : Rules.systemTemplate(type, sub));
        }
        return list;
    }
}
