/*
 * Turns a theme name into drawables and a text color and saves the name to the launcher's shared
 * preferences. setMenuColor picks the menu background and setThemeColor picks the tile background
 * and text color, each by matching the name against a fixed set of strings. A name that matches
 * nothing changes no drawable or color, but it is still saved. getThemeColor loads the saved
 * theme, defaulting to "blue", whenever no tile drawable is set, and getPinMenuDrawable builds a
 * resource name from the current theme string.
 */
package com.zenranix.androse;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.example.android.home.Launcher;
import com.norvelin.androse.R;

public class ThemeColor {

	String TAG = "Theme Color";
	// Text colors of the built-in themes, as ARGB ints:
	int RED_HEX = -1237980;
	int GLASS_HEX = -1509481132;
	int PURPLE_HEX = -6075996;
	int GREEN_HEX = -14301938;
	int BLUE_HEX = -14966302;

	final Launcher mContext;
	String menuColorString;
	private Drawable menuColor;
	Drawable themeColor;
	private int startColor;
	private String themeColorString;
	final Resources res;

	public ThemeColor(Launcher context) {
		mContext = context;
		res = mContext.getResources();
	}


	public void setMenuColor(String menuColor) {

		menuColorString = menuColor;
		final SharedPreferences settings = mContext.getAppData()
				.getLauncherSharedPreferences();

		if (menuColorString.equals("glass")) {
			setMenuColorDrawable(res.getDrawable(R.drawable.glassBG));
		} else if(menuColorString.equals("custom")) {
			// The custom option reads its color from the customThemeColorBG preference instead of
			// from a resource.
			int customColor = settings.getInt("customThemeColorBG", 0x00000000);
			setMenuColorDrawable(new ColorDrawable(customColor));
		} else if(menuColorString.equals("blue")) {
			setMenuColorDrawable(res.getDrawable(R.drawable.bluemenucolor));
		} else if(menuColorString.equals("red")) {
			setMenuColorDrawable(res.getDrawable(R.drawable.redmenucolor));
		} else if(menuColorString.equals("green")) {
			setMenuColorDrawable(res.getDrawable(R.drawable.greenmenucolor));
		} else if(menuColorString.equals("grey")) {
			setMenuColorDrawable(res.getDrawable(R.drawable.greymenucolor));
		} else if(menuColorString.equals("purple")) {
			setMenuColorDrawable(res.getDrawable(R.drawable.purplemenucolor));
		} 

		// Sets shared preference
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString("menuColorString", menuColorString);
		editor.commit();

	}

	// Sets the tile background and text color for the chosen theme
	public void setThemeColor(String themeColorS) {
		setThemeColorString(themeColorS);
		final SharedPreferences settings = mContext.getAppData().getLauncherSharedPreferences();

		if (getThemeColorString().equals("blue")) {
			themeColor = res.getDrawable(R.drawable.blue); // blue tile background
			startColor = BLUE_HEX; // text color
		} else if (getThemeColorString().equals("red")) {
			themeColor = res.getDrawable(R.drawable.red);		
			startColor = RED_HEX;	
		} else if (getThemeColorString().equals("green")) {
			themeColor = res.getDrawable(R.drawable.green);		
			startColor = GREEN_HEX;	
		} else if (getThemeColorString().equals("purple")) {
			themeColor = res.getDrawable(R.drawable.purple);		
			startColor = PURPLE_HEX;	
		} else if (getThemeColorString().equals("glass")) {
			themeColor = res.getDrawable(R.drawable.glassTile);		
			startColor = GLASS_HEX;	
		} else if (getThemeColorString().equals("custom")) {
			// For custom, the text color and the tile background use the same saved color.
			Integer customColor = settings.getInt("customThemeColor", 0x00000000);
			startColor = customColor;
			themeColor = new ColorDrawable(customColor);

		} 

		// Sets shared preference
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString("themeColorString", themeColorS);
		editor.commit();

	}

	// returns appropriate drawable for pin menu
	public Drawable getPinMenuDrawable(){
		// For theme "red" this looks up drawable/redtheme in this app's package. getIdentifier
		// returns 0 when no such drawable exists, and getDrawable then throws.
		String uri = "drawable/" + getThemeColorString() + "theme";
		int imageResource = res.getIdentifier(uri,null, mContext.getPackageName());
		Drawable image = res.getDrawable(imageResource);
		return image;
	}


	// returns the menu background
	public Drawable getMenuColor(){
		return menuColor;
	}

	private void setMenuColorDrawable(Drawable menuColor){
		this.menuColor = menuColor;
	}

	public Drawable getThemeColor() {
		// Lazy load: while no tile drawable is set, this applies the saved name, which also writes
		// that name back. If the name matches no branch, themeColor stays null and null is
		// returned.
		if (themeColor == null) {
			final SharedPreferences settings = mContext.getAppData().getLauncherSharedPreferences();
			setThemeColor(settings.getString("themeColorString", "blue"));


		}
		return themeColor;
	}

	/**
	 * Holds the int default until setThemeColor matches a theme, because nothing else assigns the
	 * field.
	 */
	public int getStartColor(){
		return startColor;
	}

	public String getThemeColorString() {
		return themeColorString;
	}

	private void setThemeColorString(String themeColorString) {
		this.themeColorString = themeColorString;
	}
}
