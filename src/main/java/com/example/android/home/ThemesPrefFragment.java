/*
 * Shows the saved themes in the private "themeImages" directory as pages in a ViewPager, and lets
 * the user make one the active theme or delete it. setupImageList rebuilds the static mThumbIds
 * list from that directory, and the pager adapter reads the list by position to build each page.
 * onCreate must run before onCreateView and update, because it sets mContext and sharedPrefs,
 * which the list loader and the click handlers use. Choosing "set" stores the theme name in shared
 * preferences. Deleting removes the image and two related XML files, then rebuilds the list and
 * refreshes the pager.
 */
package com.example.android.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvelin.androse.R;
import com.zenranix.androse.ThemeColor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ThemesPrefFragment extends PreferenceFragment {

	/**
	 * Static so that the static setupImageList and update can reach the activity; it is set in
	 * onCreate.
	 */
	private static Context mContext;
	public static SharedPreferences sharedPrefs;
	/**
	 * Backing list for the pager. setupImageList clears and refills it in place, so the adapter
	 * always reads the same list object.
	 */
	private static ArrayList<GridItem> mThumbIds;
	/**
	 * Static so that update can refresh the pager; it is only assigned in onCreateView, so update
	 * needs the view to exist first.
	 */
	static ViewPager mGrid;
	private SettingsActivity mSettings;
	public ThemeColor mThemeColor;
	



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object is cast to Launcher to reach shared app data, which supplies the
		// theme colour manager and the launcher preferences.
		Launcher launcher = (Launcher)getActivity().getApplicationContext();
		mThemeColor = launcher.getAppData().getThemeColorManager(); 
		
		getActivity().getWindow().setBackgroundDrawable(mThemeColor.getMenuColor());
		mSettings			=(SettingsActivity)getActivity();

		sharedPrefs = launcher.getAppData().getLauncherSharedPreferences();
		mContext = getActivity(); 
		// Loads the thumbnails before onCreateView attaches the adapter, so getCount has a list to
		// size from.
		setupImageList();

	}
	
	/**
	 * Rebuilds the list from disk, then notifies the adapter; because getItemPosition returns
	 * POSITION_NONE, every existing page is destroyed and recreated.
	 */
	public static void update() {
		setupImageList();
		((mPagerAdapter)mGrid.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

    	// The purchase flag in the private MyPrefsFile only chooses which layout is inflated; both
    	// layouts must contain a ViewPager with the id pager.
    	SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", 0);
		boolean installedFullVersion = settings.getBoolean("noadsPurchased", false);

	    View view = null;
    	if(installedFullVersion){
	    	view = (RelativeLayout)inflater.inflate(R.layout.themes_pref, null);
    	}
    	else{
	    	view = (RelativeLayout)inflater.inflate(R.layout.themes_pref_ads, null);
    	}
		mGrid = (ViewPager)view.findViewById(R.id.pager);
	    mGrid.setAdapter(new mPagerAdapter());
	    mGrid.setClickable(true);

		return view;
	}

	public class mPagerAdapter extends PagerAdapter {

		@Override
		public  int getCount() {
			return mThumbIds.size();
		}
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild all pages on notifyDataSetChanged,
			// which is needed because a deletion shifts the later positions.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(View collection, int position) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			View row = inflater.inflate(R.layout.themes_pager_view, (ViewPager) collection, false);
			TextView text = (TextView) row.findViewById(R.id.text_label);
			TextView date = (TextView) row.findViewById(R.id.text_date);
			ImageView image = (ImageView) row.findViewById(R.id.image);
			image.setPadding(8, 8, 8, 8);

			date.setText(mThumbIds.get(position).getDate());
			text.setText(mThumbIds.get(position).getName());
			image.setImageBitmap(mThumbIds.get(position).getBitmap());
			((ViewPager) collection).addView(row, 0);
			// the row id holds its position in the list
			row.setId(position);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("TPF","CLICK!");
					// Looks up the item by the view id set above, so the dialog acts on the page
					// that was tapped rather than on the pager's current page.
					final GridItem item = mThumbIds.get(v.getId());
					new AlertDialog.Builder(mContext)
					.setTitle(mContext.getResources().getString(R.string.save_restore_themes))
					.setMessage(item.getName())
					.setPositiveButton(mContext.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// Turns spaces back into underscores, reversing the change
							// setupImageList made to the file name; for example, "My Theme"
							// becomes "My_Theme".
							String newData = item.getName().replaceAll(" ", "_");
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.putString("themeName", newData);
							editor.commit();

						    mSettings.setResult("newData");
							Log.e("TPF","set");
						}

					})
					.setNegativeButton(mContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
       
						public void onClick(DialogInterface dialog, int which) {
							String newData = item.getName().replaceAll(" ", "_");
							String fname = newData +".jpg";
							String fname2 = newData +".xml";
							// For "My Theme" the three files are My_Theme.jpg in themeImages, plus
							// My_Theme.xml and settingsMy_Theme.xml in the files directory.
							String fname3 = "settings" +newData +".xml";
							File mydir = mContext.getDir("themeImages", Context.MODE_PRIVATE);
							File mypath=new File(mydir,fname); 
							File mydirtile = new File(mContext.getFilesDir()+ "/" +fname2);
		        			File mydirsett = new File(mContext.getFilesDir()+ "/" +fname3);
							
		        			boolean success = deleteFile(mypath);
		        			boolean successTile = deleteFile(mydirtile);
		        			boolean successSett = deleteFile(mydirsett);
		        			Log.e("TPF",mydir.toString());
		        			Log.e("TPF","successTile: " +successTile );
		        			Log.e("TPF","successSett: " +successSett );
        			
		        			// Only the image deletion decides whether the page is removed; the
		        			// results for the two XML files are just logged.
		        			if(success == true) {
								Log.e("TPF","SUCCESS DELETING FILE AT: " +v.getId());
								mGrid.removeView(v);
								// Moves to the previous page; for id 0 this asks for -1, which
								// ViewPager clamps to the first page.
								mGrid.setCurrentItem(v.getId()-1, true);
								// Rebuilding the list renumbers the row ids, so they match their
								// positions again after a removal.
								update();
		        			}
		        			else
		        				Log.e("TPF","FAILED DELETING FILE");
		        			return;
                		}
                	})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
				}
			});

			return row;
		}
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}
	}

	private static class GridItem{
		String name;
		Bitmap bitmap;
		String dateCreated;
		public void setDate(String formattedDateString) {
			dateCreated = formattedDateString;
			return;
		}
		public String getDate() {
			return dateCreated;
		}

		public void setBitmap(Bitmap bit) {
			bitmap = bit;
			return;
		}
		public void setName(String string) {
			Log.e("TPF", "name = " +string);
			name = string;
			return;
		}
		public Bitmap getBitmap() {
			return bitmap;
		}
		public String getName() {
			// Substitutes "failed" for a missing name, so callers that run replaceAll on the
			// result never get null.
			if(name == null) {
				name = "failed";
			}
			return name;
		}
	}


	/**
	 * Turns each file in themeImages into a GridItem holding its decoded bitmap, its last-modified
	 * date and a display name. A file that cannot be opened is skipped. The order is whatever
	 * listFiles returns.
	 */
	private static void setupImageList() {
		///////////SETUP GRID

		File mydir = mContext.getDir("themeImages", Context.MODE_PRIVATE);
		File[] filelist = mydir.listFiles();   

		if(mThumbIds == null)
			mThumbIds = new ArrayList<GridItem>();
		else
			mThumbIds.clear();


		// listFiles returns null if the directory cannot be read, and the list then stays empty.
		if(filelist != null)
			for(File f : filelist){

				FileInputStream streamIn = null;
				try {
					streamIn = new FileInputStream(f);
					// decodeStream returns null for a file it cannot decode as an image; the item
					// is still added but shows no picture.
					Bitmap bitmap = BitmapFactory.decodeStream(streamIn); 

					GridItem item = new GridItem();
					Date lastModified = new Date(f.lastModified());
					// Gives a two-digit day, a two-digit month and a four-digit year, separated by
					// slashes.
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
					String formattedDateString = formatter.format(lastModified);
					item.setDate(formattedDateString);
					
					item.setBitmap(bitmap);
					// For example, My_Theme.jpg becomes "My Theme"; replace removes every ".jpg"
					// anywhere in the name, not only at the end.
					String fileName = f.getName().replaceAll("_", " ");
					fileName = fileName.replace(".jpg", "" );
					item.setName(fileName);
					mThumbIds.add(item);

				}
				catch (FileNotFoundException e) {
					e.printStackTrace(); 
				}

				// Runs for every file whether or not opening succeeded; the null check covers the
				// case where the FileInputStream constructor threw.
				try {
					if (streamIn != null)
						streamIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}    
	}


	private boolean deleteFile(File file){

		return file.delete();
	}
}
