package com.belmerio.videoplayerhd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belmerio.videoplayerhd.adapter.VideoFilesPagerAdapter;
import com.belmerio.videoplayerhd.entity.UpdateDialogData;
import com.belmerio.videoplayerhd.entity.UpdateDilogInfo;
import com.belmerio.videoplayerhd.mediautils.ImageCache;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.volley.IParsable;
import com.belmerio.videoplayerhd.volley.VollyUtility;

/**
 * Launcher: the five tabs of VideoFilesPagerAdapter, reopened on the tab used last, and the update
 * check. Refresh is left to the tab's fragment; Options opens SettingsActivity.
 */
public class VideoFilesActivity extends AdmobActionbarActivity implements ViewPager.OnPageChangeListener,
		Response.Listener<IParsable>, Response.ErrorListener {

	private static final String CUR_PAGE = "CUR_PAGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_files);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new VideoFilesPagerAdapter(getSupportFragmentManager()));
		pager.setCurrentItem(VideoPlayerHDApp.getPrefInt(CUR_PAGE));
		pager.addOnPageChangeListener(this);
		VollyUtility.sendGetRequest(LauncherUtils.UPDATE_BASE + getPackageName() + ".txt", new UpdateDialogData(), this, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.video_files, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_options) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageSelected(int position) {
		VideoPlayerHDApp.storeInt(CUR_PAGE, position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onResponse(IParsable response) {
		final UpdateDilogInfo info = ((UpdateDialogData) response).getUpdateDilogInfo();
		if (info == null || isFinishing() || info.getCurVersion() <= getVersionCode()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(info.getVersionTitle())
				.setMessage(info.getVersionDesc()).setCancelable(info.isCancellable())
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LauncherUtils.launchBrowser(VideoFilesActivity.this, info.getVersionUrl());
					}
				});
		if (info.isIgnore()) {
			builder.setNegativeButton(R.string.cancel, null);
		}
		builder.show();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	private int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageCache.stopThumbCreation();
	}
}
