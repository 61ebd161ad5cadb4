/*
 * Round-trips one building template through ColonyDao and checks that each stored value comes back
 * in the field it was saved from. Every value is distinct, so a column read into the wrong field
 * fails an assertion.
 */
package com.lantazo.gos.logic.service.game;

import static org.junit.Assert.assertEquals;

import com.lantazo.gos.GosTest;
import com.lantazo.gos.game.domain.BuildingTemplate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ColonyDaoTest extends GosTest {

	@Test
	public void eachColumnReadsBackIntoItsOwnField() throws Exception {
		ColonyDao dao = new ColonyDao(RuntimeEnvironment.getApplication());
		BuildingTemplate saved = new BuildingTemplate();
		saved.type = 3; saved.level = 2; saved.output = 120; saved.energy = 7;
		saved.costMetal = 500; saved.costOil = 40; saved.costWater = 90; saved.costTime = 60000L;
		dao.saveBuildingTemplate(saved);

		// Templates are looked up by type and level, here 3 and 2 as saved above.
		BuildingTemplate read = dao.getBuildingTemplate(3, 2);
		assertEquals(Integer.valueOf(120), read.output);
		assertEquals(Integer.valueOf(7), read.energy);
		assertEquals(Integer.valueOf(500), read.costMetal);
		assertEquals(Integer.valueOf(40), read.costOil);
		assertEquals(Integer.valueOf(90), read.costWater);
		assertEquals(Long.valueOf(60000L), read.costTime);
	}
}
