/*
 * Hosts the settings headers, and handles the button callbacks from their preference fragments.
 * For feedback and translation it validates what was typed, then builds a plain-text send intent
 * aimed at the first installed mail app it finds. It saves the current theme under a typed name,
 * writing a re-encoded image and three helper files. It also opens social pages and hides the
 * about panel. The form widgets are read through static fields of the fragments, so those
 * fragments must have created their views before any button handler runs.
 */
package com.example.android.home;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.norvelin.androse.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    /**
     * Static, so other code can reach a content resolver without an activity; it is assigned only
     * when the headers are built.
     */
    public static ContentResolver resolver;
    boolean didSend;

    @Override
    public void onBuildHeaders(List<Header> target) {
        super.onBuildHeaders(target);
        resolver = getContentResolver();
        // Each header shown in the list comes from this XML resource.
        loadHeadersFromResource(R.xml.headers, target);

        // Show the ad layout unless ad removal was purchased
        SharedPreferences packprefs = getSharedPreferences("MyPrefsFile", 0);
        // The flag defaults to false, so the ad footer appears until a purchase has written true
        // under this key.
        boolean removeAdsPurchased = packprefs.getBoolean("noadsPurchased", false);
        if (!removeAdsPurchased) {
            try {
                // The footer is inflated with no parent and is attached to the header list below
                // all entries.
                setListFooter(getLayoutInflater().inflate(R.layout.ad_preference, null));
            } catch (NullPointerException e) {

            }
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only fragment classes whose names start with this package prefix may be loaded into this
        // activity.
        return fragmentName.startsWith("com.example.android.home.");
    }

    public void createFeedbackEmail() {
        String person;
        String address;
        String feedback;
        String mood;

        person = FeedbackPrefFragment.nameField.getText().toString();
        address = FeedbackPrefFragment.emailField.getText().toString();
        feedback = FeedbackPrefFragment.feedbackField.getText().toString();
        mood = FeedbackPrefFragment.feedbackSpinner.getSelectedItem().toString();

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");


        // Lists every activity that can take a plain-text send, so one of them can be chosen as
        // the mail app.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(emailIntent, 0);

        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()) {

            for (ResolveInfo info : resInfo) {
                // The first match whose package or class name contains "email" in any case wins.
                // If nothing matches, the intent starts with no recipients, subject, body or
                // target package.
                if (info.activityInfo.packageName.toLowerCase().contains("email")
                        || info.activityInfo.name.toLowerCase().contains("email")) {

                    String[] recipients = {"feedback@mail.example"};

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Androse "+ mood);
                    // With feedback "Nice", name "Sam" and address "s@x", the body is "Nice", then
                    // a blank line holding one space, then " Sam" and "s@x" on their own lines.
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, feedback + "\n \n "
                            + person + "\n" + address);
                    // Pinning the package sends the intent straight to the chosen mail app rather
                    // than through a chooser.
                    emailIntent.setPackage(info.activityInfo.packageName);
                    break;

                }
            }
        }
        if (emailIntent != null)
            startActivity(emailIntent);
    }

    /**
     * Builds a fixed invitation letter that greets the entered name and includes a download link.
     * The letter is addressed to the address the volunteer typed.
     */
    public void createTranslationEmail() {
        String person;
        String address;
        String lang;

        String body;
        String link = "https://files.example/translation.xlsx";

        person = TranslatePrefFragment.nameField.getText().toString();
        address = TranslatePrefFragment.emailField.getText().toString();
        lang = TranslatePrefFragment.languageSpinner.getSelectedItem().toString();

        body = "Hello "+ person + ",\n\nThank you for volunteering to make a translation for Androse 8 Launcher in your language.\n" +
                "Your effort will help bring localization of the app to many!\n" +
                "I have put the link below that sends you to an Xcel file that includes the strings to be translated. \n" +
                "Please download this file and edit only the string column.\n" +
                "I would also like to include your name into the app to show my appreciation and recognition for your efforts.\n" +
                "If you would not like your name in the app please let me know and I will not include it.\n" +
                "What I would like from you is the translated document, your name, region, and language that you have \n" +
                "translated the file to.\n" +
                "Once this is done or if you have any questions, email the file to feedback@mail.example.\n" +
                "Thank you for your help!\n\n" +
                "Please download the file here:\n"+ link + "\n\n\n\n\n" +
                "Sincerely,\n\nAlex Doe\n" +
                "Developer, Androse 8 Launcher";

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");


        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(emailIntent, 0);

        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()) {

            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains("email")
                        || info.activityInfo.name.toLowerCase().contains("email")) {

                    // The recipient is the user's own address, so the prepared message goes to the
                    // volunteer.
                    String[] recipients = {address};

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    // The subject ends with the label the spinner currently shows for the chosen
                    // language.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Androse 8 Translation " + lang);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    emailIntent.setPackage(info.activityInfo.packageName);
                    break;

                }
            }
        }
        if (emailIntent != null)
            startActivity(emailIntent);
    }

    public void sendFeedback(View v) {
        String person;
        String address;
        String feedback;


        person = FeedbackPrefFragment.nameField.getText().toString();
        address = FeedbackPrefFragment.emailField.getText().toString();
        feedback = FeedbackPrefFragment.feedbackField.getText().toString();

        // Whitespace-only input counts as empty, so the fragment's error is shown and no email is
        // built.
        if (isEmpty(person) || isEmpty(address) || isEmpty(feedback))
            FeedbackPrefFragment.error();
        else
            createFeedbackEmail();



    }

    public void sendTranslation(View v) {
        String person;
        String address;
        int lang;

        person = TranslatePrefFragment.nameField.getText().toString();
        address = TranslatePrefFragment.emailField.getText().toString();
        lang = TranslatePrefFragment.languageSpinner.getSelectedItemPosition();

        // Blank name or address is checked before the language, so only one error is shown per
        // tap.
        if (isEmpty(person) || isEmpty(address))
            TranslatePrefFragment.error();
        else if (lang == 0)
            TranslatePrefFragment.languageError();
        else
            createTranslationEmail();



    }


    /**
     * Trimming first means "   " gives length 0 and counts as empty, while " a " does not.
     */
    private boolean isEmpty(String etText) {
        return etText.trim().length() <= 0;
    }

    public void closeAbout(View v) {
        // The panel belongs to the more-options fragment, and it is hidden without being removed
        // from the layout.
        MorePrefFragment.mRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the private "bitmap" directory's contentBitmap.jpg and returns null when the file is
     * missing or cannot be opened.
     */
    private Bitmap loadImageFromStorage() {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("bitmap", Context.MODE_PRIVATE);
        Bitmap b = null;
        try {
            File f = new File(directory, "contentBitmap.jpg");
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so a 1080x1920 image decodes as 540x960, a
            // quarter of the pixels.
            o2.inSampleSize = 2;
            FileInputStream in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in, null, o2);
            in.close();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return b;
    }

    private boolean SaveImage(String imgName) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        boolean didSave = false;

        // Theme images are kept in their own private directory, one JPEG per theme name.
        File directory = cw.getDir("themeImages", Context.MODE_PRIVATE);
        String fileName = imgName + ".jpg";
        File mypath = new File(directory, fileName);

        // Deleting an existing file first means saving under a name already used replaces that
        // theme's image.
        if (mypath.exists()) {
            mypath.delete();
        }

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            loadImageFromStorage().compress(CompressFormat.JPEG, 40, fos);
            fos.flush();
            // Only set once compress and flush both complete; any exception on the way, including
            // a null image from the loader, leaves the result false.
            didSave = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not writing succeeded; an error while closing is
            // only printed.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return didSave;
    }

    public void saveCurrentTheme(View v) {
        final EditText input = new EditText(this);

        new AlertDialog.Builder(this).setTitle("Save Theme")
                .setMessage("Please enter a name").setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!isEmpty(input.getText().toString())) {
                            // Spaces become underscores, so "My Theme" is stored as "My_Theme" for
                            // the image and for all three helper files.
                            String name = input.getText().toString().replaceAll(" ", "_");
                            // The image is written before the helper files; a failed image save
                            // skips the list refresh but not the files.
                            saveThemeWithName(name);
                            // This assumes the application object is a Launcher. The same helper
                            // writes the apps, settings and desktop data, and is then dropped
                            // through deleteSaveHelper.
                            SaveHelper sh = ((Launcher)getApplicationContext()).getSaveHelper();
                            sh.writeFileToInternalStorage(null, name, getApplicationContext(), sh.TYPE_APPS);
                            sh.writeFileToInternalStorage(null, name, getApplicationContext(), sh.TYPE_SETTINGS);
                            sh.writeFileToInternalStorage(null, name, getApplicationContext(), sh.TYPE_DESKTOP);
                            ((Launcher) getApplicationContext()).deleteSaveHelper();
                        }
                    }

                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Canceled.
                            }
                        }).show();

    }

    protected void saveThemeWithName(String value) {
        // The themes list is refreshed only when the image was actually written.
        if (SaveImage(value)) {
            ThemesPrefFragment.update();
        }
    }

    public void setResult(String selectedTheme) {
        // The theme name passed in is not used; the caller gets only the new-theme result code
        // before this activity finishes.
        setResult(R.id.RESULT_NEW_THEME);
        finish();
        Log.e("SA", "finish");
    }

    public void openTwitter(View v) {
        // Opens the profile page in whatever app handles web links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleDev")));
    }

    public void openFacebook(View v) {
        Intent intent;
        try {
            // This throws when the package is not installed, and the catch falls back to the web
            // profile; when it is installed, the app's own URI scheme is used.
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleDev"));
        }
    
        
        startActivity(intent);
    }

    public void openGooglePlus(View v) {
        // Opens the community page through any app that handles web links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/100000000000000000000")));
    }
}
