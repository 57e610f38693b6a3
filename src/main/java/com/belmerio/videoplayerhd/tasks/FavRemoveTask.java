package com.belmerio.videoplayerhd.tasks;

import android.os.AsyncTask;

import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;

/**
 * Deletes the given items from the favourites table, or from the history table when isHistory is
 * set, off the main thread. A null database or a failing delete is ignored.
 */
public class FavRemoveTask extends AsyncTask<FavourateInfo, Void, Void> {

	private CommentsDataSource mDatabaseSource;
	private boolean mIsHistory;

	public FavRemoveTask(CommentsDataSource inDatabaseSource, boolean inIsHistory) {
		mDatabaseSource = inDatabaseSource;
		mIsHistory = inIsHistory;
	}

	@Override
	protected Void doInBackground(FavourateInfo... params) {
		if (mDatabaseSource == null) {
			return null;
		}
		try {
			mDatabaseSource.open();
			try {
				for (FavourateInfo item : params) {
					if (item == null) {
						continue;
					}
					if (mIsHistory) {
						mDatabaseSource.deleteHistory(item);
					} else {
						mDatabaseSource.deleteFav(item);
					}
				}
			} finally {
				mDatabaseSource.close();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
