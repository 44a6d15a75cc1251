/*
 * Runs a home-screen desktop with a paged grid of app tiles, a scrolling taskbar, a recycle bin
 * and a quick menu. onCreate starts two AsyncTasks. OnCreateTask sets up the theme, listeners and
 * gestures. ReadFileTask loads the installed apps, restores saved desktop and taskbar tiles from
 * XML, and then builds the views. Long-press drags move tiles between grid cells, the taskbar and
 * the bin through one shared MyDragListener, which edits mDesktopList and mTaskbarList and starts
 * SaveTilesTask. Grid cells run column-major, five columns by maxRow rows, and each free cell
 * holds a blank DesktopItem placeholder that cellIsEmpty removes when a tile claims the cell.
 */
package com.zenranix.desktop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.DigitalClock;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.home.ApplicationInfo;
import com.example.android.home.Launcher;
import com.example.android.home.SaveHelper;
import com.example.android.home.SettingsActivity;
import com.norvelin.androse.R;
import com.zenranix.androse.CustomDialog;
import com.zenranix.androse.FastBitmapDrawable;
import com.zenranix.androse.ThemeColor;
import com.zenranix.quickmenu.QuickMenu;
import com.zenranix.quickmenu.QuickMenuMethods;
import com.zenranix.store.StoreActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Desktop extends Activity implements GestureOverlayView.OnGesturePerformedListener, QuickMenuMethods, OnLongClickListener, OnClickListener
{

	/**
	 * Loaded from a raw resource in OnCreateTask; onGesturePerformed uses it only when it holds at
	 * least one entry.
	 */
	private GestureLibrary gestureLib;

	Resources res;

	/**
	 * Static, so it is shared by every instance of this class and read by saveTiles. Entry order
	 * matters, because addDesktopItems places only the first maxRow * 5 entries.
	 */
	public static ArrayList<DesktopItem> mDesktopList;
	/**
	 * Holds the taskbar's display order. addTaskbarItems rebuilds the taskbar layout from this
	 * list, so reorders and saves work on the list, not on the layout.
	 */
	private ArrayList<TaskbarItem> mTaskbarList;

	/**
	 * Filled by loadApplications. Both XML parsers match saved package names against it, so it
	 * must be loaded before readFiles runs.
	 */
	public ArrayList<ApplicationInfo> mApplications;

	/**
	 * Rows per grid column. The grid always has five columns, so a screen holds maxRow * 5 cells.
	 * Stored in preferences as the float "DesktopRow", defaulting to 6.
	 */
	int maxRow;

	ThemeColor mThemeColor;
	QuickMenu mQuickMenu;

	/**
	 * Used as view ids so MyDragListener can tell the bin and the blank placeholders apart. Every
	 * placeholder shares EMPTY_SPACE, so the id marks a kind of view, not a single view.
	 */
	int RECYCLE_BIN = 1001, EMPTY_SPACE = 1000;
	/**
	 * View ids that make a drag entering such a view page the pager right or left.
	 */
	int BORDER_RIGHT = 12345, BORDER_LEFT = 123456;

	/**
	 * Built in OnCreateTask and attached to every taskbar item to highlight it while pressed.
	 */
	View.OnTouchListener TaskbarTouchListener;

	/**
	 * One MyDragListener instance serves every drop target, so its draggedView field carries state
	 * across the events of one drag.
	 */
	View.OnDragListener mDragListener;

	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Static and assigned in onCreate. One private preferences file holds the bin position, row
	 * count, status-bar flag and theme colour.
	 */
	public static SharedPreferences settings;

	/**
	 * Kept in a field because SharedPreferences holds registered change listeners only weakly; a
	 * listener referenced nowhere else could be collected and stop firing.
	 */
	public OnSharedPreferenceChangeListener mPreferenceListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// When the purchase flag is missing or false, finish() is requested, but it does not leave
		// onCreate, so both tasks below still start.
		boolean isPurchased = settings.getBoolean("desktopPurchased", false);
		if (!isPurchased)
		{
			finish();
		}

		// OnCreateTask must complete before ReadFileTask, because initScreens attaches the
		// mDragListener that OnCreateTask creates. execute() runs tasks one at a time in
		// submission order, which gives that ordering.
		new OnCreateTask().execute();

		// The name "app_list" becomes the files "desktopapp_list.xml" and "taskbarapp_list.xml" in
		// readFiles.
		new ReadFileTask("app_list").execute();

	}

	/**
	 * Handles every drag over grid cells, the bin, taskbar items and the taskbar background. Each
	 * drop branch updates the item lists first and then removes or re-adds the affected views.
	 */
	public class MyDragListener implements OnDragListener
	{
		Object draggedView;

		@Override
		public boolean onDrag(View v, DragEvent event)
		{
			// The local state is the view long-pressed in onLongClick, so it is a DesktopItem or a
			// TaskbarItem.
			final View draggedSource = (View) event.getLocalState();
			switch (event.getAction())
			{
				// DRAG_STARTED reaches every view that has this listener, so these steps repeat
				// once per target. Hiding the source leaves its spot visibly vacant while the
				// shadow moves.
				case DragEvent.ACTION_DRAG_STARTED:
					if (draggedSource instanceof DesktopItem)
					{
						draggedView = (DesktopItem) draggedSource;
					}
					else if (draggedSource instanceof TaskbarItem)
						draggedView = (TaskbarItem) draggedSource;

					draggedSource.setVisibility(View.INVISIBLE);
					break;
				case DragEvent.ACTION_DROP:
					// A drop on the bin removes the item from its list, refills its old grid cell
					// with a placeholder, detaches the view, saves the lists, and clears the hover
					// highlight set in DRAG_ENTERED.
					if (v.getId() == RECYCLE_BIN)
					{
						if (draggedSource instanceof DesktopItem) // from desktop icon
						{
							mDesktopList.remove((DesktopItem) draggedSource);
							addSpaceToPreviousPosition(((DesktopItem) draggedSource).getColumn(), ((DesktopItem) draggedSource).getRow(),
									((DesktopItem) draggedSource).getScreen());
						}
						else {
							// TaskBarItem
							mTaskbarList.remove((TaskbarItem) draggedSource);
						}

						((ViewGroup) draggedSource.getParent()).removeView(draggedSource);
						new SaveTilesTask().execute();
						final int sdk = android.os.Build.VERSION.SDK_INT;
						if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
						{
							((RelativeLayout) v).setBackgroundDrawable(null);
						}
						else
						{
							((RelativeLayout) v).setBackground(null);
						}
					}
					else if (v.getId() == EMPTY_SPACE)
					{
						if (draggedSource instanceof DesktopItem)
						{// from desktop icon

							// Swaps positions: the placeholder takes the dragged tile's column,
							// row and screen, and the tile takes the placeholder's. For example, a
							// tile at (0,0) dropped on a blank at (2,3) ends at (2,3), with the
							// blank at (0,0).
							DesktopItem space = (DesktopItem) v;
							int c = space.getColumn();
							int r = space.getRow();
							int screen = space.getScreen();
							space.setPosition(((DesktopItem) draggedView).column, ((DesktopItem) draggedView).row,
									((DesktopItem) draggedView).desktopScreen);
							((DesktopItem) draggedView).setPosition(c, r, screen);

							// The bin's new cell is stored so addRecycleBin puts the bin back
							// there on the next rebuild.
							if (((DesktopItem) draggedView).isRecycleBin)
							{
								Editor editor = settings.edit();
								editor.putInt("BinCol", c);
								editor.putInt("BinRow", r);
								editor.commit();
							}
						}
						else{// from taskbar item
							// Taskbar to grid: both the placeholder and the taskbar view are
							// removed, and a new DesktopItem built from the taskbar item's type
							// and info goes into the freed cell. addSingleDesktopItem then appends
							// it to mDesktopList and saves.
							DesktopItem space = (DesktopItem) v;
							int c = space.getColumn();
							int r = space.getRow();
							int screen = space.getScreen();

							((ViewGroup) space.getParent()).removeView(space);
							((ViewGroup) draggedSource.getParent()).removeView(draggedSource);

							DesktopItem item = new DesktopItem(Desktop.this, ((TaskbarItem) draggedView).getType(),
									((TaskbarItem) draggedView).getInfo());
							item.setPosition(c, r, screen);

							mTaskbarList.remove((TaskbarItem) draggedView);
							Log.e("D", "item:(" + item.getColumn() + "," + item.getRow() + ")");
							addSingleDesktopItem(item);
						}
					}
					else if (draggedSource.getId() != RECYCLE_BIN && v instanceof TaskbarItem) // dropped on a taskbar item
					{
						// Inserts the dragged item at the target item's index, pushing the target
						// right. For a move within the taskbar the index is read before the
						// removal: with [A,B,C], A dropped on C gives position 2, removal leaves
						// [B,C], so A lands last; C dropped on A gives [C,A,B].
						TaskbarItem enteredView = (TaskbarItem) v;
						int position = mTaskbarList.indexOf(enteredView);
						if (draggedSource instanceof DesktopItem) // from desktop icon
						{
							mDesktopList.remove((DesktopItem) draggedView);
							TaskbarItem item = new TaskbarItem(Desktop.this, ((DesktopItem) draggedView).getType(),
									((DesktopItem) draggedView).getIntent(), ((DesktopItem) draggedView).getInfo());
							// Refills the desktop tile's vacated grid cell with a placeholder.
							addSpaceToPreviousPosition(((DesktopItem) draggedSource).getColumn(), ((DesktopItem) draggedSource).getRow(),
									((DesktopItem) draggedSource).getScreen());
							mTaskbarList.add(position, item);
						}
						else if (draggedSource instanceof TaskbarItem) // from taskbar
																// icon
						{
							mTaskbarList.remove((TaskbarItem) draggedView);
							mTaskbarList.add(position, (TaskbarItem) draggedView);
						}

						((ViewGroup) draggedSource.getParent()).removeView(draggedSource);
						// The dragged view was detached above. Rebuilding from mTaskbarList shows
						// the new order, including any new TaskbarItem made from a desktop tile.
						addTaskbarItems();
					}
					else if (draggedSource.getId() != RECYCLE_BIN && draggedSource instanceof DesktopItem && v.getId() == R.id.taskbar)
					{// from desktop icon to taskBar
						// A drop on the taskbar background appends the item at the end through
						// addSingleTaskbarItem, which also saves.
						mDesktopList.remove((DesktopItem) draggedView);
						((ViewGroup) draggedSource.getParent()).removeView(draggedSource);
						TaskbarItem item = new TaskbarItem(Desktop.this, ((DesktopItem) draggedView).getType(),
								((DesktopItem) draggedView).getIntent(), ((DesktopItem) draggedView).getInfo());

						addSpaceToPreviousPosition(((DesktopItem) draggedSource).getColumn(), ((DesktopItem) draggedSource).getRow(),
								((DesktopItem) draggedSource).getScreen());
						addSingleTaskbarItem(item);
					}
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					// Runs at the end of every drag, dropped or not, and restores the view that
					// DRAG_STARTED hid. Posting defers this until the current event dispatch has
					// finished.
					draggedSource.post(new Runnable()
					{
						@Override
						public void run()
						{
							draggedSource.setVisibility(View.VISIBLE);

						}
					});
					break;
				case DragEvent.ACTION_DRAG_ENTERED:

					Log.e("DESKTOP", "id: " + v.getId());
					// Darkens the bin while a drag hovers over it; DRAG_EXITED and a drop on the
					// bin reset the background.
					if (v.getId() == RECYCLE_BIN)
					{
						((RelativeLayout) v).setBackgroundColor(getResources().getColor(
								android.R.color.background_dark));
					}
					else if (v.getId() == BORDER_RIGHT)
					{
						Log.e("DESKTOP", "BORDER RIGHT");
						if (mCurrentScreen.getPosition() < mPagerGrid.getChildCount())
						{
							mPagerGrid.setCurrentItem(mCurrentScreen.getPosition() + 1, true);
						}
					}
					else if (v.getId() == BORDER_LEFT)
					{
						Log.e("DESKTOP", "BORDER LEFT");
						if (mCurrentScreen.getPosition() > 0)
						{
							mPagerGrid.setCurrentItem(mCurrentScreen.getPosition() - 1, true);
						}
					}
					else if (v.getId() == EMPTY_SPACE)
					{
						DesktopItem space = (DesktopItem) v;

						int c = space.getColumn();
						int r = space.getRow();
						int screen = space.getScreen();
						Log.e("DESKTOPSPACE", "(" + c + "," + r + ")(" + screen + ")");
					}
					else if (draggedSource.getId() != RECYCLE_BIN && draggedSource instanceof DesktopItem && v instanceof TaskbarItem)
					{
						// The slot computed here goes to the log only. ACTION_DROP takes its
						// insert index from mTaskbarList.indexOf instead.
						TaskbarItem enteredView = (TaskbarItem) v;

						int left = enteredView.getLeft();
						int parentSize = ((View) enteredView.getParent()).getWidth();
						int position;
						if (left == 0)
						{
							position = 0;
						}
						else
						{
							position = parentSize / left;
						}
						Log.e("DD", "L: " + left + " Size: " + parentSize + " Pos: " + position);
					}
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					if (v.getId() == RECYCLE_BIN)
					{
						final int sdk2 = android.os.Build.VERSION.SDK_INT;
						if (sdk2 < android.os.Build.VERSION_CODES.JELLY_BEAN)
						{
							((RelativeLayout) v).setBackgroundDrawable(null);
						}
						else
						{
							((RelativeLayout) v).setBackground(null);
						}
					}
					else if (v.getId() == R.id.taskbar)
					{
					}
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					// Scrolls the taskbar while a drag hovers near its visible edges, using the
					// hovered view's bounds. For example, with scrollX 0 and a 400 px wide
					// scroller, a right edge of 380 exceeds 350, so the strip scrolls 30 px right;
					// a left edge under 50 scrolls it 30 px left.
					HorizontalScrollView taskList = (HorizontalScrollView) findViewById(R.id.task_scroller);

					int positionX = (int) event.getX();

					int leftOfDropZone = v.getLeft();
					int rightOfDropZone = v.getRight();
					int scrollX = taskList.getScrollX();
					int scrollViewWidth = taskList.getMeasuredWidth();

					if (rightOfDropZone > scrollX + scrollViewWidth - 50)
					{
						taskList.smoothScrollBy(30, 0);
					}
					if (leftOfDropZone < scrollX + 50)
					{
						taskList.smoothScrollBy(-30, 0);
					}
					break;
				default:
					break;
			}
			// Returning true for every event, including DRAG_STARTED, keeps the view receiving the
			// rest of the drag's events.
			return true;
		}
	}

	/**
	 * Supplies one pager page per DesktopScreen. Each screen is wrapped once in a ScreenParent,
	 * and that wrapper is the page object ViewPager tracks.
	 */
	public class mPagerAdapter extends PagerAdapter
	{

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		@Override
		public int getCount()
		{
			int count = mDesktopScreens.size();
			return count;
		}

		public int getItemPosition(DesktopScreen object)
		{
			return object.getPosition();
		}

		@Override
		public View instantiateItem(View collection, int position)
		{
			Log.e("Desktop", "INSTANTIATE " + position);
			DesktopScreen screen = mDesktopScreens.get(position);
			// A screen gets its wrapper only the first time it is shown. After destroyItem
			// detaches the wrapper from the pager, the screen stays inside it and is reused here.
			if (screen.getParent() == null)
			{
				ScreenParent wrapper = getLayout();
				wrapper.addView(screen);
				wrapper.setId(position);
			}
			((ViewPager) collection).addView((View) screen.getParent(), 0);
			// Returns the wrapper as the page key, which isViewFromObject compares by identity.
			return (View) screen.getParent();
		}

		/**
		 * Gives each new wrapper full-size layout params.
		 */
		public ScreenParent getLayout()
		{
			ScreenParent layout = new ScreenParent(Desktop.this);
			layout.setLayoutParams(params);
			int width = 100;
			RelativeLayout.LayoutParams pR = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams pL = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			pR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			return layout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == (View) object;
		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	private ArrayList<DesktopScreen> mDesktopScreens;

	ViewPager mPagerGrid;
	DesktopScreen mCurrentScreen;

	/**
	 * Runs on a background thread from SaveTilesTask. Persists the theme colour, makes sure
	 * mDesktopList is loaded, then calls the application's SaveHelper with the desktop and taskbar
	 * save types under the name "app_list", and finally releases the helper.
	 */
	public void saveTiles()
	{
		SaveHelper helper = ((Launcher) getApplicationContext()).getSaveHelper();

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("themeColorString", mThemeColor.getThemeColorString());
		editor.commit();

		// When the list has not been loaded yet, it is fetched from the application data before
		// saving.
		if (mDesktopList == null)
		{
			mDesktopList = ((Launcher) getApplicationContext()).getAppData().getDesktopList("app_list");
		}

		helper.writeFileToInternalStorage(null, "app_list", getApplicationContext(), helper.TYPE_DESKTOP);
		helper.writeFileToInternalStorage(null, "app_list", getApplicationContext(), helper.TYPE_TASKBAR);

		((Launcher) getApplicationContext()).deleteSaveHelper();
	}

	/**
	 * Sets the menu colour as the taskbar background at 80% opacity and tints the start icon by
	 * multiplying with the start colour. Called again whenever either colour preference changes or
	 * the search menu closes.
	 */
	public void updateTaskbarColor()
	{
		final int sdk = android.os.Build.VERSION.SDK_INT;
		((RelativeLayout) findViewById(R.id.taskbar)).setClipChildren(true);
		@SuppressWarnings("deprecation")
		ImageView mTaskBarBG = (ImageView) findViewById(R.id.taskbar_bg);
		// setBackground exists only from Jelly Bean on; older versions use setBackgroundDrawable.
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			mTaskBarBG.setBackgroundDrawable(mThemeColor.getMenuColor());
		}
		else
		{
			mTaskBarBG.setBackground(mThemeColor.getMenuColor());
		}
		mTaskBarBG.setAlpha(0.80f);
		((ImageView) ((RelativeLayout) findViewById(R.id.start_icon)).getChildAt(0)).setColorFilter(
				mThemeColor.getStartColor(), PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
	{
		// Skips recognition when the library is missing or empty. recognize returns predictions
		// best first, so only the top match is checked, with no score threshold; if its name is
		// "left", the quick menu opens.
		if (gestureLib != null && gestureLib.getGestureEntries().size() != 0)
		{
			ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
			if (predictions.get(0).name.equals("left"))
			{
				mQuickMenu.showQuickMenu();
			}
		}
	}

	/**
	 * With isLaunching true and apps already loaded, the existing list is kept. Otherwise it
	 * queries every launcher activity, sorts the results by display label, and refills
	 * mApplications in place, so existing references to the list stay valid.
	 */
	public void loadApplications(boolean isLaunching)
	{
		if (isLaunching && mApplications != null)
		{
			return;
		}

		PackageManager manager = getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

		if (apps != null)
		{
			final int count = apps.size();

			if (mApplications == null)
			{
				mApplications = new ArrayList<ApplicationInfo>(count);
			}
			mApplications.clear();

			for (int i = 0; i < count; i++)
			{
				ApplicationInfo application = new ApplicationInfo();
				ResolveInfo info = apps.get(i);

				application.title = info.loadLabel(manager);
				// Each intent targets the activity by component and opens it in a new task,
				// resetting that task if needed.
				application.setActivity(new ComponentName(info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				application.icon = info.activityInfo.loadIcon(manager);
				// appPackage is the key the XML parsers match saved tiles against. Several
				// launcher activities from one package all share it.
				application.appPackage = info.activityInfo.applicationInfo.packageName;
				mApplications.add(application);
			}

		}

	}

	/**
	 * Creates count screens, here one. Each screen is numbered by its index, gets the shared drag
	 * listener, side margins equal to the paginator padding, and half that padding on top. All
	 * screens share one LayoutParams object.
	 */
	private void initScreens()
	{
		int count = 1;
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		int padding = (int) getResources().getDimension(R.dimen.desktop_paginator_padding);
		for (int i = 0; i < count; i++)
		{
			DesktopScreen screen = new DesktopScreen(Desktop.this);
			screen.setPosition(i);
			screen.setOnDragListener(mDragListener);
			p.setMargins(padding, 0, padding, 0);
			screen.setLayoutParams(p);
			screen.setPadding(0, (padding / 2), 0, 0);
			mDesktopScreens.add(screen);
		}
		// Replaces the maxRow that ReadFileTask read from preferences with the first screen's own
		// row count.
		maxRow = mDesktopScreens.get(0).getRowCount();
	}

	/**
	 * Appends the item to both the layout and mTaskbarList and saves; addTaskbarItems, by
	 * contrast, only rebuilds views. A thumbnail is built only when the icon view has no drawable
	 * yet, so an item that is moved keeps its existing image.
	 */
	public void addSingleTaskbarItem(TaskbarItem item)
	{
		LinearLayout taskListLayout = (LinearLayout) findViewById(R.id.task_layout);

		final ApplicationInfo info = item.getInfo();
		ImageView iconImage = (ImageView) item.findViewById(R.id.icon);
		if (iconImage.getDrawable() == null)
		{
			final Drawable image = createIconThumbnail(info.icon, getApplicationContext());
			iconImage.setImageDrawable(image);
		}

		item.setOnTouchListener(TaskbarTouchListener);
		item.setOnClickListener(this);
		item.setOnLongClickListener(this);
		item.setOnDragListener(mDragListener);
		taskListLayout.addView(item);
		mTaskbarList.add(item);

		new SaveTilesTask().execute();
	}

	/**
	 * Clears the layout first so every item can be re-added without still having a parent, then
	 * adds the items in list order with their listeners.
	 */
	private void addTaskbarItems()
	{
		LinearLayout taskListLayout = (LinearLayout) findViewById(R.id.task_layout);
		taskListLayout.removeAllViews();

		for (int i = 0; i < mTaskbarList.size(); i++)
		{
			TaskbarItem view = mTaskbarList.get(i);

			final ApplicationInfo info = view.getInfo();
			ImageView iconImage = (ImageView) view.findViewById(R.id.icon);
			if (iconImage.getDrawable() == null)
			{
				final Drawable image = createIconThumbnail(info.icon, getApplicationContext());
				iconImage.setImageDrawable(image);
			}

			view.setOnTouchListener(TaskbarTouchListener);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			view.setOnDragListener(mDragListener);

			taskListLayout.addView(view);
		}
	}

	/**
	 * Fills the current screen with maxRow * 5 placeholders, column-major. With maxRow 6, the
	 * first goes to (0,0), the sixth to (0,5), the seventh to (1,0), and the last to (4,5).
	 * Long-pressing a placeholder opens the desktop selector dialog.
	 */
	private void addBlanksToScreen()
	{
		int col = 0, row = 0;
		int count = maxRow * 5;
		for (int i = 0; i < count; i++)
		{
			final DesktopItem emptySpace = new DesktopItem(this, DesktopItem.TYPE_BLANK, null);
			emptySpace.setPosition(col, row, mCurrentScreen.getPosition());
			emptySpace.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{

					CustomDialog customizeDialog = new CustomDialog(Desktop.this, R.layout.desktop_dialog_selector);

					customizeDialog.show(); // Call show to display the dialog
					return true;
				}
			});
			emptySpace.setOnDragListener(mDragListener);
			emptySpace.setId(EMPTY_SPACE);
			if (emptySpace.getParent() != null)
			{
				((ViewGroup) emptySpace.getParent()).removeView(emptySpace);
				mCurrentScreen.addView(emptySpace, emptySpace.getLayoutParams());
			}
			else
			{
				// An IllegalArgumentException from addView is printed and that placeholder is
				// skipped; the loop continues with the next cell.
				try
				{
					mCurrentScreen.addView(emptySpace, emptySpace.getLayoutParams());
				}
				catch (IllegalArgumentException e)
				{
					System.out.println("Just caught an IllegalArgumentException..." + e.getMessage());
				}

			}
			row++;
			if (row >= maxRow)
			{
				row = 0;
				col++;
			}
		}
	}

	/**
	 * Leaves the desktop: unregisters the battery receiver, saves the tiles and finishes.
	 * returnHome, and back with no menu open, do the same.
	 */
	@Override
	public void pressAndroseIcon(View v)
	{
		mQuickMenu.removeBatteryReceiver();
		new SaveTilesTask().execute();
		finish();
	}

	/**
	 * Reads both files with one parser, desktop first. An exception in either stops the read, so a
	 * missing desktop file also leaves the taskbar file unread. Both streams are closed in finally
	 * however the read ends.
	 */
	private void readFiles(String fileName)
	{
		InputStream in_w = null, in_t = null;
		try
		{
			XmlPullParserFactory pullParserFactory;
			XmlPullParser parser;
			pullParserFactory = XmlPullParserFactory.newInstance();
			parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			Log.e("Desktop", "Read Desktop");
			in_w = getApplicationContext().openFileInput("desktop" + fileName + ".xml");
			parser.setInput(in_w, null);
			parseDesktopXML(parser);

			Log.e("Desktop", "Read Taskbar");
			in_t = getApplicationContext().openFileInput("taskbar" + fileName + ".xml");
			parser.setInput(in_t, null);
			parseTaskbarXML(parser);

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in_w != null)
					in_w.close();
				if (in_t != null)
					in_t.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first event is START_DOCUMENT, so mTaskbarList is cleared once before any tile is read.
	 * Each "tile" needs a packageName attribute. One TaskbarItem is added per installed launcher
	 * activity with that package, so a package with two launcher activities yields two items, and
	 * an uninstalled one yields none.
	 */
	private void parseTaskbarXML(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					mTaskbarList.clear();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().toString().equals("tile"))
					{
						String packageName = parser.getAttributeValue(null, "packageName");
						String pack;
						for (int j = 0; j < mApplications.size(); j++)
						{
							pack = mApplications.get(j).appPackage.trim(); // package name of each application
							if (packageName.equals(pack))
							{// matches the saved package
								Log.e("Desktop", pack + " has been added to taskbar");
								TaskbarItem item = new TaskbarItem(this, TaskbarItem.TYPE_APP, null, mApplications.get(j));
								mTaskbarList.add(item);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("tile"))
					{
					}
					break;
				default:
					break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * Uses the same package matching as parseTaskbarXML, plus the tile's position. Each tile needs
	 * packageName and integer column, row and screen attributes. A missing or non-numeric value
	 * makes Integer.valueOf throw NumberFormatException, which is neither of the two exception
	 * types readFiles handles.
	 */
	private void parseDesktopXML(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					mDesktopList.clear();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().toString().equals("tile"))
					{
						String packageName = parser.getAttributeValue(null, "packageName");
						int column = Integer.valueOf(parser.getAttributeValue(null, "column"));
						int row = Integer.valueOf(parser.getAttributeValue(null, "row"));
						int screen = Integer.valueOf(parser.getAttributeValue(null, "screen"));

						String pack;
						for (int j = 0; j < mApplications.size(); j++)
						{
							pack = mApplications.get(j).appPackage.trim(); // package name of each application
							if (packageName.equals(pack))
							{// matches the saved package
								Log.e("Desktop", pack + " has been added to desktop");
								DesktopItem item = new DesktopItem(this, DesktopItem.TYPE_APP, mApplications.get(j));
								item.setPosition(column, row, screen);
								mDesktopList.add(item);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("tile"))
					{
					}
					break;
				default:
					break;
			}
			eventType = parser.next();
		}
	}

	private void clearGrid()
	{
		// Placeholders go in first and the recycle bin after them; addRecycleBin takes the
		// placeholder out of the bin's cell. Only screen 0 gets a bin.
		mCurrentScreen.removeAllViews();

		addBlanksToScreen();

		if (mCurrentScreen.getPosition() == 0)
		{
			addRecycleBin();
		}
	}

	/**
	 * A column of -1 marks an unplaced item, which starts at (0,0); addAppToScreen then moves it
	 * forward to the first free cell. The item is appended to mDesktopList and the lists are
	 * saved.
	 */
	public void addSingleDesktopItem(DesktopItem item)
	{
		if (item.getColumn() == -1)
		{
			item.column = 0;
			item.row = 0;
		}
		addAppToScreen(item, item.getColumn(), item.getRow());
		mDesktopList.add(item);
		new SaveTilesTask().execute();
	}

	/**
	 * Rebuilds the current screen from mDesktopList. Items whose screen is -1 or equals this
	 * screen's number are placed, and a column or row of -1 takes the next auto-layout cell.
	 */
	private void addDesktopItems()
	{
		int col = 0;
		int row = 0;
		int screen = mCurrentScreen.getPosition();
		clearGrid();
		// Only the first maxRow * 5 list entries are examined, for example 30 with maxRow 6, so
		// later entries are not shown.
		int count = maxRow * 5;
		for (int n = 0; n < count; n++)
		{
			int itemCol = -2;
			if (n < mDesktopList.size())
			{
				DesktopItem item = mDesktopList.get(n);
				itemCol = item.getColumn();
				if (item.getScreen() == -1 || item.getScreen() == screen)
				{
					addAppToScreen(item, (item.getColumn() == -1) ? col : item.getColumn(),
							(item.getRow() == -1) ? row : item.getRow());
				}
				else
				{
					Log.e("DESKTOP", "APP DOESNT BELONG TO (" + screen + ")");
				}
			}
			// The auto-layout cursor advances only after an item with column -1, whatever its
			// screen. With maxRow 6: an item at (-1,-1) goes to (0,0) and moves the cursor to
			// (0,1); a fixed item at (3,2) leaves the cursor alone; the next (-1,-1) item goes to
			// (0,1).
			if (itemCol == -1)
			{
				row++;
				if (row >= maxRow)
				{
					row = 0;
					col++;
				}
			}
		}
		new SaveTilesTask().execute();
	}

	private void addAppToScreen(DesktopItem item, int col, int row)
	{
		boolean foundCell = false;
		// Searches column-major from (col,row): down the rows, then on to the next column at
		// maxRow. With maxRow 6, a start of (0,5) that is taken moves to (1,0). Reaching column 5,
		// past the grid's five, returns without adding the item, so a full grid drops it silently.
		while (!foundCell)
		{
			if (cellIsEmpty(col, row))
			{
				foundCell = true;
			}
			else
			{
				row++;
				if (row >= maxRow)
				{
					row = 0;
					col++;
				}
				if (col == 5)
				{
					return;
				}
			}
		}
		// Builds the tile as a label of at most two lines, with the icon thumbnail drawn above it,
		// in a square of desktop_icon_size.
		TextView text = new TextView(this);
		text.setText(item.getInfo().title);
		// Make the TextView line separator by the word
		text.setMaxLines(2);
		text.setCompoundDrawablesWithIntrinsicBounds(null,
				createIconThumbnail(item.getInfo().icon, getApplicationContext()), null, null);
		text.setTextColor(getResources().getColor(android.R.color.white));
		String TAG = "Desktop";

		Log.e(TAG, "itemRow: " + row);
		Log.e(TAG, "itemCol: " + col);
		item.addView(text);
		int size = (int) getResources().getDimension(R.dimen.desktop_icon_size);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(size, size);
		text.setLayoutParams(textParams);
		text.setGravity(Gravity.CENTER);

		// Records the cell actually found, which may differ from the one requested, together with
		// the current screen.
		item.setPosition(col, row, mCurrentScreen.getPosition());
		item.setOnClickListener(this);
		item.setOnLongClickListener(this);
		Log.e(TAG, "item: " + item.getInfo().getName());
		item.setOnDragListener(mDragListener);

		// A tileSize of 0 means not yet computed; it is filled once and then kept.
		if (item.tileSize == 0)
		{
			item.tileSize = item.getTileSize(Desktop.this);
		}

		// Detaches the item from any earlier screen before adding it, because a view can have only
		// one parent.
		if (item.getParent() != null)
		{
			((ViewGroup) item.getParent()).removeView(item);
			mCurrentScreen.addView(item, item.getLayoutParams());
		}
		else
		{
			mCurrentScreen.addView(item, item.getLayoutParams());

		}
	}

	/**
	 * Also claims the cell: when the cell holds a placeholder, that placeholder is removed, so
	 * calling this and then adding a tile replaces the blank. The first child found at the
	 * position decides the result, and a cell with no child counts as empty. Every child examined
	 * is cast to DesktopItem.
	 */
	private boolean cellIsEmpty(int col, int row)
	{
		String TAG = "Desktop";
		Log.e(TAG, "children: " + mCurrentScreen.getChildCount());

		for (int i = 1; i < mCurrentScreen.getChildCount(); i++)
		{
			DesktopItem item = (DesktopItem) mCurrentScreen.getChildAt(i);
			if (item.getColumn() == col && item.getRow() == row)
			{
				if (item.isEmpty)
				{
					mCurrentScreen.removeViewAt(i);
					Log.e(TAG, "(" + col + "," + row + ") isEmpty");
					return true;
				}
				else
				{
					Log.e(TAG, "(" + col + "," + row + ") is NOT Empty");
					return false;
				}
			}

		}

		Log.e(TAG, "(" + col + "," + row + ") isEmpty");
		return true;
	}

	/**
	 * Launches with a fade and zoom transition. If the activity is missing or the launch is
	 * refused, a toast is shown instead of throwing.
	 */
	public void startActivitySafely(Intent intent)
	{
		try
		{
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.zoom_enter);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
		catch (SecurityException e)
		{
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fits an icon to the platform app icon size S. An icon smaller than S in both dimensions is
	 * centred on an S×S bitmap. One that fits but equals S in either dimension is returned as it
	 * is. A larger one is scaled down, keeping its aspect ratio, and centred.
	 */
	private Drawable createIconThumbnail(Drawable icon, Context context)
	{
		int sIconWidth = -1;
		int sIconHeight = -1;
		Rect sOldBounds = new Rect();
		Canvas sCanvas = new Canvas();

		if (sIconWidth == -1)
		{
			final Resources resources = context.getResources();
			sIconWidth = sIconHeight = (int) resources.getDimension(android.R.dimen.app_icon_size);
		}

		int width = sIconWidth;
		int height = sIconHeight;
		float scale = 1.0f;

		// A PaintDrawable is given S×S as its intrinsic size, so below it is neither strictly
		// smaller nor larger and comes back unchanged.
		if (icon instanceof PaintDrawable)
		{
			PaintDrawable painter = (PaintDrawable) icon;
			painter.setIntrinsicWidth(width);
			painter.setIntrinsicHeight(height);
		}
		else if (icon instanceof BitmapDrawable)
		{
			// Ensure the bitmap has a density.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap.getDensity() == Bitmap.DENSITY_NONE)
			{
				bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
			}
		}

		final int iconWidth = icon.getIntrinsicWidth();
		final int iconHeight = icon.getIntrinsicHeight();

		if (width > 0 && height > 0)
		{
			if (width >= iconWidth && height >= iconHeight && scale == 1.0f)
			{
				// Example with S = 48: a 32×32 icon is drawn at x = y = (48 - 32) / 2 = 8. A 48×32
				// icon fails this strict test and is returned unchanged.
				if (iconWidth < width && iconHeight < height)
				{
					final Bitmap.Config c = Bitmap.Config.ARGB_8888;
					final Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, c);

					final Canvas canvas = sCanvas;
					canvas.setBitmap(thumb);
					sOldBounds.set(icon.getBounds());
					final int x = (width - iconWidth) / 2;
					final int y = (height - iconHeight) / 2;
					icon.setBounds(x, y, x + iconWidth, y + iconHeight);
					icon.draw(canvas);
					// Puts the drawable's original bounds back, since it may be drawn elsewhere
					// with them.
					icon.setBounds(sOldBounds);
					icon = new FastBitmapDrawable(thumb);
				}
			}
			else
			{
				// Example with S = 48: a 96×64 icon has ratio 1.5, so height becomes (int)(48 /
				// 1.5) = 32 and width stays 48, drawn at x = 0, y = (48 - 32) / 2 = 8. A square
				// icon keeps 48×48.
				final float ratio = (float) iconWidth / iconHeight;

				if (iconWidth > iconHeight)
				{
					height = (int) (width / ratio);
				}
				else if (iconHeight > iconWidth)
				{
					width = (int) (height * ratio);
				}

				// An opaque icon can use RGB_565, which has no alpha channel; any other icon needs
				// ARGB_8888.
				final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565;
				final Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, c);

				final Canvas canvas = sCanvas;
				canvas.setBitmap(thumb);
				sOldBounds.set(icon.getBounds());
				final int x = (sIconWidth - width) / 2;
				final int y = (sIconHeight - height) / 2;
				icon.setBounds(x, y, x + width, y + height);
				icon.draw(canvas);
				icon.setBounds(sOldBounds);
				icon = new FastBitmapDrawable(thumb);
			}
		}

		return icon;
	}

	/**
	 * Binds the pager; each page change makes that page's screen current and rebuilds it. Screen 0
	 * is then made current and built. The start icon and the clock get a press highlight, and the
	 * taskbar accepts drops.
	 */
	private void setupViews()
	{

		mPagerGrid = (ViewPager) findViewById(R.id.desktop_pager);
		mPagerGrid.setAdapter(new mPagerAdapter());
		mPagerGrid.setOnPageChangeListener(new OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{

				int count = mPagerGrid.getAdapter().getCount();
				Log.e("DESKTOP", "COUNT === " + count);

				Log.e("DESKTOP", "POSITION === " + position);

				mCurrentScreen = mDesktopScreens.get(position);
				addDesktopItems();

			}

		});

		mCurrentScreen = mDesktopScreens.get(0);
		addDesktopItems();

		View.OnTouchListener ButtonTouchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				final int sdk = android.os.Build.VERSION.SDK_INT;
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:

						((RelativeLayout) v).setBackgroundColor(getResources().getColor(android.R.color.background_dark));

						break;

					case MotionEvent.ACTION_UP:
						if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
						{
							((RelativeLayout) v).setBackgroundDrawable(null);
						}
						else
						{
							((RelativeLayout) v).setBackground(null);
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
						{
							((RelativeLayout) v).setBackgroundDrawable(null);
						}
						else
						{
							((RelativeLayout) v).setBackground(null);
						}
				}

				// Returning false leaves the touch unconsumed, so the views' own click handling
				// still runs after the highlight.
				return false;
			}

		};

		RelativeLayout startIcon = ((RelativeLayout) findViewById(R.id.start_icon));
		startIcon.setOnTouchListener(ButtonTouchListener);

		RelativeLayout clockLayout = ((RelativeLayout) findViewById(R.id.digitalClock));
		DigitalClock clock = (DigitalClock) clockLayout.getChildAt(0);
		((RelativeLayout) clock.getParent()).setOnTouchListener(ButtonTouchListener);

		RelativeLayout mTaskBar = (RelativeLayout) findViewById(R.id.taskbar);
		mTaskBar.setOnDragListener(mDragListener);

		updateTaskbarColor();

	}

	/**
	 * Places the bin on the current screen at the stored BinCol/BinRow cell, or at (0,0) when
	 * nothing is stored.
	 */
	public void addRecycleBin()
	{
		DesktopItem bin = new DesktopItem(Desktop.this, DesktopItem.TYPE_RECYCLE, null);

		int col, row;

		col = settings.getInt("BinCol", 0);
		row = settings.getInt("BinRow", 0);
		bin.setPosition(col, row, mCurrentScreen.getPosition());
		bin.makeRecycleBin(this);
		bin.setId(RECYCLE_BIN);
		bin.setOnLongClickListener(this);
		bin.setOnDragListener(mDragListener);
		// The placeholder in the bin's cell is taken out, so the cell counts as taken.
		cellIsEmpty(col, row);
		mCurrentScreen.addView(bin);
	}

	public void returnHome(View v)
	{
		mQuickMenu.removeBatteryReceiver();
		new SaveTilesTask().execute();
		finish();
	}

	/**
	 * Shows the calendar panel if it is hidden and hides it if it is shown.
	 */
	public void openClock(View v)
	{
		FrameLayout calendar = (FrameLayout) findViewById(R.id.calendar);
		if (calendar.getVisibility() == View.VISIBLE)
		{
			calendar.setVisibility(View.GONE);
		}
		else
		{
			calendar.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void closeQuick(View v)
	{
		mQuickMenu.closeQuick();
	}

	/**
	 * Scales both axes from start to end about the view's centre over 300 ms; fillAfter keeps the
	 * end scale after the animation stops.
	 */
	public void scaleView(View view, float start, float end)
	{
		ScaleAnimation anims;
		anims = new ScaleAnimation(start, end, start, end, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anims.setFillAfter(true);
		anims.setDuration(300);
		view.startAnimation(anims);
	}

	/**
	 * Puts a placeholder into a cell that a tile has left, so the cell can receive drops again. It
	 * always goes into mCurrentScreen; screen is only recorded in its position. Its long-click is
	 * consumed with no action, unlike the placeholders from addBlanksToScreen.
	 */
	public void addSpaceToPreviousPosition(int c, int r, int screen)
	{
		DesktopItem emptySpace = new DesktopItem(Desktop.this, DesktopItem.TYPE_BLANK, null);
		emptySpace.setPosition(c, r, screen);
		emptySpace.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
		emptySpace.setOnDragListener(mDragListener);
		emptySpace.setId(EMPTY_SPACE);
		if (emptySpace.getParent() != null)
		{
			((ViewGroup) emptySpace.getParent()).removeView(emptySpace);
			mCurrentScreen.addView(emptySpace, emptySpace.getLayoutParams());
		}
		else
		{
			mCurrentScreen.addView(emptySpace, emptySpace.getLayoutParams());
		}

	}

	/**
	 * These quick-menu callbacks mostly forward to QuickMenu; a few are empty or return 0.
	 */
	@Override
	public void openSettings(View v)
	{
		mQuickMenu.openSettings();
	}

	@Override
	public void showColorMenu(View v)
	{
		mQuickMenu.showColorMenu();
	}

	@Override
	public void closeColorMenu(View v)
	{
		mQuickMenu.closeColorMenu();
	}

	@Override
	public void closePersonalizeSettings(View v)
	{
		mQuickMenu.closePersonalizeSettings();
	}

	@Override
	public void showQuickMenu(View v)
	{
		mQuickMenu.showQuickMenu();
	}

	@Override
	public void closeThemeSettings(View v)
	{
		mQuickMenu.closeThemeSettings();
	}

	@Override
	public void showPersonalizationMenu(View v)
	{
		mQuickMenu.showPersonalizationMenu();
	}

	@Override
	public void showTileSettings(View v)
	{
	}

	@Override
	public void closeTileSettings(View v)
	{
	}

	@Override
	public void showThemeSettings(View v)
	{
		mQuickMenu.showThemeSettings();
	}

	@Override
	public void hideSearchMenu(View v)
	{
		mQuickMenu.hideSearchMenu();
	}

	@Override
	public void showSearchMenu(View v)
	{
		mQuickMenu.showSearchMenu();
	}

	@Override
	public void closeSearchMenu(View v)
	{
		mQuickMenu.closeSearchMenu();
		// Reapplies the taskbar colours after the search menu closes.
		updateTaskbarColor();
	}

	@Override
	public void editTileSize(View v)
	{

	}

	@Override
	public int incrementTileSize()
	{
		return 0;
	}

	@Override
	public int decrementTileSize()
	{
		return 0;
	}

	@Override
	public void showShareMenu(View v)
	{
		mQuickMenu.showShareMenu();

	}

	/**
	 * Opens the store listing for either the pro or the regular app, chosen by the application's
	 * isPro flag.
	 */
	@Override
	public void rateApp(View v)
	{
		if (((Launcher) getApplicationContext()).isPro())
		{
			startActivity(new Intent("android.intent.action.VIEW", Uri
					.parse("https://play.google.com/store/apps/details?id=com.norvelin.androse.pro")));
		}
		else
		{
			startActivity(new Intent("android.intent.action.VIEW", Uri
					.parse("https://play.google.com/store/apps/details?id=com.norvelin.androse")));
		}
	}

	@Override
	public void doNothing(View v)
	{
	}

	@Override
	public void showSettings(View v)
	{
		Intent intent = new Intent(Desktop.this, SettingsActivity.class);
		// R.id.SETTINGS also serves as the request code.
		startActivityForResult(intent, R.id.SETTINGS); // StartActivity.
	}

	@Override
	public void editAppList(View v)
	{
	}

	@Override
	public void selectWall(View v)
	{
		mQuickMenu.selectWall();

	}

	@Override
	public void editRows(View v)
	{
		new CustomDialog(this, R.layout.edit_rows).show();
	}

	/**
	 * Reads the stored row count, adds one, stores it back as a float and rebuilds the grid. For
	 * example, 6 becomes 7, and the screen then holds 35 cells. Returns the new count.
	 */
	@Override
	public int incrementRow()
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		maxRow = (int) settings.getFloat("DesktopRow", 6);
		maxRow++;
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("DesktopRow", maxRow);
		editor.commit();

		addDesktopItems();
		return maxRow;
	}

	/**
	 * Works like incrementRow but never goes below 1; a stored 1 is written back as 1.
	 */
	@Override
	public int decrementRow()
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		maxRow = (int) settings.getFloat("DesktopRow", 6);
		if (maxRow != 1)
		{
			maxRow--;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("DesktopRow", maxRow);
		editor.commit();
		addDesktopItems();
		return maxRow;
	}

	public int getMaxRow()
	{
		return maxRow;
	}

	/**
	 * Starts a drag with an empty clip and the view itself as local state, which MyDragListener
	 * reads back through getLocalState. The two branches differ only in the log tag. Returning
	 * true consumes the long press, so no click follows.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		String TAG = "DESKTOP";

		if (v instanceof DesktopItem)
		{
			Log.e(TAG, "Desktop");
			final ClipData data = ClipData.newPlainText("", "");
			final View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			v.startDrag(data, shadowBuilder, v, 0);
		}
		else
		{
			Log.e(TAG, "TASKBAR");
			final ClipData data = ClipData.newPlainText("", "");
			final View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			v.startDrag(data, shadowBuilder, v, 0);
		}
		return true;
	}

	/**
	 * Launches the intent from the tapped item's application info; clicks on other views are
	 * ignored.
	 */
	@Override
	public void onClick(View v)
	{
		if (v instanceof TaskbarItem)
		{
			startActivitySafely(((TaskbarItem) v).getInfo().intent);
		}
		else if (v instanceof DesktopItem)
		{
			startActivitySafely(((DesktopItem) v).getInfo().intent);
		}
	}

	/**
	 * Sets the fullscreen window flag when "hideStatusbar" is true and clears it otherwise.
	 */
	public void toggleStatus()
	{
		boolean status = settings.getBoolean("hideStatusbar", false);
		if (status)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Holds one ApplicationInfo for other code through setSavedInfo and getSavedInfo; nothing else
	 * here reads it.
	 */
	private ApplicationInfo savedInfo;

	public void widgetCreator(View v)
	{

	}

	public void setSavedInfo(ApplicationInfo item)
	{
		savedInfo = item;
	}

	public ApplicationInfo getSavedInfo()
	{
		return savedInfo;
	}

	/**
	 * List adapter over taskbar items. It builds a new TaskbarItem from each entry's info rather
	 * than showing the stored views.
	 */
	public class CustomArrayAdapter extends BaseAdapter
	{
		ArrayList<TaskbarItem> mList;

		public CustomArrayAdapter(Context context, ArrayList<TaskbarItem> values)
		{
			mList = values;
		}

		@Override
		public TaskbarItem getView(int position, View convertView, ViewGroup parent)
		{
			TaskbarItem view;
			if (convertView == null)
			{
				final ApplicationInfo info = getAppInfo(position);
				view = new TaskbarItem(Desktop.this, TaskbarItem.TYPE_APP, null, info);
				final Drawable image = createIconThumbnail(info.icon, getApplicationContext());
				ImageView iconImage = (ImageView) view.findViewById(R.id.icon);
				iconImage.setImageDrawable(image);
				// Pressing the icon highlights its parent, and move, up or cancel clear the
				// highlight. Returning false lets the touch continue to other handlers.
				iconImage.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								((View) v.getParent()).setBackgroundColor(getResources().getColor(R.color.button_bg));

								break;

							case MotionEvent.ACTION_UP:
								((View) v.getParent()).setBackgroundColor(0);

								break;

							case MotionEvent.ACTION_MOVE:
								((View) v.getParent()).setBackgroundColor(0);
								break;

							case MotionEvent.ACTION_CANCEL:
								((View) v.getParent()).setBackgroundColor(0);
						}

						return false;
					}
				});
			}
			else
			{
				view = (TaskbarItem) convertView;
			}

			return view;
		}

		private ApplicationInfo getAppInfo(int position)
		{
			TaskbarItem item = mList.get(position);
			return item.info;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}

	/**
	 * Prepares state the rest of the desktop needs: theme colours, the shared drag listener, the
	 * status-bar mode, gesture recognition, the preference listener and the taskbar touch
	 * listener. The activity finishes if the gesture library fails to load.
	 */
	private class OnCreateTask extends AsyncTask<Uri, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(Uri... params)
		{

			Launcher launcher = ((Launcher) getApplicationContext());

			mThemeColor = launcher.getAppData().getThemeColorManager();
			res = getResources();

			mDragListener = new MyDragListener();

			toggleStatus();

			GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.quick_bg);

			if (gestureOverlayView != null)
			{
				gestureOverlayView.addOnGesturePerformedListener(Desktop.this);
			}

			gestureOverlayView.setGestureVisible(false);
			gestureOverlayView.setFadeEnabled(false);
			gestureOverlayView.setFadeOffset(0);
			gestureLib = GestureLibraries.fromRawResource(Desktop.this, R.raw.gestures_two);
			if (!gestureLib.load())
			{
				finish();
			}

			mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
			{
				// Only the two colour keys trigger a response; each updates ThemeColor and
				// repaints the taskbar.
				public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
				{
					if (key.equals("themeColorString"))
					{
						mThemeColor.setThemeColor(prefs.getString(key, "blue"));
						updateTaskbarColor();
					}
					else if (key.equals("menuColorString"))
					{
						mThemeColor.setMenuColor(prefs.getString(key, "grey"));
						updateTaskbarColor();
					}

				}
			};

			TaskbarTouchListener = new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(getResources().getColor(R.color.button_bg));
							break;

						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(0);

						case MotionEvent.ACTION_CANCEL:
							v.setBackgroundColor(0);
							break;
					}
					return false;
				}

			};

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// onPostExecute runs on the main thread after every field above has been set.
			settings.registerOnSharedPreferenceChangeListener(mPreferenceListener);

		}

	}

	/**
	 * Loads the apps and item lists in the background, then builds the views in onPostExecute on
	 * the main thread.
	 */
	private class ReadFileTask extends AsyncTask<Uri, Integer, Integer>
	{
		String filename;

		ReadFileTask(String filename)
		{
			this.filename = filename;
		}

		@Override
		protected Integer doInBackground(Uri... params)
		{
			mQuickMenu = new QuickMenu(Desktop.this);
			mQuickMenu.getBattery();
			mQuickMenu.hideAppList();

			// Apps must load before readFiles, since both parsers match against mApplications.
			loadApplications(true);

			maxRow = (int) settings.getFloat("DesktopRow", 6);
			mDesktopList = ((Launcher) getApplicationContext()).getAppData().getDesktopList("app_list");
			// A null desktop list from the application data is replaced by a new empty list, so
			// the parser can clear and fill it.
			if (mDesktopList == null)
			{
				mDesktopList = new ArrayList<DesktopItem>();
			}

			if (mTaskbarList == null)
			{
				mTaskbarList = ((Launcher) getApplicationContext()).getAppData().getTaskbarList("app_list");
			}

			if (mDesktopScreens == null)
			{
				mDesktopScreens = new ArrayList<DesktopScreen>();
			}
			initScreens();

			readFiles(filename);

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Removes the battery receiver again once loading has ended.
			mQuickMenu.removeBatteryReceiver();

			setupViews();

			addDesktopItems();
			addTaskbarItems();

		}

	}

	/**
	 * Runs saveTiles off the main thread. Each edit starts its own task, and execute queues the
	 * tasks so saves run one after another.
	 */
	private class SaveTilesTask extends AsyncTask<Uri, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Uri... params)
		{
			saveTiles();

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			Log.e("Desktop", "saved tiles to file");
		}

	}

	/**
	 * A dialog with a single positive button, which opens the store listing through rateApp.
	 */
	public void showRateDialog()
	{
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.rate_title))
				.setMessage(getResources().getString(R.string.rate_summary))
				.setPositiveButton(getResources().getString(R.string.rate), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						rateApp(null);
					}
				}).setIcon(R.drawable.logo2).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Menu toggles the quick menu, back closes the open menu or leaves
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// When nothing is open, menu shows the quick menu. Otherwise it closes only the first
			// open menu, in the order quick, colour, personalize, search, settings; back uses the
			// same order.
			if (!mQuickMenu.quickVisible && !mQuickMenu.colorVisible && !mQuickMenu.searchVisible
					&& !mQuickMenu.personalizeVisible && !mQuickMenu.settingsVisible)
			{
				showQuickMenu(null);
			}
			else
			{
				if (mQuickMenu.quickVisible)
				{
					closeQuick(null);
				}
				else if (mQuickMenu.colorVisible)
				{
					closeColorMenu(null);
				}
				else if (mQuickMenu.personalizeVisible)
				{
					closePersonalizeSettings(null);
				}
				else if (mQuickMenu.searchVisible)
				{
					closeSearchMenu(null);
				}
				else if (mQuickMenu.settingsVisible)
				{
					closeThemeSettings(null);
				}
			}
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mQuickMenu.quickVisible)
			{
				closeQuick(null);
			}
			else if (mQuickMenu.colorVisible)
			{
				closeColorMenu(null);
			}
			else if (mQuickMenu.personalizeVisible)
			{
				closePersonalizeSettings(null);
			}
			else if (mQuickMenu.searchVisible)
			{
				closeSearchMenu(null);
			}
			else if (mQuickMenu.settingsVisible)
			{
				closeThemeSettings(null);
			}
			else
			{
				// With no menu open, back saves and finishes, just like returnHome.
				mQuickMenu.removeBatteryReceiver();
				new SaveTilesTask().execute();
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Unregisters the battery receiver whenever the activity stops, then requests garbage
	 * collection.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		mQuickMenu.removeBatteryReceiver();
		System.gc(); // request garbage collection
	}

	@Override
	public void openStore(View v)
	{
		// Opens the store screen as a separate activity.
		Intent intent = new Intent(this, StoreActivity.class);
		startActivity(intent);
	}

}
