/*
 * Settings screen whose four checkboxes (thumbnails, .nomedia inclusion, hardware decoding,
 * subtitles) show and change flags kept in the "pref" preferences file. All reads go through a
 * static HashMap cache that initilize fills once from that file, so other classes can call the
 * static getters without opening this screen. Each checkbox change updates the cache and then
 * commits the same key to the file, keeping the two in step. A premium section is hidden when the
 * genuine flag is set, and its button opens the app's store page.
 */
package com.belmerio.videoplayerhd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashMap;

public class SettingsActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

	/**
	 * Only loaded into the cache (default true) by initilize; no getter or setter here reads or
	 * writes it.
	 */
	private static final String IS_ENABLE_HISTORY = "IS_ENABLE_HISTORY";
	
	public static final boolean IS_PREMIUM = false;
	
	private static final String ON_NO_MEDIA_CHECKED = "onNoMediaChecked";

	private static final String ON_THUMBUTTON_CHECKED = "onThumbuttonChecked";

	private static final String IS_HARDWARE_DECODING = "IS_HARDWARE_DECODING";
	
	private static final String GENUINE_APP_KEY = "GenuineAppKey";
	
	private static final String IS_SHOW_SUBTITLE = "show_subtitle";

	/**
	 * Process-wide cache shared by every static getter and setter; null until initilize first
	 * runs, then never rebuilt, so writes to "pref" that skip these setters are not seen until the
	 * process restarts.
	 */
	private static HashMap<String,Object> smPrefHash;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.menu_options);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		CheckBox thumbnailCheckbox  = (CheckBox)findViewById(R.id.thumbnail_checkbox);
		// The stored state is applied before the listener is attached, so this initial setChecked
		// does not trigger a write back to preferences.
		thumbnailCheckbox.setChecked(isShowThumb(this));
		thumbnailCheckbox.setOnCheckedChangeListener(this);
		

		CheckBox noMediaCheckbox  = (CheckBox)findViewById(R.id.nomedia_checkbox);
		noMediaCheckbox.setChecked(isNoMediaInclude(this));
		noMediaCheckbox.setOnCheckedChangeListener(this);
		
		CheckBox hardwareDecoding  = (CheckBox)findViewById(R.id.hardware_decoding_checkbox);
		hardwareDecoding.setChecked(isHardwareDecoding(this));
		hardwareDecoding.setOnCheckedChangeListener(this);
		
		
		
		// IS_PREMIUM is the constant false, so in practice only the cached genuine flag hides the
		// premium holder.
		if(SettingsActivity.IS_PREMIUM || SettingsActivity.isAppGenuine(this)){
			findViewById(R.id.premiunbuttonholder).setVisibility(View.GONE);
		}

	
		// The click listener is attached even when its holder is hidden.
		findViewById(R.id.premiumbutton).setOnClickListener(this);
		
		CheckBox showSubTitle = (CheckBox)findViewById(R.id.subtitle_checkbox);
		showSubTitle.setChecked(isSubTitleShow(this));
		showSubTitle.setOnCheckedChangeListener(this);
		
	}
	
	
	
	/**
	 * Returns true when the key is missing, not a Boolean, or anything throws; for example, a null
	 * context makes initilize throw, the catch swallows it, and the result is true.
	 */
	public static boolean isSubTitleShow(Context inContext) {
		try {
			if (smPrefHash == null) {
				initilize(inContext);
			}
			Object iscked = smPrefHash.get(IS_SHOW_SUBTITLE);
			if (iscked != null && iscked instanceof Boolean) {
				return (Boolean) iscked;
			}
		} catch (Exception e) {
		}
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		// The action bar's up arrow just closes this screen.
		case android.R.id.home:
		    finish();
		    return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatches on the view id; each handler writes the new value under its own key to both
		// the cache and the file.
		switch(buttonView.getId()) {
		case R.id.thumbnail_checkbox:
			onThumbuttonChecked(this ,isChecked);
			break;
		case R.id.nomedia_checkbox:
			onNoMediaChecked(this ,isChecked);
			break;
		case R.id.subtitle_checkbox:
			onSubtitleChecked(this ,isChecked);
			break;
		case R.id.hardware_decoding_checkbox:
			onHardWardDecoding(this ,isChecked);
			break;
		}
	}
	
	private static void onHardWardDecoding(Context inContext, boolean isChecked) {
		// Ensures the cache exists before the put; once the cache is built this call returns at
		// once.
		initilize(inContext);
		smPrefHash.put(IS_HARDWARE_DECODING, isChecked);
		// commit writes synchronously, so the value is on disk before the handler returns.
		inContext.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean(IS_HARDWARE_DECODING ,isChecked).commit();
	}

	private static void onSubtitleChecked(SettingsActivity inContext,boolean isChecked) {
		initilize(inContext);
		smPrefHash.put(IS_SHOW_SUBTITLE, isChecked);
		inContext.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean(IS_SHOW_SUBTITLE ,isChecked).commit();
	}


	private static void onNoMediaChecked(Context inContext,boolean isChecked) {
		initilize(inContext);
		smPrefHash.put(ON_NO_MEDIA_CHECKED, isChecked);
		inContext.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean(ON_NO_MEDIA_CHECKED ,isChecked).commit();
	}



	private static void onThumbuttonChecked(Context inContext ,boolean isChecked) {
		initilize(inContext);
		smPrefHash.put(ON_THUMBUTTON_CHECKED, isChecked);
		inContext.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean(ON_THUMBUTTON_CHECKED ,isChecked).commit();
	}
	
	/**
	 * Defaults to false, the same default initilize uses for this key.
	 */
	public static boolean isHardwareDecoding(Context inContext) {
		try {
			if (smPrefHash == null) {
				initilize(inContext);
			}
			Object iscked = smPrefHash.get(IS_HARDWARE_DECODING);
			if (iscked != null && iscked instanceof Boolean) {
				return (Boolean) iscked;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Defaults to true, matching initilize's default for thumbnails.
	 */
	public static boolean isShowThumb(Context inContext) {
		try {
			if (smPrefHash == null) {
				initilize(inContext);
			}
			Object iscked = smPrefHash.get(ON_THUMBUTTON_CHECKED);
			if (iscked != null && iscked instanceof Boolean) {
				return (Boolean) iscked;
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * Defaults to false, matching initilize's default for .nomedia inclusion.
	 */
	public static boolean isNoMediaInclude(Context inContext) {
		try {
			if (smPrefHash == null) {
				initilize(inContext);
			}
			Object iscked = smPrefHash.get(ON_NO_MEDIA_CHECKED);
			if (iscked != null && iscked instanceof Boolean) {
				return (Boolean) iscked;
			}
		} catch (Exception e) {
		}
		return false;
	}

	// Loads the stored settings into the in-memory cache once.
	private static void initilize(Context inContext) {
		// The null check makes later calls no-ops; the defaults used here must match the fallback
		// values the getters return.
		if (smPrefHash == null) {
			smPrefHash = new HashMap<String, Object>();
			SharedPreferences pref = inContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
			boolean thumbCked = pref.getBoolean(ON_THUMBUTTON_CHECKED, true);
			boolean showNoMedia = pref.getBoolean(ON_NO_MEDIA_CHECKED, false);
			boolean genuineApp = pref.getBoolean(GENUINE_APP_KEY, false);
			boolean ishardwareDecoding = pref.getBoolean(IS_HARDWARE_DECODING, false);
			boolean isEnableHistory = pref.getBoolean(IS_ENABLE_HISTORY, true);
			boolean showSubtitle = pref.getBoolean(IS_SHOW_SUBTITLE, true);
			smPrefHash.put(ON_NO_MEDIA_CHECKED, showNoMedia);
			smPrefHash.put(ON_THUMBUTTON_CHECKED, thumbCked);
			smPrefHash.put(GENUINE_APP_KEY, genuineApp);
			smPrefHash.put(IS_HARDWARE_DECODING, ishardwareDecoding);
			smPrefHash.put(IS_ENABLE_HISTORY, isEnableHistory);
			smPrefHash.put(IS_SHOW_SUBTITLE, showSubtitle);
		}

	}
	
	/**
	 * Writes the file first and then the cache; if anything throws, the cached flag is set to
	 * false whatever inIsGenuine was.
	 */
	public static void setGenuineApp(Context inContext, boolean inIsGenuine) {
		try {
			SharedPreferences pref = inContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
			pref.edit().putBoolean(GENUINE_APP_KEY, inIsGenuine).commit();
			initilize(inContext);
			smPrefHash.put(GENUINE_APP_KEY, inIsGenuine);
		} catch (Exception e) {
			initilize(inContext);
			smPrefHash.put(GENUINE_APP_KEY, false);
		}
	}
	
	public static boolean isAppGenuine(Context inContext) {
		try {
			// Unlike the other getters, this one calls initilize on every call, which is harmless
			// because initilize returns early once the cache exists.
			initilize(inContext);
			Object iscked = smPrefHash.get(GENUINE_APP_KEY);
			if (iscked != null && iscked instanceof Boolean) {
				return (Boolean) iscked;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		showPremiumApp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 10 whose "purchase" extra is true is passed back to
		// the caller before this screen closes; any other result is ignored.
		if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
			boolean value = data.getBooleanExtra("purchase", false);
			if (value) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	
	protected void showPremiumApp(){
		try {
			// If no activity can handle the market scheme, the resulting exception is swallowed
			// and nothing happens.
			Uri uri = Uri.parse("market://details?id=com.belmerio.videoplayerhd");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		}catch(Exception e){
		}
	}

}
