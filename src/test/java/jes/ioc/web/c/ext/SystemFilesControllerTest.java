/*
 * Exercises the endpoints for version notes, jar manifests, QR code images, log file browsing and
 * saved log paths through MockMvc. webRoot builds a fresh temporary web root holding a main
 * manifest, an app version note and two jars. It wraps that root in a session whose servlet
 * context points there, so the version and jar requests read those files. The log tests work
 * inside the app store path's log4jlogs folder, and they insert and then delete a JES_DEFAULT_PATH
 * config row. The saved-path test adds, renames and deletes jes_favorite rows whose ids start with
 * tools, and its final delete counts the one row it leaves.
 */
package jes.ioc.web.c.ext;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import jes.pub.ext.spring.JesContextLoaderListener;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.ResultActions;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Versions, jars, QR codes and log files. The version and jar pages read the web root of the
 * session's servlet context: the tests give them one of their own.
 */
public class SystemFilesControllerTest extends AbstractControllerTest {

	/**
	 * Creates any missing parent folders, then writes the text as UTF-8, replacing an existing
	 * file. It returns the same file so that callers can chain it.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** A web root with a main manifest, the app's version notes, a jes- jar and another jar. */
	private MockHttpSession webRoot() throws Exception {
		// Each call makes a new temporary folder, so no two tests share a web root.
		File root = Files.createTempDirectory("toolsWebRoot").toFile();
		write(new File(root, "META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nImplementation-Title: tools-app\n");
		// The app's note sits under the classes folder, and its file name gives the version number
		// 3.1.
		write(new File(root, "WEB-INF/classes/version/3.1.txt"), "app note");
		// Both jars share this one manifest with Implementation-Version 2.0.
		Manifest mf = new Manifest();
		mf.getMainAttributes().putValue("Manifest-Version", "1.0");
		mf.getMainAttributes().putValue("Implementation-Version", "2.0");
		// The two jars have the same manifest and the same entry, yet the listings expect only the
		// jes- jar.
		for (String name : new String[] { "jes-tools-2.0.jar", "other-1.0.jar" }) {
			new File(root, "WEB-INF/lib").mkdirs();
			// JarOutputStream writes the given manifest as the jar's first entry.
			JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(root, "WEB-INF/lib/" + name)), mf);
			jar.putNextEntry(new ZipEntry("version/2.0.1.txt"));
			// The note has two lines, and the version page ends each one with </br>.
			jar.write("jar note\nsecond".getBytes("UTF-8"));
			jar.close();
		}
		// The MockServletContext base path is a file: resource path, so getRealPath("/") resolves
		// to the temporary root, which the jar test relies on to find its jar.
		return new MockHttpSession(new MockServletContext("file:" + root.getAbsolutePath()));
	}

	@Test
	public void readsTheVersionNotesOfTheAppAndOfEachJesJar() throws Exception {
		// The app's entry is named JES and comes first. The jar note's number 2.0.1 is taken from
		// its file name inside the jar.
		mvc.perform(get("/versionInfo.ajax").param("f", "BSYS.main.versionInfo").session(webRoot()))
				.andExpect(jsonPath("$[*].name", is(Arrays.asList("JES", "jes-tools-2.0.jar"))))
				.andExpect(jsonPath("$[0].versions[0].context", is("app note</br>")))
				.andExpect(jsonPath("$[1].versions[0].num", is("2.0.1")))
				.andExpect(jsonPath("$[1].versions[0].context", is("jar note</br>second</br>")));
	}

	@Test
	public void listsTheManifestsOfTheAppAndOfEachJesJarAndFindsAClassesJar() throws Exception {
		MockHttpSession session = webRoot();
		// Finds the jar through the session's servlet context, so the file that is measured is the
		// same one the controller reads.
		File jar = new File(session.getServletContext().getRealPath("/"), "WEB-INF/lib/jes-tools-2.0.jar");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(jar.toPath()));
		// Manifest values keep the space after the colon, so the title comes back as " tools-app"
		// and the version as " 2.0". The length and MD5 are checked against the file on disk, with
		// the MD5 as 32 hex digits zero-padded by %032x.
		mvc.perform(get("/jarInfoList.ajax").param("f", "BSYS.0413.jarInfoList").session(session))
				.andExpect(jsonPath("$[*].jarName", is(Arrays.asList("JES", "jes-tools-2.0.jar"))))
				.andExpect(jsonPath("$[0].Implementation-Title", is(" tools-app")))
				.andExpect(jsonPath("$[1].Implementation-Version", is(" 2.0")))
				.andExpect(jsonPath("$[1].jarFileLength", is(String.valueOf(jar.length()))))
				.andExpect(jsonPath("$[1].jarFileMD5", is(String.format("%032x", new BigInteger(1, md5)))));
		// org.junit.Test is on the test classpath, so its jar name contains junit. For an unknown
		// class, the answer is the name followed by the not-found text.
		call("queryJarByClassName.ajax", "BSYS.0413", "name", "org.junit.Test")
				.andExpect(content().string(containsString("junit")));
		call("queryJarByClassName.ajax", "BSYS.0413", "name", "tools.NoSuchClass")
				.andExpect(content().string(containsString("tools.NoSuchClass该类不存在")));
		// The class name is echoed HTML-escaped, so <i> comes back as &lt;i&gt;.
		call("queryJarByClassName.ajax", "BSYS.0413", "name", "tools.<i>No")
				.andExpect(content().string(containsString(">tools.&lt;i&gt;No该类不存在")));
		// A jes- jar without a manifest is left out, and the jars after it are still listed.
		new JarOutputStream(new FileOutputStream(new File(jar.getParentFile(), "jes-core-1.0.jar"))).close();
		// The same session and web root are listed again, now with the entry-less
		// jes-core-1.0.jar, which has no manifest at all.
		mvc.perform(get("/jarInfoList.ajax").param("f", "BSYS.0413.jarInfoList").session(session))
				.andExpect(jsonPath("$[*].jarName", is(Arrays.asList("JES", "jes-tools-2.0.jar"))));
	}

	@Test
	public void makesAQrCodeForEachThousandCharactersAndShowsIt() throws Exception {
		// 2100 characters cut into pieces of at most 1000 give three codes, holding 1000, 1000 and
		// 100 characters.
		char[] text = new char[2100];
		Arrays.fill(text, 'q');
		// The text is sent as a multipart form field with type text.
		String answer = mvc.perform(fileUpload("/generateQRCode.ajax").param("f", "BSYS.0418").param("type", "text")
				.param("targetText", new String(text))).andReturn().getResponse().getContentAsString();
		// The answer's result.filePath holds one image path per code.
		List<?> paths = (List<?>) ((Map<?, ?>) new ObjectMapper().readValue(answer, Map.class).get("result")).get("filePath");
		assertEquals(3, paths.size());
		// The first path goes back to the image endpoint. The first four bytes of the body must
		// match the start of the PNG signature, 0x89 'P' 'N' 'G'.
		byte[] png = mvc.perform(get("/getQRCodeImageFile.do").param("f", "BSYS.0418").param("filePath", (String) paths.get(0)))
				.andReturn().getResponse().getContentAsByteArray();
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		// Only the images of the QR code folder are sent.
		File other = write(Files.createTempFile("toolsQr", ".png").toFile(), "not a QR code");
		// A temporary .png file outside that folder gets an empty body.
		mvc.perform(get("/getQRCodeImageFile.do").param("f", "BSYS.0418").param("filePath", other.getPath()))
				.andExpect(content().string(""));
		// With neither targetText nor a file, the answer carries 没有内容.
		byte[] empty = mvc.perform(fileUpload("/generateQRCode.ajax").param("f", "BSYS.0418").param("type", "text"))
				.andReturn().getResponse().getContentAsByteArray();
		assertTrue(new String(empty, "UTF-8").contains("没有内容"));
		// Over 500 KB is refused; the answer is text/html, in the app's UTF-8.
		byte[] refused = mvc.perform(fileUpload("/generateQRCode.ajax").file(new MockMultipartFile("file", new byte[500 * 1024 + 1]))
				.param("f", "BSYS.0418").param("type", "file")).andReturn().getResponse().getContentAsByteArray();
		// The upload is 500 × 1024 + 1 = 512001 bytes, one over the limit. The bytes are decoded
		// here as UTF-8, so the check does not depend on the charset the response declares.
		assertTrue(new String(refused, "UTF-8").contains("文件太大"));
	}

	/**
	 * Sends a log page request under function BSYS.0403 with the given name-value pairs.
	 */
	private ResultActions log(String url, String... params) throws Exception {
		return call(url, "BSYS.0403", params);
	}

	@Test
	public void browsesAndDownloadsLogFiles() throws Exception {
		// The log root is the log4jlogs child of the store path, joined with the platform
		// separator.
		String store = JesContextLoaderListener.getAppStorePath();
		log("getJesSysInfo.ajax", "sysInfo", "log4jPath").andExpect(content().string(store + File.separator + "log4jlogs"));
		log("getJesSysInfo.ajax", "sysInfo", "jesStartPath").andExpect(content().string(store));
		// A fresh folder inside log4jlogs, so it lies under a root the page may browse.
		File dir = Files.createTempDirectory(Files.createDirectories(new File(store, "log4jlogs").toPath()), "toolsLogs").toFile();
		// Folder a holds 0000 with x.log and an empty 0100, and folder b is empty.
		File logFile = write(new File(dir, "a/0000/x.log"), "hi");
		new File(dir, "a/0100").mkdirs();
		new File(dir, "b").mkdirs();
		// The root node lists both the log4jlogs folder and the store path itself as ids.
		log("getLogFilesTree.ajax", "node", "root").andExpect(jsonPath("$[*].id", hasItems(store + File.separator + "log4jlogs", store)));
		// A child node is asked for by its full path, and the answers' texts are the bare folder
		// names.
		log("getLogFilesTree.ajax", "node", dir.getPath() + "/a")
				.andExpect(jsonPath("$[*].text", hasItems("0000", "0100")));
		// File info for a folder lists its files. "hi" is 2 bytes, shown as "2 B".
		log("getLogFileInfo.ajax", "path", logFile.getParent())
				.andExpect(jsonPath("$[0].filesize", is("2 B"))).andExpect(jsonPath("$[0].logfilepath", is(logFile.getPath())));
		// A folder that does not exist gives an empty array.
		log("getLogFileInfo.ajax", "path", dir.getPath() + "/none").andExpect(content().string("[]"));
		// The page encodes the values twice; the container decodes once and the handler once more.
		log("downloadLogFile.ajax", "logfilepath", URLEncoder.encode(logFile.getPath(), "UTF-8"), "filesName", "x.log")
				.andExpect(header().string("Content-Disposition", "attachment;filename=x.log"))
				.andExpect(content().string("hi"));
		// The page browses the folders of its app path menu, JES_DEFAULT_PATH and the saved paths, not others.
		File other = write(new File(Files.createTempDirectory("toolsOther").toFile(), "0000/y.log"), "no");
		// The node asked for is the temporary folder that holds 0000, which lies outside every
		// allowed root.
		for (String url : new String[] { "getLogFilesTree.ajax", "getLogFilesTreeByInst.ajax" }) {
			log(url, "node", other.getParentFile().getParent()).andExpect(content().string("[]"));
		}
		log("getLogFileInfo.ajax", "path", other.getParent()).andExpect(content().string("[]"));
		// The file outside the allowed folders is not sent, and the body is empty.
		log("downloadLogFile.ajax", "logfilepath", other.getPath(), "filesName", "y.log").andExpect(content().string(""));
		// By institution: the folders under JES_DEFAULT_PATH, below them only those of the user's institution.
		jdbcTemplate.update("insert into jes_sub_system_config (CONFIG_KEY, SS_ID, CONFIG_VALUE) values (?, ?, ?)",
				"JES_DEFAULT_PATH", "BSYS", dir.getPath());
		// The finally removes the config row even when an assertion fails, so other tests never
		// see this default path.
		try {
			// With JES_DEFAULT_PATH set to the temporary folder, the root lists a and b.
			log("getLogFilesTreeByInst.ajax", "node", "root").andExpect(jsonPath("$[*].text", hasItems("a", "b")));
			// Of 0000 and 0100 below a, only 0000 is listed.
			log("getLogFilesTreeByInst.ajax", "node", dir.getPath() + "/a")
					.andExpect(jsonPath("$[*].text", is(Arrays.asList("0000"))));
		} finally {
			jdbcTemplate.update("delete from jes_sub_system_config where CONFIG_KEY = 'JES_DEFAULT_PATH'");
		}
	}

	@Test
	public void keepsSavedPathsAndTheDefaultOne() throws Exception {
		// log4jlogs is a path that may be saved, while a path such as /tools/c is refused.
		String logs = JesContextLoaderListener.getAppStorePath() + File.separator + "log4jlogs";
		// The id is trimmed, so " tools_FavA " is stored and found as tools_FavA.
		log("addScFilePath.ajax", "path", logs, "objectId", " tools_FavA ").andExpect(content().string("路径收藏成功!!"));
		log("addScFilePath.ajax", "path", JesContextLoaderListener.getAppStorePath(), "objectId", "toolsFavB");
		log("addScFilePath.ajax", "path", "/tools/c", "objectId", "toolsFavC").andExpect(content().string("路径收藏失败!!"));
		// FULL_PATH joins the id and the path with one space between them.
		log("viewScFilePath.ajax").andExpect(jsonPath("$[?(@.OBJECT_ID=='tools_FavA')].FULL_PATH", hasItem("tools_FavA " + logs)));
		// Once tools_FavA is the default, the manager page writes its path into its defaultPath
		// variable.
		log("saveScFilePathByDefault.ajax", "objectId", "tools_FavA").andExpect(content().string("设置成功!!"));
		log("systemLogManager.do").andExpect(model().attribute("content", containsString("var defaultPath = '" + logs + "';")));
		// A new default gives the old one back its own id; choosing the default again keeps it.
		log("saveScFilePathByDefault.ajax", "objectId", "toolsFavB");
		log("saveScFilePathByDefault.ajax", "objectId", "toolsFavB_(已设置为默认路径)");
		// tools_FavA is back under its own id, and no doubled suffix appears on either entry.
		log("viewScFilePath.ajax").andExpect(jsonPath("$[*].OBJECT_ID", hasItems("tools_FavA", "toolsFavB_(已设置为默认路径)")))
				.andExpect(jsonPath("$[*].OBJECT_ID", not(hasItem("tools_FavA_(已设置为默认路径)"))));
		log("deleteScFilePath.ajax", "objectId", "toolsFavB_(已设置为默认路径)").andExpect(content().string("成功删除收藏路径!!"));
		// A second delete of the same id finds no row and fails.
		log("deleteScFilePath.ajax", "objectId", "toolsFavB_(已设置为默认路径)").andExpect(content().string("删除路径失败!!"));
		// isInst=Y reaches the page script as a comparison that is true.
		log("systemLogManager.do", "isInst", "Y")
				.andExpect(model().attribute("content", containsString("var byInst = 'Y' === 'Y';")));
		// Only tools_FavA is left, because toolsFavC was never saved and toolsFavB was deleted, so
		// the delete counts exactly one row.
		assertEquals(1, jdbcTemplate.update("delete from jes_favorite where OBJECT_ID like 'tools%'"));
	}
}
