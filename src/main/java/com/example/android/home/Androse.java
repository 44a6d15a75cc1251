/*
 * Runs the home screen: onCreate reads the preferences, derives pixel tile sizes from the screen
 * density, rebuilds each saved tile view through the TileMaker, lays the tiles out and fills the
 * all-apps page from the launcher activities the package manager reports. Much of the state is
 * public static and so shared by every instance: ViewArray holds the start page tiles in order,
 * savedApp, savedInt and savedWidget carry the tile being edited into the folder and settings
 * activities, and sLauncher lets onAppWidgetReset reach the live instance. Pin mode is kept in
 * pinSelect, pinSelectList and the folder and widget counters. Every change to ViewArray is
 * followed by refreshTiles, which lays the tiles out and shows them, and then by saveTiles, which
 * writes them. The quick menu buttons forward to QuickMenu.
 */
package com.example.android.home;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelin.androse.R;
import com.zenranix.androse.AndroseWidgetPicker;
import com.zenranix.androse.AnimationSets;
import com.zenranix.androse.AppData;
import com.zenranix.androse.AppLayout;
import com.zenranix.androse.CustomDialog;
import com.zenranix.androse.LetterList;
import com.zenranix.androse.ThemeColor;
import com.zenranix.androse.TileMaker;
import com.zenranix.androse.UpdatedAppSettings;
import com.zenranix.desktop.Desktop;
import com.zenranix.desktop.DesktopItem;
import com.zenranix.desktop.TaskbarItem;
import com.zenranix.quickmenu.QuickMenu;
import com.zenranix.quickmenu.QuickMenuMethods;
import com.zenranix.store.StoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home screen: the start page of tiles laid out in column pairs, and below it the list of all
 * applications. Long-pressing a tile enters pin mode, where tiles are selected, moved and edited.
 */
public class Androse extends Activity implements QuickMenuMethods, View.OnClickListener, View.OnLongClickListener {

	/**
	 * Name of the private preferences file that holds the theme and menu colours, the tile size,
	 * the row counts per orientation, the setup flag and the desktop intent.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * Pin menu modes, the same values as the TileMaker's.
	 */
	public static final int ONE_ITEM = 1;
	public static final int ONE_ITEM_FOLDER = 2;
	public static final int ONE_ITEM_WIDGET = 3;
	/**
	 * onClick chooses among the several-tile modes by priority: any widget in the selection gives
	 * MULT_ITEMS_WIDGETS, otherwise any folder gives MULT_ITEMS_FOLDER. Only MULT_ITEMS shows the
	 * create-folder button.
	 */
	public static final int MULT_ITEMS = 4;
	public static final int MULT_ITEMS_FOLDER = 5;
	public static final int MULT_ITEMS_WIDGETS = 6;

	/**
	 * Start page tiles in display order. layoutTiles derives every grid place from this order, and
	 * refreshTiles gives each tile its index plus one as its view id.
	 */
	public static ArrayList<AppLayout> ViewArray;
	/**
	 * Launchable activities sorted by display label. All-apps entries, the hide dialog and the
	 * desktop choice dialog index into this list.
	 */
	public static ArrayList<ApplicationInfo> mApplications;
	/**
	 * Applications left out of the all-apps page. isBlackListed compares package names only, so
	 * one entry hides every launcher activity of that package.
	 */
	public static ArrayList<ApplicationInfo> mAllAppsBlackList;
	/**
	 * Tile that the pin menu actions and the folder screen act on. savedInt is its index in
	 * ViewArray, or -1 when it is not in the list, because it comes from indexOf.
	 */
	public static AppLayout savedApp;
	public static int savedInt = -1;
	public static LauncherAppWidgetHostView savedWidget;
	public static TileMaker mTileMaker;
	public static AppWidgetManager mAppWidgetManager;
	public static LauncherAppWidgetHost mAppWidgetHost;
	/**
	 * tilesize is the setting in density independent pixels, smallSize and largeSize are the pixel
	 * sizes setTileSizes derives from it, and maxRow is the number of rows in each column pair for
	 * the current orientation.
	 */
	public static int smallSize, largeSize, tilesize, maxRow;
	public static float scale;
	public static Display display;
	/**
	 * 0 until the setup wizard has run once ("newStart").
	 */
	public static int start;
	public static int numberOfFolders;
	/**
	 * Positions in ViewArray during a drag. TileDragListener sets them before MovingScheme runs.
	 */
	public static long mCurrentId, mEnteredId, mPrevCurrentId;
	public static Animation resizeSmall;
	/**
	 * Instance set at the end of onCreate. onAppWidgetReset uses it, and loadApplications compares
	 * against it.
	 */
	private static Androse sLauncher;

	public ThemeColor mThemeColor;
	public VerticalScrollView mVerticalScrollView;
	/**
	 * 0 outside pin mode, 1 with one tile selected, 2 with several.
	 */
	public int pinSelect = 0;
	public ArrayList<AppLayout> pinSelectList = new ArrayList<AppLayout>();
	public View.OnTouchListener clickListener;

	/**
	 * Widget tiles in pinSelectList. addInfoToList and removeInfoFromList keep the count, and
	 * closePin and onLongClick reset it.
	 */
	private int numberOfWidgets;
	/**
	 * Gap between tiles in pixels: 4 dp, rounded.
	 */
	private int tileMargin;
	private SharedPreferences settings;
	private QuickMenu mQuickMenu;
	private RelativeLayout mTileContainer;
	private RelativeLayout mAppsContainer;
	private HomeScrollView mAppsScrollView;
	private LetterList mLetterList;
	/**
	 * Application the all-apps long press chose. checkPin, addToDesktop and addToTaskbar read it.
	 */
	private ApplicationInfo savedInfo;
	private View.OnDragListener mDragListener;
	private boolean desktopCreated;
	/**
	 * Widget id waiting for the result of the system bind dialog. onActivityResult either adds it
	 * as a tile or releases it.
	 */
	private int pendingWidgetId = -1;
	private ApplicationReceiver mApplicationReceiver;
	private SharedPreferences.OnSharedPreferenceChangeListener mColorListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// The application object is cast to Launcher; the AppData, the SaveHelper and the tile
		// sizes all come from it.
		Launcher launcher = (Launcher) getApplicationContext();
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		AppData appData = launcher.getAppData();
		display = getWindowManager().getDefaultDisplay();
		scale = getResources().getDisplayMetrics().density;
		// 0 on a first run; the setup screen is then opened once the home screen has been built.
		start = settings.getInt("newStart", 0);

		mThemeColor = appData.getThemeColorManager();
		mThemeColor.setThemeColor(settings.getString("themeColorString", "blue"));
		mThemeColor.setMenuColor(settings.getString("menuColorString", "grey"));
		// setTileSizes must run before any tile is made or placed, because placeTile and the
		// AppData step depend on it.
		setTileSizes();
		// Rows are stored as a float under a separate key for each orientation, with a default of
		// 4 in portrait and 3 in landscape.
		maxRow = (int) settings.getFloat(getRowKey(), isPortrait() ? 4 : 3);
		resizeSmall = AnimationUtils.loadAnimation(this, R.anim.resize_small);

		mVerticalScrollView = (VerticalScrollView) findViewById(R.id.scrollView1);
		mVerticalScrollView.setLauncher(this);
		mTileContainer = (RelativeLayout) findViewById(R.id.work);
		mAppsContainer = (RelativeLayout) findViewById(R.id.app_screen);
		mAppsScrollView = (HomeScrollView) findViewById(R.id.appscroll);
		mAppsScrollView.setLauncher(this);
		((HomeScrollView) findViewById(R.id.workscroll)).setLauncher(this);
		// Each page of the vertical scroller is one screen high.
		findViewById(R.id.start_layout).getLayoutParams().height = display.getHeight();
		findViewById(R.id.apps).getLayoutParams().height = display.getHeight();

		// Pressing a tile tilts it towards the touched edge before any click is handled.
		clickListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && v instanceof AppLayout)
					tiltTile((int) event.getX(), (int) event.getY(), (AppLayout) v);
				// Returns false so click and long click still fire.
				return false;
			}
		};
		mDragListener = new TileDragListener();

		mAppWidgetManager = AppWidgetManager.getInstance(this);
		// The widget host receives widget updates only between onStart and onStop.
		mAppWidgetHost = new LauncherAppWidgetHost(getApplicationContext(), R.id.APPWIDGET_HOST_ID, this);
		mTileMaker = new TileMaker(this);

		// Must come before readBlackList and buildAllApps, which both read mApplications.
		// sLauncher is set only after this call, so the reuse check in loadApplications never
		// passes here and every creation queries the package manager again.
		loadApplications(true);
		sLauncher = this;
		mAllAppsBlackList = readBlackList();
		ViewArray = appData.getViewArray();
		if (ViewArray == null)
			ViewArray = new ArrayList<AppLayout>();
		pinSelectList.clear();
		pinSelect = 0;
		numberOfFolders = 0;
		// makeTile returns a new view, so each saved entry is replaced in the list rather than
		// changed in place.
		for (int i = 0; i < ViewArray.size(); i++)
			ViewArray.set(i, makeTile(ViewArray.get(i)));
		refreshTiles();
		buildAllApps();

		mQuickMenu = new QuickMenu(this);
		// The battery level arrives after registering, so it is asked for before the first opening.
		mQuickMenu.getBattery();
		mApplicationReceiver = new ApplicationReceiver(this);
		// A colour chosen in the quick menu, the settings or the desktop goes to the preferences
		// only; the settings file, read back over them at the next start, is written to follow.
		mColorListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				if ("themeColorString".equals(key) || "menuColorString".equals(key))
					saveSettings();
			}
		};
		settings.registerOnSharedPreferenceChangeListener(mColorListener);

		// The setup screen opens on top of the finished home screen.
		if (start == 0)
			startActivity(new Intent(this, Setup.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with stopListening in onStop, so widgets only redraw while the home screen is
		// visible.
		mAppWidgetHost.startListening();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAppWidgetHost.stopListening();
		// The battery receiver is removed when the screen stops.
		mQuickMenu.removeBatteryReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver created in onCreate, along with the colour listener.
		unregisterReceiver(mApplicationReceiver);
		settings.unregisterOnSharedPreferenceChangeListener(mColorListener);
	}

	/**
	 * Tile sizes follow the "tileSize" setting in density independent pixels: a medium tile is
	 * that square, a wide or large tile spans two columns and the margin between them.
	 */
	private void setTileSizes() {
		// Worked example: with tileSize 80 and a density of 2, smallSize is 160, the margin is 8
		// and largeSize is 328. AppData receives 168, one tile plus its gap, as its third value.
		tilesize = (int) settings.getFloat("tileSize", 80f);
		smallSize = (int) (tilesize * scale + 0.5f);
		tileMargin = (int) (4 * scale + 0.5f);
		// A wide or large tile is exactly two medium tiles plus the gap between them, so it lines
		// up with the grid.
		largeSize = smallSize * 2 + tileMargin;
		((Launcher) getApplicationContext()).setTileSize(smallSize, largeSize);
		((Launcher) getApplicationContext()).getAppData().setTileSize(smallSize, largeSize, smallSize + tileMargin);
	}

	private boolean isPortrait() {
		// Any orientation other than landscape, including square or undefined, counts as portrait.
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	private String getRowKey() {
		// Keeps separate row counts for portrait and landscape.
		return isPortrait() ? "rowPort" : "rowLand";
	}

	/**
	 * Builds the view of a saved tile with the TileMaker method for its type.
	 */
	private AppLayout makeTile(AppLayout app) {
		// A tile saved with an animation gets it back; refreshTiles plays it.
		if (app.isAnimated)
			app.animation = loadTileAnimation(app);
		// Folders, shortcuts, widgets and desktop tiles each have their own TileMaker method;
		// every other type is made as an app tile.
		if (app.appType == AppLayout.TYPE_FOLDER) {
			return mTileMaker.makeFolder(app);
		} else if (app.appType == AppLayout.TYPE_SHORTCUT) {
			return mTileMaker.makeShortcut(app, null, app.packageName);
		} else if (app.appType == AppLayout.TYPE_WIDGET) {
			return mTileMaker.makeWidget(app, this, null);
		} else if (app.appType == AppLayout.TYPE_DESKTOP) {
			return mTileMaker.makeDesktopWidget(app);
		}
		return mTileMaker.makeTile(app);
	}

	/**
	 * The animation that a tile's animationName stands for, as UpdatedAppSettings builds it.
	 */
	private AnimatorSet loadTileAnimation(AppLayout tile) {
		// Names 1 and 4, 2 and 5, and 3 and 6 each load the same animator resource. 7 and 8 build
		// slides sized to the tile, and any other value gives no animation.
		int name = tile.animationName;
		if (name == 1 || name == 4)
			return (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.flip);
		if (name == 2 || name == 5)
			return (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.vertical_flip);
		if (name == 3 || name == 6)
			return (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.fade);
		if (name == 8)
			return new AnimationSets().getHorizontalSlide(false, tile.getTileSize(), getResources());
		if (name == 7)
			return new AnimationSets().getVerticalSlide(false, tile.getTileSize(), getResources());
		return null;
	}

	/**
	 * Places the tiles of ViewArray in column pairs: medium tiles fill the left then the right half
	 * of a row, a wide tile takes a whole row and a large tile two rows. After maxRow rows the next
	 * pair of columns begins.
	 */
	private void layoutTiles() {
		// pair counts column pairs, row is the next free row in the current pair, and half is 1
		// when a medium tile already fills the left half of that row.
		int pair = 0, row = 0, half = 0;
		for (AppLayout tile : ViewArray) {
			int size = tile.getTileSize();
			int rows = size == AppLayout.SIZE_LARGE ? 2 : 1;
			// A wide or large tile cannot share a row with one medium tile, so the right half is
			// left empty. For example, M then W puts M at column 0 row 0 and W at column 0 row 1.
			if (size != AppLayout.SIZE_MEDIUM && half == 1) {
				half = 0;
				row++;
			}
			// A tile that does not fit the remaining rows starts the next pair. The row > 0 test
			// keeps a large tile taller than maxRow from moving on forever: it stays at row 0 and
			// overflows.
			if (row + rows > maxRow && row > 0) {
				pair++;
				row = 0;
				half = 0;
			}
			// mColumn counts single columns. Worked example with maxRow 4 and tiles M, M, W, L, M:
			// columns and rows are 0/0, 1/0, 0/1, 0/2, and then 2/0, because the large tile fills
			// rows 2 and 3.
			tile.mColumn = pair * 2 + half;
			tile.mRow = row;
			if (size == AppLayout.SIZE_MEDIUM && half == 0) {
				half = 1;
			} else {
				half = 0;
				row += rows;
			}
			// A full pair moves the next tile to the first row of the next pair.
			if (row >= maxRow) {
				pair++;
				row = 0;
			}
		}
	}

	/**
	 * Moves a tile's view to the place its mColumn and mRow give.
	 */
	static void placeTile(AppLayout tile, Launcher launcher) {
		// step is the grid step set by setTileSizes. With step 168, column 2 and row 1 give
		// margins of 336 and 168.
		int step = launcher.getAppData().getTileMultiplier();
		// Medium tiles are small squares, wide tiles are largeSize by smallSize, and large tiles
		// are largeSize squares.
		int width = tile.getTileSize() == AppLayout.SIZE_MEDIUM ? launcher.getSmallSize() : launcher.getLargeSize();
		int height = tile.getTileSize() == AppLayout.SIZE_LARGE ? launcher.getLargeSize() : launcher.getSmallSize();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = tile.mColumn * step;
		params.topMargin = tile.mRow * step;
		tile.setLayoutParams(params);
	}

	/**
	 * Lays out ViewArray again and shows exactly its tiles on the start page.
	 */
	public void refreshTiles() {
		// Places are computed for the whole list before any view is re-added.
		layoutTiles();
		mTileContainer.removeAllViews();
		for (int i = 0; i < ViewArray.size(); i++) {
			AppLayout tile = ViewArray.get(i);
			tile.setId(i + 1);
			// A tile can still be attached to another parent, and addView throws for a child that
			// already has one.
			if (tile.getParent() != null)
				((ViewGroup) tile.getParent()).removeView(tile);
			tile.setTileSize(tile.getTileSize(), this);
			placeTile(tile, (Launcher) getApplicationContext());
			mTileContainer.addView(tile);
			// Plays the tile's own animation, which makeTile loaded from its saved animationName.
			tile.startAnimation();
		}
	}

	private void saveTiles() {
		SaveHelper sh = ((Launcher) getApplicationContext()).getSaveHelper();
		// Tiles and settings are both written under "app_list"; the type argument chooses what is
		// written.
		sh.writeFileToInternalStorage(this, "app_list", this, sh.TYPE_APPS);
	}

	private void saveSettings() {
		SaveHelper sh = ((Launcher) getApplicationContext()).getSaveHelper();
		sh.writeFileToInternalStorage(this, "app_list", this, sh.TYPE_SETTINGS);
	}

	public void loadApplications(boolean isLaunching) {
		// While launching, the list this launcher already loaded is reused. Otherwise the list is
		// refilled in place, sorted by display label, and the application data is refreshed with it.
		if (isLaunching && mApplications != null && sLauncher == this) {
			return;
		}
		PackageManager manager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only activities with the launcher category are listed, sorted by their display label.
		final List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

		if (mApplications == null) {
			mApplications = new ArrayList<ApplicationInfo>(apps.size());
		}
		mApplications.clear();
		for (ResolveInfo info : apps) {
			ApplicationInfo application = new ApplicationInfo();
			application.title = info.loadLabel(manager);
			// Each entry starts or brings forward the application's own task.
			application.setActivity(new ComponentName(info.activityInfo.applicationInfo.packageName,
					info.activityInfo.name), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			application.icon = info.activityInfo.loadIcon(manager);
			application.appPackage = info.activityInfo.applicationInfo.packageName;
			mApplications.add(application);
		}
		// Outside launching, AppData's copy of the application list is refreshed to match.
		if (!isLaunching)
			((Launcher) getApplicationContext()).getAppData().loadApplications(false);
	}

	/**
	 * With false, the all-apps list is built again from mApplications.
	 */
	public void setUpdated(boolean updated) {
		if (!updated)
			buildAllApps();
	}

	private ArrayList<ApplicationInfo> readBlackList() {
		ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		try {
			// The file holds one package name per line. Each line is trimmed, names with no
			// installed application are skipped, and the contains test drops repeated lines.
			InputStream in = openFileInput("app_blacklist");
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			for (String pack : new String(data).split("\n")) {
				for (ApplicationInfo info : mApplications) {
					if (info.appPackage.equals(pack.trim()) && !list.contains(info))
						list.add(info);
				}
			}
		} catch (IOException e) {
			// No list saved yet: nothing is hidden.
		}
		return list;
	}

	private boolean isBlackListed(ApplicationInfo info) {
		// Linear search by package name, run once per application while the list is built.
		for (ApplicationInfo hidden : mAllAppsBlackList) {
			if (hidden.appPackage.equals(info.appPackage))
				return true;
		}
		return false;
	}

	/**
	 * Fills the all-apps page: columns of entries, each new first letter starting with a letter
	 * header that is kept in the LetterList with its place.
	 */
	private void buildAllApps() {
		// The whole page is rebuilt, including a new LetterList, so headers and places never keep
		// stale values.
		mAppsContainer.removeAllViews();
		mLetterList = new LetterList();
		// Worked example: at density 2 on a 1920 pixel tall display, entries are 112 tall, columns
		// 480 wide and (1920 - 112) / 112 = 16 rows per column. The max keeps at least one row on
		// very short displays.
		int entryHeight = (int) (56 * scale + 0.5f);
		int columnWidth = (int) (240 * scale + 0.5f);
		int rows = Math.max(1, (display.getHeight() - entryHeight) / entryHeight);
		int slot = 0;
		String lastLetter = null;
		for (final ApplicationInfo info : mApplications) {
			if (isBlackListed(info))
				continue;
			String title = info.title.toString();
			// Titles that are empty or start with anything but a letter share the "#" header. A
			// new header is added each time the first letter changes between consecutive entries.
			String letter = title.length() > 0 && Character.isLetter(title.charAt(0))
					? title.substring(0, 1).toUpperCase() : "#";
			if (!letter.equals(lastLetter)) {
				lastLetter = letter;
				TextView letterView = new TextView(this);
				letterView.setText(letter);
				letterView.setTextSize(30);
				letterView.setTextColor(mThemeColor.getStartColor());
				// Each letter header takes a slot of its own, which pushes the following entries
				// down.
				RelativeLayout.LayoutParams params = slotParams(slot++, rows, columnWidth, entryHeight);
				letterView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new CustomDialog(Androse.this, R.layout.letter_layout).show();
					}
				});
				mLetterList.addItem(letterView);
				mLetterList.addParamsItem(params);
				mAppsContainer.addView(letterView, params);
			}
			ViewGroup entry = (ViewGroup) getLayoutInflater().inflate(R.layout.start_application, mAppsContainer, false);
			((ImageView) entry.findViewById(R.id.icon)).setImageDrawable(info.icon);
			((TextView) entry.findViewById(R.id.text_label)).setText(info.title);
			// The slot place is also kept on the ApplicationInfo as X and Y, together with its
			// entry view.
			info.params = slotParams(slot, rows, columnWidth, entryHeight);
			info.X = info.params.leftMargin;
			info.Y = info.params.topMargin;
			info.startMenuIcon = entry;
			slot++;
			entry.setOnClickListener(new View.OnClickListener() {
				// Tapping an entry launches the app; a long press keeps the entry in savedInfo and
				// offers the pin and add choices.
				public void onClick(View v) {
					startActivitySafely(info.intent);
				}
			});
			entry.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					setSavedInfo(info);
					new CustomDialog(Androse.this, R.layout.pin_add_selector).show();
					return true;
				}
			});
			mAppsContainer.addView(entry, info.params);
		}
	}

	private RelativeLayout.LayoutParams slotParams(int slot, int rows, int columnWidth, int entryHeight) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnWidth, entryHeight);
		// Slots fill column by column. With 16 rows, slot 17 is the second column, second row:
		// left 480, top 112.
		params.leftMargin = (slot / rows) * columnWidth;
		params.topMargin = (slot % rows) * entryHeight;
		return params;
	}

	public LetterList getLetterList() {
		return mLetterList;
	}

	public void scrollAllApps(int x) {
		mAppsScrollView.smoothScrollTo(x, 0);
	}

	public float getScale() {
		return scale;
	}

	public void startActivitySafely(Intent intent) {
		// The transition is overridden only after the launch succeeded.
		try {
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.zoom_enter);
		} catch (ActivityNotFoundException e) {
			// A missing activity and a refused launch both show the same message instead of
			// crashing the home screen.
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Outside pin mode a tap opens the tile; in pin mode it adds the tile to the selection or takes
	 * it out, and the pin menu shows what the selection allows.
	 */
	@Override
	public void onClick(View v) {
		// Taps on a widget are reported by its host view, which maps back to the owning tile.
		AppLayout tile = v instanceof LauncherAppWidgetHostView
				? ((LauncherAppWidgetHostView) v).getAppLayout() : (AppLayout) v;
		if (pinSelect == 0) {
			openTile(tile);
			return;
		}
		// Tapping a selected tile deselects it. Worked example: select A, then B, so pinSelect
		// becomes 2. Tap A again and pinSelect is back to 1 with B as savedApp. Tap B and pin mode
		// closes.
		if (pinSelectList.contains(tile)) {
			removeInfoFromList(tile);
		} else {
			addInfoToList(tile);
		}
		if (pinSelectList.size() == 0) {
			closePin(tile);
		} else if (pinSelectList.size() >= 2) {
			pinSelect = 2;
			if (numberOfWidgets != 0)
				setPinMenuButtons(MULT_ITEMS_WIDGETS);
			else if (numberOfFolders != 0)
				setPinMenuButtons(MULT_ITEMS_FOLDER);
			else
				setPinMenuButtons(MULT_ITEMS);
		} else {
			// With one tile left, it becomes savedApp so that resize and edit act on it.
			pinSelect = 1;
			setSavedApp(pinSelectList.get(0));
			setPinMenuButtons(getSingleMode(savedApp));
		}
	}

	private void openTile(AppLayout tile) {
		if (tile.appType == AppLayout.TYPE_FOLDER) {
			// The folder screen receives its tile through the static savedApp, not through the
			// intent.
			savedApp = tile;
			startActivity(new Intent(this, FolderActivity.class));
		} else if (tile.appType == AppLayout.TYPE_SHORTCUT) {
			startActivitySafely(tile.shortcutIntent);
		} else if (tile.appType == AppLayout.TYPE_DESKTOP) {
			// The desktop tile opens the intent AppData holds when there is one, and the built-in
			// Desktop activity otherwise.
			Intent desktopIntent = ((Launcher) getApplicationContext()).getAppData().getDesktopIntent();
			if (desktopIntent != null)
				startActivitySafely(desktopIntent);
			else
				startActivity(new Intent(this, Desktop.class));
		} else if (tile.appType == AppLayout.TYPE_APP) {
			// A tile whose application is no longer installed has no launch entry.
			if (tile.info == null)
				Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			else
				startActivitySafely(tile.info.intent);
		}
	}

	/**
	 * Shortcut, desktop and app tiles all share the plain one-tile menu.
	 */
	private int getSingleMode(AppLayout tile) {
		if (tile.appType == AppLayout.TYPE_FOLDER)
			return ONE_ITEM_FOLDER;
		if (tile.appType == AppLayout.TYPE_WIDGET)
			return ONE_ITEM_WIDGET;
		return ONE_ITEM;
	}

	/**
	 * Outside pin mode a long press selects the tile and opens the pin menu; in pin mode it starts
	 * dragging the tile.
	 */
	@Override
	public boolean onLongClick(View v) {
		AppLayout tile = v instanceof LauncherAppWidgetHostView
				? ((LauncherAppWidgetHostView) v).getAppLayout() : (AppLayout) v;
		if (pinSelect == 0) {
			pinSelect = 1;
			// The counters are reset so that they count only this new selection.
			pinSelectList.clear();
			numberOfFolders = 0;
			numberOfWidgets = 0;
			addInfoToList(tile);
			setSavedApp(tile);
			setPinMenuButtons(getSingleMode(tile));
			findViewById(R.id.home_pin).setVisibility(View.VISIBLE);
		} else {
			// The tile itself is the drag's local state, which TileDragListener reads back. The
			// clip data is empty.
			tile.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(tile), tile, 0);
		}
		return true;
	}

	public View.OnDragListener getDragListener() {
		return mDragListener;
	}

	/**
	 * While a tile is dragged in pin mode, entering another tile moves the dragged tile to that
	 * place and the tiles between shift along; the drop saves the new order.
	 */
	class TileDragListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Null for drags that did not start with a tile.
			AppLayout dragged = (AppLayout) event.getLocalState();
			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_ENTERED:
				// Ignores entering the dragged tile itself and views that are not start page
				// tiles. Worked example: dragging A over C in [A, B, C, D] gives mPrevCurrentId 0
				// and mEnteredId 2, and the list becomes [B, C, A, D].
				if (dragged != null && v != dragged && ViewArray.contains(v)) {
					// MovingScheme shifts the tiles at mEnteredId+1..mPrevCurrentId (dragged back)
					// or mPrevCurrentId..mEnteredId-1 (dragged on): the list is reordered first.
					mPrevCurrentId = ViewArray.indexOf(dragged);
					mEnteredId = ViewArray.indexOf(v);
					ViewArray.remove(dragged);
					ViewArray.add((int) mEnteredId, dragged);
					mCurrentId = mEnteredId;
					new MovingScheme((Launcher) getApplicationContext()).newMovingScheme(false);
					// The dragged tile, and a wide tile beside a pair of medium ones (the results
					// MovingScheme leaves to its caller), take their places from the new order. A
					// tile still sliding (AnimDD) is placed by its MyAnimationListener.
					layoutTiles();
					for (AppLayout tile : ViewArray) {
						if (!(tile.getAnimation() instanceof TranslateAnimation))
							placeTile(tile, (Launcher) getApplicationContext());
					}
				}
				break;
			// The drop lays every tile out from the final order and writes it.
			case DragEvent.ACTION_DROP:
				refreshTiles();
				saveTiles();
				break;
			}
			return true;
		}
	}

	/**
	 * Ends a drag animation of MovingScheme by putting the view at its new place.
	 */
	public static class MyAnimationListener implements Animation.AnimationListener {
		final View mView;
		final Launcher mLauncher;

		public MyAnimationListener(View view, String animType, int translateX, int translateY, Launcher launcher) {
			mView = view;
			mLauncher = launcher;
		}

		public void onAnimationEnd(Animation animation) {
			// Clearing the TranslateAnimation lets later drag events place this tile again, since
			// the drag listener skips tiles that still have one.
			mView.clearAnimation();
			if (mView instanceof AppLayout)
				placeTile((AppLayout) mView, mLauncher);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Tilts a view towards the edge that was pressed: 1 top, 2 bottom, 3 left, 4 right.
	 */
	public static void tilt(View v, int degrees, int edge) {
		// Edges 1 and 2 rotate about the horizontal axis and 3 and 4 about the vertical axis.
		String property = edge <= 2 ? "rotationX" : "rotationY";
		// Worked example with 20 degrees: top gives +20 on rotationX, bottom -20, left -20 on
		// rotationY and right +20.
		float angle = edge == 1 || edge == 4 ? degrees : -degrees;
		// Swings out to the angle and back to 0 over 300 ms, so the tile always ends flat.
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, property, 0, angle, 0);
		animator.setDuration(300);
		animator.start();
	}

	public void tiltTile(int x, int y, AppLayout tile) {
		// The same band, a third of the height, is used for the side edges. On a 160 by 160 tile a
		// press at (10, 80) is in neither vertical band but has x below 53, so it tilts left.
		int band = tile.getHeight() / 3;
		int width = tile.getWidth();
		// The top and bottom bands are tested first, so they win at the corners.
		if (y < band) {
			tilt(tile, 20, 1);
		} else if (y > tile.getHeight() - band) {
			tilt(tile, 20, 2);
		} else if (x < band) {
			tilt(tile, 20, 3);
		} else if (x > width - band) {
			tilt(tile, 20, 4);
		} else {
			// A press in the middle shrinks the tile instead of tilting it.
			tile.startAnimation(resizeSmall);
		}
	}

	public void addInfoToList(AppLayout tile) {
		pinSelectList.add(tile);
		if (tile.appType == AppLayout.TYPE_FOLDER)
			numberOfFolders++;
		else if (tile.appType == AppLayout.TYPE_WIDGET)
			numberOfWidgets++;
		// Selected tiles are dimmed; removeInfoFromList and closePin restore full opacity.
		tile.setAlpha(0.6f);
	}

	public void removeInfoFromList(AppLayout tile) {
		pinSelectList.remove(tile);
		if (tile.appType == AppLayout.TYPE_FOLDER)
			numberOfFolders--;
		else if (tile.appType == AppLayout.TYPE_WIDGET)
			numberOfWidgets--;
		tile.setAlpha(1f);
	}

	/**
	 * Shows the pin menu buttons a selection allows: one tile can be resized and edited, several
	 * app tiles can become a folder, and every selection can be unpinned.
	 */
	public void setPinMenuButtons(int mode) {
		boolean one = mode == ONE_ITEM || mode == ONE_ITEM_FOLDER || mode == ONE_ITEM_WIDGET;
		// Only the blue, red, green and purple themes have a pin menu drawable: glass and custom
		// take their tile colour.
		String theme = mThemeColor.getThemeColorString();
		// newDrawable gives the background its own instance built from the theme colour's constant
		// state.
		findViewById(R.id.home_pin).setBackground(theme.equals("glass") || theme.equals("custom")
				? mThemeColor.getThemeColor().getConstantState().newDrawable() : mThemeColor.getPinMenuDrawable());
		findViewById(R.id.unpin).setVisibility(View.VISIBLE);
		findViewById(R.id.resize).setVisibility(one ? View.VISIBLE : View.GONE);
		findViewById(R.id.appSettings).setVisibility(one ? View.VISIBLE : View.GONE);
		// A folder can only be made from a selection with no folder and no widget in it.
		findViewById(R.id.createFolder).setVisibility(mode == MULT_ITEMS ? View.VISIBLE : View.GONE);
	}

	public void closePin(AppLayout tile) {
		// Restores every selected tile's opacity before the selection is dropped.
		for (AppLayout selected : pinSelectList)
			selected.setAlpha(1f);
		pinSelectList.clear();
		pinSelect = 0;
		numberOfFolders = 0;
		numberOfWidgets = 0;
		findViewById(R.id.home_pin).setVisibility(View.GONE);
	}

	public void closePin(View v) {
		// Overload for views calling back with themselves. The cast selects the tile overload,
		// which ignores its argument.
		closePin((AppLayout) null);
	}

	public void unpin(View v) {
		// Removed tiles leave ViewArray; widget ids are released from the host, and the tile's
		// application is marked unpinned.
		for (AppLayout tile : pinSelectList) {
			ViewArray.remove(tile);
			if (tile.appType == AppLayout.TYPE_WIDGET)
				mAppWidgetHost.deleteAppWidgetId(tile.appWidgetId);
			else if (tile.info != null)
				tile.info.isPinned = false;
		}
		// Runs after the loop, because closePin clears the list being iterated.
		closePin((AppLayout) null);
		refreshTiles();
		saveTiles();
	}

	/**
	 * Resizing cycles medium, wide, large and back to medium.
	 */
	public void resizeTile(View v) {
		// Worked example: medium becomes wide, wide becomes large, and large, or any other size,
		// becomes medium.
		int size = savedApp.getTileSize() == AppLayout.SIZE_MEDIUM ? AppLayout.SIZE_WIDE
				: savedApp.getTileSize() == AppLayout.SIZE_WIDE ? AppLayout.SIZE_LARGE : AppLayout.SIZE_MEDIUM;
		savedApp.setTileSize(size, this);
		// Making a widget tile again would add a second host view to it.
		if (savedApp.appType != AppLayout.TYPE_WIDGET)
			makeTile(savedApp);
		refreshTiles();
		saveTiles();
	}

	public void tileSettings(View v) {
		// The settings screen finds the tile through savedInt and savedApp.
		savedInt = ViewArray.indexOf(savedApp);
		if (savedApp.appType == AppLayout.TYPE_WIDGET) {
			savedWidget = savedApp.widgetView;
			startActivity(new Intent(this, WidgetSettings.class));
		} else {
			startActivityForResult(new Intent(this, UpdatedAppSettings.class), R.id.appSettings);
		}
		// Pin mode is closed right away. The app settings result comes back to onActivityResult
		// under the appSettings request.
		closePin((AppLayout) null);
	}

	/**
	 * Several selected app tiles become one folder tile in the place of the first of them.
	 */
	public void createFolder(View v) {
		AppLayout folder = new AppLayout(this, AppLayout.TYPE_FOLDER, AppLayout.SIZE_MEDIUM);
		folder.folderList = new ArrayList<ApplicationInfo>();
		// index starts past the end and ends at the smallest position of the selected tiles.
		// Worked example: selecting B and D in [A, B, C, D] leaves [A, folder, C].
		int index = ViewArray.size();
		for (AppLayout tile : pinSelectList) {
			// Each position is read before its tile is removed, so the tiles still in the list
			// keep their order.
			index = Math.min(index, ViewArray.indexOf(tile));
			if (tile.info != null)
				folder.folderList.add(tile.info);
			ViewArray.remove(tile);
		}
		// Capping at size keeps the insert within the shortened list.
		ViewArray.add(Math.min(index, ViewArray.size()), mTileMaker.makeFolder(folder));
		closePin((AppLayout) null);
		refreshTiles();
		saveTiles();
	}

	public int getPinSelect() {
		return pinSelect;
	}

	public AppLayout getSavedApp() {
		return savedApp;
	}

	public void setSavedApp(AppLayout app) {
		savedApp = app;
		// -1 when the tile is not on the start page.
		savedInt = ViewArray.indexOf(app);
	}

	public int getNumberOfFolders() {
		return numberOfFolders;
	}

	public void setNumberOfFolders(int number) {
		numberOfFolders = number;
	}

	public int getNumberOfWidgets() {
		return numberOfWidgets;
	}

	public void setNumberOfWidgets(int number) {
		numberOfWidgets = number;
	}

	public void setSavedInfo(ApplicationInfo info) {
		savedInfo = info;
	}

	/**
	 * Pins the saved application as a new tile at the end of the start page.
	 */
	public void checkPin(View v) {
		// Only app tiles are compared, so an application kept in a folder or shortcut can still be
		// pinned.
		for (AppLayout tile : ViewArray) {
			if (tile.appType == AppLayout.TYPE_APP && savedInfo.appPackage.equals(tile.packageName)) {
				Toast.makeText(this, R.string.already_pinned, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// New tiles are medium and go last, so layoutTiles puts them after every existing tile.
		AppLayout tile = new AppLayout(this, AppLayout.TYPE_APP, AppLayout.SIZE_MEDIUM);
		tile.info = savedInfo;
		tile.packageName = savedInfo.appPackage;
		// Saved with the tile, so that it keeps its name once its app is gone.
		tile.appName = (String) savedInfo.title;
		ViewArray.add(mTileMaker.makeTile(tile));
		refreshTiles();
		saveTiles();
	}

	/**
	 * Adds the saved application to the desktop and saves the desktop.
	 */
	public void addToDesktop(View v) {
		AppData appData = ((Launcher) getApplicationContext()).getAppData();
		// With no cell of its own, the desktop places it in the first free cell.
		appData.getDesktopList("app_list").add(new DesktopItem(this, DesktopItem.TYPE_APP, savedInfo));
		SaveHelper sh = ((Launcher) getApplicationContext()).getSaveHelper();
		sh.writeFileToInternalStorage(this, "app_list", this, sh.TYPE_DESKTOP);
	}

	public void addToTaskbar(View v) {
		AppData appData = ((Launcher) getApplicationContext()).getAppData();
		// Taskbar items are written with their own save type.
		appData.getTaskbarList("app_list").add(new TaskbarItem(this, TaskbarItem.TYPE_APP, null, savedInfo));
		SaveHelper sh = ((Launcher) getApplicationContext()).getSaveHelper();
		sh.writeFileToInternalStorage(this, "app_list", this, sh.TYPE_TASKBAR);
	}

	public void setDesktopCreated(boolean created) {
		desktopCreated = created;
	}

	/**
	 * Lets the user choose the application that the desktop tile opens.
	 */
	public void showDesktopBindDialog() {
		// Titles share mApplications' order, so the chosen index picks its application. Hidden
		// applications are offered too.
		CharSequence[] titles = new CharSequence[mApplications.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = mApplications.get(i).title;
		new AlertDialog.Builder(this).setTitle(R.string.desktop_select_title)
				.setItems(titles, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The intent is stored as a URI string; saveSettings then writes the
						// settings file to match the preferences.
						settings.edit().putString("desktopIntent", mApplications.get(which).intent.toUri(0)).commit();
						saveSettings();
					}
				}).show();
	}

	public LauncherAppWidgetHost getAppWidgetHost() {
		return mAppWidgetHost;
	}

	public AppWidgetManager getAppWidgetManager() {
		return mAppWidgetManager;
	}

	/**
	 * Called after a widget tile's settings were accepted: shows the tiles again and saves them.
	 */
	public static void onAppWidgetReset() {
		// Static for callers with no instance at hand; it does nothing before the first onCreate.
		if (sLauncher != null) {
			sLauncher.refreshTiles();
			sLauncher.saveTiles();
		}
	}

	public void addWidget(View v) {
		startActivityForResult(new Intent(this, AndroseWidgetPicker.class), R.id.REQUEST_PICK_APPWIDGET);
	}

	private void bindWidget(int index) {
		List<AppWidgetProviderInfo> providers = mAppWidgetManager.getInstalledProviders();
		// index is the provider's position in getInstalledProviders, as the picker returns it. A
		// missing extra gives -1, which is ignored like any other value out of range.
		if (index < 0 || index >= providers.size())
			return;
		int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
		ComponentName provider = providers.get(index).provider;
		// Binds without asking when the launcher already holds the permission.
		if (mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider)) {
			addWidgetTile(appWidgetId);
		} else {
			// The user is asked once to let this launcher bind widgets.
			pendingWidgetId = appWidgetId;
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider);
			startActivityForResult(intent, R.id.REQUEST_CREATE_APPWIDGET);
		}
	}

	private void addWidgetTile(int appWidgetId) {
		// New widget tiles start wide.
		AppLayout tile = new AppLayout(this, AppLayout.TYPE_WIDGET, AppLayout.SIZE_WIDE);
		tile.appWidgetId = appWidgetId;
		ViewArray.add(mTileMaker.makeWidget(tile, this, null));
		refreshTiles();
		saveTiles();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the provider index with the RESULT_BIND_APP result code.
		if (resultCode == R.id.RESULT_BIND_APP && data != null) {
			bindWidget(data.getIntExtra("widgetIndex", -1));
		} else if (resultCode == R.id.RESULT_DESKTOP_WIDGET) {
			AppLayout tile = new AppLayout(this, AppLayout.TYPE_DESKTOP, AppLayout.SIZE_WIDE);
			ViewArray.add(mTileMaker.makeDesktopWidget(tile));
			refreshTiles();
			saveTiles();
		} else if (requestCode == R.id.REQUEST_CREATE_APPWIDGET) {
			// A refused bind releases the allocated id, so the host does not keep an unused widget
			// id.
			if (resultCode == RESULT_OK)
				addWidgetTile(pendingWidgetId);
			else
				mAppWidgetHost.deleteAppWidgetId(pendingWidgetId);
		} else if (resultCode == R.id.RESULT_NEW_THEME) {
			// The theme name comes from the preferences, with "app_list" as the default.
			loadTheme(settings.getString("themeName", "app_list"));
		} else if (requestCode == R.id.appSettings && resultCode == RESULT_OK) {
			refreshTiles();
			saveTiles();
		}
	}

	/**
	 * Loads a theme saved in the settings: its tiles become the start page, and its settings and
	 * desktop are read back.
	 */
	private void loadTheme(String name) {
		try {
			// The chosen theme's file is copied over app_list.xml, so the next start reads this
			// theme. If the copy fails, the method stops before changing anything.
			InputStream in = openFileInput(name + ".xml");
			OutputStream out = openFileOutput("app_list.xml", MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the file, which ends the loop.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				out.write(buffer, 0, n);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		AppData appData = ((Launcher) getApplicationContext()).getAppData();
		appData.loadHomeAppsAndSettings(name);
		appData.loadDesktopTaskbarList(name);
		mThemeColor.setThemeColor(settings.getString("themeColorString", "blue"));
		mThemeColor.setMenuColor(settings.getString("menuColorString", "grey"));
		setTileSizes();
		maxRow = (int) settings.getFloat(getRowKey(), maxRow);
		// The list is cleared in place, keeping the same ViewArray object that the rest of the
		// code holds.
		ViewArray.clear();
		numberOfFolders = 0;
		ArrayList<AppLayout> tiles = appData.getViewArray();
		for (AppLayout tile : tiles)
			ViewArray.add(makeTile(tile));
		refreshTiles();
		saveSettings();
		buildAllApps();
	}

	public int getCurrentScreenRow() {
		return maxRow;
	}

	/**
	 * Rows of the start page: at least one, at most as many as fit on the page.
	 */
	public int incrementRow() {
		// Worked example: with step 168 on a 1920 pixel tall display, 11 rows fit (1848) and 12
		// would not (2016), so maxRow stops at 11.
		int step = smallSize + tileMargin;
		if ((maxRow + 1) * step <= display.getHeight())
			setRows(maxRow + 1);
		return maxRow;
	}

	public int decrementRow() {
		// Never fewer than one row.
		if (maxRow > 1)
			setRows(maxRow - 1);
		return maxRow;
	}

	private void setRows(int rows) {
		maxRow = rows;
		// Stored as a float under the current orientation's key, matching how onCreate reads it
		// back.
		settings.edit().putFloat(getRowKey(), rows).commit();
		saveSettings();
		refreshTiles();
	}

	/**
	 * The tile size setting moves in steps of 5 between 50 and 120.
	 */
	public int incrementTileSize() {
		// setTileSizes recomputes the pixel sizes from the new setting before the tiles are placed
		// again.
		if (tilesize + 5 <= 120)
			setTileSizeSetting(tilesize + 5);
		return tilesize;
	}

	public int decrementTileSize() {
		if (tilesize - 5 >= 50)
			setTileSizeSetting(tilesize - 5);
		return tilesize;
	}

	private void setTileSizeSetting(int size) {
		// Stored as a float to match the getFloat read in setTileSizes.
		settings.edit().putFloat("tileSize", size).commit();
		setTileSizes();
		saveSettings();
		refreshTiles();
	}

	/**
	 * Lets the user choose the applications that the all-apps list leaves out.
	 */
	@Override
	public void editAppList(View v) {
		// hidden starts from the current black list, and the dialog edits this copy only.
		final CharSequence[] titles = new CharSequence[mApplications.size()];
		final boolean[] hidden = new boolean[titles.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = mApplications.get(i).title;
			hidden[i] = isBlackListed(mApplications.get(i));
		}
		new AlertDialog.Builder(this).setTitle(R.string.hide_apps_in_allapps_menu)
				.setMultiChoiceItems(titles, hidden, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						hidden[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only OK replaces the black list, so cancelling leaves it untouched. It
						// is then written, and the all-apps page is rebuilt.
						mAllAppsBlackList.clear();
						for (int i = 0; i < hidden.length; i++) {
							if (hidden[i])
								mAllAppsBlackList.add(mApplications.get(i));
						}
						SaveHelper sh = ((Launcher) getApplicationContext()).getSaveHelper();
						sh.writeFileToInternalStorage(Androse.this, "app_list", Androse.this, sh.TYPE_ALL_APPS);
						setUpdated(false);
					}
				}).show();
	}

	/**
	 * Writes the picture of the start page that a saved theme keeps.
	 */
	private void saveStartPicture() {
		View page = findViewById(R.id.start_layout);
		// Before layout the page has no size, and createBitmap rejects a zero width or height.
		if (page.getWidth() == 0 || page.getHeight() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the start page as it is now into the bitmap.
		page.draw(new Canvas(bitmap));
		File directory = new ContextWrapper(getApplicationContext()).getDir("bitmap", Context.MODE_PRIVATE);
		try {
			FileOutputStream out = new FileOutputStream(new File(directory, "contentBitmap.jpg"));
			// Stored as a JPEG at quality 80 in the private "bitmap" directory; a write failure is
			// only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showSettings(View v) {
		// The picture is taken before the settings screen covers the page.
		saveStartPicture();
		startActivityForResult(new Intent(this, SettingsActivity.class), R.id.SETTINGS);
	}

	@Override
	public void openSettings(View v) {
		mQuickMenu.openSettings();
	}

	@Override
	public void showQuickMenu(View v) {
		mQuickMenu.showQuickMenu();
	}

	@Override
	public void closeQuick(View v) {
		mQuickMenu.closeQuick();
	}

	@Override
	public void showTileSettings(View v) {
		mQuickMenu.showTileSettings();
	}

	@Override
	public void closeTileSettings(View v) {
		mQuickMenu.closeTileSettings();
	}

	@Override
	public void showThemeSettings(View v) {
		mQuickMenu.showThemeSettings();
	}

	@Override
	public void closeThemeSettings(View v) {
		mQuickMenu.closeThemeSettings();
	}

	@Override
	public void showColorMenu(View v) {
		mQuickMenu.showColorMenu();
	}

	@Override
	public void closeColorMenu(View v) {
		mQuickMenu.closeColorMenu();
	}

	@Override
	public void showPersonalizationMenu(View v) {
		mQuickMenu.showPersonalizationMenu();
	}

	@Override
	public void closePersonalizeSettings(View v) {
		mQuickMenu.closePersonalizeSettings();
	}

	@Override
	public void showSearchMenu(View v) {
		mQuickMenu.showSearchMenu();
	}

	@Override
	public void hideSearchMenu(View v) {
		mQuickMenu.hideSearchMenu();
	}

	@Override
	public void closeSearchMenu(View v) {
		mQuickMenu.closeSearchMenu();
	}

	@Override
	public void selectWall(View v) {
		mQuickMenu.selectWall();
	}

	@Override
	public void showShareMenu(View v) {
		mQuickMenu.showShareMenu();
	}

	@Override
	public void rateApp(View v) {
		// The store listing differs for pro builds; startActivitySafely shows a message when
		// nothing can open the link.
		String id = ((Launcher) getApplicationContext()).isPro() ? "com.norvelin.androse.pro" : "com.norvelin.androse";
		startActivitySafely(new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
	}

	@Override
	public void openStore(View v) {
		startActivity(new Intent(this, StoreActivity.class));
	}

	@Override
	public void doNothing(View v) {
	}

	/**
	 * Closes the quick menu and returns to the start page.
	 */
	@Override
	public void pressAndroseIcon(View v) {
		mQuickMenu.closeQuick();
		mVerticalScrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void editRows(View v) {
		new CustomDialog(this, R.layout.edit_rows).show();
	}

	@Override
	public void editTileSize(View v) {
		new CustomDialog(this, R.layout.edit_tile_size).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu toggles the quick menu, back closes the open menu or pin mode.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The quick menu opens only when no menu at all is visible.
			if (!mQuickMenu.quickVisible && !mQuickMenu.colorVisible && !mQuickMenu.searchVisible
					&& !mQuickMenu.personalizeVisible && !mQuickMenu.settingsVisible && !mQuickMenu.tilesVisible) {
				showQuickMenu(null);
			} else {
				closeOpenMenu();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves pin mode before it closes any menu.
			if (pinSelect != 0)
				closePin((AppLayout) null);
			else
				closeOpenMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeOpenMenu() {
		// Only the first visible menu in this order is closed, one per key press; settingsVisible
		// stands for the theme settings.
		if (mQuickMenu.quickVisible) {
			closeQuick(null);
		} else if (mQuickMenu.colorVisible) {
			closeColorMenu(null);
		} else if (mQuickMenu.personalizeVisible) {
			closePersonalizeSettings(null);
		} else if (mQuickMenu.searchVisible) {
			closeSearchMenu(null);
		} else if (mQuickMenu.settingsVisible) {
			closeThemeSettings(null);
		} else if (mQuickMenu.tilesVisible) {
			closeTileSettings(null);
		}
	}
}
