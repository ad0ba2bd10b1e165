/*
 * Integration tests drive the data source manager endpoints through MockMvc against the system H2
 * database, seeding rows with jdbcTemplate and checking both the answers and the resulting table
 * contents. Before each test there is a DS_TEST_BLOB table with three rows and one jes_datasource
 * row, DST1/one, whose URL points back at the same database. After each test the table is dropped
 * and every DST row is removed. Helpers build the repeated request parameters: page adds the page
 * code, conn adds H2 connection fields, edit fills a whole edit form, and downloadBlob builds a
 * BLOB export. Some tests call DataSourceService directly for the export folder and table checks.
 */
package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sql.DataSource;

import jes.ioc.dao.ext.SsDataSourceMapper;
import jes.ioc.s.ext.DataSourceService;
import jes.utils.EncryptUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The data source manager (dataSourceManager.do?f=BSYS.0404), on data sources of the system H2. */
public class DataSourceControllerTest extends AbstractControllerTest {

	/**
	 * JDBC URL of the test database, read from the jdbc.url system property; seeded rows and the
	 * conn helper use it so the endpoints connect back to the database these tests inspect.
	 */
	private static final String URL = System.getProperty("jdbc.url");

	@Before
	public void makeRows() {
		jdbcTemplate.update("create table if not exists DS_TEST_BLOB(ID VARCHAR(10) primary key, DATA BLOB)");
		// The table is created only if it is missing, so it is emptied here to give every test the
		// same three rows.
		jdbcTemplate.update("delete from DS_TEST_BLOB");
		// Row 'a' holds three bytes, 'b' a null BLOB and 'c' a single zero byte; later assertions
		// rely on that order by ID and on those contents.
		jdbcTemplate.update("insert into DS_TEST_BLOB values ('a', X'414243'), ('b', null), ('c', X'00')");
		// Leftover DST rows are removed first so that DST1 is the only DST row and the count and
		// duplicate checks start from it.
		jdbcTemplate.update("delete from jes_datasource where SS_ID like 'DST%'");
		add("DST1", "one", URL, "");
	}

	@After
	public void dropRows() {
		jdbcTemplate.update("drop table if exists DS_TEST_BLOB");
		jdbcTemplate.update("delete from jes_datasource where SS_ID like 'DST%'");
	}

	/**
	 * Inserts a JDBC data source for the H2 driver as user sa, storing the password through
	 * EncryptUtil.encrypt like the page does; the pool columns are empty strings. Reusing an ssId
	 * with another dsName adds a second data source to that sub-system.
	 */
	private void add(String ssId, String dsName, String url, String password) {
		jdbcTemplate.update("insert into jes_datasource (SS_ID, DS_NAME, DS_TYPE, NAME_OR_URL, DRIVER_NAME, JDBC_USERNAME,"
				+ " JDBC_PASSWORD, ENABLE, VALID_TABLE, INITIAL_SIZE, MAX_ACTIVE, MAX_WAIT)"
				+ " values (?, ?, 'JDBC', ?, 'org.h2.Driver', 'sa', ?, 'Y', '', '', '', '')",
				ssId, dsName, url, EncryptUtil.encrypt(password));
	}

	private static MockHttpServletRequestBuilder page(String path) {
		// The f parameter carries the page code BSYS.0404; single actions below use suffixed codes
		// such as BSYS.0404.del.
		return post(path).param("f", "BSYS.0404");
	}

	/** The connection parameters of the page: a JDBC one has the password encrypted as stored. */
	private static MockHttpServletRequestBuilder conn(MockHttpServletRequestBuilder request, String url) {
		// Sends the encrypted empty password, the form a saved row holds.
		return conn(request, url, EncryptUtil.encrypt(""), "JDBC");
	}

	private static MockHttpServletRequestBuilder conn(MockHttpServletRequestBuilder request, String url,
			String password, String dsType) {
		// With dsType JDBC nameOrUrl is used as a JDBC URL, and with JNDI as a naming lookup, as
		// the connection test shows.
		return request.param("driverName", "org.h2.Driver").param("nameOrUrl", url)
				.param("jdbcUsername", "sa").param("jdbcPassword", password).param("dsType", dsType);
	}

	/**
	 * Fills the complete edit form of data source one; only the user and newPassword vary, so an
	 * edit equal to the stored row can be told from a real change.
	 */
	private MockHttpServletRequestBuilder edit(String ssId, String user, String newPassword) {
		return post("/editDataSource.ajax").param("f", "BSYS.0404.edit").param("ssId", ssId).param("dsName", "one")
				.param("dsType", "JDBC").param("nameOrUrl", URL).param("driverName", "org.h2.Driver").param("jdbcUsername", user).param("enable", "Y")
				.param("validTable", "").param("initialSize", "").param("maxActive", "").param("maxWait", "")
				.param("newPassword", newPassword);
	}

	/**
	 * queryForMap needs exactly one matching row, so this is used only for ssIds that have one
	 * data source.
	 */
	private Map<String, Object> row(String ssId) {
		return jdbcTemplate.queryForMap("select * from jes_datasource where SS_ID = ?", ssId);
	}

	@Test
	public void opensThePageAndListsTheDataSources() throws Exception {
		// The content attribute is generated page script, which is expected to push the BSYS
		// sub-system id.
		mvc.perform(get("/dataSourceManager.do").param("f", "BSYS.0404"))
				.andExpect(model().attribute("content", containsString("ssIds.push('BSYS')")));
		mvc.perform(get("/listDataSource.ajax").param("f", "BSYS.0404"))
				.andExpect(jsonPath("$.listDataSource[*].ssId", hasItem("DST1")));
		// Reads the seeded row through SsDataSourceMapper as well, keyed by column name.
		assertEquals("one", wac.getBean(SsDataSourceMapper.class).getAllMap("DST1").get(0).get("DS_NAME"));
	}

	@Test
	public void addsWithAnEncryptedPasswordAndRefusesTheSameName() throws Exception {
		MockHttpServletRequestBuilder add = post("/addDatabase.ajax").param("f", "BSYS.0404.add").param("ssId", "DST2")
				.param("dsName", "two").param("dsType", "JDBC").param("nameOrUrl", URL).param("jdbcPassword", "pw");
		// The first add succeeds and the identical second one is refused because DST2 already
		// exists; success is the string "true" or "false".
		mvc.perform(add).andExpect(jsonPath("$.success", is("true")));
		// The stored column holds the encrypted form, which decrypts back to pw.
		assertEquals("pw", EncryptUtil.decrypt((String) row("DST2").get("JDBC_PASSWORD")));
		mvc.perform(add).andExpect(jsonPath("$.success", is("false")));
	}

	@Test
	public void editsOnlyAChangeAndEncryptsTheNewPassword() throws Exception {
		add("DST1", "two", URL, ""); // another data source of the sub-system, which keeps its values
		// User sa and an empty new password match the stored row, so nothing changes and the
		// answer is false.
		mvc.perform(edit("DST1", "sa", "")).andExpect(jsonPath("$.success", is("false")));
		mvc.perform(edit("DST1", "other", "")).andExpect(jsonPath("$.success", is("true")));
		// A non-empty newPassword counts as a change even when the user is unchanged.
		mvc.perform(edit("DST1", "other", "new")).andExpect(jsonPath("$.success", is("true")));
		// Only data source one changed; data source two of the same ssId still has user sa.
		assertEquals("[{DS_NAME=one, JDBC_USERNAME=other}, {DS_NAME=two, JDBC_USERNAME=sa}]", jdbcTemplate.queryForList(
				"select DS_NAME, JDBC_USERNAME from jes_datasource where SS_ID = 'DST1' order by DS_NAME").toString());
		assertEquals("new", EncryptUtil.decrypt(jdbcTemplate.queryForObject(
				"select JDBC_PASSWORD from jes_datasource where SS_ID = 'DST1' and DS_NAME = 'one'", String.class)));
		// DST9 has no row, so the edit reports false.
		mvc.perform(edit("DST9", "sa", "new")).andExpect(jsonPath("$.success", is("false")));
	}

	@Test
	public void deletesOneOrSeveral() throws Exception {
		add("DST2", "two", URL, "");
		// The ssId parameter takes a comma-separated list, deleting both sub-systems in one call;
		// the answer is plain text.
		mvc.perform(post("/DatasourceDelete.ajax").param("f", "BSYS.0404.del").param("ssId", "DST1,DST2"))
				.andExpect(content().string("success"));
		assertEquals(0, jdbcTemplate.queryForObject("select count(*) from jes_datasource where SS_ID like 'DST%'", Integer.class).intValue());
		// Nothing is left to delete, so the same call answers failure.
		mvc.perform(post("/DatasourceDelete.ajax").param("f", "BSYS.0404.del").param("ssId", "DST1"))
				.andExpect(content().string("failure"));
	}

	@Test
	public void testsJdbcAndJndiConnections() throws Exception {
		// Both endpoints test a connection built from the form and answer plain text.
		mvc.perform(conn(page("/jdbcText.ajax"), URL)).andExpect(content().string("success"));
		// The unencrypted empty password connects as well.
		mvc.perform(conn(page("/testDatabaseConnection.ajax"), URL, "", "JDBC"))
				.andExpect(content().string("success"));
		// A URL that H2 cannot open is answered with error instead of an exception.
		mvc.perform(conn(page("/testDatabaseConnection.ajax"), "jdbc:h2:nosuch:x")).andExpect(content().string("error"));
		// Reuses a naming context builder that is already active, or activates an empty one, so
		// the bind below works either way.
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.getCurrentContextBuilder();
		if (jndi == null) {
			jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		}
		// The application's own dataSource bean is bound under a java:comp/env name to stand for a
		// container resource.
		jndi.bind("java:comp/env/jdbc/dsTest", wac.getBean("dataSource", DataSource.class));
		mvc.perform(conn(page("/jdbcText.ajax"), "java:comp/env/jdbc/dsTest", "", "JNDI"))
				.andExpect(content().string("success"));
		// a name is looked up in java:comp/env alone, in the tests and in the pools of the rows
		jndi.bind("java:global/dsTest", wac.getBean("dataSource", DataSource.class));
		// The bare name jdbc/dsTest is resolved under java:comp/env, whereas the full java:global
		// name fails although it is bound.
		mvc.perform(conn(page("/testDatabaseConnection.ajax"), "jdbc/dsTest", "", "JNDI")).andExpect(content().string("success"));
		mvc.perform(conn(page("/jdbcText.ajax"), "java:global/dsTest", "", "JNDI")).andExpect(content().string("error"));
		// Two JNDI data sources of DST3 repeat the lookup rule for pool resets: the relative name
		// resets and the java:global one fails. The @After delete removes them.
		jdbcTemplate.update("insert into jes_datasource (SS_ID, DS_NAME, DS_TYPE, NAME_OR_URL, ENABLE) values"
				+ " ('DST3', 'in', 'JNDI', 'jdbc/dsTest', 'Y'), ('DST3', 'out', 'JNDI', 'java:global/dsTest', 'Y')");
		mvc.perform(post("/resetDataSource.ajax").param("f", "BSYS.0404.reset").param("dsNames", "in"))
				.andExpect(jsonPath("$.success", is("true")));
		mvc.perform(post("/resetDataSource.ajax").param("f", "BSYS.0404.reset").param("dsNames", "out"))
				.andExpect(jsonPath("$.success", is("false")));
	}

	@Test
	public void listsTheTablesMatchingTheSearchText() throws Exception {
		// The search text test_bl matches DS_TEST_BLOB regardless of case, and the first tree node
		// lists only matching tables, so JES_DATASOURCE is absent.
		mvc.perform(conn(page("/getUserTableTree.ajax"), URL).param("searchText", "test_bl"))
				.andExpect(jsonPath("$[0].children[*].text", hasItem("DS_TEST_BLOB")))
				.andExpect(jsonPath("$[0].children[*].text", not(hasItem("JES_DATASOURCE"))));
	}

	@Test
	public void runsSelectsUpdatesAndFailingSql() throws Exception {
		// maxTotal 2 caps the result at rows 'a' and 'b' of the three. A BLOB cell is shown as the
		// placeholder text, and its column header is an action column.
		mvc.perform(conn(page("/sqlQuery.ajax"), URL).param("sql", "select ID, DATA from DS_TEST_BLOB order by ID").param("maxTotal", "2"))
				.andExpect(jsonPath("$.fields", hasItem("DATA")))
				.andExpect(jsonPath("$.fieldheader[1].xtype", is("actioncolumn")))
				.andExpect(jsonPath("$.listTable[1].ID", is("b")))
				.andExpect(jsonPath("$.listTable[2]").doesNotExist())
				.andExpect(jsonPath("$.listTable[0].DATA", is("< BLOB >")));
		// For a statement that is not a query, the answer is the affected row count as a string:
		// rows 'b' and 'c' are deleted, giving 2.
		mvc.perform(conn(page("/sqlQuery.ajax"), URL).param("sql", "delete from DS_TEST_BLOB where ID <> 'a'").param("maxTotal", "2"))
				.andExpect(jsonPath("$.nonQueryTable", is("2")));
		// A failing statement is answered in the error field with the database message, which
		// names the missing table.
		mvc.perform(conn(page("/sqlQuery.ajax"), URL).param("sql", "select * from DS_NO_TABLE").param("maxTotal", "2"))
				.andExpect(jsonPath("$.error", containsString("DS_NO_TABLE")));
	}

	@Test
	public void replacesAndDownloadsABlobCell() throws Exception {
		// The sql parameter lists the column type, table and row id, so BLOB,DS_TEST_BLOB,b
		// addresses the DATA cell of row 'b'. Downloading the same cell returns the uploaded
		// bytes.
		MockMultipartFile file = new MockMultipartFile("update_file", "x.bin", null, "new content".getBytes());
		mvc.perform(fileUpload("/updateFile.do").file(file).param("f", "BSYS.0404.updata").param("sql", "BLOB,DS_TEST_BLOB,b")
				.param("field", "DATA")).andExpect(content().string("{\"success\":\"true\"}"));
		mvc.perform(get("/downloadFile.ajax").param("f", "BSYS.0404.download").param("mysql", "BLOB,DS_TEST_BLOB,b")
				.param("field", "DATA")).andExpect(content().string("new content"));
		// Row zz does not exist, so the upload answers false.
		mvc.perform(fileUpload("/updateFile.do").file(file).param("f", "BSYS.0404.updata").param("sql", "BLOB,DS_TEST_BLOB,zz")
				.param("field", "DATA")).andExpect(content().string("{\"success\":\"false\"}"));
	}

	/** The entries of the zip, their names without the leading time, and their contents. */
	private static Map<String, String> entries(byte[] zip) throws Exception {
		// Reads every entry to its end as a string in the platform charset. An entry whose
		// stripped name repeats replaces the earlier one.
		Map<String, String> entries = new HashMap<String, String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IOUtil.copy(in, out);
			// Leading digits are stripped, so an entry 17DATA_1.unkown is stored under
			// DATA_1.unkown.
			entries.put(e.getName().replaceAll("^\\d+", ""), out.toString());
		}
		return entries;
	}

	private MockHttpServletRequestBuilder downloadBlob(String url) {
		// tableName carries a whole select statement rather than a table name; conn adds the H2
		// connection.
		return conn(get("/downloadBlob.do"), url).param("f", "BSYS.0404.downloadBlob").param("tableName", "select ID, DATA from DS_TEST_BLOB");
	}

	@Test
	public void exportsTheRowsWithTheirBlobsAsZip() throws Exception {
		// The ID value is a quoted SQL literal that limits the export to row 'a'. The zip holds
		// its BLOB as DATA_1.unkown and the rows as a sheet whose stripped name is just .xls.
		Map<String, String> entries = entries(mvc.perform(downloadBlob(URL).param("ID", "'a'")).andReturn().getResponse().getContentAsByteArray());
		assertEquals("ABC", entries.get("DATA_1.unkown"));
		assertTrue(entries.containsKey(".xls"));
		// each row's BLOB has its own file, named by the row
		entries = entries(mvc.perform(downloadBlob(URL)).andReturn().getResponse().getContentAsByteArray());
		assertEquals("ABC", entries.get("DATA_1.unkown"));
		assertEquals("\0", entries.get("DATA_3.unkown"));
		// A connection that cannot be opened answers 400.
		mvc.perform(downloadBlob("jdbc:h2:nosuch:x")).andExpect(status().isBadRequest());
	}

	@Test
	public void zipsTheFilesOfAnExportFolderAndEmptiesIt() throws Exception {
		// export writes the rows as an xls into the folder, tempFile writes a stream there as a
		// file named blob, and exportBlob zips the folder into the response and empties it.
		DataSourceService service = wac.getBean(DataSourceService.class);
		String dir = FileUtil.TEMP_PATH_NAME + "dsTest";
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("ID", "a");
		// A null value in a row must still export.
		row.put("N", null);
		service.export(Collections.singletonList(row), "rows", Arrays.asList("ID", "N"), Arrays.asList("ID", "N"), dir);
		service.tempFile(new ByteArrayInputStream("ABC".getBytes()), "blob", dir);
		MockHttpServletResponse response = new MockHttpServletResponse();
		service.exportBlob(response, "x", dir);
		Map<String, String> entries = entries(response.getContentAsByteArray());
		assertEquals("ABC", entries.get("blob.unkown"));
		assertTrue(entries.get("rows.xls").length() > 0);
		// The folder remains but holds no files after zipping, so the test removes it itself.
		assertEquals(0, new File(dir).list().length);
		new File(dir).delete();
		// no folder when there was nothing to export: an empty zip
		response = new MockHttpServletResponse();
		// A folder that was never created yields an empty zip rather than an error.
		service.exportBlob(response, "x", FileUtil.TEMP_PATH_NAME + "dsNone");
		assertTrue(entries(response.getContentAsByteArray()).isEmpty());
	}

	private static MockMultipartFile xls(String name) throws Exception {
		// Builds in memory a sheet with header ID and the data rows x1 and x2; the upload's file
		// name picks the target table and must end in .xls.
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("ID");
		sheet.createRow(1).createCell(0).setCellValue("x1");
		sheet.createRow(2).createCell(0).setCellValue("x2");
		sheet.createRow(4).createCell(0).setCellValue(""); // row 3 never written, row 4 empty: both skipped
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out);
		return new MockMultipartFile("filePath", name, null, out.toByteArray());
	}

	@Test
	public void importsAnXlsIntoTheTableOfItsNameOrAnswersWhyNot() throws Exception {
		// Importing DS_TEST_BLOB.xls inserts x1 and x2 into that table. Here success is a JSON
		// boolean, not the string used by the other endpoints.
		mvc.perform(conn(fileUpload("/dataOfTable.do").file(xls("DS_TEST_BLOB.xls")), URL).param("f", "BSYS.0404.dataOfTable"))
				.andExpect(jsonPath("$.success", is(true)));
		assertEquals(2, jdbcTemplate.queryForObject("select count(*) from DS_TEST_BLOB where ID like 'x%'", Integer.class).intValue());
		// A name not ending in .xls is refused with a message that mentions xls.
		mvc.perform(conn(fileUpload("/dataOfTable.do").file(xls("DS_TEST_BLOB.txt")), URL).param("f", "BSYS.0404.dataOfTable"))
				.andExpect(jsonPath("$.success", is(false))).andExpect(jsonPath("$.msg", containsString("xls")));
		// A file named after a table that does not exist fails with a message.
		mvc.perform(conn(fileUpload("/dataOfTable.do").file(xls("DS_NO_TABLE.xls")), URL).param("f", "BSYS.0404.dataOfTable"))
				.andExpect(jsonPath("$.success", is(false))).andExpect(jsonPath("$.msg", not(nullValue())));
		// A connection that cannot be opened fails with the connection message.
		mvc.perform(conn(fileUpload("/dataOfTable.do").file(xls("DS_TEST_BLOB.xls")), "jdbc:h2:nosuch:x").param("f", "BSYS.0404.dataOfTable"))
				.andExpect(jsonPath("$.success", is(false))).andExpect(jsonPath("$.msg", containsString("数据库连接")));
		DataSourceService service = wac.getBean(DataSourceService.class);
		// iscontanice answers whether a table of that name exists: true for DS_TEST_BLOB and false
		// for DS_NO_TABLE.
		assertTrue(service.iscontanice("DS_TEST_BLOB"));
		assertFalse(service.iscontanice("DS_NO_TABLE"));
	}

	@Test
	public void copiesTheSystemConnectionAsTheSystemUsesIt() throws Exception {
		// Removing the bsys/jes row first makes the async call write it anew. The row is read and
		// deleted before the assertions, so a failed assertion leaves no copy behind.
		jdbcTemplate.update("delete from jes_datasource where SS_ID = 'bsys' and DS_NAME = 'jes'");
		mvc.perform(post("/asyncDatasource.ajax").param("f", "BSYS.0404.async")).andExpect(content().string("success"));
		Map<String, Object> row = jdbcTemplate.queryForMap("select * from jes_datasource where SS_ID = 'bsys' and DS_NAME = 'jes'");
		jdbcTemplate.update("delete from jes_datasource where SS_ID = 'bsys' and DS_NAME = 'jes'");
		assertEquals(URL, row.get("NAME_OR_URL"));
		// The copy holds the system URL and the empty password in encrypted form.
		assertEquals("", EncryptUtil.decrypt((String) row.get("JDBC_PASSWORD")));
	}

	@Test
	public void refreshesThePoolsOrAnswersFailure() throws Exception {
		// Data source one is DST1 with a working URL, so its pool resets.
		mvc.perform(post("/resetDataSource.ajax").param("f", "BSYS.0404.reset").param("dsNames", "one"))
				.andExpect(jsonPath("$.success", is("true")));
		add("DST2", "bad", "jdbc:h2:nosuch:x", "");
		// One name with a URL H2 cannot open makes the whole reset answer false, even though one
		// is fine.
		mvc.perform(post("/resetDataSource.ajax").param("f", "BSYS.0404.reset").param("dsNames", "one,bad"))
				.andExpect(jsonPath("$.success", is("false")));
	}
}
