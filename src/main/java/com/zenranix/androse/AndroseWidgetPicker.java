/*
 * Shows a two-level list of installed app widget providers, grouped by package, with a fixed first
 * group for the launcher's own "Desktop" entry, and returns the user's choice as the activity
 * result. onCreate starts LoadingTask. Its background step builds the provider groups once with
 * setupWidgetList; the step on the UI thread then inserts the "Androse" group at position 0 and
 * attaches MyExpandableListAdapter. A child click ends the activity with a result code, and for a
 * provider also with the provider's position in getInstalledProviders. createIconThumbnail fits
 * each row icon to the system app icon size.
 */
package com.zenranix.androse;

import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.android.home.WidgetInfo;
import com.norvelin.androse.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Group 0 is always the built-in group, so group positions above 0 map to provider groups.
 */
public class AndroseWidgetPicker extends ExpandableListActivity {

    String TAG = "AWP";
    /**
     * Null until LoadingTask creates it; afterwards shared by setupWidgetList, the loading task
     * and the adapter.
     */
    private ArrayList<WidgetGroupItem> mAdapterItems;
    ArrayList<String> groups;

    private static ArrayList<WidgetInfo> widgetList;
    private Context context;

    /**
     * One package's widgets; Widgets stays null until initList is called, and each group built
     * here gets one widget before it is added.
     */
    private class WidgetGroupItem {

        String GroupName;
        String PackageName;
        ArrayList<WidgetInfo> Widgets;
        int index;

        private void setGroupName(String groupName){
            GroupName = groupName;
        }

        public String getGroupName(){
            return GroupName;
        }

        /**
         * Inside this inner class getPackageName() resolves to the group's own getter, so the
         * label is looked up for pack; a package the manager cannot find is labelled "-".
         */
        public void setPackageName(String pack){
            PackageName = pack;

            PackageManager pm = getApplicationContext().getPackageManager();
            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
            final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "-");

            setGroupName(applicationName);
        }
        public String getPackageName(){
            return PackageName;
        }

        public ArrayList<WidgetInfo> getWidgets(){
            return Widgets;
        }

        /**
         * Creates the list only once, so calling it again keeps widgets already added.
         */
        public void initList() {
            if (Widgets == null) {
                Widgets = new ArrayList<WidgetInfo>();
            }
        }
    }

    /**
     * Groups only runs of adjacent providers from the same package: packages A, A, B, A give
     * groups A(0,1), B(2), A(3). Each WidgetInfo keeps its position i in the provider list so
     * onChildClick can return it.
     */
    public void setupWidgetList(){

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        List<AppWidgetProviderInfo> widgets =
                mAppWidgetManager.getInstalledProviders();

        // With no installed providers the loop does nothing and only the built-in group is shown
        // later.
        for (int i = 0; i < widgets.size(); ++i) {

            AppWidgetProviderInfo info = widgets.get(i);
            String pack = info.provider.getPackageName();

            // The first provider always opens a new group, since there is no previous group to
            // compare with.
            if (i == 0) {

                WidgetGroupItem item = new WidgetGroupItem();
                item.setPackageName(pack);
                item.initList();
                WidgetInfo inf = new WidgetInfo();
                inf.setIndex(i);
                inf.setInfo(info);
                item.Widgets.add(inf);
                mAdapterItems.add(item);
                Log.e(TAG, "first item is " + item.getPackageName());
                Log.e(TAG, "shortClass: " + info.provider.getShortClassName());
                Log.e(TAG, "Class: " + info.provider.getClassName());
            }
            else {
                // Only the most recent group is compared, which is what splits a package whose
                // providers are not adjacent.
                WidgetGroupItem listInfo = mAdapterItems.get(mAdapterItems.size() - 1);



                if (listInfo.getPackageName().equals(pack)) {

                    WidgetInfo inf = new WidgetInfo();
                    inf.setIndex(i);
                    inf.setInfo(info);
                    listInfo.Widgets.add(inf);
                } else {
                    WidgetGroupItem item = new WidgetGroupItem();
                    item.setPackageName(pack);
                    item.initList();
                    WidgetInfo inf = new WidgetInfo();
                    inf.setIndex(i);
                    inf.setInfo(info);
                    item.Widgets.add(inf);
                    mAdapterItems.add(item);
                }
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Group 0 child 0 is the Desktop entry; any other child in group 0 returns the clock
        // result code.
        if (groupPosition == 0) {
            if (childPosition == 0) setResult(R.id.RESULT_DESKTOP_WIDGET);
            else setResult(R.id.RESULT_CLOCK_WIDGET);

        } else {
            // The adapter returns the WidgetInfo built in setupWidgetList, so its index is the
            // provider's position in getInstalledProviders.
            WidgetInfo widgetInfo = (WidgetInfo) getExpandableListAdapter().getChild(groupPosition, childPosition);

            Intent intent = new Intent();
            // The caller gets the position under the "widgetIndex" extra, with the result code
            // RESULT_BIND_APP.
            intent.putExtra("widgetIndex", widgetInfo.getIndex());
            setResult(R.id.RESULT_BIND_APP, intent);
        }

        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.shortcut_activities);
        getExpandableListView().setTextFilterEnabled(true);

        context = getApplicationContext();

        // Reading the providers and package labels is done off the UI thread; the list is empty
        // until onPostExecute sets the adapter.
        new LoadingTask().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, so only doInBackground touches the list
     * off that thread.
     */
    private final class LoadingTask extends AsyncTask<Void, Void, Void> {

        public void onPreExecute() {
            setProgressBarIndeterminateVisibility(true);
        }

        public Void doInBackground(Void... params) {
            // The list is only built when it is still null, so a rerun does not read the providers
            // again.
            if (mAdapterItems == null){
                mAdapterItems = new ArrayList<WidgetGroupItem>();
                setupWidgetList();
            }
            return null;
        }

        public void onPostExecute(Void result) {

            final AndroseWidgetPicker context = AndroseWidgetPicker.this;
            context.setProgressBarIndeterminateVisibility(false);

            // first item is androse widgets (desktop)
            WidgetGroupItem AndroseGroup = new WidgetGroupItem();
            // The built-in group has only a label and a single WidgetInfo labelled "Desktop", with
            // no provider info.
            AndroseGroup.setGroupName("Androse");
            AndroseGroup.initList();
            WidgetInfo info = new WidgetInfo();
            info.setLabel("Desktop");
            AndroseGroup.Widgets.add(info);
            // Inserted at 0 after the provider groups exist, which moves them all up one position
            // to match the group 0 checks.
            mAdapterItems.add(0, AndroseGroup);

            context.setListAdapter(new MyExpandableListAdapter(mAdapterItems));
        }
    }

    /**
     * Serves groups and widgets straight from the list it is given, so positions match
     * mAdapterItems.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        private final ArrayList<WidgetGroupItem> groups;
        // Hold the pixel padding value, used as the rows' left indent
        private final int leftPadding;
        private final AbsListView.LayoutParams lpChild;
        private final AbsListView.LayoutParams lpGroup;
        LayoutInflater inflater = LayoutInflater.from(AndroseWidgetPicker.this);

        // Constructor for initialization
        public MyExpandableListAdapter(ArrayList<WidgetGroupItem> g) {

            groups = g;

            // Set up the padding values
            final Resources res = getResources();
            // The app icon size in pixels is used as the rows' left indent.
            leftPadding = res.getDimensionPixelSize(android.R.dimen.app_icon_size);

            // Layout params for the list rows
            lpGroup = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Child row params whose height equals one icon size.
            lpChild = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    leftPadding);
        }

        @Override
        public WidgetInfo getChild(int groupPosition, int childPosition) {

            return groups.get(groupPosition).getWidgets().get(childPosition);
        }

        /**
         * Ids are just positions, so a child's id is only unique within its group.
         */
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {

            return groups.get(groupPosition).getWidgets().size();
        }

        public TextView getGenericView() {
            TextView textView= new TextView(AndroseWidgetPicker.this);
            textView.setLayoutParams(lpGroup);

            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setPadding(leftPadding, 0, 0, 0);
            return textView;
        }

        /**
         * Builds a fresh row on every call; group 0 rows always show "Desktop" with the logo,
         * whatever the child position.
         */
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            TextView textView = getGenericView();
            textView.setBackgroundColor(getResources().getColor(android.R.color.black));
            textView.setTextColor(getResources().getColor(android.R.color.white));

            // Group 0 widgets carry no provider info, so they must not reach getInfo() below.
            if (groupPosition == 0) {

                Drawable icon;
                textView.setText("Desktop");
                icon = getResources().getDrawable(R.drawable.logo2);
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        createIconThumbnail(icon, context),
                        null, null, null);
            } else {


                WidgetInfo widgetInfo = getChild(groupPosition, childPosition);
                AppWidgetProviderInfo childInfo = widgetInfo.getInfo();

                textView.setText(childInfo.label);

                // The preview image is tried first, then the provider icon; if neither loads, the
                // row keeps its label with no drawable.
                if (childInfo.previewImage != 0) {
                    Drawable icon =
                            context.getPackageManager().getDrawable(
                                    childInfo.provider.getPackageName(),
                                    childInfo.previewImage, null);

                    // A nonzero preview id that fails to load falls back to the provider icon
                    // resource.
                    if (icon == null) {
                        Log.w(TAG, "Can't load icon drawable 0x"
                                + Integer.toHexString(childInfo.previewImage)
                                + " for provider: " + childInfo.provider);
                        icon = context.getPackageManager().getDrawable(childInfo.provider.getPackageName(), childInfo.icon,null);

                        if (icon == null) {

                            Log.w(TAG, "Can't load icon drawable 0x"
                                    + Integer.toHexString(childInfo.icon)
                                    + " for provider: " + childInfo.provider
                            );

                        } else {

                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                    createIconThumbnail(icon, context),
                                    null, null, null);
                        }

                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(
                                createIconThumbnail(icon, context),
                                null, null, null);
                    }
                } else if (childInfo.icon != 0) {

                    // Reached only when there is no preview image, so the provider icon is the
                    // only choice.
                    Drawable icon =
                            context.getPackageManager().getDrawable(
                                    childInfo.provider.getPackageName(),
                                    childInfo.icon, null);
                    if (icon == null) {
                        Log.w(TAG, "Can't load icon drawable 0x"
                                + Integer.toHexString(childInfo.icon)
                                + " for provider: " + childInfo.provider
                        );

                    } else {

                        textView.setCompoundDrawablesWithIntrinsicBounds(
                                createIconThumbnail(icon, context),
                                null,
                                null,
                                null);
                    }
                }
            }

            // Return the View to be shown
            return textView;
        }

        /**
         * Every child can be clicked, including the Desktop entry.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Return that all items should be selectable
            return true;
        }

        @Override
        public WidgetGroupItem getGroup(int groupPosition) {

            return groups.get(groupPosition);
        }

        public int getGroupCount() {

            return groups.size();
        }

        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        /**
         * A provider group's icon comes from the provider icon of its first widget; every provider
         * group has at least one widget, so get(0) has something to read.
         */
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            TextView textView = getGenericView();

            WidgetGroupItem info = getGroup(groupPosition);

            textView.setText(info.getGroupName());

            // Put in the icon if this is Androse
            if (groupPosition == 0) {

                // The built-in group uses the launcher logo instead of a provider icon.
                Drawable icon = getResources().getDrawable(R.drawable.logo2);
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        createIconThumbnail(icon, AndroseWidgetPicker.this), null, null, null);

                // else get the icon from the widget provider
            } else if (info.Widgets.get(0).getInfo().icon != 0 ) {

                // Loaded from the provider's own package; a failed load is logged and the header
                // keeps its label without an icon.
                Drawable icon = context.getPackageManager().getDrawable(
                        info.Widgets.get(0).getInfo().provider.getPackageName(),
                        info.Widgets.get(0).getInfo().icon, null);

                if (icon == null) {
                    Log.w(TAG, "Can't load icon drawable 0x"
                            + Integer.toHexString(info.Widgets.get(0).getInfo().icon)
                            + " for provider: " + info.Widgets.get(0).getInfo().provider
                    );

                } else {

                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            createIconThumbnail(icon, AndroseWidgetPicker.this), null, null, null);
                }
            }

            // Return the View to be shown
            return textView;
        }

        /**
         * Ids here are positions, which stay fixed because the list is not changed after the
         * adapter is set.
         */
        public boolean hasStableIds() {
            // Identifies groups and children uniquely based on their ids.
            // Always returning true here.
            return true;
        }

    }

    /**
     * Returns a drawable fitted to the app icon size: too-large icons are scaled down keeping
     * aspect ratio, icons smaller in both sides are centered unscaled on a canvas of that size,
     * and any other icon comes back as it is.
     */
    static Drawable createIconThumbnail(Drawable icon, Context mContext) {
        int mIconWidth = -1;
        int mIconHeight = -1;
        final Rect sOldBounds = new Rect();
        final Canvas sCanvas = new Canvas();

        // mIconWidth starts at -1, so the target size is always read from app_icon_size and used
        // for both sides.
        if (mIconWidth == -1) {
            final Resources resources = mContext.getResources();
            mIconWidth = mIconHeight = (int) resources.getDimension(
                    android.R.dimen.app_icon_size
            );
        }

        int width = mIconWidth;
        int height = mIconHeight;

        float densityRatio = 1.0f;
        // A PaintDrawable gets the target size as its intrinsic size, so it then matches the
        // target and is returned unscaled.
        if (icon instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) icon;
            painter.setIntrinsicWidth(width);
            painter.setIntrinsicHeight(height);
        }
        else if (icon instanceof BitmapDrawable) {
            // A bitmap with no density is given the display density, which changes the intrinsic
            // size read below.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            final Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(mContext.getResources().getDisplayMetrics());
            }

        }
        // Read after the density change so the comparison uses the size the icon will draw at.
        int sourceWidth = icon.getIntrinsicWidth();
        int sourceHeight = icon.getIntrinsicHeight();

        // With a target of 0 or less the icon is returned unchanged.
        if (width > 0 && height > 0) {
            // densityRatio stays 1.0, so only a source larger than the target in either side takes
            // this path.
            if (width < sourceWidth || height < sourceHeight || densityRatio != 1.0f) {

                // With target 48 and source 96x64: ratio 1.5, height becomes 48 / 1.5 = 32 and
                // width stays 48; a square source keeps 48x48.
                final float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }

                // Icons with any transparency need an alpha channel; opaque ones use the smaller
                // RGB_565 format.
                final Bitmap.Config c =
                        (icon.getOpacity() != PixelFormat.OPAQUE) ?
                                Bitmap.Config.ARGB_8888 :
                                Bitmap.Config.RGB_565;
                // The bitmap is always the full target size, and the scaled image is centered
                // inside it.
                final Bitmap thumb = Bitmap.createBitmap(mIconWidth, mIconHeight, c);
                final Canvas canvas = sCanvas;
                canvas.setBitmap(thumb);
                sOldBounds.set(icon.getBounds());
                // For the 48x32 example, x = 0 and y = (48 - 32) / 2 = 8.
                final int x = (mIconWidth - width) / 2;
                final int y = (mIconHeight - height) / 2;
                icon.setBounds(x, y, x + width, y + height);
                icon.draw(canvas);
                // The caller's drawable gets its old bounds back, so drawing the thumbnail does
                // not change it.
                icon.setBounds(sOldBounds);
                icon = new FastBitmapDrawable(thumb);
            }
            else if (sourceWidth < width && sourceHeight < height) {
                // Always ARGB_8888 here, since the space around a centered small icon stays
                // transparent.
                final Bitmap.Config c = Bitmap.Config.ARGB_8888;
                final Bitmap thumb = Bitmap.createBitmap(mIconWidth, mIconHeight, c);
                final Canvas canvas = sCanvas;
                canvas.setBitmap(thumb);
                sOldBounds.set(icon.getBounds());
                // A 32x32 source in a 48x48 target is drawn at offset 8, 8 at its own size.
                final int x = (width - sourceWidth) / 2;
                final int y = (height - sourceHeight) / 2;
                icon.setBounds(x, y, x + sourceWidth, y + sourceHeight);
                icon.draw(canvas);
                icon.setBounds(sOldBounds);
                icon = new FastBitmapDrawable(thumb);
            }
        }

        // Icons equal to the target in one side and not larger in the other skip both branches and
        // are returned unchanged.
        return icon;
    }
}
