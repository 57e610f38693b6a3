package com.belmerio.videoplayerhd.thread;

import android.os.Environment;

import com.belmerio.videoplayerhd.entity.M3UFile;
import com.belmerio.videoplayerhd.mediautils.IM3UFileListner;
import com.belmerio.videoplayerhd.mediautils.M3UFileSorter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Walks external storage for .m3u playlist files (any case), skipping hidden folders, and hands
 * them to the listener newest first. The listener is called on this thread, also with an empty
 * list.
 */
public class M3UDownloaderThread extends Thread
{
    private static final String M3U_EXTENSION = ".m3u";

    private IM3UFileListner mListner;

    public M3UDownloaderThread(IM3UFileListner inListner)
    {
        mListner = inListner;
    }

    @Override
    public void run()
    {
        ArrayList<M3UFile> m3uFiles = new ArrayList<M3UFile>();
        try
        {
            File root = Environment.getExternalStorageDirectory();
            if (root != null)
            {
                findM3UFiles(root, m3uFiles);
            }
        }
        catch (Exception e)
        {
            // What was found before the failure is still delivered.
        }

        Collections.sort(m3uFiles, new M3UFileSorter());

        if (mListner != null)
        {
            mListner.onFilesObtained(m3uFiles);
        }
    }

    private void findM3UFiles(File inFolder, ArrayList<M3UFile> outFiles)
    {
        File[] children = inFolder.listFiles();
        if (children == null)
        {
            return;
        }

        for (File child : children)
        {
            String name = child.getName();
            if (child.isDirectory())
            {
                if (!name.startsWith("."))
                {
                    findM3UFiles(child, outFiles);
                }
            }
            else if (name.toLowerCase(Locale.ENGLISH).endsWith(M3U_EXTENSION))
            {
                outFiles.add(new M3UFile(name, child.getAbsolutePath(), child.lastModified()));
            }
        }
    }
}
