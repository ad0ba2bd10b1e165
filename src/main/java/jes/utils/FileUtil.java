package jes.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jes.pub.ext.spring.JesContextLoaderListener;

public final class FileUtil
{
    /** The temporary folder "temp" under the app store path, ending with a separator. */
    public static final String TEMP_PATH_NAME = new File(JesContextLoaderListener.getAppStorePath(), "temp")
            .getPath() + File.separator;

    private FileUtil()
    {
    }

    /** Deletes the folder with all it holds (or the single file). */
    public static void deleteDir(File dir)
    {
        File[] children = dir.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /** The MD5 digest of the file's content as 32 lower-case hex digits. */
    public static String getMD5(File file) throws IOException
    {
        MessageDigest md5;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
        InputStream in = new FileInputStream(file);
        try
        {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                md5.update(buffer, 0, read);
            }
        }
        finally
        {
            in.close();
        }
        return String.format("%032x", new BigInteger(1, md5.digest()));
    }
}
