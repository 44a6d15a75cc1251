/*
 * A start-screen tile keeps its saved state in public fields and paints it onto child views taken
 * from a tile layout. Callers fill in fields such as tileColor, customColor, imagePath, useImage
 * and iconStyle, then call setTileColor and setIconImage. Those two methods record whether the
 * tile is a preview. setIconDrawable then sizes the icon from getTileHeight, which reads that flag
 * along with the cell sizes copied from the Launcher application in setTileSize. Animations
 * restart themselves through a shared listener until they are replaced or the tile leaves the
 * window.
 */
package com.zenranix.androse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.home.ApplicationInfo;
import com.example.android.home.Launcher;
import com.example.android.home.LauncherAppWidgetHostView;
import com.norvelin.androse.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One tile of the start screen (or of the store). The public fields are the tile's saved state,
 * written by SaveHelper.writeXml and read back by AppData.parseXML; the set* methods show that
 * state on the tile's child views (colour, icon, name, price).
 */
public class AppLayout extends RelativeLayout {

	/**
	 * The type codes match AppData's, which are the "appType" values of the saved XML.
	 */
	public static final int TYPE_APP = 11;
	public static final int TYPE_FOLDER = 12;
	public static final int TYPE_WIDGET = 13;
	public static final int TYPE_SHORTCUT = 14;
	public static final int TYPE_DESKTOP = 15;
	public static final int TYPE_STORE_ITEM = 16;
	public static final int TYPE_ADVERTISEMENT = 17;

	/**
	 * The size codes match MovingScheme's: medium is one cell, wide two cells side by side and
	 * large two by two.
	 */
	public static final int SIZE_MEDIUM = 1;
	public static final int SIZE_WIDE = 2;
	public static final int SIZE_LARGE = 3;

	/**
	 * The icon styles are the indexes of their entries in the icon style list
	 * (normal, fit, extrude, fill).
	 */
	public static final int ICON_NORMAL = 0;
	public static final int ICON_FIT = 1;
	public static final int ICON_EXTRUDE = 2;
	public static final int ICON_FILL = 3;

	// The tile colour name that stands for customColor.
	private static final String CUSTOM_COLOR = "customTile1";

	/**
	 * One of the TYPE_ codes; 0 for a tile built from XML until a caller sets it.
	 */
	public int appType;
	public String appName;
	public String packageName;
	public ApplicationInfo info;
	public ArrayList<ApplicationInfo> folderList;
	public int folderID;
	public String tileColor;
	/**
	 * Colour value used only when tileColor is "customTile1".
	 */
	public int customColor;
	/**
	 * One of the ICON_ styles, read each time setIconDrawable runs.
	 */
	public int iconStyle = ICON_NORMAL;
	public boolean useImage;
	public boolean systemImage;
	public boolean usesIconPack;
	public String imagePath;
	public Drawable defaultImage;
	public Intent shortcutIntent;
	public String shortcutImagePath;
	public int appWidgetId;
	public LauncherAppWidgetHostView widgetView;
	public boolean isAnimated;
	/**
	 * Number that chooses what startAnimation moves: 4 to 9 the icon, anything else the whole
	 * tile.
	 */
	public int animationName;
	public AnimatorSet animation;

	// Places on the grid, set by whoever lays the tiles out.
	public int mColumn;
	public int mRow;
	public int cellX;
	public int cellY;
	public int spanX;
	public int spanY;
	public int index;
	public int appIndex;
	public boolean isAlone;

	/**
	 * One of the SIZE_ codes. Only SIZE_LARGE gets the large cell height in getTileHeight.
	 */
	private int tileSize = SIZE_MEDIUM;
	/**
	 * Pixel sizes of a small and a large cell, copied in setTileSize. They stay 0 on a tile built
	 * from XML until setTileSize runs.
	 */
	private int smallSize;
	private int largeSize;
	// Set by setIconImage and setTileColor: a preview tile takes the preview dimensions.
	private boolean mPreview;

	/**
	 * Restarts the tile's animation a second after it ends, while it is still the tile's
	 * animation and the tile is on screen.
	 */
	private final AnimatorListenerAdapter mRepeatListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(final Animator played) {
			// The restart is posted on the tile itself and runs 1000 ms after the end.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Comparing with the current animation stops an animator that was swapped out
					// from starting again, and a detached tile stops looping.
					if (played == animation && isAttachedToWindow())
						played.start();
				}
			}, 1000);
		}
	};

	/**
	 * Builds a tile in code, with the child views of the layout that TileMaker would inflate for
	 * this type and size.
	 */
	public AppLayout(Context context, int appType, int tileSize) {
		super(context);
		this.appType = appType;
		// The application context must be the Launcher application, or the cast in setTileSize
		// fails.
		setTileSize(tileSize, context);
		// Store items always take the store layout. Wide and medium tiles take their own layouts,
		// and any other size code takes the extra-large one.
		if (appType == TYPE_STORE_ITEM)
			takeChildrenOf(R.layout.large_store_item);
		else if (tileSize == SIZE_WIDE)
			takeChildrenOf(R.layout.large_home_application);
		else if (tileSize == SIZE_MEDIUM)
			takeChildrenOf(R.layout.home_application);
		else
			takeChildrenOf(R.layout.extra_large_home_application);
	}

	/**
	 * The XML constructors leave appType 0, tileSize medium and both cell sizes 0.
	 */
	public AppLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A tile written in a layout without children gets those of the medium tile.
		if (findViewById(R.id.iconimage) == null)
			takeChildrenOf(R.layout.home_application);
	}

	private void takeChildrenOf(int layout) {
		// The layout is inflated without a parent, so only its children are kept and its root is
		// thrown away.
		ViewGroup source = (ViewGroup) LayoutInflater.from(getContext()).inflate(layout, null);
		// Each child is removed from the source before addView, since a view can have only one
		// parent. Always taking index 0 empties the source and ends the loop.
		while (source.getChildCount() > 0) {
			View child = source.getChildAt(0);
			source.removeViewAt(0);
			addView(child);
		}
	}

	public int getTileSize() {
		return tileSize;
	}

	/**
	 * Takes the pixel sizes of a small and a large cell from the Launcher application.
	 */
	public void setTileSize(int tileSize, Context context) {
		this.tileSize = tileSize;
		Launcher launcher = (Launcher) context.getApplicationContext();
		smallSize = launcher.getSmallSize();
		largeSize = launcher.getLargeSize();
	}

	public ImageView getIconImage() {
		return (ImageView) findViewById(R.id.iconimage);
	}

	public TextView getTextView() {
		return (TextView) findViewById(R.id.home_app_label);
	}

	public TextView getAnimTextView() {
		return (TextView) findViewById(R.id.animText);
	}

	/**
	 * Shows the name on the label and on the animated label. The appName field is left as it is,
	 * so a tile that shows its app's title keeps a null appName.
	 */
	public void setAppName(String name) {
		// Both labels must exist in the tile's layout.
		getTextView().setText(name);
		getAnimTextView().setText(name);
	}

	public String getAppName() {
		// This reads the label text, which may differ from the appName field.
		return getTextView().getText().toString();
	}

	public void setPrice(String price) {
		TextView priceView = (TextView) findViewById(R.id.item_price);
		priceView.setText(price);
		priceView.setVisibility(View.VISIBLE);
	}

	/**
	 * Colours the tile: "customTile1" is customColor, any other name is the drawable of that name
	 * ("large" + name for wide and large tiles, when there is one). No name, or one with no
	 * drawable, gives the theme's tile colour.
	 */
	public void setTileColor(Resources res, String pack, boolean preview) {
		mPreview = preview;
		Drawable color = null;
		// The constant is on the left, so a null tileColor does not throw here.
		if (CUSTOM_COLOR.equals(tileColor)) {
			color = new ColorDrawable(customColor);
		} else if (tileColor != null) {
			int id = 0;
			// For example, "blue" on a wide tile looks up "largeblue" first. A result of 0 means
			// no drawable of that name, so the plain "blue" is tried next.
			if (tileSize != SIZE_MEDIUM)
				id = res.getIdentifier("large" + tileColor, "drawable", pack);
			if (id == 0)
				id = res.getIdentifier(tileColor, "drawable", pack);
			if (id != 0)
				color = res.getDrawable(id);
		}
		// The theme colour is copied, so this tile's view gets its own Drawable instead of one
		// shared with other tiles.
		if (color == null)
			color = copyOf(((Launcher) getContext().getApplicationContext()).getAppData()
					.getThemeColorManager().getThemeColor());
		((ImageView) findViewById(R.id.tilecolor)).setImageDrawable(color);
	}

	/**
	 * Picks the icon: the chosen image (a built-in drawable named by imagePath when systemImage,
	 * else the file at imagePath) when useImage is set, then a shortcut's image, then
	 * defaultImage, then the app's own icon.
	 */
	public void setIconImage(Context context, Resources res, String pack, boolean preview) {
		mPreview = preview;
		Drawable image = null;
		// useImage with no imagePath, or an image that cannot be found, falls through to the next
		// source.
		if (useImage && imagePath != null) {
			if (systemImage) {
				int id = res.getIdentifier(imagePath, "drawable", pack);
				if (id != 0)
					image = res.getDrawable(id);
			} else {
				// decodeFile gives null for a missing or unreadable file, which leaves image null.
				Bitmap b = BitmapFactory.decodeFile(imagePath);
				if (b != null)
					image = new BitmapDrawable(res, b);
			}
		}
		if (image == null && appType == TYPE_SHORTCUT && shortcutImagePath != null)
			image = getShortcutImage(context, res);
		if (image == null && defaultImage != null)
			image = copyOf(defaultImage);
		if (image == null && info != null && info.icon != null)
			image = copyOf(info.icon);
		// A null image clears the icon.
		setIconDrawable(image);
	}

	/**
	 * A shortcut's image is a saved picture file, or else an icon resource name
	 * ("package:drawable/name") of the shortcut's package.
	 */
	private Drawable getShortcutImage(Context context, Resources res) {
		// A file that exists but cannot be decoded returns null without trying it as a resource
		// name.
		if (new File(shortcutImagePath).exists()) {
			Bitmap b = BitmapFactory.decodeFile(shortcutImagePath);
			if (b != null)
				return new BitmapDrawable(res, b);
		} else if (packageName != null) {
			try {
				Resources shortcutRes = context.getPackageManager().getResourcesForApplication(packageName);
				// With null type and package, getIdentifier needs the full "package:type/name"
				// form.
				int id = shortcutRes.getIdentifier(shortcutImagePath, null, null);
				if (id != 0)
					return shortcutRes.getDrawable(id);
			} catch (NameNotFoundException e) {
				// An uninstalled package is only logged. The null return lets setIconImage try
				// defaultImage and the app icon.
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setIconBitmap(Bitmap bitmap) {
		setIconDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
	}

	/**
	 * Shows the image in the tile's icon style: normal is an icon half the tile's height, extrude
	 * a square as high as the tile, both centred; fit scales the image to fit the tile and fill
	 * crops it to cover the tile.
	 */
	public void setIconDrawable(Drawable image) {
		ImageView icon = getIconImage();
		RelativeLayout.LayoutParams params;
		if (iconStyle == ICON_NORMAL || iconStyle == ICON_EXTRUDE) {
			// For example, with a 160 px small cell a medium tile gets an 80 px normal icon or a
			// 160 px extruded one. A wide tile uses the same small height.
			int side = getTileHeight();
			if (iconStyle == ICON_NORMAL)
				side = side / 2;
			params = new RelativeLayout.LayoutParams(side, side);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			// Fit and fill give the icon the whole tile and differ only in scale type.
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			if (iconStyle == ICON_FIT)
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			else
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		icon.setLayoutParams(params);
		icon.setImageDrawable(image);
	}

	/**
	 * The tile's height in pixels: a large cell for large tiles, a small one otherwise. Preview
	 * tiles use the preview dimensions; before the launcher knows its sizes, twice the icon size
	 * stands in for a small cell.
	 */
	private int getTileHeight() {
		Resources res = getResources();
		int small = smallSize;
		int large = largeSize;
		// Preview dimensions replace the launcher's cell sizes for every preview tile.
		if (mPreview) {
			small = (int) res.getDimension(R.dimen.preview_small_tile);
			large = (int) res.getDimension(R.dimen.preview_large_tile);
		}
		// With a 48 px icon_size the fallback gives a small cell of 96 px and a large one of 192
		// px.
		if (small == 0) {
			small = 2 * (int) res.getDimension(R.dimen.icon_size);
			large = 2 * small;
		}
		return tileSize == SIZE_LARGE ? large : small;
	}

	/**
	 * Plays animation: animations 1 to 3 (and any other number) move the whole tile, 4 to 9 only
	 * the icon. It plays again a second after it ends.
	 */
	public void startAnimation() {
		if (animation == null)
			return;
		if (animationName >= 4 && animationName <= 9)
			animation.setTarget(getIconImage());
		else
			animation.setTarget(this);
		// Removing before adding keeps a single repeat listener. Otherwise each call would add one
		// more delayed restart.
		animation.removeListener(mRepeatListener);
		animation.addListener(mRepeatListener);
		animation.start();
	}

	// A drawable shown by several views needs a copy for each.
	private static Drawable copyOf(Drawable d) {
		// A drawable without constant state cannot be copied, so the same instance is returned and
		// stays shared.
		if (d == null || d.getConstantState() == null)
			return d;
		// newDrawable gives a new Drawable with its own bounds and callback, built from the same
		// constant state.
		return d.getConstantState().newDrawable();
	}
}
