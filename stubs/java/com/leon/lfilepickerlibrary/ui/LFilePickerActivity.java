// Stand-in for LFilePicker's picker screen: browses external storage and returns the chosen paths.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LFilePickerActivity extends Activity {
    public static final String CHOOSE_MODE = "chooseMode";
    public static final String NOT_FOUND_BOOKS = "notFoundBooks";
    public static final String ADD_TEXT = "addText";
    public static final String MUTILY_MODE = "mutilyMode";
    public static final String MAX_NUM = "maxNum";
    public static final String IS_GREATER = "isGreater";
    public static final String FILE_SIZE = "fileSize";

    private final List<File> files = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();
    private File root;
    private File current;
    private TextView pathView;
    private Button addButton;
    private ArrayAdapter<File> adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final boolean chooseFile = intent.getBooleanExtra(CHOOSE_MODE, true);
        final boolean multi = intent.getBooleanExtra(MUTILY_MODE, true);
        final int maxNum = intent.getIntExtra(MAX_NUM, 0);
        final String addText = intent.getStringExtra(ADD_TEXT);
        final String notFound = intent.getStringExtra(NOT_FOUND_BOOKS);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        Button up = new Button(this);
        up.setText("上一级");
        top.addView(up);
        pathView = new TextView(this);
        pathView.setTextColor(Color.DKGRAY);
        top.addView(pathView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(top);
        listView = new ListView(this);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setText("空目录");
        empty.setGravity(Gravity.CENTER);
        layout.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setEmptyView(empty);
        addButton = new Button(this);
        addButton.setText(addText == null ? "添加" : addText);
        addButton.setVisibility(multi || !chooseFile ? View.VISIBLE : View.GONE);
        layout.addView(addButton);
        setContentView(layout);

        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                String name = file.isDirectory() ? file.getName() + "/" : file.getName() + "  (" + size(file.length()) + ")";
                view.setText(chosen.contains(file.getAbsolutePath()) ? "✔ " + name : name);
                view.setTextColor(file.isDirectory() ? 0xFF1967E8 : Color.BLACK);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else if (!multi) {
                    finishWith(new ArrayList<>(Collections.singletonList(file.getAbsolutePath())));
                } else if (chosen.contains(file.getAbsolutePath())) {
                    chosen.remove(file.getAbsolutePath());
                    adapter.notifyDataSetChanged();
                } else if (maxNum > 0 && chosen.size() >= maxNum) {
                    Toast.makeText(LFilePickerActivity.this, "最多可以选择" + maxNum + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    chosen.add(file.getAbsolutePath());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != null && !current.equals(root) && current.getParentFile() != null) {
                    open(current.getParentFile());
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!chooseFile) {
                    // Folder mode returns the current folder as a one-item list under the paths
                    // extra; the library returns the folder path as a single string under its own
                    // path extra.
                    finishWith(new ArrayList<>(Collections.singletonList(current.getAbsolutePath())));
                } else if (chosen.isEmpty()) {
                    Toast.makeText(LFilePickerActivity.this, notFound == null ? "" : notFound, Toast.LENGTH_SHORT).show();
                } else {
                    finishWith(chosen);
                }
            }
        });
        root = Environment.getExternalStorageDirectory();
        open(root);
    }

    private void open(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        final boolean chooseFile = getIntent().getBooleanExtra(CHOOSE_MODE, true);
        final boolean isGreater = getIntent().getBooleanExtra(IS_GREATER, true);
        final long fileSize = getIntent().getLongExtra(FILE_SIZE, 0);
        File[] list = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isHidden()) {
                    return false;
                }
                if (file.isDirectory()) {
                    return true;
                }
                if (!chooseFile) {
                    return false;
                }
                return fileSize <= 0 || (isGreater ? file.length() >= fileSize : file.length() <= fileSize);
            }
        });
        files.clear();
        if (list != null) {
            files.addAll(Arrays.asList(list));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format("%.1fKB", bytes / 1024f);
        }
        return String.format("%.1fMB", bytes / 1024f / 1024f);
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Constant.RESULT_INFO, paths));
        finish();
    }
}
