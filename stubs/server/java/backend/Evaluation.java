/*
 * Back-end stand-in: teacher evaluations. A school admin writes an evaluation (table evaluation,
 * its criteria in evaluationProblem) and sends it (status 1); parents answer A, B or C per
 * criterion for each teacher of their child's class (evaluationClassTeacher links teachers to
 * classes); the results count the stored answers (evaluationAnswer) per teacher or per class.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Refusal;

final class Evaluation {
    private Evaluation() {
    }

    static void register(BackendServer s) {
        s.view("evaluation", (c, row) -> {
            JSONObject o = new JSONObject(new LinkedHashMap<>(row));
            List<JSONObject> problems = new ArrayList<>();
            for (JSONObject p : s.where("evaluationProblem", "evaluationId", row.getString("id"))) {
                problems.add(problem(p));
            }
            o.put("problemList", JSON.toJSONString(problems));
            return o;
        });

        // A new evaluation (unsent) of the caller's school, or the one named by evaluationId; its
        // criteria become those of jsonData: rows with an id are kept and updated, the others added.
        s.route("/evaTeaEvaluationRecord/save", c -> {
            String name = c.need("evaluationName", "请输入评教名称");
            String closingDate = c.need("closingDate", "请选择截止日期");
            JSONArray rows = JSON.parseArray(c.param("jsonData").isEmpty() ? "[]" : c.param("jsonData"));
            if (rows.isEmpty()) {
                throw new Refusal("请添加至少一条评教标准");
            }
            JSONObject row = c.param("evaluationId").isEmpty() ? null : s.find("evaluation", c.param("evaluationId"));
            if (row == null) {
                row = new JSONObject(true);
                row.put("schoolId", c.user.getString("schoolId"));
                row.put("status", 0);
                row.put("creatorId", c.userId());
                row.put("createTime", BackendServer.now());
                s.insert("evaluation", row);
            }
            row.put("evaluationName", name);
            row.put("closingDate", closingDate);
            List<JSONObject> old = s.where("evaluationProblem", "evaluationId", row.getString("id"));
            List<JSONObject> kept = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                JSONObject in = rows.getJSONObject(i);
                JSONObject p = null;
                for (JSONObject o : old) {
                    p = BackendServer.same(o.get("id"), in.getString("id")) ? o : p;
                }
                if (p == null) {
                    p = new JSONObject(true);
                    p.put("evaluationId", row.getString("id"));
                    s.insert("evaluationProblem", p);
                }
                p.put("content", in.getString("content"));
                kept.add(p);
            }
            old.removeAll(kept);
            s.table("evaluationProblem").removeAll(old);
            return s.show(c, "evaluation", row);
        });

        s.findOne("/evaTeaEvaluationRecord/findOneSchoolEvaluation", "evaluation");

        s.route("/evaTeaEvaluationRecord/updateStatus", c -> {
            JSONObject row = s.find("evaluation", c.param("id"));
            if (row == null) {
                throw new Refusal("记录不存在");
            }
            row.put("status", 1);
            return null;
        });

        // The evaluations of a school (the param, else the caller's), newest first, of one year
        // when asked: the school admin sees all of them, everyone else the sent ones.
        s.route("/evaTeaEvaluationRecord/findAllSchoolEvaluation", c -> {
            String school = c.param("schoolId").isEmpty() ? c.user.getString("schoolId") : c.param("schoolId");
            JSONObject positions = c.user.getJSONObject("positions");
            boolean admin = positions != null && positions.getIntValue("teacherAdminPosition") == 1;
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, "evaluation")) {
                if (BackendServer.same(row.get("schoolId"), school) && row.getString("createTime").startsWith(c.param("year"))
                        && (admin || row.getIntValue("status") == 1)) {
                    out.add(s.show(c, "evaluation", row));
                }
            }
            return out;
        });

        // The sent evaluations still open (closing today or later) in the schools of the caller's children.
        s.route("/evaTeaEvaluationRecord/findParentEvaluationBox", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, "evaluation")) {
                if (row.getIntValue("status") == 1 && row.getString("closingDate").compareTo(BackendServer.today()) >= 0
                        && !children(s, c, row.getString("schoolId")).isEmpty()) {
                    out.add(named(row));
                }
            }
            return out;
        });

        // A row per child of the caller in the evaluation's school.
        s.route("/evaTeaEvaluationRecord/findParentEvaluationClass", c -> {
            JSONObject row = evaluation(s, c.param("id"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject student : children(s, c, row.getString("schoolId"))) {
                JSONObject o = new JSONObject(true);
                o.put("id", student.getString("id"));
                o.put("name", student.getString("name"));
                o.put("classId", student.getString("classId"));
                o.put("className", className(s, student.getString("classId")));
                o.put("schoolId", student.getString("schoolId"));
                out.add(o);
            }
            return out;
        });

        // The class's teachers; evaluationStatus 1 once the caller has answered for one in this evaluation.
        s.route("/evaTeaEvaluationRecord/findClassByTeacher", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject link : s.where("evaluationClassTeacher", "classId", c.param("classId"))) {
                JSONObject t = s.find("teacher", link.getString("teacherId"));
                if (t == null) {
                    continue;
                }
                boolean answered = false;
                for (JSONObject a : s.where("evaluationAnswer", "evaluationId", c.param("id"))) {
                    answered |= BackendServer.same(a.get("teacherId"), t.get("id")) && BackendServer.same(a.get("classId"), link.get("classId"))
                            && BackendServer.same(a.get("creatorId"), c.userId());
                }
                JSONObject o = new JSONObject(true);
                o.put("id", t.getString("id"));
                o.put("name", t.getString("name"));
                o.put("teacherType", link.getString("teacherType"));
                o.put("teacherTypeName", link.getString("teacherTypeName"));
                o.put("headImage", avatar(s, t));
                o.put("evaluationStatus", answered ? 1 : 0);
                out.add(o);
            }
            return out;
        });

        s.route("/evaTeaEvaluationProblem/findEvaluationIdProblem", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : s.where("evaluationProblem", "evaluationId", evaluation(s, c.param("evaluationId")).getString("id"))) {
                out.add(problem(p));
            }
            return out;
        });

        // Stores one answer per teacher and criterion, as the caller's.
        s.route("/evaTeaEvaluationAnswer/saveEvaluationAnswer", c -> {
            JSONArray rows = JSON.parseArray(c.param("jsonData").isEmpty() ? "[]" : c.param("jsonData"));
            for (int i = 0; i < rows.size(); i++) {
                String answer = rows.getJSONObject(i).getString("answer");
                if (rows.getJSONObject(i).getString("evaluationId") == null || answer == null || !answer.matches("[ABC]")) {
                    throw new Refusal("请对每个教师做出评教");
                }
            }
            for (int i = 0; i < rows.size(); i++) {
                JSONObject a = new JSONObject(rows.getJSONObject(i));
                a.put("creatorId", c.userId());
                a.put("createTime", BackendServer.now());
                s.insert("evaluationAnswer", a);
            }
            return null;
        });

        // With className (in the school of the param, else the caller's): a row per teacher of
        // that class; without: a row per class of the calling teacher. Each counts the A, B and C answers.
        s.route("/evaTeaEvaluationAnswer/findEvaluationStatistics", c -> {
            String evaluationId = evaluation(s, c.param("evaluationId")).getString("id");
            List<JSONObject> out = new ArrayList<>();
            if (!c.param("className").isEmpty()) {
                String school = c.param("schoolId").isEmpty() ? c.user.getString("schoolId") : c.param("schoolId");
                for (JSONObject cls : s.where("classInfo", "name", c.param("className"))) {
                    if (!BackendServer.same(cls.get("schoolId"), school)) {
                        continue;
                    }
                    for (JSONObject link : s.where("evaluationClassTeacher", "classId", cls.getString("id"))) {
                        JSONObject t = s.find("teacher", link.getString("teacherId"));
                        JSONObject o = counts(s, evaluationId, cls.getString("id"), link.getString("teacherId"));
                        o.put("teacherId", link.getString("teacherId"));
                        o.put("image", avatar(s, t));
                        o.put("teacherName", t == null ? "" : t.getString("name"));
                        o.put("teacherType", link.getString("teacherTypeName"));
                        out.add(o);
                    }
                }
            } else {
                JSONObject t = s.first("teacher", "userId", c.userId());
                for (JSONObject link : t == null ? new ArrayList<JSONObject>() : s.where("evaluationClassTeacher", "teacherId", t.getString("id"))) {
                    JSONObject o = counts(s, evaluationId, link.getString("classId"), t.getString("id"));
                    o.put("classId", link.getString("classId"));
                    o.put("className", className(s, link.getString("classId")));
                    out.add(o);
                }
            }
            return out;
        });

        // The classes of the caller's children.
        s.route("/evaTeaEvaluationRecord/findStudentClassId", c -> {
            Map<String, JSONObject> out = new LinkedHashMap<>();
            for (JSONObject student : children(s, c, null)) {
                JSONObject o = new JSONObject(true);
                o.put("classId", student.getString("classId"));
                o.put("name", className(s, student.getString("classId")));
                o.put("schoolId", student.getString("schoolId"));
                out.put(student.getString("classId"), o);
            }
            return new ArrayList<>(out.values());
        });

        // The newest sent evaluation of the caller's school, or null.
        s.route("/evaTeaEvaluationRecord/findTeacherNewEvaluation", c -> {
            for (JSONObject row : s.select(c, "evaluation")) {
                if (row.getIntValue("status") == 1 && BackendServer.same(row.get("schoolId"), c.user.getString("schoolId"))) {
                    return named(row);
                }
            }
            return null;
        });
    }

    private static JSONObject evaluation(BackendServer s, String id) {
        JSONObject row = s.find("evaluation", id);
        if (row == null) {
            throw new Refusal("评教不存在");
        }
        return row;
    }

    /** The caller's children, in one school when it is given. */
    private static List<JSONObject> children(BackendServer s, BackendServer.Call c, String schoolId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject student : People.children(s, c.userId())) {
            if (schoolId == null || BackendServer.same(student.get("schoolId"), schoolId)) {
                out.add(student);
            }
        }
        return out;
    }

    /** answerA, answerB and answerC: the counts of each answer for the teacher in the class. */
    private static JSONObject counts(BackendServer s, String evaluationId, String classId, String teacherId) {
        int[] n = new int[3];
        for (JSONObject a : s.where("evaluationAnswer", "evaluationId", evaluationId)) {
            if (BackendServer.same(a.get("classId"), classId) && BackendServer.same(a.get("teacherId"), teacherId)) {
                n["ABC".indexOf(a.getString("answer"))]++;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("answerA", n[0]);
        o.put("answerB", n[1]);
        o.put("answerC", n[2]);
        return o;
    }

    private static JSONObject named(JSONObject row) {
        JSONObject o = new JSONObject(true);
        o.put("id", row.getString("id"));
        o.put("name", row.getString("evaluationName"));
        o.put("closingDate", row.getString("closingDate"));
        return o;
    }

    private static JSONObject problem(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("id", p.getString("id"));
        o.put("content", p.getString("content"));
        return o;
    }

    private static String className(BackendServer s, String classId) {
        JSONObject cls = s.find("classInfo", classId);
        return cls == null ? "" : cls.getString("name");
    }

    private static String avatar(BackendServer s, JSONObject teacher) {
        JSONObject u = teacher == null ? null : s.find("sysUser", teacher.getString("userId"));
        return u == null ? "" : s.fileUrl(u.getString("loginAvatar"));
    }
}
