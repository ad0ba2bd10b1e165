package jes.tools;

import jes.utils.StringUtil;

/** The outcome of one check: a percent (0 is best, 100 worst) and a message. */
public class DectectResult
{
    private String percent;

    private String msg;

    public String getPercent()
    {
        return percent;
    }

    /** Kept as text with two decimals, e.g. 100 gives "100.00". */
    public void setPercent(double percent)
    {
        this.percent = StringUtil.doubleToString(percent, 2);
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }
}
