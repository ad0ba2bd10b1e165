/*
 * Moves table data between the database and Excel files. Tables are listed through
 * JdbcSupportDAO's JdbcTemplate and the SQL built by JdbcUtil. For import, a workbook's rows
 * become maps keyed by column name, which generalSql inserts with prepared statements on the
 * caller's Statement connection. Import relies on the same column list feeding getFields, getDatas
 * and generalSql, because getCell keys each cell by its position in that list. For export, query
 * rows are written as .xls files under a temp directory, and exportBlob later zips every file
 * there to the HTTP response and deletes each one after its copy attempt.
 */
package jes.ioc.s.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DataSourceService
{
    @Autowired
    private ExcelExportService excelExportService;

    private static final Logger logger = Logger.getLogger(DataSourceService.class);

    /**
     * Passes an empty table name to JdbcUtil.getTablesSql, whereas iscontanice passes a real name
     * to narrow the query.
     */
    public List<Map<String, Object>> getAllTable()
    {
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
        List<Map<String, Object>> list = jdbcTemplate.queryForList(JdbcUtil.getTablesSql(
                JdbcSupportDAO.getDbType(), databaseInfo.getSchema(), ""));
        return list;
    }

    /**
     * Scans the full table list and compares each TABLE_NAME ignoring case, so 'users' matches
     * 'USERS'. It keeps looping after a match. table_name must be non-null and every row must
     * carry a TABLE_NAME value, or toUpperCase/toString throws NullPointerException.
     */
    public boolean isContanice(String table_name)
    {
        boolean found = false;
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
        List<Map<String, Object>> list = jdbcTemplate.queryForList(JdbcUtil.getTablesSql(
                JdbcSupportDAO.getDbType(), databaseInfo.getSchema(), ""));
        for (Map map : list)
        {
            if (map.get("TABLE_NAME").toString().toUpperCase().equals(table_name.toUpperCase()))
            {
                found = true;
            }
        }
        return found;
    }

    /**
     * Unlike isContanice, this lets the generated SQL filter by table_name and returns true when
     * any row comes back. How case is matched depends on the SQL that JdbcUtil builds.
     */
    public boolean iscontanice(String table_name)
    {
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
        List<Map<String, Object>> list = jdbcTemplate.queryForList(JdbcUtil.getTablesSql(
                JdbcSupportDAO.getDbType(), databaseInfo.getSchema(), table_name));
        if (list.size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 获取表的字段
     * 
     * @param table_name
     * @param statement
     * @return
     */
    public List<String> getFields(String table_name, Statement statement) throws SQLException
    {
        ResultSet resultSet = null;
        List<String> fields = new ArrayList<String>();
        // A null or unknown table name yields an empty list before any SQL is run, so callers get
        // no columns instead of a database error.
        if (table_name == null || !isContanice(table_name))
        {
            return fields;
        }
        // The always-false condition 1=0 returns no rows but still carries full column metadata,
        // so the names come back without reading any data.
        String sql = "select * from " + table_name + " where 1=0";
        try
        {
            resultSet = statement.executeQuery(sql);
            ResultSetMetaData metaData = resultSet.getMetaData();
            int num = metaData.getColumnCount();
            // JDBC column indexes start at 1, so the loop runs from 1 through getColumnCount
            // inclusive.
            for (int i = 1; i <= num; i++)
            {
                fields.add(metaData.getColumnName(i));
            }

        }
        catch (SQLException e)
        {
            logger.error("getFields(String, Statement)", e);
            // The exception is logged and rethrown; the finally block still closes the result set,
            // while the Statement stays open for the caller who passed it in.
            throw e;
        }
        finally
        {
            try
            {
                if (resultSet != null)
                {
                    resultSet.close();
                }
            }
            catch (SQLException e)
            {
                logger.error("ResultSet结果集关闭失败：", e);
            }
        }
        return fields;
    }

    /**
     * Treats the lists as equal when their sizes match and every name in fields1 occurs in
     * fields2, ignoring case. Duplicates are not counted, so [A, A] and [A, B] compare equal: both
     * have size 2 and A is found each time.
     */
    public boolean fieldIsEqual(List<String> fields1, List<String> fields2)
    {
        boolean equal = false;
        if (fields1.size() != fields2.size())
        {
            return false;
        }
        else
        {
            for (String field1 : fields1)
            {
                boolean found = false;
                for (String field2 : fields2)
                {
                    if (field1.toUpperCase().equals(field2.toUpperCase()))
                    {
                        found = true;
                    }
                }
                if (!found)
                {
                    return false;
                }
            }
            equal = true;
        }
        return equal;
    }

    /**
     * Reads every sheet and skips row index 0 on each as the header. getLastRowNum is the 0-based
     * index of the last row, so the loop is inclusive. Rows are collected in sheet order, then row
     * order.
     */
    public List<Map<String, String>> getDatas(Workbook wb, List<String> fields)
    {
        List<Map<String, String>> list = new ArrayList<>();
        // 获取当前文件的sheet数目
        int numOfSheet = wb.getNumberOfSheets();
        for (int j = 0; j < numOfSheet; j++)
        {
            Sheet sheet = wb.getSheetAt(j);
            int lastRowNum = sheet.getLastRowNum();
            for (int k = 1; k <= lastRowNum; k++)
            {
                Row row = sheet.getRow(k);
                // 从未写过的行没有Row对象, 跳过
                if (row != null)
                {
                    list.add(getCell(row, fields));
                }
            }
        }
        return list;
    }

    /**
     * Pairs the k-th field with the cell in column k, so fields must follow the sheet's column
     * order; columns beyond fields.size() are ignored. With fields [ID, NAME] and a row holding
     * text A1 and no second cell, the map is {ID=A1, NAME=}.
     */
    public Map<String, String> getCell(Row row, List<String> fields)
    {
        Map<String, String> map = new HashMap<>();
        for (int k = 0; k < fields.size(); k++)
        {
            Cell cell = row.getCell(k);
            // 空单元格按空值处理
            String value = cell == null ? "" : cell.toString();
            map.put(fields.get(k), value);
        }
        return map;

    }

    public static void main(String[] args)
    {
        String s = System.getProperty("user.home");
        System.out.println(s);

    }

    /**
     * Builds one INSERT per row map from its non-empty values only, so blank cells are left out of
     * the column list. Values are bound as strings through placeholders. The first row that names
     * an unknown column, or whose insert throws, ends the whole call with a false result carrying
     * that row as JSON. Rows inserted before it are not undone here.
     */
    public EasyResult4FormSubmit generalSql(List<Map<String, String>> list, String table_name, Statement statement)
            throws SQLException
    {
        List<String> columns = getFields(table_name, statement);
        for (Map<String, String> map : list)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("INSERT INTO  " + table_name);
            StringBuffer sbCol = new StringBuffer();
            StringBuffer sbVal = new StringBuffer();
            List<String> values = new ArrayList<String>();
            boolean knownColumns = true;
            // HashMap iteration order is not fixed, but sbCol, sbVal and values are filled in the
            // same pass, so column i always lines up with placeholder i. For example, {ID=1,
            // NAME=} becomes ( ID) VALUES (?) bound to 1.
            for (Map.Entry<String, String> entry : map.entrySet())
            {
                String key = entry.getKey();
                String val = entry.getValue();
                if (null != val && !val.equals(""))
                {
                    if (!hasField(columns, key))
                    {
                        knownColumns = false;
                    }
                    sbCol.append(key + ",");
                    sbVal.append("?,");
                    values.add(val);
                }

            }
            // 全部单元格为空的行不导入
            if (values.isEmpty())
            {
                continue;
            }
            // This point is reached only with at least one value, which matters because
            // substring(0, length - 1) on an empty buffer would be substring(0, -1) and throw.
            sb.append(" ( " + sbCol.substring(0, sbCol.length() - 1) + ")" + " VALUES" + " ("
                    + sbVal.substring(0, sbVal.length() - 1) + ")");
            // The unknown-column check runs after the SQL text is built but before it executes, so
            // such a row stops the import without reaching the database.
            if (!knownColumns)
            {
                return new EasyResult4FormSubmit(false,StringUtil.jsonFromObject(map)+"此信息已经存在数据中");
            }
            PreparedStatement ps = null;
            try
            {
                // The statement is prepared on the connection behind the caller's Statement, so
                // all rows share that connection and its commit settings.
                ps = statement.getConnection().prepareStatement(sb.toString());
                for (int i = 0; i < values.size(); i++)
                {
                    ps.setString(i + 1, values.get(i));
                }
                ps.execute();
            }
            catch (SQLException e)
            {
                logger.error("generalSql(List<Map<String,String>>, String, Statement)", e);
                return new EasyResult4FormSubmit(false,StringUtil.jsonFromObject(map)+"此信息已经存在数据中");
            }
            finally
            {
                try
                {
                    if (ps != null)
                    {
                        ps.close();
                    }
                }
                catch (SQLException e)
                {
                    logger.error("PreparedStatement关闭失败：", e);
                }
            }
        }
        return new EasyResult4FormSubmit(true);
    }

    /**
     * Case-insensitive membership test in which a null name never matches.
     */
    private static boolean hasField(List<String> fields, String name)
    {
        if (name == null)
        {
            return false;
        }
        for (String field : fields)
        {
            if (field.toUpperCase().equals(name.toUpperCase()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the stream into tempPath/fileName.unkown, creating the directory first. The output
     * file is opened only when fis is non-null. I/O errors are logged and swallowed, so a caller
     * cannot tell a partial file from a complete one. Both streams are closed in the finally
     * block, including the caller's input stream.
     */
    public void tempFile(InputStream fis, String fileName, String tempPath)
    {
        FileOutputStream fos = null;
        // 将输入流写入临时文件
        try
        {

            if (fis != null)
            {
                createFileDir(tempPath);
                fos = new FileOutputStream(new File(tempPath + File.separator + fileName + ".unkown"));
                byte[] buffer = new byte[400];
                int read = 0;
                // Copies in chunks of up to 400 bytes until read returns -1 at end of stream.
                while ((read = fis.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, read);
                }
            }
        }
        catch (UnsupportedEncodingException e1)
        {
            logger.error("tempFile(HttpServletResponse, InputStream)", e1);
        }
        catch (IOException e)
        {
            logger.error("tempFile(HttpServletResponse, InputStream)", e);
        }
        finally
        {
            try
            {
                if (fos != null)
                    fos.close();
            }
            catch (IOException e)
            {
                logger.error("tempFile(HttpServletResponse, InputStream, String, String)", e);
            }

            try
            {
                if (fis != null)
                    fis.close();
            }
            catch (IOException e)
            {
                logger.error("tempFile(HttpServletResponse, InputStream, String, String)", e);
            }

        }
    }

    /**
     * 
     * 
     * @param listMap
     * @param fileName
     * @param columnTitles
     *            所有的列名称（中文的名称）
     * @param fields
     *            导出的字段名称
     * @param tempPath
     */
    public void export(List<Map<String, Object>> listMap, String fileName,
            List<String> columnTitles, List<String> fields, String tempPath)
    {
        // Writes listMap to one sheet saved as tempPath/fileName.xls, with titles in row 0 and
        // data from row 1. When fields is null or empty, each cell is looked up by its title;
        // otherwise cells follow the order of fields and the titles serve only as labels. An empty
        // listMap together with null columnTitles makes get(0) throw, and the catch-all below only
        // logs it.
        HSSFWorkbook workbook = new HSSFWorkbook();
        List<String> tempFiles = new ArrayList<String>();
        try
        {
            List<String> titleList;
            if (columnTitles == null)
            {
                // 默认将所有的字段作为列的显示
                titleList = new ArrayList<String>();
                // The title order is the key order of the first row's map; later rows are read by
                // these keys, so a key missing from a row prints as an empty cell.
                titleList.addAll(listMap.get(0).keySet());
            }
            else
            {
                titleList = columnTitles;
            }
            HSSFSheet sheet = workbook.createSheet();
            makeTitle(titleList, sheet);
            // m counts data rows and also serves as the sheet row index, starting at 1 because
            // makeTitle fills row 0.
            int m = 0;
            for (Map<String, Object> map : listMap)
            {
                m++;
                HSSFRow row = sheet.createRow(m);
                if (CollectionUtils.isEmpty(fields))
                {
                    for (int l = 0; l < titleList.size(); l++)
                    {
                        row.createCell(l).setCellValue(
                                new HSSFRichTextString(map.get(titleList.get(l)) == null ? ""
                                        : map.get(titleList.get(l)).toString()));

                    }
                }
                else
                {
                    int l = 0;
                    for (String field : fields)
                    {
                        row.createCell(l++).setCellValue(
                                new HSSFRichTextString(map.get(field) == null ? "" : map.get(field).toString()));

                    }
                }

            }
            // With no data rows no file is written, so exportBlob finds nothing under this name.
            if (m > 0)
            {
                // 写出到临时文件
                writeWorkbook(workbook, tempFiles, fileName, tempPath);
            }
        }
        catch (Exception e)
        {
            logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
        }

    }

    /**
     * 将当前的Workbook通过流写出到磁盘
     * 
     * @param workbook
     * @param tempFiles
     * @param fileName
     */
    private void writeWorkbook(Workbook workbook, List<String> tempFiles, String fileName,
            String tempPath)
    {
        // tempFiles receives the name only after workbook.write succeeds; any failure is logged
        // and swallowed, so the caller cannot tell that no file was produced.
        try
        {
            createFileDir(tempPath);
            FileOutputStream fos = new FileOutputStream(tempPath + File.separator + fileName
                    + ".xls");
            workbook.write(fos);
            tempFiles.add(fileName);
            fos.close();
        }
        catch (Exception e)
        {
            logger.error("数据导出写入临时文件失败：", e);
        }
    }

    /**
     * Creates one bold, centred style per call and shares it across every title cell in row 0.
     */
    private void makeTitle(List<String> columnTitles, HSSFSheet sheet)
    {
        HSSFCellStyle style = sheet.getWorkbook().createCellStyle();
        HSSFFont font = sheet.getWorkbook().createFont();
        // 设置字体
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        style.setFont(font);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        HSSFRow row = sheet.createRow(0);
        for (int index = 0; index < columnTitles.size(); index++)
        {
            HSSFCell cell = row.createCell(index);
            cell.setCellValue(new HSSFRichTextString(columnTitles.get(index)));
            cell.setCellStyle(style);
        }
    }

    /**
     * mkdirs also creates any missing parent directories; its result is not checked, so a failure
     * first shows up when the file is opened.
     */
    private void createFileDir(String tempPath)
    {
        File createFile = new File(tempPath);
        if (!createFile.exists())
        {
            createFile.mkdirs();
        }
    }

    /**
     * Sends every file directly inside tempPath as one entry of a zip named fileName.zip. Each
     * temp file is deleted once its copy has been attempted, so the export empties the directory.
     * If the headers or the response stream cannot be set up, the method logs and returns before
     * touching any file.
     */
    public void exportBlob(HttpServletResponse response, String fileName, String tempPath)
    {
        File file = new File(tempPath);
        ZipOutputStream zos = null;
        try
        {
            response.setContentType("application/bin");
            response.addHeader("Content-Disposition", "attachment;filename="
                    + URLEncoder.encode(fileName == null ? "null" : fileName, "UTF-8") + ".zip");
            zos = new ZipOutputStream(response.getOutputStream());
        }
        catch (IOException e)
        {
            logger.error("导出数据失败：", e);
            return;
        }
        // 将zip流写入导出的文件(没有数据时目录不存在, 导出空的zip)
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            ZipEntry ze = new ZipEntry(files[i].getName());
            FileInputStream fis = null;
            File entryFile = null;
            try
            {
                zos.putNextEntry(ze);
                entryFile = files[i];
                fis = new FileInputStream(entryFile);
                // The buffer is sized by available(), which for a local file is the number of
                // bytes still unread, and the file is then copied with a single read call.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                zos.write(buffer);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
                entryFile.delete();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            // Closing the zip stream writes the archive's central directory and also closes the
            // response output stream beneath it.
            zos.flush();
            zos.close();
        }
        catch (IOException e)
        {
            logger.error("导出数据失败：", e);
        }
    }
}
