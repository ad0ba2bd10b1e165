package jes.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil
{
    private ZipUtil()
    {
    }

    /**
     * Zips a file or a folder with all it holds.
     *
     * @param zipFileName the zip to write; empty means srcPath + ".zip"
     * @param base the folder the entries are put under in the zip; empty puts a folder's
     *            content at the top of the zip (a single file keeps its own name)
     * @param srcPath the file or folder to zip
     */
    public static void zip(String zipFileName, String base, String srcPath) throws IOException
    {
        File src = new File(srcPath);
        String target = StringUtil.isEmpty(zipFileName) ? srcPath + ".zip" : zipFileName;
        String prefix = StringUtil.isEmpty(base) ? "" : base.endsWith("/") ? base : base + "/";
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        try
        {
            if (src.isDirectory())
            {
                addFolder(out, src, prefix);
            }
            else
            {
                addFile(out, src, prefix + src.getName());
            }
        }
        finally
        {
            out.close();
        }
    }

    private static void addFolder(ZipOutputStream out, File dir, String prefix) throws IOException
    {
        if (prefix.length() > 0)
        {
            out.putNextEntry(new ZipEntry(prefix));
            out.closeEntry();
        }
        File[] children = dir.listFiles();
        if (children == null)
        {
            return;
        }
        for (File child : children)
        {
            if (child.isDirectory())
            {
                addFolder(out, child, prefix + child.getName() + "/");
            }
            else
            {
                addFile(out, child, prefix + child.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException
    {
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try
        {
            IOUtil.copy(in, out);
        }
        finally
        {
            in.close();
        }
        out.closeEntry();
    }
}
