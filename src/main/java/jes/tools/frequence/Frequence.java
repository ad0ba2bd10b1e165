package jes.tools.frequence;

import java.util.Calendar;

import jes.utils.DateUtil;

/**
 * One period of a frequency. Its data date is the period's last day: the day itself, the Sunday
 * of a week (weeks run Monday to Sunday), or the last day of a month, quarter, half year or year.
 */
public class Frequence
{
    private final FrequenceType type;

    /** The data date, yyyy-MM-dd. */
    private final String dataDate;

    private Frequence(FrequenceType type, String dataDate)
    {
        this.type = type;
        this.dataDate = dataDate;
    }

    /** The period of the given type that holds the day (yyyy-MM-dd). */
    public static Frequence getInstance(String date, FrequenceType type)
    {
        // Only the day part counts, so a time (yyyy-MM-dd HH:mm:ss) may follow it.
        String day = date.substring(0, DateUtil.DAY_PATTERN.length());
        if (type == FrequenceType.DAY)
        {
            return new Frequence(type, day);
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1,
                Integer.parseInt(day.substring(8, 10)));
        if (type == FrequenceType.WEEK)
        {
            c.add(Calendar.DAY_OF_MONTH, (Calendar.SUNDAY + 7 - c.get(Calendar.DAY_OF_WEEK)) % 7);
        }
        else
        {
            int months = type.getMonths();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) / months * months + months - 1);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return new Frequence(type, DateUtil.formatDateTime(c.getTime(), DateUtil.DAY_PATTERN));
    }

    /** The last day of this period, yyyy-MM-dd. */
    public String getDataDate()
    {
        return dataDate;
    }

    /** The period that follows this one. */
    public Frequence next()
    {
        return getInstance(DateUtil.getOffsetDay(1, dataDate), type);
    }
}
