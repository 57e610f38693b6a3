package com.belmerio.videoplayerhd.tasks;

import android.os.AsyncTask;

import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;

/**
 * Stores the given items in the favourites table, or in the history table when isHistory is set,
 * off the main thread. A null database or a failing insert is ignored.
 */
public class FavInsertTask extends AsyncTask<FavourateInfo, Void, Void> {

	private CommentsDataSource mDatabaseSource;
	protected boolean mIsHistory;

	public FavInsertTask(CommentsDataSource inDatabaseSource, boolean inIsHistory) {
		mDatabaseSource = inDatabaseSource;
		mIsHistory = inIsHistory;
	}

	@Override
	protected Void doInBackground(FavourateInfo... params) {
		try {
			mDatabaseSource.open();
			try {
				for (FavourateInfo item : params) {
					if (item != null) {
						apply(mDatabaseSource, item);
					}
				}
			} finally {
				mDatabaseSource.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	protected void apply(CommentsDataSource inDatabaseSource, FavourateInfo inItem) {
		if (mIsHistory) {
			inDatabaseSource.createHistory(inItem);
		} else {
			inDatabaseSource.createFav(inItem);
		}
	}
}
