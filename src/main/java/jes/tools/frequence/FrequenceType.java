package jes.tools.frequence;

/** How often a scheduled task runs: once a day, week, month, quarter, half year or year. */
public enum FrequenceType
{
    DAY("日", 0), WEEK("周", 0), MONTH("月", 1), SEASON("季", 3), HALF_YEAR("半年", 6), YEAR("年", 12);

    private final String cnName;

    /** The months of one period, 0 for the day and the week. */
    private final int months;

    private FrequenceType(String cnName, int months)
    {
        this.cnName = cnName;
        this.months = months;
    }

    /** The Chinese name shown on the pages. */
    public String getCnName()
    {
        return cnName;
    }

    int getMonths()
    {
        return months;
    }
}
