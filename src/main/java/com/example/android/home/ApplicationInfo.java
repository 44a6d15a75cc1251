package com.example.android.home;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Represents an application in the launcher.
 */
public class ApplicationInfo {

	ViewGroup startMenuIcon;
	ImageView appicon;
	View appIcon;
	ImageView BackGround;
	public RelativeLayout.LayoutParams params;

	boolean selected = false;
	boolean inFolder = false;
	boolean filtered;
	int X, Y;
	public Intent intent;
	
	public String appPackage;

	/**
	 * The application name.
	 */
	public CharSequence title;

	/**
	 * The application icon.
	 */
	public Drawable icon;
	
	public boolean isPinned = false;

	/**
	 * Creates the application intent based on a component name and various
	 * launch flags.
	 * 
	 * @param className
	 *            the class name of the component representing the intent
	 * @param launchFlags
	 *            the launch flags
	 */
	public final void setActivity(ComponentName className, int launchFlags) {
		// Builds a launcher-style main intent, so starting it opens the component the same way the
		// home screen would. setFlags replaces any flags set earlier.
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setInFolder(boolean inFolder) {
		this.inFolder = inFolder;
	}

	public CharSequence getName() {
		return title;
	}

	public Drawable getDrawable() {
		return icon;
	}

	/**
	 * Two entries match when both the title and the component class name match. The component's
	 * package is not compared.
	 */
	@Override
	public boolean equals(Object object) {
		boolean same = true;

		if (this != object) {
			if (!(object instanceof ApplicationInfo)) {
				same = false;
			} else {
				ApplicationInfo app = (ApplicationInfo) object;
				if (!title.equals(app.title)
						|| !intent.getComponent().getClassName().equals(app.intent.getComponent().getClassName())) {
					same = false;
				}
			}
		}
		
		return same;
	
	}

	
	/**
	 * Combines the same two fields that equals compares, so equal entries hash alike. A null title
	 * counts as 0.
	 */
	@Override
	public int hashCode() {
		int result = 0;
		result = (title != null ? title.hashCode() : 0);
		
		String temp = intent.getComponent().getClassName();
		result = 31 * result + (temp != null ? temp.hashCode() : 0);
		return result;
	}

}
