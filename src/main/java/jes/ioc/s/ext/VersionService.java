/*
 * Collects version notes as a list of maps, where "num" is the note's name and "context" is its
 * text with each line followed by </br> for HTML display. Notes come either from every file in a
 * directory or from every non-directory jar entry whose path contains "version". Both paths hand
 * their UTF-8 reader to readVersionInfo, which reads it to the end and closes it.
 */
package jes.ioc.s.ext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class VersionService {
	private static final Logger logger = Logger
			.getLogger(VersionService.class);

	/**
	 * version文件信息读取
	 * 
	 * @param versionPath
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public List<Map<String, String>> jesVersionInfo(String versionPath)
			throws FileNotFoundException, IOException {
		// A path that is not a directory, including one that does not exist, gives an empty list.
		// Every entry is opened as a file, so a subdirectory inside makes FileInputStream throw,
		// and that exception reaches the caller. Here "num" is the full file name, extension
		// included.
		List<Map<String, String>> versions = new ArrayList<Map<String, String>>();
		File file = new File(versionPath);
		if (file.isDirectory()) {
			String[] fileNames = file.list();
			File fileRead = null;
			BufferedReader txtFileRead = null;
			for (String name : fileNames) {
				fileRead = new File(versionPath + File.separator + name);
				txtFileRead = new BufferedReader(new InputStreamReader(
						new FileInputStream(fileRead), "UTF-8"));
				Map<String, String> versionsmap = new HashMap<String, String>();
				versionsmap.put("num", name);
				versionsmap.put("context", readVersionInfo(txtFileRead));
				versions.add(versionsmap);
			}
		}
		return versions;
	}

	/**
	 * jar包内verson文件信息读取
	 * 
	 * @param jarPath
	 */
	public List<Map<String, String>> jarVersionInfo(String jarPath) {
		JarFile jarFile = null;
		List<Map<String, String>> versions = new ArrayList<Map<String, String>>();
		try {
			// Any IOException while opening or reading returns null instead of a partial list. The
			// finally block closes the jar in both cases.
			jarFile = new JarFile(jarPath);
			Enumeration<?> enu = jarFile.entries();
			while (enu.hasMoreElements()) {
				Map<String, String> versionsmap = new HashMap<String, String>();
				ZipEntry element = (ZipEntry) enu.nextElement();
				if (element.getName().contains("version")
						&& !element.isDirectory()) {
					// "num" drops both the folder and the extension, so "META-INF/version/1.2.txt"
					// becomes "1.2". Each entry's reader is closed by readVersionInfo before the
					// next entry is examined.
					versionsmap.put("num", getFileName(element.getName()));
					versionsmap
							.put("context",
									readVersionInfo(new BufferedReader(new InputStreamReader(
											jarFile.getInputStream(element),
											"UTF-8"))));
					versions.add(versionsmap);
				}
			}
			return versions;
		} catch (IOException e) {
			logger.error("subJarInfo(String, String)", e);
			return null;
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException e) {
				logger.error("subJarInfo(String, String)", e);
			}
		}
	}

	/**
	 * 读取version文件信息变成字符串
	 * 
	 * @param versionFilereader
	 * @throws IOException
	 */
	public String readVersionInfo(BufferedReader versionFilereader)
			throws IOException {
		// Closes the reader it is given, so callers must not reuse it. An empty file gives "", and
		// a two-line file "a", "b" gives "a</br>b</br>".
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = versionFilereader.readLine()) != null) {
			buffer.append(line);
			buffer.append("</br>");
		}
		versionFilereader.close();
		return buffer.toString();
	}

	/**
	 * 获取version文件版本名
	 */
	private String getFileName(String verName) {
		// Values that StringUtil.isNullValue accepts are returned unchanged. Otherwise the text
		// after the last "/" is kept and its last extension removed: "v/1.0.2.txt" gives "1.0.2",
		// and a name without a dot stays whole.
		if (StringUtil.isNullValue(verName)) {
			return verName;
		} else {
			String name = verName.substring(verName.lastIndexOf("/") + 1);
			return name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
		}
	}

}
