/*
 * Shows the apps of one folder as a grid of tiles. onCreate applies the theme's menu color, then
 * bindApplications takes the folder from Androse.savedApp and finds the grid and title views, and
 * updateApps lays out one tile per entry of the folder's list. Tiles are placed by absolute
 * margins, filling a column top to bottom up to a row limit read from the launcher's preferences
 * before moving right. A long press records the tile's app and shows the selector; unpin then
 * removes that app from the folder list, redraws the grid and saves the app list. Most state is
 * static, so every instance of this activity shares it.
 */
package com.example.android.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelin.androse.R;
import com.zenranix.androse.AppLayout;
import com.zenranix.androse.ThemeColor;

import java.util.ArrayList;
import java.util.Random;

public class FolderActivity extends Activity {

	static final String TAG = "AllAppsMenu";
	public static Window mWindow;
	public View savedImage;
	/**
	 * Next free cell for addToScreen; updateApps resets both to zero before a layout pass, and
	 * each added tile advances them.
	 */
	public static int row, column;
	public static View currentView;
	private static View close;
	private static Context context;
	private static ApplicationInfo savedInfo;
	public TextView mAppsText;

	RelativeLayout mStart;
	Resources res;
	public static View quick;
	private static View check;
	private static View pin;
	private static View pinbg;
	private static View infof;
	public static int swipe = 1;
	private static View selected;
    ApplicationInfo selectedItem, theInfo;

	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	private static final String APP_PKG_NAME_22 = "pkg";
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	/**
	 * Static, so the folder set by bindApplications is also what the adapter and unpin read.
	 */
	public static AppLayout mFolder;
	
	public static RelativeLayout mGrid;

	/**** SWIPE OPTIONS ******/
	private static final int SWIPE_MIN_DISTANCE = 30;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	
	private GestureDetector gestureDetector, menuGestureDetector;
	View.OnTouchListener gestureListener;
	static View.OnTouchListener menuGestureListener;
	static int pos = 0;
	public static int pinSelect = 0;
	private static final String SCHEME = "package";
	/**
	 * Replaced with a new empty list on every bindApplications call.
	 */
	public static ArrayList<ApplicationInfo> pinSelectList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.folder);
		ThemeColor mThemeColor = ((Launcher) getApplicationContext())
				.getAppData().getThemeColorManager();
		getWindow().setBackgroundDrawable(mThemeColor.getMenuColor());
		context = getApplicationContext();
		// Cleared so bindApplications looks up the grid in this instance's layout instead of
		// keeping a static view left by an earlier instance.
		mGrid = null;
		res = getResources();

		// Must run before updateApps, which reads mFolder and mGrid as set here.
		bindApplications();
		updateApps();
		Log.e("AllAppsMenu", "folderActivity created ");
	}

	private void bindApplications() {
		mFolder = Androse.savedApp;
		mWindow = getWindow();

		/*********** SETUP MENU ******************/

		if (mStart == null) {
			mStart = (RelativeLayout) findViewById(R.id.folder_layout);

		}

		if (mGrid == null) {
			mGrid = (RelativeLayout) findViewById(R.id.work);
			mGrid.setOnTouchListener(menuGestureListener);
		}
		
		if (mAppsText == null){
			mAppsText = (TextView) findViewById(R.id.folder_name);
		}
		
		// With no folder name, the title keeps the text from the layout.
		if(mFolder.appName != null){
		mAppsText.setText(mFolder.appName);
		}
		
		pinSelectList = new ArrayList<ApplicationInfo>();
	}

	public void updateApps() {
		Log.e("AllAppsMenu", "update folderlist");
		// With no list, the grid is left untouched, including any tiles already on it.
		if (mFolder.folderList != null) {

			// Clearing the grid and resetting the counters makes a redraw, such as after unpin,
			// start again at the top-left cell.
			mGrid.removeAllViews();
			int countViews = mFolder.folderList.size();
			Log.e("AllAppsMenu", "folderlist != null size is " + countViews);
			row = 0;
			column = 0;
			for (int i = 0; i < countViews; i++) {
				ApplicationInfo app = mFolder.folderList.get(i);
				addToScreen(app);
			}

		}

	}

	public void addToScreen(final ApplicationInfo info) {

		// Row limit is 3 unless the orientation is portrait or landscape, where the stored float
		// is used (defaults 5 and 4), truncated to int; a stored 4.7 gives 4 rows, and any value
		// below 1 gives each tile its own column.
		int maxRow = 3;
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			maxRow = (int) ((Launcher) getApplicationContext()).getAppData()
					.getLauncherSharedPreferences().getFloat("rowPortStart", 5);
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			maxRow = (int) ((Launcher) getApplicationContext()).getAppData()
					.getLauncherSharedPreferences()
					.getFloat("rowLandStart", 4);
		
		// A new tile view is inflated for every app.
		ViewGroup convertView = null;
		if (convertView == null) {
			LayoutInflater inflater = getLayoutInflater();
			convertView = (ViewGroup) inflater.inflate(R.layout.start_app,
					null, false);
		}
		PackageManager pm = getPackageManager();
		android.content.pm.ApplicationInfo app = null;
		try {
			// If the package is not installed the lookup throws, app stays null and the default
			// icon is used below.
			app = pm.getApplicationInfo(info.appPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AllAppsMenu", "INFO APPPACKAGE IS NULL!");
			e.printStackTrace();

		}
		// An app that is no longer installed shows the default icon.
		Drawable defaultImage = app == null ? pm.getDefaultActivityIcon() : getPackageManager()
				.getApplicationIcon(app);

		final View v = convertView;
		convertView.setClickable(true);
		convertView.setLongClickable(true);

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An app that is no longer installed cannot be started.
				try {
					context.startActivity(info.intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
				}

			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {

				// Selects the app for unpin and shows the unpin button. Consumes the long press so
				// no click follows it.
				selectedItem = info;
				findViewById(R.id.selector).setVisibility(View.VISIBLE);
				return true;
			}
		});
		convertView.setOnTouchListener(menuGestureListener);
		

		final TextView textView = (TextView) convertView
				.findViewById(R.id.start_app_label);
		final ImageView image = (ImageView) convertView.findViewById(R.id.app_image); 
		image.setImageDrawable(defaultImage);
		textView.setText("     " + info.title);

		int width = v.getWidth();
		int height = v.getHeight();
		// The measured size is replaced by fixed 140 by 70 units times Androse.scale, rounded to
		// the nearest pixel; with a scale of 1.5 a tile is 210 by 105 pixels.
		width = (int) (140 * Androse.scale + 0.5f);
		height = (int) (70 * Androse.scale + 0.5f);
		// Offsets of the cell from the grid's top-left; with the 210 by 105 tile above, column 2,
		// row 1 sits 420 pixels across and 105 down.
		int w = width * column;
		int h = height * row;
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.setMargins(w, h, 0, 0);

		if (v.getParent() != null) {
			Log.e("AllAppsMenu", info.appPackage + " already has a parent");
		} else {
			Log.e("AllAppsMenu", info.appPackage + " added");
			mGrid.addView(v, params);
		}

		// Columns fill first: with maxRow 4 the fifth tile lands in row 0 of column 1.
		row++;
		if (row >= maxRow) {
			row = 0;
			column++;
		}
	}
	
	   /**
	    * Builds a home_application tile per position, reading each entry from mFolder.folderList
	    * while the item count comes from the list given to the constructor, so the two lists must
	    * hold the same items in the same order.
	    */
	   private class ApplicationsAdapter extends ArrayAdapter<ApplicationInfo> {
			private Rect mOldBounds = new Rect();
			public ApplicationsAdapter(Context context,
					ArrayList<ApplicationInfo> apps) {
				super(context, 0, apps);
			}
			@Override
			public View getView(int position, View con, ViewGroup parent) {
				final ApplicationInfo info = mFolder.folderList
						.get(position);
				ViewGroup convertView = null;
				if (convertView == null) {
					LayoutInflater inflater = getLayoutInflater();
					convertView = (ViewGroup) inflater.inflate(
							R.layout.home_application, null, true);
				}
				PackageManager pm = getPackageManager();
				android.content.pm.ApplicationInfo app = null;
				try {
					app = pm.getApplicationInfo(info.appPackage, 0);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("AllAppsMenu", "INFO APPPACKAGE IS NULL!");
					e.printStackTrace();

				}
				Drawable defaultImage = app == null ? pm.getDefaultActivityIcon() : getPackageManager()
						.getApplicationIcon(app);

				convertView.setClickable(true);

				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						try {
							startActivity(info.intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
						}

					}
				});
				convertView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						int X = (int) event.getX();
						int Y = (int) event.getY();

						// tilt toward the touched edge, otherwise shrink
						switch (event.getAction()) {

						case MotionEvent.ACTION_DOWN:
							// Bands are tested in the order up, down, left, right, each also
							// needing the other coordinate strictly between 10 and 105; a touch at
							// (20, 20) tilts up, while (5, 20) fails the up test and tilts left.
							if (Y < 38 && (X > 10 && X < 105)) {
								Log.e("AllAppsMenu", "UP");
								Androse.tilt(v, 20, 1);
							} else if (Y > 76 && (X > 10 && X < 105)) {
								Log.e("AllAppsMenu", "DOWN");
								Androse.tilt(v, 20, 2);

							} else if (X < 38 && (Y > 10 && Y < 105)) {
								Log.e("AllAppsMenu", "LEFT");
								Androse.tilt(v, 20, 3);
							} else if (X > 76 && (Y > 10 && Y < 105)) {
								Log.e("AllAppsMenu", "RIGHT");
								Androse.tilt(v, 20, 4);
							} else
								v.startAnimation(Androse.resizeSmall);

							break;
						case MotionEvent.ACTION_MOVE:
							break;
						}
						int height = v.getBottom();
						Log.e("AllAppsMenu", "TOUCHED AT " + X + "," + Y);

						// Returning false leaves the event unconsumed, so the click listener still
						// gets the tap.
						return false;
					}
				});

				final TextView textView = (TextView) convertView
						.findViewById(R.id.home_app_label);
				final ImageView image = (ImageView) convertView
						.findViewById(R.id.iconimage);
				// The icon is forced to the icon_size dimension and centered, whatever the
				// drawable's own size.
				int iconSize =(int) res.getDimension(R.dimen.icon_size);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						iconSize,iconSize);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				image.setLayoutParams(params);
				image.setImageDrawable(defaultImage);
				textView.setText("     " + info.title);

				/**** ITEM COLORING STUFF *****/
				String Drawable = null;
				int min = 0;
				Random rand = new Random();
				// nextInt(8) gives 0 to 7, one value for each of the eight color names below, so a
				// name is always chosen.
				int randomNum = rand.nextInt((7 - min) + 1) + min;
				if (randomNum == 0)
					Drawable = "grey";
				else if (randomNum == 1)
					Drawable = "blue";
				else if (randomNum == 2)
					Drawable = "darkblue";
				else if (randomNum == 3)
					Drawable = "black";
				else if (randomNum == 4)
					Drawable = "red";
				else if (randomNum == 5)
					Drawable = "orange";
				else if (randomNum == 6)
					Drawable = "green";
				else if (randomNum == 7)
					Drawable = "purple";
				if (Drawable != null) {
					ImageView i = (ImageView) convertView
							.findViewById(R.id.tilecolor);
					i.setVisibility(View.VISIBLE);
					String mDrawableName = Drawable;
					// The color name is resolved to a drawable resource id by name at run time
					// within this app's package.
					int resID = res.getIdentifier(mDrawableName,
							"drawable", getPackageName());
					Drawable d = res.getDrawable(resID);
					i.setImageDrawable(d);
				}
                	
				return convertView;
			}
		}

	public void unpin(View v) {
		// Removal goes through equals, so it drops the first entry with the same title and class
		// name. The grid is then rebuilt from the list, and the start screen's tiles are saved.
		mFolder.folderList.remove(selectedItem);
		updateApps();
		SaveHelper sh = ((Launcher) getApplicationContext()).getSaveHelper();
		sh.writeFileToInternalStorage(null, "app_list", getApplicationContext(), sh.TYPE_APPS);
		// Hides the selector that the long press showed, once the removal is saved.
		if(findViewById(R.id.selector).getVisibility() != View.GONE)
			findViewById(R.id.selector).setVisibility(View.GONE);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
			// The home item is consumed with no action, and every other item is passed to the
			// superclass.
			case android.R.id.home:
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	public void onStop() {
		super.onStop();
	}

}
