// Stand-in for the game's server, written from the client's needs; not a rebuild of the real server.
package gameserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static gameserver.GameServer.error;
import static gameserver.GameServer.ok;

/**
 * The sector maps (SectorResourceConnector) and the map tiles. Each sector gets its arenas (one
 * per type 0..7) and sites on first use; its colonies are the world's colonies living there.
 * Objects are asked for by "local ids", blocks of 2x2 tiles: (y / 512) * 49 + x / 512.
 */
final class Sectors {

    static final int SITES_PER_SECTOR = 40, ARENA_TYPES = 8, BLOCK = 512, BLOCKS_PER_ROW = 49;
    static final long ACTIVE_MS = 7 * 24 * 3_600_000L;  // a colony seen within a week counts as active

    private final World world;
    final Map<Integer, List<Dto.SectorSite>> sites = new HashMap<>();
    final Map<Integer, List<Dto.SectorSite>> arenas = new HashMap<>();
    final Map<UUID, List<Dto.SectorSite>> explorations = new HashMap<>();    // running, by colony
    final Map<UUID, List<Dto.SectorColony>> attacks = new HashMap<>();       // running, by colony

    Sectors(World world) { this.world = world; }

    void register(GameServer s) {
        s.get("/sector/{id}/info", this::info);
        s.get("/sector/{id}/arenas", r -> ok("list", arenas(sector(r))));
        s.get("/sector/{id}/colonies/{tids}", r -> ok("list", inBlocks(colonies(sector(r)), r.str("tids"))));
        s.get("/sector/{id}/sites/{tids}", r -> ok("list", inBlocks(sites(sector(r)), r.str("tids"))));
        s.get("/sector/colony/{colonyId}/explorations",
                r -> ok("list", explorations.getOrDefault(world.colony(r.uuid("colonyId")).colony.id, List.of())));
        s.get("/sector/colony/{colonyId}/attacks",
                r -> ok("list", attacks.getOrDefault(world.colony(r.uuid("colonyId")).colony.id, List.of())));
    }

    private static int sector(GameServer.Request r) {
        int id = r.integer("id");
        if (id < 1 || id > World.SECTORS) throw new GameServer.Fail(404, "no such sector");
        return id;
    }

    private JsonObject info(GameServer.Request r) {
        int id = sector(r);
        Dto.SectorInfo info = new Dto.SectorInfo();
        info.id = id;
        info.colonies = colonies(id).size();
        info.sites = sites(id).size();
        return ok("payload", info);
    }

    // ------------------------------------------------------------------ sector contents

    List<Dto.SectorSite> sites(int sector) {
        return sites.computeIfAbsent(sector, k -> generate(sector, SITES_PER_SECTOR, false));
    }

    List<Dto.SectorSite> arenas(int sector) {
        return arenas.computeIfAbsent(sector, k -> generate(sector, ARENA_TYPES, true));
    }

    private static List<Dto.SectorSite> generate(int sector, int count, boolean arena) {
        Random random = new Random(sector * 31L + (arena ? 1 : 0));
        List<Dto.SectorSite> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int type = arena ? i : random.nextInt(5);
            list.add(site(sector, 256 + random.nextInt(World.SECTOR_WIDTH - 512), 256 + random.nextInt(World.SECTOR_HEIGHT - 512),
                    type, arena));
        }
        return list;
    }

    /** A site (or, with a version, an arena) of a type; d asks for scavenger (tech 1) level 1 + type / 2. */
    static Dto.SectorSite site(int sector, int x, int y, int type, boolean arena) {
        Dto.SectorSite s = new Dto.SectorSite();
        s.id = UUID.randomUUID();
        s.sr = sector;
        s.x = x;
        s.y = y;
        s.t = type;
        s.d = (long) (1 + type / 2) << 4;
        s.version = arena ? 1L : null;
        return s;
    }

    private List<Dto.SectorColony> colonies(int sector) {
        long now = System.currentTimeMillis();
        List<Dto.SectorColony> list = new ArrayList<>();
        for (ColonyState c : world.colonies.values()) {
            if (c.colony.sector == sector) list.add(sectorColony(c, now));
        }
        return list;
    }

    static Dto.SectorColony sectorColony(ColonyState c, long now) {
        Dto.SectorColony s = new Dto.SectorColony();
        s.id = c.colony.id;
        s.sr = c.colony.sector;
        s.x = c.colony.lon;
        s.y = c.colony.lat;
        s.atr = Math.max(c.lastSession, c.colony.age) > now - ACTIVE_MS ? 1 : 0;
        s.age = c.colony.age;
        return s;
    }

    /** Objects whose block is among the comma separated local ids. */
    private static <T extends Dto.SectorObject> List<T> inBlocks(List<T> all, String tids) {
        Set<Integer> blocks = new HashSet<>();
        for (String id : tids.split(",")) {
            if (!id.isBlank()) blocks.add(Integer.parseInt(id.trim()));
        }
        List<T> out = new ArrayList<>();
        for (T o : all) if (blocks.contains((o.y / BLOCK) * BLOCKS_PER_ROW + o.x / BLOCK)) out.add(o);
        return out;
    }

    // ------------------------------------------------------------------ tiles

    private static final Map<String, byte[]> TILES = new HashMap<>();

    /**
     * GET /tiles/map/{sector}/{zoom}/{x}/{y} (x, y: pixel offsets of a 256 px tile) and
     * /tiles/static/{asset}: plain placeholder PNGs, the map ones in a checker of two sands.
     */
    static void tile(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        byte[] png = null;
        if (p.length == 7 && p[2].equals("map")) {
            boolean dark = ((Integer.parseInt(p[5]) + Integer.parseInt(p[6])) / 256) % 2 == 0;
            png = png(256, dark ? new Color(150, 80, 40) : new Color(170, 95, 50));
        } else if (p.length == 4 && p[2].equals("static")) {
            png = png(64, new Color(120, 120, 130));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + (png == null ? 404 : 200));
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (png != null) os.write(png);
        }
    }

    private static synchronized byte[] png(int size, Color color) {
        return TILES.computeIfAbsent(size + "/" + color.getRGB(), k -> {
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }
}
