/*
 * Robolectric screen tests for the app's shared pickers and pages: the image and video gallery
 * pickers, picture and video previews, send scope with excluded friends, the QR scanner, school
 * search and the manual web page. Each test logs a test user in through TestSupport, builds the
 * screen, and drives its views by id. A screen is often built from the intent that a calling
 * screen asked for. The checks then read result intents, toasts, server rows or written files.
 * setUp makes a per-test temporary folder the external storage root, so files saved by mediaStore
 * land where the pickers look. tearDown clears the system property that the scan test sets.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.app;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForRow;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import cn.selvelio.education.bean.SendScopeUser;
import cn.selvelio.education.ui.activity.EditSheBeiActivity;
import cn.selvelio.education.ui.activity.FindSchoolActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.ui.activity.ScanQRCodeActivity;
import cn.selvelio.education.ui.activity.SelectImageActivity;
import cn.selvelio.education.ui.activity.SelectUserActivity;
import cn.selvelio.education.ui.activity.SelectVideoActivity;
import cn.selvelio.education.ui.activity.SendScopeActivity;
import cn.selvelio.education.ui.activity.UserInfoActivity;
import cn.selvelio.education.ui.activity.WebViewActivity;
import cn.selvelio.education.ui.fragment.FragmentMine;

/** The shared pickers and pages: images, videos, previews, send scope, QR scan, find a school, web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PickersTest extends ScreenTest {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // A phone's shared storage ignores case, and the pickers lower-case its folder paths: here
        // the camera folder DCIM/camera is reached by its lower-case name too.
        ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
        // The link target is the relative path "DCIM", so "dcim" resolves to the sibling folder
        // inside the same root. DCIM need not exist yet: mediaStore creates it later with mkdirs.
        Files.createSymbolicLink(sdcard.getRoot().toPath().resolve("dcim"), Paths.get("DCIM"));
        // Without the mounted state, code that checks Environment.getExternalStorageState() would
        // see no usable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granting these up front lets permission checks pass without any request dialog, which
        // Robolectric would otherwise leave unanswered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM. Clearing this one keeps the scan picture from
        // reaching later tests that build ScanQRCodeActivity.
        System.clearProperty("qrcode.picture");
    }

    /** A picture of the given size, drawn as a gradient (so it isn't a tiny file), as JPEG bytes. */
    private static byte[] picture(int size) {
        // Each pixel gets its own colour. Red grows with x, green grows with y, and blue is x*y
        // mod 255. For size 200, pixel (100, 50) gets red 100*255/200 = 127, green 50*255/200 = 63
        // and blue 5000 % 255 = 155.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / size, y * 255 / size, (x * y) % 255));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JPEG is written at quality 90; the varied pixels keep the output from compressing to
        // almost nothing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Saves a file where the phone's media store puts it, as a camera app does; returns its path. */
    private static String mediaStore(Uri uri, String folder, String name, byte[] data) throws Exception {
        // The inserted row gets a display name and a relative folder. Its DATA column is then read
        // back to learn the absolute path the store assigned. The bytes are written to that path
        // by hand, after creating the parent folders. The returned path is what the pickers are
        // expected to hand back.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        Uri row = app().getContentResolver().insert(uri, values);
        try (Cursor c = app().getContentResolver().query(row, null, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            return file.getAbsolutePath();
        }
    }

    /**
     * Walks the view tree depth first and collects every CheckBox that isShown(). A box under a
     * hidden ancestor is therefore skipped. The instanceof test sits in the loop condition, so a
     * plain view runs zero iterations. The same list that was passed in is filled and returned.
     */
    private static List<CheckBox> checkBoxes(View root, List<CheckBox> out) {
        if (root instanceof CheckBox && root.isShown()) {
            out.add((CheckBox) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            checkBoxes(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void avatarPickerListsTheGalleryAndReturnsTheTickedPicture() throws Exception {
        // The photo goes into the mixed-case DCIM/camera folder; setUp's lower-case link lets the
        // picker reach it too.
        String photo = mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/camera", "img_0001.jpg", picture(200));
        TestSupport.login(TestSupport.PARENT);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info.getWindow().getDecorView(), R.id.editHead);
        // Clicking the head asks for a picture for a result. The request intent is taken from
        // Robolectric's started-activity queue and used to build the picker itself.
        Intent asked = shadowOf(info).getNextStartedActivityForResult().intent;
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, asked).setup().get();
        View root = select.getWindow().getDecorView();
        // The gallery fills asynchronously, so the test polls until at least one tile's checkbox
        // is on screen.
        waitFor("the gallery", () -> !checkBoxes(root, new ArrayList<>()).isEmpty());
        checkBoxes(root, new ArrayList<>()).get(0).performClick();
        click(root, R.id.send);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The first entry of selectedPicList must be exactly the absolute path that mediaStore
        // returned.
        assertEquals(photo, shadowOf(select).getResultIntent().getStringArrayListExtra("selectedPicList").get(0));
    }

    @Test
    public void videoPickerListsTheGalleryPlaysAPreviewAndReturnsTheTickedVideo() throws Exception {
        // The 120 KB of zeros are never decoded. The shadow metadata registered next supplies the
        // duration, keyed by the same file path.
        String clip = mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/camera", "clip.mp4", new byte[120 * 1024]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        TestSupport.login(TestSupport.TEACHER);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker is started from a bare Activity only to capture the intent it sends.
        SelectVideoActivity.startActivityForResult(caller, false, 1, 7);
        SelectVideoActivity select = Robolectric.buildActivity(SelectVideoActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        View root = select.getWindow().getDecorView();
        waitFor("the gallery", () -> !checkBoxes(root, new ArrayList<>()).isEmpty());

        // The checkbox's parent is the whole tile. Tapping the tile's image opens a preview rather
        // than ticking the box.
        View tile = (View) checkBoxes(root, new ArrayList<>()).get(0).getParent();
        tile.findViewById(R.id.sImageView).performClick();
        MyGPreviewVideoActivity preview = next(select, MyGPreviewVideoActivity.class);
        // The player view may be missing or hidden at first, so both null and isShown() are
        // checked on each poll.
        waitFor("the player", () -> preview.findViewById(R.id.videoPlayer) != null && preview.findViewById(R.id.videoPlayer).isShown());

        checkBoxes(root, new ArrayList<>()).get(0).performClick();
        click(root, R.id.send);
        ArrayList<SelectVideoActivity.VideoInfo> picked = (ArrayList<SelectVideoActivity.VideoInfo>) shadowOf(select).getResultIntent().getSerializableExtra("selectedList");
        assertEquals(clip, picked.get(0).videoPath);
        // The duration is 5000 because the metadata string "5000" registered above was parsed into
        // it.
        assertEquals(5000, picked.get(0).duration);
    }

    @Test
    public void avatarPreviewDownloadsThePicture() {
        TestSupport.login(TestSupport.PARENT);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Tapping the head image opens the full-size preview, which holds the download button.
        click(info.getWindow().getDecorView(), R.id.img_head);
        MyGPreviewActivity preview = next(info, MyGPreviewActivity.class);
        click(preview.getWindow().getDecorView(), R.id.download);
        waitFor("download started", () -> TestSupport.lastToast() != null && TestSupport.lastToast().startsWith("图片下载至："));
        // The file is expected under the temporary storage root's Download folder. The wait ends
        // only once the file has content.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/avatar_zhangli.png");
        waitFor("the file", () -> saved.length() > 0);
    }

    @Test
    public void sendScopeExcludesTheFriendsPicked() {
        TestSupport.login(TestSupport.PARENT);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The scope screen starts with scope 0 and an empty exclusion list. The same intent
        // capture as above is used to build it.
        SendScopeActivity.startActivityForResult(caller, 0, new ArrayList<>(), 3);
        SendScopeActivity scope = Robolectric.buildActivity(SendScopeActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        View root = scope.getWindow().getDecorView();
        click(root, R.id.addUser);
        Intent asked = shadowOf(scope).getNextStartedActivityForResult().intent;
        SelectUserActivity users = Robolectric.buildActivity(SelectUserActivity.class, asked).setup().get();
        // The wait asks for more than one child of the list, not just any child, before the friend
        // row is looked up.
        waitFor("friends", () -> ((ListView) users.findViewById(R.id.listView)).getChildCount() > 1);
        waitForRow(users, "好友 1", R.id.item_main).performClick();
        // Picking one friend updates the action text to show a count of 1.
        assertEquals("完成(1)", ((TextView) users.findViewById(R.id.actionText)).getText().toString());
        click(users.getWindow().getDecorView(), R.id.actionText);
        // Robolectric does not pass results between separately built activities. The user picker's
        // result intent is therefore handed back to the scope screen by hand, together with the
        // original request.
        shadowOf(scope).receiveResult(asked, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        click(root, R.id.actionText);
        Intent result = shadowOf(scope).getResultIntent();
        // After one friend is excluded, the returned scope is 4 and banList holds exactly that one
        // friend.
        assertEquals(4, result.getIntExtra("sendScope", -1));
        assertEquals(1, ((List<SendScopeUser>) result.getSerializableExtra("banList")).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningADevicesCodeFillsTheCodeFieldOrReportsTheCamera() throws Exception {
        TestSupport.login(TestSupport.PARENT);
        EditSheBeiActivity edit = Robolectric.buildActivity(EditSheBeiActivity.class).setup().get();
        click(edit.getWindow().getDecorView(), R.id.sao);
        Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
        // No property is set yet and the camera cannot open under Robolectric, so the scanner must
        // report the camera failure toast.
        Robolectric.buildActivity(ScanQRCodeActivity.class, asked).setup();
        waitForToast("打开相机失败，请检查设备是否可用");

        // ZXing encodes the text as a 200×200 module matrix, and each true cell becomes a black
        // pixel on a white ground.
        BitMatrix matrix = new QRCodeWriter().encode("SB-2024-0001", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = new File(app().getCacheDir(), "device_code.png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the modules stay pure black and white. The quality argument is
        // ignored for this format.
        code.compress(Bitmap.CompressFormat.PNG, 100, out);
        Files.write(png.toPath(), out.toByteArray());
        // With the property pointing at the PNG, the second scanner is expected to read the code
        // from that file and then finish on its own.
        System.setProperty("qrcode.picture", png.getAbsolutePath());
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class, asked).setup().get();
        waitFor("the code read", scan::isFinishing);
        // The scanner's result code and intent are handed back by hand, as with the send scope.
        shadowOf(edit).receiveResult(asked, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("SB-2024-0001", ((TextView) edit.findViewById(R.id.code)).getText().toString());
    }

    @Test
    public void teacherFindsASchoolByNameAndJoinsItOnce() {
        TestSupport.login(TestSupport.TEACHER);
        FindSchoolActivity find = Robolectric.buildActivity(FindSchoolActivity.class).setup().get();
        View root = find.getWindow().getDecorView();
        // A name with no match must show the empty-list text.
        type(root, R.id.search_edit, "不存在的学校");
        click(root, R.id.actionView);
        waitFor("nothing found", () -> findText(root, "暂无学校信息哦") != null);

        type(root, R.id.search_edit, "YG2024");
        click(root, R.id.actionView);
        // The first match is a school the teacher already has. Tapping it gives the already-added
        // toast and leaves the screen open.
        waitForRow(find, "阳光实验小学", R.id.item_main).performClick();
        waitForToast("您已添加过该学校");
        assertTrue(!find.isFinishing());

        type(root, R.id.search_edit, "明德");
        click(root, R.id.actionView);
        // A school the teacher lacks is joined, so the screen closes after the success toast.
        waitForRow(find, "明德中学", R.id.item_main).performClick();
        waitForToast("操作成功");
        assertTrue(find.isFinishing());
        // After the join, user id 2 has two userSchool rows on the test server: the one the
        // duplicate tap found and the new one.
        assertEquals(2, TestSupport.server().where("userSchool", "userId", "2").size());
    }

    @Test
    public void manualOpensAsAWebPageOfTheServer() throws Exception {
        MainActivity main = TestSupport.openMain(TestSupport.PARENT);
        click(main.getWindow().getDecorView(), R.id.tab_mine);
        TestSupport.fragment(main, FragmentMine.class).requireView().findViewById(R.id.shouCeView).performClick();
        WebViewActivity web = next(main, WebViewActivity.class);
        // The test reads the URL the WebView last loaded, rather than any page content, from the
        // shadow.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("textType=OPERATION_MANUAL"));
        // The URL is fetched over a real HTTP connection, so it must point at a server running
        // during the test. The "\\A" delimiter makes Scanner return the whole body as a single
        // token.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (Scanner page = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(page.next().contains("使用手册"));
        }
    }
}
