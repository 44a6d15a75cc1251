/*
 * Edits one launcher tile taken from Androse.savedApp. onCreate copies the tile's fields into the
 * default shared preferences and builds the preference screen for the tile's type. Each preference
 * listener then writes its own key and calls LoadPreferences, which redraws and re-animates a live
 * preview from those keys. The default preferences are the state shared by the listeners, the
 * image and color pickers and the preview, so loadAppValuesToSettings has to run before anything
 * reads them. accept copies the keys back into the tile, rebuilds it with the TileMaker and stores
 * it in Androse.ViewArray at Androse.savedInt, while back only ends with RESULT_CANCELED. Image
 * choices come back through onActivityResult as a gallery path, a system image path or an
 * icon-pack bitmap saved to internal storage.
 */
package com.zenranix.androse;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.home.Androse;
import com.example.android.home.ApplicationInfo;
import com.example.android.home.FolderAppList;
import com.example.android.home.ImageListPreference;
import com.example.android.home.Launcher;
import com.example.android.home.SystemImagesList;
import com.norvelin.androse.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * Runs as a PreferenceActivity, so the XML preferences read and persist their values through the
 * default shared preferences, which is the same store the preview and accept read.
 */
public class UpdatedAppSettings extends PreferenceActivity {
	private static final String TAG = "UpdatedAppSettings";
	/**
	 * Intent action for the icon-pack chooser; the picked bitmap comes back under the
	 * PICK_FROM_ICON_PACK request code.
	 */
	private static final String ACTION_ADW_PICK_ICON = "org.adw.launcher.icons.ACTION_PICK_ICON";
	
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from each other and from PICK_FROM_ICON_PACK.
	 */
	public static int RESULT_LOAD_IMAGE = 1;
	public static int RESULT_LOAD_SYSTEM_IMAGE = 2;
	private static final int PICK_FROM_ICON_PACK = 6;
	/**
	 * Id passed to showDialog; onCreateDialog builds the image-source list for it.
	 */
	private static final int DIALOG_ALERT = 10;

	/**
	 * Application context, used to inflate the animators, size tiles and reach the package
	 * manager.
	 */
	private Context context;
	/**
	 * The tile being edited, taken from Androse.savedApp; accept replaces it with the object the
	 * TileMaker returns.
	 */
	AppLayout mApp;
	
	/**
	 * Static copy of Androse.mTileMaker, refreshed on each onCreate; it builds the finished tile
	 * and loads saved icon-pack bitmaps.
	 */
	private static TileMaker mTileMaker;
	
	/**
	 * Whichever of the two preview views LoadPreferences last picked for the tile size; it stays
	 * null until LoadPreferences has run once, and the display-name listener relies on that.
	 */
	AppLayout appPreview;

	/**
	 * Inflated once in setAnimations and reused on every refresh by retargeting, so the same
	 * instance can become mCurrentAnimation again and again.
	 */
	private AnimatorSet VerticalFlipAnim;
	private AnimatorSet HorizontalFlipAnim;
	private AnimatorSet FadeAnim;
	/**
	 * Set most recently started on the preview by LoadPreferences; the animation listener replaces
	 * its listeners before a new type is chosen.
	 */
	private AnimatorSet mCurrentAnimation;
	/**
	 * Extra set that moves the name text for animation type 9; the next LoadPreferences cancels
	 * it.
	 */
	private AnimatorSet mTextAnimation;
	private AnimatorListenerAdapter animatorListener;
	private AnimatorListenerAdapter stopAnimListener;
	private AnimationSets AnimationSet;
	/**
	 * Static, so the folder's app list can be read and replaced through the getter and setter
	 * without an instance; accept gives it to the rebuilt folder.
	 */
	private static ArrayList<ApplicationInfo> folderList;

	/**
	 * Separate file holding the purchase flags; the tile's own values live in the default
	 * preferences in sharedPrefs.
	 */
	public final String PREFS_NAME = "MyPrefsFile";

	SharedPreferences sharedPrefs;
	String pack;
	
	Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, because requesting a window feature after content is
		// added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //get rid of window title
		super.onCreate(savedInstanceState);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		Boolean adsPurchased = settings.getBoolean("noadsPurchased", false);
		
		// Both layouts must contain the app_preview and large_app_preview views, since
		// LoadPreferences looks them up by id and uses them without a null check.
		if(adsPurchased){
			setContentView(R.layout.appsettings);
		}else{
			setContentView(R.layout.appsettings_ads);
		}
		
		// The cast only works when the application class is Launcher.
		ThemeColor mThemeColor = ((Launcher) getApplicationContext())
				.getAppData().getThemeColorManager();
		Drawable menuColor = mThemeColor.getMenuColor();
		getWindow().setBackgroundDrawable(menuColor);
		
		context = getApplicationContext();
		mTileMaker = Androse.mTileMaker;
	
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		pack = getPackageName();
		res = getResources();
		AnimationSet = new AnimationSets();
		mApp = Androse.savedApp;
		// Order matters: setAnimations fills the sets LoadPreferences starts, and
		// loadAppValuesToSettings must write this tile's values before the preview and the XML
		// preferences read them, or the values of the previously edited tile would show.
		setAnimations();
		loadAppValuesToSettings();

		LoadPreferences();

		// The preference XML is chosen by tile type; folders get an entry that opens the folder's
		// app list in place of the useImage switch.
		if (mApp.appType == AppLayout.TYPE_FOLDER) {

			addPreferencesFromResource(R.xml.folder_preferences);
			// Seeds the static list from the tile so accept can give it back to the rebuilt
			// folder.
			setFolderList(mApp.folderList);
			final Preference folderAppList = findPreference("folderAppList");
							
			folderAppList.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {							
						
					Intent intent = new Intent(UpdatedAppSettings.this, FolderAppList.class);
					startActivity(intent);
					
					return true;
				}
			});
			
		}else if (mApp.appType == AppLayout.TYPE_SHORTCUT) {

			addPreferencesFromResource(R.xml.shortcut_preferences);
			
			final Preference useImage = findPreference("useImage");
			// onPreferenceChange runs before the new value is saved, so the value is written here
			// first for LoadPreferences to read; returning true lets the preference save it as
			// well.
			useImage.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object useValue) {							
						boolean use = (Boolean) useValue;
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putBoolean("useImage", use);
						editor.commit();
					LoadPreferences();
					return true;
				}
			});
		}else {
			addPreferencesFromResource(R.xml.preferences);
			
			final Preference useImage = findPreference("useImage");
			// Same early write as the shortcut branch, for the same reason.
			useImage.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object useValue) {							
						boolean use = (Boolean) useValue;
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putBoolean("useImage", use);
						editor.commit();
					LoadPreferences();
					return true;
				}
			});
				
			
		}

		// These lookups run after every branch, so each preference XML must define these keys or
		// the listener setup below fails on null.
		final ListPreference iconStyle = (ListPreference) findPreference("iconStyle");
		
		final Preference screen = findPreference("iconimage");
		final Preference displaynamePref = findPreference("displayname");
		final ListPreference animation = (ListPreference) findPreference("animation");
		final ImageListPreference imageList = (ImageListPreference)findPreference("imageList");
		
		// Animations are locked unless the purchase flag is set or the app is pro; the list is
		// then disabled with the pro layout and its index is left as stored.
		if(!settings.getBoolean("animationsPurchased", false) && !((Launcher) getApplicationContext()).isPro()){
			animation.setLayoutResource(R.layout.pro_preference);
			animation.setEnabled(false);
		}else{
		
			// Each animationName from 0 to 9 selects the list entry at the same index, e.g. 7
			// selects entry 7; any other value leaves the list's stored selection.
			if(mApp.animationName == 0){
				animation.setValueIndex(0);
			}else if(mApp.animationName == 1){
				animation.setValueIndex(1);
			}else if(mApp.animationName == 2){
				animation.setValueIndex(2);
			}
			
			if(mApp.animationName == 3){
				animation.setValueIndex(3);
			}else if(mApp.animationName == 8){
				animation.setValueIndex(8);
			}else if(mApp.animationName == 7){
				animation.setValueIndex(7);
			}else if(mApp.animationName == 6){
				animation.setValueIndex(6);
			}else if(mApp.animationName == 4){
				animation.setValueIndex(4);
			}else if(mApp.animationName == 5){
				animation.setValueIndex(5);
			}else if(mApp.animationName == 9){
				animation.setValueIndex(9);
			}
		}

		// The list index is the style constant itself; any value other than normal, fit or extrude
		// selects ICON_FILL.
		if (mApp.iconStyle == mApp.ICON_NORMAL) {
			iconStyle.setValueIndex(mApp.ICON_NORMAL);
		} else if (mApp.iconStyle == mApp.ICON_FIT) {
			iconStyle.setValueIndex(mApp.ICON_FIT);
		} else if (mApp.iconStyle == mApp.ICON_EXTRUDE) {
			iconStyle.setValueIndex(mApp.ICON_EXTRUDE);
		} else {
			iconStyle.setValueIndex(mApp.ICON_FILL);
		}
				
		// The chosen entry is compared with the localized strings, so the list's values must equal
		// those strings; anything unmatched is saved as ICON_FIT.
		iconStyle.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						
						String normal = getResources().getString(R.string.normal);
						String fill = getResources().getString(R.string.fill_tile);
						String extrude = getResources().getString(R.string.extrude);
						
						Editor editor = sharedPrefs.edit();
						
						if(newValue.toString().equals(normal)){			
							Log.e(TAG, "normal");
							editor.putInt("iconStyleNumber", mApp.ICON_NORMAL);
						}else if(newValue.toString().equals(fill)){
							Log.e(TAG, "fill");
							editor.putInt("iconStyleNumber", mApp.ICON_FILL);
						}else if(newValue.toString().equals(extrude)){
							Log.e(TAG, "extrude");
							editor.putInt("iconStyleNumber", mApp.ICON_EXTRUDE);
						}else{
							Log.e(TAG, "fit");
							editor.putInt("iconStyleNumber", mApp.ICON_FIT);
						}
						
						editor.commit();

						LoadPreferences();
						return true;
					}
			});					
		
		// Maps the chosen entry text to the animationType number that LoadPreferences and accept
		// switch on.
		animation.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Editor editor = sharedPrefs.edit();

						String none = getResources().getString(R.string.none);
						String fade = getResources().getString(R.string.fade);
						String vert = getResources().getString(R.string.vertical_flip);
						String hor = getResources().getString(R.string.horizontal_flip);
						String slideV = getResources().getString(R.string.slide_vertical);
						String slideH = getResources().getString(R.string.slide_horizontal);
						String horIcon = getResources().getString(R.string.horizontal_flip_icon);
						String fadeIcon = getResources().getString(R.string.fade_icon);
						String vertIcon = getResources().getString(R.string.vertical_flip_icon);
						
						// The running set gets stopAnimListener in place of its restart listener,
						// so it finishes its current pass and stops; LoadPreferences then starts
						// the set for the new type.
						if (mCurrentAnimation != null) {
							mCurrentAnimation.removeAllListeners();
							mCurrentAnimation.addListener(stopAnimListener);
						}
						
						// For example, the horizontal-slide entry stores isAnimated true and type
						// 8; an entry that matches none of the strings leaves both keys unchanged.
						if(newValue.toString().equals(none)){
							editor.putBoolean("isAnimated", false);
							editor.putInt("animationType", 0);
						}else if(newValue.toString().equals(hor)){
							editor.putBoolean("isAnimated", true);
							editor.putInt("animationType", 1);
						}else if(newValue.toString().equals(vert)){
							editor.putBoolean("isAnimated", true);
							editor.putInt("animationType", 2);
						}else if(newValue.toString().equals(fade)){
							editor.putBoolean("isAnimated", true);
							editor.putInt("animationType", 3);
						}else if(newValue.toString().equals(horIcon)){
							editor.putBoolean("isAnimated", true);
							editor.putInt("animationType", 4);
						}else if(newValue.toString().equals(vertIcon)){
							editor.putBoolean("isAnimated", true);
							editor.putInt("animationType", 5);
						}else if(newValue.toString().equals(fadeIcon)){
							editor.putBoolean("isAnimated", true);
							editor.putInt("animationType", 6);
						}else if(newValue.toString().equals(slideV)){
							editor.putBoolean("isAnimated", true);
							editor.putInt("animationType", 7);
						}else if(newValue.toString().equals(slideH)){
							editor.putBoolean("isAnimated", true);
							editor.putInt("animationType", 8);
						}
						editor.commit();
						LoadPreferences();
						return true;
					}
		 });
		
		// Updates the preview's name directly instead of calling LoadPreferences, so the running
		// animation is not restarted.
		displaynamePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Editor editor = sharedPrefs.edit();
				editor.putString("displayname", (String) newValue);
				editor.commit();
				
				appPreview.setAppName((String) newValue);
				
				return true;
			}
		});

		screen.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Editor editor = sharedPrefs.edit();
				editor.putString("iconimage", (String) newValue);
				editor.commit();
				LoadPreferences();
				return true;

			}

		});

		// Returning true marks the click as handled; the image is chosen from the dialog, and the
		// result arrives in onActivityResult.
		screen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_ALERT);
				return true;
			}
		});
		

		// The chosen color key is stored at once; LoadPreferences draws it using the customTile1
		// int for the custom color.
		imageList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						final String color = newValue.toString();
						Log.e(TAG, "color = " + newValue.toString());
						Editor editor = sharedPrefs.edit();
						editor.putString("imageList", color);
						editor.commit();

						// For the custom color, the preview is only refreshed once a color is
						// confirmed in the picker.
						if (color.equals("customTile1")) {
							colorPicker();
						} else {

							LoadPreferences();

						}

						return true;
					}
				});

	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_ALERT:
			builder.setTitle(R.string.pick_image_source);
			builder.setItems(R.array.image_options,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int return_id) {
							if (return_id == 0) {
								// show pick image dialog
								Intent i = new Intent(
										Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

								// Start the Intent
								startActivityForResult(i, RESULT_LOAD_IMAGE);
							} else if(return_id == 1){
								Intent intent = new Intent(UpdatedAppSettings.this, SystemImagesList.class);
								startActivityForResult(intent, RESULT_LOAD_SYSTEM_IMAGE);
							} else{
								Intent packIntent = new Intent(ACTION_ADW_PICK_ICON);
								// The chooser lets the user pick among apps that handle the
								// icon-pack action; the bitmap comes back in the "icon" extra.
								Intent chooser = Intent.createChooser(packIntent, "");
								startActivityForResult(chooser, PICK_FROM_ICON_PACK);			
							}
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = builder.create();
		}
		return dialog;
	}

	/**
	 * Opens the picker at blue; OK stores the int under customTile1 and refreshes the preview,
	 * while cancel writes nothing, even though imageList already holds "customTile1".
	 */
	public void colorPicker() {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.BLUE,
				new OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						// color is the color selected by the user.

						Editor editor = sharedPrefs.edit();
						
						editor.putInt("customTile1", color);
						editor.commit();
						LoadPreferences();
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
						// cancel was selected by the user
					}
				});
		dialog.show();
	}

	/**
	 * Leaves mApp and Androse.ViewArray untouched; the edited keys stay in the default preferences
	 * until loadAppValuesToSettings overwrites them on the next edit.
	 */
	public void back(View v) {

		setResult(RESULT_CANCELED);
		
		finish();
	}

	public void accept(View v) {

		// Each field is read back with the tile's current value as the default, except
		// customColor, which falls back to 0.
		mApp.setTileSize(sharedPrefs.getInt("appTileSize", mApp.getTileSize()), context);
		mApp.appName = sharedPrefs.getString("displayname", mApp.appName);
		mApp.useImage = sharedPrefs.getBoolean("useImage", mApp.useImage);
		mApp.imagePath = sharedPrefs.getString("iconimage", mApp.imagePath);
		mApp.tileColor = sharedPrefs.getString("imageList", mApp.tileColor);
		mApp.customColor = sharedPrefs.getInt("customTile1", 0);
		mApp.systemImage = sharedPrefs.getBoolean("systemImage", mApp.systemImage);
		mApp.isAnimated = sharedPrefs.getBoolean("isAnimated", mApp.isAnimated);
		mApp.animationName = sharedPrefs.getInt("animationType", mApp.animationName);
		mApp.iconStyle = sharedPrefs.getInt("iconStyleNumber", mApp.iconStyle);
		mApp.usesIconPack = sharedPrefs.getBoolean("usesIconPack", mApp.usesIconPack);
		
		// Types 1 and 4 get the flip, 2 and 5 the vertical flip, 3 and 6 the fade, 8 and 7 the
		// slides built with false, and anything else (0 or 9) gets no animation; e.g. type 6
		// inflates the fade.
		if(mApp.animationName == 1 || mApp.animationName == 4){
			mApp.animation = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.flip);
		}else if(mApp.animationName == 2 || mApp.animationName == 5){
			mApp.animation = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.vertical_flip);
		}else if(mApp.animationName == 3 || mApp.animationName == 6){
			mApp.animation = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.fade);
		}else if(mApp.animationName == 8){
			mApp.animation = AnimationSet.getHorizontalSlide(false, appPreview.getTileSize(), res);
		}else if(mApp.animationName == 7){
			mApp.animation = AnimationSet.getVerticalSlide(false, appPreview.getTileSize(), res);
		}else{
			mApp.animation = null;
		}

		// The TileMaker returns the rebuilt tile, which replaces mApp before it is stored.
		if (mApp.appType == AppLayout.TYPE_FOLDER) {
			mApp = mTileMaker.makeFolder(mApp);
			// Set after makeFolder, from the static list seeded in onCreate.
			mApp.folderList = getFolderList();
		} else if(mApp.appType == AppLayout.TYPE_SHORTCUT){
			// Shortcuts are built with the target package's resources; a null package name or a
			// package that is not installed gives null resources and name.
			if(mApp.packageName != null){
				PackageManager packageManager = context
						.getPackageManager();
				try {
					Resources resource = packageManager
							.getResourcesForApplication(mApp.packageName);
					mApp = mTileMaker.makeShortcut(mApp,resource,mApp.packageName);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					mApp = mTileMaker.makeShortcut(mApp, null, null);
				}
			}else{
				mApp = mTileMaker.makeShortcut(mApp, null, null);
			}
		}else {

			mApp = mTileMaker.makeTile(mApp);
		}

		
		ArrayList<AppLayout> ViewArray = Androse.ViewArray;
		
		// An index in range replaces that slot, e.g. savedInt 2 with five tiles swaps entry 2; an
		// index out of range, such as -1, appends the tile.
		if (Androse.savedInt < ViewArray.size() && Androse.savedInt >= 0) {
			ViewArray.remove(Androse.savedInt);
			ViewArray.add(Androse.savedInt, mApp);
		} else {
			ViewArray.add(mApp);
		}

		setResult(RESULT_OK);
		finish();

	}

	/**
	 * Writes every key the screen edits from this tile, so no value from a previously edited tile
	 * is left in the shared store.
	 */
	private void loadAppValuesToSettings() {

		SharedPreferences.Editor editor = sharedPrefs.edit();
		Log.e(TAG, "mApp = " + mApp.appName);
		Log.e(TAG, "mApp = " + mApp.packageName);
		String title;
		
		if(mApp.appType == AppLayout.TYPE_APP && mApp.info != null){
			
			// App tiles take their default name from the launcher entry title, and other types
			// and app tiles whose app is gone take it from their own name.
			CharSequence cs = Androse.savedApp.info.title;
			title = cs.toString();

		}else{
			
			title = mApp.appName;
			
		}
		
		// If both the tile name and the title are null, "displayname" is cleared, so no other
		// tile's name is left in it.
		if(mApp.appName == null){
			
			if(title != null){
				editor.putString("displayname", title);
			}else{
				editor.remove("displayname");
			}
			
		}else{
			
			editor.putString("displayname", mApp.appName);
			
		}
		
		editor.putBoolean("isAnimated", mApp.isAnimated);
		editor.putInt("appTileSize", mApp.getTileSize());
		editor.putBoolean("useImage", mApp.useImage);
		editor.putBoolean("systemImage", mApp.systemImage);
		editor.putInt("animationType", mApp.animationName);
		editor.putString("imageList", mApp.tileColor);
		editor.putString("iconimage", mApp.imagePath);
		editor.putInt("iconStyleNumber", mApp.iconStyle);
		editor.putInt("customTile1", mApp.customColor);
		editor.putBoolean("usesIconPack", mApp.usesIconPack);

		// commit writes at once, so LoadPreferences and the XML preferences that follow read these
		// values.
		editor.commit();
	}
	
	/**
	 * Builds the reusable sets and the two listeners that LoadPreferences and the animation
	 * listener swap between.
	 */
	public void setAnimations() {

		VerticalFlipAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context,
				R.animator.vertical_flip);

		HorizontalFlipAnim = (AnimatorSet) AnimatorInflater.loadAnimator(
				context, R.animator.flip);

		FadeAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context,
				R.animator.fade);
		
		// restarts the animation one second after it ends, so the preview loops until the screen is
		// destroyed
		animatorListener = new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(final Animator animations) {
				super.onAnimationEnd(animations);
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						// Skips the restart after the activity is destroyed, so the delayed post
						// does not animate a dead preview.
						if (!isDestroyed())
							animations.start();
					}}, 1000);
				
			}
		};
		
		// swapped in for animatorListener so the running animation ends without restarting
		stopAnimListener = new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(final Animator animations) {
				super.onAnimationEnd(animations);
			}
		};
	}
	
	/**
	 * Rebuilds the preview from the default preferences, falling back to the tile's own fields,
	 * then restarts the preview animation for the stored type.
	 */
	private void LoadPreferences() {

		int tileSize = sharedPrefs.getInt("appTileSize", mApp.getTileSize());
		
		if(tileSize == AppLayout.SIZE_WIDE){
			appPreview = (AppLayout) findViewById(R.id.large_app_preview);
			View otherPreview = findViewById(R.id.app_preview);
			
			// Visibility is swapped only when the other preview is showing; e.g. switching to wide
			// hides the small preview and shows the large one.
			if(otherPreview.getVisibility() == View.VISIBLE){
				otherPreview.setVisibility(View.INVISIBLE);
				appPreview.setVisibility(View.VISIBLE);
			}
			
		}else{
			appPreview = (AppLayout) findViewById(R.id.app_preview);
			View otherPreview = findViewById(R.id.large_app_preview);

			if (otherPreview.getVisibility() == View.VISIBLE) {
				otherPreview.setVisibility(View.INVISIBLE);
				appPreview.setVisibility(View.VISIBLE);
			}
		}
			 
		Log.e(TAG, "appType = " + mApp.appType);

		// shortcutImagePath and packageName are copied only when non-null, so otherwise the
		// preview keeps what it had.
		appPreview.appType = mApp.appType;
		appPreview.setTileSize(tileSize, context);
		appPreview.useImage = sharedPrefs.getBoolean("useImage", mApp.useImage);
		appPreview.imagePath = sharedPrefs.getString("iconimage", mApp.imagePath);
		if (appPreview.appType == AppLayout.TYPE_SHORTCUT) {
			if(mApp.shortcutImagePath != null){
				appPreview.shortcutImagePath = mApp.shortcutImagePath;
			}	 
		}
		
		if(mApp.packageName != null){
			appPreview.packageName = mApp.packageName;
		}
		appPreview.imagePath = sharedPrefs.getString("iconimage", mApp.imagePath);
		appPreview.tileColor = sharedPrefs.getString("imageList", mApp.tileColor);
		appPreview.customColor = sharedPrefs.getInt("customTile1", 0);
		appPreview.systemImage = sharedPrefs.getBoolean("systemImage", mApp.systemImage);
		appPreview.isAnimated = sharedPrefs.getBoolean("isAnimated", mApp.isAnimated);
		appPreview.animationName = sharedPrefs.getInt("animationType", mApp.animationName);
		appPreview.iconStyle = sharedPrefs.getInt("iconStyleNumber", mApp.iconStyle);
		appPreview.defaultImage = mApp.defaultImage;
		appPreview.usesIconPack = sharedPrefs.getBoolean("usesIconPack", mApp.usesIconPack);

		// The icon-pack bitmap is loaded by package name, the same key saveBitmapToInternalStorage
		// writes it under.
		if(appPreview.usesIconPack && appPreview.useImage){
			Log.e(TAG, "Set Icon Bitmap for Pack");
			Bitmap icon = mTileMaker.loadImageFromStorage(appPreview.packageName);
			appPreview.setIconBitmap(icon);
		}else{
			Log.e(TAG, "Set Icon Image");
			appPreview.setIconImage(context, res, pack, true);
		}
		
		appPreview.setTileColor(res, pack, true);
		appPreview.setAppName(sharedPrefs.getString("displayname", ""));

		// Listeners are removed before cancel because cancel also ends the set, which would
		// otherwise fire the restart listener.
		if (mTextAnimation != null) {
			mTextAnimation.removeAllListeners();
			mTextAnimation.cancel();
		}
		if (appPreview.isAnimated == true) {
			final TextView textView = appPreview.getTextView();
			final TextView animtextView = appPreview.getAnimTextView();
			textView.setVisibility(View.VISIBLE);
			animtextView.setVisibility(View.GONE);
			
			// Types 1 and 3 move the whole tile, 4 to 8 move only the icon, 9 moves the icon and
			// the name, and any other type, including 2, gets the vertical flip on the whole tile.
			if(appPreview.animationName == 3){
				mCurrentAnimation = FadeAnim;
				mCurrentAnimation.setTarget(appPreview);
			}else if(appPreview.animationName == 1){
				mCurrentAnimation = HorizontalFlipAnim;
				mCurrentAnimation.setTarget(appPreview);
			}else if(appPreview.animationName == 8){
				mCurrentAnimation = AnimationSet.getHorizontalSlide(true, appPreview.getTileSize(), res);
				mCurrentAnimation.setTarget(appPreview.getIconImage());
			}else if(appPreview.animationName == 7){
				mCurrentAnimation = AnimationSet.getVerticalSlide(true, appPreview.getTileSize(), res);
				mCurrentAnimation.setTarget(appPreview.getIconImage());
			}else if(appPreview.animationName == 4){
				mCurrentAnimation = HorizontalFlipAnim;
				mCurrentAnimation.setTarget(appPreview.getIconImage());
			}else if(appPreview.animationName == 5){
				mCurrentAnimation = VerticalFlipAnim;
				mCurrentAnimation.setTarget(appPreview.getIconImage());
			}else if(appPreview.animationName == 6){
				mCurrentAnimation = FadeAnim;
				mCurrentAnimation.setTarget(appPreview.getIconImage());
			}else if(appPreview.animationName == 9){
				mCurrentAnimation = AnimationSet.getVerticalSlideWithText(true, appPreview.getTileSize(), res);
				final TextView name = appPreview.getAnimTextView();
				name.setText(appPreview.getAppName());
				RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) name.getLayoutParams();
				// Places the moving name half of Androse.smallSize below the top of its layout.
				mLayoutParams.topMargin = Androse.smallSize/2;
				
				textView.setVisibility(View.GONE);
				animtextView.setVisibility(View.VISIBLE);
				mCurrentAnimation.setTarget(appPreview.getIconImage());
				
				// A second set is built because setTarget gives all of one set's children a single
				// target. This set loops through the same restart listener and is kept in
				// mTextAnimation, which the next refresh stops.
				final AnimatorSet textAnimation = AnimationSet.getVerticalSlideWithText(true, appPreview.getTileSize(), res);
				textAnimation.setTarget(name);
				textAnimation.addListener(animatorListener);
				textAnimation.setDuration(1500);
				textAnimation.start();
				mTextAnimation = textAnimation;
				
			}else{
				mCurrentAnimation = VerticalFlipAnim;
				mCurrentAnimation.setTarget(appPreview);
			}
			// Removing before adding keeps exactly one restart listener on the shared sets, which
			// are reused on every refresh.
			mCurrentAnimation.removeListener(animatorListener);
			mCurrentAnimation.addListener(animatorListener);
			// setDuration on an AnimatorSet applies to all its children, overriding the durations
			// from the XML.
			mCurrentAnimation.setDuration(1500);
			mCurrentAnimation.start();
					
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // A null cursor or one with no rows returns without changing the image.
            if (cursor == null)
                return;
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            Editor editor = sharedPrefs.edit();
    		editor.putString("iconimage", picturePath);
    		// A gallery path clears both the system-image and icon-pack flags, so LoadPreferences
    		// loads it as a file.
    		editor.putBoolean("systemImage", false);
    		editor.putBoolean("usesIconPack", false);
            editor.commit();
            LoadPreferences();
            
        }
        
        if (requestCode == RESULT_LOAD_SYSTEM_IMAGE && resultCode == RESULT_OK
				&& data != null) {
			
        	String path = data.getStringExtra("image");
        	Editor editor = sharedPrefs.edit();
    		editor.putString("iconimage", path);
    		// Marks the path as a system image and clears the icon-pack flag.
    		editor.putBoolean("systemImage", true);
    		editor.putBoolean("usesIconPack", false);
    		editor.commit();
    		Log.e(TAG, "path = " + path);
			LoadPreferences();
		}else if (requestCode == PICK_FROM_ICON_PACK && resultCode == RESULT_OK && data != null){
			
	           // The bitmap is saved under the tile's package name, which LoadPreferences later
	           // uses to load it.
	           Bitmap mBitmap = (Bitmap) data.getParcelableExtra("icon");
	           
	        // A failed save returns null, and then no flag is changed, so the preview keeps its
	        // old icon.
	        if (saveBitmapToInternalStorage(mBitmap,mApp.packageName) == null)
	        	return;
	        Editor editor = sharedPrefs.edit();
	 		editor.putBoolean("usesIconPack", true);
	 		editor.putBoolean("useImage", true);
	 		editor.commit();
	 		LoadPreferences();
	 		
        }
    }
	
	/**
	 * A null bitmap throws inside the try and yields null; a null key is written as "null.png" by
	 * string concatenation.
	 */
	private String saveBitmapToInternalStorage(Bitmap bitmapImage, String key){
		
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		
		// getDir creates the "app_bitmap" directory if it is missing.
		// For example, key "a.b" is written as app_bitmap/a.b.png.
		File directory = cw.getDir("bitmap", Context.MODE_PRIVATE);
		
		String fname = key + ".png";
		
		// Create a file pointer
		File mypath = new File(directory, fname);

		FileOutputStream fos = null;
			try {           
			// Opening the stream truncates an existing file, so picking a new icon for the same
			// package replaces the old one.
			fos = new FileOutputStream(mypath);
			// Use the compress method on the BitMap object to write image to the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush(); 
			
			} catch (Exception e) {
			e.printStackTrace();
			return null;
			} finally {
				// Closes the stream even after a failure; an error on close is only logged and the
				// directory is still returned.
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		    // Returns the directory, not the file path, or null when the icon was not saved.
		    return directory.getAbsolutePath();
		
	}

	/**
	 * Returns the static list, which is shared by every instance, not a copy.
	 */
	public static ArrayList<ApplicationInfo> getFolderList() {
		return folderList;
	}

	public static void setFolderList(ArrayList<ApplicationInfo> folderList) {
		UpdatedAppSettings.folderList = folderList;
	}
}
