package cn.selvelio.education.utils;

import android.content.Context;

/**
 * The camera screens' sound switch, kept under the same "videoSound" key that the other monitor
 * screens use through SPUtils.
 */
public class SP {
    private static final String KEY_OPEN_SOUND = "videoSound";

    public static boolean loadOpenSound(Context context) {
        return (boolean) SPUtils.get(context, KEY_OPEN_SOUND, true);
    }

    public static void saveOpenSound(Context context, boolean open) {
        SPUtils.put(context, KEY_OPEN_SOUND, open);
    }
}
