/*
 * Builds a feedback form screen and keeps its input fields, result panels and scroll container in
 * static fields so static helpers can reach them without an instance. onCreate stores the activity
 * as the static context used by error's toast. onCreateView must run before showSuccess or
 * closeMessage, since they use the views it looks up. The layout is chosen by the stored
 * ad-removal purchase flag.
 */
package com.example.android.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvelin.androse.R;

public class FeedbackPrefFragment extends PreferenceFragment {

	static LinearLayout failure;
	static LinearLayout success;
	static ScrollView scroll;
	static EditText nameField;
	static EditText emailField;
	static EditText feedbackField;
	static Spinner feedbackSpinner;
	static Context context;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The superclass list is still created, but only the inflated form is returned.
		ViewGroup root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState); 
		RelativeLayout mParentView2 = null;
		SharedPreferences noads = getActivity().getSharedPreferences(
				"MyPrefsFile", 0);
		boolean noadsbought = noads.getBoolean("noadsPurchased", false);
		if (noadsbought) {
			mParentView2 = (RelativeLayout) inflater.inflate(R.layout.contact_form, null);
		} else {
			mParentView2 = (RelativeLayout) inflater.inflate(R.layout.contact_form_ads,
					null);
		}
		nameField = (EditText) mParentView2.findViewById(R.id.EditTextName);
		emailField = (EditText) mParentView2.findViewById(R.id.EditTextEmail);
		feedbackField = (EditText) mParentView2.findViewById(R.id.EditTextFeedbackBody);
		feedbackSpinner = (Spinner) mParentView2.findViewById(R.id.SpinnerFeedbackType);
        failure = (LinearLayout) mParentView2.findViewById(R.id.failure_form);
        success = (LinearLayout) mParentView2.findViewById(R.id.success_form);
        scroll =(ScrollView) mParentView2.findViewById(R.id.ScrollView01);
		return mParentView2;
	}
	
	/**
	 * Shows exactly one result panel, success when didSend is true and failure otherwise, and
	 * hides the form's scroll view either way.
	 */
	public static void showSuccess(boolean didSend){
		if(didSend){
			success.setVisibility(View.VISIBLE);
			failure.setVisibility(View.GONE);
		}else{
			failure.setVisibility(View.VISIBLE);
			success.setVisibility(View.GONE);
		}
		scroll.setVisibility(View.GONE);
	}
	
	/**
	 * Checks failure first, so only one panel is hidden per call; the scroll view is left as it
	 * is.
	 */
	public void closeMessage(View v){
		if(failure.getVisibility() == View.VISIBLE){
			failure.setVisibility(View.GONE);
			
		}else if(success.getVisibility() == View.VISIBLE){
			success.setVisibility(View.GONE);
		
		}
		
	}
	
	
	/**
	 * Relies on the static context set in onCreate, so a fragment must have been created before
	 * this is called.
	 */
	public static void error(){
		String text = "A field is blank!";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
