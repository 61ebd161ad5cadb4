package com.lantazo.gos.util;

/**
 * Positions on the sector maps. Sectors 1 to 36 form a 6 x 6 grid, numbered row by row from the
 * top-left. Each sector map is 98 x 16 tiles of 256 pixels, so lon runs 0..25087 and lat 0..4095.
 */
public class SectorUtil {

	static final int gridSize = 6;

	static final int tileSize = 256;
	static final int tilesPerRow = 98;

	static final int sectorWidth = tilesPerRow * tileSize;
	static final int sectorHeight = 16 * tileSize;

	/**
	 * Kilometres per map pixel: Mars' equator (about 21 344 km) spread over the 6 sector columns.
	 */
	static final double kmPerPixel = 21344.0 / (gridSize * sectorWidth);

	/**
	 * Travel speed used for the estimate shown before an attack; the server times the real one.
	 */
	static final double kmPerHour = 1000.0;

	/**
	 * Steps between two sectors on the grid, diagonal steps included (the larger of the row and
	 * column differences). Sectors 1 and 8 are 1 apart, 1 and 36 are 5 apart, so level 5 reaches
	 * the whole grid.
	 */
	public static int sectorDistance(int a, int b) {
		int rows = Math.abs(row(a) - row(b));
		int cols = Math.abs(col(a) - col(b));
		return Math.max(rows, cols);
	}

	/**
	 * Tile id of a map position: 98 tiles per row, e.g. lon 600 and lat 300 give 98 + 2 = 100.
	 */
	public static int tid(int lon, int lat) {
		return (lat / tileSize) * tilesPerRow + lon / tileSize;
	}

	/**
	 * Top-left pixel {lon, lat} of a tile; the inverse of tid, so 100 gives {512, 256}.
	 */
	public static int[] tidCoords(int tid) {
		return new int[] { (tid % tilesPerRow) * tileSize, (tid / tilesPerRow) * tileSize };
	}

	/**
	 * Position in km on the whole grid: the sector's cell offset plus the position inside it.
	 */
	public static double[] trueCoords(int sector, int lon, int lat) {
		double x = (double) col(sector) * sectorWidth + lon;
		double y = (double) row(sector) * sectorHeight + lat;
		return new double[] { x * kmPerPixel, y * kmPerPixel };
	}

	/**
	 * Straight-line distance between two trueCoords points, in km.
	 */
	public static double pointDistance(double[] a, double[] b) {
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	/**
	 * Travel time in ms for a distance in km, e.g. 250 km gives 900 000 (15 minutes).
	 */
	public static long distanceToTime(double distance) {
		return (long) (distance / kmPerHour * 3600000.0);
	}

	static int row(int sector) {
		return (sector - 1) / gridSize;
	}

	static int col(int sector) {
		return (sector - 1) % gridSize;
	}
}
