/*
 * Back-end stand-in: homework. A teacher publishes it to a class, which reaches the class's
 * parents (a read record, a news item and a conversation card each); teachers list what they
 * published with read counts, parents list each child's homework with their own read mark, and a
 * parent's first opening marks it read.
 *
 * Tables: studentTask (imageName, enclosureAliyunName, enclosureName and enclosureSize lists);
 * teacherSubject (teacherId, teacherTypeName: the subject a teacher's homework shows); readRecord,
 * messageRecord and conversationMessage as in Notices.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Refusal;

final class Homework {
    static final String STUDENT_TASK = "STUDENT_TASK";

    private Homework() {
    }

    static void register(BackendServer s) {
        // The caller's children, as HomeworkStudent.
        s.route("/schStudentInfo/findByCreatorId", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject student : People.children(s, c.userId())) {
                JSONObject o = new JSONObject(true);
                o.put("id", Long.parseLong(student.getString("id")));
                o.put("name", student.getString("name"));
                out.add(o);
            }
            return out;
        });

        s.route("/schStudentTask/save", c -> {
            JSONObject cls = s.find("classInfo", c.need("classId", "请选择班级"));
            if (cls == null) {
                throw new Refusal("班级不存在");
            }
            JSONObject teacher = s.first("teacher", "userId", c.userId());
            JSONObject subject = teacher == null ? null : s.first("teacherSubject", "teacherId", teacher.getString("id"));
            JSONObject row = new JSONObject(true);
            row.put("creatorId", c.userId());
            row.put("createTime", BackendServer.now());
            row.put("schoolId", cls.getString("schoolId"));
            row.put("classId", cls.getString("id"));
            row.put("teacherTypeName", subject == null ? "" : subject.getString("teacherTypeName"));
            row.put("content", c.need("content", "请输入内容"));
            row.put("imageName", Notices.names(c.param("imageSplit")));
            row.put("enclosureAliyunName", Notices.names(c.param("enclosureAliyunSplit")));
            row.put("enclosureName", Notices.names(c.param("enclosureSplit")));
            row.put("enclosureSize", Notices.names(c.param("enclosureSizeSplit")));
            s.insert("studentTask", row);
            String id = row.getString("id");
            for (String userId : Notices.reach(s, STUDENT_TASK, id, cls.getString("id"))) {
                JSONObject news = new JSONObject(true);
                news.put("userId", userId);
                news.put("sourceType", STUDENT_TASK);
                news.put("sourceTypeName", "班级作业");
                news.put("sourceId", id);
                news.put("title", cls.getString("name") + "作业");
                news.put("content", row.getString("content"));
                news.put("createTime", row.getString("createTime"));
                news.put("readStatus", 0);
                s.insert("messageRecord", news);
                Notices.message(s, userId, STUDENT_TASK, news.getString("title"), row.getString("content"), STUDENT_TASK, id);
            }
            return null;
        });

        // A child's homework (the tasks of the child's class), else the homework the caller published.
        s.route("/schStudentTask/findAllStudentTask", c -> {
            JSONObject student = s.find("student", c.param("studentId"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : s.select(c, "studentTask")) {
                if (student != null ? BackendServer.same(r.get("classId"), student.get("classId"))
                        : BackendServer.same(r.get("creatorId"), c.userId())) {
                    rows.add(r);
                }
            }
            return s.page(c, s.showAll(c, "studentTask", rows));
        });
        s.view("studentTask", (c, row) -> show(s, c, row));

        // No data when the homework is gone (the app then says it may have been deleted).
        s.route("/schStudentTask/findOneStudentTask", c -> {
            JSONObject row = s.find("studentTask", c.param("studentTaskId"));
            return row == null ? null : show(s, c, row);
        });

        // Marks the homework read for the calling parent; a caller it did not reach changes nothing.
        s.route("/schStudentTask/updateCount", c -> {
            if (s.find("studentTask", c.param("studentTaskId")) == null) {
                throw new Refusal("该作业可能已被删除");
            }
            JSONObject mark = Notices.readRecord(s, STUDENT_TASK, c.param("studentTaskId"), c.userId());
            if (mark != null) {
                mark.put("readStatus", 1);
            }
            return null;
        });
    }

    /** The task as HomeworkItem: URLs of the stored names, counts, and the caller's read mark. */
    private static JSONObject show(BackendServer s, BackendServer.Call c, JSONObject row) {
        JSONObject cls = s.find("classInfo", row.getString("classId"));
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"id", "schoolId", "classId", "teacherTypeName", "content", "createTime",
                "enclosureName", "enclosureSize"}) {
            o.put(f, row.get(f));
        }
        o.put("className", cls == null ? "" : cls.getString("name"));
        o.put("imageAccessUrl", Notices.urls(s, row.getJSONArray("imageName")));
        o.put("enclosureAliYunName", row.get("enclosureAliyunName"));
        o.put("enclosureAccessUrl", Notices.urls(s, row.getJSONArray("enclosureAliyunName")));
        JSONObject mark = Notices.readRecord(s, STUDENT_TASK, row.getString("id"), c.userId());
        o.put("readStatus", mark == null ? 0 : mark.getIntValue("readStatus"));
        Notices.counts(s, STUDENT_TASK, o);
        return o;
    }
}
