/*
 * Builds the launcher's settings screen from R.xml.user_prefs and wires each preference to the
 * launcher's SharedPreferences, kept in the static sharedPrefs field that onCreate fills before
 * any listener is attached. Most change listeners write their key and commit at once, then return
 * true so the widget keeps the new value. Setting the user image takes two activity results in a
 * row: a gallery pick (RESULT_LOAD_IMAGE) passes its Uri to performCrop, and the crop result
 * (PIC_CROP) is saved as a JPEG in a private directory. isMyLauncherDefault decides whether the
 * make-default entry is shown, makePrefered brings up the system home chooser, and onCreateView
 * swaps in an ad layout unless a purchase flag is set.
 */
package com.example.android.home;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvelin.androse.R;
import com.zenranix.androse.ThemeColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import yuku.ambilwarna.AmbilWarnaDialog;

@SuppressWarnings("deprecation")
public class UserPrefFragment extends PreferenceFragment {

	/**
	 * Static and public, so the anonymous listeners and other classes reach one shared instance;
	 * it is only assigned in onCreate, so it is null until some instance of this fragment has been
	 * created.
	 */
	public static SharedPreferences sharedPrefs;
	ThemeColor mThemeColor;
	public int firstTime;

	/**
	 * Request code for the gallery pick; onActivityResult tells it apart from PIC_CROP (100) by
	 * value, so the two must stay different.
	 */
	int RESULT_LOAD_IMAGE = 1;
	static final int PIC_CROP = 100;
	ImageView colorImage;

	public Androse mLauncher;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.user_prefs);
		// The application context is cast to Launcher, so this fragment only works when the app's
		// Application class is Launcher; any other class throws ClassCastException here.
		sharedPrefs = ((Launcher) getActivity().getApplicationContext())
				.getAppData().getLauncherSharedPreferences();

		context = getActivity().getApplicationContext();

		final EditTextPreference name = (EditTextPreference) findPreference("firstname");
		final EditTextPreference lastName = (EditTextPreference) findPreference("lastname");
		Preference wallpaper = findPreference("wallpaper");
		Preference userimage = findPreference("userimage");
		final CheckBoxPreference useCustomColor = (CheckBoxPreference) findPreference("customThemeColor");
		final CheckBoxPreference hideStatusbar = (CheckBoxPreference) findPreference("hideStatusbar");
		final CheckBoxPreference transparentStart = (CheckBoxPreference) findPreference("transparentStart");
		// The default comes from the stored value, or true when the key is absent; the checked
		// state is set again further down from the same key.
		transparentStart.setDefaultValue(sharedPrefs.getBoolean(
				"transparentStart", true));
		Preference time = findPreference("Time");
		final CheckBoxPreference scrollingWall = (CheckBoxPreference) findPreference("scrollingWall");

		CustomPreferenceItem isDefaultApp = (CustomPreferenceItem) findPreference("isDefaultApp");

		Launcher launcher = ((Launcher) getActivity().getApplicationContext());
		// Without pro, the three pro-only options get the pro layout and are shown unchecked and
		// disabled, so the user cannot toggle them and their change listeners below do not run.
		if (!launcher.isPro()) {
			useCustomColor.setLayoutResource(R.layout.pro_preference);
			scrollingWall.setLayoutResource(R.layout.pro_preference);
			hideStatusbar.setLayoutResource(R.layout.pro_preference);

			hideStatusbar.setChecked(false);
			useCustomColor.setChecked(false);
			scrollingWall.setChecked(false);

			hideStatusbar.setEnabled(false);
			useCustomColor.setEnabled(false);
			scrollingWall.setEnabled(false);
		}

		// **** TEST IF LAUNCHER IS DEFAULT HOME
		if (isMyLauncherDefault()) {
			Log.e("PREF", "DEFAULT!");
			// When this package already owns the preferred home activity, the make-default entry
			// is removed from its category; otherwise clicking it runs makePrefered.
			PreferenceCategory mCategory = (PreferenceCategory) findPreference("prefCategory");
			mCategory.removePreference(isDefaultApp);
		} else {
			isDefaultApp
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							makePrefered(context);
							// Returning false leaves the click to default preference handling once
							// the chooser has been started.
							return false;
						}
					});
		}

		// Summaries show the saved names, or an empty string when nothing is stored.
		name.setSummary(sharedPrefs.getString("FirstName", ""));
		lastName.setSummary(sharedPrefs.getString("LastName", ""));

		// The custom colour box is ticked only when the theme manager's current string is exactly
		// "custom"; any other theme string leaves it unticked.
		ThemeColor mThemeColor = ((Launcher) context).getAppData()
				.getThemeColorManager();
		if ("custom".equals(mThemeColor.getThemeColorString()))
			useCustomColor.setChecked(true);
		else
			useCustomColor.setChecked(false);

		// A missing key shows transparentStart as off here, while scrollingWall below shows as on.
		if (sharedPrefs.getBoolean("transparentStart", false))
			transparentStart.setChecked(true);
		else
			transparentStart.setChecked(false);

		if (sharedPrefs.getBoolean("scrollingWall", true))
			scrollingWall.setChecked(true);
		else
			scrollingWall.setChecked(false);

		scrollingWall.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// commit writes synchronously, so the log line below reads back the value just
				// saved.
				SharedPreferences.Editor editor = sharedPrefs.edit(); // get editor for
																// settings file
				editor.putBoolean("scrollingWall", (Boolean) newValue);
				editor.commit(); // save value to settings
				
				Log.e("PREF", "" + sharedPrefs.getBoolean("scrollingWall", false));

				return true;
			}
		});

		time.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The cast expects the Time preference to hand over a Boolean; a value of any
				// other type throws ClassCastException before anything is written.
				SharedPreferences.Editor editor = sharedPrefs.edit(); // get editor for
																// settings file
				editor.putBoolean("Time", (Boolean) newValue);
				editor.commit(); // save value to settings
				
				Log.e("PREF", "" + sharedPrefs.getBoolean("Time", false));

				return true;
			}
		});

		transparentStart
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						SharedPreferences.Editor editor = sharedPrefs.edit(); // get editor for
																		// settings
																		// file
						if ((Boolean) newValue){
							editor.putBoolean("transparentStart", true);
						}
						else {
							editor.putBoolean("transparentStart", false);
						}
						editor.commit(); // save value to settings
						

						return true;
					}
				});

		hideStatusbar
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						SharedPreferences.Editor editor = sharedPrefs.edit(); // get editor for
																		// settings
																		// file
						editor.putBoolean("hideStatusbar", (Boolean) newValue);
						editor.commit(); // save value to settings

						return true;
					}
				});

		useCustomColor
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						SharedPreferences.Editor editor = sharedPrefs.edit(); // get editor for
																		// settings
																		// file

						if ((Boolean) newValue) {
							mThemeColor.setThemeColor("custom");
							editor.putBoolean("transparentStart", false);
							transparentStart.setChecked(false);
						} else {
							mThemeColor.setThemeColor("blue");
							editor.putBoolean("transparentStart", true);
							transparentStart.setChecked(true);
						}

						// Saves whichever theme string the manager reports after the switch above,
						// so it is "custom" or "blue" to match the new checkbox state.
						editor.putString("customThemeString",
								mThemeColor.getThemeColorString());
						editor.commit(); // save value to settings

						return true;
					}
				});

		ColorPickerPreference customColor = (ColorPickerPreference) findPreference("systemColorMain");
		customColor
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The picker value becomes an ARGB hex summary, and that same summary
						// string is parsed back by Color.parseColor to get the int stored under
						// customThemeColor, so the summary and the stored colour always come from
						// one value.
						preference
								.setSummary(ColorPickerPreference
										.convertToARGB(Integer.valueOf(String.valueOf(newValue))));

						int color = Color.parseColor(preference
								.getSummary().toString());

						SharedPreferences.Editor editor = sharedPrefs.edit(); // get editor for
																		// settings
																		// file

						editor.putInt("customThemeColor", color);
						editor.commit(); // save to settings

						// Picking a main colour sets the theme to custom whether or not the custom
						// colour checkbox is ticked.
						mThemeColor.setThemeColor("custom");
						Log.e("UserPrefFrag", "color is " + color);

						return true;
					}
				});
		
		ColorPickerPreference customBGColor = (ColorPickerPreference) findPreference("systemColorBG");
		customBGColor
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						
						//set color in sharedprefs

						SharedPreferences.Editor editor = sharedPrefs.edit(); // get editor for
																		// settings
																		// file

						editor.putInt("customThemeColorBG", (Integer) newValue);
						// Unlike the main colour, the background colour is saved as the raw
						// Integer from the picker, with no string round trip, before the menu
						// colour is set to custom.
						editor.commit(); // save to settings

						 mThemeColor.setMenuColor("custom");  //RESET THEME COLOR
						
						///set summary of color to our selected color
						
						preference
								.setSummary(ColorPickerPreference
										.convertToARGB(Integer.valueOf(String.valueOf(newValue))));

						return true;
					}
				});

		// Edittexts react to change

		name.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// After the commit the summary is read back from the saved key, so it shows
				// exactly what was stored.
				SharedPreferences.Editor editor = sharedPrefs.edit(); // get editor for
																// settings file
				editor.putString("FirstName", "" + (String) newValue);
				editor.commit(); // save value to settings

				name.setSummary(sharedPrefs.getString("FirstName", ""));

				return true;
			}
		});

		lastName.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				SharedPreferences.Editor editor = sharedPrefs.edit(); // get editor for
																// settings file
				editor.putString("LastName", "" + (String) newValue);
				editor.commit(); // save value to settings

				lastName.setSummary(sharedPrefs.getString("LastName", ""));

				return true;
			}
		});

		// Preference Icons and Events

		// **** WALLPAPER
		wallpaper
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Log.e("USER", "Wallpaperset");
						// Opens the system wallpaper picker with no result expected; returning
						// false keeps the default click handling.
						Intent pickWallpaper = new Intent(
								Intent.ACTION_SET_WALLPAPER);
						startActivity(pickWallpaper);

						return false;
					}
				});

		// **** USERIMAGE

		userimage
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						Intent intent = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

						// The chosen image comes back to onActivityResult under RESULT_LOAD_IMAGE.
						startActivityForResult(intent, RESULT_LOAD_IMAGE);

						return false;
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		// Only the request code and a non-null Intent are checked here; resultCode is not looked
		// at.
		if (requestCode == RESULT_LOAD_IMAGE && i != null) {

			Uri selectedImage = i.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// The query goes through SettingsActivity's static resolver, so that field must be set
			// before a pick result arrives here.
			Cursor cursor = SettingsActivity.resolver.query(selectedImage,
					filePathColumn, null, null, null);

			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

			cursor.close();
			// The content Uri itself, not a file path, is passed on to the crop intent.
			performCrop(selectedImage);

		}

		// With return-data set, the cropped 100x100 bitmap arrives in the "data" extra and
		// overwrites user_image.jpg. A crop handed back without it saves nothing.
		if (requestCode == PIC_CROP && i != null && i.hasExtra("data")) {

			Bundle extras = i.getExtras();
			Bitmap thePic = extras.getParcelable("data");
			saveBitmapToInternalStorage(thePic, "user_image");
		}

	}

	/**
	 * Asks PackageManager for the activities preferred for ACTION_MAIN with CATEGORY_HOME, limited
	 * to this app's package, and returns true if any of them belongs to this package; an empty
	 * list gives false.
	 */
	boolean isMyLauncherDefault() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);

		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);

		String myPackageName = getActivity().getPackageName();
		Log.e("PREF", "myPN = " + myPackageName);
		List<ComponentName> activities = new ArrayList<ComponentName>();
		PackageManager packageManager = getActivity().getPackageManager();

		// You can use name of your package here as third argument
		packageManager.getPreferredActivities(filters, activities,
				myPackageName);

		for (ComponentName activity : activities) {
			if (myPackageName.equals(activity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * FakeHome is enabled, the home intent is started, and FakeHome is disabled again;
	 * DONT_KILL_APP keeps this process running through both state changes, and startActivity only
	 * queues the launch, so the disable happens right after the request is sent.
	 */
	public void makePrefered(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(context,
				FakeHome.class);
		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		// open the default home screeen (i.e. the launcher chooser)
		Intent selector = new Intent(Intent.ACTION_MAIN);
		selector.addCategory(Intent.CATEGORY_HOME);
		startActivity(selector);

		// disable myself to let the other launchers be the default again
		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK, and a missing target or a SecurityException both end in the
	 * same short toast instead of an uncaught exception.
	 */
	public void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);

		} catch (ActivityNotFoundException ignored) {
			Toast.makeText(context, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		} catch (SecurityException ignored) {
			Toast.makeText(context, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Writes the bitmap as filename plus ".jpg" at JPEG quality 40 into the private "bitmap"
	 * directory, replacing any file of that name; for example "user_image" gives user_image.jpg.
	 * It returns the directory path, not the file path, and any failure is only printed, so the
	 * caller gets the path whether or not the file was written.
	 */
	private String saveBitmapToInternalStorage(Bitmap b, String filename) {

		ContextWrapper cw = new ContextWrapper(context);

		File directory = cw.getDir("bitmap", Context.MODE_PRIVATE);

		String fname = filename + ".jpg";

		File mypath = new File(directory, fname);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			// Use the compress method on the BitMap object to write image to the
			// OutputStream
			b.compress(Bitmap.CompressFormat.JPEG, 40, fos);
			fos.flush();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				// Closing sits in finally so the stream is released even when compress or flush
				// throws.
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return directory.getAbsolutePath();

	}

	/**
	 * Requests a 1:1 crop scaled to 100x100 with return-data set, so the result arrives under
	 * PIC_CROP with the Bitmap in the "data" extra; if no activity handles the crop action, a
	 * toast is shown and nothing is saved.
	 */
	private void performCrop(Uri picUri) {
		// take care of exceptions
		try {

			// call the standard crop action intent (the user device may not
			// support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");

			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");

			// set crop properties
			cropIntent.putExtra("crop", "true");

			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);

			// indicate output X and Y
			cropIntent.putExtra("outputX", 100);
			cropIntent.putExtra("outputY", 100);

			cropIntent.putExtra("scale", true);

			// retrieve data on return
			cropIntent.putExtra("return-data", true);

			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, PIC_CROP);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {

			// display an error message

			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast toast = Toast.makeText(context, errorMessage,
					Toast.LENGTH_SHORT);
			toast.show();

		}

	}

	/**
	 * Opens a colour dialog that starts on opaque blue (0xff0000ff); on OK the colour fills
	 * colorImage and is saved under customTile1, and cancel changes nothing.
	 */
	public void imagePicker() {

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, 0xff0000ff,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					public void onOk(AmbilWarnaDialog dialog, int color) {

						Log.e("userPrefFrag", "color is " + color);

						// Masking with 0xFFFFFF drops the alpha byte before formatting; for
						// example 0xff0000ff becomes "#0000FF".
						String hexColor = String.format("#%06X",
								(0xFFFFFF & color));

						Drawable colorHolder = new ColorDrawable(color);

						colorImage.setImageDrawable(colorHolder);

						SharedPreferences.Editor editor = sharedPrefs
								.edit(); // get editor for settings
													// file
						editor.putInt("customTile1", color);
						editor.commit();
					}

					public void onCancel(AmbilWarnaDialog dialog) {
						// cancel was selected by the user
					}
				});

		dialog.show();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = super.onCreateView(inflater, container, savedInstanceState);
	    
	    // Unless "noadsPurchased" is true in MyPrefsFile, the view built by the superclass is
	    // dropped and a newly inflated ad_preference layout is returned in its place.
	    SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	    boolean noAdsPurchased = sharedpreferences.getBoolean("noadsPurchased", false);
	    
	    if (!noAdsPurchased){
	    	  RelativeLayout mParentView =  (RelativeLayout)inflater.inflate(R.layout.ad_preference, null);
	    	  v = mParentView;
	    }
	    return v;
	}

}
