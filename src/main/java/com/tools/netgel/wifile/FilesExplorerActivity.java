/*
 * Shows the sub-folders of a directory as a list, starting from WiFileSettings.storagePath.
 * Tapping an entry descends into it, the up button climbs to the parent, and the select button
 * saves the shown directory as the initial directory and closes the screen. showDirectory is the
 * only method that changes currentDirectory, the path text and the adapter, so the three stay in
 * step. Every listener reads currentDirectory, which the last call of onCreate sets before any
 * click can arrive.
 */
package com.tools.netgel.wifile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tools.netgel.wifile.utils.WiFileSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user walk the folders from the current initial directory and choose a new one.
 */
public class FilesExplorerActivity extends Activity {

    /**
     * The directory on screen; every list item is a child name resolved against it.
     */
    private File currentDirectory;
    private TextView pathTextView;
    private ArrayAdapter<String> foldersAdapter;

    private void showDirectory(File directory) {
        currentDirectory = directory;
        pathTextView.setText(directory.getPath());
        List<String> folders = new ArrayList<>();
        // listFiles gives null for an unreadable path or one that is not a directory, and the list
        // is then shown empty instead of failing.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child.getName());
                }
            }
        }
        // Case-insensitive, so "apps", "Bin", "cache" keep that order instead of putting "Bin"
        // first.
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        foldersAdapter.clear();
        foldersAdapter.addAll(folders);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_explorer);

        pathTextView = findViewById(R.id.textViewExplorerPath);
        foldersAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView foldersListView = findViewById(R.id.listViewExplorer);
        foldersListView.setAdapter(foldersAdapter);
        foldersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item text is the child's name as showDirectory added it, so this rebuilds
                // the child's File.
                showDirectory(new File(currentDirectory, foldersAdapter.getItem(position)));
            }
        });

        findViewById(R.id.buttonExplorerUp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // At the root "/" there is no parent, so the button does nothing there.
                if (currentDirectory.getParentFile() != null) {
                    showDirectory(currentDirectory.getParentFile());
                }
            }
        });

        findViewById(R.id.buttonExplorerSelect).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both the stored setting and the in-memory storagePath change before the
                // broadcast, so whatever reacts to it reads the new path.
                WiFileSettings.store.setInitialDirectory(currentDirectory.getPath());
                WiFileSettings.storagePath = currentDirectory.getPath();
                sendBroadcast(new Intent(MainActivity.actionRefreshInitialDirectory));
                // MainActivity.onActivityResult reads the data of every successful result.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        // Must run after pathTextView and foldersAdapter exist, because showDirectory writes to
        // both.
        showDirectory(new File(WiFileSettings.storagePath));
    }
}
