/*
 * Drives the launcher's slide-in quick panels on an Androse or Desktop activity: a quick bar with
 * clock, battery and Wi-Fi icons, a settings panel, tile and personalization panels, a theme color
 * grid and a search panel. Each show method sets one visibility flag, fills its panel and starts a
 * slide, and every close method first runs closeMenu, which clears the flags and unregisters the
 * battery receiver that showQuickMenu registers. Search runs through a TextWatcher that rebuilds
 * the shared searchList from the application list and contactList, and getContactTask refills
 * contactList each time the search panel opens.
 */
package com.zenranix.quickmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Parcelable;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.android.home.Androse;
import com.example.android.home.ApplicationInfo;
import com.example.android.home.Launcher;
import com.example.android.home.SettingsActivity;
import com.example.android.home.UserPrefFragment;
import com.norvelin.androse.R;
import com.zenranix.androse.CustomDialog;
import com.zenranix.androse.FastBitmapDrawable;
import com.zenranix.androse.ThemeColor;
import com.zenranix.desktop.Desktop;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The instance is tied to one activity for its whole life and looks views up by id on each call,
 * so the activity's layout must be inflated before construction; the constructor treats any
 * activity that is not Androse as a Desktop and casts it so in the search watcher.
 */
public class QuickMenu {
	//Handles the Quick menu for the Androse Launcher

	Activity mActivity;
	/**
	 * Created lazily by getBattery and reused afterwards; getBattery registers it and
	 * removeBatteryReceiver, reached from every close method through closeMenu, unregisters it.
	 */
	BroadcastReceiver batteryReceiver;
	/**
	 * SharedPreferences file where the color grid stores the chosen theme under the key
	 * themeColorString, opened with mode 0 (private).
	 */
	private final String PREFS_NAME = "MyPrefsFile"; //SharedPreferences Filename
	/**
	 * searchList is the one list backing AppsListArrayAdapter; the watcher clears and refills this
	 * same object instead of replacing it, so an adapter already holding it shows each rebuild
	 * after notifyDataSetChanged. contactList is filled by getContactTask and only read by the
	 * watcher.
	 */
	public ArrayList<SearchItem> searchList, contactList;
	/**
	 * Theme manager taken from the application object; its menu color paints each panel background
	 * and its start color tints the start icon.
	 */
	ThemeColor mThemeColor;
	/**
	 * Panel state: each show method sets exactly one of these to true and the other five to false,
	 * and closeMenu sets all six to false; hideSearchMenu leaves them untouched.
	 */
	public boolean quickVisible = false, colorVisible = false, settingsVisible = false, personalizeVisible = false, searchVisible = false, tilesVisible = false;
	/**
	 * Loaded from animation resources in loadAnimations; the same instances are started on several
	 * views.
	 */
	public Animation fadeIn, fadeOut, fadeSlide;
    /**
     * Built once in loadAnimations and shared by quick bar items, so views started with the same
     * instance move in step.
     */
    TranslateAnimation BGslide, searchSlide, themeSettingSlide, settingSlide;
	/**
	 * Last battery level the receiver stored; 0 until the receiver first runs, and -1 if a
	 * broadcast lacks the level extra. getBatteryStrength buckets it and the settings panel shows
	 * it as text.
	 */
	int batteryPercentage;
	/**
	 * Bar count 0 to 5 for the Wi-Fi icon; kept as a field, so it holds its previous value when no
	 * scan result matches the connected access point.
	 */
	private int signalStrength = 0;
	/**
	 * Set by the receiver when the plug extra reports AC or USB power; selects the _charging
	 * variant of the battery icon name.
	 */
	boolean batteryCharging;


	//Constructor
	public QuickMenu(Activity activity){
		// Order of steps: setupViews and the search list setup look views up immediately, and
		// mThemeColor is only needed later by the show methods, so it is fetched after them.
		mActivity = activity;
		//setup the listeners
		setupViews();
		//create and setup the default search list
		if(mActivity instanceof Androse){
			// Androse keeps its application list in a static field and Desktop in an instance
			// field, so each gets its own watcher; only one watcher is added per QuickMenu.
			initAndroseSearchList();
		} else{
			initDesktopSearchList();
		}
        // The application object must be a Launcher for this cast to succeed.
        Launcher launcher = ((Launcher)mActivity.getApplicationContext());
 		mThemeColor = launcher.getAppData().getThemeColorManager();
		// Builds the slide and fade animations that showQuickMenu, showThemeSettings and
		// closeQuick start later.
		loadAnimations();
		setupTouchListeners();
	}
	
	/**
	 * Wires handlers that do not depend on which panel is open: the search mode spinner, the Wi-Fi
	 * and battery shortcuts, the clear button and the long press on the quick bar's theme settings
	 * item.
	 */
	private void setupViews(){
        final Spinner mSearchSpinner = (Spinner) mActivity.findViewById(R.id.search_spinner); //Setup as str since it has to support other languages

        // The mode is chosen by the selected item's text, either the literal Google or the
        // localized apps, everything and contacts strings; an item matching none of them leaves
        // the current hint and key listener in place.
        mSearchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if(mSearchSpinner.getSelectedItem().toString().equals("Google"))
					selectGoogle();
				else if(mSearchSpinner.getSelectedItem().toString().equals(mActivity.getResources().getString(R.string.apps)))
					selectApps();
				else if(mSearchSpinner.getSelectedItem().toString().equals(mActivity.getResources().getString(R.string.everything)))
					selectEverything();
				else if(mSearchSpinner.getSelectedItem().toString().equals(mActivity.getResources().getString(R.string.contacts)))
					selectContacts();
			}
						@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			
			}
			
		});
		
		View wifiSettings = mActivity.findViewById(R.id.wifi_settings); //In quick settings menu, this is the wifi icon list. Takes user to available wifi networks
		wifiSettings.setOnClickListener(
			new OnClickListener(){
				@Override
					public void onClick(View v){
					// Closing the settings panel first also resets the flags and unregisters the
					// battery receiver before the system screen opens.
					closeThemeSettings();
					Intent i = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
					mActivity.startActivity(i);
				}
			});
		View battery = mActivity.findViewById(R.id.battery_outer);//Opens battery settings (in some devices this goes to the battery percentage meter)
		battery.setOnClickListener(
			new OnClickListener(){
				@Override
					public void onClick(View v) {
					closeThemeSettings();
                    Intent intentBatteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                    mActivity.startActivity(intentBatteryUsage);

				}
			});
		View clear = mActivity.findViewById(R.id.clear_search);
		clear.setOnClickListener(
			new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Setting empty text fires the search watcher, and an empty field makes it
					// clear searchList, so the results empty as well.
					EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
					inputSearch.setText("");	
				}
			});	
			
	    View quickThemeSetting = mActivity.findViewById(R.id.quickbar_menu).findViewById(R.id.themesettings);
        quickThemeSetting.setOnLongClickListener(
            new OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    // True only when the Androse bind dialog was shown; on any other activity the
                    // long press is left unconsumed.
                    boolean click = false;
                    if(mActivity instanceof Androse){
                        ((Androse)mActivity).showDesktopBindDialog();
                        click = true;
                    }
                    return click;
                }
            }
        );
		
	}
	
	 /**
	  * Adds a TextWatcher that rebuilds the results on every edit. The adapter and item listeners
	  * are created inside it, on demand, because closeSearchMenu detaches the adapter and the next
	  * edit must attach one again.
	  */
	 public void initAndroseSearchList(){
		final EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
		inputSearch.addTextChangedListener(new TextWatcher() {
			// Counters that cap contacts and apps at five each in Everything mode; they are reset
			// at the start of that branch on each edit.
			int contactNumber = 0, appNumber = 0;
			// Looked up once when the watcher is created and reused on every keystroke.
			Spinner mSearchSpinner = (Spinner) mActivity.findViewById(R.id.search_spinner);
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				Log.e("Quick", "SelectedItem: " + mSearchSpinner.getSelectedItem().toString());
				// After the first edit the same list object is cleared and reused, which keeps any
				// adapter already wrapping it in sync.
				if(searchList == null)
					searchList = new ArrayList<SearchItem>();
				else
					searchList.clear();
				final ListView allAppsList = (ListView) mActivity.findViewById(R.id.apps_listview);
				// An adapter is created only when the ListView has none: on the first edit, and
				// again after closeSearchMenu sets it to null.
				if(allAppsList.getAdapter() == null){
					AppsListArrayAdapter adapter = new AppsListArrayAdapter(searchList);
					allAppsList.setAdapter(adapter);
				}
				// Listeners are installed once and survive adapter resets, since closeSearchMenu
				// clears only the adapter.
				if(allAppsList.getOnItemClickListener() == null){
					//need to create a listener here
					allAppsList.setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AppsListArrayAdapter adapter = (AppsListArrayAdapter) allAppsList.getAdapter();
							SearchItem gridItem = adapter.getItem(position);                                                                        
							// App and contact rows launch their stored intent through the
							// activity; a SEARCH row runs searchGoogle, which reads the field's
							// original text rather than this row's lowercased name.
							if(gridItem.type == SearchItem.APP){
								((Androse)mActivity).startActivitySafely(gridItem.getIntent());
							} else if(gridItem.type == SearchItem.SEARCH){
                                searchGoogle();
							} else if(gridItem.type == SearchItem.CONTACT){
								((Androse)mActivity).startActivitySafely(gridItem.getIntent());
							}	
						}
					});
				}
				if(allAppsList.getOnItemLongClickListener() == null){ //Listener is needed to allow the application to be pinned to start menu.
					allAppsList.setOnItemLongClickListener(new OnItemLongClickListener(){
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							SearchItem gridItem = (SearchItem) allAppsList.getAdapter().getItem(position);
							// Only APP rows store their info and open the pin dialog, but the
							// handler returns true for every row, so a long press never also fires
							// the item click.
							if(gridItem.type == SearchItem.APP){
				    			((Androse)mActivity).setSavedInfo(gridItem.getInfo()); //Set the mSavedInfo to the item clicked
					        	final CustomDialog customizeDialog =  new CustomDialog(mActivity, R.layout.pin_add_selector); //Creates the dialog to pin the app
								customizeDialog.show();
							}
							return true;
						}
					});	
	    		}
				// Matching is a case-insensitive substring test on titles and names, e.g. typing
				// Ma matches both Maps and Gmail because gmail contains ma.
				String text = inputSearch.getText().toString().toLowerCase();
				// Apps mode lists every application whose title contains the text, in the order of
				// Androse.mApplications, with no cap.
				if(mSearchSpinner.getSelectedItem().toString().equals(mActivity.getResources().getString(R.string.apps)) && Androse.mApplications != null){	
	    			for(int i = 0; i<Androse.mApplications.size(); i++){
					    if(Androse.mApplications.get(i).title.toString().toLowerCase().contains(text)){
					    	SearchItem item = new SearchItem(SearchItem.APP);
					    	ApplicationInfo info = Androse.mApplications.get(i);
					    	item.setIntent(info.intent);
					    	item.setIcon(info.getDrawable());
					    	item.setName(info.getName());
	    					item.setInfo(info);
							searchList.add(item);
					    }
	    				
	    			}
				} else if (mSearchSpinner.getSelectedItem().toString().equals(mActivity.getResources().getString(R.string.everything)) && Androse.mApplications != null){
    				//Add the default google search
    				SearchItem item = new SearchItem(SearchItem.SEARCH);
    				// This row's name is the lowercased text; selecting it runs searchGoogle on
    				// the field itself.
    				item.setIcon(mActivity.getResources().getDrawable(R.drawable.icon_20));
    				item.setName(text);
    				searchList.add(item);
	    			// Everything mode: the search row first, then at most five contacts and five
	    			// apps. Each cap is checked after an item is handled, so with eight matching
	    			// contacts the loop stops after the fifth, taking them in contactList's sorted
	    			// order.
	    			appNumber = contactNumber = 0;
	    			//Add Contacts
	    			for(int i = 0; i<contactList.size(); i++){
    					SearchItem item1 = contactList.get(i);
    					if(item1.getName().toString().toLowerCase().contains(text)){
    						searchList.add(item1);
    						contactNumber++;
    					}
    					if(contactNumber == 5)
    						break;
    				}
	    			//Add Apps
	    			for(int i = 0; i<Androse.mApplications.size(); i++){
					    if(Androse.mApplications.get(i).title.toString().toLowerCase().contains(text)){
					    	SearchItem item2 = new SearchItem(SearchItem.APP);
					    	ApplicationInfo info = Androse.mApplications.get(i);
					    	item2.setIntent(info.intent);
					    	item2.setIcon(info.getDrawable());
					    	item2.setInfo(info);
					    	item2.setName(info.getName());
					    	searchList.add(item2);
					    	appNumber++;
					    }
					    if(appNumber == 5)
					    	break;
					}
	    			
	    		} else if(mSearchSpinner.getSelectedItem().toString().equals(mActivity.getResources().getString(R.string.contacts)) && Androse.mApplications != null){
					for(int i = 0; i<contactList.size(); i++){
						SearchItem item1 = contactList.get(i);
    					if(item1.getName().toString().toLowerCase().contains(text)){
    						searchList.add(item1);
    					}
    					
					}
	    			
	    		} else if(mSearchSpinner.getSelectedItem().toString().equals("Google")){
	    			// Google mode shows a single row carrying the typed text.
	    			SearchItem item3 = new SearchItem(SearchItem.SEARCH);
    				item3.setIcon(mActivity.getResources().getDrawable(R.drawable.icon_20));
    				item3.setName(text);
    				searchList.add(item3);
	    		}
				// An empty field discards whatever the branch added; otherwise an empty text would
				// match every name, since every string contains the empty string.
				if(inputSearch.length() == 0)
					searchList.clear();
				
				//Tell the adapter to update.
		    	AppsListArrayAdapter adapter =(AppsListArrayAdapter) allAppsList.getAdapter();
				// The adapter holds searchList itself, so this redraw shows the rebuilt contents.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			    
				
			}
		});
	}
				
	/**
	 * Same flow as initAndroseSearchList, but the application list, startActivitySafely and
	 * setSavedInfo all come from the Desktop activity's instance members.
	 */
	public void initDesktopSearchList(){
		final EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
		inputSearch.addTextChangedListener(new TextWatcher() {
			int contactNumber = 0, appNumber = 0;
			Spinner mSearchSpinner = (Spinner) mActivity.findViewById(R.id.search_spinner);
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				Log.e("Quick", "SelectedItem: " + mSearchSpinner.getSelectedItem().toString());
				if(searchList == null)
					searchList = new ArrayList<SearchItem>();
				else
					searchList.clear();
				final ListView allAppsList = (ListView) mActivity.findViewById(R.id.apps_listview);
				if(allAppsList.getAdapter() == null){
					AppsListArrayAdapter adapter = new AppsListArrayAdapter(searchList);
					allAppsList.setAdapter(adapter);
				}
				if(allAppsList.getOnItemClickListener() == null){
					//need to create a listener here
					allAppsList.setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AppsListArrayAdapter adapter = (AppsListArrayAdapter) allAppsList.getAdapter();
							SearchItem gridItem = adapter.getItem(position);                                                                        
							// Apps and contacts launch through Desktop.startActivitySafely; a
							// SEARCH row reruns the query from the field's text.
							if(gridItem.type == SearchItem.APP){
								((Desktop)mActivity).startActivitySafely(gridItem.getIntent());
							} else if(gridItem.type == SearchItem.SEARCH){
                                searchGoogle();
							} else if(gridItem.type == SearchItem.CONTACT){
								((Desktop)mActivity).startActivitySafely(gridItem.getIntent());
							}	                	                 
						}
					});
				}
				if(allAppsList.getOnItemLongClickListener() == null){ //Listener is needed to allow the application to be pinned to start menu.
					allAppsList.setOnItemLongClickListener(new OnItemLongClickListener(){
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							SearchItem gridItem = (SearchItem) allAppsList.getAdapter().getItem(position);
							if(gridItem.type == SearchItem.APP){
								((Desktop)mActivity).setSavedInfo(gridItem.getInfo()); //Set the mSavedInfo to the item clicked
					        	final CustomDialog customizeDialog =  new CustomDialog(mActivity, R.layout.pin_add_selector); //Creates the dialog to pin the app
								customizeDialog.show();
							}
							return true;
						}
					});	
	    		}
				String text = inputSearch.getText().toString().toLowerCase();
				// mApplications is read through the Desktop cast on every access, so each
				// keystroke uses the activity's current list.
				if(mSearchSpinner.getSelectedItem().toString().equals(mActivity.getResources().getString(R.string.apps)) && ((Desktop)mActivity).mApplications != null){	
	    			for(int i = 0; i<((Desktop)mActivity).mApplications.size(); i++){
					    if(((Desktop)mActivity).mApplications.get(i).title.toString().toLowerCase().contains(text)){
					    	SearchItem item = new SearchItem(SearchItem.APP);
					    	ApplicationInfo info = ((Desktop)mActivity).mApplications.get(i);
					    	item.setIntent(info.intent);
					    	item.setIcon(info.getDrawable());
					    	item.setName(info.getName());
	    					item.setInfo(info);
							searchList.add(item);
					    }
	    				
	    			}
				} else if (mSearchSpinner.getSelectedItem().toString().equals(mActivity.getResources().getString(R.string.everything)) && ((Desktop)mActivity).mApplications != null){
    				//Add the default google search
    				SearchItem item = new SearchItem(SearchItem.SEARCH);
    				item.setIcon(mActivity.getResources().getDrawable(R.drawable.icon_20));
    				item.setName(text);
    				searchList.add(item);
	    			// Counters restart on each edit, so the five-item caps apply per keystroke and
	    			// not across edits.
	    			appNumber = contactNumber = 0;
	    			//Add Contacts
	    			for(int i = 0; i<contactList.size(); i++){
    					SearchItem item1 = contactList.get(i);
    					if(item1.getName().toString().toLowerCase().contains(text)){
    						searchList.add(item1);
    						contactNumber++;
    					}
    					if(contactNumber == 5)
    						break;
    				}
	    			//Add Apps
	    			for(int i = 0; i<((Desktop)mActivity).mApplications.size(); i++){
					    if(((Desktop)mActivity).mApplications.get(i).title.toString().toLowerCase().contains(text)){
					    	SearchItem item2 = new SearchItem(SearchItem.APP);
					    	ApplicationInfo info = ((Desktop)mActivity).mApplications.get(i);
					    	item2.setIntent(info.intent);
					    	item2.setIcon(info.getDrawable());
					    	item2.setInfo(info);
					    	item2.setName(info.getName());
					    	searchList.add(item2);
					    	appNumber++;
					    }
					    if(appNumber == 5)
					    	break;
					}
	    			
	    		} else if(mSearchSpinner.getSelectedItem().toString().equals(mActivity.getResources().getString(R.string.contacts)) && ((Desktop)mActivity).mApplications != null){
					for(int i = 0; i<contactList.size(); i++){
						SearchItem item1 = contactList.get(i);
    					if(item1.getName().toString().toLowerCase().contains(text)){
    						searchList.add(item1);
    					}
    					
					}
	    			
	    		} else if(mSearchSpinner.getSelectedItem().toString().equals("Google")){
	    			SearchItem item3 = new SearchItem(SearchItem.SEARCH);
    				item3.setIcon(mActivity.getResources().getDrawable(R.drawable.icon_20));
    				item3.setName(text);
    				searchList.add(item3);
	    		}
				// Same empty-field rule as the Androse watcher: clearing the text always leaves no
				// rows.
				if(inputSearch.length() == 0)
					searchList.clear();
				
				//Tell the adapter to update.
		    	AppsListArrayAdapter adapter =(AppsListArrayAdapter) allAppsList.getAdapter();
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			    
				
			}
		});
	}
	
	
	
	
	/**
	 * Switching modes replaces the field's key listener; in Google mode Enter runs the search
	 * right away instead of only closing the keyboard.
	 */
	public void selectGoogle(){
		final EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
        inputSearch.setHint(mActivity.getResources().getString(R.string.search_google));
		inputSearch.setOnKeyListener(new OnKeyListener(){
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                // Only the key-down half of Enter acts, and returning true consumes it, so one
	                // press runs one search.
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
	                    searchGoogle();
	                    return true;
	                }
	                return false;
	            }
			});
		InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputSearch, 0);
	}

    /**
     * Builds the search URL from the field's raw text, percent-encoded by Uri.encode, so red apple
     * becomes q=red%20apple; an empty field does nothing.
     */
    public void searchGoogle(){
        EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
        String uri = "https://www.google.com/search?q=";
        String query = inputSearch.getText().toString();
        uri += Uri.encode(query);
        if(!query.isEmpty()){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Closing the panel before the browser starts also clears the field, hides the
            // keyboard and unregisters the battery receiver.
            closeSearchMenu();
            mActivity.startActivity(browserIntent);
        }
    }
	/**
	 * In Apps mode Enter only hides the keyboard and drops focus; results are already live through
	 * the TextWatcher, so there is nothing to submit.
	 */
	public void selectApps(){
		EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
        inputSearch.setHint(mActivity.getResources().getString(R.string.search_apps));
		// Captured as final so the anonymous listener can clear focus on this same field.
		final EditText finalView = inputSearch;
		
		inputSearch.setOnKeyListener(new OnKeyListener(){
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
	                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//Hide keyboard
			            finalView.clearFocus();
	                    return true;
	                }
	                return false;
	            }
			});
		InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputSearch, 0);
		}
	/**
	 * Same Enter handling as selectApps, with the contacts hint.
	 */
	public void selectContacts(){
		EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
        inputSearch.setHint(mActivity.getResources().getString(R.string.search_contacts));
		final EditText finalView = inputSearch;
		
		inputSearch.setOnKeyListener(new OnKeyListener(){
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
	                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//Hide keyboard
			            finalView.clearFocus();
	                    return true;
	                }
	                return false;
	            }
			});
		InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputSearch, 0);
		}
	
	/**
	 * Same Enter handling as selectApps, with the everything hint.
	 */
	public void selectEverything(){
		EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
        inputSearch.setHint(mActivity.getResources().getString(R.string.search_everything));
		final EditText finalView = inputSearch;
		
		inputSearch.setOnKeyListener(new OnKeyListener(){
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
	                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//Hide keyboard
			            finalView.clearFocus();
	                    return true;
	                }
	                return false;
	            }
			});
		InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputSearch, 0);
		}
	
	/**
	 * Adds press feedback only; the views' click handlers are set elsewhere and still run because
	 * both listeners return false.
	 */
	private void setupTouchListeners(){
		// Read once so each listener can choose setBackground, available from Jelly Bean (API 16),
		// or the older setBackgroundDrawable.
		final int sdk = android.os.Build.VERSION.SDK_INT;
		//Setup onTouch effect for quick menu
		OnTouchListener QuickTouchListener = new OnTouchListener() {	
		    // Returning false leaves the touch unconsumed, so the view's own click and long-click
		    // handlers still fire after the highlight.
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		                    v.setBackgroundColor(mActivity.getResources().getColor(R.color.button_bg));
		                    break;
		            }
		            case MotionEvent.ACTION_UP: 
		            	if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		            		// Setting null removes the whole background, not only the highlight
		            		// added on press.
		            		v.setBackgroundDrawable(null);
		            	}else {
		            		v.setBackground(null);
		            	}
		            	break;
		        }
		        return false;
		    }
		};
		// The four quick bar buttons share this one listener; it keeps no state of its own.
		View quick = mActivity.findViewById(R.id.quickbar_menu);
		View quickSearch = quick.findViewById(R.id.search);
		View quickSetting = quick.findViewById(R.id.setting);
		View quickThemeSetting = quick.findViewById(R.id.themesettings);
		View quickShare = quick.findViewById(R.id.share);
		quickSearch.setOnTouchListener(QuickTouchListener);
		quickSetting.setOnTouchListener(QuickTouchListener);
		quickThemeSetting.setOnTouchListener(QuickTouchListener);
		quickShare.setOnTouchListener(QuickTouchListener);
		
		OnTouchListener TextTouchListener = new OnTouchListener() {		
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		                    int color = mActivity.getResources().getColor(android.R.color.white);
		                    // White at alpha 77 of 255, about 30 percent opacity; the cast below
		                    // requires every view given this listener to be a RelativeLayout.
		                    int newColor = Color.argb(77, Color.red(color), Color.green(color), Color.blue(color));
		                    ((RelativeLayout)v).setBackgroundColor(newColor);
		                    break;
		            }
		            case MotionEvent.ACTION_UP: 
		            	if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		            		v.setBackgroundDrawable(null);
		            	}else {
		            		v.setBackground(null);
		            	}
		            	break;
		        }
		        return false;
		    }
		};
		
		View batteryOuter = mActivity.findViewById(R.id.battery_outer);
		batteryOuter.setOnTouchListener(TextTouchListener);
		View wifiToggle = mActivity.findViewById(R.id.wifi_settings);
		wifiToggle.setOnTouchListener(TextTouchListener);

		// Rows of the settings, tile edit and personalization panels all get the translucent white
		// highlight.
		View themesettings = mActivity.findViewById(R.id.quicksettings_menu);
		RelativeLayout personalize = (RelativeLayout) themesettings.findViewById(R.id.personalize);
		personalize.setOnTouchListener(TextTouchListener);
		RelativeLayout setlist = (RelativeLayout) themesettings.findViewById(R.id.set_list);
		RelativeLayout store = (RelativeLayout) themesettings.findViewById(R.id.store);
		RelativeLayout tiles = (RelativeLayout) themesettings.findViewById(R.id.tiles);
		RelativeLayout appsetting = (RelativeLayout) themesettings.findViewById(R.id.appsettings);
		RelativeLayout rate = (RelativeLayout) themesettings.findViewById(R.id.rate);
		RelativeLayout systemSettings = (RelativeLayout) themesettings.findViewById(R.id.system_settings);
		systemSettings.setOnTouchListener(TextTouchListener);
		setlist.setOnTouchListener(TextTouchListener);
		appsetting.setOnTouchListener(TextTouchListener);
		rate.setOnTouchListener(TextTouchListener);
		tiles.setOnTouchListener(TextTouchListener);
		store.setOnTouchListener(TextTouchListener);
		
		View quickTiles = mActivity.findViewById(R.id.quickedit_menu);
		RelativeLayout editTileSize = (RelativeLayout) quickTiles.findViewById(R.id.edit_size);
		RelativeLayout editRows = (RelativeLayout) quickTiles.findViewById(R.id.edit_rows);
		editTileSize.setOnTouchListener(TextTouchListener);
		editRows.setOnTouchListener(TextTouchListener);
		View quickPers = mActivity.findViewById(R.id.quickpersonalization_menu);
		RelativeLayout color = (RelativeLayout) quickPers.findViewById(R.id.color);
		RelativeLayout wallpaper = (RelativeLayout) quickPers.findViewById(R.id.wallpaper);
		color.setOnTouchListener(TextTouchListener);
		wallpaper.setOnTouchListener(TextTouchListener);


	}
	
	public void loadAnimations(){ //All Animations for menus
		// Each slide moves from 100 pixels right to its place; the rising durations, 225 to 305
		// ms, make the background land first and the buttons follow one after another.
		BGslide = new TranslateAnimation(100,0,0,0);              
        searchSlide = new TranslateAnimation(100,0,0,0);           
        themeSettingSlide = new TranslateAnimation(100,0,0,0);           
        settingSlide = new TranslateAnimation(100,0,0,0);
        BGslide.setDuration(225);              
        searchSlide.setDuration(265);           
        themeSettingSlide.setDuration(285);           
        settingSlide.setDuration(305); 
		fadeIn = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.fade_in);
		fadeSlide = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.fade_slide);
		fadeOut = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.fade_out);
	}
	/**
	 * Opens the system settings screen, then closes the settings panel so its flags and the
	 * battery receiver are reset.
	 */
	public void openSettings(){
		mActivity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		closeThemeSettings();
	}
	
	/**
	 * Only recolors the labels of the set list and tiles rows to grey; their listeners stay in
	 * place.
	 */
	public void hideAppList(){
		RelativeLayout list = (RelativeLayout) mActivity.findViewById(R.id.set_list);
		RelativeLayout tiles = (RelativeLayout) mActivity.findViewById(R.id.tiles);
		((TextView)list.findViewById(R.id.set_list_text)).setTextColor(mActivity.getResources().getColor(R.color.greycolor));
		((TextView)tiles.findViewById(R.id.tiles_text)).setTextColor(mActivity.getResources().getColor(R.color.greycolor));
	}
	public void hideRowMenu(){
		
	}
	/**
	 * Replaces the settings panel with the tile edit panel, sliding it in from 1000 pixels to the
	 * right over 265 ms.
	 */
	public void showTileSettings(){
		quickVisible = false;
		colorVisible = false;
		settingsVisible = false;
		personalizeVisible = false;
		searchVisible = false;
		tilesVisible = true;
		ImageView quickPersBG = (ImageView) mActivity.findViewById(R.id.quick_tile_settings_bg);
		quickPersBG.setImageDrawable(mThemeColor.getMenuColor());
		View settings = mActivity.findViewById(R.id.quicksettings_menu);
		settings.setVisibility(View.GONE);
		TranslateAnimation slidein = new TranslateAnimation(1000,0,0,0);   
        slidein.setDuration(265);           
 		mActivity.findViewById(R.id.quickedit_menu).startAnimation(slidein);
 		mActivity.findViewById(R.id.quickedit_menu).setVisibility(View.VISIBLE);
 	}
	/**
	 * Hides every quick bar item, shows the settings panel and refreshes its Wi-Fi and battery
	 * icons. It does not register the battery receiver; it reads the values the receiver last
	 * stored.
	 */
	public void showThemeSettings(){
		quickVisible = false;
		colorVisible = false;
		settingsVisible = true;
		personalizeVisible = false;
		searchVisible = false;
		tilesVisible = false;
		View themesettings = mActivity.findViewById(R.id.quicksettings_menu);
		ImageView quickSettingsBG = (ImageView) mActivity.findViewById(R.id.quick_settings_bg);
		quickSettingsBG.setImageDrawable(mThemeColor.getMenuColor());
		View quick = mActivity.findViewById(R.id.quickbar_menu);
		View quickTimeMenu = quick.findViewById(R.id.time_menu_quick);
		View quickThemeSetting = quick.findViewById(R.id.themesettings);
		View quickBG = quick.findViewById(R.id.quick_bg);
		View quickSearch = quick.findViewById(R.id.search);
		View quickShare = quick.findViewById(R.id.share);
		View quickSetting = quick.findViewById(R.id.setting);
		View closeQuick = quick.findViewById(R.id.close_quick);
		View searchtext = quick.findViewById(R.id.search_text);
		View sharetext = quick.findViewById(R.id.share_text);
		View settingstext = quick.findViewById(R.id.settings_text);
		View starttext = quick.findViewById(R.id.start_text);
		quickThemeSetting.setVisibility(View.GONE);
		quickBG.setVisibility(View.GONE);
		quickSearch.setVisibility(View.GONE);
		quickShare.setVisibility(View.GONE);
		quickSetting.setVisibility(View.GONE);
		quickTimeMenu.setVisibility(View.GONE);
		closeQuick.setVisibility(View.GONE);
		searchtext.setVisibility(View.GONE);
		sharetext.setVisibility(View.GONE);
		settingstext.setVisibility(View.GONE);
		starttext.setVisibility(View.GONE);
		themesettings.setVisibility(View.VISIBLE);
		TranslateAnimation slidein = new TranslateAnimation(1000,0,0,0);	
		TranslateAnimation slideout = new TranslateAnimation(0,100,0,0);   
        slidein.setDuration(265);  
        slideout.setDuration(265);         
 		themesettings.startAnimation(slidein);
		
		WifiManager wifi = (WifiManager)mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        quickTimeMenu.startAnimation(fadeOut);
        String wifiImagePath;
        Drawable d;
    	int state = wifi.getWifiState();
    	String wi;
    	// The icon name is wifi_ plus a 0 to 5 bar count when Wi-Fi is enabled, or wifi_off in any
    	// other state, including enabling and disabling.
    	if(state == WifiManager.WIFI_STATE_ENABLED){
    		List<ScanResult> results = wifi.getScanResults();
    		for(ScanResult result : results)
    		{
				// Only the scan result whose BSSID equals the connected access point's sets the
				// bars; if none matches, signalStrength keeps its previous value.
				if(result.BSSID.equals(wifi.getConnectionInfo().getBSSID()))
				{
					// calculateSignalLevel with 40 levels returns 0 to 39, and times 2.5 that
					// spans 0 to 97.5 in steps of 2.5, so every value falls in one band below.
					// Level 33 gives 82.5 and five bars, level 32 gives 80.0 and four, level 0
					// gives none.
					double percentage = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 40);
					percentage = percentage * 2.5;
					if(percentage >= 81 && percentage <= 100) {
						signalStrength = 5;
					} else if (percentage >= 61 && percentage <= 80) {
						signalStrength = 4;
					} else if (percentage >= 41 && percentage <= 60) {
						signalStrength = 3;
					} else if (percentage >= 21 && percentage <= 40) {
						signalStrength = 2;
					} else if (percentage >= 1 && percentage <= 20) {
						signalStrength = 1;
					} else if (percentage <= 0) {
						signalStrength = 0;
					}									
				}
    		}
			wi = Integer.toString(signalStrength);
			wifiImagePath = "drawable/wifi_" + wi;
			d = mActivity.getResources().getDrawable(R.drawable.wifi_5);
    	} else{
    		wifiImagePath = "drawable/wifi_off";
   		
    	}
    	// getIdentifier resolves the type/name string in this package and returns 0 when no such
    	// resource exists, in which case getDrawable throws; each generated name, wifi_0 to wifi_5
    	// and wifi_off, must exist as a drawable.
    	int wifiImageResource = mActivity.getResources().getIdentifier(wifiImagePath, null, mActivity.getPackageName());
    	Drawable currentWifiImage = mActivity.getResources().getDrawable(wifiImageResource);
    	// Example: 47 percent on USB power gives strength 5 and the name battery_5_charging; on
    	// battery it would be battery_5.
    	int batteryStrength = getBatteryStrength();
    	String bat = Integer.toString(batteryStrength);
    	String batteryImagePath;
    	if(batteryCharging){
		    batteryImagePath = "drawable/battery_" + bat + "_charging";
    	} else{
	        batteryImagePath = "drawable/battery_" + bat;
    	}
        int batteryImageResource = mActivity.getResources().getIdentifier(batteryImagePath, null, mActivity.getPackageName());
 		Drawable b = mActivity.getResources().getDrawable(batteryImageResource);
        RelativeLayout batteryOuter = (RelativeLayout) mActivity.findViewById(R.id.battery_outer);
        LinearLayout batteryContainer = (LinearLayout) batteryOuter.findViewById(R.id.battery_container);
 		ImageView batteryImage = (ImageView) batteryContainer.findViewById(R.id.battery_image);
        TextView batteryText = (TextView) batteryContainer.findViewById(R.id.battery_percentage);
  		// Shows the raw stored level, so it reads 0% before the receiver has run.
  		batteryText.setText(batteryPercentage + "%");       
 		batteryImage.setImageDrawable(b);
 		ImageView wifiSettings = (ImageView) mActivity.findViewById(R.id.wifi_settings_icon);
 		wifiSettings.setImageDrawable(currentWifiImage);
	}
	/**
	 * Replaces the settings panel with the personalization panel, sliding it in from 1000 pixels
	 * to the right over 265 ms.
	 */
	public void showPersonalizationMenu(){
		quickVisible = false;
		colorVisible = false;
		settingsVisible = false;
		personalizeVisible = true;
		searchVisible = false;
		tilesVisible = false;
		ImageView quickPersBG = (ImageView) mActivity.findViewById(R.id.personalize_settings_bg);
		quickPersBG.setImageDrawable(mThemeColor.getMenuColor());
		View settings = mActivity.findViewById(R.id.quicksettings_menu);
		settings.setVisibility(View.GONE);
		TranslateAnimation slidein = new TranslateAnimation(1000,0,0,0);	
		TranslateAnimation slideout = new TranslateAnimation(0,100,0,0);   
        slidein.setDuration(265);  
        slideout.setDuration(265);  
 		mActivity.findViewById(R.id.quickpersonalization_menu).startAnimation(slidein);
 		mActivity.findViewById(R.id.quickpersonalization_menu).setVisibility(View.VISIBLE);
	
	}
	public void showSearchMenu(){
		// Closing the quick bar also unregisters the battery receiver and clears the flags, which
		// are then set for the search panel below.
		if(quickVisible)
			closeQuick();
		// Contacts are reloaded on each opening; contactList stays empty until the task's
		// onPostExecute appends the sorted results, so searches typed before that find no
		// contacts.
		new getContactTask().execute((Void[]) null); //Setup the list async
		quickVisible = false;
		colorVisible = false;
		settingsVisible = false;
		personalizeVisible = false;
		searchVisible = true;
		tilesVisible = false;
		ImageView searchMenuBG = (ImageView) mActivity.findViewById(R.id.search_menu_bg);
		searchMenuBG.setImageDrawable(mThemeColor.getMenuColor());
		// The slide distance is the background's current width, so the panel enters from just past
		// its own right edge; before layout the width is 0 and the panel appears without moving.
		int distance = mActivity.findViewById(R.id.search_menu_bg).getWidth();
		TranslateAnimation slidein = new TranslateAnimation(distance,0,0,0);	
        slidein.setDuration(265);  
 		mActivity.findViewById(R.id.quicksearch_menu).startAnimation(slidein);
 		mActivity.findViewById(R.id.quicksearch_menu).setVisibility(View.VISIBLE);
 		
 		EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
 		InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput with flag 0 asks for the keyboard on the search field as the panel opens.
        imm.showSoftInput(inputSearch, 0);
	}
	/**
	 * Shows the theme color grid and fills it only when the slide-in ends; each cell maps to a
	 * theme and menu color pair, and every choice is saved to preferences.
	 */
	@SuppressWarnings("deprecation")
	public void showColorMenu(){
		//Show the list of all available theme colors
		quickVisible = false;
		colorVisible = true;
		settingsVisible = false;
		personalizeVisible = false;
		searchVisible = false;
		tilesVisible = false;
		View quickcolor = mActivity.findViewById(R.id.colour_menu);
		final GridView list = (GridView) quickcolor.findViewById(R.id.color_list); 
		final ImageView quickColorBG = (ImageView) mActivity.findViewById(R.id.color_settings_bg);
		AnimationListener listener = new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				//load the colors area
				list.setAdapter(new ColorImageAdapter(mActivity.getApplicationContext()));
				list.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						//compare the clicked position to see which color is clicked
						ColorImageAdapter adapter = (ColorImageAdapter)list.getAdapter();
						ImageView quickColorBG = (ImageView) mActivity.findViewById(R.id.color_settings_bg);

						// Positions follow the order of ColorImageAdapter's thumbnails, e.g.
						// position 8 is BLUEGREY_MENU, which pairs a blue theme with a grey menu.
						if(position == adapter.BLUE_MENU){
			                mThemeColor.setThemeColor("blue");					
							mThemeColor.setMenuColor("blue");
							quickColorBG.setImageDrawable(mThemeColor.getMenuColor());
						}
						else if(position == adapter.RED_MENU){
							mThemeColor.setThemeColor("red");							
							mThemeColor.setMenuColor("red");
							quickColorBG.setImageDrawable(mThemeColor.getMenuColor());
				        }
						else if(position == adapter.GREEN_MENU){
							mThemeColor.setThemeColor("green");							
							mThemeColor.setMenuColor("green");
							quickColorBG.setImageDrawable(mThemeColor.getMenuColor());
				        }
						else if(position == adapter.PURPLE_MENU){
							mThemeColor.setThemeColor("purple");							
							mThemeColor.setMenuColor("purple");
							quickColorBG.setImageDrawable(mThemeColor.getMenuColor());
				        }
						else if(position == adapter.BLUEGREY_MENU){
							mThemeColor.setThemeColor("blue");							
							mThemeColor.setMenuColor("grey");
							quickColorBG.setImageDrawable(mThemeColor.getMenuColor());
						}
						else if(position == adapter.GREENGREY_MENU){
							mThemeColor.setThemeColor("green");							
							mThemeColor.setMenuColor("grey");
							quickColorBG.setImageDrawable(mThemeColor.getMenuColor());
				        }
						else if(position == adapter.PURPLEGREY_MENU){
							mThemeColor.setThemeColor("purple");							
							mThemeColor.setMenuColor("grey");
							quickColorBG.setImageDrawable(mThemeColor.getMenuColor());
				        }
						else if(position == adapter.GLASS_MENU){
							mThemeColor.setThemeColor("glass");							
							mThemeColor.setMenuColor("glass");
							quickColorBG.setImageDrawable(mThemeColor.getMenuColor());
						}
						else if(position == adapter.REDGREY_MENU){
							mThemeColor.setThemeColor("red");							
							mThemeColor.setMenuColor("grey");
							quickColorBG.setImageDrawable(mThemeColor.getMenuColor());
				        }
						else if(position == adapter.CUSTOM_MENU){
							//open up the preferences activity
							final Intent intent = new Intent(mActivity.getApplicationContext(),
							                                 SettingsActivity.class);
							// Opens SettingsActivity directly on UserPrefFragment with the header
							// list hidden.
							intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
							                UserPrefFragment.class.getName());
							intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
							mActivity.startActivity(intent);
				        }
						// Runs after every cell click, including the custom cell, storing whatever
						// theme string the manager now reports; commit writes the file on the
						// calling thread before returning.
						SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, 0);
				        SharedPreferences.Editor editor = settings.edit();
						editor.putString("themeColorString", mThemeColor.getThemeColorString());
	        			// Commit the edits!
					    editor.commit();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}	
		};
		// The background takes the current menu color before the panel slides in.
		quickColorBG.setImageDrawable(mThemeColor.getMenuColor());	
		quickcolor.setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.quickpersonalization_menu).setVisibility(View.GONE);
		TranslateAnimation slidein = new TranslateAnimation(1000,0,0,0);	
		TranslateAnimation slideout = new TranslateAnimation(0,100,0,0);   
        slidein.setDuration(265);  
        slideout.setDuration(265);  
        // The listener's onAnimationEnd, called when this slide finishes, is what fills the grid.
        slidein.setAnimationListener(listener);
 		quickcolor.startAnimation(slidein);
	}
	/**
	 * Registers the battery receiver, refreshes the clock and status icons, tints the start icon,
	 * then shows and slides in each quick bar item.
	 */
	public void showQuickMenu(){
		quickVisible = true;
		colorVisible = false;
		settingsVisible = false;
		personalizeVisible = false;
		searchVisible = false;
		tilesVisible = false;
		// Registers the receiver each time the bar opens; it stays registered until a close method
		// runs closeMenu.
		getBattery();
		setTime(); //Sets the current time and day information on the TextViews
		ImageView batteryImage = (ImageView) mActivity.findViewById(R.id.battery);
		ImageView wifiImage = (ImageView) mActivity.findViewById(R.id.wifi);
		//get wifi stuff
		WifiManager wifi = (WifiManager)mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	int state = wifi.getWifiState();
    	String wi;
    	String wifiImagePath;
    	// Same Wi-Fi bar calculation as in showThemeSettings, writing the same signalStrength
    	// field.
    	if(state == WifiManager.WIFI_STATE_ENABLED){
    		List<ScanResult> results = wifi.getScanResults();
    		for(ScanResult result : results)
    		{
				if(result.BSSID.equals(wifi.getConnectionInfo().getBSSID()))
				{
					double percentage = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 40);
					percentage = percentage * 2.5;
					if(percentage >= 81 && percentage <= 100) {
						signalStrength = 5;
					} else if (percentage >= 61 && percentage <= 80) {
						signalStrength = 4;
					} else if (percentage >= 41 && percentage <= 60) {
						signalStrength = 3;
					} else if (percentage >= 21 && percentage <= 40) {
						signalStrength = 2;
					} else if (percentage >= 1 && percentage <= 20) {
						signalStrength = 1;
					} else if (percentage <= 0) {
						signalStrength = 0;
					}									
				}
    		}
			wi = Integer.toString(signalStrength);
			wifiImagePath = "drawable/wifi_" + wi;
    	} else{
    		wifiImagePath = "drawable/wifi_off";
    	}
    		
        //Setup battery image
        int batteryStrength = getBatteryStrength();
    	String bat = Integer.toString(batteryStrength);
    	String batteryImagePath;
    	if(batteryCharging){
		    batteryImagePath = "drawable/battery_" + bat + "_charging";
    	} else{
	        batteryImagePath = "drawable/battery_" + bat;
    	}
    	int batteryImageResource = mActivity.getResources().getIdentifier(batteryImagePath, null, mActivity.getPackageName());
    	int wifiImageResource = mActivity.getResources().getIdentifier(wifiImagePath, null, mActivity.getPackageName());
        Drawable b = mActivity.getResources().getDrawable(batteryImageResource);
    	Drawable w = mActivity.getResources().getDrawable(wifiImageResource);
 		batteryImage.setImageDrawable(b);
 		wifiImage.setImageDrawable(w);
 		

		View quick = mActivity.findViewById(R.id.quickbar_menu);
		((ViewGroup)quick).setClipChildren(false);
		ImageView quickBG = (ImageView) quick.findViewById(R.id.quick_bg);
		View quickSearch = quick.findViewById(R.id.search);
		View quickShare = quick.findViewById(R.id.share);
		View quickSetting = quick.findViewById(R.id.setting);
		View quickThemeSetting = quick.findViewById(R.id.themesettings);
		View quickTimeMenu = quick.findViewById(R.id.time_menu_quick);
		View closeQuick = quick.findViewById(R.id.close_quick);
		View searchtext = quick.findViewById(R.id.search_text);
		View sharetext = quick.findViewById(R.id.share_text);
		View settingstext = quick.findViewById(R.id.settings_text);
		View starttext = quick.findViewById(R.id.start_text);
		ImageView startIcon = (ImageView) quick.findViewById(R.id.image2);
		int start = mThemeColor.getStartColor();
		Drawable myIcon = mActivity.getResources().getDrawable(R.drawable.starticon);
		// MULTIPLY multiplies each pixel by the start color, so white areas take that color and
		// black stays black.
		myIcon.setColorFilter(start, PorterDuff.Mode.MULTIPLY);
		startIcon.setImageDrawable(myIcon);
		quickSearch.setVisibility(View.VISIBLE);
		quickShare.setVisibility(View.VISIBLE);
		quickSetting.setVisibility(View.VISIBLE);
		quickThemeSetting.setVisibility(View.VISIBLE);
		quickTimeMenu.setVisibility(View.VISIBLE);
		closeQuick.setVisibility(View.VISIBLE);
		quick.setVisibility(View.VISIBLE);
		quickBG.setVisibility(View.VISIBLE);
		searchtext.setVisibility(View.VISIBLE);
		sharetext.setVisibility(View.VISIBLE);
		settingstext.setVisibility(View.VISIBLE);
		starttext.setVisibility(View.VISIBLE);
		// Views given the same animation instance move together: the search button with its label,
		// theme settings with the start label, and share and settings with theirs.
		quickSearch.startAnimation(searchSlide);
		quickShare.startAnimation(settingSlide);
		searchtext.startAnimation(searchSlide);
		sharetext.startAnimation(settingSlide);
		quickBG.startAnimation(BGslide);
		quickThemeSetting.startAnimation(themeSettingSlide);
		starttext.startAnimation(themeSettingSlide);
		quickSetting.startAnimation(settingSlide);
		settingstext.startAnimation(settingSlide);
		// The clock fades in while the buttons slide.
		quickTimeMenu.startAnimation(fadeIn);
	}
	
	/**
	 * Buckets batteryPercentage into an icon step of 0 to 10 by tens: 47 gives 5 and 91 gives 10,
	 * 6 to 10 give 1, anything up to 5 (including the -1 no-data value) gives 0, and a value above
	 * 100 matches no band and also gives 0.
	 */
	private int getBatteryStrength(){
    	int bs = 0;
    	if(batteryPercentage >= 91 && batteryPercentage <= 100) {
    		bs = 10;
    	} else if (batteryPercentage >= 81 && batteryPercentage <= 90) {
    		bs = 9;
    	} else if (batteryPercentage >= 71 && batteryPercentage <= 80) {
    		bs = 8;
    	} else if (batteryPercentage >= 61 && batteryPercentage <= 70) {
    		bs = 7;
    	} else if (batteryPercentage >= 51 && batteryPercentage <= 60) {
    		bs = 6;
    	} else if (batteryPercentage >= 41 && batteryPercentage <= 50) {
    		bs = 5;
    	} else if (batteryPercentage >= 31 && batteryPercentage <= 40) {
    		bs = 4;
    	} else if (batteryPercentage >= 21 && batteryPercentage <= 30) {
    		bs = 3;
    	} else if (batteryPercentage >= 11 && batteryPercentage <= 20) {
    		bs = 2;
    	} else if (batteryPercentage >= 6 && batteryPercentage <= 10) {
    		bs = 1;
    	} else if (batteryPercentage <= 5) {
    		bs = 0;
    	}
    	return bs;
	}
	
	/**
	 * Resets state first, then detaches the grid's adapter; showColorMenu builds a fresh one on
	 * its next slide-in.
	 */
	public void closeColorMenu(){
		closeMenu();
		View quickcolor = mActivity.findViewById(R.id.colour_menu);
		GridView list = (GridView) quickcolor.findViewById(R.id.color_list);
		list.setAdapter(null);
		quickcolor.setVisibility(View.GONE);
		TranslateAnimation slideout = new TranslateAnimation(0,1000,0,0);   
        slideout.setDuration(265);           
 		quickcolor.startAnimation(slideout);
	}
	/**
	 * Like every close method, this starts with closeMenu, so flags and the receiver are reset
	 * even if the panel was already hidden.
	 */
	public void closePersonalizeSettings(){
		closeMenu();
		mActivity.findViewById(R.id.quickpersonalization_menu).setVisibility(View.GONE);
		TranslateAnimation slideout = new TranslateAnimation(0,1000,0,0);   
        slideout.setDuration(265);           
 		mActivity.findViewById(R.id.quickpersonalization_menu).startAnimation(slideout);
	}
	/**
	 * Hides the tile edit panel and plays a 1000 pixel slide-out over 265 ms after resetting
	 * state.
	 */
	public void closeTileSettings(){
		closeMenu();
		mActivity.findViewById(R.id.quickedit_menu).setVisibility(View.GONE);
		TranslateAnimation slideout = new TranslateAnimation(0,1000,0,0);   
        slideout.setDuration(265);           
 		mActivity.findViewById(R.id.quickedit_menu).startAnimation(slideout);
	}
	/**
	 * Hides the settings panel after resetting state; the Wi-Fi and battery handlers call this
	 * before leaving the launcher.
	 */
	public void closeThemeSettings(){
		closeMenu();
		View themesettings = mActivity.findViewById(R.id.quicksettings_menu);
		themesettings.setVisibility(View.GONE);
		TranslateAnimation slideout = new TranslateAnimation(0,1000,0,0);   
        slideout.setDuration(265);           
 		themesettings.startAnimation(slideout);
	}
	/**
	 * Hides every quick bar item and plays short staggered 100 pixel slides of 125 to 165 ms; it
	 * does not touch the other panels.
	 */
	public void closeQuick(){
		closeMenu();
		
		View quick = mActivity.findViewById(R.id.quickbar_menu);
		View quickThemeSetting = quick.findViewById(R.id.themesettings);
		View quickBG = quick.findViewById(R.id.quick_bg);
		View quickSearch = quick.findViewById(R.id.search);
		View quickShare = quick.findViewById(R.id.share);
		View quickSetting = quick.findViewById(R.id.setting);
		View quickTimeMenu = quick.findViewById(R.id.time_menu_quick);
		View closeQuick = quick.findViewById(R.id.close_quick);
		View searchtext = quick.findViewById(R.id.search_text);
		View sharetext = quick.findViewById(R.id.share_text);
		View settingstext = quick.findViewById(R.id.settings_text);
		View starttext = quick.findViewById(R.id.start_text);

		quickSearch.setVisibility(View.GONE);
		quickShare.setVisibility(View.GONE);
		quickSetting.setVisibility(View.GONE);
		quickThemeSetting.setVisibility(View.GONE);
		quickTimeMenu.setVisibility(View.GONE);
		closeQuick.setVisibility(View.GONE);
		quick.setVisibility(View.GONE);
		quickBG.setVisibility(View.GONE);
		searchtext.setVisibility(View.GONE);
		sharetext.setVisibility(View.GONE);
		settingstext.setVisibility(View.GONE);
		starttext.setVisibility(View.GONE);
		TranslateAnimation slide = new TranslateAnimation(0,100,0,0);
		TranslateAnimation slide2 = new TranslateAnimation(0,100,0,0);  
		TranslateAnimation slide3 = new TranslateAnimation(0,100,0,0);
		TranslateAnimation slide4 = new TranslateAnimation(0,100,0,0);
		slide.setDuration(125);
		slide2.setDuration(145);
		slide3.setDuration(155);
		slide4.setDuration(165);
		quickTimeMenu.startAnimation(fadeOut);
        quickBG.startAnimation(slide);
        quickSearch.startAnimation(slide2);
		quickShare.startAnimation(slide2);
		searchtext.startAnimation(slide2);
		sharetext.startAnimation(slide2);
		quickThemeSetting.startAnimation(slide3);
		starttext.startAnimation(slide3);
		quickSetting.startAnimation(slide4);
		settingstext.startAnimation(slide4);
	}
	/**
	 * Detaches the result adapter, clears the field and hides the keyboard using the panel's
	 * window token. Clearing the field fires the search watcher, which finds no adapter and
	 * attaches a new one over the emptied searchList.
	 */
	public void closeSearchMenu(){
		closeMenu();
		ListView allAppsList = (ListView) mActivity.findViewById(R.id.apps_listview);
		if(allAppsList.getAdapter() != null){
			allAppsList.setAdapter(null);
		} //Close keyboard on close and clear text
		EditText inputSearch = (EditText) mActivity.findViewById(R.id.inputSearch);
        inputSearch.setText(""); //clear textfield
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActivity.findViewById(R.id.quicksearch_menu).getWindowToken(), 0);
		mActivity.findViewById(R.id.quicksearch_menu).setVisibility(View.GONE);
		TranslateAnimation slideout = new TranslateAnimation(0,300,0,0);
        slideout.setDuration(265);           
 		mActivity.findViewById(R.id.quicksearch_menu).startAnimation(slideout);
	}
	
	/**
	 * Shared reset run by every close method: clears all panel flags, unregisters the battery
	 * receiver and, on a Desktop, refreshes its taskbar color.
	 */
	public void closeMenu(){
		quickVisible = false;
		colorVisible = false;
		settingsVisible = false;
		personalizeVisible = false;
		searchVisible = false;
		tilesVisible = false;
		removeBatteryReceiver();
		if(mActivity instanceof Desktop)
			((Desktop) mActivity).updateTaskbarColor();
	}
	
	/**
	 * The receiver is created once and registered for ACTION_BATTERY_CHANGED on each call; that
	 * broadcast is sticky, so registering also delivers the latest battery status to onReceive.
	 */
	public void getBattery(){
		    if(batteryReceiver == null) {
				batteryReceiver = new BroadcastReceiver() {
					int level = -1;
			
					@Override
					public void onReceive(Context context, Intent intent) {
						// Both extras default to -1 when missing; any plug value other than AC or
						// USB, such as wireless, counts as not charging.
						level = intent.getIntExtra("level", -1); 
						int plugged = intent.getIntExtra("plugged", -1); 
						if(plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB){
							batteryCharging = true;
						}	else{
							batteryCharging = false;
							}
						batteryPercentage = level;
					}
				};
			}
		   		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		   		mActivity.registerReceiver(batteryReceiver, filter);
				Log.e("QUICK", "REGISTER");
	}
	
	/**
	 * Unregistering a receiver that is not currently registered throws IllegalArgumentException,
	 * which is ignored, so closeMenu can run this on every close whether or not the bar was open.
	 */
	public void removeBatteryReceiver(){
		  try {
			 mActivity.unregisterReceiver(batteryReceiver);
		   } catch(IllegalArgumentException e){
		   }
		   Log.e("QUICK", "UNREGISTER");
	}
	
	
	/**
	 * Hides the search panel and keyboard like closeSearchMenu but keeps the text, the adapter,
	 * the flags and the battery receiver as they are.
	 */
	public void hideSearchMenu(){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActivity.findViewById(R.id.quicksearch_menu).getWindowToken(), 0);
		mActivity.findViewById(R.id.quicksearch_menu).setVisibility(View.GONE);
		TranslateAnimation slideout = new TranslateAnimation(0,300,0,0);
        slideout.setDuration(265);           
 		mActivity.findViewById(R.id.quicksearch_menu).startAnimation(slideout);
	}
	
	/**
	 * Closes the quick bar, then builds one send intent per sharing keyword and offers the matches
	 * in a single chooser.
	 */
	public void showShareMenu(){
		closeQuick();
		//Create the share to menu
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		String link = "https://play.google.com/store/apps/details?id=com.norvelin.androse";
		String message = "Check out Androse 8 Launcher! The best Windows 8 Launcher in the App Store: " + link;
	    // Keywords are tried in this fixed order and each builds its own intent; one with no
	    // matching installed activity yields null and is left out.
	    Intent textIntent = getShareIntent("text", "Androse 8 Launcher",message);
	    if(textIntent != null){
	    	targetedShareIntents.add(textIntent);	
	    }
        Intent facebookIntent = getShareIntent("facebook", "Androse 8 Launcher", message);
        if(facebookIntent != null)
        	targetedShareIntents.add(facebookIntent);	
       
        Intent twitterIntent = getShareIntent("twitter", "Androse 8 Launcher", message);
        if(twitterIntent != null)
        	targetedShareIntents.add(twitterIntent);
       
        Intent googleIntent = getShareIntent("google", "Androse 8 Launcher", message);
        if(googleIntent != null)
        	targetedShareIntents.add(googleIntent);
    	
        Intent gmailIntent = getShareIntent("gmail", "Androse 8 Launcher", message);
        if(gmailIntent != null)
        	targetedShareIntents.add(gmailIntent);
        
        Intent emailIntent = getShareIntent("email", "Androse 8 Launcher", message);
        if(emailIntent != null)
        	targetedShareIntents.add(emailIntent);	
        
        Intent mmsIntent = getShareIntent("mms", "Androse 8 Launcher", message);
        if(mmsIntent != null)
        	targetedShareIntents.add(mmsIntent);
        
        Intent smsIntent = getShareIntent("sms", "Androse 8 Launcher", message);
        if(smsIntent != null)
        	targetedShareIntents.add(smsIntent);	 
        
        Intent chompIntent = getShareIntent("chomp", "Androse 8 Launcher", message);
        if(chompIntent != null)
        	targetedShareIntents.add(chompIntent);	         
        // no matching share target installed
        if(targetedShareIntents.isEmpty())
        	return;
        // The first matched intent becomes the chooser target and the rest are offered as extra
        // initial entries. The list is non-empty here because of the return above.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
        		        
        mActivity.startActivity(chooserIntent);

    
	}

	    // Create a Intent by using the type ( facebook or tweeter ) 
	    private Intent getShareIntent(String type,String subject,String text) {
	        // Queries every activity that accepts a plain-text ACTION_SEND and takes the first
	        // whose package or activity class name, lowercased, contains type; the keyword is not
	        // lowercased, so it must already be lowercase to match. A match pins the intent to
	        // that package with subject and text extras; no match, or no activities at all,
	        // returns null.
	        boolean found = false;
	        Intent share = new Intent(android.content.Intent.ACTION_SEND);
	        share.setType("text/plain");

	        // gets the list of intents that can be loaded.
	        List<ResolveInfo> resInfo = mActivity.getPackageManager().queryIntentActivities(share, 0);
	        System.out.println("resinfo: " + resInfo);
	        if (!resInfo.isEmpty()){
	            for (ResolveInfo info : resInfo) {
	                if (info.activityInfo.packageName.toLowerCase().contains(type) || 
	                        info.activityInfo.name.toLowerCase().contains(type)) {
	                    share.putExtra(Intent.EXTRA_SUBJECT,  subject);
	                    share.putExtra(Intent.EXTRA_TEXT,     text);
	                    share.setPackage(info.activityInfo.packageName);
	                    found = true;
	                    break;
	                }
	            }
	            if (!found)	
	                return null;

	            return share;
	        }
	        return null;
	    }
	
	@SuppressWarnings("deprecation")
	public void setTime(){
	    Date dt = new Date();
		// Converts to 12-hour form without AM or PM and pads minutes below ten, e.g. 14:05 shows
		// 2:05, 0:30 shows 12:30 and 12:45 stays 12:45.
		int hours = dt.getHours();
		int minutes = dt.getMinutes();
		if(minutes < 10){
			if(hours > 12) 
				hours = hours - 12;
			else if (hours == 0)
				hours = 12;
			String curTime = hours + ":0" + minutes;
			((TextView)mActivity.findViewById(R.id.time)).setText(curTime);
		} else{
			if(hours > 12) 
				hours = hours - 12;
			else if (hours == 0)
				hours = 12;
			String curTime = hours + ":" + minutes;
			((TextView)mActivity.findViewById(R.id.time)).setText(curTime);
		}
		// Day and date use the default locale's names: the full weekday, then the full month with
		// a two-digit day.
		SimpleDateFormat daysdf = new SimpleDateFormat("EEEE");
		String currentDay = daysdf.format(new Date());
		SimpleDateFormat monthyearsdf = new SimpleDateFormat("MMMM dd");
		String currentMonthYear = monthyearsdf.format(new Date());
		((TextView)mActivity.findViewById(R.id.day)).setText(currentDay);
		((TextView)mActivity.findViewById(R.id.month_year)).setText(currentMonthYear);
	}
	
	public void selectWall() {
		    // open the wallpaper picker
			final Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
			// Opens the system's wallpaper chooser for ACTION_SET_WALLPAPER.
			mActivity.startActivity(pickWallpaper);
			
	};
	/**
	 * Loads phone contacts for search. onPreExecute empties contactList, rows go into loaded off
	 * the main thread, and onPostExecute appends them all at once, so the watcher sees either an
	 * empty list or the full sorted one.
	 */
	private class getContactTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog progressDialog; 
		// Filled off the main thread and handed to contactList in onPostExecute.
		ArrayList<SearchItem> loaded = new ArrayList<SearchItem>();
		protected void onPreExecute(){
			if(contactList == null)
				contactList = new ArrayList<SearchItem>();
			else
				contactList.clear();
				
		}
		@SuppressLint("DefaultLocale")
		protected Void doInBackground(Void... params){
			// The Phone table has one row per phone number, so a contact with two numbers becomes
			// two items with the same name and contact intent.
			Cursor phones = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null); 
            while (phones.moveToNext()){ 
                    SearchItem phoneModel = new SearchItem(SearchItem.CONTACT);
                    phoneModel.setName(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))); 
                    Intent i = new Intent(Intent.ACTION_VIEW);
	    			// The view intent targets the contact by its id under the Contacts content
	    			// URI.
	    			Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))));
	    			i.setData(contactUri);
	    			Drawable icon = mActivity.getResources().getDrawable(R.drawable.ic_action_person);
                    phoneModel.setIcon(icon);
                    phoneModel.setIntent(i);
                    phoneModel.setPhone(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    loaded.add(phoneModel);
            }
            phones.close();
            // SearchItem doubles as the Comparator here; the order it sets is the order in which
            // Everything mode applies its five-contact cap.
            Collections.sort(loaded, new SearchItem(SearchItem.CONTACT));
			return null;

		}

		/**
		 * Decodes the photo stream of the contact with the given id into a drawable.
		 */
		public Drawable getPhoto(long Contact_ID){
			Uri my_contact_Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(Contact_ID));
					InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream( 
				        mActivity.getContentResolver(), my_contact_Uri); 
					BufferedInputStream buf = new BufferedInputStream(photo_stream);
					Bitmap my_btmp = BitmapFactory.decodeStream(buf); 
			Drawable d = new BitmapDrawable(mActivity.getResources(), my_btmp);
			return d;
    }
		/**
		 * Runs on the main thread, where the watcher also reads contactList.
		 */
		protected void onPostExecute(Void result){
			contactList.addAll(loaded);
		}
	}
	/**
	 * Supplies one square thumbnail per theme choice; a cell's position is its index into
	 * mThumbIds, and the *_MENU fields name those indexes for the click handler.
	 */
	private class ColorImageAdapter extends BaseAdapter {
		//Define the color menu values
		public int CUSTOM_MENU = 0;
		public int GLASS_MENU = 1;
		public int BLUE_MENU = 2;
		public int RED_MENU = 3;
		public int GREEN_MENU = 4;
		public int PURPLE_MENU = 5;
		public int REDGREY_MENU = 6;
		public int GREENGREY_MENU = 7;
		public int BLUEGREY_MENU = 8;
		public int PURPLEGREY_MENU = 9;
		
	    public ColorImageAdapter(Context c) {
	        mContext = c;
	    }
	
	    @Override
		public int getCount() {
	        // Ten cells, one per entry in mThumbIds.
	        return mThumbIds.length;
	    }

	    /**
	     * Cells are identified only by position; getItem and getItemId carry no data.
	     */
	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        if (convertView == null) {  // if it's not recycled, initialize some attributes
	            imageView = new ImageView(mContext);
	            // 150 by 150 pixel cells, cropped to fill, with 8 pixels of padding on each side.
	            imageView.setLayoutParams(new GridView.LayoutParams(150, 150));
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            imageView.setPadding(8, 8, 8, 8);
        	} else {
	            imageView = (ImageView) convertView;
        	}
	
	        imageView.setImageResource(mThumbIds[position]);
	        return imageView;
	    	}
	
	    // references to our images
	    private Context mContext;
	    /**
	     * Order must match the *_MENU indexes above: index 0 is the custom entry, 1 glass, and so
	     * on through 9 purple-grey.
	     */
	    private Integer[] mThumbIds = {
	            R.drawable.empty, R.drawable.glassmenu, R.drawable.bluemenu, R.drawable.redmenu,
	            R.drawable.greenmenu, R.drawable.purplemenu, R.drawable.redgreymenu, R.drawable.greengreymenu,R.drawable.bluegreymenu, R.drawable.purplegreymenu 
	    };
	}
	/**
	 * Shows each SearchItem as a white, centered text row with its icon fitted into an
	 * app-icon-sized square; it wraps the list it is given rather than copying it, so the
	 * watcher's in-place edits appear after notifyDataSetChanged.
	 */
	private class AppsListArrayAdapter extends BaseAdapter {
		private ArrayList<SearchItem> mList;
		private final int leftPadding;
	 	private final AbsListView.LayoutParams lpGroup;
		
	    public AppsListArrayAdapter(ArrayList<SearchItem> list) {
	        mList = list;
	        // The platform app icon dimension in pixels, read once at construction.
	        leftPadding = mActivity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
	        lpGroup = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
	                AbsListView.LayoutParams.WRAP_CONTENT);

	    }
	    
	    public TextView getGenericView() { 
	        TextView textView = new TextView( mActivity.getApplicationContext());
	        textView.setLayoutParams(lpGroup);
	        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	        textView.setTextColor(mActivity.getResources().getColor(android.R.color.white));
	        return textView; 
	    } 
	
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // Rows are plain TextViews, so a recycled view is reused as is; text, icon and gravity
	        // are set again on every call.
	        if(convertView == null){
	        	convertView = getGenericView();
	        }
	        
	        @SuppressWarnings("deprecation")
			SearchItem item = getItem(position);
	        ((TextView)convertView).setText(item.getName());
	        ((TextView)convertView).setCompoundDrawablesWithIntrinsicBounds(createIconThumbnail(item.getIcon(),mActivity.getApplicationContext() ), null, null, null);
	        ((TextView)convertView).setGravity(Gravity.CENTER);
	        
	        return convertView;
	    }
	    @Override
		public int getCount() {
	        return mList.size();
	    }
	
	    @Override
		public SearchItem getItem(int position) {
	        return mList.get(position);
	    }
	
	    public long getItemId(int position) {
	        return 0;
	    }

		/**
		 * Fits an icon into a square the size of the platform app icon dimension. Larger icons are
		 * scaled down keeping their aspect ratio and centered; icons smaller in both directions
		 * are centered unscaled; both cases yield a new drawable of the square's size. An icon
		 * that fits but matches the square in a dimension is returned unchanged.
		 */
		private Drawable createIconThumbnail(Drawable icon, Context context) {
			
			int sIconWidth = -1;
			int sIconHeight = -1;
			Rect sOldBounds = new Rect();
			Canvas sCanvas = new Canvas();
	        // The sizes start at -1, so this always runs and the square becomes app_icon_size on
	        // both sides.
	        if (sIconWidth == -1) {
	        	Resources resources = context.getResources();
	            sIconHeight = (int) resources.getDimension(android.R.dimen.app_icon_size);
	            sIconWidth = sIconHeight;

	        } 
	    	int width = sIconWidth;
	        int height = sIconHeight;
	        final float sourceScale = 1.0f;

	        // A PaintDrawable has no size of its own, so it gets the square's size as its
	        // intrinsic size before measuring.
	        if (icon instanceof PaintDrawable) {
	            PaintDrawable painter = (PaintDrawable) icon;
	            painter.setIntrinsicWidth(width);
	            painter.setIntrinsicHeight(height);
	        } else if (icon instanceof BitmapDrawable) {
	            // Ensure the bitmap has a density.
	            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
	            Bitmap bitmap = bitmapDrawable.getBitmap();
	            if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
	                // Scaling to the display density changes the intrinsic size read just below.
	                bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
	            }
	        }
	        int iconWidth = icon.getIntrinsicWidth();
	        int iconHeight = icon.getIntrinsicHeight();
	        if(width > 0 && height > 0) {
	            if(width < iconWidth || height < iconHeight || sourceScale != 1.0f) {
	                // Example: square 48, icon 96 by 64. The ratio is 1.5, so the width stays 48
	                // and the height becomes 32; y is (48 - 32) / 2 = 8, and the icon is drawn
	                // from 0,8 to 48,40 in a 48 by 48 bitmap.
	                final float ratio = (float) iconWidth / iconHeight;

	                if(iconWidth > iconHeight) {
	                    height = (int) (width / ratio);
	                } else if(iconHeight > iconWidth) {
	                    width = (int) (height * ratio);
	                }

	                // Opaque icons use RGB_565, which has no alpha; any icon with transparency
	                // keeps ARGB_8888.
	                final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ?
	                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
	                final Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, c);
	                final Canvas canvas = sCanvas;
	                canvas.setBitmap(thumb);

	                // Copy the old bounds to restore them later
	                // If we were to do oldBounds = icon.getBounds(),
	                // the call to setBounds() that follows would
	                // change the same instance and we would lose the
	                // old bounds
	                sOldBounds.set(icon.getBounds());
	                final int x = (sIconWidth - width) / 2;
	                final int y = (sIconHeight - height) / 2;
	                
	                icon.setBounds(x, y, x + width, y + height);
	                icon.draw(canvas);
	                icon.setBounds(sOldBounds);
  		 			icon = new FastBitmapDrawable(thumb); 

	            } else if(iconWidth < width && iconHeight < height) {
	            	 final Bitmap.Config c = Bitmap.Config.ARGB_8888;
                 final Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, c);
                 final Canvas canvas = sCanvas;
                 canvas.setBitmap(thumb);
                 sOldBounds.set(icon.getBounds());
                 // Example: square 48, icon 32 by 32, so x and y are 8 and the icon sits centered
                 // at its own size; width equals the square here because the scaling branch did
                 // not run.
                 final int x = (width - iconWidth) / 2;
                 final int y = (height - iconHeight) / 2;
                 icon.setBounds(x, y, x + iconWidth, y + iconHeight);
                 icon.draw(canvas);
                 icon.setBounds(sOldBounds);
                 icon = new FastBitmapDrawable(thumb);
	            }
	        }

	        return icon;
		}
	}

}
