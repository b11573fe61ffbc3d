package cn.selvelio.education;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.utils.SPUtils;
import okhttp3.OkHttpClient;
import org.wlf.filedownloader.FileDownloader;

/** Shared steps of the job tests: the back-end stand-in, a saved login, waiting for replies. */
public final class TestSupport {
    public static final String PARENT = "13800000001";
    public static final String TEACHER = "13800000002";
    public static final String ADMIN = "13800000003";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    private static Context lastApp;

    /** Starts the stand-in; at a test's first call, forgets the state of the tests before. */
    public static BackendServer server() {
        // Robolectric resets only Android's own state: the downloader's listeners (those of earlier
        // tests' screens, the version offer's) would hear this test's downloads, and FileProvider's
        // cached roots would name an earlier test's folders.
        if (lastApp != app()) {
            lastApp = app();
            try {
                Field listeners = FileDownloader.class.getDeclaredField("LISTENERS");
                listeners.setAccessible(true);
                ((List<?>) listeners.get(null)).clear();
                Field roots = FileProvider.class.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((Map<?, ?>) roots.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return BackendServer.start();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts one request through the app's own NetworkTask and waits for its reply. */
    public static HttpRes call(String path, Map<String, Object> params) {
        server();
        final HttpRes[] out = new HttpRes[1];
        final String[] error = new String[1];
        String url = Api.getApi(path);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(app(), url, params) {
            @Override
            public void onError(String errorMsg) {
                error[0] = errorMsg;
            }

            @Override
            public void onResponse(HttpRes resp) {
                out[0] = resp;
            }
        });
        waitFor(path, () -> out[0] != null || error[0] != null);
        if (out[0] == null) {
            throw new AssertionError(path + " failed: " + error[0]);
        }
        return out[0];
    }

    /** Logs in as FragmentLogin does and stores the user as its saveUserInfo does. */
    public static JSONObject login(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", phone);
        params.put("pwd", PASSWORD);
        params.put("deviceType", "ANDROID");
        HttpRes res = call("/sysUser/login", params);
        assertTrue(res.getMessage(), res.isSuccess());
        JSONObject user = JSON.parseObject(res.getData());
        Context c = app();
        String userType = user.getString("userType");
        boolean dual = userType != null && userType.contains(",");
        SPUtils.put(c, "userType_double", dual);
        SPUtils.put(c, "userType", userType == null || userType.isEmpty() || dual ? "RELATIVES" : userType);
        SPUtils.put(c, "userId", user.getString("id"));
        SPUtils.put(c, "cuserId", user.getString("cuserId"));
        SPUtils.put(c, "userCode", user.getString("userCode"));
        SPUtils.put(c, "telephone", user.getString("telephone"));
        SPUtils.put(c, "status", user.getIntValue("status"));
        SPUtils.put(c, "token", user.getString("token"));
        SPUtils.put(c, "username", user.getString("username"));
        SPUtils.put(c, "loginAvatar", user.getString("loginAvatar"));
        SPUtils.put(c, "auditor_id", user.getString("teacherId"));
        // The user's positions are asked for again, as after SettingActivity's logout.
        ((MyApplication) c).resetUserPosition();
        return user;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity's fragment of the given class, looked up as the FragmentManager holds it. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " in " + activity);
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    /**
     * Waits until no call of the app's NetworkTask is queued or running and their replies have run,
     * so that no reply of a test reaches the next one (a test's @After calls it).
     */
    public static void settle() {
        do {
            waitFor("replies", TestSupport::networkIdle);
        } while (!networkIdle());
    }

    private static boolean networkIdle() {
        try {
            Field f = NetworkTask.class.getDeclaredField("client");
            f.setAccessible(true);
            OkHttpClient client = (OkHttpClient) f.get(NetworkTask.getInstance());
            return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as the phone's user and opens the main screen, waiting for its home menu. */
    public static MainActivity openMain(String phone) {
        login(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home menu", () -> menuNames(main).size() > 1);
        return main;
    }

    /** The names of the home (or MORE) menu's entries on screen. */
    public static List<String> menuNames(Activity main) {
        List<String> names = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.textView);
            if (list.getChildAt(i).findViewById(R.id.body) != null && name instanceof TextView) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    /** The home (or MORE) menu's entry with this name; tap it with performClick. */
    public static View menu(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View body = list.getChildAt(i).findViewById(R.id.body);
            TextView text = list.getChildAt(i).findViewById(R.id.textView);
            if (body != null && text != null && name.contentEquals(text.getText())) {
                return body;
            }
        }
        throw new AssertionError("no menu " + name + " in " + menuNames(main));
    }

    /** The first shown TextView under the root whose text holds the given text; null when none. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the activity shows the text, and returns the nearest view around it with the id. */
    public static View waitForRow(Activity activity, String text, int id) {
        View root = activity.getWindow().getDecorView();
        try {
            waitFor("a row showing " + text, () -> findText(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + texts(root, new StringBuilder()));
        }
        View v = findText(root, text);
        while (v.getId() != id) {
            assertTrue("no view " + id + " around " + text, v.getParent() instanceof View);
            v = (View) v.getParent();
        }
        return v;
    }

    private static StringBuilder texts(View root, StringBuilder out) {
        if (root instanceof TextView && root.isShown()) {
            out.append('[').append(((TextView) root).getText()).append(']');
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }
}
