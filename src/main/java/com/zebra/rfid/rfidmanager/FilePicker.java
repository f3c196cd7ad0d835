/*
 * Every folder change goes through showDirectory, which records currentDirectory and rebuilds the
 * rows and the adapter from scratch. A click looks up the row's stored path through the adapter. A
 * folder row or the ".." row therefore leads back into showDirectory, and any other path ends the
 * activity. The GetPath extra comes from currentDirectory, the folder whose listing held the
 * clicked row.
 */
package com.zebra.rfid.rfidmanager;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lets the user pick a firmware file, starting in external storage: folders first, then files,
 * with ".." on top to go up. A folder is entered on click; a file ends the activity with
 * RESULT_OK and the extras GetFileName (the file's name) and GetPath (its folder).
 */
public class FilePicker extends ListActivity {
	private File currentDirectory;
	private ListItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_picker);
		showDirectory(Environment.getExternalStorageDirectory());
	}

	private void showDirectory(File directory) {
		currentDirectory = directory;
		((TextView) findViewById(R.id.file_picker_path)).setText(directory.getPath());

		List<ListItem> folders = new ArrayList<ListItem>();
		List<ListItem> files = new ArrayList<ListItem>();
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		File[] children = directory.listFiles();
		// listFiles gives null for a folder that cannot be read, and the list then holds at most
		// the ".." row.
		if (children != null) {
			for (File child : children) {
				String date = dateFormat.format(new Date(child.lastModified()));
				if (child.isDirectory()) {
					folders.add(new ListItem(child.getName(), "Folder", date, "directory_icon", child.getPath()));
				} else {
					files.add(new ListItem(child.getName(), child.length() + " Byte", date, "file_icon", child.getPath()));
				}
			}
		}
		// Case-insensitive order, so "apps" sorts before "Backup".
		Comparator<ListItem> byTitle = new Comparator<ListItem>() {
			@Override
			public int compare(ListItem first, ListItem second) {
				return first.getTitle().compareToIgnoreCase(second.getTitle());
			}
		};
		Collections.sort(folders, byTitle);
		Collections.sort(files, byTitle);
		// Folders and files are sorted separately and then joined, so every folder row comes
		// before every file row.
		folders.addAll(files);
		// A folder with no parent gets no ".." row. The row is inserted after sorting, so it stays
		// at index 0.
		if (directory.getParentFile() != null) {
			folders.add(0, new ListItem("..", "Parent Directory", "", "directory_up", directory.getParent()));
		}

		adapter = new ListItemAdapter(this, R.layout.file_picker_row, folders);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		File file = new File(adapter.getItemAt(position).getPath());
		// A path that is not a directory, including one removed since the listing, is returned as
		// the chosen file.
		if (file.isDirectory()) {
			showDirectory(file);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("GetFileName", file.getName());
		intent.putExtra("GetPath", currentDirectory.getPath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
