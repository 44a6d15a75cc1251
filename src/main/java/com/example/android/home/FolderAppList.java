/*
 * Shows every launcher app in a multiple-choice list and keeps a working copy of the folder's app
 * list in step with the check marks. The copy is built and registered before the list is drawn, so
 * every later tap edits the same object that UpdatedAppSettings reads back. Rows are built from
 * Androse.mApplications in its own order. A list position is therefore also an index into apps,
 * both for the first check marks and for each tap.
 */
package com.example.android.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvelin.androse.R;
import com.zenranix.androse.UpdatedAppSettings;

import java.util.ArrayList;

/**
 * Lists every app with the folder's apps checked. Each tap adds the app to or removes it from a
 * copy of UpdatedAppSettings.getFolderList(), handed back with setFolderList, which
 * UpdatedAppSettings puts in the folder tile only on accept.
 */
public class FolderAppList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.folder_app_list);

		final ArrayList<ApplicationInfo> apps = Androse.mApplications;
		final ArrayList<ApplicationInfo> folderList =
				new ArrayList<ApplicationInfo>(UpdatedAppSettings.getFolderList());
		// Registering the copy before any tap means later reads through getFolderList see each
		// change, while the list it was copied from is left as it was.
		UpdatedAppSettings.setFolderList(folderList);

		ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
		// Titles are built in the same order as apps, so row i and apps.get(i) are the same app.
		for (int i = 0; i < apps.size(); i++) {
			titles.add(apps.get(i).title);
		}

		final ListView list = (ListView) findViewById(R.id.listView1);
		// In multiple-choice mode the ListView keeps the check state itself, and the click
		// listener only reads it.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_list_item_multiple_choice, titles));
		// ApplicationInfo.equals matches title and class name, so apps read back from the saved
		// folder are found in the full list.
		for (int i = 0; i < apps.size(); i++) {
			list.setItemChecked(i, folderList.contains(apps.get(i)));
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The ListView toggles the item before it calls this listener, so isItemChecked
				// already gives the state after the tap.
				if (list.isItemChecked(position)) {
					folderList.add(apps.get(position));
				} else {
					// remove works by equals, so it drops the first entry with the same title and
					// class name even if that entry is a different object read from the saved
					// folder.
					folderList.remove(apps.get(position));
				}
			}
		});
	}
}
