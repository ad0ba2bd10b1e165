package jes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtil
{
    private IOUtil()
    {
    }

    /**
     * Copies the input to the output until the input ends, then flushes the output. Neither
     * stream is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }
}
