/*
 * Serves pages and Ajax calls that report manifest details of the web application and its jar
 * files, generate and stream QR code images, and find which jar a class was loaded from. For the
 * jar list, the root directory's META-INF/MANIFEST.MF comes first, followed by each file under
 * /WEB-INF/lib whose name contains "jes-", enriched with size and MD5. Manifest reading and QR
 * generation are delegated to the injected service. The QR image endpoint only reads inside the
 * temporary QRCode folder. No mutable state is kept between requests.
 */
package jes.ioc.web.c.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.ProtectionDomain;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.ext.JarInfoService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.MessagesSupport;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.HtmlUtils;

/**
 * jar包的物理位置查询
 */
@Controller
public class JarInfoController {
	private static final Logger logger = Logger.getLogger(JarInfoController.class);

	private static final String FILENAME = "MANIFEST.MF";// 要读入的MF文件的名称
	private static final String JESFILEPATH = "META-INF";// 读入的路径
	private static final String SUBJARPATH = "/WEB-INF/lib";
	/**
	 * Jar names are tested with contains, not as a prefix, so "my-jes-x.jar" is also listed.
	 */
	private static final String JESSIGN = "jes-";// jes包的id符号

	@Autowired
	private JarInfoService infoService;

	@RequestMapping(value = "jarInfo.do", params="f=BSYS.0413")
	public String jarInfo(ModelMap map) {
		map.put("", "");
		// The merged template text is returned to the client as the "content" model entry of the
		// "nojspDownload" view.
		String js = TextTemplateUtil.mergingByClassPath("vm/ext/jarInfo.js", map);
		map.put("content", js);
		return "nojspDownload";
	}

	/**
	 * @Description: 获取主的jar包信息
	 */
	public Map<String, String> jarInfos(String rootPath) {
		// Example: "/app/" becomes "/app//META-INF/MANIFEST.MF", because callers pass a root that
		// already ends with a slash.
		rootPath = new StringBuilder().append(rootPath).append("/").append(JESFILEPATH).append("/").append(FILENAME).toString();
		return infoService.getJarInfo(rootPath);
	}

	@ResponseBody
	@RequestMapping(value = "jarInfoList.ajax", params="f=BSYS.0413.jarInfoList")
	public List<Map<String, String>> jarInfoList(HttpServletRequest request) {
		File sub = null;
		List<Map<String, String>> jarList = new ArrayList<Map<String, String>>();
		// getRealPath returns null when the context cannot map the path to a real directory, which
		// triggers the classpath fallback.
		String rootPath = request.getSession().getServletContext().getRealPath("/");
		// 取不到项目根目录时，通过类路径来获取
		if (StringUtil.isBlank(rootPath)) {
			try {
				rootPath = this.getAbsolutePathByClass();
			} catch (Exception e) {
				logger.error("通过类路径来取工程路径 失败!", e);
			}
		}
		// Backslashes are turned into forward slashes so the "/" joins done later give one
		// separator style on Windows as well.
		rootPath = rootPath.replaceAll("\\\\", "/");
		
		Map<String, String> jarInfoMap = jarInfos(rootPath);
		if (null != jarInfoMap) {
			// The root manifest is labelled "JES" and, when present, is always the first list
			// entry.
			jarInfoMap.put("jarName", "JES");
			jarList.add(jarInfoMap);
		}
		// Any exception during the lib scan is logged, and the entries gathered so far are still
		// returned.
		try {
			sub = new File(rootPath + SUBJARPATH);
			if (!sub.exists()) {
				logger.warn("获取jar包信息的路径不存在！无法获取到jar信息。获取的路径：" + sub.getAbsolutePath());
				return jarList;
			}
			File[] subFiles = sub.listFiles();
			for (int i = 0; i < subFiles.length; i++) {
				File work = subFiles[i];
				if (work.getName().contains(JESSIGN)) {
					Map<String, String> subJarInfoMap = subJarInfo(rootPath, work.getName());
					if (subJarInfoMap != null) {
						// Size, MD5 and file name are added only when the service found a manifest
						// inside that jar.
						subJarInfoMap.put("jarFileLength", getFileSize(work.length()));
						subJarInfoMap.put("jarFileMD5", FileUtil.getMD5(work));
						subJarInfoMap.put("jarName", work.getName());
						jarList.add(subJarInfoMap);
					}
				}
			}
		} catch (Exception e) {
			logger.error("jarInfoList(HttpServletRequest)", e);
		}

		return jarList;
	}

	/**
	 * Sizes below 10240 bytes are plain numbers with no unit, sizes below 2097152 are in KB, and
	 * larger ones are in MB, with at most two decimals: 5000 gives "5000", 15872 gives "15.5KB"
	 * and 3145728 gives "3MB".
	 */
	private String getFileSize(long length) {
		DecimalFormat df = new DecimalFormat("#.##");
		long k = 1024;
		// Multiplying by this double makes the divisions floating point, so fractions survive for
		// the "#.##" format.
		double et = 1.00000000000000;
		if (length < k * 10) {
			return String.valueOf(length);
		}
		if (length < 2 * k * k) {
			return df.format(length / (et * k)) + "KB";
		}
		return df.format(length / (et * k * k)) + "MB";
	}

	/**
	 * 获取子jar包的MF文件信息
	 */
	public Map<String, String> subJarInfo(String rootPath, String work) {
		// Builds "<root>/WEB-INF/lib/<jar>"; the second argument is the entry path inside that
		// jar.
		rootPath = new StringBuilder().append(rootPath).append(SUBJARPATH).append("/").append(work).toString();
		return infoService.subJarInfo(rootPath, "META-INF/MANIFEST.MF");
	}
	
	/**
	 * @Title: qrCodePage 
	 * @Description: 转到二维码生成页面 
	 * @param modelMap
	 * @return String 
	 */
	@RequestMapping(value = "qrCodePage.do", method = RequestMethod.GET, params = "f=BSYS.0418")
	public String qrCodePage(ModelMap modelMap){
		Map<String, String> param = new HashMap<String, String>();
		param.put("", "");
		String script =  TextTemplateUtil.mergingByClassPath("vm/ext/qrCodePage.js",param);
		modelMap.put("content", script);
		return "nojsp";
	}
	
	/**
	 * @Title: generateQRCode 
	 * @Description: 生成二维码
	 * @param modelMap
	 * @param file
	 * @param type
	 * @param targetText
	 * @param response
	 * @return EasyResult4FormSubmit 
	 */
	@RequestMapping(value = "generateQRCode.ajax", params = "f=BSYS.0418")
	@ResponseBody
	public EasyResult4FormSubmit generateQRCode(ModelMap modelMap, 
			@RequestParam(value = "file", required = false) MultipartFile file, 
			@RequestParam("type") String type, 
			@RequestParam(value = "targetText", required = false) String targetText, 
			HttpServletResponse response){
		response.setContentType("text/html");
		// The result starts as a success; the later checks replace only its message, so early
		// returns keep the success flag.
		EasyResult4FormSubmit result = new EasyResult4FormSubmit(true,MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.cccg",null,"生成成功",null)+"！");
		String text = null;
		// A type of "file", in any case, reads the upload; any other type uses targetText as the
		// content.
		if("file".equalsIgnoreCase(type)){
			if(StringUtil.isEmpty(file)){
			}else{
				try {
					// Uploads over 500 * 1024 = 512000 bytes are refused before being read.
					if(file.getSize() > 500 * 1024){
						result.setMsg(MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.wjtd",null,"文件太大，不能生成二维码",null)+"！！！");
						return result;
					}else{
						// The upload bytes are decoded as GBK.
						text = new String(file.getBytes(),"GBK");
					}
				} catch (IOException e) {
					// On a read failure, text stays null and the empty-content check below
					// answers.
					logger.error("",e);
				}
			}
		}else{
			text = targetText;
		}
		if(StringUtil.isEmpty(text)){
			result.setMsg(MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.mynr",null,"没有内容，不能生成二维码",null)+"！！！");
			return result;
		}
		// Size is measured with the platform default charset; the limit is 10 * 1024 * 1024 =
		// 10485760 bytes.
		if(text.getBytes().length > 10 * 1024 * 1024){
			result.setMsg(MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.wztd",null,"文字太多不能生成二维码",null)+"！！！");
			return result;
		}
		// The service also receives the raw targetText and the prepared result, and returns the
		// result that is sent back.
		result = infoService.generateQRCode(text, type, targetText, result);
		return result;
	}
	
	/**
	 * @Title: getQRCodeImageFile 
	 * @Description: 获取二维码图片路径，并生成文件流
	 * @param response
	 * @param filePath void 
	 */
	@RequestMapping(value = "getQRCodeImageFile.do", params = "f=BSYS.0418")
	public void getQRCodeImageFile(HttpServletResponse response, @RequestParam("filePath") String filePath){  
        response.setContentType("image");  
        File file = new File(filePath);
        FileInputStream fis = null;
        try {
        	// Only the images in the QR code folder are read; another path is answered as missing.
        	if(!file.getCanonicalFile().toPath().startsWith(new File(FileUtil.TEMP_PATH_NAME + "QRCode/").getCanonicalFile().toPath())){
        		// Being an IOException, this is logged by the catch below, and no bytes are
        		// written.
        		throw new FileNotFoundException(filePath);
        	}
        	fis = new FileInputStream(file);
			IOUtil.copy(fis, response.getOutputStream());
		} catch (IOException e) {
			logger.info("",e);
		}finally{
			try {
				if(fis != null){
					fis.close();
				}
			} catch (IOException e) {
				logger.info("",e);
			}
		}
        try {  
            // The buffer is flushed even after a failure, committing whatever was written.
            response.flushBuffer();  
        } catch (IOException e) {  
        	logger.info("",e);
        }  
    }
	
	/**
	 * 通过类的全限定名获取所在jar包的路径.
	 * Pid:BSYS.0413 
	 */
	@ResponseBody
	@RequestMapping(value="queryJarByClassName.ajax", params="f=BSYS.0413")
	public String getJarInfoByClassName(@RequestParam("name") String className) {
		try {
			// Class.forName uses this controller's class loader and initializes the class.
			Class<?> clazz = Class.forName(className);
			ProtectionDomain pd = clazz.getProtectionDomain();

			// Classes from the bootstrap loader, such as java.lang.String, usually have no code
			// source and get this message.
			if (null == pd.getCodeSource()) {
				return "<font color=\"red\">"+ MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.myqx",null,"您没有权限访问",null)
						+ HtmlUtils.htmlEscape(className) + "</font>";
			} else {
				// A leading slash before a drive letter is dropped: "/C:/app/lib/a.jar" becomes
				// "C:/app/lib/a.jar"; URL escapes in the path stay as they are.
				return "<font color=\"green\"><strong>"
						+ pd.getCodeSource().getLocation().getFile().replaceFirst("^/([a-zA-Z]:)", "$1")
						+ "</strong></font>";
			}
		} catch (ClassNotFoundException cfe) {
			logger.error("没有找到该类", cfe);
			return "<font color=\"red\">" + HtmlUtils.htmlEscape(className) + MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.glbcz",null,"该类不存在",null)+"</font>";
		} catch (Exception e) {
			// Any other Exception gets the same message as a missing code source.
			return "<font color=\"red\">"+ MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.myqx",null,"您没有权限访问",null)
					+ HtmlUtils.htmlEscape(className) + "</font>";
		}
	}
	
	/** 通过类路径来获取绝对路径 */
	private String getAbsolutePathByClass() throws Exception {
		// Example: "/opt/app/WEB-INF/classes/" loses its leading slash, its "/WEB-INF/classes/"
		// becomes "/", and it gets the slash back, giving "/opt/app/"; "/C:/app/WEB-INF/classes/"
		// gives "C:/app/".
		String path = this.getClass().getResource("/").getPath();
		path = path.replaceAll("^\\/", "");
		path = path.replaceAll("[\\\\\\/]WEB-INF[\\\\\\/]classes[\\\\\\/]?", "/");
		path = path.replaceAll("[\\\\\\/]+", "/");
		// Only %20 is decoded; other URL escapes are left as they are.
		path = path.replaceAll("%20", " ");
		
		if(! path.matches("^[a-zA-Z]:.*?$")) {
			path = "/" + path;
		}
		path = path + "/";
		// Collapses the double slash made when the trailing "/" is appended to a path that already
		// ends with one.
		path = path.replaceAll("[\\\\\\/]+", "/");
		
		return path;
	}
}
