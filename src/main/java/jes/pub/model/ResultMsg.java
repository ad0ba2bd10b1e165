/*
 * The only constructor takes both values, so there is no no-argument one; the setters can change
 * either afterwards.
 */
package jes.pub.model;

/** The outcome of a call: success and a message. */
public class ResultMsg
{
    private boolean success;

    /**
     * Taken as given, so it may be null.
     */
    private String message;

    public ResultMsg(boolean success, String message)
    {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
