package com.belmerio.videoplayerhd.tasks;

import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;

/**
 * Removes the given items from the favourites table, or from the history table when isHistory is
 * set, off the main thread, in the same way FavInsertTask stores them.
 */
public class FavRemoveTask extends FavInsertTask {

	public FavRemoveTask(CommentsDataSource inDatabaseSource, boolean inIsHistory) {
		super(inDatabaseSource, inIsHistory);
	}

	@Override
	protected void apply(CommentsDataSource inDatabaseSource, FavourateInfo inItem) {
		if (mIsHistory) {
			inDatabaseSource.deleteHistory(inItem);
		} else {
			inDatabaseSource.deleteFav(inItem);
		}
	}
}
