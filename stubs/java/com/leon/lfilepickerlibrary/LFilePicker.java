// Stand-in for LFilePicker's builder: starts LFilePickerActivity for a result.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {
    private Activity activity;
    private int requestCode;
    private boolean chooseMode = true;
    private String notFoundBooks;
    private String addText;
    private boolean mutilyMode = true;
    private int maxNum;
    private boolean isGreater = true;
    private long fileSize;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** true: choose files, false: choose a folder. */
    public LFilePicker withChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
        return this;
    }

    /** The message shown when nothing is chosen. */
    public LFilePicker withNotFoundBooks(String notFoundBooks) {
        this.notFoundBooks = notFoundBooks;
        return this;
    }

    public LFilePicker withAddText(String addText) {
        this.addText = addText;
        return this;
    }

    public LFilePicker withMutilyMode(boolean mutilyMode) {
        this.mutilyMode = mutilyMode;
        return this;
    }

    public LFilePicker withMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    /** With withFileSize: true lists files at least that big, false files at most that big. */
    public LFilePicker withIsGreater(boolean isGreater) {
        this.isGreater = isGreater;
        return this;
    }

    public LFilePicker withFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.CHOOSE_MODE, chooseMode);
        intent.putExtra(LFilePickerActivity.NOT_FOUND_BOOKS, notFoundBooks);
        intent.putExtra(LFilePickerActivity.ADD_TEXT, addText);
        intent.putExtra(LFilePickerActivity.MUTILY_MODE, mutilyMode);
        intent.putExtra(LFilePickerActivity.MAX_NUM, maxNum);
        intent.putExtra(LFilePickerActivity.IS_GREATER, isGreater);
        intent.putExtra(LFilePickerActivity.FILE_SIZE, fileSize);
        activity.startActivityForResult(intent, requestCode);
    }
}
