package jes.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates are kept as strings: a day is yyyy-MM-dd, a time yyyy-MM-dd HH:mm:ss, so both compare
 * correctly as text.
 */
public final class DateUtil
{
    public static final String DAY_PATTERN = "yyyy-MM-dd";

    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtil()
    {
    }

    /** Today as yyyy-MM-dd. */
    public static String getToday()
    {
        return getNow(DAY_PATTERN);
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getNowTime()
    {
        return getNow(TIME_PATTERN);
    }

    /** Now to the millisecond as yyyyMMddHHmmssSSS, for file names. */
    public static String getFullTimeStamp()
    {
        return getNow("yyyyMMddHHmmssSSS");
    }

    /** Now in the given SimpleDateFormat pattern. */
    public static String getNow(String pattern)
    {
        return formatDateTime(new Date(), pattern);
    }

    public static String formatDateTime(Date date, String pattern)
    {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The day (yyyy-MM-dd) that lies offset days from day; a negative offset goes back. */
    public static String getOffsetDay(int offset, String day)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(day, DAY_PATTERN));
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return formatDateTime(calendar.getTime(), DAY_PATTERN);
    }

    /** The day offset days after day, e.g. (1, "2024-02-28") gives "2024-02-29". */
    public static String getNextOffsetDay(int offset, String day)
    {
        return getOffsetDay(offset, day);
    }

    /** Seconds from one yyyy-MM-dd HH:mm:ss time to another, negative when to is earlier. */
    public static long getDiffSeconds(String from, String to)
    {
        return (parse(to, TIME_PATTERN).getTime() - parse(from, TIME_PATTERN).getTime()) / 1000;
    }

    private static Date parse(String text, String pattern)
    {
        try
        {
            return new SimpleDateFormat(pattern).parse(text);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Not a date of the form " + pattern + ": " + text, e);
        }
    }
}
