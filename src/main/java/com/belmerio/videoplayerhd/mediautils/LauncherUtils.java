/*
 * Builds Intents that open the M3U playlist screen, the VideoPlayer activity or a browser, and
 * shows popup menus for video, plugin and stream list items. The menu choices lead back to those
 * launchers, to a favourites insert, or to stream edits through CommentsDataSource and
 * StreamListAdapter. The player launchers store the media list with the static
 * VideoPlayer.setFolderMediaList before calling startActivity. Whether the hardware-decoding path
 * is used depends on SettingsActivity.isHardwareDecoding and, for favourites, on how the favourite
 * entry was built.
 */
package com.belmerio.videoplayerhd.mediautils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.belmerio.videoplayerhd.M3UPlayListsActivity;
import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.SettingsActivity;
import com.belmerio.videoplayerhd.VideoPlayer;
import com.belmerio.videoplayerhd.VideoPlayerHDApp;
import com.belmerio.videoplayerhd.adapter.StreamListAdapter;
import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.entity.StreamInfo;
import com.belmerio.videoplayerhd.entity.VideoFile;
import com.belmerio.videoplayerhd.m3u.VideoStream;
import com.belmerio.videoplayerhd.tasks.FavInsertTask;

import java.util.ArrayList;

public class LauncherUtils
{
    public final static String UPDATE_BASE = "http://service.example/update/";
    public final static String PLUGINS_BASE_URL = "http://service.example/plugins/";
    
    /**
     * The playlist URL goes in as the Intent data and the title as the "title" extra.
     */
    public static void launchM3UPlaylistActivity(Context inContext,String inUrl, String inTitle)
    {
         Intent intent = new Intent();
         intent.setClass(inContext,M3UPlayListsActivity.class);
         intent.setData(Uri.parse(inUrl));
         intent.putExtra("title", inTitle);
         inContext.startActivity(intent);
    }
    
    /**
     * Unlike the other player launchers, this one passes the media path as the "path" extra
     * instead of Intent data, and it sends no list, position or subtitle.
     */
    public static void lauchVideoPlayer(Context context,String videoUrl,String inName,String inThumbUrl) 
    {
        Intent intent = new Intent();
        intent.setClass(context,VideoPlayer.class);
        intent.putExtra("path", videoUrl);
        intent.putExtra("name", inName);
        intent.putExtra("logopath", inThumbUrl);
        context.startActivity(intent);
    }
    
    public static void launchBrowser(Context inContext, String inUrl)
    {
       // A null context is ignored and no Intent is built.
       if (inContext != null)
       {
            Uri uriUrl = Uri.parse(inUrl);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            inContext.startActivity(launchBrowser);
       }
    }

    public static void m3uHelp(Context inContext)
    {
        // Opens a web search for M3U links in the browser.
        launchBrowser(inContext, "http://www.google.com/search?q=iptv+links+m3u");
    }
    
    public static void launchHWPlayer(Context context, String inSubTitle, String inMediaPath, int inCurPos, ArrayList<VideoFile> inMediaList, String inLogoUrl, String inName) 
    {
        Intent intent = new Intent();
        intent.setClass(context,VideoPlayer.class);
        intent.putExtra("sub_title", inSubTitle);
        // The media path travels as the Intent data; Uri.parse throws on a null path.
        intent.setData(Uri.parse(inMediaPath));
        intent.putExtra("cur_item_position", inCurPos);
        intent.putExtra("is_hw_player_used", true);
        intent.putExtra("logopath", inLogoUrl);
        intent.putExtra("name", inName);
        // The list is set in static state before startActivity. Callers in this class pass null
        // with position 0 for single items.
        VideoPlayer.setFolderMediaList(inMediaList);
        context.startActivity(intent);
    }
    
    
    /**
     * Same as launchHWPlayer except that "is_hw_player_used" is not set.
     */
    public static void launchVitamioPlayer(Context context, String inSubTitle, String inMediaPath, int inCurPos, ArrayList<VideoFile> inMediaList, String inLogoUrl, String inName) 
    {
        try {
            Intent intent = new Intent();
            intent.setClass(context,VideoPlayer.class);
            intent.putExtra("sub_title", inSubTitle);
            intent.setData(Uri.parse(inMediaPath));
            intent.putExtra("cur_item_position", inCurPos);
            intent.putExtra("logopath", inLogoUrl);
            intent.putExtra("name", inName);
            VideoPlayer.setFolderMediaList(inMediaList);
            context.startActivity(intent);

        } catch (Exception e) {

            // Any exception while building or starting the Intent falls back to lauchVideoPlayer,
            // which passes the path as an extra. setFolderMediaList may already have run by then.
            lauchVideoPlayer(context, inMediaPath, inName, inLogoUrl);
        }

    }
    
    public static void showVideoPopUp(View v, final Context inContext, final String inSubTitlePath,final String inUrl,final int inPos,final ArrayList<VideoFile> inAllItems, final CommentsDataSource inDatabaseSource, final FavourateInfo curItem, final boolean isMediaFolderAdapter,final String inLogoUrl,final String inName) 
    {
        // The popup is anchored to the child R.id.view_popup_anchor inside v, so every view passed
        // here needs that child.
        PopupMenu popup = new PopupMenu(inContext, v.findViewById(R.id.view_popup_anchor));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.video_item_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.open_app:
                        // Items not from a media folder adapter open through lauchVideoPlayer,
                        // which ignores the list, the position and the subtitle.
                        if (isMediaFolderAdapter == false)
                        {
                            lauchVideoPlayer(inContext, inUrl,inName,inLogoUrl);
                            
                        }
                        else
                        {
                            // In folder mode the hardware-decoding setting picks the launcher, and
                            // both launchers receive the subtitle, the position and the full list.
                            if (SettingsActivity.isHardwareDecoding(VideoPlayerHDApp.getContext())
                                    && isMediaFolderAdapter)
                            {
                                launchHWPlayer(inContext, inSubTitlePath, inUrl, inPos, inAllItems,inLogoUrl,inName);
                            }
                            else
                            {
                                launchVitamioPlayer(inContext, inSubTitlePath, inUrl, inPos, inAllItems,inLogoUrl,inName);
                            }
                        }
                        
                        break;
                    case R.id.add_to_favourites:
                        // curItem is handed to a new FavInsertTask.
                        new FavInsertTask(inDatabaseSource, false).execute(curItem);
                        break;
                }
                // Returning true marks every click as handled, including ids not listed above.
                return true;
            }
        });
        
        popup.show();
    }
    
    /**
     * The id is the path's hashCode, so the same path always yields the same id. The path fills
     * both the thumb and URL slots, for example "/sdcard/a.mp4" for each, and handleFavButtonClick
     * relies on that match. A null item or path throws inside the try and gives null.
     */
    public static FavourateInfo getFavItem(VideoFile curItem)
    {
        FavourateInfo fav = null;
        
        try
        {

            fav = new FavourateInfo(curItem.getPath().hashCode(), curItem.getName(), curItem.getPath(), curItem.getPath(), System.currentTimeMillis(),curItem.getSubTitlePath());
        }
        catch (Exception e)
        {
            
        }

        return fav;
    }
    
    public static FavourateInfo getFavItem(VideoStream item)
    {
        // A stream favourite uses its logo URL as the thumb and has no subtitle. This call is not
        // wrapped in a try, so a null path throws to the caller.
        FavourateInfo fav = new FavourateInfo(item.getPath().hashCode(),item.getTitle(),item.getLogoUrl(),item.getPath(),System.currentTimeMillis(),null);

        return fav;
    }
    
    public static void showPluginsPopup(final Context inContext, View v,final  String inUrl) 
    {
        PopupMenu popup = new PopupMenu(inContext, v.findViewById(R.id.view_popup_anchor));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.plugins_item_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.download_app:
                        // Download opens inUrl in the browser, while the report item opens a mail
                        // app with localized subject and body text.
                        launchBrowser(inContext, inUrl);
                        
                        break;
                    case R.id.report_inapproriate:
                        Util.showMailApp(inContext,inContext.getString(R.string.report_inappropriate),inContext.getString(R.string.why_you_think_is_not_appropriate_));
                        break;
                }       
                return true;
            }
        });
        
        popup.show();
    }
    
    public static void showStreamsPopup(final Context inContext, View v, final StreamInfo listElement,final  CommentsDataSource datasource, final int pos,final  StreamListAdapter streamAdapter, final  View addStreams) 
    {
        PopupMenu popup = new PopupMenu(inContext, v.findViewById(R.id.view_popup_anchor));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.context_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int id = item.getItemId();
                
                // Play starts the stream at position 0 with no list and no subtitle.
                if (id == R.id.menu_play)
                {
                    launchVitamioPlayer(inContext, null, listElement.getUrl(), 0, null, null, listElement.getName());                 
                }
                else if (id == R.id.menu_delete)
                {
                    // The data source is opened only for this delete and closed right after it.
                    datasource.open();
                    datasource.deleteComment(listElement);
                    datasource.close();
                    // The adapter row at pos is removed only after the stored entry is deleted,
                    // and the list then refreshes.
                    streamAdapter.deleteElement(pos);
                    streamAdapter.notifyDataSetChanged();
                 }
                else if (id == R.id.menu_edit)
                {
                    // Edit opens the same dialog used for adding, filled with this stream's name
                    // and URL.
                    AlertDialog dialog = showDialog(listElement, pos, inContext, datasource,streamAdapter, addStreams);
                    dialog.show();
               }
                return true;
            }
        });
        
        popup.show();
    }
    
    /**
     * With a null inStreamInfo the dialog adds a new stream with empty fields; otherwise it edits
     * that stream. The dialog is returned unshown, so the caller must call show.
     */
    public static AlertDialog showDialog(final StreamInfo inStreamInfo,final int position, final Context inContext,final CommentsDataSource datasource,final StreamListAdapter streamAdapter,final View addStreams) 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
        LayoutInflater inflater = LayoutInflater.from(inContext);
        builder.setTitle(R.string.add_stream);
        
        final View dialogView = inflater.inflate(R.layout.aqua_add_stream_layout, null);
        if(inStreamInfo!=null)
        {
            EditText streamName = (EditText)dialogView.findViewById(R.id.stream_name);
            streamName.setText(inStreamInfo.getName());
            
            EditText streamUrl = (EditText)dialogView.findViewById(R.id.stream_url);
            streamUrl.setText(inStreamInfo.getUrl());
            
        }
        
        builder.setView(dialogView)
        
        // Add action buttons
               .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() 
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id)
                   {
                       String streamName = ((EditText)dialogView.findViewById(R.id.stream_name)).getText().toString();
                       String streamUrl = ((EditText)dialogView.findViewById(R.id.stream_url)).getText().toString();
                       // The id comes from the URL's hashCode, so editing the URL changes the id
                       // and streams with equal URLs share one id.
                       int streamId = streamUrl.hashCode();
                       
                       StreamInfo information = new StreamInfo(streamId, streamName, streamUrl);
                       
                       // An empty name or URL closes the dialog without saving anything.
                       if(TextUtils.isEmpty(streamName)==true || TextUtils.isEmpty(streamUrl)==true)
                           return;
                       else
                       {
                           datasource.open();
                           
                           // Edit mode removes the old entry from both the data source and the
                           // adapter before the new one is inserted, so a change is a delete
                           // followed by an insert.
                           if(inStreamInfo!=null)
                           {
                               datasource.deleteComment(inStreamInfo);
                               streamAdapter.deleteElement(position);
                           }
                           
                           long result = datasource.createComment(information);
                           
                           // Only a non-negative insert result adds the stream to the adapter and
                           // hides addStreams.
                           if(result>-1)
                           {
                               if(addStreams!=null)
                                   addStreams.setVisibility(View.GONE);
                               
                               streamAdapter.addNewStream(information);
                               streamAdapter.notifyDataSetChanged();
                               
                           }
       
                           
                           // The data source is closed whether or not the insert succeeded.
                           datasource.close();
                       }
                       
                   }
               })

               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                       dialog.cancel();
                   }
               });
        
        return builder.create();
    }
    
    public static void handleFavButtonClick(final Context inContext, final FavourateInfo curFavItem)
    {    
        // A favourite plays through launchHWPlayer only when its thumb equals its URL ignoring
        // case, as getFavItem(VideoFile) builds it, and hardware decoding is on. For example,
        // thumb and URL both "/sdcard/a.mp4" use the hardware path, while a stream favourite with
        // a separate logo URL uses launchVitamioPlayer.
        String thumbUrl = curFavItem.getThumbUrl();
        String path = curFavItem.getUrl();
        // A favourite with a null URL does nothing.
        if(path!=null)
        {
           

            if (thumbUrl != null && path.equalsIgnoreCase(thumbUrl)
                    && SettingsActivity.isHardwareDecoding(VideoPlayerHDApp.getContext()))
            {
                launchHWPlayer(inContext, curFavItem.getSubTitlePath(), curFavItem.getUrl(), 0,null, curFavItem.getThumbUrl(), curFavItem.getName());
            }
            else
            {
                launchVitamioPlayer(inContext, curFavItem.getSubTitlePath(), curFavItem.getUrl(), 0,null, curFavItem.getThumbUrl(), curFavItem.getName());
            }
        }
    }
}
