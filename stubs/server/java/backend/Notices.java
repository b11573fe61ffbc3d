/*
 * Back-end stand-in: class notices (pending, published, edited, deleted, their pictures), who has
 * read a notice or homework and the reminders to the others, the notices a user receives, and the
 * teacher's classes for the notice and homework forms.
 *
 * Tables: classNotice (a teacher's notice: status 0 pending, 1 published; imageName a list of
 * uploaded names); readRecord (one per parent a notice or homework reached: sourceType, sourceId,
 * userId, readStatus 1 read, status 1 can be reminded, 0 reminded); noticeRecord (the notices a
 * user receives, as NoticeEntity; a class notice's record has the notice's id); messageRecord
 * (news items, as NewsEntity); conversationMessage (conversation cards, as ConversationMessage).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class Notices {
    static final String CLASS_NOTICE = "CLASS_NOTICE";

    private Notices() {
    }

    static void register(BackendServer s) {
        s.route("/schNotificationManager/saveClass", c -> save(s, c, new JSONObject(true), false));
        s.route("/schNotificationManager/saveReleaseClass", c -> save(s, c, new JSONObject(true), true));
        // New pictures (imageSplit) are added to the stored ones; deleteImage removes them.
        s.route("/schNotificationManager/edit", c -> save(s, c, own(s, c, c.param("id")), false));
        s.findPage("/schNotificationManager/findAll", "classNotice", "creatorId=@me", "status");
        s.view("classNotice", (c, row) -> show(s, row));

        // A parent's opening of a class notice counts as the read.
        s.route("/schNotificationManager/findOne", c -> {
            JSONObject row = s.find("classNotice", c.param("Id"));
            if (row == null) {
                throw new Refusal("该通知已被删除");
            }
            JSONObject mark = readRecord(s, CLASS_NOTICE, row.getString("id"), c.userId());
            if (mark != null) {
                mark.put("readStatus", 1);
            }
            return show(s, row);
        });

        s.route("/schNotificationManager/ReleaseClassNotificationManager", c -> {
            JSONObject row = own(s, c, c.param("id"));
            if (row.getIntValue("status") == 1) {
                throw new Refusal("该通知已发布");
            }
            release(s, row);
            return null;
        });

        s.route("/schNotificationManager/delete", c -> {
            s.table("classNotice").remove(own(s, c, c.param("id")));
            return null;
        });

        s.route("/schImageType/deleteImage", c -> {
            if (!CLASS_NOTICE.equals(c.param("type"))) {
                throw new Refusal("图片类型错误");
            }
            JSONObject row = own(s, c, c.param("sourceId"));
            if (!row.getJSONArray("imageName").remove(c.param("name"))) {
                throw new Refusal("图片不存在");
            }
            return null;
        });

        // The parents a notice or homework reached, read (readStatus 1) or not, as NoticeUser.
        s.route("/schNotificationManager/noticeCountDetails", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : s.where("readRecord", "sourceId", c.need("sourceId", "缺少通知"))) {
                if (BackendServer.same(r.get("sourceType"), c.param("sourceType"))
                        && BackendServer.same(r.getIntValue("readStatus"), c.param("readStatus"))) {
                    JSONObject u = s.find("sysUser", r.getString("userId"));
                    JSONObject o = new JSONObject(true);
                    o.put("id", r.getString("userId"));
                    o.put("title", u == null ? "" : u.getString("username"));
                    o.put("image", s.fileUrl(u == null ? "" : u.getString("loginAvatar")));
                    o.put("status", r.getIntValue("status"));
                    o.put("personType", r.getString("personType"));
                    out.add(o);
                }
            }
            return out;
        });

        // A message to the person creatorId; for a notice or homework it reached, the reminder.
        s.route("/messageManagement/releaseSchMessageRecord", c -> {
            String userId = c.need("creatorId", "缺少提醒对象");
            JSONObject mark = readRecord(s, c.param("sourceType"), c.param("sourceId"), userId);
            String title = "提醒";
            if (mark != null) {
                if (mark.getIntValue("status") == 0) {
                    throw new Refusal("已提醒过了");
                }
                mark.put("status", 0);
                JSONObject source = s.find(CLASS_NOTICE.equals(c.param("sourceType")) ? "classNotice" : "studentTask", c.param("sourceId"));
                title = source == null ? title : source.getString(source.containsKey("title") ? "title" : "content");
            }
            // A reminder about a student (to collect the face) names the student and marks them reminded.
            JSONObject student = "SYSTEM_NOTIFICATION".equals(c.param("sourceType")) ? s.find("student", c.param("sourceId")) : null;
            String ask = "请及时查看：" + title;
            if (student != null) {
                student.put("remindStatus", 0);
                title = "人脸采集提醒";
                ask = "请及时为" + student.getString("name") + "采集人脸照片";
            }
            String content = c.param("content").isEmpty() ? ask : c.param("content");
            message(s, userId, c.param("sourceType"), title, content, c.param("sourceType"), c.param("sourceId"));
            return null;
        });

        s.route("/messageManagement/findOneNoticeRecord", c -> {
            JSONObject r = mine(s, "noticeRecord", c.need("noticeId", "noticeId 为空"), c.userId());
            if (r == null) {
                throw new Refusal("通知不存在");
            }
            return r;
        });
        s.route("/messageManagement/findOneMessageRecord", c -> {
            JSONObject r = mine(s, "messageRecord", c.need("messageId", "缺少消息"), c.userId());
            if (r == null) {
                throw new Refusal("消息不存在");
            }
            return r;
        });
        s.route("/messageManagement/updateReadStatus", c -> {
            String table = "NOTICE".equals(c.param("messageType")) ? "noticeRecord" : "messageRecord";
            JSONObject r = mine(s, table, c.param("messageId"), c.userId());
            if (r == null) {
                throw new Refusal("消息不存在");
            }
            r.put("readStatus", c.param("readStatus").isEmpty() ? 1 : Integer.parseInt(c.param("readStatus")));
            return null;
        });
    }

    /** Stores the form into the row (new for a save), publishing it when asked. */
    private static Object save(BackendServer s, Call c, JSONObject row, boolean release) {
        JSONObject cls = s.find("classInfo", c.need("classId", "请选择班级"));
        if (cls == null) {
            throw new Refusal("班级不存在");
        }
        String title = c.need("title", "请输入标题");
        String content = c.need("content", "请输入内容");
        if (!row.containsKey("id")) {
            row.put("creatorId", c.userId());
            row.put("createTime", BackendServer.now());
            row.put("status", 0);
            row.put("imageName", new JSONArray());
            s.insert("classNotice", row);
        }
        row.put("schoolId", cls.getString("schoolId"));
        row.put("classId", cls.getString("id"));
        row.put("title", title);
        row.put("content", content);
        row.getJSONArray("imageName").addAll(names(c.param("imageSplit")));
        if (release) {
            release(s, row);
        }
        return null;
    }

    /** The caller's notice with this id, or a refusal. */
    private static JSONObject own(BackendServer s, Call c, String id) {
        JSONObject row = s.find("classNotice", id);
        if (row == null || !BackendServer.same(row.get("creatorId"), c.userId())) {
            throw new Refusal("该通知不存在或已被删除");
        }
        return row;
    }

    /** Publishes the notice to the parents of its class: a read record, a notice and a message each. */
    private static void release(BackendServer s, JSONObject row) {
        row.put("status", 1);
        row.put("createTime", BackendServer.now());
        JSONObject school = s.find("school", row.getString("schoolId"));
        for (String userId : reach(s, CLASS_NOTICE, row.getString("id"), row.getString("classId"))) {
            JSONObject n = new JSONObject(true);
            n.put("id", row.getString("id"));
            n.put("userId", userId);
            n.put("type", CLASS_NOTICE);
            n.put("typeName", "班级通知");
            n.put("title", row.getString("title"));
            n.put("content", row.getString("content"));
            n.put("schoolName", school == null ? "" : school.getString("name"));
            n.put("createTime", row.getString("createTime"));
            n.put("readStatus", 0);
            s.insert("noticeRecord", n);
            message(s, userId, CLASS_NOTICE, row.getString("title"), row.getString("content"), CLASS_NOTICE, row.getString("id"));
        }
    }

    /**
     * Gives each parent of the class's students (once each) an unread, remindable record of the
     * source; returns their user ids.
     */
    static Set<String> reach(BackendServer s, String sourceType, String sourceId, String classId) {
        Set<String> users = new LinkedHashSet<>();
        for (JSONObject student : s.where("student", "classId", classId)) {
            for (JSONObject rel : People.parents(s, student)) {
                users.add(rel.getString("userId"));
            }
        }
        for (String userId : users) {
            JSONObject r = new JSONObject(true);
            r.put("sourceType", sourceType);
            r.put("sourceId", sourceId);
            r.put("userId", userId);
            r.put("personType", "RELATIVES");
            r.put("readStatus", 0);
            r.put("status", 1);
            s.insert("readRecord", r);
        }
        return users;
    }

    /** The user's read record of the source; null when the source did not reach them. */
    static JSONObject readRecord(BackendServer s, String sourceType, String sourceId, String userId) {
        for (JSONObject r : s.where("readRecord", "sourceId", sourceId)) {
            if (BackendServer.same(r.get("sourceType"), sourceType) && BackendServer.same(r.get("userId"), userId)) {
                return r;
            }
        }
        return null;
    }

    /** Puts noticeCount (the parents reached) and readCount (those who read) into the reply row. */
    static void counts(BackendServer s, String sourceType, JSONObject out) {
        int all = 0;
        int read = 0;
        for (JSONObject r : s.where("readRecord", "sourceId", out.getString("id"))) {
            if (BackendServer.same(r.get("sourceType"), sourceType)) {
                all++;
                read += r.getIntValue("readStatus") == 1 ? 1 : 0;
            }
        }
        out.put("noticeCount", all);
        out.put("readCount", read);
    }

    /** Adds a conversation card for the user that opens the source (extraType, extraData). */
    static void message(BackendServer s, String userId, String sourceType, String title, String content,
                        String extraType, String extraData) {
        JSONObject m = new JSONObject(true);
        m.put("userId", userId);
        m.put("sourceType", sourceType);
        m.put("layoutStyle", 0);
        m.put("title", title);
        m.put("content", content);
        m.put("createTime", BackendServer.now());
        m.put("extraType", extraType);
        m.put("extraData", extraData);
        m.put("readStatus", 0);
        s.insert("conversationMessage", m);
    }

    /** The names of a comma-joined list, without empty ones. */
    static List<String> names(String split) {
        List<String> out = new ArrayList<>();
        for (String n : split.split(",")) {
            if (!n.trim().isEmpty()) {
                out.add(n.trim());
            }
        }
        return out;
    }

    static List<String> urls(BackendServer s, List<Object> names) {
        List<String> out = new ArrayList<>();
        for (Object n : names) {
            out.add(s.fileUrl(String.valueOf(n)));
        }
        return out;
    }

    private static JSONObject show(BackendServer s, JSONObject row) {
        JSONObject cls = s.find("classInfo", row.getString("classId"));
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"id", "schoolId", "classId", "title", "content", "createTime", "status"}) {
            o.put(f, row.get(f));
        }
        o.put("className", cls == null ? "" : cls.getString("name"));
        o.put("imageName", row.getJSONArray("imageName"));
        o.put("accessUrl", urls(s, row.getJSONArray("imageName")));
        counts(s, CLASS_NOTICE, o);
        return o;
    }

    /** The user's row of a table whose rows are per user (noticeRecord, messageRecord). */
    private static JSONObject mine(BackendServer s, String table, String id, String userId) {
        for (JSONObject r : s.where(table, "id", id)) {
            if (BackendServer.same(r.get("userId"), userId)) {
                return r;
            }
        }
        return null;
    }
}
