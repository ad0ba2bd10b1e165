/*
 * Exports the results of a list of Dectect checks as an .xls workbook written to the HTTP
 * response. export() builds a bold header row, then has createExcelCellRow() write one row per
 * check with its name, percent, a status label from status(), its message and the current time. If
 * writing the file fails, the response is switched to HTML and a script alert carrying the error
 * message is sent instead.
 */
package jes.ioc.s.ext;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jes.tools.Dectect;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.stereotype.Service;

@Service
public class SysDataDetectService {
	private static final Logger logger = Logger.getLogger(SysDataDetectService.class);
	
	/**
	 * 导出excel 报表
	 */
	public void export(HttpServletResponse response,List<Dectect> dectectList){
		HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        // 创建第一行
		HSSFRow row = sheet.createRow(0);
		// 加粗样式
		HSSFCellStyle style = sheet.getWorkbook().createCellStyle();
		HSSFFont font = sheet.getWorkbook().createFont(); 
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font); 

		// 第一列
		HSSFCell cell = row.createCell(0); 
		cell.setCellValue(new HSSFRichTextString("测试主题")); 
		cell.setCellStyle(style);
		// POI widths are in 1/256ths of a character, so 5000 is about 19 characters; column 1
		// keeps the default width.
		sheet.setColumnWidth(0,5000);
		// 第二列
		cell = row.createCell(1); 
		cell.setCellValue(new HSSFRichTextString("进度")); 
		cell.setCellStyle(style); 
		// 第三列
		cell = row.createCell(2); 
		cell.setCellValue(new HSSFRichTextString("状态")); 
		cell.setCellStyle(style);
		sheet.setColumnWidth(2,4000);
		// 第四列
		cell = row.createCell(3); 
		cell.setCellValue(new HSSFRichTextString("信息")); 
		cell.setCellStyle(style);
		sheet.setColumnWidth(3,18000);

		// 第五列
		cell = row.createCell(4); 
		cell.setCellValue(new HSSFRichTextString("测试日期")); 
		cell.setCellStyle(style);
		sheet.setColumnWidth(4,6000);
		
		// Check i goes to row i+1, because row 0 holds the header.
		for(int i=0;i<dectectList.size();i++){
			createExcelCellRow(sheet, i+1, dectectList.get(i).getName(), dectectList.get(i).test().getPercent(), status(dectectList.get(i).test().getPercent()), dectectList.get(i).test().getMsg());
		}
		//文件下载
        response.setContentType("application/excel");
        OutputStream os;
        try{
	        // The name carries a yyyy-MM-dd HH:mm:ss timestamp and is URL-encoded as UTF-8 so the
	        // Chinese part can travel in the header.
	        response.addHeader("Content-Disposition","attachment;filename="+ URLEncoder.encode("Test_系统数据检测_"+getSystemTime()+".xls","UTF-8"));
	        os = response.getOutputStream();
	        wb.write(os);
	        response.flushBuffer();
        }catch(Exception e){
        	response.setContentType("text/html;charset=UTF-8");
        	try {
				response.getWriter().println("<script>alert('生成文件失败.失败原因："+e.getMessage() + "');window.close();</script>");
				response.flushBuffer();
			} catch (IOException | IllegalStateException e1) {
				logger.warn("export(HttpServletResponse) - exception ignored", e1); //$NON-NLS-1$
			}
        }
	}
	
	/**
	 * Thresholds on the parsed percent: below 60 is good, 60 up to below 90 is fair, 90 and above
	 * is a warning; 100.0 gives the warning and 0.0 gives good.
	 */
	public String status(String percent){
		if(Double.parseDouble(percent)<60){
			return "状态很好";
		}else if(Double.parseDouble(percent)<90){
			return "状态一般";
		}else return "警告：状况槽糕";
	}
	
	/**
	 * Called again for each data row, so rows written across a second boundary show different
	 * times.
	 */
	public String getSystemTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
	
	/**
	 * 创建一行数据
	 */
	public void createExcelCellRow(HSSFSheet sheet,int rowIndex,String name,String percent,String status,String msg){
		// 一行数据
		HSSFRow row = sheet.createRow(rowIndex);
		// 第一列
		row.createCell(0).setCellValue(name+":");
		// 第二列
		row.createCell(1).setCellValue(percent+"%");
		// 第三列
		row.createCell(2).setCellValue(status);
		// 第四列
		row.createCell(3).setCellValue(msg);

		// 第五列
		row.createCell(4).setCellValue(getSystemTime());
	}
}
