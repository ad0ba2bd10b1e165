package jes.subsystem.s;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jes.ext.entity.SsDataSource;
import jes.ioc.dao.ext.SsDataSourceMapper;
import jes.utils.EncryptUtil;
import jes.utils.StringUtil;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The data sources of the sub-systems (jes_datasource), by SS_ID and DS_NAME: a DBCP pool for a
 * JDBC row, the looked-up data source for a JNDI row.
 */
@Service
public class MuliDatasourceService {
	@Autowired
	private SsDataSourceMapper ssDataSourceMapper;

	/** Key "SS_ID/DS_NAME". */
	private final Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();

	/**
	 * Closes the data sources named dsName and makes them again from their rows, if enabled. Each
	 * new one opens and closes a connection, so a wrong setting fails here.
	 */
	public void reset(String dsName) throws SQLException, NamingException {
		for (SsDataSource row : ssDataSourceMapper.getAll()) {
			if (!dsName.equals(row.getDsName())) {
				continue;
			}
			String key = row.getSsId() + "/" + dsName;
			DataSource old = dataSources.remove(key);
			if (old instanceof BasicDataSource) {
				((BasicDataSource) old).close();
			}
			if ("Y".equals(row.getEnable())) {
				DataSource dataSource = create(row);
				dataSource.getConnection().close();
				dataSources.put(key, dataSource);
			}
		}
	}

	/**
	 * A JNDI name kept to the local namespace java:comp/env: a name outside it is taken as a name
	 * under it, so "jdbc/x" and "java:comp/env/jdbc/x" are the same data source.
	 */
	public static String localJndiName(String name) {
		return name.startsWith("java:comp/env/") ? name : "java:comp/env/" + name;
	}

	private DataSource create(SsDataSource row) throws NamingException {
		if ("JNDI".equals(row.getDsType())) {
			return (DataSource) new InitialContext().lookup(localJndiName(row.getNameOrUrl()));
		}
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(row.getDriverName());
		dataSource.setUrl(row.getNameOrUrl());
		dataSource.setUsername(row.getJdbcUsername());
		// Stored passwords are encrypted; one that does not decrypt is used as it is.
		String password = EncryptUtil.decrypt(row.getJdbcPassword());
		dataSource.setPassword(password == null ? row.getJdbcPassword() : password);
		if (StringUtil.isNotEmpty(row.getInitialSize())) {
			dataSource.setInitialSize(Integer.parseInt(row.getInitialSize()));
		}
		if (StringUtil.isNotEmpty(row.getMaxActive())) {
			dataSource.setMaxActive(Integer.parseInt(row.getMaxActive()));
		}
		if (StringUtil.isNotEmpty(row.getMaxWait())) {
			dataSource.setMaxWait(Long.parseLong(row.getMaxWait()));
		}
		if (StringUtil.isNotEmpty(row.getValidTable())) {
			dataSource.setValidationQuery("select count(*) from " + row.getValidTable());
		}
		return dataSource;
	}
}
