// Stand-in for LFilePicker's constants: the result extra holding the chosen paths.
package com.leon.lfilepickerlibrary.utils;

public class Constant {
    public static final String RESULT_INFO = "paths";
}
