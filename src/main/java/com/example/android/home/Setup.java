/*
 * Runs a five-step first-run wizard in which only one of the panels first to fifth is visible at a
 * time, and next and back move between them by swapping visibility. Along the way it writes the
 * typed first and last name, the clock choice, the theme colour and a finished flag to the
 * "MyPrefsFile" preferences. It also lets the user pick a gallery image, which goes out for a 128
 * by 128 square crop and is saved as a JPEG in a private app directory. The last panel offers
 * share, rate and social links, and the social links finish the wizard through end.
 */
package com.example.android.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelin.androse.R;
import com.zenranix.androse.ThemeColor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Setup extends Activity
{
	/**
	 * Shared by next, end and setThemeColor; mode 0 passed with it is Context.MODE_PRIVATE.
	 */
	public final String PREFS_NAME = "MyPrefsFile";
	public RelativeLayout mRelativeLayout;
	/**
	 * The wizard's step is held only by which of these panels is visible, and next works out the
	 * current step from that pattern.
	 */
	View first, second, third, fourth, fifth;
	private Animation animUp, animDown;
	ThemeColor mThemeColor;
	/**
	 * Checked means the "Time" preference is false; the stored value is always the inverse of this
	 * box.
	 */
	CheckBox mCheckbox;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_menu);
		// The cast assumes the application object is a Launcher; any other application class
		// throws ClassCastException here.
		mThemeColor = ((Launcher) getApplicationContext()).getAppData().getThemeColorManager();
		first = findViewById(R.id.one);
		second = findViewById(R.id.two);
		third = findViewById(R.id.three);
		fourth = findViewById(R.id.four);
		fifth = findViewById(R.id.five);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.setupmenu);
		mRelativeLayout.setBackgroundDrawable(mThemeColor.getMenuColor());
		mCheckbox = (CheckBox) findViewById(R.id.clock_checkbox);
		// With no stored "Time" value the default false makes the box start checked.
		mCheckbox.setChecked(!((Launcher) getApplicationContext()).getAppData().getLauncherSharedPreferences().getBoolean("Time", false));
	}

	/**
	 * Opens the store listing for either the pro or the free package, chosen by isPro.
	 */
	public void rate(View view)
	{
		if (((Launcher) getApplicationContext()).isPro())
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.androse.pro")));
		}
		else
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.androse")));
		}
	}

	/**
	 * Matches v by identity against each back button; each one shows the previous panel and hides
	 * the current one, so back_three goes from fifth to fourth, and any other view does nothing.
	 */
	public void back(View v)
	{
		if (v == findViewById(R.id.back_one))
		{
			first.setVisibility(View.VISIBLE);
			second.setVisibility(View.GONE);
		}
		else if (v == findViewById(R.id.back))
		{
			second.setVisibility(View.VISIBLE);
			third.setVisibility(View.GONE);
		}
		else if (v == findViewById(R.id.back_two))
		{
			third.setVisibility(View.VISIBLE);
			fourth.setVisibility(View.GONE);
		}
		else if (v == findViewById(R.id.back_three))
		{
			fourth.setVisibility(View.VISIBLE);
			fifth.setVisibility(View.GONE);
		}
	}

	/**
	 * The names are saved on every press, whatever the step. The step is picked from the
	 * visibility of the first four panels, so on the fifth panel, where all four are GONE, no
	 * branch matches and nothing moves.
	 */
	public void next(View v)
	{
		EditText mFirst = (EditText) findViewById(R.id.editFirst);
		EditText mLast = (EditText) findViewById(R.id.editLast);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("FirstName", mFirst.getText() + "");
		editor.putString("LastName", mLast.getText() + "");
		editor.commit();
		// Step one to two: only the first panel is visible.
		if (first.getVisibility() == View.VISIBLE && second.getVisibility() == View.GONE && third.getVisibility() == View.GONE && fourth.getVisibility() == View.GONE)
		{
			first.setVisibility(View.GONE);
			second.setVisibility(View.VISIBLE);
		}

		else if (first.getVisibility() == View.GONE && second.getVisibility() == View.VISIBLE && third.getVisibility() == View.GONE && fourth.getVisibility() == View.GONE)
		{
			second.setVisibility(View.GONE);
			third.setVisibility(View.VISIBLE);
		}
		else if (first.getVisibility() == View.GONE && second.getVisibility() == View.GONE && third.getVisibility() == View.VISIBLE && fourth.getVisibility() == View.GONE)
		{
			// "Time" is stored as the inverse of the clock checkbox
			editor.putBoolean("Time", (mCheckbox.isChecked() ? false : true));
			editor.commit();
			third.setVisibility(View.GONE);
			fourth.setVisibility(View.VISIBLE);
		}
		else if (first.getVisibility() == View.GONE && second.getVisibility() == View.GONE && third.getVisibility() == View.GONE && fourth.getVisibility() == View.VISIBLE)
		{
			// Same write as the third step, repeated so the stored value follows the checkbox as
			// it is when the fourth panel is left.
			editor.putBoolean("Time", (mCheckbox.isChecked() ? false : true));
			editor.commit();
			fourth.setVisibility(View.GONE);
			// Installed before the fifth panel appears, because that panel holds the social icons
			// that use the touch animation.
			setupListener();
			fifth.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Created lazily once by setupListener and shared by all three social icons.
	 */
	View.OnTouchListener clickListener;

	private void setupListener()
	{
		// The animations are reloaded on each call; the listener reads the fields at touch time,
		// so it always uses the latest pair.
		animDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press);
		animUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_resume);
		if (clickListener == null)
		{
			clickListener = new View.OnTouchListener()
			{
				// True once the release animation has played for the current press, so a later
				// CANCEL or UP does not play it twice; reset on each DOWN.
				boolean cancelled;

				@Override
				public boolean onTouch(final View v, MotionEvent ev)
				{
					switch (ev.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							v.startAnimation(animDown);
							cancelled = false;
							break;
						case MotionEvent.ACTION_CANCEL:
							if (!cancelled)
							{
								cancelled = true;
								v.startAnimation(animUp);
							}
							break;
						// Falls through into default, which only breaks.
						case MotionEvent.ACTION_UP:
							if (!cancelled)
							{
								cancelled = true;
								v.startAnimation(animUp);
							}
						default:
							break;
					}
					// Returns false so the touch is not consumed and the view's click handling
					// still runs.
					return false;
				}
			};
			ImageView twitter = (ImageView) findViewById(R.id.twitter);
			ImageView googleplus = (ImageView) findViewById(R.id.googleplus);
			ImageView facebook = (ImageView) findViewById(R.id.facebook);
			facebook.setOnTouchListener(clickListener);
			twitter.setOnTouchListener(clickListener);
			googleplus.setOnTouchListener(clickListener);
		}
	}

	/**
	 * Opens the page, then end(null) finishes the wizard, so no further steps are shown.
	 */
	public void openTwitter(View v)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStudio")));
		end(null);
	}

	public void openFacebook(View v)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStudio")));
		end(null);
	}

	public void openGooglePlus(View v)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/000000000000000000000")));
		end(null);
	}

	/**
	 * Opens SettingsActivity showing only TranslatePrefFragment, with the headers list hidden.
	 */
	public void createTranslationEmail(View v)
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, TranslatePrefFragment.class.getName());
		intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		startActivity(intent);
	}

	/**
	 * Tries each keyword in turn and keeps the send intents that found an app, so this order is
	 * the order in the chooser. The first kept intent becomes the chooser's main target and the
	 * rest are added as extra initial choices.
	 */
	public void showShareMenu(View v)
	{
		final List<Intent> targetedShareIntents = new ArrayList<Intent>();
		String link = "https://play.google.com/store/apps/details?id=com.example.androse";
		String message = "Check out Androse 8 Launcher! The best Windows 8 Launcher in the App Store: " + link;
		Intent textIntent = getShareIntent("text", "Androse 8 Launcher", message);
		if (textIntent != null)
		{
			targetedShareIntents.add(textIntent);
		}
		Intent facebookIntent = getShareIntent("facebook", "Androse 8 Launcher", message);
		if (facebookIntent != null)
		{
			targetedShareIntents.add(facebookIntent);
		}
		Intent twitterIntent = getShareIntent("twitter", "Androse 8 Launcher", message);
		if (twitterIntent != null)
		{
			targetedShareIntents.add(twitterIntent);
		}
		Intent googleIntent = getShareIntent("google", "Androse 8 Launcher", message);
		if (googleIntent != null)
		{
			targetedShareIntents.add(googleIntent);
		}
		Intent gmailIntent = getShareIntent("gmail", "Androse 8 Launcher", message);
		if (gmailIntent != null)
		{
			targetedShareIntents.add(gmailIntent);
		}
		Intent emailIntent = getShareIntent("email", "Androse 8 Launcher", message);
		if (emailIntent != null)
		{
			targetedShareIntents.add(emailIntent);
		}
		Intent mmsIntent = getShareIntent("mms", "Androse 8 Launcher", message);
		if (mmsIntent != null)
		{
			targetedShareIntents.add(mmsIntent);
		}
		Intent smsIntent = getShareIntent("sms", "Androse 8 Launcher", message);
		if (smsIntent != null)
		{
			targetedShareIntents.add(smsIntent);
		}
		Intent chompIntent = getShareIntent("chomp", "Androse 8 Launcher", message);
		if (chompIntent != null)
		{
			targetedShareIntents.add(chompIntent);
		}
		// no matching share target installed
		if(targetedShareIntents.isEmpty())
			return;
		// The list is non-empty here because of the return above.
		Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), "Share");
		// What remains after remove(0) goes in as extra choices; with a single match this array is
		// empty and the chooser shows only the main target.
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
		startActivity(chooser);
	}

	/**
	 * Asks the package manager for every activity that accepts a text/plain ACTION_SEND and
	 * returns the first whose package or activity name contains type, with subject and text filled
	 * in and the package pinned. Returns null when nothing matches. Only the candidate names are
	 * lowercased, so type must already be lowercase to match.
	 */
	private Intent getShareIntent(String type, String subject, String text)
	{
		final PackageManager pm = getPackageManager();
		final Intent main = new Intent(android.content.Intent.ACTION_SEND);

		main.setType("text/plain");

		List<ResolveInfo> resInfo = pm.queryIntentActivities(main, 0);

		System.out.println("resinfo: " + resInfo);

		if (!resInfo.isEmpty())
		{
			// First send target whose package or activity name contains the type
			for (ResolveInfo info : resInfo)
			{
				if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type))
				{
					main.putExtra(Intent.EXTRA_SUBJECT, subject);
					main.putExtra(Intent.EXTRA_TEXT, text);
					main.setPackage(info.activityInfo.packageName);
					return main;
				}
			}
		}
		else
			return null;
		return null;
	}
	/**
	 * Request code for the gallery pick; it differs from PIC_CROP so onActivityResult can tell the
	 * two results apart.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	public String picturePath;

	/**
	 * Starts the image chain: pick, then onActivityResult calls performCrop, then the crop result
	 * is saved and shown.
	 */
	public void setUserImage(View v)
	{
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	/**
	 * When Androse.start is 0 the help screen is opened before this activity closes. The flag is
	 * then set to 1 and saved as "newStart", so any later call skips the help screen.
	 */
	public void end(View v)
	{
		if (Androse.start == 0)
		{
			Intent intent = new Intent(this, Help.class);
			startActivity(intent);
		}
		Androse.start = 1;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("newStart", Androse.start);
		editor.commit();
		finish();

	}

	/**
	 * Each colour swatch sets both the theme and the menu colour; the grey variants keep the
	 * accent and use a grey menu. The label shows the accent. A view that matches no swatch leaves
	 * the colours as they are, but the background is still redrawn and the colour string is saved
	 * again.
	 */
	public void setThemeColor(View view)
	{
		getResources();
		TextView colorText = (TextView) findViewById(R.id.colortext);
		if (view == findViewById(R.id.red))
		{
			mThemeColor.setMenuColor("red");
			mThemeColor.setThemeColor("red");
			colorText.setTextColor(Color.parseColor("#ed1c24"));

		}
		if (view == findViewById(R.id.blue))
		{
			mThemeColor.setThemeColor("blue");
			mThemeColor.setMenuColor("blue");
			colorText.setTextColor(Color.parseColor("#1BA1E2"));

		}
		if (view == findViewById(R.id.green))
		{
			mThemeColor.setThemeColor("green");
			mThemeColor.setMenuColor("green");
			colorText.setTextColor(Color.parseColor("#25c50e"));

		}
		if (view == findViewById(R.id.purple))

		{
			mThemeColor.setThemeColor("purple");
			mThemeColor.setMenuColor("purple");
			colorText.setTextColor(Color.parseColor("#a349a4"));

		}
		if (view == findViewById(R.id.redgrey))
		{
			mThemeColor.setThemeColor("red");
			mThemeColor.setMenuColor("grey");
			colorText.setTextColor(Color.parseColor("#ed1c24"));

		}
		if (view == findViewById(R.id.bluegrey))
		{
			mThemeColor.setThemeColor("blue");
			mThemeColor.setMenuColor("grey");
			colorText.setTextColor(Color.parseColor("#1BA1E2"));

		}
		if (view == findViewById(R.id.greengrey))
		{
			mThemeColor.setThemeColor("green");
			mThemeColor.setMenuColor("grey");
			colorText.setTextColor(Color.parseColor("#25c50e"));

		}
		if (view == findViewById(R.id.purplegrey))

		{
			mThemeColor.setThemeColor("purple");
			mThemeColor.setMenuColor("grey");
			colorText.setTextColor(Color.parseColor("#a349a4"));
		}
		// Redraws the wizard background at once with the new menu colour.
		mRelativeLayout.setBackgroundDrawable(mThemeColor.getMenuColor());
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("themeColorString", mThemeColor.getThemeColorString());
		editor.commit();

	}
	/**
	 * Request code for the crop result.
	 */
	final int PIC_CROP = 100;
	/**
	 * saveBitmapToInternalStorage adds ".jpg", and loadUserImageFromStorage uses the literal
	 * "user_image.jpg", so the two names must stay in step.
	 */
	private String USER_IMAGE = "user_image";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Reads the file path from the MediaStore DATA column, then sends the content Uri itself
		// to be cropped.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data)
		{
			Uri selectedImage = data.getData();
			String[] filePathColumn =
			{ MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();
			performCrop(selectedImage);
		}
		// The crop result is handled whenever data holds the bitmap, without checking resultCode.
		if (requestCode == PIC_CROP && data != null && data.hasExtra("data"))
		{
			// Because the crop was asked for with return-data, the cropped bitmap comes back in
			// the "data" extra and not as a file.
			Bitmap selectedBitmap = data.getExtras().getParcelable("data");

			saveBitmapToInternalStorage(selectedBitmap, USER_IMAGE);
			loadUserImage();
		}
	}

	/**
	 * Keeps the image already on screen when nothing could be loaded.
	 */
	private void loadUserImage()
	{
		ImageView imageView = (ImageView) findViewById(R.id.setup_user_image);
		Bitmap bit = loadUserImageFromStorage();
		if (bit != null)
			imageView.setImageBitmap(bit);
	}

	/**
	 * Reads user_image.jpg from the private "bitmap" directory. A missing file throws
	 * FileNotFoundException, an IOException, which is caught, so the method returns null.
	 */
	private Bitmap loadUserImageFromStorage()
	{
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir("bitmap", Context.MODE_PRIVATE);
		Bitmap b = null;
		try
		{
			File mypath = new File(directory, "user_image" + ".jpg");
			FileInputStream in = new FileInputStream(mypath);
			b = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Writes the bitmap as JPEG at quality 40 of 100, replacing any earlier file of that name. It
	 * returns the directory path, not the file path. Write errors are printed and then dropped.
	 */
	private String saveBitmapToInternalStorage(Bitmap bitmapImage, String fileName)
	{
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir("bitmap", Context.MODE_PRIVATE);

		String fname = fileName + ".jpg";
		File mypath = new File(directory, fname);
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(mypath);
			// Use the compress method on the BitMap object to write image to
			// the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.JPEG, 40, fos);
			fos.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs whether or not the write worked, so the stream is closed on both paths.
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return directory.getAbsolutePath();
	}

	/**
	 * Asks for a square 1:1 crop scaled to 128 by 128, with the bitmap returned in the result
	 * intent. If no activity handles the crop action, a toast is shown and no image is saved.
	 */
	private void performCrop(Uri picUri)
	{
		try
		{
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(picUri, "image/*");

			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);

			cropIntent.putExtra("outputX", 128);
			cropIntent.putExtra("outputY", 128);
			cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, PIC_CROP);
		}
		catch (ActivityNotFoundException anfe)
		{
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * super is not called, so the back key never closes the wizard; only end finishes it.
	 */
	@Override
	public void onBackPressed()
	{
		String message = getResources().getString(R.string.must_complete);
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

}
