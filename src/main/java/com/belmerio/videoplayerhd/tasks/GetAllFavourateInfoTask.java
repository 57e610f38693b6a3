package com.belmerio.videoplayerhd.tasks;

import android.os.AsyncTask;

import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.mediautils.IFavourateDBListner;

import java.util.ArrayList;

/**
 * Reads all favourites, newest first, off the main thread and hands them to the listener on the
 * main thread. A null database or a failed read hands over null.
 */
public class GetAllFavourateInfoTask extends AsyncTask<Void, Void, ArrayList<FavourateInfo>> {

	private IFavourateDBListner mListener;
	private CommentsDataSource mDatabaseSource;

	public GetAllFavourateInfoTask(IFavourateDBListner inListener, CommentsDataSource inDatabaseSource) {
		mListener = inListener;
		mDatabaseSource = inDatabaseSource;
	}

	@Override
	protected ArrayList<FavourateInfo> doInBackground(Void... params) {
		ArrayList<FavourateInfo> result = null;
		try {
			mDatabaseSource.open();
			try {
				result = mDatabaseSource.getAllFavData();
			} finally {
				mDatabaseSource.close();
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<FavourateInfo> result) {
		mListener.onFavDataObtained(result);
	}
}
