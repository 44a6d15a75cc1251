/*
 * Preference whose bound title is drawn red while the enabled field is false and white once it is
 * true. onBindView caches the title and row views and then applies the color, so toggleColor needs
 * a bind to have happened first. getView returns the last bound row.
 */
package com.example.android.home;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

//preference whose title color reflects the enabled flag
public class CustomPreferenceItem extends Preference {

	public TextView mTitle;
	public View mView;
	boolean enabled = false;
	public CustomPreferenceItem (Context context)
    {
        super(context);
    }

    public CustomPreferenceItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomPreferenceItem(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }
    
    
	@Override
    protected void onBindView(View view) 
    {
        super.onBindView(view);
        this.mTitle = (TextView) view.findViewById(android.R.id.title);
        mView = view;
        // The color is reapplied on every bind, so a changed enabled value shows once the row is
        // bound again.
        toggleColor();
    }
	
	public void toggleColor(){
		if(enabled == false){
			mTitle.setTextColor(Color.RED);
		}else
			mTitle.setTextColor(Color.WHITE);
	}

	public View getView(){
		return mView;
	}
	}
