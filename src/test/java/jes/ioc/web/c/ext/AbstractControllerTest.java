package jes.ioc.web.c.ext;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import jes.pub.runtime.StandInLoginFilter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Starts the real Spring configuration (on the in-memory H2 that the build names in jdbc.url) and
 * calls it through MockMvc behind the sign-in filter, as the web start joins them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class AbstractControllerTest {

	@Autowired
	protected WebApplicationContext wac;

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(new StandInLoginFilter()).build();
	}

	/** Posts to the URL with its f= value and the params given as name, value, name, value... */
	protected ResultActions call(String url, String f, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post("/" + url).param("f", f);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request);
	}
}
