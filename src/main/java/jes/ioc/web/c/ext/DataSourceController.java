/*
 * Spring MVC controller for managing data source records and for working directly against a
 * database whose connection settings arrive with the request. The record handlers list, add, edit,
 * delete, seed from jdbc.properties and reset data sources. Passwords are encrypted before they
 * are stored. The database handlers test a connection, list tables as a tree, run SQL, move a
 * single LOB field in or out, zip an export of rows with LOB columns, and load an .xls sheet into
 * a table. Connections come from JNDI or from DriverManager with a decrypted password, and each
 * handler that opens one closes it in a finally block through closConnection.
 */
package jes.ioc.web.c.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import jes.ext.entity.SsDataSource;
import jes.ioc.dao.ext.SsDataSourceMapper;
import jes.ioc.s.ext.DataSourceService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.DBType;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.MuliDatasourceService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.EncryptUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.ZipUtil;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.SystemPropertyUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Every mapping here also requires an f request parameter with a fixed value, so the same URL
 * without the matching f value is not routed to these handlers.
 */
@Controller
public class DataSourceController {
/**
 * This field and ssDataSourceMapper have the same mapper type; the handlers use one or the other
 * for the same table.
 */
@Autowired
private SsDataSourceMapper dataSourceMapper;
@Autowired
private ExcelExportService excelExportService;
@Autowired private SysSpringJdbcDAO sysSpringJdbcDAO;
@Autowired private SsDataSourceMapper ssDataSourceMapper;
@Autowired private MuliDatasourceService muliDatasourceService;
@Autowired private DataSourceService dataSourceService;
	private final Logger logger = Logger.getLogger(DataSourceController.class);
	/**
	 * Evaluated once when the class is initialised, so the user id part is fixed from then on and
	 * the same directory is shared by every request; downloadBlob fills it with temp files and
	 * responseWirte zips it and deletes it.
	 */
	private static final String EXPORT_PATH_NAME = FileUtil.TEMP_PATH_NAME+LoginManager.getUserId();
	/**
	 * Renders the page script from the classpath template, passing the SS_ID of every subsystem
	 * whose SS_SUBJECT is not GROUP as subsystemSsId, and hands the text to the nojspDownload view
	 * under the content key.
	 */
	@RequestMapping(value="dataSourceManager.do",params="f=BSYS.0404")
	public String toPage(ModelMap map){
		Map<String,Object> paramMap=new HashMap<String,Object>();
		//加载子系统
		paramMap.put("subsystemSsId", JdbcSupportDAO.getJdbcTemplate().queryForList(
		        "select SS_ID as SSID from jes_sub_system s where SS_SUBJECT!='GROUP'"));		
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/dataSourceManager.js",paramMap));
		return "nojspDownload";
	}
    @RequestMapping(value="listDataSource.ajax",params="f=BSYS.0404")
    @ResponseBody
    public HashMap<String, Object> listDataSource(){
    	HashMap<String, Object> result=new HashMap<String, Object>();
    	result.put("listDataSource",dataSourceMapper.getAll());
    	return result;
    }
    @RequestMapping(value="editDataSource.ajax",params="f=BSYS.0404.edit",method=RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> editData(SsDataSource form,
    		@RequestParam("newPassword") String newPassword
    		){
    	Map<String, Object> map=new HashMap<String, Object>();
    	//修改前的数据
    	SsDataSource ssDataSource=dataSourceMapper.selectByPrimaryKeys(form.getSsId(), form.getDsName());
		if(ssDataSource!=null){
	    	if(form.getDsType().equals(ssDataSource.getDsType())&&
	    			form.getNameOrUrl().equals(ssDataSource.getNameOrUrl())&&
	    			form.getDriverName().equals(ssDataSource.getDriverName())&&
	    			form.getJdbcUsername().equals(ssDataSource.getJdbcUsername())&&
	    			form.getEnable().equals(ssDataSource.getEnable())&&
	    			form.getDsName().equals(ssDataSource.getDsName())&&
	    			newPassword.equals("")&&
	    			form.getValidTable().equals(ssDataSource.getValidTable())&&
	    			form.getInitialSize().equals(ssDataSource.getInitialSize())&&
	    			form.getMaxActive().equals(ssDataSource.getMaxActive())&&
	    			form.getMaxWait().equals(ssDataSource.getMaxWait())){
		    	//没有任何变化
	    		    map.put("success", "false");
	    	}else{
		    	if(!newPassword.equals("")){
		    		// Only a supplied new password is encrypted into the form; with an empty one
		    		// the form's jdbcPassword goes to the selective update as bound from the
		    		// request.
		    		form.setJdbcPassword(EncryptUtil.encrypt(newPassword));
		    	}
				
				dataSourceMapper.updateByPrimaryKeySelective(form);
				map.put("success", "true");
	    	}
		}else{
			map.put("success", "false");
		}
    	return map;
    }
    /**
     * 按数据源类型测试连接
     * @return
     */
    @RequestMapping(value="jdbcText.ajax",params="f=BSYS.0404",method=RequestMethod.POST)
	@ResponseBody
    public String jdbcText(@RequestParam("driverName")  String driverName,
    		@RequestParam("nameOrUrl")  String nameOrUrl,
    		@RequestParam("jdbcUsername")  String jdbcUsername,
    		@RequestParam("jdbcPassword")  String jdbcPassword,
    		@RequestParam("dsType")String dsType
    		) {
    	if ("JDBC".equals(dsType)) {
			Connection connection = null;
			try {
	            Class.forName(driverName);
	            // The connection is opened only to prove the settings work and is closed straight
	            // away in the finally block.
	            connection = DriverManager.getConnection(nameOrUrl, jdbcUsername, EncryptUtil.decrypt(jdbcPassword));
			} catch (Exception e) {
				logger.error("jdbcText(String, String, String, String)", e); //$NON-NLS-1$
				logger.error("配置数据库连接参数时出现的异常：",e);
	            return "error";
			} finally {
				if (connection != null) {
					try {
						connection.close();
					} catch (SQLException e) {
						logger.error("关闭数据库连接参数时出现的异常：",e);
					}
				}
			}
			return "success";
		} else if ("JNDI".equals(dsType)) {
			Connection connection = null;
			try {
				InitialContext initialContext = new InitialContext();
				// The name sent by the client is mapped through
				// MuliDatasourceService.localJndiName before the lookup, so the client sends the
				// short name.
				DataSource dataSource = (DataSource) initialContext.lookup(MuliDatasourceService.localJndiName(nameOrUrl));
				connection = dataSource.getConnection();
			} catch (Exception e) {
				logger.error("testDatabaseConnection(String, String, String, String, String)", e); //$NON-NLS-1$
				return "error";
			} finally {
				try {
					// When the lookup fails the connection is still null; the NullPointerException
					// from close is caught here and only logged, and the error reply from the
					// catch above stands.
					connection.close();
				} catch (Exception e) { // NOSONAR
					logger.warn("testDatabaseConnection(String, String, String, String, String) - exception ignored", e);
				}
			}
			return "success";
		}
    	return "error";
    }
    /**
     * 生成表的树形结构
     * @param driverName
     * @param nameOrUrl
     * @param jdbcUsername
     * @param jdbcPassword
     * @param dsType
     * @param searchText
     * @param dbType
     * @return
     */
    @RequestMapping(value="getUserTableTree.ajax",params="f=BSYS.0404")
    @ResponseBody
    public TreeModel userTableTree(
    		@RequestParam("driverName")  String driverName,
    		@RequestParam("nameOrUrl")  String nameOrUrl,
    		@RequestParam("jdbcUsername")  String jdbcUsername,
    		@RequestParam("jdbcPassword")  String jdbcPassword,
    		@RequestParam("dsType")String dsType,
    		@RequestParam(value="searchText")String searchText ,
			@RequestParam(value="dbType",required=false) String dbType) {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
			if ("JDBC".equals(dsType)) {
				con = getConnection(driverName, nameOrUrl, jdbcUsername, EncryptUtil.decrypt(jdbcPassword));
			} else if ("JNDI".equals(dsType)) {
				try {
					InitialContext initialContext = new InitialContext();
					DataSource dataSource = (DataSource) initialContext.lookup(MuliDatasourceService.localJndiName(nameOrUrl));
					con = dataSource.getConnection();
				} catch (Exception e) { // NOSONAR
					logger.warn("userTableTree(String, String, String, String, String) - exception ignored", e);
				}
			}
        	TreeModel tree=new TreeModel();
			TreeNodeModel root = new TreeNodeModel();
			List<String> tableDescList = new ArrayList<String>();
			root.setId("0000");
			root.setText("表");
			tree.addNode(root, null);
            stmt = con.createStatement();
            DBType type=null;
            String userName=null;
			// The database kind is guessed from substrings of the driver class name: db2 and
			// oracle use the login user as the schema owner, and anything else is treated as
			// MySQL.
			if (driverName.contains("db2")) {
				type = DBType.db2;
				userName=jdbcUsername;
			} else if(driverName.contains("oracle")) {
				type = DBType.oracle;
				userName=jdbcUsername;
			}else {
				//否则为mysql
				type = DBType.mysql;
				// For MySQL the schema is the last path segment of the URL with any query string
				// cut off. Example: a URL ending in /appdb?useSSL=false yields appdb. A '?' at
				// index 0 is not cut, because the test is indexOf greater than 0.
				userName=nameOrUrl.substring(nameOrUrl.lastIndexOf("/")+1);
				if(userName.indexOf('?')>0)
					userName=userName.substring(0,userName.indexOf('?'));
			}
            // The query text comes from JdbcUtil.getTablesSql, and only its first column is read
            // as the table name.
            rs = stmt.executeQuery(JdbcUtil.getTablesSql(type, userName, ""));
            while(rs.next()){
            	//如果查询条件为空则全部显示
            	if(!searchText.trim().equals("")){
            		//不区分大小写匹配表名
            		if(rs.getString(1).toUpperCase().contains(searchText.toUpperCase())){
            		tableDescList.add(rs.getString(1));
            		}
            	}else{
            	tableDescList.add(rs.getString(1));
            	}
            }
        	if(tableDescList.size()>0){
            // Natural String order, so upper-case names sort before lower-case ones.
            Collections.sort(tableDescList);
            	for (String tableDesc : tableDescList) {
            		TreeNodeModel treeNode = new TreeNodeModel();
            		treeNode.setId(tableDesc);
            		treeNode.setText(tableDesc);
            		tree.addNode(treeNode, "0000");
            	}
        	}
            return tree;
        } catch (Exception exception) {
        	logger.error("配置数据库连接参数时出现的异常：",exception);
        	logger.error("",exception);  
        }finally {
        	closConnection(con, stmt, rs);
        }
        return null;
    }
    /**
     * 执行sql语句
     * @param sql
     * @param driverName
     * @param nameOrUrl
     * @param jdbcUsername
     * @param jdbcPassword
     * @param dsType
     * @param maxTotal
     * @return
     */
    @RequestMapping(value="sqlQuery.ajax",params="f=BSYS.0404")
    @ResponseBody
    public Map<String, Object> sqlQuery(@RequestParam("sql") String sql,
    		@RequestParam("driverName") String driverName,
    		@RequestParam("nameOrUrl") String nameOrUrl,
    		@RequestParam("jdbcUsername") String jdbcUsername,
    		@RequestParam("jdbcPassword") String jdbcPassword,
    		@RequestParam("dsType") String dsType,
    		@RequestParam("maxTotal") int maxTotal) {
    	String trimmedSql = sql.trim();
        Connection con=null;
        Statement stmt =null;
        ResultSet rs = null;
        Map<String, Object> map=new HashMap<String, Object>();
        List<Object> fieldnames=new ArrayList<Object>();
        Integer count= 0;
        con=getConnectionByType(driverName,nameOrUrl,jdbcUsername,jdbcPassword,dsType);
        if(con==null) return new EasyMap().putValue("error", MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.sjklj", null, "数据库连接配置错误。请配置好后再尝试该操作", null)+"！！");
        // The choice uses at most the first six characters of the trimmed text. The query path is
        // taken when their upper-case form is a suffix of SELECT: "select a from t" gives SELECT
        // and is queried, and "update t set x=1" gives UPDATE and is executed as an update. A
        // statement starting with anything else, such as WITH, also takes the update path.
        String sqlType=trimmedSql.substring(0,Math.min(6,trimmedSql.length())); 
        if("SELECT".endsWith(sqlType.toUpperCase())){
    		try {
    			List<Map<String, Object>> rows=new LinkedList<Map<String, Object>>();
    			stmt = con.createStatement();
    			rs = stmt.executeQuery(trimmedSql);
    			ResultSetMetaData rsmd = rs.getMetaData();
    			int num=rsmd.getColumnCount();
    			// Set when any column is BLOB, CLOB or BFILE by its database type name. It is
    			// returned as flag so the client knows LOB columns were masked.
    			boolean hasLobColumn=false;
    			for (int i = 1; i <= num; i++) {
					if("BLOB".equals(rsmd.getColumnTypeName(i))||
    					  "CLOB".equals(rsmd.getColumnTypeName(i))||
    					  "BFILE".equals(rsmd.getColumnTypeName(i))){
    					hasLobColumn=true;
    				}
				}
    			List<Object> fieldheader=new ArrayList<Object>();
				for (int i = 1; i <= num; i++) 
				{
	    			fieldnames.add(rsmd.getColumnName(i));
    				if("BLOB".equals(rsmd.getColumnTypeName(i))||
							 "CLOB".equals(rsmd.getColumnTypeName(i))||
							 "BFILE".equals(rsmd.getColumnTypeName(i))){   
						// A LOB column becomes an action column in the header only when the raw
						// sql text contains a comma; otherwise its header looks like any other
						// column's.
						if(!trimmedSql.trim().isEmpty()&&sql.contains(",")){
							fieldheader.add(new EasyMap()
							.putValue("xtype", "actioncolumn")
		        			.putValue("text", rsmd.getColumnName(i))
		        			.putValue("dataIndex", rsmd.getColumnName(i))
		            		.putValue("align", "center"));		        		
		        		}else{
		        			fieldheader.add(new EasyMap()
		    				.putValue("text", rsmd.getColumnName(i))
		            		.putValue("dataIndex", rsmd.getColumnName(i)));
		        		}
		        	}else{
		        		fieldheader.add(new EasyMap()
	    					.putValue("text", rsmd.getColumnName(i))
	    					.putValue("dataIndex", rsmd.getColumnName(i)));
		        	}
				}
				//最多读取maxTotal条
				while((rs.next())&&(++count<=maxTotal)){
					Map<String, Object> row=new HashMap<String, Object>();					
					for(int  i=1;i<=num;i++){
    					// LOB values are never read; the row holds a placeholder text naming the
    					// type instead.
    					if("BLOB".equals(rsmd.getColumnTypeName(i))){
    						row.put(rsmd.getColumnName(i),"< BLOB >");   						
    					}  else if("CLOB".equals(rsmd.getColumnTypeName(i))){
    						row.put(rsmd.getColumnName(i),"< CLOB >");    						
    					}else if("BFILE".equals(rsmd.getColumnTypeName(i))){
    						row.put(rsmd.getColumnName(i),"< BFILE >");    						
    					}else{
    						row.put(rsmd.getColumnName(i),rs.getObject(i));
    					}
					}
					rows.add(row);
				}				
				map.put("flag",hasLobColumn);
				map.put("fieldheader", fieldheader);
				map.put("fields", fieldnames);
				map.put("listTable", rows); 
				return map;
    		} catch (Exception e) {
    			logger.error("sqlQuery(String, String, String, String, String, String)", e); //$NON-NLS-1$
    			// The reply carries the exception class name and message, separated by a newline,
    			// under error.
    			return new EasyMap().putValue("error", e.getClass().getName()+"\n"+e.getMessage());
    		}finally {
            	closConnection(con, stmt, rs);
            }
    	}else{
    		try {
        		stmt = con.createStatement();
				// executeUpdate also runs statements that return nothing, such as DDL; for those
				// JDBC reports 0.
				map.put("nonQueryTable", Integer.valueOf(stmt.executeUpdate(trimmedSql)).toString());
				return map;
			} catch (Exception e) {
    			logger.error("sqlQuery(String, String, String, String, String, String)", e); //$NON-NLS-1$
    			return new EasyMap().putValue("error", e.getClass().getName()+"\n"+e.getMessage());
			} finally {
            	closConnection(con, stmt, rs);
            }
        }
    }
    /**
     * 得到连接
     * @param driverName
     * @param nameOrUrl
     * @param jdbcUsername
     * @param jdbcPassword
     * @return
     */
    public Connection getConnection(String driverName,String nameOrUrl,String jdbcUsername,String jdbcPassword){
    	Connection con = null;
        try {
            Class.forName(driverName);
            con = DriverManager.getConnection(nameOrUrl,jdbcUsername,jdbcPassword);
        } catch (Exception e) {
        	logger.error("getConnection(String, String, String, String)", e); //$NON-NLS-1$
        	logger.error("配置数据库连接参数时出现的异常：",e);
        }
        return con;
    }
    /**
     * 关闭连接
     * @param con
     * @param stmt
     * @param rs
     */
    public void closConnection(Connection con,Statement stmt,ResultSet rs){
    	if (rs!= null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logger.error("ResultSet结果集关闭失败：",e);
			}
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				logger.error("Statement关闭失败：",e);
			}
		}
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				logger.error("数据库关闭失败：",e);
			}
		}
    }
    
    /**
      * 测试数据库连接
      * @return
      */
     @RequestMapping(value="testDatabaseConnection.ajax",params="f=BSYS.0404")
     @ResponseBody
     public String testDatabaseConnection(@RequestParam("driverName")  String driverName,
     		@RequestParam("nameOrUrl")  String nameOrUrl,
     		@RequestParam("jdbcUsername")  String jdbcUsername,
     		@RequestParam("jdbcPassword")  String jdbcPassword,
     		@RequestParam("dsType")String dsType) {
		if ("JDBC".equals(dsType) && driverName != null && nameOrUrl != null && jdbcUsername != null && jdbcPassword != null) {
			String password = EncryptUtil.decrypt(jdbcPassword);
			// When decryption yields null the raw value is used. An encrypted value from a stored
			// record works, and so does a password typed in plain text.
			if ((password == null) && (jdbcPassword != null)) {
				password = jdbcPassword;
			}
			Connection connection = null;
			try {
	            Class.forName(driverName);
	            connection = DriverManager.getConnection(nameOrUrl, jdbcUsername, password);

			} catch (Exception e) {
				logger.error("testDatabaseConnection(String, String, String, String, String, String, String)", e); //$NON-NLS-1$
				logger.error("jdbc配置数据库连接参数时出现的异常：",e);
	            return "error";
			} finally {
				if (connection != null) {
					try {
						connection.close();
					} catch (SQLException e) {
						logger.error("关闭数据库连接参数时出现的异常：",e);
					}
				}
			}
			return "success";
		} else if ("JNDI".equals(dsType) && nameOrUrl != null) {
			Connection connection = null;
			try {
				InitialContext initialContext = new InitialContext();
				DataSource dataSource = (DataSource) initialContext.lookup(MuliDatasourceService.localJndiName(nameOrUrl));
				connection = dataSource.getConnection();
			} catch (Exception e) {
				logger.error("testDatabaseConnection(String, String, String, String, String)", e); //$NON-NLS-1$
				return "error";
			} finally {
				try {
					// A failed lookup leaves connection null; the resulting exception from close
					// is caught and logged, and the error reply stands.
					connection.close();
				} catch (Exception e) { // NOSONAR
					logger.warn("testDatabaseConnection(String, String, String, String, String) - exception ignored", e);
				}
			}
			return "success";
		}		
     	return "error";
     }
 
	/**
	 * 添加数据源
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping(value = "addDatabase.ajax", params = "f=BSYS.0404.add")
	@ResponseBody
	public Map<String, Object> addDatabase(SsDataSource form) {
		Map<String, Object> map=new HashMap<String, Object>();
		if(!(ssDataSourceMapper.selectByPrimaryKeys(form.getSsId(), form.getDsName())==null)){
			map.put("success", "false");
			return map;
		}else{
			//密码加密
			form.setJdbcPassword(EncryptUtil.encrypt(form.getJdbcPassword()));
			//存入数据库
	    	ssDataSourceMapper.insert(form);
	    	map.put("success", "true");
	    	return map;
		}
	}
	/***************************************************上传替换单个文件***************************************************/
	/**
	 * 上传替换单个文件
	 * 
	 * @param sql
	 * @param field
	 * @param file
	 * @return
	 */
	@RequestMapping(value = "updateFile.do", params = "f=BSYS.0404.updata")
	@ResponseBody
	public String updateFile(
			@RequestParam("sql") String sql,
			@RequestParam("field") String field,
			@RequestParam("update_file") MultipartFile file) {
		String tableName="";
		String id="";
		Map<String, Object> map = new HashMap<String, Object>();
		if(!sql.trim().isEmpty()){
			String[] sqlParts=sql.split(",");
			if(sqlParts.length==3){
				tableName=sqlParts[1];
				id=sqlParts[2];
				int i=0;
				try {
					i=sysSpringJdbcDAO.updateFile(field.trim(),tableName,id,file.getInputStream());
					// A count above zero from sysSpringJdbcDAO.updateFile means a row was written.
					if(i>0){
						map.put("success", "true");
					}else{
						map.put("success", "false");
					}
				} catch (IOException e) {
					// On an IOException from reading the upload the map stays empty, so the reply
					// has no success key at all.
					logger.warn("updateFile(String, MultipartFile) - exception ignored", e);
				}
			}else{
				map.put("success", "false");
			}
		}else{
			map.put("success", "false");
		}
		return StringUtil.jsonFromObject(map);
	}
	@RequestMapping(value = "downloadFile.ajax", params = "f=BSYS.0404.download")
	@ResponseBody
	 public void downloadFile(@RequestParam("field") String field,
			@RequestParam("mysql") String sql,
			HttpServletResponse response){
		String tableName="";
		String id="";
		if(!sql.isEmpty()){
			String[] sqlParts=sql.split(",");
				if(sqlParts.length==3){
					tableName=sqlParts[1];
					id=sqlParts[2];
					 sysSpringJdbcDAO.downloadFileSingle(field.trim(),id,tableName,response);
				}
		}
	  }
	 /**
		 * 删除指定的数据源
		 * @param ssId
		 * @return
		 */
		@RequestMapping(value="DatasourceDelete.ajax",params="f=BSYS.0404.del")
		@ResponseBody
		public String deleteDasource(@RequestParam("ssId")String ssId){
			int num = 0;
			if(ssId.contains(",")){
				String[] ssIds = ssId.split(",");
				List<String> distinctSsIds = new ArrayList<String>();
				for(int i=0;i<ssIds.length;i++){
					if(!distinctSsIds.contains(ssIds[i]))
						distinctSsIds.add(ssIds[i]);
				}
				for(int i=0;i<distinctSsIds.size();i++){
					String distinctSsId = distinctSsIds.get(i);
					num+=dataSourceMapper.deleteDatasource(distinctSsId);
				}
			}else{
				num=dataSourceMapper.deleteDatasource(ssId);
			}
			String result=(num>0)? "success":"failure";
			return result;
		}
		/**
		 * 将jdbc.properties中的配置同步到数据源表
		 * @return
		 */
		@RequestMapping(value="asyncDatasource.ajax",params="f=BSYS.0404.async")
		@ResponseBody
		public String asyncDatasource(){
			URL url = Thread.currentThread().getContextClassLoader().getResource("jdbc.properties"); //$NON-NLS-1$
			InputStream inputStream  =null;
			Properties properties = null;
			int i=0;
			SsDataSource record=new SsDataSource();
			try {
				inputStream = url.openStream();
				 properties = new Properties();
				 properties.load(inputStream);
				 // the system connection as it is used: a system property of the same name overrides each key, ${...} resolved
				 for (String key : properties.stringPropertyNames())
					 properties.setProperty(key, SystemPropertyUtils.resolvePlaceholders(System.getProperty(key, properties.getProperty(key))));
				 record.setSsId("bsys");
				 // A blank jndi entry means a JDBC record built from jdbc.url; otherwise a JNDI
				 // record is built from the jndi name.
				 if(StringUtil.isEmpty(properties.getProperty("jndi"))){
					 record.setDsType("JDBC");
					 // Each setting may be stored encrypted or plain: when decryption gives null
					 // the raw value is kept. This holds for the URL or JNDI name, the user name
					 // and the password.
					 String tempStr=EncryptUtil.decrypt(properties.getProperty("jdbc.url"));
					 if(tempStr==null)
						 record.setNameOrUrl(properties.getProperty("jdbc.url"));
					 else
						 record.setNameOrUrl(tempStr);
				 }else{
					 record.setDsType("JNDI");
					 String tempStr=EncryptUtil.decrypt(properties.getProperty("jndi"));
					 if(tempStr==null)
						 record.setNameOrUrl(properties.getProperty("jndi"));
					 else
						 record.setNameOrUrl(tempStr); 
				 }
				 record.setDriverName(properties.getProperty("jdbc.driverClassName"));
				 String tempStr=EncryptUtil.decrypt(properties.getProperty("jdbc.username"));
				 if(tempStr==null)
					 record.setJdbcUsername(properties.getProperty("jdbc.username"));
				 else
					 record.setJdbcUsername(tempStr);
				 tempStr=EncryptUtil.decrypt(properties.getProperty("jdbc.password"));
				 if(tempStr==null)
				     record.setJdbcPassword(properties.getProperty("jdbc.password"));
				 else
					 record.setJdbcPassword(tempStr);
				 record.setEnable("Y");
				 record.setDsName("jes");
				 if(!(ssDataSourceMapper.selectByPrimaryKeys(record.getSsId(), record.getDsName())==null)){
						i=2;
				 }else{
					 // The password, now plain after the decrypt-or-raw step, is encrypted again,
					 // so the stored value is encrypted whichever form the file used.
					 record.setJdbcPassword(EncryptUtil.encrypt(record.getJdbcPassword()));
				 	 i=ssDataSourceMapper.insert(record);
				 }
			} catch (Exception e) {
				logger.error("asyncDatasource()", e); //$NON-NLS-1$
			} finally{
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.error("asyncDatasource()", e);
					}
				}
			}
			String result=(i>0)? "success":"failure";
				return result;
		}
	/*****************************************************BLOB导出***************************************************/	
		@RequestMapping(value="downloadBlob.do",params="f=BSYS.0404.downloadBlob")
		public String downloadBlob(@RequestParam Map<String, String> params,HttpServletResponse response) throws IOException{
			String sql=params.get("tableName");
			List<Map<String, Object>> rows=new ArrayList<Map<String,Object>>();
			String tablename=sql;
			Connection con =null;
	        Statement stmt = null;
	        ResultSet rs = null;	       
	        String time=DateUtil.getNow("yyyyMMddHHmmss");
			con=getConnectionByType(params.get("driverName"),params.get("nameOrUrl"),params.get("jdbcUsername"),params.get("jdbcPassword"),params.get("dsType"));
			if(con==null){
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "数据库连接配置错误。请配置好后再尝试该操作！！");
				return null;
			}
			sql=getSql(params,sql,tablename);
			try {
				stmt = con.createStatement(); 
				rs = stmt.executeQuery(sql);
				ResultSetMetaData rsmd = rs.getMetaData();
				int num=rsmd.getColumnCount();
				while(rs.next()){
					Map<String, Object> row=new HashMap<String, Object>();
					for(int  i=1;i<=num;i++){
						InputStream in=null;
						if("BLOB".equals(rsmd.getColumnTypeName(i))||
								"CLOB".equals(rsmd.getColumnTypeName(i))||
								"BFILE".equals(rsmd.getColumnTypeName(i))){   
							// All three LOB types get the "< BLOB >" placeholder in the exported
							// row, while the stream itself goes to a temp file.
							row.put(rsmd.getColumnName(i),"< BLOB >");   
							in = rs.getBinaryStream(i);
							// The file name is the timestamp, the column name, an underscore and
							// the 1-based row number, since the current row is not yet in rows.
							// Example: column PHOTO in the third row gives the timestamp followed
							// by PHOTO_3.
							dataSourceService.tempFile(in,time+rsmd.getColumnName(i)+"_"+(rows.size()+1),EXPORT_PATH_NAME);
			        	}else{
			        		row.put(rsmd.getColumnName(i),rs.getObject(i));
			        	}
					}
					rows.add(row);
				}
				// Called only after every row has been read, so the export and the LOB files sit
				// together in EXPORT_PATH_NAME before zipping.
				dataSourceService.export(rows, time,null, null,EXPORT_PATH_NAME);
				//压缩文件并导出
				responseWirte(response,time);
			} catch (SQLException e) {
					logger.error("downloadBlob(Map<String,String>, HttpServletResponse)", e);
					} finally {
				closConnection(con, stmt, rs);
			}
			return null;
		}
		/**
		 * 生成sql
		 * @param params
		 * @param sql
		 * @param tablename
		 */
		public String getSql(Map<String,String> params,String sql,String tablename){
			StringBuffer setSql=new StringBuffer();
			if(!sql.toUpperCase().contains("WHERE")){
				tablename+=" WHERE 1=1";
				for(Map.Entry<String, String> param:params.entrySet()){
					String key=param.getKey();
					if(key.equals("f")||key.equals("tableName")||key.equals("nameOrUrl")||key.equals("driverName")||key.equals("jdbcUsername")||
							key.equals("dsType")||key.equals("jdbcPassword")){
						continue;
					}else{
						setSql.append(" AND "+key+"="+param.getValue());
					}
				}
				tablename+=setSql;
			}
			return tablename;
			
		}
		/**
		 * BLOB导出
		 */
		public void responseWirte(HttpServletResponse response,String time){
			File exportDir=null;
			FileInputStream in=null;
			try {
				// 压缩并导出
				response.setContentType("application/bin");
				response.addHeader("Content-Disposition", "attachment;filename="
						+ "BLOB" + time + ".zip");
				String zipOutPath = EXPORT_PATH_NAME;
				exportDir=new File(zipOutPath);
				// mkdir creates only the last path level and is a no-op when downloadBlob has
				// already created the directory.
				exportDir.mkdir();
				ZipUtil.zip("", "", zipOutPath);
				in = new FileInputStream(zipOutPath + ".zip");
				IOUtil.copy(in, response.getOutputStream());
				response.flushBuffer();
			} catch (Exception e) { // NOSONAR
				logger.warn(e);
			} finally {
				if (in != null) {
					try {
						in.close();
						new File(exportDir+".zip").delete();
						if(exportDir!=null){
						FileUtil.deleteDir(exportDir);
						}
					} catch (IOException e) {
						if(logger.isInfoEnabled()){
							logger.info("responseWirte(HttpServletResponse, String)");
						}
					}
				}
			}
		}
		/**
		 * 将文件导入表中（只支持xls文件）
		 */
		@SuppressWarnings("resource")
		@ResponseBody
		@RequestMapping(value="dataOfTable.do",params="f=BSYS.0404.dataOfTable")
		public String dataOfTable(@RequestParam("filePath") MultipartFile file,SsDataSource form){
			Connection con =null;
	        Statement stmt = null;
	        ResultSet rs = null;
	        String msg="";
	        boolean success=false;
	        InputStream in=null;
	        EasyResult4FormSubmit easyResult4FormSubmit=new EasyResult4FormSubmit();
			// Connection settings come from the bound form; for JDBC its jdbcPassword must be
			// encrypted, as getConnectionByType decrypts it.
			con=getConnectionByType(form.getDriverName(),form.getNameOrUrl(),form.getJdbcUsername(),form.getJdbcPassword(),form.getDsType());
			if(con==null){
				msg="数据库连接配置错误。请配置好后再尝试该操作！！";
				return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false,msg));
			}
			try {
				stmt=con.createStatement();
				String fileName=file.getOriginalFilename();
				if(fileName.endsWith(".xls")){		
					String fileNameTable=fileName.substring(0,fileName.lastIndexOf("."));
					in = file.getInputStream();
					if(dataSourceService.isContanice(fileNameTable)){
						List field=dataSourceService.getFields(fileNameTable, stmt);
						Workbook workbook = WorkbookFactory.create(in);
						List list=dataSourceService.getDatas(workbook,field);
						easyResult4FormSubmit=dataSourceService.generalSql(list,fileNameTable, stmt);
					}else{
						msg=MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.bbcz", null, "文件对应的表不存在，文件名应与表名一致", null);
					}
						
				}else{
					msg=MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.qdr", null, "请导入后缀名为xls格式文件", null)+"!";
				}
			} catch (SQLException e) {
				logger.error("dataOfTable(MultipartFile, String, String, String, String, String, String)", e); //$NON-NLS-1$
				msg=MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.qlxgly", null, "系统 异常，请联系管理员", null)+"！！！";
			} catch (IOException e) {
				logger.error("IOException", e); //$NON-NLS-1$
				msg=MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.xtyc", null, "系统异常", null);
			} catch (InvalidFormatException e) {
				logger.error("InvalidFormatException", e); //$NON-NLS-1$
				msg=MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.xtyc", null, "系统异常", null);
			}finally {		
	        	closConnection(con, stmt, rs);
	        	if(in!=null){
	        		try {
	        			in.close();
	        		} catch (IOException e) {
	        			logger.error("IOException", e); //$NON-NLS-1$
	        		}
	        	}
	        }
			// A local message, from a wrong extension, a missing table or an exception, takes
			// priority. The service's own message is used only when it failed and no local message
			// was set. On success the reply carries the local msg, which is empty.
			if(easyResult4FormSubmit.isSuccess()){
				success=true;
			}else if(msg.isEmpty()){
				msg=easyResult4FormSubmit.getMsg();
			}
			easyResult4FormSubmit.setMsg(msg);
			easyResult4FormSubmit.setSuccess(success);
			return StringUtil.jsonFromObject(easyResult4FormSubmit);
		}
		 /****************************************刷新数据源***********************************/
		@RequestMapping(value = "resetDataSource.ajax", params = "f=BSYS.0404.reset")
		@ResponseBody
		public Map<String, Object> resetDataSource(@RequestParam("dsNames") String dsNames) {
		    Map<String, Object> result = new HashMap<String, Object>();
		    try {
		        String[] dsNameArrays = dsNames.split(",");
		        for (String dsName : dsNameArrays) {
		            muliDatasourceService.reset(dsName);
		        }
		        result.put("success", "true");
		    } catch (Exception e) {
		    	logger.warn("resetDataSource(String) - exception ignored", e);
		        result.put("success", "false");
		    }
		    return result;
		}
		
		/**
		 * 获取连接
		 * @param driverName
		 * @param nameOrUrl
		 * @param jdbcUsername
		 * @param jdbcPassword
		 * @param dsType
		 * @return
		 */
		public Connection getConnectionByType(String driverName,String nameOrUrl,String jdbcUsername,String jdbcPassword,String dsType){
			Connection con = null;
			if ("JNDI".equals(dsType)) {
				try {
					InitialContext initialContext = new InitialContext();
					DataSource dataSource = (DataSource) initialContext.lookup(MuliDatasourceService.localJndiName(nameOrUrl));
					con = dataSource.getConnection();
				} catch (Exception e) { // NOSONAR
					logger.warn("sqlQuery(String, String, String, String, String, String) - exception ignored", e);
				}
			} else if ("JDBC".equals(dsType)) {
				con = getConnection(driverName, nameOrUrl, jdbcUsername, EncryptUtil.decrypt(jdbcPassword));
			}
			return con;
		}
}
