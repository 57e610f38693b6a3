/*
 * Stores bitmaps as JPEG files in a named subfolder of the app's external cache directory and
 * loads them back as downsampled bitmaps. cacheFile compresses the bitmap through
 * getBytesFromBitmap and writes the bytes. getStoredBitmap builds the same folder and file path,
 * reads the whole file with readDataFrom and passes the bytes to decodeFile. Both paths stop when
 * external storage is not mounted and swallow their exceptions, so callers see a missing image
 * rather than an error.
 */
package com.belmerio.videoplayerhd.mediautils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileUtility
{
    public static byte[] getBytesFromBitmap(Bitmap bitmapPicture)
    {
        // Quality 70 on JPEG's 0 to 100 scale gives smaller cache files at some loss of detail;
        // JPEG keeps no alpha channel, so transparency is lost.
        final int IMAGE_QUALITY = 70;
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        
        bitmapPicture.compress(Bitmap.CompressFormat.JPEG,IMAGE_QUALITY, byteArrayBitmapStream);
        
        return byteArrayBitmapStream.toByteArray();
    }
    
    public static void cacheFile(Context inContext, Bitmap inBitmap, String inFileName,String inFolder)
    {
        byte []dataDownloaded = null;
        try
        {
            dataDownloaded = getBytesFromBitmap(inBitmap);
            
            String state = Environment.getExternalStorageState();
            
            // Any state other than MEDIA_MOUNTED, including read-only, skips caching without
            // writing anything.
            if (!(state.equals(Environment.MEDIA_MOUNTED)))
            {
                return;
            }
                        
            String filePath = inContext.getExternalCacheDir().getPath() +File.separator +inFolder;
            
            File directory = new File(filePath);          
            // The result of mkdirs is not checked. If the folder cannot be made, opening the
            // stream throws FileNotFoundException, which the first inner catch ignores.
            if (!directory.exists()) 
            { 
                directory.mkdirs(); 
            }
            
            filePath = filePath +File.separator + inFileName;
            
            FileOutputStream outPutstream = null;
            if(filePath!=null && dataDownloaded!=null)
            {
                try 
                {
                    // FileOutputStream truncates by default, so caching under an existing name
                    // replaces the earlier file.
                    outPutstream = new FileOutputStream(filePath);
                    outPutstream.write(dataDownloaded);
                    outPutstream.flush();
                    outPutstream.close();
                }
                catch(FileNotFoundException e) { }
                catch(Exception e)
                {
                    // A failed write closes the stream and drops the partial file.
                    try { outPutstream.close(); } catch(Exception closeError) { }
                    new File(filePath).delete();
                }

            }
        }
        catch(Exception e) { }
       
    }
    
  public static Bitmap getStoredBitmap(Context inContext,String inFileName,String inFolder) {
        
        Bitmap bitmap = null;
        
        try
        {
            String state = Environment.getExternalStorageState();
            // Unmounted storage gives null, the same result a caller gets for a file that is not
            // cached.
            if (!(state.equals(Environment.MEDIA_MOUNTED))) { return null; }
            
            String filePath = inContext.getExternalCacheDir().getPath() +File.separator +inFolder;
            
            File directory = new File(filePath);          
            // A missing folder is created even on this read path.
            if (!directory.exists()) 
            { 
                directory.mkdirs(); 
            }

            // Folder and name are joined the same way as in cacheFile, so a file cached with a
            // given folder and name is found here.
            File imgFile = new File(directory, inFileName);
    
            if(imgFile.exists())
            {
                byte[]   dataDownloaded = readDataFrom(imgFile);
                
                // These are target bounds for decodeFile. The result is reduced by a power of two
                // and may stay larger than these bounds.
                final int REQUIRED_WIDTH_SIZE = 212;
                final int REQUIRED_HEIGHT_SIZE = 160;
                
                // If readDataFrom returned null because the file was empty or a read failed,
                // decodeFile throws on inArr.length and the outer catch turns that into null.
                bitmap = decodeFile(dataDownloaded,REQUIRED_WIDTH_SIZE,REQUIRED_HEIGHT_SIZE);
                
                return bitmap;
            }
        }
        catch(Exception e) { }
        

        return null;
    }
    
    /**
     * Reads the whole file into memory in 1024-byte chunks until read returns -1. An empty file or
     * any exception gives null, and on failure the input stream is closed before returning.
     */
    public static byte[] readDataFrom(File f)
    {
        FileInputStream fInput =  null; 
        try
        {
            fInput = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int len1 = 0;
            ByteArrayOutputStream bao = new ByteArrayOutputStream();

            while ( (len1 = fInput.read(buffer)) > -1 )
            {
                bao.write(buffer, 0, len1);
            }

            byte[] data = bao.toByteArray();
            // Close streams
            fInput.close();
            bao.close();
            if (data != null && data.length > 0) 
            { 
                return data; 
            }
        }
        catch(Exception ee)
        {
            try
            {
                if(fInput!=null)
                    fInput.close();
            }
            catch(Exception e)
            {
                
            }
        }
        return null;
    }
    
    public static Bitmap decodeFile(byte[] inArr,int inMaxWidth, int inMaxHeight)
    {
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This is a bounds-only pass: it allocates no pixels and only fills outWidth and
        // outHeight, so the sample size can be chosen before the real decode.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(inArr, 0, inArr.length,o);

        //The new size we want to scale to
        final int REQUIRED_SIZE=inMaxWidth>0?inMaxWidth:120;
        final int REQUIRED_HEIGHT_SIZE=inMaxHeight>0?inMaxHeight:120;

        //Find the correct scale value. It should be the power of 2.
        int width_tmp=o.outWidth, height_tmp=o.outHeight;
        int scale=1;
        while(true)
        {
            // Halving stops as soon as either side is at or below its limit. Example with 212x160:
            // 1920x1080 halves to 960x540, then 480x270, then 240x135, and 135 <= 160 stops it
            // with scale 8. If the bounds pass failed, outWidth is -1 and scale stays 1.
            if(width_tmp<=REQUIRED_SIZE || height_tmp <= REQUIRED_HEIGHT_SIZE)
                break;
            
            width_tmp/=2;
            height_tmp/=2;
            scale*=2;
        }

        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // inSampleSize shrinks each side by the power of two found above, so scale 8 turns
        // 1920x1080 into about 240x135.
        o2.inSampleSize=scale;
        o.inScaled = false;
        
        return BitmapFactory.decodeByteArray(inArr, 0, inArr.length,o2);
    }
}
