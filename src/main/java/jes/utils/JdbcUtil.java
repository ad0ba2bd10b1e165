package jes.utils;

import java.sql.Types;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.pub.runtime.DBType;

public final class JdbcUtil
{
    /** The place in a SQL that takes the conditions. */
    private static final String CONDITION = "${condition}";

    /** f.&lt;column&gt;:&lt;op&gt;, the column may carry a table alias (f.l.ss_id:eq). */
    private static final Pattern CONDITION_PARAM = Pattern
            .compile("^f\\.([A-Za-z_]\\w*(?:\\.[A-Za-z_]\\w*)?):(eq|like|gt|lt|ge)$");

    private JdbcUtil()
    {
    }

    /** {@link #makeSqlCondition(Map, String, boolean)} for a SQL that has its WHERE already. */
    public static String makeSqlCondition(Map<String, ?> params, String sql)
    {
        return makeSqlCondition(params, sql, true);
    }

    /**
     * Adds one condition for each parameter named f.&lt;column&gt;:&lt;op&gt; with a non-empty
     * value. The operators: eq (=), like (contains), gt (&gt;), lt (&lt;) and ge (&gt;=). Values
     * are written as quoted literals with their quotes doubled. The conditions replace
     * ${condition} where the SQL has it, else they are appended; with hasWhere false the first one
     * opens the WHERE.
     */
    public static String makeSqlCondition(Map<String, ?> params, String sql, boolean hasWhere)
    {
        StringBuilder conditions = new StringBuilder();
        boolean first = !hasWhere;
        for (Map.Entry<String, ?> param : params.entrySet())
        {
            Matcher m = CONDITION_PARAM.matcher(param.getKey());
            if (!m.matches() || param.getValue() == null || param.getValue().toString().length() == 0)
            {
                continue;
            }
            conditions.append(first ? " where " : " and ").append(m.group(1))
                    .append(operation(m.group(2), param.getValue().toString()));
            first = false;
        }
        if (sql.contains(CONDITION))
        {
            return sql.replace(CONDITION, conditions.toString());
        }
        return sql + conditions;
    }

    private static String operation(String op, String value)
    {
        if ("like".equals(op))
        {
            return " like " + quote("%" + value + "%");
        }
        String sign = "eq".equals(op) ? "=" : "gt".equals(op) ? ">" : "lt".equals(op) ? "<" : ">=";
        return " " + sign + " " + quote(value);
    }

    private static String quote(String value)
    {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * A query whose TABLE_NAME column lists the tables of the schema (the user for oracle and
     * db2, the database for mysql), those whose name is like tableNamePattern when it is not
     * empty.
     */
    public static String getTablesSql(DBType type, String schema, String tableNamePattern)
    {
        String sql;
        if (type == DBType.oracle)
        {
            sql = "select TABLE_NAME from all_tables where OWNER=" + quote(schema.toUpperCase());
        }
        else if (type == DBType.db2)
        {
            sql = "select TABNAME as TABLE_NAME from syscat.tables where TYPE='T' and TABSCHEMA="
                    + quote(schema.toUpperCase());
        }
        else
        {
            // or the current schema: H2 (MySQL mode) keeps the tables in PUBLIC, not under the
            // database name a caller takes from the URL; on MySQL it is the URL's database
            sql = "select TABLE_NAME from information_schema.tables where TABLE_TYPE<>'VIEW' and TABLE_SCHEMA in ("
                    + quote(schema) + ", schema())";
        }
        if (!StringUtil.isEmpty(tableNamePattern))
        {
            sql += " and " + (type == DBType.db2 ? "TABNAME" : "TABLE_NAME") + " like " + quote(tableNamePattern);
        }
        return sql;
    }

    /** True for the java.sql.Types of whole numbers (NUMERIC and DECIMAL included). */
    public static boolean isIntType(int sqlType)
    {
        return sqlType == Types.TINYINT || sqlType == Types.SMALLINT || sqlType == Types.INTEGER
                || sqlType == Types.BIGINT || sqlType == Types.NUMERIC || sqlType == Types.DECIMAL;
    }

    /** True for the java.sql.Types of character strings. */
    public static boolean isStringType(int sqlType)
    {
        return sqlType == Types.CHAR || sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR
                || sqlType == Types.NCHAR || sqlType == Types.NVARCHAR || sqlType == Types.LONGNVARCHAR;
    }
}
