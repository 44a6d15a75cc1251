/*
 * Callbacks for the quick menu, search and settings screens. Each void method takes a View, the
 * signature Android needs for handlers named by a layout's onClick attribute. The four
 * int-returning tile-size and row methods take no arguments, so they can only be called from code.
 */
package com.zenranix.quickmenu;

import android.view.View;

public interface QuickMenuMethods {
	 public void showQuickMenu(View view);
	 public void showTileSettings(View view);
	 public void showThemeSettings(View view);
	 public void showColorMenu(View view);
	 public void closeTileSettings(View view);
	 public void closeThemeSettings(View view);
     public void closeColorMenu(View view);
     public void showSettings(View view);
     public void closeSearchMenu(View view);
     public void showSearchMenu(View view);
     public void closePersonalizeSettings(View view);
     public void showPersonalizationMenu(View view) ;
     public void selectWall(View view);
     public void closeQuick(View view);
     public void doNothing(View view);
     public void openStore(View view);
     public void pressAndroseIcon(View view);
     public void showShareMenu(View view);
     public void rateApp(View view);
     public void editRows(View view);
     public void hideSearchMenu(View view);
     public void editAppList(View view);
     /**
      * Each of these returns an int to its caller; the interface leaves what that number means to
      * the implementation.
      */
     public abstract int incrementTileSize();
 	public abstract int decrementTileSize();
 	public abstract int incrementRow();
 	public abstract int decrementRow();
 	public abstract void openSettings(View view);
 	public abstract void editTileSize(View view);
}
