/*
 * Checks SectorUtil's geometry: grid-step reach between sectors, tile ids and their pixel corners,
 * and distance and travel time between points in neighbouring sectors. Each expected value comes
 * from a worked case, so the assertions also serve as examples of the arithmetic.
 */
package com.lantazo.gos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The sector grid's reach and the map's tile ids, as the grid, the map's object store and the
 * attack dialog use them.
 */
public class SectorUtilTest {

	@Test
	public void reachCountsGridStepsWithDiagonalsAndNoWrapBetweenRows() {
		// All four cases fit a grid six sectors wide numbered from 1, with distance as the larger
		// of the row and column steps: 6 and 7 sit at opposite ends of neighbouring rows, so they
		// are 5 apart.
		assertEquals(1, SectorUtil.sectorDistance(8, 1));
		assertEquals(2, SectorUtil.sectorDistance(8, 22));
		assertEquals(5, SectorUtil.sectorDistance(6, 7));
		assertEquals(5, SectorUtil.sectorDistance(1, 36));
	}

	@Test
	public void tileIdsRunRowByRowAndTheirCoordsAreTheTopLeftPixel() {
		// The cases fit 256-pixel tiles in rows of 98: 12544/256 = 49, 2048/256 = 8, and 8 × 98 +
		// 49 = 833.
		assertEquals(833, SectorUtil.tid(12544, 2048));
		assertEquals(98 * 16 - 1, SectorUtil.tid(25087, 4095));
		assertArrayEquals(new int[] { 12544, 2048 }, SectorUtil.tidCoords(833));
		// Any pixel up to 255 beyond a tile's corner stays in that tile, so the id comes back
		// unchanged.
		assertEquals(1567, SectorUtil.tid(SectorUtil.tidCoords(1567)[0] + 255, SectorUtil.tidCoords(1567)[1] + 255));
	}

	@Test
	public void theSameSpotInNeighbouringSectorsIsOneSectorWidthApart() {
		double km = SectorUtil.pointDistance(SectorUtil.trueCoords(1, 100, 100), SectorUtil.trueCoords(2, 100, 100));
		assertEquals(21344.0 / 6, km, 0.01);
		// The travel time is the distance times 3600, truncated to a long.
		assertEquals((long) (km * 3600), SectorUtil.distanceToTime(km));
	}
}
