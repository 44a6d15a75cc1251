/*
 * Saves launcher state into app-private files as XML or plain text. writeFileToInternalStorage
 * matches its type argument against five codes and opens a MODE_PRIVATE file whose name is built
 * from desktopFileName. It then writes the string from the matching serializer: writeXml for home
 * tiles, writeSettingsXml for preferences, writeDesktopXml and writeTaskbarXml for item lists, or
 * a newline-separated package list for the blacklist. The home and desktop lists come from static
 * fields on Androse and Desktop when those are non-empty, and otherwise from the Launcher's app
 * data. Each serializer builds its whole document in memory with XmlSerializer before anything
 * reaches the file.
 */
package com.example.android.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.zenranix.androse.AppLayout;
import com.zenranix.desktop.Desktop;
import com.zenranix.desktop.DesktopItem;
import com.zenranix.desktop.TaskbarItem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class SaveHelper {
    /**
     * Codes compared against the type argument of writeFileToInternalStorage to choose what to
     * save; a value matching none of them opens no file and writes nothing.
     */
    int TYPE_ALL_APPS = 0;
    int TYPE_APPS     = 1;
    int TYPE_SETTINGS = 2;
    public int TYPE_DESKTOP  = 3;
    public int TYPE_TASKBAR  = 4;

    /**
     * Launcher whose getAppData supplies the fallback lists and the shared preferences; every
     * branch except the blacklist may call it.
     */
    Launcher mContext;
    public SaveHelper(Launcher context){
        mContext = context;
    }

    /*
        Based on the type input, it will write relevant data to the storage.
     */
    public void writeFileToInternalStorage(Androse androse, String desktopFileName, Context context, int type){
        // Declared outside the try so the finally block can close whichever file was opened; it
        // stays null when no branch matches or a null-list check returns early, and then close is
        // skipped.
        BufferedWriter outputWriter = null;
        try {

            if(type == TYPE_APPS) {
                Log.e("SaveHelper", "Save Home Apps");
                // With desktopFileName "main" this writes "main.xml"; MODE_PRIVATE replaces any
                // earlier content of that file.
                outputWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(desktopFileName + ".xml", Context.MODE_PRIVATE)));
                // The static in-memory list wins whenever it holds at least one tile; a null or
                // empty list falls back to the copy held by the app data.
                if(Androse.ViewArray != null && Androse.ViewArray.size() != 0)
                    outputWriter.write(writeXml(Androse.ViewArray));
                else
                    outputWriter.write(writeXml(mContext.getAppData().getViewArray()));

                outputWriter.flush();
            }else if(type == TYPE_SETTINGS){
                // The "settings" prefix gives, for example, "settingsmain.xml", so this file never
                // collides with the home-tiles file for the same name.
                outputWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("settings" + desktopFileName + ".xml", Context.MODE_PRIVATE)));
                outputWriter.write(writeSettingsXml(mContext.getAppData().getLauncherSharedPreferences()));
                outputWriter.flush();

            }else if(type == TYPE_DESKTOP){
                // Returns before opening the file when the app data has no desktop list for this
                // name, so an existing desktop file is left as it was; finally still runs but
                // finds no writer.
                if(mContext.getAppData().getDesktopList(desktopFileName) == null)
                    return;
                outputWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("desktop" + desktopFileName + ".xml", Context.MODE_PRIVATE)));
                // As with the home tiles, the static Desktop.mDesktopList takes priority whenever
                // it is non-null and non-empty.
                if(Desktop.mDesktopList != null && Desktop.mDesktopList.size() != 0)
                    outputWriter.write(writeDesktopXml(Desktop.mDesktopList));
                else
                    outputWriter.write(writeDesktopXml(mContext.getAppData().getDesktopList(desktopFileName)));

                outputWriter.flush();

            }else if(type == TYPE_TASKBAR){
                // Same early return as the desktop branch, but here the written list always comes
                // from the app data, with no static list consulted.
                if(mContext.getAppData().getTaskbarList(desktopFileName) == null)
                    return;
                outputWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("taskbar" + desktopFileName + ".xml", Context.MODE_PRIVATE)));
                outputWriter.write(writeTaskbarXml(mContext.getAppData().getTaskbarList(desktopFileName)));
                outputWriter.flush();

            }else if(type == TYPE_ALL_APPS){
                // The fixed name has no suffix and ignores desktopFileName, so one blacklist file
                // is shared by every desktop name.
                outputWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("app_blacklist",Context.MODE_PRIVATE)));
                // Each package is followed by the platform line separator, so two entries on
                // Android give "a\nb\n", one package per line.
                String newLine = System.getProperty("line.separator");
                int count = Androse.mAllAppsBlackList.size();
                try {
                    for(int i = 0; i < count; i++){
                        outputWriter.write(Androse.mAllAppsBlackList.get(i).appPackage + newLine);
                    }
                    outputWriter.flush();
                } catch (Exception e) {
                    // The wrapped exception is caught by the outer catch below and only printed,
                    // so a failure here never reaches the caller.
                    throw new RuntimeException(e);
                }
            }

        }
        catch (Exception e) {
            // Errors from opening or writing any file are printed and swallowed; the method
            // returns normally, and the file may hold partial content.
            e.printStackTrace();
        } finally{
            // Close failures are also printed rather than rethrown.
            if(outputWriter != null)
                try{outputWriter.close();}
                catch(IOException ex){ex.printStackTrace();}
        }
    }

    /**
     * Builds a settings document with one child element per preference, using the defaults shown
     * whenever a key is absent.
     */
    public String writeSettingsXml(SharedPreferences sharedPrefs) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "settings");

            serializer.startTag("", "tileSize");
            // Float preferences are cast to int before writing, so a stored 80.7 becomes "80" and
            // the fraction is lost; absent keys give "80", "4" and "3".
            serializer.text("" + String.valueOf((int)sharedPrefs.getFloat("tileSize", 80f)));
            serializer.endTag("", "tileSize");

            serializer.startTag("", "rowPort");
            serializer.text("" + String.valueOf((int)sharedPrefs.getFloat("rowPort", 4f)));
            serializer.endTag("", "rowPort");

            serializer.startTag("", "rowLand");
            serializer.text("" + String.valueOf((int)sharedPrefs.getFloat("rowLand", 3f)));
            serializer.endTag("", "rowLand");

            serializer.startTag("", "themeColorString");
            serializer.text("" + String.valueOf(sharedPrefs.getString("themeColorString", "blue")));
            serializer.endTag("", "themeColorString");

            serializer.startTag("", "menuColorString");
            serializer.text("" + String.valueOf(sharedPrefs.getString("menuColorString", "grey")));
            serializer.endTag("", "menuColorString");

            serializer.startTag("", "desktopIntent");
            // A missing desktopIntent is written as the literal text "null".
            serializer.text("" + String.valueOf(sharedPrefs.getString("desktopIntent", "null")));
            serializer.endTag("", "desktopIntent");

            // The two custom colour elements appear only when the theme string is exactly
            // "custom"; with any other theme, including the default "blue", the stored ints are
            // omitted.
            if(sharedPrefs.getString("themeColorString", "blue").equals("custom")){
                serializer.startTag("", "customThemeColor");
                serializer.text("" + String.valueOf(sharedPrefs.getInt("customThemeColor",0)));
                serializer.endTag("", "customThemeColor");

                serializer.startTag("", "customThemeColorBG");
                serializer.text("" + String.valueOf(sharedPrefs.getInt("customThemeColorBG",0)));
                serializer.endTag("", "customThemeColorBG");
            }

            serializer.endTag("", "settings");
            serializer.endDocument();
            // Returned only after endDocument has closed all open tags; any serializer failure
            // surfaces as an unchecked RuntimeException instead of a partial string.
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes each desktop item, in list order, as an empty tile element whose attributes carry its
     * package, type, column, row and screen.
     */
    public String writeDesktopXml(ArrayList<DesktopItem> desktopList) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {

            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "tiles");
            for (DesktopItem app : desktopList) {
                // getInfo() must be non-null for every item, since its appPackage is read here and
                // again for the packageName attribute.
                Log.e("SaveHelper", "desktop type: " + app.getType() + " write " + app.getInfo().appPackage + "("+app.getColumn() + "," + app.getRow() + ")");
                serializer.startTag("", "tile");
                serializer.attribute("", "packageName", app.getInfo().appPackage);
                serializer.attribute("", "type", String.valueOf(app.getType()));
                serializer.attribute("", "column", String.valueOf(app.getColumn()));
                serializer.attribute("", "row", String.valueOf(app.getRow()));
                serializer.attribute("", "screen", String.valueOf(app.getScreen()));
                serializer.endTag("", "tile");
            }
            serializer.endTag("", "tiles");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works like writeDesktopXml but with no position attributes; each tile records its package,
     * launch intent and type.
     */
    public String writeTaskbarXml(ArrayList<TaskbarItem> taskbarList) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "tiles");
            for (TaskbarItem app : taskbarList) {
                Log.e("SaveHelper", "taskbar write " + app.getInfo().appPackage );
                serializer.startTag("", "tile");
                serializer.attribute("", "packageName", app.getInfo().appPackage );
                // The intent attribute is always written, and it is an empty string when the item
                // has no shortcutIntent.
                if(app.shortcutIntent != null)
                    serializer.attribute("", "intent", app.shortcutIntent.toUri(0));
                else
                    serializer.attribute("", "intent", "");
                serializer.attribute("", "type", String.valueOf(app.getType()));
                serializer.endTag("", "tile");
            }
            serializer.endTag("", "tiles");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
        Serializes a list of AppLayouts to an xml string.
     */
    public String writeXml(ArrayList<AppLayout> appList) {
        // Child elements are written in a fixed order per tile, but several appear only for
        // certain appType values, so tiles of different types produce different sets of children.
        Log.e("Save Helper", "write xml");
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "tiles");
            for (AppLayout app : appList) {
                /*
                    Advertisement tiles are not written.
                 */
                if(app.appType != AppLayout.TYPE_ADVERTISEMENT) {
                    // Both attributes must be added directly after startTag and before the first
                    // child element, because XmlSerializer accepts attributes only while the start
                    // tag is still open.
                    serializer.startTag("", "tile");
                    serializer.attribute("", "appType", String.valueOf(app.appType));
                    serializer.attribute("", "tileSize", String.valueOf(app.getTileSize()));

                    serializer.startTag("", "appName");
                    // Concatenating with "" turns a null appName into the text "null" instead of
                    // throwing.
                    serializer.text("" + app.appName);
                    serializer.endTag("", "appName");
                    Log.e("SAVE", "WRITE " + app.appName);

                    serializer.startTag("", "iconStyle");
                    serializer.text("" + app.iconStyle);
                    serializer.endTag("", "iconStyle");

                    serializer.startTag("", "usesIconPack");
                    serializer.text("" + app.usesIconPack);
                    serializer.endTag("", "usesIconPack");

                    // Shortcut tiles always read shortcutIntent, so it must be set for them;
                    // desktop tiles below write it only when it is present.
                    if (app.appType == AppLayout.TYPE_SHORTCUT) {
                        serializer.startTag("", "shortcutIntent");
                        serializer.text("" + app.shortcutIntent.toUri(0));
                        serializer.endTag("", "shortcutIntent");

                        serializer.startTag("", "shortcutImagePath");
                        serializer.text("" + app.shortcutImagePath);
                        serializer.endTag("", "shortcutImagePath");
                    }

                    if(app.appType == AppLayout.TYPE_DESKTOP && app.shortcutIntent != null){
                        serializer.startTag("", "shortcutIntent");
                        serializer.text("" + app.shortcutIntent.toUri(0));
                        serializer.endTag("", "shortcutIntent");
                    }

                    // folderListSize is written only for folder tiles, but the numbered folder
                    // elements below are written for any tile type whose folderList is non-empty.
                    if(app.appType == AppLayout.TYPE_FOLDER){
                        serializer.startTag("", "folderListSize");
                        serializer.text("" + String.valueOf(app.folderList.size()));
                        serializer.endTag("", "folderListSize");
                    }
                    if(app.folderList != null && app.folderList.size() != 0) {
                        for(int i = 0; i < app.folderList.size(); i++) {
                            // The index becomes part of the tag name: three entries give folder0,
                            // folder1 and folder2, each holding that entry's package.
                            String I = String.valueOf(i);
                            serializer.startTag("", "folder" + I);
                            serializer.text("" + app.folderList.get(i).appPackage);
                            serializer.endTag("", "folder" + I);
                        }
                    }

                    serializer.startTag("", "tileColor");
                    serializer.text("" + app.tileColor);
                    serializer.endTag("", "tileColor");

                    serializer.startTag("", "imagePath");
                    serializer.text("" + app.imagePath);
                    serializer.endTag("", "imagePath");

                    // Only app, shortcut and desktop tiles get a packageName element; other types
                    // omit it.
                    if (app.appType == AppLayout.TYPE_APP || app.appType == AppLayout.TYPE_SHORTCUT || app.appType == AppLayout.TYPE_DESKTOP) {
                        serializer.startTag("", "packageName");
                        serializer.text("" + app.packageName);
                        serializer.endTag("", "packageName");
                    }

                    serializer.startTag("", "isAnimated");
                    serializer.text("" + app.isAnimated);
                    serializer.endTag("", "isAnimated");

                    serializer.startTag("", "animationName");
                    serializer.text("" + app.animationName);
                    serializer.endTag("", "animationName");

                    serializer.startTag("", "appWidgetId");
                    serializer.text("" + app.appWidgetId);
                    serializer.endTag("", "appWidgetId");

                    serializer.startTag("", "customColor");
                    serializer.text("" + app.customColor);
                    serializer.endTag("", "customColor");

                    serializer.startTag("", "useImage");
                    serializer.text("" + app.useImage);
                    serializer.endTag("", "useImage");

                    serializer.startTag("", "systemImage");
                    serializer.text("" + app.systemImage);
                    serializer.endTag("", "systemImage");

                    serializer.endTag("", "tile");
                }
            }
            serializer.endTag("", "tiles");
            serializer.endDocument();
            // Because advertisement tiles are skipped, a list made up only of them produces a
            // tiles element with no children.
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
