/*
 * Launches the app the way a launcher would and walks it from splash through the guide and login
 * to the main screen, capturing each step. It resolves the manifest's MAIN/LAUNCHER activity,
 * advances the main looper past timed delays, and fills in the login form as the seeded parent.
 * show() lets pending main-thread work run, prints the visible view tree plus any dialog the
 * activity owns, and renders both into a PNG under target/screens. ownerOf() finds which activity
 * a dialog belongs to, and dump() walks the view tree recursively.
 */
package cn.selvelio.education;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.selvelio.education.ui.activity.LoginActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.fragment.FragmentLogin;

/**
 * Starts the app as a launcher would (the manifest's MAIN/LAUNCHER activity, with the back-end
 * stand-in running), lets it run past its start delays, and for each screen it reaches prints the
 * view tree and writes a PNG to target/screens/. Run alone: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Starts the shared server before the app launches, so its first requests have something
        // to answer them.
        TestSupport.server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.app().getPackageName());
        // Resolving the intent reads the launcher activity from the manifest instead of naming a
        // class in the test.
        ResolveInfo info = TestSupport.app().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in the manifest", info);
        main.setClassName(TestSupport.app(), info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        System.out.println("== SDK " + Build.VERSION.SDK_INT + ", launcher " + info.activityInfo.name + ", os.arch " + System.getProperty("os.arch"));

        // setup() takes the activity through create, start and resume, so its layout exists when
        // the splash is captured.
        Activity start = Robolectric.buildActivity(cls, main).setup().get();
        show("01-splash", start);
        // The first run shows the guide pages after 3 s; their close button leads on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        show("02-guide", start);
        start.findViewById(R.id.close).performClick();
        LoginActivity login = TestSupport.next(start, LoginActivity.class);
        show("03-login", login);

        // Log in as the seeded parent through the login screen.
        View form = TestSupport.fragment(login, FragmentLogin.class).getView();
        ((TextView) form.findViewById(R.id.phone)).setText(TestSupport.PARENT);
        ((TextView) form.findViewById(R.id.pwd)).setText(TestSupport.PASSWORD);
        form.findViewById(R.id.login).performClick();
        // The login request completes asynchronously, so the test waits until the next activity
        // has been started.
        TestSupport.waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity home = TestSupport.next(login, MainActivity.class);
        // More than one child in the menu list means the home menu items have been bound, not just
        // the header.
        TestSupport.waitFor("home menu", () -> ((ViewGroup) home.findViewById(R.id.recyclerView)).getChildCount() > 1);
        // Every reply of the main screen in, and the version offer's window past its opening.
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        show("04-main", home);
    }

    private static void show(String name, Activity activity) throws Exception {
        // Runs any pending main-thread work first, so layout and posted updates are in place
        // before reading sizes and text.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("== screen " + name + ": " + activity.getClass().getName() + "\n");
        dump(root, 1, out);
        Dialog dialog = null;
        // If several shown dialogs belong to this activity, the last one in the list is the one
        // captured.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && ownerOf(d) == activity) {
                dialog = d;
            }
        }
        if (dialog != null) {
            out.append("== dialog ").append(dialog.getClass().getName()).append('\n');
            dump(dialog.getWindow().getDecorView(), 1, out);
        }
        System.out.print(out);
        // A relative path, so the screens land under the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        // The bitmap matches the decor view's laid-out size; the dialog is drawn onto the same
        // bitmap afterwards.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // A phone dims the screen behind a dialog whose window asks for it.
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount runs from 0 to 1 and is scaled to an alpha byte, so 0.6 gives an alpha
                // of 153 over black.
                canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
            }
            // Centres the dialog on the screen: a root 720 px wide and a dialog 600 px wide shift
            // it right by 60 px, with height handled the same way.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; if none is found, the innermost
     * context is returned, which never matches the activity compared against it.
     */
    private static Context ownerOf(Dialog dialog) {
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private static void dump(View v, int depth, StringBuilder out) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        // IDs whose top byte is zero, such as those from View.generateViewId, have no resource
        // entry, so only package-scoped IDs are looked up by name.
        if (v.getId() != View.NO_ID && (v.getId() & 0xFF000000) != 0) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        out.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        // Only non-empty text is printed, to keep the tree readable.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }
}
