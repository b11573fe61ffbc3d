/*
 * Back-end stand-in: people records. Students (table student), guardians (relatives: a parent's
 * own link to a child, or a guardian a parent added), teachers (teacher, one row per teacher with
 * the ids of its classes), the schools a user has linked (userSchool), grades, classes, code lists
 * (codeType), fee settings and payment agreements.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class People {
    private People() {
    }

    static void register(BackendServer s) {
        // ---- schools, grades, classes, code lists ----
        s.route("/schInformation/findAll", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject school : linkedSchools(s, c)) {
                out.add(school(s, school));
            }
            return out;
        });
        s.route("/schInformation/findAllSel", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject school : linkedSchools(s, c)) {
                out.add(nameId(school));
            }
            return out;
        });
        // Unlinks the school from the caller.
        s.route("/schInformation/delete", c -> {
            for (JSONObject link : s.where("userSchool", "userId", c.userId())) {
                if (BackendServer.same(link.get("schoolId"), c.param("schInfoId"))) {
                    s.table("userSchool").remove(link);
                    return null;
                }
            }
            throw new Refusal("记录不存在");
        });
        s.route("/schInformation/findTeaNewSchool", c -> {
            JSONObject t = s.first("teacher", "userId", c.userId());
            return t == null ? null : t.getString("schoolId");
        });
        s.route("/schInformation/viewSchoolPlacketNo", c -> {
            JSONObject school = s.find("school", c.param("schoolId"));
            if (school == null) {
                throw new Refusal("学校不存在");
            }
            JSONObject data = new JSONObject(true);
            data.put("isViewPlacketNo", school(s, school).getIntValue("isViewPlacketNo"));
            return data;
        });
        s.route("/schGradeInfoApp/findGradeIdAndName", c -> nameIds(s.where("grade", "schoolId", c.param("schoolId"))));
        s.route("/schClassInfo/findBySchoolId", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject cls : s.where("classInfo", "schoolId", c.param("schoolId"))) {
                if (c.param("gradeId").isEmpty() || BackendServer.same(cls.get("gradeId"), c.param("gradeId"))) {
                    out.add(cls);
                }
            }
            return nameIds(out);
        });
        s.route("/sysCodeType/findAllByList", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject code : s.where("codeType", "baseTypeCode", c.param("baseTypeCode"))) {
                JSONObject o = new JSONObject(true);
                o.put("baseCode", code.getString("baseCode"));
                o.put("baseName", code.getString("baseName"));
                out.add(o);
            }
            return out;
        });
        s.route("/appSchoolFeeSetting/findAppSchoolFeeSetting", c -> {
            JSONObject fee = s.first("schoolFeeSetting", "schoolId", c.param("schoolId"));
            return fee == null ? null : new JSONObject(new LinkedHashMap<>(fee));
        });
        s.save("/paymentAgreementApp/save", "paymentAgreement", "studentId", "status", "agreement");

        // ---- students ----
        s.view("student", (c, row) -> student(s, row));
        s.route("/schStudentInfo/findAllStudentInfo", c -> s.showAll(c, "student", children(s, c.userId())));
        s.route("/schStudentInfo/findByStudentId", c -> s.show(c, "student", student(s, c.param("studentId"))));
        s.route("/schStudentInfo/save", c -> {
            JSONObject row = c.param("id").isEmpty() ? null : student(s, c.param("id"));
            JSONObject cls = s.find("classInfo", c.need("classId", "请选择班级"));
            if (cls == null) {
                throw new Refusal("班级不存在");
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("creatorId", c.userId());
                row.put("createTime", BackendServer.now());
                row.put("faceRecognitionStatus", 0);
                row.put("isPayment", 0);
                row.put("remindStatus", 1);
                s.insert("student", row);
            }
            row.put("name", c.need("name", "请输入姓名"));
            for (String f : new String[]{"gender", "dateOfBirth", "placketNo", "cardNo", "parentContact", "homeToSchoolDateNo"}) {
                if (c.params.containsKey(f)) {
                    row.put(f, c.param(f));
                }
            }
            row.put("schoolId", cls.getString("schoolId"));
            row.put("gradeId", cls.getString("gradeId"));
            row.put("classId", cls.getString("id"));
            return s.show(c, "student", row);
        });
        s.route("/schStudentInfo/isDeleteStudentInfo", c -> {
            if (!isAdmin(c)) {
                throw new Refusal("无权删除学生");
            }
            return null;
        });
        s.route("/schStudentInfo/deleteStudentInfo", c -> {
            JSONObject row = student(s, c.param("studentId"));
            if (!isAdmin(c) && !children(s, c.userId()).contains(row)) {
                throw new Refusal("无权删除该学生");
            }
            s.table("student").remove(row);
            return null;
        });
        s.route("/schStudentInfo/findClassStudentInfo", c -> {
            List<JSONObject> out = new ArrayList<>();
            List<String> classes = classIds(s, c.userId());
            for (JSONObject row : s.table("student")) {
                if (classes.contains(row.getString("classId")) && contains(row.getString("name"), c.param("studentName"))) {
                    out.add(row);
                }
            }
            return s.showAll(c, "student", out);
        });
        s.route("/schStudentInfo/countSchoolStudentAndFaceQuantity", c -> {
            List<JSONObject> all = s.where("student", "schoolId", adminSchool(s, c));
            JSONObject data = new JSONObject(true);
            data.put("studentCount", all.size());
            data.put("faceCount", faced(all));
            return data;
        });
        s.route("/schStudentInfo/findSchoolAllStudentInfo", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.where("student", "schoolId", adminSchool(s, c))) {
                if (inClass(s, c, row.getString("classId"))) {
                    out.add(row);
                }
            }
            return s.page(c, s.showAll(c, "student", out));
        });

        // ---- guardians ----
        s.view("relatives", (c, row) -> guardian(s, row));
        s.route("/schPatriarch/findAllUserPatriarch", c -> s.showAll(c, "relatives", guardians(s, c.userId())));
        s.route("/schPatriarch/findAllSel", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : guardians(s, c.userId())) {
                JSONObject o = new JSONObject(true);
                o.put("id", row.getString("id"));
                o.put("name", guardian(s, row).getString("patriarchName"));
                out.add(o);
            }
            return out;
        });
        s.route("/schPatriarch/findById", c -> s.show(c, "relatives", guardian(s, c.param("serialId"))));
        s.route("/schPatriarch/save", c -> {
            JSONObject row = c.param("id").isEmpty() ? null : guardian(s, c.param("id"));
            if (row == null) {
                row = new JSONObject(true);
                row.put("creatorId", c.userId());
                row.put("createTime", BackendServer.now());
                row.put("faceRecognitionStatus", 0);
                s.insert("relatives", row);
            }
            row.put("patriarchName", c.need("patriarchName", "请输入姓名"));
            row.put("contact", c.need("contact", "请输入联系电话"));
            row.put("relation", c.need("relation", "请选择关系"));
            row.put("defaultContact", c.param("defaultContact"));
            return s.show(c, "relatives", row);
        });
        s.route("/schPatriarch/deletePatriarch", c -> {
            JSONObject row = guardian(s, c.param("patriarchId"));
            if (!guardians(s, c.userId()).contains(row)) {
                throw new Refusal("无权删除该家长");
            }
            s.table("relatives").remove(row);
            return null;
        });
        // The guardians of the students in the caller's classes, with the student's name.
        s.route("/schPatriarch/findClassPatriarch", c -> {
            List<JSONObject> out = new ArrayList<>();
            List<String> classes = classIds(s, c.userId());
            for (JSONObject stu : s.table("student")) {
                for (JSONObject row : parents(s, stu)) {
                    JSONObject o = guardian(s, row);
                    if (classes.contains(stu.getString("classId")) && contains(o.getString("patriarchName"), c.param("patriarchName"))) {
                        o.put("studentName", stu.getString("name"));
                        out.add(o);
                    }
                }
            }
            return out;
        });

        // ---- teachers ----
        s.route("/schTeacher/findAllTeacherInfo", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.where("teacher", "userId", c.userId())) {
                out.addAll(teacherClasses(s, row));
            }
            return out;
        });
        s.route("/schTeacher/findByTeacherId", c -> teacherClasses(s, teacher(s, c.param("teacherId"))).get(0));
        s.route("/schTeacher/save", c -> {
            JSONObject row = c.param("id").isEmpty() ? null : teacher(s, c.param("id"));
            JSONObject cls = s.find("classInfo", c.need("classId", "请选择班级"));
            if (cls == null) {
                throw new Refusal("班级不存在");
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("userId", c.userId());
                row.put("faceRecognitionStatus", 0);
                s.insert("teacher", row);
            }
            row.put("name", c.need("name", "请输入教师姓名"));
            row.put("telephone", c.need("tel", "请输入联系电话"));
            for (String f : new String[]{"teacherType", "teacherPosition", "placketNo", "cardNumber"}) {
                if (c.params.containsKey(f)) {
                    row.put(f, c.param(f));
                }
            }
            row.put("schoolId", cls.getString("schoolId"));
            row.put("classIds", cls.getString("id"));
            return teacherClasses(s, row).get(0);
        });
        s.route("/schTeacher/deleteById", c -> {
            s.table("teacher").remove(teacher(s, c.param("teacherId")));
            return null;
        });
        s.route("/schTeacher/countSchoolTeacherAndFaceQuantity", c -> {
            List<JSONObject> all = s.where("teacher", "schoolId", adminSchool(s, c));
            JSONObject data = new JSONObject(true);
            data.put("teacherCount", all.size());
            data.put("faceCount", faced(all));
            return data;
        });
        s.route("/schTeacher/findSchoolAllTeacherInfo", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.where("teacher", "schoolId", adminSchool(s, c))) {
                for (JSONObject t : teacherClasses(s, row)) {
                    if (inClass(s, c, t.getString("classId"))) {
                        out.add(t);
                        break;
                    }
                }
            }
            return s.page(c, out);
        });
    }

    // ---- helpers ----

    /** The schools linked to the caller (table userSchool). */
    static List<JSONObject> linkedSchools(BackendServer s, Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject link : s.where("userSchool", "userId", c.userId())) {
            JSONObject school = s.find("school", link.getString("schoolId"));
            if (school != null) {
                out.add(school);
            }
        }
        return out;
    }

    /** The school as SchoolInfoEntity, its row joined with its schoolDetail row, if any. */
    private static JSONObject school(BackendServer s, JSONObject row) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(row));
        JSONObject detail = s.first("schoolDetail", "schoolId", row.getString("id"));
        if (detail != null) {
            for (String k : detail.keySet()) {
                if (!"id".equals(k) && !"schoolId".equals(k)) {
                    o.put(k, detail.get(k));
                }
            }
        }
        o.putIfAbsent("detailedAddress", o.getString("address"));
        o.putIfAbsent("contactsTel", o.getString("telephone"));
        o.putIfAbsent("isViewPlacketNo", 1);
        o.put("logoAccessUrl", s.fileUrl(o.getString("logo")));
        return o;
    }

    private static JSONObject nameId(JSONObject row) {
        JSONObject o = new JSONObject(true);
        o.put("id", row.getString("id"));
        o.put("name", row.getString("name"));
        return o;
    }

    private static List<JSONObject> nameIds(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            out.add(nameId(row));
        }
        return out;
    }

    private static String name(BackendServer s, String table, Object id) {
        JSONObject row = s.find(table, id);
        return row == null ? "" : row.getString("name");
    }

    private static String codeName(BackendServer s, String type, String code) {
        for (JSONObject row : s.where("codeType", "baseTypeCode", type)) {
            if (BackendServer.same(row.get("baseCode"), code)) {
                return row.getString("baseName");
            }
        }
        return "";
    }

    private static boolean contains(String text, String part) {
        return part.isEmpty() || (text != null && text.contains(part));
    }

    private static int faced(List<JSONObject> rows) {
        int n = 0;
        for (JSONObject row : rows) {
            n += row.getIntValue("faceRecognitionStatus") == 2 ? 1 : 0;
        }
        return n;
    }

    private static boolean isAdmin(Call c) {
        JSONObject pos = c.user.getJSONObject("positions");
        return pos != null && pos.getIntValue("teacherAdminPosition") == 1;
    }

    /** The school of the calling school admin; refused for anyone else. */
    private static String adminSchool(BackendServer s, Call c) {
        JSONObject t = s.first("teacher", "userId", c.userId());
        if (!isAdmin(c) || t == null) {
            throw new Refusal("无权查看");
        }
        return t.getString("schoolId");
    }

    /** Whether the class passes the call's gradeId and classId filters ("null" or empty: any). */
    private static boolean inClass(BackendServer s, Call c, String classId) {
        String grade = c.param("gradeId");
        String cls = c.param("classId");
        JSONObject row = s.find("classInfo", classId);
        return (grade.isEmpty() || "null".equals(grade) || row != null && BackendServer.same(row.get("gradeId"), grade))
                && (cls.isEmpty() || "null".equals(cls) || BackendServer.same(classId, cls));
    }

    /** The ids of the classes the user teaches. */
    private static List<String> classIds(BackendServer s, String userId) {
        List<String> out = new ArrayList<>();
        for (JSONObject t : s.where("teacher", "userId", userId)) {
            for (String id : String.valueOf(t.getString("classIds")).split(",")) {
                out.add(id.trim());
            }
        }
        return out;
    }

    private static JSONObject student(BackendServer s, String id) {
        JSONObject row = s.find("student", id);
        if (row == null) {
            throw new Refusal("学生不存在");
        }
        return row;
    }

    /** The user's children: the students whose parents (below) include the user. */
    static List<JSONObject> children(BackendServer s, String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.table("student")) {
            if (parents(s, row).stream().anyMatch(rel -> BackendServer.same(rel.get("userId"), userId))) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * A student's parents, as relatives rows (userId): the parent who added the student (creatorId),
     * as their own link to another child when they have one, and those linked to it as a relative.
     */
    static List<JSONObject> parents(BackendServer s, JSONObject student) {
        List<JSONObject> out = s.where("relatives", "studentId", student.getString("id"));
        String creator = student.getString("creatorId");
        if (creator != null && !creator.isEmpty() && out.stream().noneMatch(rel -> BackendServer.same(rel.get("userId"), creator))) {
            JSONObject own = s.first("relatives", "userId", creator);
            own = own == null ? new JSONObject(true) : new JSONObject(new LinkedHashMap<>(own));
            own.put("userId", creator);
            own.put("studentId", student.getString("id"));
            out.add(0, own);
        }
        return out;
    }

    /** A student as StuEntity; gender 1 女 / 2 男 (seeded rows may give sex instead). */
    private static JSONObject student(BackendServer s, JSONObject row) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(row));
        JSONObject cls = s.find("classInfo", row.getString("classId"));
        if (!o.containsKey("gender")) {
            o.put("gender", "女".equals(row.getString("sex")) ? 1 : "男".equals(row.getString("sex")) ? 2 : 0);
        }
        if (!o.containsKey("creatorId")) {
            JSONObject rel = s.first("relatives", "studentId", row.getString("id"));
            o.put("creatorId", rel == null ? "" : rel.getString("userId"));
        }
        o.put("schoolName", name(s, "school", row.get("schoolId")));
        o.put("gradeName", name(s, "grade", row.get("gradeId")));
        o.put("className", cls == null ? "" : cls.getString("name"));
        o.put("classNameNotStr", o.getString("className"));
        o.put("studentImage", s.fileUrl(row.containsKey("facePath") ? row.getString("facePath") : row.getString("studentImage")));
        return o;
    }

    private static JSONObject guardian(BackendServer s, String id) {
        JSONObject row = s.find("relatives", id);
        if (row == null) {
            throw new Refusal("家长不存在");
        }
        return row;
    }

    /** The guardians a user keeps: their own links to children, and the guardians they added. */
    private static List<JSONObject> guardians(BackendServer s, String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.table("relatives")) {
            if (BackendServer.same(row.get("userId"), userId) || BackendServer.same(row.get("creatorId"), userId)) {
                out.add(row);
            }
        }
        return out;
    }

    /** A guardian as SchPatriarch: a parent's own link takes the name and phone of their account. */
    private static JSONObject guardian(BackendServer s, JSONObject row) {
        JSONObject u = s.find("sysUser", row.getString("userId"));
        JSONObject o = new JSONObject(true);
        o.put("id", row.getString("id"));
        o.put("patriarchName", row.containsKey("patriarchName") || u == null ? row.getString("patriarchName") : u.getString("username"));
        o.put("contact", row.containsKey("contact") || u == null ? row.getString("contact") : u.getString("telephone"));
        o.put("relation", row.getString("relation"));
        o.put("relationName", codeName(s, "HXSGX", row.getString("relation")));
        o.put("status", row.getIntValue("faceRecognitionStatus"));
        o.put("patriarchImage", s.fileUrl(row.getString("facePath")));
        o.put("defaultContact", row.getIntValue("defaultContact"));
        o.put("creatorId", row.containsKey("creatorId") ? row.getString("creatorId") : row.getString("userId"));
        return o;
    }

    private static JSONObject teacher(BackendServer s, String id) {
        JSONObject row = s.find("teacher", id);
        if (row == null) {
            throw new Refusal("教师不存在");
        }
        return row;
    }

    /** A teacher as TeacherInfo, once for each class it teaches (once with no class when none). */
    private static List<JSONObject> teacherClasses(BackendServer s, JSONObject row) {
        List<JSONObject> out = new ArrayList<>();
        for (String classId : String.valueOf(row.getString("classIds")).split(",")) {
            JSONObject cls = s.find("classInfo", classId.trim());
            if (cls != null) {
                out.add(teacherInfo(s, row, cls));
            }
        }
        if (out.isEmpty()) {
            out.add(teacherInfo(s, row, null));
        }
        return out;
    }

    private static JSONObject teacherInfo(BackendServer s, JSONObject row, JSONObject cls) {
        JSONObject o = new JSONObject(true);
        o.put("id", row.getString("id"));
        o.put("name", row.getString("name"));
        o.put("tel", row.getString("telephone"));
        o.put("cardNumber", row.getString("cardNumber"));
        o.put("placketNo", row.getString("placketNo"));
        o.put("teacherType", row.getString("teacherType"));
        o.put("teacherTypeName", codeName(s, "JSLX", row.getString("teacherType")));
        o.put("teacherPosition", row.getString("teacherPosition"));
        o.put("teacherPositionName", codeName(s, "JSZW", row.getString("teacherPosition")));
        o.put("schoolId", row.getString("schoolId"));
        o.put("schoolName", name(s, "school", row.get("schoolId")));
        o.put("status", row.getIntValue("faceRecognitionStatus"));
        if (cls != null) {
            o.put("gradeId", cls.getString("gradeId"));
            o.put("gradeName", name(s, "grade", cls.get("gradeId")));
            o.put("classId", cls.getString("id"));
            o.put("className", cls.getString("name"));
            o.put("classNameNotStr", cls.getString("name"));
        }
        return o;
    }
}
