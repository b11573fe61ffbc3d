package cn.selvelio.education.permission;

import android.content.Context;

/**
 * Permission result hook of BaseActivity. The app's screens ask for their permissions themselves
 * and read the results in their own onRequestPermissionsResult, so nothing is pending here.
 */
public class XPermissionUtils {

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }
}
