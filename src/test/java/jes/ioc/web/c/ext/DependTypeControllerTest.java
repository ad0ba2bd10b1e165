package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

public class DependTypeControllerTest extends AbstractControllerTest {

	@Test
	public void listsTheSeededDependType() throws Exception {
		mvc.perform(get("/dependTypeList.ajax").param("f", "BSYS.0412.dependTypeList"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$[*].dependType", hasItem("DJOB")));
	}
}
