/*
 * Back-end stand-in: exams and their scores. Every figure is computed from the stored rows of
 * examinationScore (one per student, subject and exam; a student's class and grade come from the
 * student row); a score passes from 60.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Scores {
    private static final double PASS = 60;

    private Scores() {
    }

    static void register(BackendServer s) {
        // The school's newest exam, with its subjects.
        s.route("/examinationExaminationRecord/findRecentExamSubject", c -> {
            JSONObject exam = null;
            for (JSONObject e : s.where("examination", "schoolId", c.user.getString("schoolId"))) {
                if (exam == null || e.getString("examDate").compareTo(exam.getString("examDate")) > 0) {
                    exam = e;
                }
            }
            if (exam == null) {
                return null;
            }
            List<JSONObject> subjects = new ArrayList<>();
            for (JSONObject sub : subjects(s, exam)) {
                JSONObject o = new JSONObject(true);
                o.put("subjectId", sub.getString("id"));
                o.put("subjectName", sub.getString("name"));
                subjects.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("id", exam.getString("id"));
            o.put("name", exam.getString("name"));
            o.put("subjectList", subjects);
            return o;
        });

        // The exam's grades (type 1) or subjects (type 2) as NameId.
        s.route("/examinationExaminationRecord/findOne", c -> {
            JSONObject exam = exam(s, c);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : "1".equals(c.param("type")) ? grades(s, exam) : subjects(s, exam)) {
                out.add(nameId(row.getString("id"), row.getString("name")));
            }
            return out;
        });

        s.route("/examinationExaminationRecord/findByExaminationNameLike", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject e : s.select(c, "examination")) {
                if (BackendServer.same(e.get("schoolId"), c.user.getString("schoolId"))
                        && e.getString("name").contains(c.param("examinationName"))) {
                    out.add(nameId(e.getString("id"), e.getString("name")));
                }
            }
            return out;
        });

        // The whole school's figures for one exam and subject.
        s.route("/examinationAchievementRecord/findHomepageScoreAnalysis", c -> {
            JSONObject exam = exam(s, c);
            JSONObject o = analysis(scores(s, exam, null, c.param("subjectId")));
            o.put("dateTime", exam.getString("examDate"));
            return o;
        });

        // The classes with the highest and the lowest average.
        s.route("/examinationAchievementRecord/classPerformance", c -> {
            JSONObject exam = exam(s, c);
            String best = null;
            String backward = null;
            double bestAvg = -1;
            double backwardAvg = Double.MAX_VALUE;
            for (JSONObject cls : classes(s, exam, null, null)) {
                List<Double> scores = scores(s, exam, cls.getString("id"), c.param("subjectId"));
                if (scores.isEmpty()) {
                    continue;
                }
                double avg = analysis(scores).getDoubleValue("avgScore");
                if (avg > bestAvg) {
                    bestAvg = avg;
                    best = cls.getString("name");
                }
                if (avg < backwardAvg) {
                    backwardAvg = avg;
                    backward = cls.getString("name");
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("bestClass", best);
            o.put("backwardClass", backward);
            return o;
        });

        // Counts per score band: "1" 90-100, "2" 76-89, "3" 60-75, "4" below 60; the whole exam, or one class.
        s.route("/examinationAchievementRecord/findIntervalAnalysis", c -> {
            int[] bands = new int[4];
            for (double score : scores(s, exam(s, c), c.param("classId"), c.param("subjectId"))) {
                bands[score >= 90 ? 0 : score >= 76 ? 1 : score >= PASS ? 2 : 3]++;
            }
            JSONObject o = new JSONObject(true);
            for (int i = 0; i < 4; i++) {
                o.put(String.valueOf(i + 1), bands[i]);
            }
            return o;
        });

        // A row per class and subject: the classes of a grade (sent as gradeName), one class, or
        // else the caller's own classes; one subject, or else each subject of the exam.
        s.route("/examinationAchievementRecord/findScoreAnalysis", c -> {
            List<JSONObject> out = new ArrayList<>();
            if (c.param("examinationId").isEmpty()) {
                return out;
            }
            JSONObject exam = exam(s, c);
            List<String> own = null;
            if (c.param("gradeName").isEmpty() && c.param("classId").isEmpty()) {
                JSONObject t = s.first("teacher", "userId", c.userId());
                String ids = t == null ? null : t.getString("classIds");
                own = ids == null ? new ArrayList<>() : Arrays.asList(ids.split(","));
            }
            for (JSONObject cls : classes(s, exam, c.param("gradeName"), c.param("classId"))) {
                if (own != null && !own.contains(cls.getString("id"))) {
                    continue;
                }
                for (JSONObject sub : subjects(s, exam)) {
                    if (!c.param("subjectId").isEmpty() && !BackendServer.same(sub.get("id"), c.param("subjectId"))) {
                        continue;
                    }
                    List<Double> scores = scores(s, exam, cls.getString("id"), sub.getString("id"));
                    if (scores.isEmpty()) {
                        continue;
                    }
                    JSONObject o = new JSONObject(true);
                    o.put("classId", cls.getString("id"));
                    o.put("className", cls.getString("name"));
                    o.put("examinationId", exam.getString("id"));
                    o.put("examinationName", exam.getString("name"));
                    o.put("subjectId", sub.getString("id"));
                    o.put("subjectName", sub.getString("name"));
                    o.put("dateTime", exam.getString("examDate"));
                    o.putAll(analysis(scores));
                    out.add(o);
                }
            }
            return out;
        });

        // A class's scores in one subject, best first; or one student's scores in each subject.
        s.route("/examinationAchievementRecord/findAllAchievementRecord", c -> {
            JSONObject exam = exam(s, c);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : records(s, exam, c.param("classId"), c.param("subjectId"), c.param("studentId"))) {
                JSONObject student = s.find("student", row.getString("studentId"));
                JSONObject cls = s.find("classInfo", student.getString("classId"));
                JSONObject grade = s.find("grade", student.getString("gradeId"));
                JSONObject sub = s.find("examinationSubject", row.getString("subjectId"));
                JSONObject o = new JSONObject(true);
                o.put("examinationId", exam.getString("id"));
                o.put("classId", student.getString("classId"));
                o.put("subjectId", row.getString("subjectId"));
                o.put("studentId", student.getString("id"));
                o.put("studentName", student.getString("name"));
                o.put("subjectName", sub == null ? "" : sub.getString("name"));
                o.put("gradeName", grade == null ? "" : grade.getString("name"));
                o.put("className", cls == null ? "" : cls.getString("name"));
                o.put("score", row.getDoubleValue("score"));
                o.put("scoreType", row.getDoubleValue("score") >= PASS ? 1 : 0);
                o.put("strDate", exam.getString("examDate"));
                out.add(o);
            }
            if (c.param("studentId").isEmpty()) {
                out.sort((a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
            }
            return out;
        });

        // The student's rank change in the class and subject since the school's exam before
        // this one: above 0 moved up, below 0 down; null with no earlier score.
        s.route("/examinationAchievementRecord/studentPerformance", c -> {
            JSONObject exam = exam(s, c);
            JSONObject before = null;
            for (JSONObject e : s.where("examination", "schoolId", exam.getString("schoolId"))) {
                if (e.getString("examDate").compareTo(exam.getString("examDate")) < 0
                        && (before == null || e.getString("examDate").compareTo(before.getString("examDate")) > 0)
                        && rank(s, e, c) > 0) {
                    before = e;
                }
            }
            int now = rank(s, exam, c);
            return before == null || now == 0 ? null : rank(s, before, c) - now;
        });
    }

    /** The exam the call names (param examinationId, or id), or a refusal. */
    private static JSONObject exam(BackendServer s, BackendServer.Call c) {
        JSONObject exam = s.find("examination", c.param("examinationId").isEmpty() ? c.param("id") : c.param("examinationId"));
        if (exam == null) {
            throw new BackendServer.Refusal("考试不存在");
        }
        return exam;
    }

    private static List<JSONObject> subjects(BackendServer s, JSONObject exam) {
        return rows(s, "examinationSubject", exam.getString("subjectIds"));
    }

    private static List<JSONObject> grades(BackendServer s, JSONObject exam) {
        return rows(s, "grade", exam.getString("gradeIds"));
    }

    private static List<JSONObject> rows(BackendServer s, String table, String ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject row = s.find(table, id.trim());
            if (row != null) {
                out.add(row);
            }
        }
        return out;
    }

    /** The classes of the exam's grades, narrowed to one grade or one class when given. */
    private static List<JSONObject> classes(BackendServer s, JSONObject exam, String gradeId, String classId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject grade : grades(s, exam)) {
            for (JSONObject cls : s.where("classInfo", "gradeId", grade.getString("id"))) {
                if (matches(cls, "gradeId", gradeId) && matches(cls, "id", classId)) {
                    out.add(cls);
                }
            }
        }
        return out;
    }

    /** True when the wanted value is empty or the row's field holds it. */
    private static boolean matches(JSONObject row, String field, String want) {
        return want == null || want.isEmpty() || BackendServer.same(row.get(field), want);
    }

    /** The exam's score rows of existing students, narrowed to a class, subject and student when given. */
    private static List<JSONObject> records(BackendServer s, JSONObject exam, String classId, String subjectId, String studentId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.where("examinationScore", "examinationId", exam.getString("id"))) {
            JSONObject student = s.find("student", row.getString("studentId"));
            if (student != null && matches(row, "subjectId", subjectId) && matches(student, "classId", classId)
                    && matches(row, "studentId", studentId)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The scores of the exam in the subject (any subject when empty), of one class or of all. */
    private static List<Double> scores(BackendServer s, JSONObject exam, String classId, String subjectId) {
        List<Double> out = new ArrayList<>();
        for (JSONObject row : records(s, exam, classId, subjectId, null)) {
            out.add(row.getDoubleValue("score"));
        }
        return out;
    }

    /** maxScore, avgScore (one decimal), countMaxScore, countAvgScore (above average) and failCount. */
    private static JSONObject analysis(List<Double> scores) {
        double max = 0;
        double sum = 0;
        for (double v : scores) {
            max = Math.max(max, v);
            sum += v;
        }
        double avg = scores.isEmpty() ? 0 : sum / scores.size();
        int atMax = 0;
        int aboveAvg = 0;
        int fail = 0;
        for (double v : scores) {
            atMax += v == max ? 1 : 0;
            aboveAvg += v > avg ? 1 : 0;
            fail += v < PASS ? 1 : 0;
        }
        JSONObject o = new JSONObject(true);
        o.put("maxScore", max);
        o.put("avgScore", Math.round(avg * 10) / 10.0);
        o.put("countMaxScore", atMax);
        o.put("countAvgScore", aboveAvg);
        o.put("failCount", fail);
        return o;
    }

    /** The call's student's rank in its class and subject in the exam (1 + those scoring more); 0 without a score. */
    private static int rank(BackendServer s, JSONObject exam, BackendServer.Call c) {
        List<JSONObject> own = records(s, exam, c.param("classId"), c.param("subjectId"), c.param("studentId"));
        if (own.isEmpty()) {
            return 0;
        }
        int rank = 1;
        for (double v : scores(s, exam, c.param("classId"), c.param("subjectId"))) {
            rank += v > own.get(0).getDoubleValue("score") ? 1 : 0;
        }
        return rank;
    }

    private static JSONObject nameId(String id, String name) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", name);
        return o;
    }
}
