/*
 * Writes QR code images to files and reads text back from image files with ZXing. Generation takes
 * every setting from a QRCode object: content, size, character set, image format and path. It
 * reports failures as exceptions. Decoding instead logs any failure and returns null. The two
 * methods share only the logger and can be called in any order.
 */
package jes.ext.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import jes.ext.entity.QRCode;

import org.apache.log4j.Logger;

/**
 * java生成二维码，解析二维码工具类
 */
public class QRCodeUtil {
	
	private static final Logger logger = Logger.getLogger(QRCodeUtil.class);
    
    /**
	 * 生成QRCode二维码
	 * @param code
     */
	public static void generateQRCode(QRCode code) throws Exception {
		try{
			Hashtable hash=new Hashtable();  
			// The character set hint controls how the content string is turned into bytes inside
			// the symbol.
			hash.put(EncodeHintType.CHARACTER_SET, code.getEncode());  
			// Produces a bit matrix of dark and light modules at the requested width and height.
			BitMatrix byteMatrix = new QRCodeWriter().encode(code.getContent(), BarcodeFormat.QR_CODE, code.getWidth(),code.getHeight(), hash);  
			File file=new File(code.getFilePath());  
			// The format name goes to ImageIO, so it must be one ImageIO can write, such as png.
			MatrixToImageWriter.writeToFile(byteMatrix,code.getFileFormat(),file);
		}catch(IOException e){
			logger.error("", e);
			// I/O failures are logged and then rethrown wrapped in a plain Exception, so the cause
			// is reached through getCause.
			throw new Exception(e);
		}catch(WriterException e){
			logger.error("", e);
			throw new WriterException(e);
		}
	}


	/**
	 * 解析QRCode二维码,如果失败不报错返回空
	 * @param filePath
	 * @param charset
     * @return
     */
	public static String decodeQRCode(String filePath,String charset) {
		try {
			//解析二维码
			File file = new File(filePath);  
			BufferedImage image = null;
			try {
				image = ImageIO.read(file);
				if (image == null) {
					System.out.println("Could not decode image");
				}
				BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(image);
				// HybridBinarizer turns the grayscale luminance into black and white bits with
				// local thresholds before decoding.
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				Result result = null;
				Hashtable hints = new Hashtable();
				hints.put(DecodeHintType.CHARACTER_SET, charset);
				// MultiFormatReader tries each supported barcode format, so other barcode types in
				// the image are decoded too. When no code is found, or a checksum or format check
				// fails, it throws a ReaderException.
				result = new MultiFormatReader().decode(bitmap, hints);
				return result.getText();
			} catch (IOException e) {
				logger.error("", e);
				return null;
			} catch (ReaderException e) {
				logger.error("", e);
				return null;
			}
		} catch (Exception e) {
			// Any other failure, runtime exceptions included, is also logged and becomes a null
			// result.
			logger.error("", e);
			return null;
		}
	}

}
