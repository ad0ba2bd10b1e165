/*
 * Tests of the depend type endpoints through MockMvc: listing the seeded DJOB type, and a full
 * add, partial update and delete of TDT_1, checked against vine_depend_type. The @After step
 * removes TDT_1 so a test that stops midway leaves no row behind.
 */
package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class DependTypeControllerTest extends AbstractControllerTest {

	@Test
	public void listsTheSeededDependType() throws Exception {
		mvc.perform(get("/dependTypeList.ajax").param("f", "BSYS.0412.dependTypeList"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$[*].dependType", hasItem("DJOB")));
	}

	@After
	public void cleanUp() {
		// Runs after every test, so it also clears a row left by a failed assertion.
		jdbcTemplate.update("delete from vine_depend_type where DEPEND_TYPE = 'TDT_1'");
	}

	@Test
	public void pageAddsUpdatesAndDeletesATypeAndAnswersFalseForAMissingOne() throws Exception {
		mvc.perform(get("/dependType.do").param("f", "BSYS.0412"))
				.andExpect(model().attribute("content", containsString("dependTypeList.ajax?f=BSYS.0412.dependTypeList")));
		mvc.perform(post("/addDependType.ajax").param("f", "BSYS.0412.addDependType").param("dependType", "TDT_1")
				.param("dependSql", "select 1").param("flagIdSql", "select 2").param("dependLevel", "2"))
				.andExpect(jsonPath("$.success", is(true)));
		// the update writes only what is sent
		mvc.perform(post("/updateDependType.ajax").param("f", "BSYS.0412.updateDependType").param("dependType", "TDT_1")
				.param("dependLevel", "5")).andExpect(jsonPath("$.success", is(true)));
		Map<String, Object> row = jdbcTemplate.queryForMap("select * from vine_depend_type where DEPEND_TYPE = 'TDT_1'");
		// The dependSql from the add survives the update, which sent only the level.
		assertEquals("select 1", row.get("DEPEND_SQL"));
		// Read as Number so the check holds whatever numeric type the column maps to.
		assertEquals(5, ((Number) row.get("DEPEND_LEVEL")).intValue());
		// The first delete removes the row and answers true; the second finds nothing and answers
		// false.
		for (int i = 0; i < 2; i++) {
			mvc.perform(post("/delDependType.ajax").param("f", "BSYS.0412.delDependType").param("id", "TDT_1"))
					.andExpect(jsonPath("$.success", is(i == 0)));
		}
		// Updating a type that no longer exists answers false.
		mvc.perform(post("/updateDependType.ajax").param("f", "BSYS.0412.updateDependType").param("dependType", "TDT_1")
				.param("dependLevel", "1")).andExpect(jsonPath("$.success", is(false)));
	}
}
