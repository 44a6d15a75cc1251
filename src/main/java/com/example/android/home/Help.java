/*
 * Shows an eight-page help screen and lets the user page through it by switching which page view
 * is visible, and also opens a share chooser limited to installed apps that match a keyword. back
 * and next each look for the first visible page in a fixed order and swap it with its neighbour,
 * so they depend on exactly one page being visible at a time. showShareMenu calls getShareIntent
 * once per keyword, keeps the intents that are not null and passes them to the system chooser. The
 * screen background comes from the theme colors held by the application object.
 */
package com.example.android.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvelin.androse.R;
import com.zenranix.androse.ThemeColor;

import java.util.ArrayList;
import java.util.List;

public class Help extends Activity {

	/**
	 * Page views in display order. back and next expect exactly one of them to be visible at any
	 * time.
	 */
	View first;
	View second;
	View third;
	View fourth;
	View fifth;
	View sixth;
	View seventh;
	View eighth;

	public RelativeLayout mRelativeLayout;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_menu);
		
		first = findViewById(R.id.hone);
		second = findViewById(R.id.htwo);
		third = findViewById(R.id.hthree);
		fourth = findViewById(R.id.hfour);
		fifth = findViewById(R.id.hfive);
		sixth = findViewById(R.id.hsix);
		seventh = findViewById(R.id.hseven);
		eighth = findViewById(R.id.height);
		
		mRelativeLayout = (RelativeLayout) findViewById(R.id.help_screen);
		// The application context is cast to Launcher, so this throws ClassCastException unless
		// Launcher is the app's Application class.
		ThemeColor mThemeColor = ((Launcher)this.getApplicationContext()).getAppData().getThemeColorManager();
		mRelativeLayout.setBackgroundDrawable(mThemeColor.getMenuColor());
	}

	
	/**
	 * Steps back one page by hiding the visible page and showing the one before it. When the first
	 * page is showing, no branch matches and nothing changes.
	 */
	public void back(View v){
		if(second.getVisibility() == View.VISIBLE){
			first.setVisibility(View.VISIBLE);
			second.setVisibility(View.GONE);
		}
		else if(third.getVisibility() == View.VISIBLE){
			second.setVisibility(View.VISIBLE);
			third.setVisibility(View.GONE);
		}
		else if(fourth.getVisibility() == View.VISIBLE){
			third.setVisibility(View.VISIBLE);
			fourth.setVisibility(View.GONE);
		}
		else if(fifth.getVisibility() == View.VISIBLE){
			fourth.setVisibility(View.VISIBLE);
			fifth.setVisibility(View.GONE);
		}
		else if(sixth.getVisibility() == View.VISIBLE){
			fifth.setVisibility(View.VISIBLE);
			sixth.setVisibility(View.GONE);
		}
		else if(seventh.getVisibility() == View.VISIBLE){
			sixth.setVisibility(View.VISIBLE);
			seventh.setVisibility(View.GONE);
		}
		else if(eighth.getVisibility() == View.VISIBLE){
			seventh.setVisibility(View.VISIBLE);
			eighth.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Steps forward one page. On the eighth page no branch matches, so the screen stays put. The
	 * checks run from first to eighth, so if two pages were visible, only the earlier one would
	 * move.
	 */
	public void next(View v){
		if(first.getVisibility() == View.VISIBLE){
			first.setVisibility(View.GONE);
			second.setVisibility(View.VISIBLE);
		}
		else if(second.getVisibility() == View.VISIBLE){
			second.setVisibility(View.GONE);
			third.setVisibility(View.VISIBLE);
		}
		else if(third.getVisibility() == View.VISIBLE){
			third.setVisibility(View.GONE);
			fourth.setVisibility(View.VISIBLE);
		}
		else if(fourth.getVisibility() == View.VISIBLE){
			fourth.setVisibility(View.GONE);
			fifth.setVisibility(View.VISIBLE);
		}
		else if(fifth.getVisibility() == View.VISIBLE){
			fifth.setVisibility(View.GONE);
			sixth.setVisibility(View.VISIBLE);
		}
		else if(sixth.getVisibility() == View.VISIBLE){
			sixth.setVisibility(View.GONE);
			seventh.setVisibility(View.VISIBLE);
		}
		else if(seventh.getVisibility() == View.VISIBLE){
			seventh.setVisibility(View.GONE);
			eighth.setVisibility(View.VISIBLE);
		}
			
	}
	
	/**
	 * The single View parameter gives it the signature that a layout onClick attribute requires.
	 */
	public void end(View v){
		finish();
	}


	/**
	 * Collects one pinned share intent per keyword, in the order listed, and skips keywords with
	 * no matching app. For example, if only the "text" and "sms" keywords match, the list ends up
	 * with two intents.
	 */
	public void showShareMenu(View v)
	{
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		String link ="https://play.google.com/store/apps/details?id=com.norvelin.androse";
		final String message = "Check out Androse 8 Launcher! The best Windows 8 Launcher in the App Store: " + link;
		Intent mShareIntent = getShareIntent("text", "Androse 8 Launcher", message);
		if(mShareIntent != null)
			targetedShareIntents.add(mShareIntent);
		mShareIntent = getShareIntent("facebook", "Androse 8 Launcher", message);
		if(mShareIntent != null)
			targetedShareIntents.add(mShareIntent);
		mShareIntent = getShareIntent("twitter", "Androse 8 Launcher", message);
		if(mShareIntent != null)
			targetedShareIntents.add(mShareIntent);
		mShareIntent = getShareIntent("google", "Androse 8 Launcher", message);
		if(mShareIntent != null)
			targetedShareIntents.add(mShareIntent);
		mShareIntent = getShareIntent("gmail", "Androse 8 Launcher", message);
		if(mShareIntent != null)
			targetedShareIntents.add(mShareIntent);
		mShareIntent = getShareIntent("email", "Androse 8 Launcher", message);
		if(mShareIntent != null)
			targetedShareIntents.add(mShareIntent);
		mShareIntent = getShareIntent("mms", "Androse 8 Launcher", message);
		if(mShareIntent != null)
			targetedShareIntents.add(mShareIntent);
		mShareIntent = getShareIntent("sms", "Androse 8 Launcher", message);
		if(mShareIntent != null)
			targetedShareIntents.add(mShareIntent);
		mShareIntent = getShareIntent("chomp", "Androse 8 Launcher", message);
		if(mShareIntent != null)
			targetedShareIntents.add(mShareIntent);
		
		// no matching share target installed
		if(targetedShareIntents.isEmpty())
			return;
		
		// The first collected intent becomes the chooser's main target. remove(0) takes it out of
		// the list so it does not also appear among the initial intents. With three matches, one
		// is the target and two go into EXTRA_INITIAL_INTENTS.
		Intent shareChooser = Intent.createChooser(targetedShareIntents.remove(0), "Share");

		shareChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
		startActivity(shareChooser);
	}
	
	/**
	 * Lists every activity that handles ACTION_SEND for text/plain and picks the first one whose
	 * package or class name, lowercased, contains type. It returns null when no activity handles
	 * the intent or none matches. type is not lowercased, so only lowercase keywords can match.
	 */
	private Intent getShareIntent(String type, String subject, String text) 
	{
		boolean found = false;
		Intent shareIt = new Intent(android.content.Intent.ACTION_SEND); 
		shareIt.setType("text/plain");

		// gets the list of intents that can be loaded.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIt, 0);
		System.out.println("resinfo: " + resInfo);
		if (!resInfo.isEmpty())
		{ 
			for (ResolveInfo info : resInfo) 
			{
				if (info.activityInfo.packageName.toLowerCase().contains(type) || 
						info.activityInfo.name.toLowerCase().contains(type) ) 
				{
					// The subject, text and target package are set only after a match, and
					// setPackage makes this intent open that one app.
					shareIt.putExtra(Intent.EXTRA_SUBJECT, subject); 
					shareIt.putExtra(Intent.EXTRA_TEXT, text); 
					shareIt.setPackage(info.activityInfo.packageName); 
					found = true;
					break;
				}
			}
			if (!found)
				return null;

			return shareIt;
		}
		return null;
	}
	
}
