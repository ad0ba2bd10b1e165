/*
 * A mutable bean with three properties, each with its own getter and setter; the constructors
 * preset success alone, or success and msg, and leave the rest at false or null.
 */
package jes.pub.model;

/**
 * The answer to an ExtJS form submit: success, a message (msg) and any further result data.
 */
public class EasyResult4FormSubmit
{
    /**
     * False unless a constructor or setSuccess sets it.
     */
    private boolean success;

    private String msg;

    /**
     * Typed as Object, so it can hold any value; null until setResult.
     */
    private Object result;

    public EasyResult4FormSubmit()
    {
    }

    public EasyResult4FormSubmit(boolean success)
    {
        this.success = success;
    }

    public EasyResult4FormSubmit(boolean success, String msg)
    {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public Object getResult()
    {
        return result;
    }

    public void setResult(Object result)
    {
        this.result = result;
    }
}
