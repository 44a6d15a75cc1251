/*
 * A RelativeLayout that claims drag-and-drop by returning true for drag start, enter, location and
 * drop events, so it keeps receiving the drag and reports each drop as handled; other actions such
 * as drag end or exit go to the default handling.
 */
package com.zenranix.desktop;

import android.content.Context;
import android.view.DragEvent;
import android.widget.RelativeLayout;

public class ScreenParent extends RelativeLayout {
private static final int THRESHHOLD = 200;
	public ScreenParent(Context context) {
		super(context);
	}
	
	@Override
	public boolean onDragEvent(DragEvent event){
		final int width = getMeasuredWidth();
	        switch(event.getAction()) {
	        case DragEvent.ACTION_DRAG_STARTED:
	            return true;
	        case DragEvent.ACTION_DRAG_ENTERED:
	            return true;
	        case DragEvent.ACTION_DRAG_LOCATION:
	            return true;
	        case DragEvent.ACTION_DROP:
	        	return true;
	        }
	    return super.onDragEvent(event);
	}
}
