/*
 * A taskbar entry that inflates the taskbar_item layout as its own child and holds what it
 * launches: the ApplicationInfo for TYPE_APP, or the shortcut intent for any other type value.
 */
package com.zenranix.desktop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.example.android.home.ApplicationInfo;
import com.norvelin.androse.R;

public class TaskbarItem extends RelativeLayout {

	public static final int TYPE_APP = 0;
	public static final int TYPE_SHORTCUT = 1;
	private final int mType;
	ApplicationInfo info;
	public Intent shortcutIntent;
	public boolean isDragging;
	public TaskbarItem(Context context, int type, Intent shortcut, ApplicationInfo application) {
		super(context);
		mType = type;
        // Only one of info and shortcutIntent is set and the other stays null, so callers should
        // check getType before reading either.
        if (type == TYPE_APP)
			info = application;
        else
        shortcutIntent = shortcut;
        
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.taskbar_item, this, true);
	}
	public ApplicationInfo getInfo() {
		return info;
	}
	public int  getType() {
		return mType;
	}
    public Intent getIntent()  {
    	return shortcutIntent;
    }
	
}
