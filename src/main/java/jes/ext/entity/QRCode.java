/*
 * Plain bean carrying the settings for one QR code image; each field is read and written through a
 * getter and setter with no checks.
 */
package jes.ext.entity;

/**
 * What QRCodeUtil draws: the content, the image size and format, the file and the charset.
 */
public class QRCode {
	private String content;
	private String encode;
	private String fileFormat;
	private String filePath;
	/**
	 * width and height are primitive ints, so an unset size is 0, not null; nothing here rejects
	 * zero or negative sizes.
	 */
	private int width;
	private int height;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
