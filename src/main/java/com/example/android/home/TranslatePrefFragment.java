/*
 * Shows a form with name and email fields and a language spinner, inflated with or without ads
 * depending on a stored purchase flag. The form views and the result panels are kept in static
 * fields. That lets the static methods showSuccess, error and languageError report outcomes from
 * elsewhere: showSuccess hides the form and reveals the success or failure panel, and the two
 * error methods show short toasts. onCreate must run before the toast methods, and onCreateView
 * before showSuccess or closeMessage, because they use the fields set there.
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

public class TranslatePrefFragment extends PreferenceFragment {
	/**
	 * Static so that the static toast methods can use it; it holds the activity and is set in
	 * onCreate.
	 */
	static Context context;
	static EditText nameField;
	static EditText emailField;
	static Spinner languageSpinner;
	
	static LinearLayout failure;
	static LinearLayout success;
	static ScrollView scroll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		context = getActivity(); 
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
		
    	// The same purchase flag in the private MyPrefsFile chooses the layout, so both layouts
    	// must define the same view ids.
    	SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", 0);
		boolean installedFullVersion = settings.getBoolean("noadsPurchased", false);

	    View view = null;
    	if(installedFullVersion){
	    	view = (RelativeLayout)inflater.inflate(R.layout.translate_form, null);
    	}
    	else{
	    	view = (RelativeLayout)inflater.inflate(R.layout.translate_form_ads, null);
    	}
		
		nameField = (EditText) view.findViewById(R.id.EditTextName);
		emailField = (EditText) view.findViewById(R.id.EditTextEmail);
		languageSpinner = (Spinner) view.findViewById(R.id.SpinnerTranslateType);
		
		failure =(LinearLayout) view.findViewById(R.id.failure_form);
		success =(LinearLayout) view.findViewById(R.id.success_form);
		
		scroll = (ScrollView) view.findViewById(R.id.ScrollView01);

		
		return view;
	}
	
	public static void showSuccess(boolean didSend) {
    	
    	if(didSend == true) {
            success.setVisibility(View.VISIBLE);
            failure.setVisibility(View.GONE);
    	}
    	else {
            failure.setVisibility(View.VISIBLE);
            success.setVisibility(View.GONE);
    	}
        // Hides the form's scroll view in both cases, leaving only the result panel on screen.
        scroll.setVisibility(View.GONE);
	}
    
    /**
     * Hides whichever result panel is visible, checking failure first; if neither is visible
     * nothing changes, and the form stays hidden either way.
     */
    public void closeMessage(View v) {
     	if(failure.getVisibility() == View.VISIBLE) {
     		failure.setVisibility(View.GONE);
     		return;
     	}
     	if(success.getVisibility() == View.VISIBLE) {
     		success.setVisibility(View.GONE);
     		return;
     	}
    	
   	}
    
	public static void  error() {
		String errorMessage = "A field is blank!";
		Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show(); 
	}
	public static void languageError() {
		String errorMessage = "Select a language!";
		Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show(); 
	}
	
	
}
