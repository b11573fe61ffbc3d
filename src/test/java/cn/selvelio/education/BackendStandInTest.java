package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.call;
import static cn.selvelio.education.TestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.service.OssService;

/** The back-end stand-in, reached through the app's own NetworkTask and OssService. */
@RunWith(RobolectricTestRunner.class)
public class BackendStandInTest {

    @Test
    public void passwordLoginReturnsTheUserWithTypeAndAWorkingToken() {
        assertFalse(call("/sysUser/findUserPosition", null).isSuccess());
        JSONObject user = TestSupport.login(TestSupport.TEACHER);
        assertEquals(TestSupport.TEACHER, user.getString("telephone"));
        assertEquals("TEACHER", user.getString("userType"));
        assertTrue(call("/sysUser/findUserPosition", null).isSuccess());
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessage() {
        HttpRes res = login(TestSupport.PARENT, "654321");
        assertFalse(res.isSuccess());
        assertEquals("账号或密码错误", res.getMessage());
    }

    @Test
    public void codeLoginAcceptsThePrintedCodeOnce() {
        String phone = "13800000007";
        assertTrue(call("/aliyunSms/quickLoginCode", params("telephone", phone)).isSuccess());
        Map<String, Object> p = params("telephone", phone, "code", BackendServer.lastSmsCode(phone), "deviceType", "ANDROID");
        HttpRes first = call("/sysUser/quickLogin", p);
        assertTrue(first.getMessage(), first.isSuccess());
        assertEquals(phone, JSON.parseObject(first.getData()).getString("telephone"));
        assertFalse(call("/sysUser/quickLogin", p).isSuccess());
    }

    @Test
    public void registeredUserCanLogIn() {
        String phone = register("abc123");
        HttpRes res = login(phone, "abc123");
        assertTrue(res.getMessage(), res.isSuccess());
        assertEquals("RELATIVES", JSON.parseObject(res.getData()).getString("userType"));
    }

    @Test
    public void passwordResetChangesThePassword() {
        String phone = register("abc123");
        assertTrue(call("/aliyunSms/updatePwdCode", params("telephone", phone)).isSuccess());
        HttpRes reset = call("/sysUser/forgetPwd",
                params("telephone", phone, "code", BackendServer.lastSmsCode(phone), "newPwd", "xyz789"));
        assertTrue(reset.getMessage(), reset.isSuccess());
        assertFalse(login(phone, "abc123").isSuccess());
        assertTrue(login(phone, "xyz789").isSuccess());
    }

    @Test
    public void uploadedFileComesBackAtItsUrl() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        byte[] content = "uploaded through OSS".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), content);
        file.deleteOnExit();
        String name = "test_" + System.nanoTime() + ".txt";
        server();
        OssService oss = new OssService(TestSupport.app());
        oss.initOSSClient();
        oss.beginUpload(TestSupport.app(), "perpetual-file/" + name, file.getAbsolutePath(), true);
        AtomicReference<Boolean> ok = new AtomicReference<>();
        oss.setProgressCallback(new OssService.ProgressCallback() {
            @Override
            public void onProgressCallback(double progress) {
            }

            @Override
            public void onSuccess(PutObjectResult result) {
                ok.set(true);
            }

            @Override
            public void onFailure() {
                ok.set(false);
            }
        });
        TestSupport.waitFor("upload", () -> ok.get() != null);
        assertTrue("upload failed", ok.get());
        try (InputStream in = new URL(server().fileUrl(name)).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    @Test
    public void homeMenuDiffersByRole() {
        TestSupport.login(TestSupport.PARENT);
        List<String> parent = menuCodes();
        TestSupport.login(TestSupport.TEACHER);
        List<String> teacher = menuCodes();
        assertTrue(parent.toString(), parent.contains("NURSERY_RHYME"));
        assertTrue(teacher.toString(), teacher.contains("THEACHER_SIGNIN") && !teacher.contains("NURSERY_RHYME"));
    }

    private static List<String> menuCodes() {
        HttpRes res = call("/homeImage/findAllHomePageIcon", null);
        assertTrue(res.getMessage(), res.isSuccess());
        List<String> codes = new ArrayList<>();
        for (Object item : JSON.parseArray(res.getData())) {
            codes.add(((JSONObject) item).getString("code"));
        }
        return codes;
    }

    private static HttpRes login(String phone, String pwd) {
        return call("/sysUser/login", params("userCode", phone, "pwd", pwd, "deviceType", "ANDROID"));
    }

    /** Registers a phone no user has yet, as FragmentRegister does, as a parent; returns the phone. */
    private static String register(String pwd) {
        long n = 13900000000L;
        while (server().first("sysUser", "telephone", String.valueOf(n)) != null) {
            n++;
        }
        String phone = String.valueOf(n);
        assertTrue(call("/aliyunSms/getRegistrationCode", params("telephone", phone)).isSuccess());
        HttpRes res = call("/sysUser/registered", params("telephone", phone, "verificationCode", BackendServer.lastSmsCode(phone),
                "invitationCode", "YG2024", "password", pwd, "userType", "RELATIVES"));
        assertTrue(res.getMessage(), res.isSuccess());
        return phone;
    }

    private static Map<String, Object> params(String... keysAndValues) {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return p;
    }
}
