/*
 * Builds the launcher's in-memory model from the package manager and from XML files in the app's
 * private storage. The constructor runs in a fixed order. It queries the launcher activity list
 * first, because every XML reader matches saved package names against it. It then obtains
 * preferences, because the settings reader writes into the stored SharedPreferences field, and
 * finally parses the desktop, taskbar, home tile and settings files. Each reader pulls
 * XmlPullParser events in a loop and fills a list or a preferences editor; caught I/O and parser
 * errors are printed and leave earlier state in place.
 */
package com.zenranix.androse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.example.android.home.ApplicationInfo;
import com.example.android.home.Launcher;
import com.zenranix.desktop.DesktopItem;
import com.zenranix.desktop.TaskbarItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads and holds the launcher's applications, desktop, taskbar and settings data.
 */
public class AppData {
	
	/**
	 * Tile type codes, compared with the appType attribute read from the tile XML and with
	 * AppLayout.appType.
	 */
	public static int TYPE_APP = 11;
	public static int TYPE_FOLDER = 12;
	public static int TYPE_WIDGET = 13;
	public static int TYPE_SHORTCUT = 14;
	public static int TYPE_DESKTOP = 15;
	/**
	 * Selects which file and parser readFiles uses: desktop or taskbar.
	 */
	private static int TYPE_DESK = 0;
	private static int TYPE_TASK = 1;
	
	/**
	 * Last desktop intent that was parsed successfully, from preferences or the settings file;
	 * stays null if none was ever parsed.
	 */
	private Intent mDesktopIntent;
	
	/**
	 * Filled by loadApplications; the desktop, taskbar and tile parsers look applications up here
	 * by package name, so it must be loaded before any of them runs.
	 */
	private ArrayList<ApplicationInfo> mApplications;
	
	private ArrayList<DesktopItem> mDesktopList;
	private ArrayList<TaskbarItem> mTaskbarList;
	
	/**
	 * Tile pixel sizes and multiplier; zero until setTileSize is called.
	 */
	private int mMultiplier = 0;
	private int mSmallSize = 0;
	private int mLargeSize = 0;
	
	private Launcher mLauncher;
	public SharedPreferences mSharedPreferences;
	private ThemeColor mThemeColor;
	
	
	
	/**
	 * Loads the installed applications, the saved desktop and taskbar items,
	 * the home tiles and the settings.
	 * @param launcher 	The launcher activity
	 */
	public AppData(Launcher launcher){
		mLauncher = launcher;
		// Passing true loads only when no list exists yet; at this point the list is always null,
		// so the query runs.
		loadApplications(true);
		mThemeColor = getThemeColorManager();
		// Must run before loadHomeAppsAndSettings, because parseSettingsXML edits
		// mSharedPreferences directly rather than going through this getter.
		mSharedPreferences = getLauncherSharedPreferences();
		// With "app_list" the files read are desktopapp_list.xml and taskbarapp_list.xml here,
		// then app_list.xml and settingsapp_list.xml on the next line.
		loadDesktopTaskbarList("app_list");
		loadHomeAppsAndSettings("app_list");
		
		
	}
	
	public SharedPreferences getLauncherSharedPreferences() {
		// Opens the private "MyPrefsFile" preferences once and reuses that instance afterwards.
		if (mSharedPreferences == null)
			mSharedPreferences = mLauncher.getSharedPreferences("MyPrefsFile", Activity.MODE_PRIVATE);
		return mSharedPreferences;
		
	}
	
	public ThemeColor getThemeColorManager(){
		if (mThemeColor == null)
			mThemeColor = new ThemeColor(mLauncher);
		return mThemeColor;
	}
	
	public Intent getDesktopIntent(){
		// The literal string "null" is the stored marker for no intent. When that marker is found,
		// the key is missing or the URI fails to parse, the previously held intent is returned
		// unchanged.
		String desktopStringIntent = getLauncherSharedPreferences().getString("desktopIntent", "null");
		
		if (!desktopStringIntent.equals("null")){
			try {
				mDesktopIntent = Intent.parseUri(desktopStringIntent, 0);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return mDesktopIntent;
	}
	
	public ArrayList<DesktopItem> getDesktopList(String fileName) {
		// Reads a file only when no list exists yet, which happens when the constructor's desktop
		// read failed before the document started; otherwise the existing list is returned and
		// fileName is ignored.
		if (mDesktopList == null) {
			mDesktopList = new ArrayList<DesktopItem>();
			if (mApplications == null)
				loadApplications(false);
			if (fileName != null) {
				readFiles(fileName, TYPE_DESK);
			}
		}
		return mDesktopList;
	}
	
	public ArrayList<TaskbarItem> getTaskbarList(String fileName) {
		// Same lazy rule as getDesktopList, applied to the taskbar list.
		if (mTaskbarList == null) {
			mTaskbarList = new ArrayList<TaskbarItem>();
			if (mApplications == null)
				loadApplications(false);
			if (fileName != null) {
				readFiles(fileName, TYPE_TASK);
			}
		}
		return mTaskbarList;
	}
	
	public void loadDesktopTaskbarList(String fileName) {
		readFiles(fileName, TYPE_DESK);
		readFiles(fileName, TYPE_TASK);
	}
	
	/**
	 * fileName gets a prefix and the .xml suffix, so "app_list" becomes desktopapp_list.xml. A
	 * missing file raises FileNotFoundException, an IOException, which is printed and leaves the
	 * list untouched; a NumberFormatException from a bad attribute is not caught here.
	 */
	private void readFiles(String fileName, int type) {
		try {
			XmlPullParserFactory pullParserFactory;
				pullParserFactory = XmlPullParserFactory.newInstance();
			
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			
			if (type == TYPE_DESK) {
				InputStream in_w = mLauncher.openFileInput("desktop" + fileName +".xml");
				try {
					parser.setInput(in_w, null);
					parseDesktopXML(parser);
				} finally {
					// The finally block closes the stream even when parsing throws.
					in_w.close();
				}
			}
			else {
				InputStream in_t = mLauncher.openFileInput("taskbar" + fileName +".xml");
				try {
					parser.setInput(in_t, null);
					parseTaskbarXML(parser);
				} finally {
					in_t.close();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void parseDesktopXML(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType){

			case XmlPullParser.START_DOCUMENT:
				// The first event is START_DOCUMENT, so each parse starts from an empty list and
				// replaces earlier items instead of appending to them.
				if (mDesktopList == null)
					mDesktopList = new ArrayList<DesktopItem>();
				else
					mDesktopList.clear();
			break;
			
			case XmlPullParser.START_TAG:
				String name = parser.getName().toString();
				if (name.equals("tile")) {
										
					String pack = parser.getAttributeValue(null, "packageName");
					// Integer.valueOf throws NumberFormatException when an attribute is absent or
					// not numeric, which ends the parse with only the items read so far.
					int x = Integer.valueOf(parser.getAttributeValue(null, "column"));
					int y = Integer.valueOf(parser.getAttributeValue(null, "row"));
					int screen = Integer.valueOf(parser.getAttributeValue(null, "screen"));
					int type = Integer.valueOf(parser.getAttributeValue(null, "type"));
					
					// Every application whose package matches gets its own item, so a package with
					// two launcher activities yields two desktop items, and an unknown package
					// adds nothing. Only the stored package is trimmed, not the attribute.
					for (int o = 0; o < mApplications.size(); o++) {
						String pack2 = mApplications.get(o).appPackage.trim();
						if (pack.equals(pack2)) {
							Log.e("Desktop", pack2 + " has been added to desktop");
							DesktopItem desktopItem = new DesktopItem(mLauncher, type, mApplications.get(o));
							desktopItem.setPosition(x, y, screen);
							mDesktopList.add(desktopItem);
						}
					}
					
				}
				break;

				case XmlPullParser.END_TAG:
					String name2 = parser.getName();
					if (name2.equalsIgnoreCase("tile")){
												
					}
				break;

			}

			eventType = parser.next();

		}
	}
	
	private void parseTaskbarXML(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType){

			case XmlPullParser.START_DOCUMENT:
				if (mTaskbarList == null)
					mTaskbarList = new ArrayList<TaskbarItem>();
				else
					mTaskbarList.clear();
			break;
			
			case XmlPullParser.START_TAG:
				String name = parser.getName().toString();
				if (name.equals("tile")) {
										
					String pack = parser.getAttributeValue(null, "packageName");
					String intentURI = parser.getAttributeValue(null, "intent");
					int type = Integer.valueOf(parser.getAttributeValue(null, "type"));
					Intent intent = null;
					try {
						// A bad URI is printed, and the item is still created with a null intent.
						intent = Intent.parseUri(intentURI, 0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					
					// As on the desktop, one taskbar item is added for each matching application,
					// and unknown packages are skipped.
					for (int o = 0; o < mApplications.size(); o++) {
						String pack2 = mApplications.get(o).appPackage.trim();
						if (pack.equals(pack2)) {
							Log.e("Launcher", "Read " + pack2);
							TaskbarItem taskbarItem = new TaskbarItem(mLauncher, type, intent, mApplications.get(o));
							mTaskbarList.add(taskbarItem);
						}
					}
					
				}
				break;

				case XmlPullParser.END_TAG:
					String name2 = parser.getName();
					if (name2.equalsIgnoreCase("tile")){
												
					}
				break;

			}

			eventType = parser.next();

		}
	}
	

	public void loadApplications(boolean isLaunching) {
		// true loads only if nothing is loaded yet; false always queries again and refills the
		// existing list object in place.
		if (isLaunching && mApplications != null) {
			return;
		}
			
	    PackageManager manager = mLauncher.getPackageManager();
	
	    // Matches every activity shown in the launcher, that is, those with ACTION_MAIN and
	    // CATEGORY_LAUNCHER.
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	
	    final List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
	    // Sorted by display label, so list order, and which match comes last in later lookups,
	    // follows the labels.
	    Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));
	
	    if (apps != null) {
	        final int count = apps.size();
	
	        if (mApplications == null) {
	            mApplications = new ArrayList<ApplicationInfo>(count);
	        }
	        mApplications.clear();
	
	        for (int i = 0; i < count; i++) {
	            ApplicationInfo application = new ApplicationInfo();
	            ResolveInfo info = apps.get(i);	
	
	            application.title = info.loadLabel(manager);
	            // NEW_TASK starts the app in its own task from the launcher, and
	            // RESET_TASK_IF_NEEDED resets that task when it is brought forward.
	            application.setActivity(new ComponentName(
	                    info.activityInfo.applicationInfo.packageName,
	                    info.activityInfo.name),
	                    Intent.FLAG_ACTIVITY_NEW_TASK
	                  | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            application.icon = info.activityInfo.loadIcon(manager);
	            application.appPackage = info.activityInfo.applicationInfo.packageName;
	
	            mApplications.add(application);
	        }
	    }
	}
	
	/**
	 * Always reads app_list.xml, whatever file name is used elsewhere. Returns null if the file
	 * cannot be opened or parsed, or an empty list when the file holds no tiles.
	 */
	public ArrayList<AppLayout> getViewArray(){
		ArrayList<AppLayout> mViewArray = null;
		try {
		XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();
		
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		InputStream in_s = mLauncher.openFileInput("app_list.xml");
		try {
			parser.setInput(in_s, null);
			mViewArray = parseXML(parser);
		} finally {
			in_s.close();
		}
		
		} catch (XmlPullParserException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		}
		return mViewArray;
	}
	
	/**
	 * Both files share one parser, pointed at each stream in turn with setInput. If the tile file
	 * fails, the settings file is not read, because both reads sit in one try block.
	 */
	public void loadHomeAppsAndSettings(String fileName) {
		try {
			XmlPullParserFactory pullParserFactory;
				pullParserFactory = XmlPullParserFactory.newInstance();
			
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			InputStream in_s = mLauncher.openFileInput(fileName + ".xml");
			try {
				parser.setInput(in_s, null);
				parseXML(parser);
			} finally {
				in_s.close();
			}
			
			InputStream in_t = mLauncher.openFileInput("settings" + fileName + ".xml");
			try {
				parser.setInput(in_t, null);
				parseSettingsXML(parser);
			} finally {
				in_t.close();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void parseSettingsXML(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		int eventType = parser.getEventType();
		// Uses the field directly, so the constructor must have set it first.
		SharedPreferences prefs = mSharedPreferences;
		SharedPreferences.Editor editor = prefs.edit();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType){
			
			case XmlPullParser.START_TAG:
				String name = parser.getName().toString();
				
				if (name.equals("tileSize")) {
					
					// Numeric settings are parsed as integers but stored as floats, so readers
					// must use getFloat for these keys.
					editor.putFloat("tileSize", Integer.valueOf(parser.nextText()));
				}
				else if (name.equals("rowPort")) {
					
					editor.putFloat("rowPort", Integer.valueOf(parser.nextText()));
				}
				else if (name.equals("rowLand")) {
					
					editor.putFloat("rowLand", Integer.valueOf(parser.nextText()));
				}
				else if (name.equals("themeColorString")) {
					
					String theme = parser.nextText();
					// The string "null" means unset, and the existing preference is kept.
					if (!theme.equals("null"))
						editor.putString("themeColorString", theme);
				}
				else if (name.equals("menuColorString")) {
					
					String menu = parser.nextText();
					if (!menu.equals("null"))
						editor.putString("menuColorString", menu);
				}
				else if (name.equals("desktopIntent")) {
					
					String deskIntent = parser.nextText();
					// The intent is also parsed into mDesktopIntent right away; a URI that fails
					// to parse is still saved to preferences.
					if (!deskIntent.equals("null")){
						
						editor.putString("desktopIntent", deskIntent);
						
						try {
							mDesktopIntent = Intent.parseUri(deskIntent, 0);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
					
				}
				else if (name.equals("customThemeColor")) {
					editor.putInt("customThemeColor", Integer.valueOf(parser.nextText()));
				}
				else if (name.equals("customThemeColorBG")) {
					editor.putInt("customThemeColorBG", Integer.valueOf(parser.nextText()));
				}
				
				
				break;
			case XmlPullParser.END_TAG:
				String name2 = parser.getName();
				// Edits are committed only at the closing settings tag, so a file without one, or
				// one that fails earlier, writes nothing.
				if (name2.equalsIgnoreCase("settings")){
					
					editor.commit();
				}
				break;
				
				
			}
			eventType = parser.next();
			
		}

	}
	
	/**
	 * Each tile element opens a new AppLayout, child elements fill it while it is current, and the
	 * closing tile tag appends it. folderSize and i track folder entries: folderListSize N sets
	 * folderSize to N-1 and i to 0, and entries must be named folder0, folder1 and so on, in
	 * order. With N = 3, folder0, folder1 and folder2 take folderSize from 2 down to -1, after
	 * which further folder entries are ignored.
	 */
	private ArrayList<AppLayout> parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		ArrayList<AppLayout> mViewArray = new ArrayList<AppLayout>();
		AppLayout thisAppLayout = null;
		int eventType = parser.getEventType();
		int folderSize = 0;
		int i = 0;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType){

			case XmlPullParser.START_TAG:
				String name = parser.getName().toString();
				if (name.equals("tile")) {
					
					int appType = Integer.valueOf(parser.getAttributeValue(null, "appType"));
					int tileSize = Integer.valueOf(parser.getAttributeValue(null, "tileSize"));
					thisAppLayout = new AppLayout(mLauncher, appType, tileSize);
				}
				else if (thisAppLayout != null){
					// Checked first, so folder entries take priority; an entry whose number is not
					// the expected i falls through and matches none of the branches below.
					if (folderSize > -1 && name.equals("folder" + String.valueOf(i))) {
						
						String pack1 = parser.nextText();
						for (int o = 0; o < mApplications.size(); o++) {
							
							// A package equal to the last entry is not added again, so consecutive
							// duplicates collapse while repeats further apart remain.
							if (pack1.equals(mApplications.get(o).appPackage)) {
								if (thisAppLayout.folderList.size() < 0)
									continue;
								else if (thisAppLayout.folderList.size() == 0)
									thisAppLayout.folderList.add(mApplications.get(o));
								else if (!thisAppLayout.folderList.get(thisAppLayout.folderList.size()-1).appPackage.equals(pack1))
									thisAppLayout.folderList.add(mApplications.get(o));
							}
						}
						folderSize--;
						i++;
					}
					else if (name.equals("appName")) {
						
						String thisName = parser.nextText();
						// The literal "null" leaves the name already on the AppLayout in place.
						if (!thisName.equals("null"))
							thisAppLayout.appName = thisName;
					}
					else if (name.equals("tileColor")) {
						
						thisAppLayout.tileColor = parser.nextText();
					}
					else if (name.equals("animationName")) {
						
						thisAppLayout.animationName = Integer.valueOf(parser.nextText());
					}
					else if (name.equals("appWidgetId")) {
						
						thisAppLayout.appWidgetId = Integer.valueOf(parser.nextText());
					}
					else if (name.equals("customColor")) {
						
						thisAppLayout.customColor = Integer.valueOf(parser.nextText());
					}
					else if (name.equals("imagePath")) {
						
						String imagePath = parser.nextText();
						// As with appName, "null" leaves the current image path unchanged.
						if (!imagePath.equals("null"))
							thisAppLayout.imagePath = imagePath;
					}
					else if (name.equals("isAnimated")) {
						
						String boolString = parser.nextText();
						// Any text other than exactly "true" sets false; the same rule applies to
						// the flags below.
						if (boolString.equals("true"))
							thisAppLayout.isAnimated = true;
						else
							thisAppLayout.isAnimated = false;
					}
					else if (name.equals("useImage")) {
						
						String boolString = parser.nextText();
						if (boolString.equals("true"))
							thisAppLayout.useImage = true;
						else
							thisAppLayout.useImage = false;
					}
					else if (name.equals("systemImage")) {
						
						String boolString = parser.nextText();
						if (boolString.equals("true"))
							thisAppLayout.systemImage = true;
						else
							thisAppLayout.systemImage = false;
					}
					else if (name.equals("usesIconPack")) {
						
						thisAppLayout.usesIconPack = parser.nextText().equals("true");
					}
					else if (thisAppLayout.appType == TYPE_SHORTCUT && name.equals("shortcutIntent")) {
						
						// A URI that fails to parse is printed and leaves shortcutIntent
						// unchanged; TYPE_DESKTOP tiles are handled the same way below.
						try {
							String shortcutString = parser.nextText();
							if (!shortcutString.equals("null")) {
								thisAppLayout.shortcutIntent = Intent.parseUri(shortcutString, 0);
							}
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
					else if (thisAppLayout.appType == TYPE_SHORTCUT && name.equals("shortcutImagePath")) {
						
						thisAppLayout.shortcutImagePath = parser.nextText();
					}
					else if (thisAppLayout.appType == TYPE_DESKTOP && name.equals("shortcutIntent")) {
						
						try {
							String shortcutString = parser.nextText();
							if (!shortcutString.equals("null")) {
								thisAppLayout.shortcutIntent = Intent.parseUri(shortcutString, 0);
							}
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
					else if (thisAppLayout.appType != TYPE_WIDGET && name.equals("iconStyle")) {
						
						thisAppLayout.iconStyle = Integer.valueOf(parser.nextText());
					}
					else if (name.equals("packageName") && (thisAppLayout.appType == TYPE_APP || thisAppLayout.appType == TYPE_SHORTCUT || thisAppLayout.appType == TYPE_DESKTOP)) {
						
						thisAppLayout.packageName = parser.nextText();
						
						// Only plain apps are linked to an installed application; the last
						// matching entry wins, and info stays unset if the package is not
						// installed.
						if (thisAppLayout.appType == TYPE_APP)
						for (int o = 0; o < mApplications.size(); o++) {
							
							String pack = mApplications.get(o).appPackage.trim();
							if (thisAppLayout.packageName.equals(pack)) {
								
								thisAppLayout.info = mApplications.get(o);
							}
						}
					}
					else if (name.equals("folderListSize") && thisAppLayout.appType == TYPE_FOLDER) {
						
						String tempFolderSize = parser.nextText();
						// Also creates the folder list if the AppLayout has none, so the folder
						// entries that follow have a list to go into.
						folderSize = Integer.valueOf(tempFolderSize) - 1;
						i=0;
						if (thisAppLayout.folderList == null)
							thisAppLayout.folderList = new ArrayList<ApplicationInfo>();
					}
					
				}
				break;

			case XmlPullParser.END_TAG:
				String name2 = parser.getName();
				if (name2.equalsIgnoreCase("tile") && thisAppLayout != null){
					// Tiles are appended in document order, which becomes the order of the
					// returned list.
					mViewArray.add(thisAppLayout);
					Log.e("AppData", thisAppLayout.appName + " added from data");
				}
				break;

			}

			eventType = parser.next();

		}
		
		return mViewArray;
	}
	
	/**
	 * These return zero until setTileSize has been called.
	 */
	public int getTileMultiplier() {
		return mMultiplier;
	}
	
	public int getTileSmallSize() {
		return mSmallSize;
	}
	
	public int getTileLargeSize() {
		return mLargeSize;
	}
	
    /**
     * Stores the three values together; nothing in this class derives them.
     */
    public void setTileSize(int small, int large, int plier) {
    	mSmallSize = small;
    	mLargeSize = large;
    	mMultiplier = plier;
    }
	
}
