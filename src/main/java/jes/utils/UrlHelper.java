package jes.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

public final class UrlHelper
{
    private static final Logger logger = Logger.getLogger(UrlHelper.class);

    /** Connect and read time-out in milliseconds. */
    private static final int TIMEOUT = 5000;

    private UrlHelper()
    {
    }

    /**
     * The text (UTF-8) the URL answers, or null when it cannot be read (e.g. the node is down).
     */
    public static String getUrlContent(String url)
    {
        try
        {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            InputStream in = connection.getInputStream();
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                IOUtil.copy(in, out);
                return out.toString("UTF-8");
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            logger.warn("getUrlContent(String) - cannot read " + url + ": " + e);
            return null;
        }
    }
}
