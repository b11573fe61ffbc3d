/*
 * Back-end stand-in: the settings screens. Nickname, message-notification switches (table
 * newsSetting, one row a user), the circle block list (table circleBlacklist: cuserId blocks
 * newcuserId), feedback (table infoSuggestFeedback) and account cancellation.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Refusal;

final class Settings {
    private Settings() {
    }

    static void register(BackendServer s) {
        s.save("/circleUserInfo/save", "circleUserInfo", "name");

        // The caller's switches as NewsSetting (0 on, 1 off); null when never saved.
        s.route("/settingManagement/findByCreatorId", c -> s.first("newsSetting", "creatorId", c.userId()));
        s.route("/settingManagement/save", c -> {
            JSONObject row = s.first("newsSetting", "creatorId", c.userId());
            if (row == null) {
                row = new JSONObject(true);
                row.put("creatorId", c.userId());
                row.put("historyTrack", 0);
                s.insert("newsSetting", row);
            }
            for (String f : new String[]{"routeAnalysis", "signIn", "notice"}) {
                if (!c.param(f).isEmpty()) {
                    row.put(f, Integer.parseInt(c.param(f)));
                }
            }
            return null;
        });

        // The caller's block list as SendScopeUser: id is the entry's, name and avatar the blocked one's.
        s.route("/circleBlacklist/findAllCircleBlacklist", c -> {
            JSONObject me = s.first("circleUserInfo", "userId", c.userId());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : s.select(c, "circleBlacklist")) {
                if (me != null && BackendServer.same(b.get("cuserId"), me.get("id"))) {
                    JSONObject who = s.find("circleUserInfo", b.getString("newcuserId"));
                    JSONObject shown = who == null ? new JSONObject() : Accounts.circleUser(s, c, who);
                    JSONObject o = new JSONObject(true);
                    o.put("id", b.getString("id"));
                    o.put("newcuserId", b.getString("newcuserId"));
                    o.put("name", shown.getString("name"));
                    o.put("headImageName", shown.getString("headImageName"));
                    out.add(o);
                }
            }
            return s.page(c, out);
        });
        s.delete("/circleBlacklist/delete", "circleBlacklist");

        s.findAll("/infoSuggestFeedback/findAll", "infoSuggestFeedback", "creatorId=@me");
        s.save("/infoSuggestFeedback/save", "infoSuggestFeedback", "subject", "contents");

        // With the right login password the account is removed: its login is refused from then on.
        s.route("/sysUser/userAccountCancellation", c -> {
            if (!c.user.getString("password").equals(c.param("pwd"))) {
                throw new Refusal("登录密码错误，注销失败");
            }
            s.table("sysUser").remove(c.user);
            return null;
        });
    }
}
