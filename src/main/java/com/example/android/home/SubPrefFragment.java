/*
 * Preference fragment that loads its screen from the sup_pref XML resource when created; the empty
 * public constructor lets the framework re-create it.
 */
package com.example.android.home;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.norvelin.androse.R;

public class SubPrefFragment extends PreferenceFragment
{
	
	public SubPrefFragment()
	{
	 		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
         addPreferencesFromResource(R.xml.sup_pref);
    }

}
