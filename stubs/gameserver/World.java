// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * All in-memory server state: the colonies (one {@link ColonyState} each) and what colonies share
 * (sector chat, private channels, announcements). Accessed under one lock by {@link GameServer}.
 */
final class World {

    /** Strictly increasing epoch-ms stamps, so clients polling "newer than t" never miss a line. */
    static final class Clock {
        private long last;
        synchronized long next() { return last = Math.max(System.currentTimeMillis(), last + 1); }
    }

    /** A private channel between two colonies; the client may know it under more than one id. */
    static final class ChannelState {
        final UUID id, a, b;
        final List<Dto.Beacon> lines = new ArrayList<>();

        ChannelState(UUID id, UUID a, UUID b) { this.id = id; this.a = a; this.b = b; }

        boolean has(UUID colony) { return a.equals(colony) || b.equals(colony); }
        UUID other(UUID colony) { return a.equals(colony) ? b : a; }
        long last() { return lines.isEmpty() ? 0 : lines.get(lines.size() - 1).timestamp; }
    }

    static final int MAX_LINES_PER_POLL = 50;
    static final int SECTORS = 36;
    static final int SECTOR_WIDTH = 98 * 256, SECTOR_HEIGHT = 16 * 256;
    static final UUID HELP_ANNOUNCEMENT = new UUID(0, 0);
    static final long PROFILE_UPDATE_COOLDOWN_MS = 60_000;

    final Clock clock = new Clock();
    final Random random = new Random();
    final Map<UUID, ColonyState> colonies = new HashMap<>();
    final Map<String, UUID> colonyByEmail = new HashMap<>();
    final Map<Integer, List<Dto.Beacon>> sectorBeacons = new HashMap<>();   // chat per sector (or language)
    final Map<UUID, ChannelState> channels = new HashMap<>();              // by every id it is known under
    final Map<UUID, String> announcements = new HashMap<>();               // id -> plain text
    final List<String> beaconReports = new ArrayList<>();
    final Reports reports = new Reports(this);                             // status area: reports, warnings

    World() {
        announcements.put(HELP_ANNOUNCEMENT,
                "Build up your colony: metal, oil and water come from your mines and plants, "
                        + "the power plant keeps them running, the lab unlocks technologies.");
    }

    // ------------------------------------------------------------------ colonies

    ColonyState newColony(String username, String avatarId, String device) {
        int sector = 1 + random.nextInt(SECTORS);
        int lon = 512 + random.nextInt(SECTOR_WIDTH - 1024);
        int lat = 512 + random.nextInt(SECTOR_HEIGHT - 1024);
        ColonyState c = new ColonyState(clock, username, avatarId, device, sector, lon, lat);
        colonies.put(c.colony.id, c);
        return c;
    }

    /** The colony, brought up to date; 404 if unknown. */
    ColonyState colony(UUID id) {
        ColonyState c = colonies.get(id);
        if (c == null) throw new GameServer.Fail(404, "unknown colony");
        c.settle();
        return c;
    }

    /** Like {@link #colony} but the Auth header must carry the colony's token (401 otherwise). */
    ColonyState authed(UUID id, String auth) {
        ColonyState c = colony(id);
        if (auth == null || !auth.equals(c.account.auth)) throw new GameServer.Fail(401, "bad auth token");
        return c;
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ sector chat

    Dto.Beacon addSectorBeacon(int sector, ColonyState from, String text) {
        Dto.Beacon b = new Dto.Beacon(from.colony.id, from.account.username, text, clock.next());
        sectorBeacons.computeIfAbsent(sector, k -> new ArrayList<>()).add(b);
        return b;
    }

    /** Lines newer than after, oldest first, at most the last MAX_LINES_PER_POLL of them. */
    static List<Dto.Beacon> after(List<Dto.Beacon> lines, long after) {
        List<Dto.Beacon> out = new ArrayList<>();
        if (lines != null) for (Dto.Beacon b : lines) if (b.timestamp > after) out.add(b);
        return out.size() > MAX_LINES_PER_POLL ? new ArrayList<>(out.subList(out.size() - MAX_LINES_PER_POLL, out.size())) : out;
    }

    // ------------------------------------------------------------------ private channels

    ChannelState channelBetween(UUID x, UUID y) {
        for (ChannelState c : channels.values()) if (c.has(x) && c.has(y)) return c;
        return null;
    }

    /** Channels a colony is part of, each once. */
    Set<ChannelState> channelsOf(UUID colony) {
        Set<ChannelState> out = new LinkedHashSet<>();
        for (ChannelState c : channels.values()) if (c.has(colony)) out.add(c);
        return out;
    }

    /** The channel as the viewer sees it: target/name/avatar are the other side's. */
    Dto.Channel view(ChannelState c, UUID viewer) {
        Dto.Channel v = new Dto.Channel();
        v.id = c.id;
        v.target = c.other(viewer);
        ColonyState other = colonies.get(v.target);
        if (other != null) {
            v.name = other.account.username;
            v.avatarId = other.account.avatarId;
        }
        v.timestamp = c.last();
        return v;
    }

    /** Time of the newest private line sent to this colony by someone else; 0 if none. */
    long lastIncoming(UUID colony) {
        long last = 0;
        for (ChannelState c : channelsOf(colony)) {
            for (Dto.Beacon b : c.lines) if (!b.colonyId.equals(colony)) last = Math.max(last, b.timestamp);
        }
        return last;
    }
}
