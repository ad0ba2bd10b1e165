package jes.utils;

import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;

/**
 * SQL fragments of the functions that differ between databases, written for the system
 * database. The arguments are SQL expressions (a column, a quoted literal) put in as they are.
 */
public final class FuncJdbcUtil
{
    private FuncJdbcUtil()
    {
    }

    /** The substring of str from start (1 is the first character) of length characters. */
    public static String substr(String str, String start, String length)
    {
        return "substr(" + str + "," + start + "," + length + ")";
    }

    /** The position (from 1, 0 when absent) of sub in str, searching from start. */
    public static String indexOf(String str, String sub, int start)
    {
        if (JdbcSupportDAO.getDbType() == DBType.oracle)
        {
            return "instr(" + str + "," + sub + "," + start + ")";
        }
        return "locate(" + sub + "," + str + "," + start + ")";
    }
}
