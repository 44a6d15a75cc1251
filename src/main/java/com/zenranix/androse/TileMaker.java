/*
 * Configures tile views (AppLayout) for the launcher: app tiles, shortcuts, hosted app widgets,
 * folders, a wallpaper-based desktop tile, store tiles, store items and advertisements. Each make
 * method takes a tile, applies the tile colour from the launcher's own resources and package, sets
 * its label and, for most kinds, its icon, then attaches listeners and returns the tile it was
 * given. The constructor captures the resources, package name, inflater and application context
 * that every method relies on. Every method except makeStoreItem routes events to the Androse
 * launcher; makeStoreItem routes them to a StoreActivity instead.
 */
package com.zenranix.androse;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.example.android.home.Androse;
import com.example.android.home.ApplicationInfo;
import com.example.android.home.LauncherAppWidgetHostView;
import com.norvelin.androse.R;
import com.zenranix.store.StoreActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TileMaker {
    //This class will be used to create the various view objects for Androse
    Androse mLauncher;
    /**
     * Set only when the activity is not an Androse; makeStoreItem casts it to StoreActivity, so
     * that method needs a store activity here.
     */
    Activity mActivity;
    Resources res;
    String packageName;
    LayoutInflater inflater;
    /**
     * Application context rather than the activity, used for package lookups, private storage and
     * the wallpaper.
     */
    Context context;

    public int ONE_ITEM = 1;
    public int ONE_ITEM_FOLDER = 2;
    public int ONE_ITEM_WIDGET = 3;
    public int MULT_ITEMS = 4;
    public int MULT_ITEMS_FOLDER = 5;
    public int MULT_ITEMS_WIDGETS = 6;
    public int ALL_APPS_ONE = 7;
    public int ALL_APPS_MULT = 8;
    String TAG = "tileMaker";

    public TileMaker(Activity launcher){
        if(launcher instanceof Androse)
            mLauncher = (Androse)launcher;
        else
            mActivity = launcher;
        res = launcher.getResources();
        packageName = launcher.getPackageName();
        inflater = launcher.getLayoutInflater();
        context = launcher.getApplicationContext();

    }

    /**
     * Reads "<filename>.png" from the app-private "bitmap" directory and returns null when the
     * file is missing or cannot be read, because the IOException is only printed.
     */
    Bitmap loadImageFromStorage(String filename){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("bitmap", Context.MODE_PRIVATE);

        Bitmap b =null;
        try {
            File mypath=new File(directory,filename+".png");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and half height, so a 200x200 PNG comes back as 100x100, a
            // quarter of the pixels.
            options.inSampleSize = 2;
            FileInputStream in = new FileInputStream(mypath);
            b = BitmapFactory.decodeStream(in,null,options);
            in.close();

        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Store entry tile on the home screen: a click starts StoreActivity from the launcher, and the
     * other listeners match the ordinary app tiles.
     */
    public AppLayout makeStoreWidget(AppLayout newApp){

        AppLayout v = newApp;

        if(v == null){
            if(newApp.getTileSize() == AppLayout.SIZE_WIDE)
                v = (AppLayout)inflater.inflate(R.layout.large_home_application, null, true);
            else if(newApp.getTileSize() == AppLayout.SIZE_MEDIUM)
                v = (AppLayout)inflater.inflate(R.layout.home_application, null, true);
            else
                v = (AppLayout)inflater.inflate(R.layout.extra_large_home_application, null, true);
            v.appType = AppLayout.TYPE_WIDGET;
        }
        v.setTileColor(res, packageName, false);
        v.setAppName(newApp.appName);
        v.setOnLongClickListener(mLauncher);
        v.setClickable(true);
        v.setOnTouchListener(mLauncher.clickListener);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mLauncher, StoreActivity.class);
                mLauncher.startActivity(intent);
            }
        });
        v.setOnDragListener(mLauncher.getDragListener());

        return v;
    }

    /**
     * Store-screen item, so both long click and click go to the StoreActivity passed to the
     * constructor, and no touch or drag listener is attached.
     */
    public AppLayout makeStoreItem(AppLayout newApp){

        AppLayout v = newApp;

        if(v == null){
            v = (AppLayout)inflater.inflate(R.layout.large_store_item, null, true);
            v.appType = AppLayout.TYPE_STORE_ITEM;
        }
        v.setTileColor(res, packageName, false);
        v.setAppName(newApp.appName);
        v.setOnLongClickListener((StoreActivity)mActivity);
        v.setClickable(true);
        v.setOnClickListener((StoreActivity)mActivity);

        return v;
    }

    /**
     * Set up like an app tile, but it does no package lookup and sets no icon, so only the colour
     * and name are applied.
     */
    public AppLayout makeAdvertisement(AppLayout newApp){
        AppLayout v = newApp;

        if(v == null){
            if(newApp.getTileSize() == AppLayout.SIZE_WIDE)
                v = (AppLayout)inflater.inflate(R.layout.large_home_application, null, true);
            else if(newApp.getTileSize() == AppLayout.SIZE_MEDIUM)
                v = (AppLayout)inflater.inflate(R.layout.home_application, null, true);
            else
                v = (AppLayout)inflater.inflate(R.layout.extra_large_home_application, null, true);
            v.appType = AppLayout.TYPE_APP;
        }

        v.setTileColor(res, packageName, false);
        v.setAppName(newApp.appName);
        v.setOnLongClickListener(mLauncher);
        v.setOnTouchListener(mLauncher.clickListener);
        v.setClickable(true);
        v.setOnClickListener(mLauncher);
        v.setOnDragListener(mLauncher.getDragListener());

        return v;

    }

    /**
     * Builds an application tile: the installed app's icon is fetched first, then colour, label,
     * listeners and finally the displayed icon are applied.
     */
    public AppLayout makeTile(AppLayout newApp){
        AppLayout v = newApp;
        ApplicationInfo info = newApp.info;
        try{
            // The package is looked up by the saved info; if it is not installed, or info is null,
            // the error is printed and defaultImage keeps its previous value.
            android.content.pm.ApplicationInfo app = context.getPackageManager().getApplicationInfo(
                    info.appPackage, 0);
            Drawable defaultImage = context.getPackageManager().getApplicationIcon(app);
            newApp.defaultImage = defaultImage;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        catch(NullPointerException e){
            e.printStackTrace();
        }

        // Every tile built here with app info marks that app as pinned.
        if(newApp.info != null)
            info.isPinned = true;

        if(v == null){
            if(newApp.getTileSize() == AppLayout.SIZE_WIDE)
                v = (AppLayout)inflater.inflate(R.layout.large_home_application, null, true);
            else if(newApp.getTileSize() == AppLayout.SIZE_MEDIUM)
                v = (AppLayout)inflater.inflate(R.layout.home_application, null, true);
            else
                v = (AppLayout)inflater.inflate(R.layout.extra_large_home_application, null, true);
            v.appType = AppLayout.TYPE_APP;
        }

        v.setTileColor(res, packageName, false);
        // With no saved name, the tile shows the app's title; with neither, its label stays empty.
        if(newApp.appName == null && info != null)
            v.setAppName((String)info.title);
        else
            v.setAppName(newApp.appName);
        v.setOnLongClickListener(mLauncher);
        v.setOnTouchListener(mLauncher.clickListener);
        v.setClickable(true);
        v.setOnClickListener(mLauncher);
        v.setOnDragListener(mLauncher.getDragListener());
        // The icon-pack image is used only when both flags are set; it is read from storage by the
        // tile's own packageName, and a missing file gives a null bitmap.
        if(v.usesIconPack && v.useImage)
            v.setIconBitmap(loadImageFromStorage(v.packageName));
        else
            v.setIconImage(context, res, packageName, false);



        return v;

    }

    /**
     * Same wiring as an app tile, but without a package lookup or pinning, and the icon is chosen
     * before the colour is applied.
     */
    public AppLayout makeShortcut(AppLayout app, Resources resource, String shortcutPackage){

        AppLayout v = app;

        if(v == null){
            if(app.getTileSize() == AppLayout.SIZE_WIDE)
                v = (AppLayout)inflater.inflate(R.layout.large_home_application, null, true);
            else if(app.getTileSize() == AppLayout.SIZE_MEDIUM)
                v = (AppLayout)inflater.inflate(R.layout.home_application, null, true);
            else
                v = (AppLayout)inflater.inflate(R.layout.extra_large_home_application, null, true);
        }

        if(v.usesIconPack && v.useImage)
            v.setIconBitmap(loadImageFromStorage(v.packageName));
        else
            v.setIconImage(context, res, packageName, false);

        v.setTileColor(res, packageName, false);

        // A null saved name leaves whatever label the tile already shows.
        if(app.appName != null)
            v.setAppName(app.appName);
        v.setOnLongClickListener(mLauncher);
        v.setOnTouchListener(mLauncher.clickListener);
        v.setClickable(true);
        v.setOnClickListener(mLauncher);
        v.setOnDragListener(mLauncher.getDragListener());

        return v;

    }

    /**
     * Hosts an app widget inside a tile: the host view is created for the tile's widget id and
     * added as a child, and the tile's name falls back to the provider's label.
     */
    public AppLayout makeWidget(AppLayout app, Context c, AppWidgetProviderInfo appWidgetInfo){
        AppLayout v = app;
        int appWidgetId = app.appWidgetId;
        // Callers may pass null, in which case the provider info is looked up again from the
        // widget id.
        if(appWidgetInfo == null)
            appWidgetInfo = mLauncher.getAppWidgetManager().getAppWidgetInfo(appWidgetId);
        LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) mLauncher.getAppWidgetHost().
                createView(c, appWidgetId, appWidgetInfo);
        hostView.setAppWidget(appWidgetId, appWidgetInfo);

        if(v == null){
            if(app.getTileSize() == AppLayout.SIZE_WIDE)
                v = (AppLayout)inflater.inflate(R.layout.large_home_application, null, true);
            else if(app.getTileSize() == AppLayout.SIZE_MEDIUM)
                v = (AppLayout)inflater.inflate(R.layout.home_application, null, true);
            else
                v = (AppLayout)inflater.inflate(R.layout.extra_large_home_application, null, true);
        }

        v.addView(hostView);
        // Both a null name and the literal text "null" count as unset, so either one is replaced
        // with the provider label.
        if(app.appName == null)
            app.appName = appWidgetInfo.label;
        else if(app.appName.equals("null"))
            app.appName = appWidgetInfo.label;

        v.setTileColor(res, packageName, false);

        // Keeps a reference to the host view on the tile object so later code can reach the
        // widget.
        app.widgetView = hostView;

        v.setOnDragListener(mLauncher.getDragListener());
        v.setOnTouchListener(mLauncher.clickListener);
        v.setOnClickListener(mLauncher);
        v.setOnLongClickListener(mLauncher);
        // The host view covers the tile, so it gets the same long-click and click handlers as the
        // tile itself.
        hostView.setOnLongClickListener(mLauncher);
        hostView.setOnClickListener(mLauncher);

        return v;
    }

    /**
     * Folder tile: an existing folder list is kept, and one is created only when absent, so
     * rebuilding a folder does not lose its contents.
     */
    public AppLayout makeFolder(AppLayout app){

        AppLayout v = app;

        if(v == null){
            if(app.getTileSize() == AppLayout.SIZE_WIDE)
                v = (AppLayout)inflater.inflate(R.layout.large_home_application, null, true);
            else if(app.getTileSize() == AppLayout.SIZE_MEDIUM)
                v = (AppLayout)inflater.inflate(R.layout.home_application, null, true);
            else
                v = (AppLayout)inflater.inflate(R.layout.extra_large_home_application, null, true);
        }

        if(v.folderList == null)
            v.folderList = new ArrayList<>();
        if(v.usesIconPack && v.useImage)
            v.setIconBitmap(loadImageFromStorage(v.packageName));
        else
            v.setIconImage(context, res, packageName, false);

        v.setTileColor(res, packageName, false);
        if(app.appName != null)
            v.setAppName(app.appName);

        // The folder id is taken from the view id, so the tile needs its id assigned before this
        // call to get a meaningful value.
        app.folderID = v.getId();
        v.setOnDragListener(mLauncher.getDragListener());
        v.setOnLongClickListener(mLauncher);
        v.setOnTouchListener(mLauncher.clickListener);
        v.setClickable(true);
        v.setOnClickListener(mLauncher);

        return v;

    }

    /**
     * Desktop tile whose image is the current wallpaper scaled to the tile's size; the name
     * defaults to "Desktop" when none is saved.
     */
    public AppLayout makeDesktopWidget(AppLayout desktopApp){

        AppLayout v = desktopApp;


        if(v == null){
            if(desktopApp.getTileSize() == AppLayout.SIZE_WIDE)
                v = (AppLayout)inflater.inflate(R.layout.large_home_application, null, true);
            else if(desktopApp.getTileSize() == AppLayout.SIZE_MEDIUM)
                v = (AppLayout)inflater.inflate(R.layout.home_application, null, true);
            else
                v = (AppLayout)inflater.inflate(R.layout.extra_large_home_application, null, true);
        }

        int width = 0;
        int height = 0;
        if(desktopApp.appName == null)
            v.setAppName("Desktop");
        else
            v.setAppName(desktopApp.appName);
        WallpaperManager wallpaperManager = WallpaperManager
                .getInstance(context);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        // The wallpaper drawable is cast to BitmapDrawable, so this needs the wallpaper to be a
        // plain bitmap.
        Bitmap b = ((BitmapDrawable)wallpaperDrawable).getBitmap();
        // Wide tiles are largeSize by smallSize, medium ones smallSize square, and any other size
        // largeSize square; with largeSize 300 and smallSize 150, a wide tile is 300x150.
        if(desktopApp.getTileSize() == AppLayout.SIZE_WIDE){
            width = Androse.largeSize;
            height = Androse.smallSize;
        }
        else if(desktopApp.getTileSize() == AppLayout.SIZE_MEDIUM){
            width = Androse.smallSize;
            height = Androse.smallSize;
        }
        else{
            width = Androse.largeSize;
            height = Androse.largeSize;
        }
        // Fall back to a default size when tile sizes are not known yet
        if (width == 0) {
            width = 100;
            height = 100;
        }
        // Scaling ignores the aspect ratio and uses no filtering, so a 1080x1920 wallpaper is
        // stretched straight to 300x150 for a wide tile.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width, height,
                false);

        Drawable image = new BitmapDrawable(res,bitmapResized);

        // The scaled wallpaper is stored as the tile's default image before setIconImage runs.
        desktopApp.defaultImage = image;

        v.setIconImage(context, res, packageName, false);

        // Tells the launcher that a desktop tile now exists.
        mLauncher.setDesktopCreated(true);

        v.setOnLongClickListener(mLauncher);
        v.setOnTouchListener(mLauncher.clickListener);
        v.setClickable(true);
        v.setOnClickListener(mLauncher);
        v.setOnDragListener(mLauncher.getDragListener());

        return v;

    }
}
