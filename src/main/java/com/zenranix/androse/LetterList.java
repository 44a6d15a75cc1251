/*
 * Holds two parallel lists, the letter TextViews and their RelativeLayout parameters. Callers add
 * to them separately and read them back by the same index.
 */
package com.zenranix.androse;

import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LetterList {
	ArrayList<TextView> mList;
	ArrayList<RelativeLayout.LayoutParams> letterParams;
	
	public LetterList(){
		// Both fields are still null when the constructor runs, so both lists are always created
		// here.
		if (mList == null) {
			mList = new ArrayList<TextView>();
		}
		if (letterParams == null) {
			letterParams = new ArrayList<RelativeLayout.LayoutParams>();
		}
	}
	
	public ArrayList<TextView> getList(){
		return mList;
	}
	
	public ArrayList<RelativeLayout.LayoutParams> getParamList(){
		return letterParams;
	}
	
	public void addItem(TextView item){
		mList.add(item);
	}

	public void addParamsItem(RelativeLayout.LayoutParams params){
		letterParams.add(params);
	}
	
}
