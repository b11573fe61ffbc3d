/*
 * Tests the face-photo screen for a student: the liveness check, the camera, and a picture picked
 * from a file. Each test opens FaceRecognitionActivity through face(), which logs in as the admin
 * first. The photo tests call photoScreen() to capture the intent the face screen starts for a
 * result, and build the camera screen from that same intent, so both screens share the target file
 * in its "file" extra. Once the camera screen finishes, RESULT_OK is handed back to the face
 * screen, and commit() submits. The backend record's faceRecognitionStatus must then be 2; in the
 * liveness test it stays 0.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.root;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.login;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import cn.selvelio.education.ui.activity.FaceRecognitionActivity;
import cn.selvelio.education.ui.activity.SelectImageActivity;
import cn.selvelio.education.ui.activity.TakeFaceActivity;
import cn.selvelio.education.ui.activity.TakeFacePhotoActivity;

/** Face photos: by liveness check, by the camera, or from a picture; each is saved for its record. */
@RunWith(RobolectricTestRunner.class)
public class FaceTest extends ScreenTest {
    @Test
    public void livenessCheckStopsAtTheFaceEnginesLicence() throws InterruptedException {
        // The status checks below read this id's student record on the backend.
        FaceRecognitionActivity face = face("3601");
        // A tap within a second of another tap is ignored.
        Thread.sleep(1100);
        // The tap is made only after the sleep above, so it is not dropped as a repeat.
        click(root(face), R.id.takeLiveness);
        // A null result from peekNextStartedActivityForResult means the tap started no screen.
        assertEquals("no licence file, no liveness check", null, shadowOf(face).peekNextStartedActivityForResult());
        assertEquals(0, server().find("student", "3601").getIntValue("faceRecognitionStatus"));

        // The file must still be absent at the end, so any photo written here would fail the test.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "liveness_direct.jpg");
        // The check screen is started directly with a target file, as the face screen would start
        // it, but without passing the check first.
        TakeFaceActivity direct = Robolectric.buildActivity(TakeFaceActivity.class, new Intent().putExtra("file", target)).setup().get();
        // Running the main looper lets posted work finish the screen before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("started by intent, it doesn't pass the check", direct.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(direct).getResultCode());
        assertFalse(target.exists());
    }

    @Test
    public void cameraTakesTheFacePhoto() {
        FaceRecognitionActivity face = face("3602");
        // Committing before any photo is taken is refused with a toast and saves nothing.
        click(root(face), R.id.commit);
        assertEquals("请先拍摄人脸照片", TestSupport.lastToast());
        Intent request = photoScreen(face);
        // The camera permission is granted before the camera screen is built, so its setup finds
        // the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TakeFacePhotoActivity camera = Robolectric.buildActivity(TakeFacePhotoActivity.class, request).setup().get();
        click(root(camera), R.id.takePhoto);
        // The photo is saved off the click, so the test polls until the screen finishes.
        waitFor("photo", camera::isFinishing);
        // The camera screen wrote into the very file the face screen chose and passed in the
        // request.
        assertTrue(((File) request.getSerializableExtra("file")).length() > 0);
        // The result carries no data; the face screen finds the photo through the file it passed.
        shadowOf(face).receiveResult(request, Activity.RESULT_OK, null);
        commit(face);
        assertEquals(2, server().find("student", "3602").getIntValue("faceRecognitionStatus"));
    }

    @Test
    public void anExistingPictureIsUsed() throws IOException {
        FaceRecognitionActivity face = face("3603");
        Intent request = photoScreen(face);
        TakeFacePhotoActivity camera = Robolectric.buildActivity(TakeFacePhotoActivity.class, request).setup().get();
        click(root(camera), R.id.fromFile);
        // The intent is kept so that the result below answers this exact request.
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked_face.jpg");
        // A 64×80 bitmap filled with one colour and saved as a JPEG at quality 90 gives a real
        // image file to pick.
        Bitmap bitmap = Bitmap.createBitmap(64, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 128));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result holds a one-path list under SelectImageActivity's key.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                SelectImageActivity.KEY_SELECTED_PIC_STRING_ARRAY_LIST, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        waitFor("copied", camera::isFinishing);
        // Equal lengths show that the picked file was copied into the request's target file.
        assertEquals(picture.length(), ((File) request.getSerializableExtra("file")).length());
        shadowOf(face).receiveResult(request, Activity.RESULT_OK, null);
        commit(face);
        assertEquals(2, server().find("student", "3603").getIntValue("faceRecognitionStatus"));
    }

    // ---- helpers ----

    /** The face screen for a student, opened as the people screens open it. */
    private static FaceRecognitionActivity face(String studentId) {
        // The login comes before the screen is built, because setup runs the screen's creation.
        login(TestSupport.ADMIN);
        // The extras name the student record; "STUDEND" is the type value used here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceRecognitionActivity.class)
                .putExtra("sourceId", studentId).putExtra("sourceType", "STUDEND");
        return Robolectric.buildActivity(FaceRecognitionActivity.class, intent).setup().get();
    }

    /**
     * Taps the photo button and returns the intent it started for a result. That intent is the
     * request later passed to receiveResult.
     */
    private static Intent photoScreen(FaceRecognitionActivity face) {
        click(root(face), R.id.takePhoto);
        return shadowOf(face).getNextStartedActivityForResult().intent;
    }

    private static void commit(FaceRecognitionActivity face) {
        // Lets the result handling queued on the main looper run before the commit tap reads it.
        shadowOf(Looper.getMainLooper()).idle();
        click(root(face), R.id.commit);
        // The commit is complete only once the success toast shows.
        waitForToast("提交成功");
    }
}
