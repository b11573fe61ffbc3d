/*
 * Back-end stand-in: leave requests (table vacateManage; a parent applies for a child, the teachers
 * of the child's class review and comment).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import backend.BackendServer.Refusal;

final class Leave {
    private Leave() {
    }

    static void register(BackendServer s) {
        // A new leave is pending under the caller and the child's class; a sent id edits one, and an
        // edited rejected leave is pending again.
        s.route("/schVacateManage/save", c -> {
            JSONObject st = s.find("student", c.need("studentId", "请选择学生"));
            if (st == null) {
                throw new Refusal("学生不存在");
            }
            JSONObject row = new JSONObject(true);
            if (!c.param("id").isEmpty()) {
                row = leave(s, c.param("id"));
                if (row.getIntValue("status") == 1) {
                    throw new Refusal("已通过的请假不能修改");
                }
            }
            row.put("studentId", st.getString("id"));
            row.put("classId", st.getString("classId"));
            row.put("beginDate", c.need("beginDate", "请选择开始日期"));
            row.put("endDate", c.need("endDate", "请选择结束日期"));
            row.put("vacateReason", c.need("vacateReason", "请输入请假理由"));
            row.put("status", 0);
            if (row.getString("id") == null) {
                row.put("creatorId", c.userId());
                row.put("createTime", BackendServer.now());
                s.insert("vacateManage", row);
            }
            return null;
        });

        // Parents see the leaves they applied for; teachers those of their classes, status 0 the
        // pending ones and 1 the reviewed ones (approved or rejected).
        s.route("/schVacateManage/findAllVacateManage", c -> {
            List<JSONObject> out = new ArrayList<>();
            JSONObject t = "TEACHER".equals(c.param("peopleType")) ? s.first("teacher", "userId", c.userId()) : null;
            List<String> classes = t == null ? null : Arrays.asList(t.getString("classIds").split(","));
            for (JSONObject row : s.select(c, "vacateManage")) {
                boolean mine = classes == null ? BackendServer.same(row.get("creatorId"), c.userId())
                        : classes.contains(row.getString("classId"))
                        && (c.param("status").isEmpty() || (row.getIntValue("status") == 0) == "0".equals(c.param("status")));
                if (mine) {
                    out.add(show(s, row));
                }
            }
            return out;
        });

        s.route("/schVacateManage/reviewVacateManage", c -> review(s, c, 1));
        s.route("/schVacateManage/noReviewVacateManage", c -> review(s, c, 2));

        s.route("/schVacateManage/writeMessage", c -> {
            JSONObject row = leave(s, c.param("vacateManageId"));
            row.put("auditorReviews", c.need("leaveMessage", "请输入评价内容"));
            return null;
        });

        s.route("/schVacateManage/delete", c -> {
            s.table("vacateManage").remove(leave(s, c.param("vacateManageId")));
            return null;
        });
    }

    private static Object review(BackendServer s, BackendServer.Call c, int status) {
        JSONObject row = leave(s, c.param("vacateManageId"));
        if (row.getIntValue("status") != 0) {
            throw new Refusal("该请假已审核");
        }
        JSONObject t = s.first("teacher", "userId", c.userId());
        row.put("status", status);
        row.put("auditorId", t == null ? "" : t.getString("id"));
        row.put("auditorName", t == null ? c.user.getString("username") : t.getString("name"));
        // The parent who asked hears of the review in the message centre.
        Notices.message(s, row.getString("creatorId"), "TAKE_LEAVE", "请假审批",
                status == 1 ? "您提交的请假已通过" : "您提交的请假未通过", "TAKE_LEAVE", row.getString("id"));
        return null;
    }

    private static JSONObject leave(BackendServer s, String id) {
        JSONObject row = s.find("vacateManage", id);
        if (row == null) {
            throw new Refusal("记录不存在");
        }
        return row;
    }

    /** A leave as LeaveListEntity. */
    private static JSONObject show(BackendServer s, JSONObject row) {
        JSONObject st = s.find("student", row.getString("studentId"));
        JSONObject cls = s.find("classInfo", row.getString("classId"));
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"id", "studentId", "createTime", "beginDate", "endDate", "vacateReason",
                "status", "auditorName", "auditorReviews"}) {
            o.put(f, row.get(f));
        }
        o.put("studentName", st == null ? "" : st.getString("name"));
        o.put("className", cls == null ? "" : cls.getString("name"));
        return o;
    }

    /** A student as StuEntity, with the names of its school, grade and class. */
    static JSONObject student(BackendServer s, JSONObject st) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(st));
        o.put("gender", "女".equals(st.getString("sex")) ? 1 : 2);
        o.put("schoolName", name(s, "school", st.getString("schoolId")));
        o.put("gradeName", name(s, "grade", st.getString("gradeId")));
        o.put("className", name(s, "classInfo", st.getString("classId")));
        return o;
    }

    static String name(BackendServer s, String table, String id) {
        JSONObject row = s.find(table, id);
        return row == null ? "" : row.getString("name");
    }
}
