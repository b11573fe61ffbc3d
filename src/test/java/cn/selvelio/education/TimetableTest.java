/*
 * Tests the timetable screen, KeChengBiaoActivity, by reading the rows of its
 * FragmentKeChengBiaoList under Robolectric. One test has a parent browse the school's files with
 * the grade picker hidden, then has the admin narrow the same list by grade through a popup. The
 * other test has a parent meet a deleted file, download a file and open it. The helpers read each
 * row's R.id.name and R.id.action views, and names first waits until the school header is filled
 * and every NetworkTask call has settled, so the rows reflect the last reply.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.login;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.settle;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.selvelio.education.ui.activity.KeChengBiaoActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.fragment.FragmentKeChengBiaoList;

/** The school's timetable files: browse them (the admin by grade), download and open one. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest extends ScreenTest {
    private static RecyclerView files(KeChengBiaoActivity activity) {
        // The fragment must already have its view, which holds once the activity has been built
        // with setup().
        return TestSupport.fragment(activity, FragmentKeChengBiaoList.class).getView().findViewById(R.id.recyclerView);
    }

    /** The file names the list shows, once the school is picked and its files arrived. */
    private static List<String> names(KeChengBiaoActivity activity) {
        // The school header being filled marks the point where a school is picked; settle() then
        // drains every queued or running call, so the file list's reply has reached the adapter
        // before the rows are read.
        waitFor("school", () -> "阳光实验小学".contentEquals(((TextView) activity.findViewById(R.id.school)).getText()));
        settle();
        List<String> out = new ArrayList<>();
        RecyclerView list = files(activity);
        // Only rows the RecyclerView has laid out are its children, so rows below the screen would
        // not be counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    /**
     * Returns the row's action label, whose text follows the file's state: the assertions below
     * see 下载 before a download, 查看 after it and 打开 for a file recorded as present.
     */
    private static TextView action(KeChengBiaoActivity activity, String name) {
        RecyclerView list = files(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.name);
            if (n != null && name.contentEquals(n.getText())) {
                return list.getChildAt(i).findViewById(R.id.action);
            }
        }
        throw new AssertionError("no file " + name);
    }

    @Test
    public void usersBrowseTheSchoolsFilesAndTheAdminByGrade() {
        MainActivity main = openMain(TestSupport.PARENT);
        menu(main, "课程表").performClick();
        KeChengBiaoActivity parent = next(main, KeChengBiaoActivity.class);
        // Parents get no grade picker.
        assertEquals(View.GONE, parent.findViewById(R.id.njView).getVisibility());
        assertEquals("[一年级课程表, 二年级课程表, 全校作息时间表, 一年级(2)班旧课程表]", names(parent).toString());

        MainActivity admin = openMain(TestSupport.ADMIN);
        menu(admin, "课程表").performClick();
        // For the admin the menu starts the screen only after a reply, so the test waits; peek
        // leaves the intent in place for next() to take.
        waitFor("timetable", () -> shadowOf(admin).peekNextStartedActivity() != null);
        KeChengBiaoActivity byGrade = next(admin, KeChengBiaoActivity.class);
        assertEquals(4, names(byGrade).size());
        click(byGrade.getWindow().getDecorView(), R.id.njView);
        TextView[] grade = new TextView[1];
        waitFor("grades", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView list = popup == null ? null : popup.getContentView().findViewById(R.id.recyclerView);
            if (list == null) {
                return false;
            }
            // A popup's content gets no window layout under Robolectric, so the list is measured
            // and laid out by hand at 600 by 1200; without this it has no children and no grade
            // can be found.
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 1200);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView item = list.getChildAt(i).findViewById(R.id.textView);
                // The last row reading 二年级 wins; the loop reruns on each poll until one is found.
                grade[0] = "二年级".contentEquals(item.getText()) ? item : grade[0];
            }
            return grade[0] != null;
        });
        grade[0].performClick();
        // Choosing a grade reloads the list, and names waits again, so only that grade's file is
        // left.
        assertEquals("[二年级课程表]", names(byGrade).toString());
    }

    @Test
    public void userDownloadsAndOpensAFile() throws Exception {
        login(TestSupport.PARENT);
        // Built directly, with the noGrade extra, after login has saved the user through SPUtils.
        KeChengBiaoActivity activity = Robolectric.buildActivity(KeChengBiaoActivity.class,
                new Intent(TestSupport.app(), KeChengBiaoActivity.class).putExtra("noGrade", true)).setup().get();
        names(activity);
        // Tapping 打开 on a file the back end reports as deleted leaves the label unchanged and only
        // shows a toast.
        action(activity, "一年级(2)班旧课程表").performClick();
        assertEquals("打开", action(activity, "一年级(2)班旧课程表").getText().toString());
        waitForToast("该文件已被删除");

        TextView download = action(activity, "全校作息时间表");
        assertEquals("下载", download.getText().toString());
        download.performClick();
        // The download runs off the main thread, so the label flip to 查看 is awaited.
        waitFor("downloaded", () -> "查看".contentEquals(action(activity, "全校作息时间表").getText()));
        // The file is saved under external storage's Download folder, with the list's name plus
        // .pdf.
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "Download/全校作息时间表.pdf");
        assertEquals("stand-in file course_school_hours.pdf\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        action(activity, "全校作息时间表").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The Uri's string keeps non-ASCII path characters percent-escaped, so the suffix is
        // compared in that form.
        assertTrue(open.getData().toString().endsWith("%E5%85%A8%E6%A0%A1%E4%BD%9C%E6%81%AF%E6%97%B6%E9%97%B4%E8%A1%A8.pdf"));
    }
}
