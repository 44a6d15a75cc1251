/*
 * A labelled group view. Each constructor creates a text label and a tile container, adds the
 * label at the top with the name "Home", and then adds the container below it. Callers place tiles
 * through getTileContainer.
 */
package com.zenranix.androse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Group extends RelativeLayout {

	
	/**
	 * AddTextView sets this to "Home". Assigning it later does not change the label's text.
	 */
	public String groupName;
	final TextView groupText;
	final RelativeLayout tileContainer;
	public Group(Context context) {
		super(context);
		groupText = new TextView(context);
		tileContainer = new RelativeLayout(context);
		
		// AddTextView must run first, because it gives the label the id that the container's BELOW
		// rule reads.
		AddTextView();
		AddTileContainer();
		
	}

	public Group(Context context, AttributeSet attrs) {
		super(context, attrs);
		groupText = new TextView(context);
		tileContainer = new RelativeLayout(context);
		
		AddTextView();
		AddTileContainer();
	}

	public Group(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		groupText = new TextView(context);
		tileContainer = new RelativeLayout(context);
		
		AddTextView();
		AddTileContainer();
	}

	public RelativeLayout getTileContainer(){
		return tileContainer;
	}
    void AddTileContainer(){

        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.addRule(BELOW,groupText.getId());
        addView(tileContainer,p);
    }
    
    void AddTextView(){
        
        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, 0, 0);
        // The tile container is laid out below the label by this id.
        groupText.setId(generateViewId());
        addView(groupText,p);
        
        groupName = "Home";
        groupText.setText(groupName);
    }
	
}
