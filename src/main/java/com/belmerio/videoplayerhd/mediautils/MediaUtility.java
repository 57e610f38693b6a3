package com.belmerio.videoplayerhd.mediautils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.belmerio.videoplayerhd.MediaFolderFilesActivity;
import com.belmerio.videoplayerhd.SettingsActivity;
import com.belmerio.videoplayerhd.VideoPlayerHDApp;
import com.belmerio.videoplayerhd.entity.MediaFolder;
import com.belmerio.videoplayerhd.entity.VideoFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Finds the video files on external storage, groups them into folders, keeps the last result in
 * a file for a quick start, and formats play times.
 */
public class MediaUtility
{
    /**
     * Name of the file in the app's files dir that holds the serialized folder list.
     */
    private static final String FOLDER_CACHE_FILE = "media_folders.dat";

    private static final String NO_MEDIA_FILE = ".nomedia";

    private static final String SUBTITLE_EXTENSION = ".srt";

    /**
     * Video extensions, lower case and without the dot.
     */
    private static final HashSet<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "mp4", "3gp", "3g2", "3gpp", "mkv", "avi", "flv", "f4v", "mov", "wmv", "asf", "webm", "m4v",
            "mpg", "mpeg", "mpe", "ts", "m2ts", "mts", "vob", "ogv", "rm", "rmvb", "divx", "qt"));

    /**
     * Formats a time in milliseconds as [-]M:SS, or [-]H:MM:SS from one hour on. Parts of a
     * second are dropped, so 59999 gives "0:59" and -61000 gives "-1:01".
     */
    public static String millisToString(long inMillis)
    {
        boolean isNegative = inMillis < 0;
        long totalSeconds = Math.abs(inMillis / 1000);

        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;

        StringBuilder builder = new StringBuilder();
        if (isNegative)
        {
            builder.append('-');
        }
        if (hours > 0)
        {
            builder.append(hours).append(':');
            appendTwoDigits(builder, minutes);
        }
        else
        {
            builder.append(minutes);
        }
        builder.append(':');
        appendTwoDigits(builder, seconds);

        return builder.toString();
    }

    private static void appendTwoDigits(StringBuilder inBuilder, long inValue)
    {
        if (inValue < 10)
        {
            inBuilder.append('0');
        }
        inBuilder.append(inValue);
    }

    /**
     * Walks external storage for videos and returns them grouped by folder. Runs on the calling
     * thread, so call it from a worker. The list found so far goes to inPartialResult after each
     * folder that added videos; when it answers false the walk stops, and the partial result is
     * returned but not cached. A full walk is saved for getCachedFolderData.
     */
    public static ArrayList<MediaFolder> getMediaFolders(Context inContext, IPartialResult inPartialResult)
    {
        ArrayList<VideoFile> allVideos = new ArrayList<VideoFile>();
        boolean includeNoMedia = SettingsActivity.isNoMediaInclude(inContext);
        boolean isComplete = true;

        try
        {
            File root = Environment.getExternalStorageDirectory();
            if (root != null)
            {
                isComplete = scanFolder(root, includeNoMedia, allVideos, inPartialResult);
            }
        }
        catch (Exception e)
        {
            isComplete = false;
        }

        Collections.sort(allVideos, new MediaFileComparer());
        ArrayList<MediaFolder> folders = getVideoFolders(allVideos);

        if (isComplete)
        {
            saveFolderData(inContext, folders);
        }

        return folders;
    }

    /**
     * Adds the videos of inFolder and its sub-folders to outVideos. Returns false once the
     * listener asked to stop.
     */
    private static boolean scanFolder(File inFolder, boolean inIncludeNoMedia, ArrayList<VideoFile> outVideos,
            IPartialResult inPartialResult)
    {
        File[] children = inFolder.listFiles();
        if (children == null)
        {
            return true;
        }

        if (!inIncludeNoMedia)
        {
            for (File child : children)
            {
                if (NO_MEDIA_FILE.equals(child.getName()) && child.isFile())
                {
                    // Like the system media scanner, .nomedia hides the whole tree below it.
                    return true;
                }
            }
        }

        // Subtitles beside the videos, by lower-case name.
        HashMap<String, File> subtitles = new HashMap<String, File>();
        for (File child : children)
        {
            String lowerName = child.getName().toLowerCase(Locale.ENGLISH);
            if (lowerName.endsWith(SUBTITLE_EXTENSION) && child.isFile())
            {
                subtitles.put(lowerName, child);
            }
        }

        String parentName = inFolder.getName();
        ArrayList<File> subFolders = new ArrayList<File>();
        boolean isVideoAdded = false;

        for (File child : children)
        {
            String name = child.getName();
            if (child.isDirectory())
            {
                if (!name.startsWith("."))
                {
                    subFolders.add(child);
                }
            }
            else if (isVideoFile(name))
            {
                File subtitle = subtitles.get((getBaseName(name) + SUBTITLE_EXTENSION).toLowerCase(Locale.ENGLISH));
                String subtitlePath = subtitle != null ? subtitle.getAbsolutePath() : null;
                outVideos.add(new VideoFile(name, child.getAbsolutePath(), parentName, subtitlePath));
                isVideoAdded = true;
            }
        }

        if (isVideoAdded && inPartialResult != null)
        {
            // A copy, so the listener may sort or keep it while the walk goes on.
            if (!inPartialResult.onVideoObtained(new ArrayList<VideoFile>(outVideos)))
            {
                return false;
            }
        }

        for (File subFolder : subFolders)
        {
            if (!scanFolder(subFolder, inIncludeNoMedia, outVideos, inPartialResult))
            {
                return false;
            }
        }

        return true;
    }

    private static boolean isVideoFile(String inName)
    {
        int dot = inName.lastIndexOf('.');
        if (dot < 0 || dot == inName.length() - 1)
        {
            return false;
        }
        return VIDEO_EXTENSIONS.contains(inName.substring(dot + 1).toLowerCase(Locale.ENGLISH));
    }

    private static String getBaseName(String inName)
    {
        int dot = inName.lastIndexOf('.');
        return dot > 0 ? inName.substring(0, dot) : inName;
    }

    /**
     * One MediaFolder per parent name, in the order the parents first appear. Parent names match
     * ignoring case, as MediaFolder.equals does; the folder takes the first spelling met.
     */
    public static ArrayList<MediaFolder> getVideoFolders(ArrayList<VideoFile> inVideos)
    {
        ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
        if (inVideos == null)
        {
            return folders;
        }

        LinkedHashMap<String, ArrayList<VideoFile>> groups = new LinkedHashMap<String, ArrayList<VideoFile>>();
        HashMap<String, String> folderNames = new HashMap<String, String>();
        for (VideoFile video : inVideos)
        {
            if (video == null)
            {
                continue;
            }
            String parent = video.getParent();
            String key = parent != null ? parent.toLowerCase(Locale.ENGLISH) : null;
            ArrayList<VideoFile> group = groups.get(key);
            if (group == null)
            {
                group = new ArrayList<VideoFile>();
                groups.put(key, group);
                folderNames.put(key, parent);
            }
            group.add(video);
        }

        for (String key : groups.keySet())
        {
            folders.add(new MediaFolder(folderNames.get(key), groups.get(key)));
        }
        return folders;
    }

    private static File getCacheFile(Context inContext)
    {
        if (inContext == null || inContext.getFilesDir() == null)
        {
            return null;
        }
        return new File(inContext.getFilesDir(), FOLDER_CACHE_FILE);
    }

    private static void saveFolderData(Context inContext, ArrayList<MediaFolder> inFolders)
    {
        File cacheFile = getCacheFile(inContext);
        if (cacheFile == null)
        {
            return;
        }
        ObjectOutputStream out = null;
        try
        {
            out = new ObjectOutputStream(new FileOutputStream(cacheFile));
            out.writeObject(inFolders);
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeQuietly(out);
        }
    }

    /**
     * The folders saved by the last full getMediaFolders walk, or null when there are none or
     * the file cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<MediaFolder> getCachedFolderData()
    {
        File cacheFile = getCacheFile(VideoPlayerHDApp.getContext());
        if (cacheFile == null || !cacheFile.isFile())
        {
            return null;
        }

        ObjectInputStream in = null;
        try
        {
            in = new ObjectInputStream(new FileInputStream(cacheFile));
            Object data = in.readObject();
            if (data instanceof ArrayList)
            {
                return (ArrayList<MediaFolder>) data;
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeQuietly(in);
        }
        return null;
    }

    private static void closeQuietly(java.io.Closeable inStream)
    {
        if (inStream != null)
        {
            try
            {
                inStream.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Opens the videos of the tapped folder in MediaFolderFilesActivity.
     */
    public static void onItemClick(AdapterView<?> inParent, View inView, int inPosition, long inId)
    {
        MediaFolder folder = (MediaFolder) inParent.getAdapter().getItem(inPosition);
        Context context = inParent.getContext();
        Intent intent = new Intent(context, MediaFolderFilesActivity.class);
        intent.putExtra(MediaFolderFilesActivity.EXTRA_MEDIA_FOLDER, folder);
        context.startActivity(intent);
    }
}
