package cn.selvelio.education.utils;

import java.text.DecimalFormat;

public class FileUtils {

    /** A byte count as text: 512 gives "512B", 1536 gives "1.5KB", then MB and GB. */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
