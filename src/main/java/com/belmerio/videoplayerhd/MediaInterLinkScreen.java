package com.belmerio.videoplayerhd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Lists the ips that LinkFromRtmpServer found for a stream. Tapping one plays "rtmpraw" with its
 * host replaced by that ip, followed by "pkstring"; the screen finishes when the player returns.
 */
public class MediaInterLinkScreen extends AdmobActionbarActivity implements AdapterView.OnItemClickListener {
	private static final int REQUEST_PLAYER = 101;
	private String mRtmpRaw;
	private String mPkString;
	private ArrayList<String> mIpList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_interlink);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Network Stream");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		mRtmpRaw = getIntent().getStringExtra("rtmpraw");
		mPkString = getIntent().getStringExtra("pkstring");
		String ipList = getIntent().getStringExtra("iplist");
		// "1.2.3.4, 5.6.7.8" gives two rows; empty pieces are left out.
		mIpList = new ArrayList<String>();
		for (String ip : ipList.split(",")) {
			if (!ip.trim().isEmpty()) {
				mIpList.add(ip.trim());
			}
		}
		ListView list = (ListView) findViewById(R.id.ip_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mIpList));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url = replaceHost(mRtmpRaw, mIpList.get(position));
		if (mPkString != null) {
			url = url + mPkString;
		}
		Intent intent = new Intent();
		intent.setClass(this, HDVideoPlayer.class);
		intent.putExtra("data_url", url);
		startActivityForResult(intent, REQUEST_PLAYER);
	}

	/**
	 * Example: "rtmp://host:1935/live/ch?k=" with ip "1.2.3.4" gives "rtmp://1.2.3.4:1935/live/ch?k=".
	 */
	static String replaceHost(String inRaw, String inIp) {
		String host = Uri.parse(inRaw).getHost();
		return host != null ? inRaw.replaceFirst(Pattern.quote(host), inIp) : inRaw;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PLAYER) {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
