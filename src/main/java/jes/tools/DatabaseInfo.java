package jes.tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * What a connection tells of its database: the product name and the schema its tables are in
 * (the name the catalog queries of JdbcUtil.getTablesSql and DatabaseMetaData.getColumns take).
 */
public class DatabaseInfo
{
    private final String productName;

    private final String schema;

    /** Reads the connection's product name and current schema; the connection stays open. */
    public DatabaseInfo(Connection connection) throws SQLException
    {
        productName = connection.getMetaData().getDatabaseProductName();
        String sql;
        if (productName.toUpperCase().contains("ORACLE"))
        {
            sql = "select sys_context('USERENV','CURRENT_SCHEMA') from dual";
        }
        else if (productName.toUpperCase().contains("DB2"))
        {
            sql = "values current schema";
        }
        else
        {
            // MySQL answers the current database, H2 the current schema (PUBLIC).
            sql = "select schema()";
        }
        Statement statement = connection.createStatement();
        try
        {
            ResultSet rs = statement.executeQuery(sql);
            rs.next();
            schema = rs.getString(1).trim();
        }
        finally
        {
            statement.close();
        }
    }

    public String getProductName()
    {
        return productName;
    }

    public String getSchema()
    {
        return schema;
    }
}
