/*
 * Helpers that find views by id under an Activity, a Fragment or a root view; format and parse
 * text, money and times; and prepare, inspect or hand off files. Each view helper resolves its
 * view through the private find overloads. These yield null for a missing owner, a fragment
 * without a view or an absent id, and the helper checks the view's type before touching it. The
 * only shared state is the static lastClickTime behind isFastClick. File hand-off builds a URI
 * through getUri and starts another app with an intent.
 */
package cn.selvelio.education.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import cn.selvelio.education.MyApplication;

/**
 * Static helpers for views, text, time, money and files. The view setters do nothing when the
 * view is not found.
 */
public class S {
    // Same authority as SelectImageActivity's FileProvider.
    private static final String FILE_PROVIDER = "cn.selvelio.education.fileprovider";
    /**
     * The default highlight colour for getSearchText, parsed by Color.parseColor for each match
     * that is coloured.
     */
    private static final String SEARCH_COLOR = "#00d784";
    /**
     * The longest side in pixels that saveImageFileForUpload allows; the sample size doubles until
     * the decoded side fits.
     */
    private static final int UPLOAD_MAX_SIDE = 1280;
    /**
     * The time in ms of the last click that isFastClick accepted; it is static, so a tap on one
     * button also throttles every other caller.
     */
    private static long lastClickTime;

    // ---- views ----

    private static View find(Activity activity, int id) {
        return activity == null ? null : activity.findViewById(id);
    }

    private static View find(Fragment fragment, int id) {
        // getView is null before the fragment's view is created and after it is destroyed, and
        // that case also yields null here.
        return fragment == null ? null : find(fragment.getView(), id);
    }

    private static View find(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }

    private static void text(View view, CharSequence text) {
        // instanceof is false for null, so a missing view is skipped just like a view of the wrong
        // type.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private static void text(View view, CharSequence text, Object tag) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            // The tag is stored only together with the text, so a view that is not a TextView
            // keeps its old tag.
            view.setTag(tag);
        }
    }

    public static void setText(Activity activity, int id, CharSequence text) {
        text(find(activity, id), text);
    }

    public static void setText(Fragment fragment, int id, CharSequence text) {
        text(find(fragment, id), text);
    }

    public static void setText(View root, int id, CharSequence text) {
        text(find(root, id), text);
    }

    /** Sets the text and keeps the value behind it (an id or code) as the view's tag. */
    public static void setText(Activity activity, int id, CharSequence text, Object tag) {
        text(find(activity, id), text, tag);
    }

    public static void setText(Fragment fragment, int id, CharSequence text, Object tag) {
        text(find(fragment, id), text, tag);
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // A missing view or a non-text view reads as an empty string, never null.
        return "";
    }

    public static String getText(Activity activity, int id) {
        return text(find(activity, id));
    }

    public static String getText(Fragment fragment, int id) {
        return text(find(fragment, id));
    }

    public static void setHint(Activity activity, int id, CharSequence hint) {
        View view = find(activity, id);
        if (view instanceof TextView) {
            ((TextView) view).setHint(hint);
        }
    }

    private static void textColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    public static void setTextColor(Activity activity, int id, int color) {
        textColor(find(activity, id), color);
    }

    public static void setTextColor(View root, int id, int color) {
        textColor(find(root, id), color);
    }

    private static void imageRes(View view, int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    public static void setImageRes(Activity activity, int id, int resId) {
        imageRes(find(activity, id), resId);
    }

    public static void setImageRes(View root, int id, int resId) {
        imageRes(find(root, id), resId);
    }

    public static void setBackgroundRes(Activity activity, int id, int resId) {
        View view = find(activity, id);
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setBackgroundRes(View root, int id, int resId) {
        View view = find(root, id);
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setBackgroundColor(Fragment fragment, int id, int color) {
        View view = find(fragment, id);
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setClick(Activity activity, int id, View.OnClickListener listener) {
        View view = find(activity, id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private static void visibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** visible: true shows the view, false makes it GONE. */
    public static void setGone(Activity activity, int id, boolean visible) {
        visibility(find(activity, id), visible ? View.VISIBLE : View.GONE);
    }

    public static void setGone(View root, int id, boolean visible) {
        visibility(find(root, id), visible ? View.VISIBLE : View.GONE);
    }

    /** visible: true shows the view, false makes it INVISIBLE. */
    public static void setVisible(Activity activity, int id, boolean visible) {
        visibility(find(activity, id), visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setVisible(View root, int id, boolean visible) {
        visibility(find(root, id), visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows the spinner and runs the load; a layout that is not there yet does nothing. */
    public static void startRefresh(final SwipeRefreshLayout swipeRefreshLayout, final Runnable runnable) {
        if (swipeRefreshLayout == null) {
            return;
        }
        // post queues the block on the view's message queue, so the spinner and the load both
        // start on the main thread after the current pass.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    public static void stopRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1.5 dp at density 3.0 is
        // 4.5, which becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** True when the last accepted click was less than interval ms ago. */
    public static boolean isFastClick(long interval) {
        long time = System.currentTimeMillis();
        // A fast click does not move lastClickTime, so rapid taps are measured from the last
        // accepted one: with 500 ms, taps at 0, 300 and 600 ms give false, true and false.
        if (time - lastClickTime < interval) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    // ---- text ----

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /** Joins the items with the separator: [a, b] and "," give "a,b". */
    public static String getArrayStringFormat(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        // A null collection gives an empty string.
        if (items != null) {
            for (Object item : items) {
                // The separator goes before every item except the first, so a single item gets
                // none; append writes a null item as "null".
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    public static CharSequence getSearchText(String text, String keyword) {
        return getSearchText(text, keyword, SEARCH_COLOR);
    }

    /** Colours every occurrence of keyword in text. */
    public static CharSequence getSearchText(String text, String keyword, String color) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (isNotEmpty(keyword)) {
            int start = text.indexOf(keyword);
            // Each new search starts after the end of the last match, so matches never overlap:
            // "aaa" with "aa" colours only the first two characters.
            while (start >= 0) {
                // Each match gets its own span object, because one span instance can mark only one
                // range; a colour string that cannot be parsed throws here, but only once a match
                // is found.
                span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start,
                        start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(keyword, start + keyword.length());
            }
        }
        return span;
    }

    /**
     * Makes JSON safe to send as one value: URL-encoded (UTF-8), so the server URL-decodes the
     * form field once more.
     */
    public static String getBadString(String text) {
        try {
            // URLEncoder form-encodes the text: spaces become "+" and each non-ASCII character
            // becomes its UTF-8 bytes as %XX triples.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    // ---- money ----

    public static String getPriceString(double price) {
        // Always two decimals after a yuan sign: 3.5 gives "¥3.50".
        return String.format(Locale.CHINA, "¥%.2f", price);
    }

    /** Keeps a money input valid: "." becomes "0.", no leading zeros, two decimals at most. */
    public static void decimalMoney(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        // Only the first matching rule runs on each call, in this order: ".5" gains a leading "0"
        // and becomes "0.5"; "1.234" (dot at index 1, three digits after it) is cut at dot+3 to
        // "1.23"; "05" loses its first character and becomes "5".
        if (dot == 0) {
            s.insert(0, "0");
        } else if (dot > 0 && text.length() - dot - 1 > 2) {
            s.delete(dot + 3, text.length());
        } else if (text.length() > 1 && text.charAt(0) == '0' && text.charAt(1) != '.') {
            // A leading zero is kept when a dot follows it, so "0.5" stays; "007" loses one zero
            // per call.
            s.delete(0, 1);
        }
    }

    // ---- time ----

    public static String getTimeString(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call, because that class keeps mutable state and
        // cannot be shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getTimeString(long millis, String pattern) {
        return getTimeString(new Date(millis), pattern);
    }

    /** Now in the given pattern. */
    public static String getTimeString(String pattern) {
        return getTimeString(new Date(), pattern);
    }

    /** Parses time in the given pattern; 0 when it does not match. */
    public static long getTimeMillis(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String getVideoDuration(long millis) {
        // Integer division drops the leftover milliseconds, so 1999 ms counts as 1 s.
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // Under an hour both fields are zero-padded: 65000 ms gives "01:05". From an hour on, the
        // hours are not padded: 3725000 ms gives "1:02:05".
        if (h > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    // ---- files ----

    /** The image format from the file's first bytes: jpg, png, gif, bmp, webp or unknown. */
    public static String getImageType(File file) throws IOException {
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            // One read fills at most 12 bytes, and n is how many arrived (-1 for an empty file).
            // Each check below first makes sure its bytes are among them, so a short file gives
            // "unknown".
            n = in.read(head);
        }
        if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return "jpg";
        }
        if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        // A WebP file is a RIFF file: "RIFF" at offset 0, then a four-byte size that is not
        // checked, then "WEBP" at offset 8.
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return "unknown";
    }

    /**
     * A JPEG copy of the image in the cache dir, scaled down by powers of two until its longer
     * side is at most 1280 px, named "<millis>_<name>.jpg".
     */
    public static File saveImageFileForUpload(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // For a 4000x3000 photo, the longer side is 4000, 2000 and 1000 at sample 1, 2 and 4, so
        // sample ends at 4 and the bitmap decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > UPLOAD_MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // When the decoder cannot read the file, the bounds stay at -1, so sample stays 1 and this
        // second decode returns null.
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        String name = file.getName();
        // An extension is removed only after the first character, so ".nomedia" keeps its whole
        // name while "a.png" becomes "a".
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // The millisecond prefix keeps repeated copies of one source apart, and
        // MyApplication.sContext supplies the cache dir.
        File out = new File(MyApplication.sContext.getCacheDir(), System.currentTimeMillis() + "_" + name + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            // The copy is always a JPEG at quality 80, whatever the source format, so any
            // transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            // recycle sits in finally, so it frees the bitmap's pixels whether or not the write
            // succeeds.
            bitmap.recycle();
        }
        return out;
    }

    /** The MIME type by the file's extension, or null when unknown. */
    public static String getMimeTypeFromFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // The extension is lower-cased, so "PHOTO.JPG" finds the same type as "photo.jpg".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        }
        return Uri.fromFile(file);
    }

    /** Hands the file to another app that can view its type. */
    public static void openFile(Context context, File file) {
        String mime = getMimeTypeFromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), mime == null ? "*/*" : mime);
        // The read grant lets the receiving app open the content URI, and NEW_TASK lets a
        // non-Activity context start the activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public static void installApk(Activity activity, File apk, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(activity, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The intent is started for a result, so the caller gets requestCode in onActivityResult
        // when the installer returns.
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the dialer with the number filled in. */
    public static void startCall(Context context, String phone) {
        // ACTION_DIAL only fills in the number in the dialer and needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean copyFile(String fromPath, String toPath) {
        // try-with-resources closes both streams in every case, and FileOutputStream truncates any
        // existing file at toPath.
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, a missing source among them, gives false after the stack trace is
            // printed.
            return false;
        }
    }
}
