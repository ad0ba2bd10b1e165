package jes.utils;

import java.util.UUID;

public final class IdUtil
{
    private IdUtil()
    {
    }

    /** A random UUID as 32 hex digits without dashes. */
    public static String getUUID()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
