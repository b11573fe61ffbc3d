/*
 * Back-end stand-in: logins, SMS codes, registration, password reset, the login avatar, the
 * user's positions and circle profiles.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import backend.BackendServer.Refusal;

/**
 * Registers account paths on the in-memory server: password and SMS-code logins, registration
 * gated by a school invitation code, password reset, the login avatar, position flags, face photos
 * and circle profiles. Each SMS-code path looks up or rejects the phone first, then useSms
 * consumes a matching code, so one code passes only once.
 */
final class Accounts {
    /** Position kinds the app asks for (MyApplication); a user's seed row sets those that aren't 0. */
    private static final String[] POSITIONS = {"userPosition", "teacherAdminPosition",
            "renShenAnQuanPosition", "shuangChongYuFangPosition", "xinLiShuDaoPosition"};

    private Accounts() {
    }

    static void register(BackendServer s) {
        s.open("/sysUser/login", "/sysUser/quickLogin", "/sysUser/registered", "/sysUser/forgetPwd",
                "/aliyunSms/quickLoginCode", "/aliyunSms/getRegistrationCode", "/aliyunSms/updatePwdCode");

        s.route("/sysUser/login", c -> {
            JSONObject u = s.first("sysUser", "userCode", c.param("userCode"));
            if (u == null || !u.getString("password").equals(c.params.get("pwd"))) {
                throw new Refusal("账号或密码错误");
            }
            return login(s, u);
        });

        s.route("/aliyunSms/quickLoginCode", c -> {
            // sendSms only prints the code on the console and keeps it in server memory for
            // useSms, so no message reaches the phone.
            s.sendSms(user(s, c.need("telephone", "请输入手机号")).getString("telephone"), "LOGIN");
            return null;
        });
        s.route("/sysUser/quickLogin", c -> {
            JSONObject u = user(s, c.need("telephone", "请输入手机号"));
            code(s, c, u.getString("telephone"), "LOGIN", "code");
            return login(s, u);
        });

        s.route("/aliyunSms/getRegistrationCode", c -> {
            String phone = c.need("telephone", "请输入手机号");
            if (s.first("sysUser", "telephone", phone) != null) {
                throw new Refusal("该手机号已注册");
            }
            s.sendSms(phone, "REGISTER");
            return null;
        });
        s.route("/sysUser/registered", c -> {
            String phone = c.need("telephone", "请输入手机号");
            if (s.first("sysUser", "telephone", phone) != null) {
                throw new Refusal("该手机号已注册");
            }
            JSONObject school = s.first("school", "invitationCode", c.need("invitationCode", "请输入学校邀请码"));
            if (school == null) {
                throw new Refusal("学校邀请码无效");
            }
            String type = c.param("userType");
            if (!type.matches("RELATIVES|TEACHER|RELATIVES,TEACHER")) {
                throw new Refusal("请选择身份");
            }
            String pwd = c.need("password", "请输入密码");
            code(s, c, phone, "REGISTER", "verificationCode");

            JSONObject u = new JSONObject(true);
            u.put("telephone", phone);
            u.put("userCode", phone);
            u.put("password", pwd);
            u.put("username", "");
            u.put("userType", type);
            u.put("status", 1);
            u.put("schoolId", school.getString("id"));
            u.put("createTime", BackendServer.now());
            s.insert("sysUser", u);
            if (type.contains("TEACHER")) {
                JSONObject t = new JSONObject(true);
                t.put("userId", u.getString("id"));
                t.put("schoolId", school.getString("id"));
                t.put("name", "");
                t.put("telephone", phone);
                s.insert("teacher", t);
            }
            JSONObject cu = new JSONObject(true);
            cu.put("userId", u.getString("id"));
            cu.put("name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            s.insert("circleUserInfo", cu);
            return null;
        });

        s.route("/aliyunSms/updatePwdCode", c -> {
            s.sendSms(user(s, c.need("telephone", "请输入手机号")).getString("telephone"), "RESET");
            return null;
        });
        s.route("/sysUser/forgetPwd", c -> {
            JSONObject u = user(s, c.need("telephone", "请输入手机号"));
            String pwd = c.need("newPwd", "请输入新密码");
            code(s, c, u.getString("telephone"), "RESET", "code");
            u.put("password", pwd);
            return null;
        });

        s.route("/sysUser/updateLoginAvatar", c -> {
            String name = c.need("loginAvatar", "请上传头像");
            c.user.put("loginAvatar", name);
            JSONObject data = new JSONObject(true);
            data.put("loginAvatarUrl", s.fileUrl(name));
            return data;
        });

        s.route("/sysUser/findUserPosition", c -> {
            JSONObject own = c.user.getJSONObject("positions");
            JSONObject data = new JSONObject(true);
            for (String kind : POSITIONS) {
                data.put(kind, own == null ? 0 : own.getIntValue(kind));
            }
            return data;
        });

        // A face photo for a person record: students, parents and teachers read faceRecognitionStatus
        // (2 验证通过), canteen staff read faceStatus (1 验证通过).
        s.route("/faceRecognition/saveFaceImage", c -> {
            String type = c.need("sourceType", "缺少人员类型");
            String table = "STUDEND".equals(type) ? "student" : "RELATIVES".equals(type) ? "relatives"
                    : "TEACHER".equals(type) ? "teacher" : "PERSONNEL".equals(type) ? "personnel" : null;
            JSONObject row = table == null ? null : s.find(table, c.need("sourceId", "缺少人员"));
            if (row == null) {
                throw new Refusal("记录不存在");
            }
            row.put("facePath", s.fileUrl(c.need("faceImage", "请上传人脸照片")));
            row.put("PERSONNEL".equals(type) ? "faceStatus" : "faceRecognitionStatus", "PERSONNEL".equals(type) ? 1 : 2);
            return null;
        });

        s.findOne("/circleUserInfo/findOneCircleUserInfo", "circleUserInfo");
        s.view("circleUserInfo", (c, row) -> circleUser(s, c, row));
    }

    /** The user with this phone, or a refusal. */
    private static JSONObject user(BackendServer s, String phone) {
        JSONObject u = s.first("sysUser", "telephone", phone);
        if (u == null) {
            throw new Refusal("该手机号未注册");
        }
        return u;
    }

    /** Uses up the SMS code sent in the param, or refuses. */
    private static void code(BackendServer s, BackendServer.Call c, String phone, String kind, String param) {
        if (!s.useSms(phone, kind, c.need(param, "请输入验证码"))) {
            throw new Refusal("验证码错误或已失效");
        }
    }

    /** A new session for the user; data as the app's UserDto. */
    private static JSONObject login(BackendServer s, JSONObject u) {
        String id = u.getString("id");
        JSONObject cu = s.first("circleUserInfo", "userId", id);
        JSONObject t = s.first("teacher", "userId", id);
        JSONObject dto = new JSONObject(true);
        dto.put("id", id);
        dto.put("cuserId", cu == null ? "" : cu.getString("id"));
        dto.put("userCode", u.getString("userCode"));
        dto.put("telephone", u.getString("telephone"));
        dto.put("status", u.getIntValue("status"));
        // The token is a random UUID kept only in the server's memory, so it stays valid only
        // until the server restarts.
        dto.put("token", s.newSession(u));
        dto.put("username", u.getString("username"));
        dto.put("loginAvatar", s.fileUrl(u.getString("loginAvatar")));
        dto.put("teacherId", t == null ? "" : t.getString("id"));
        dto.put("userType", u.getString("userType"));
        return dto;
    }

    /**
     * A circle profile as PostsUserInfo: its user's avatar, its counts from the tables circlePost
     * (cUserId, status "0" = sent, likedCount) and circleFansAttention (cuserId follows newcuserId),
     * and followStatus from the caller: 0 none, 1 following, 2 following each other.
     */
    static JSONObject circleUser(BackendServer s, BackendServer.Call c, JSONObject row) {
        String id = row.getString("id");
        JSONObject u = s.find("sysUser", row.getString("userId"));
        JSONObject me = c.user == null ? null : s.first("circleUserInfo", "userId", c.userId());
        String myId = me == null ? "" : me.getString("id");
        int posts = 0;
        int liked = 0;
        for (JSONObject p : s.where("circlePost", "cUserId", id)) {
            if ("0".equals(p.getString("status"))) {
                posts++;
                liked += p.getIntValue("likedCount");
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("id", id);
        out.put("name", row.getString("name"));
        out.put("headImageName", s.fileUrl(u == null ? row.getString("headImageName") : u.getString("loginAvatar")));
        out.put("contributionCount", posts);
        out.put("followCount", s.where("circleFansAttention", "cuserId", id).size());
        out.put("fansCount", s.where("circleFansAttention", "newcuserId", id).size());
        out.put("likedCount", liked);
        boolean follows = follows(s, myId, id);
        out.put("followStatus", !follows ? 0 : follows(s, id, myId) ? 2 : 1);
        return out;
    }

    private static boolean follows(BackendServer s, String from, String to) {
        for (JSONObject f : s.where("circleFansAttention", "cuserId", from)) {
            if (BackendServer.same(f.get("newcuserId"), to)) {
                return true;
            }
        }
        return false;
    }
}
