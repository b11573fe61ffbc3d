/*
 * Back-end stand-in: open classes (table openClassList: cuserId, title, content, subjectTypeId,
 * gradeId, publicScope, image, video, videoSize, status "0" sent / "1" draft, auditStatus "1"
 * approved), their grades and subjects. Likes, comments and rewards are the circle's (Posts).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class OpenClass {
    private OpenClass() {
    }

    static void register(BackendServer s) {
        s.route("/openClassList/save", c -> {
            JSONObject row = c.param("id").isEmpty() ? null : Posts.own(s, c, "openClassList", c.param("id"));
            if (row == null) {
                row = new JSONObject(true);
                row.put("cuserId", Posts.me(s, c));
                row.put("createTime", BackendServer.now());
                s.insert("openClassList", row);
            }
            for (String f : new String[]{"title", "content", "subjectTypeId", "gradeId", "publicScope", "status"}) {
                row.put(f, c.param(f));
            }
            // Only new uploads are sent: the names the class holds stay.
            Posts.add(row, "image", c.param("image"));
            Posts.add(row, "video", c.param("video"));
            Posts.add(row, "videoSize", c.param("video").isEmpty() ? "" : c.param("videoSize"));
            return null;
        });
        s.view("openClassList", OpenClass::show);

        // raStatus "0": the caller's sent classes; "2": the caller's drafts; else (发现) approved
        // classes that the caller may see, by grade.
        s.route("/openClassList/findAllOpenClassList", c -> {
            String me = Posts.me(s, c);
            String ra = c.param("raStatus");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, "openClassList", "gradeId")) {
                boolean mine = me.equals(row.getString("cuserId"));
                boolean shown = "0".equals(ra) ? mine && "0".equals(row.getString("status"))
                        : "2".equals(ra) ? mine && "1".equals(row.getString("status"))
                        : "0".equals(row.getString("status")) && "1".equals(row.getString("auditStatus")) && visible(s, me, row);
                if (shown) {
                    out.add(row);
                }
            }
            return s.page(c, s.showAll(c, "openClassList", out));
        });
        s.findOne("/openClassList/findOneOpenClassList", "openClassList");

        s.route("/openClassList/deleteOpenClassList", c -> {
            for (String id : c.need("id", "请选择要删除的公开课").split(",")) {
                s.table("openClassList").remove(Posts.own(s, c, "openClassList", id));
            }
            return null;
        });

        s.route("/openClassList/updatePublicScope", c -> {
            String scope = c.param("publicScope");
            if (!scope.matches("[012]")) {
                throw new Refusal("请选择可见范围");
            }
            Posts.own(s, c, "openClassList", c.param("id")).put("publicScope", scope);
            return null;
        });

        // The grades of the caller's school, as {baseCode, baseName}.
        s.route("/openClassList/gradeBox", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : s.where("grade", "schoolId", c.user.getString("schoolId"))) {
                JSONObject o = new JSONObject(true);
                o.put("baseCode", g.getString("id"));
                o.put("baseName", g.getString("name"));
                out.add(o);
            }
            return out;
        });
        s.route("/openClassList/subjectTypeBox", c -> s.table("subjectType"));

        // Removes an uploaded file (imageName) from the images or videos of the row of the table
        // that type names (OpenClassList: openClassList).
        s.route("/foodRecipeRecordApp/deleteFoodImage", c -> {
            String type = c.need("type", "缺少类型");
            String table = Character.toLowerCase(type.charAt(0)) + type.substring(1);
            JSONObject row = s.find(table, c.param("id"));
            if (row == null) {
                throw new Refusal("记录不存在");
            }
            if ("FoodInspectionRecord".equals(type)) {
                Food.removeFile(row, c.need("imageName", "请选择要删除的文件"));
            } else {
                Posts.removeFile(row, c.need("imageName", "请选择要删除的文件"));
            }
            return null;
        });
    }

    /** Scope 0 everyone, 1 the author's school, 2 the author alone. */
    private static boolean visible(BackendServer s, String me, JSONObject row) {
        String scope = row.getString("publicScope");
        return me.equals(row.getString("cuserId")) || "0".equals(scope)
                || "1".equals(scope) && BackendServer.same(Posts.school(s, row.getString("cuserId")), Posts.school(s, me));
    }

    /** An open class as GongKaiKeItem. */
    private static JSONObject show(Call c, JSONObject row) {
        BackendServer s = c.server();
        JSONObject cu = s.find("circleUserInfo", row.getString("cuserId"));
        JSONObject author = cu == null ? new JSONObject() : Accounts.circleUser(s, c, cu);
        JSONObject subject = s.find("subjectType", row.getString("subjectTypeId"));
        JSONObject grade = s.find("grade", row.getString("gradeId"));
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"id", "cuserId", "title", "content", "subjectTypeId", "gradeId", "status"}) {
            o.put(f, row.getString(f));
        }
        o.put("cuserName", author.getString("name"));
        o.put("headImageName", author.getString("headImageName"));
        o.put("subjectTypeName", subject == null ? "" : subject.getString("name"));
        o.put("gradeName", grade == null ? "" : grade.getString("name"));
        o.put("publicScope", row.getIntValue("publicScope"));
        o.put("imageList", Posts.names(row.getString("image")));
        o.put("imageUrlList", Posts.urls(s, Posts.names(row.getString("image"))));
        o.put("videoList", Posts.names(row.getString("video")));
        o.put("videoUrlList", Posts.urls(s, Posts.names(row.getString("video"))));
        o.put("videoSizeList", Posts.names(row.getString("videoSize")));
        o.put("strDate", Posts.date(row));
        Posts.counts(s, c, "OPENCLASS", row, o);
        return o;
    }
}
