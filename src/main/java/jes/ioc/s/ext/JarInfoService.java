/*
 * Parses "name: value" text, as found in a jar manifest, into a map, reading either a file on disk
 * or an entry inside a jar. getJarInfo and subJarInfo each open a reader and pass it to readFile,
 * which parses it and closes it, and both return null when the source can't be read.
 * generateQRCode cuts text into pages and writes one or two PNG images per page into a shared temp
 * folder that it empties on each call.
 */
package jes.ioc.s.ext;

import com.google.zxing.WriterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jes.ext.entity.QRCode;
import jes.ext.util.QRCodeUtil;
import jes.pub.model.EasyResult4FormSubmit;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.FileUtil;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

//得到jar中的版本号
@Service
public class JarInfoService {
	private static final Logger logger = Logger.getLogger(JarInfoService.class);

    /**
     * Any FileNotFoundException or IOException is logged and becomes a null return, so callers
     * must check for null instead of catching an exception. The file is read with FileReader,
     * which uses the platform default charset.
     */
    public Map<String,String> getJarInfo(String filePath){
	    File file = new File(filePath);
	    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            return readFile(br);
        } catch (FileNotFoundException e) {
			logger.error("getJarInfo(String)", e);
        } catch (IOException e) {
			logger.error("getJarInfo(String)", e);
        }
        return null;
    }

    /**
     * 从jar包 中读取某个文件的文本内容
     * @param jarFileName
     * @param filePath 文件在jar包中的路径
     * @return
     */
    public Map<String, String> subJarInfo(String jarFileName,String filePath){
		JarFile jarFile = null;
		InputStream in = null;
    	try {
    		jarFile = new JarFile(jarFileName);
			JarEntry entry = jarFile.getJarEntry(filePath);
			// A missing entry returns null, the same as an I/O error, and the finally block still
			// closes the jar.
			if (entry == null) {
				return null;
			}
			in = jarFile.getInputStream(entry);
			// Entry text is decoded as UTF-8, unlike getJarInfo, which reads with the default
			// charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			return readFile(br);
		} catch (IOException e) {
			logger.error("subJarInfo(String, String)", e);
			return null;
		} finally{
			try {
				if (jarFile != null) {
					jarFile.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error("subJarInfo(String, String)", e);	
			}
		}
    }

    /**
     * 读取文本内容 ,格式为JAR包属性文件的格式
     * @param br
     * @return
     * @throws IOException
     */
    public Map<String, String> readFile(BufferedReader br) throws IOException {
        String attrName = "";
        String attrValue = "";
        String s="";
        String[] strs=null;
        Map<String,String> fileMap = new HashMap<String, String>();
        while((s=br.readLine())!=null){
        	// The line is split at every colon, so "Main-Class: a.B" gives ["Main-Class", " a.B"]
        	// and the stored value keeps its leading space. A line without a colon gives a single
        	// part and is skipped.
        	strs=s.split(":");
        	if(strs.length>1 && strs[0]!=null){
        		attrName = strs[0];
        		// Only one extra colon is joined back: "T: 10:30" stores " 10:30", but any parts
        		// past the third are not appended. When a name repeats, the last line wins.
        		attrValue = strs[1]+(strs.length==3 ? ":"+strs[2]:"");
        		fileMap.put(attrName, attrValue);
        	}
        }
        // The caller's reader is closed here, so it can't be read again after this method returns.
        br.close();
        return fileMap;
    }
    
    /**
     * 根据传递的内容生成二维码
     * @param data
     * @param type the type the page sends
     * @param targetText the text the page sends
     * @param result
     * @return
     */
	public synchronized EasyResult4FormSubmit generateQRCode(String data, String type, String targetText,
			EasyResult4FormSubmit result){
		List<String> imgList = new ArrayList<String>();
		// The QRCode folder is emptied on every call, so images from the previous call are gone
		// before new ones are written. Calls run one at a time, so none empties the folder while
		// another writes its images.
		String tempPath = FileUtil.TEMP_PATH_NAME + "QRCode/";
		File tempFileDir = new File(tempPath);
		if(!tempFileDir.exists()){
			tempFileDir.mkdirs();
		} else {
			FileUtil.deleteDir(tempFileDir);
			tempFileDir.mkdirs();
		}
		// For example, 2500 characters give 2500/1000 = 2 pages plus 1 for the remainder, which
		// makes 3 pages: [0,1000), [1000,2000) and [2000,2500). Empty data gives 0 pages and an
		// empty path list.
		int pageSize = 1000; // 每张二维码最多容纳的字符数
		int pageCount = data.length() / pageSize;
		if(data.length() % pageSize != 0 ){
			pageCount ++;
		}
		for(int i = 1; i <= pageCount; i++){
			int fromIndex = (i - 1) * pageSize, toIndex = i * pageSize;
			toIndex = toIndex >= data.length() ? data.length() : toIndex;
			String pageData = data.substring(fromIndex, toIndex);
			// The 1-based page number is appended to the timestamp, so pages from one call get
			// distinct file names.
			String s = tempPath + DateUtil.getFullTimeStamp() + i;
			QRCode qrCode = new QRCode();
			// 二维码的内容 
			qrCode.setContent(pageData); 
			// 二维码的高度
	        qrCode.setHeight(500); 
	        // 二维码的宽度
	        qrCode.setWidth(500);
	        // 二维码的图片格式即文件后缀名 
	        qrCode.setFileFormat("png"); 
	        // 二维码生成的路径
	        qrCode.setFilePath(s + ".png");
	        // 编码格式 
	        qrCode.setEncode("GBK"); 
	        try {
				QRCodeUtil.generateQRCode(qrCode);
		        imgList.add(qrCode.getFilePath());
			} catch (WriterException e) {
				int length = qrCode.getContent().length();
				try {
					qrCode.setContent(pageData.substring(0, length / 2));
					qrCode.setFilePath(s + "(1).png");
					QRCodeUtil.generateQRCode(qrCode);
			        imgList.add(qrCode.getFilePath());
			        qrCode.setContent(pageData.substring(length / 2));
			        qrCode.setFilePath(s + "(2).png");
					QRCodeUtil.generateQRCode(qrCode);
			        imgList.add(qrCode.getFilePath());
				} catch (Exception e1) {
					logger.warn("", e);
					result.setMsg("二维码生成失败！");
				}
			} catch (Exception e) {
				logger.warn("", e);
				result.setMsg("二维码生成失败！");
			}
		}
		// Every path that was written is returned under the key filePath, even when some pages
		// failed and a failure message was set.
		result.setResult(new EasyMap().putValue("filePath", imgList));
        return result;
	}	
}
