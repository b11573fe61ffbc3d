/*
 * Back-end stand-in: gate sign-ins (table signInRecord, one row per pass of a student or teacher
 * with currentsDate yyyy-MM-dd) by day, month, class and school, with the counts computed from
 * them and from approved leaves; and the admin's school, grades and classes that the filters pick from.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class SignIn {
    private SignIn() {
    }

    static void register(BackendServer s) {
        // The caller's own passes of one day (currentmonth is the day); a parent's are the children's.
        s.route("/signInRecord/findByPeopleIdAndCurrentDateAll", c -> {
            List<JSONObject> people = new ArrayList<>();
            String type = c.role();
            JSONObject own = s.first("TEACHER".equals(type) ? "teacher" : "PERSONNEL".equals(type) ? "personnel" : "student", "userId", c.userId());
            if ("RELATIVES".equals(type)) {
                people.addAll(People.children(s, c.userId()));
                type = "STUDEND";
            } else if (own != null) {
                people.add(own);
            }
            return records(s, people, type, c.param("currentmonth"));
        });

        // A student's month: null when it holds no pass or leave; else the days of each kind.
        s.route("/signInRecord/findByStudentNoAndMonths", c -> {
            Map<String, String> days = days(s, c.param("studentId"), c.param("months"));
            if (days.isEmpty()) {
                return null;
            }
            JSONObject o = new JSONObject(true);
            o.put("normalDays", count(days, "NORMAL_ATTENDANCE"));
            o.put("beLateDays", count(days, "LEAVE_EARLY"));
            o.put("lackCardDays", count(days, "MISSING_CARD"));
            o.put("vacateDays", count(days, "TAKE_LEAVE"));
            return o;
        });
        s.route("/signInRecord/findAllByPeopleId", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (Map.Entry<String, String> day : days(s, c.param("studentId"), c.param("currentmonth")).entrySet()) {
                JSONObject o = new JSONObject(true);
                o.put("signInType", day.getValue());
                o.put("currentsDate", day.getKey());
                out.add(o);
            }
            return out;
        });

        // The teacher's classes.
        s.route("/signInRecord/countClassStudentSignInQty", c -> counts(s, classStudents(s, c), "STUDEND", c.param("currentDate")));
        s.route("/signInRecord/findClassStudentSignInRecord", c -> records(s, classStudents(s, c), "STUDEND", c.param("currentDate")));
        s.route("/signInRecord/findByClassStudentNoSignIn", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : classStudents(s, c)) {
                if (records(s, Arrays.asList(st), "STUDEND", c.param("currentDate")).isEmpty()) {
                    JSONObject o = new JSONObject(true);
                    o.put("peopleName", st.getString("name"));
                    o.put("signInTypeName", "未签到");
                    out.add(o);
                }
            }
            return out;
        });

        // The admin's school, or one class of it (classId "0" is all).
        s.route("/signInRecord/countSchoolStudentSignInQuantity", c -> counts(s, schoolPeople(s, c, "STUDEND"), "STUDEND", c.param("currentDate")));
        s.route("/signInRecord/countSchoolTeacherSignInQuantity", c -> counts(s, schoolPeople(s, c, "TEACHER"), "TEACHER", c.param("currentDate")));
        s.route("/signInRecord/findSchoolPeopleSignInRecord", c -> {
            String type = "TEACHER".equals(c.param("type")) ? "TEACHER" : "STUDEND";
            return s.page(c, records(s, schoolPeople(s, c, type), type, c.param("currentDate")));
        });
    }

    /** The passes of these people (student or teacher rows) on the day, by time, as SignInListEntity.DataBean. */
    private static List<JSONObject> records(BackendServer s, List<JSONObject> people, String type, String day) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : s.table("signInRecord")) {
            if (type.equals(r.getString("peopleType")) && day.equals(r.getString("currentsDate")) && has(people, r.getString("peopleId"))) {
                JSONObject o = new JSONObject(true);
                for (String f : new String[]{"peopleType", "peopleName", "currentsDate", "signInTime", "inOutTypeName",
                        "signInType", "signInTypeName", "temperatureList"}) {
                    o.put(f, r.get(f));
                }
                o.put("imgPath", s.fileUrl(r.getString("imgPath")));
                out.add(o);
            }
        }
        out.sort((a, b) -> a.getString("signInTime").compareTo(b.getString("signInTime")));
        return out;
    }

    private static boolean has(List<JSONObject> people, String id) {
        for (JSONObject p : people) {
            if (BackendServer.same(p.get("id"), id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Head counts of the day: normalPeople signed in, vacatePeople did not but are on an approved
     * leave, beLatePeople the rest.
     */
    private static JSONObject counts(BackendServer s, List<JSONObject> people, String type, String day) {
        int signed = 0;
        int vacate = 0;
        for (JSONObject p : people) {
            if (!records(s, Arrays.asList(p), type, day).isEmpty()) {
                signed++;
            } else if ("STUDEND".equals(type) && onLeave(s, p.getString("id"), day)) {
                vacate++;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("sumUpPeople", people.size());
        o.put("normalPeople", signed);
        o.put("beLatePeople", people.size() - signed - vacate);
        o.put("vacatePeople", vacate);
        return o;
    }

    private static boolean onLeave(BackendServer s, String studentId, String day) {
        for (JSONObject v : s.where("vacateManage", "studentId", studentId)) {
            if (v.getIntValue("status") == 1 && v.getString("beginDate").substring(0, 10).compareTo(day) <= 0
                    && v.getString("endDate").substring(0, 10).compareTo(day) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each day of the month (yyyy-MM) with a pass of the student, and its kind: a pass that isn't
     * NORMAL_ATTENDANCE marks the day; a day with no pass on an approved leave is TAKE_LEAVE.
     */
    private static Map<String, String> days(BackendServer s, String studentId, String month) {
        Map<String, String> days = new TreeMap<>();
        for (JSONObject r : s.where("signInRecord", "peopleId", studentId)) {
            String day = r.getString("currentsDate");
            if ("STUDEND".equals(r.getString("peopleType")) && day.startsWith(month + "-")
                    && (!days.containsKey(day) || !"NORMAL_ATTENDANCE".equals(r.getString("signInType")))) {
                days.put(day, r.getString("signInType"));
            }
        }
        YearMonth ym = YearMonth.parse(month);
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            String day = ym.atDay(d).toString();
            if (!days.containsKey(day) && onLeave(s, studentId, day)) {
                days.put(day, "TAKE_LEAVE");
            }
        }
        return days;
    }

    private static int count(Map<String, String> days, String kind) {
        int n = 0;
        for (String v : days.values()) {
            n += kind.equals(v) ? 1 : 0;
        }
        return n;
    }

    /** The students of the calling teacher's classes. */
    private static List<JSONObject> classStudents(BackendServer s, BackendServer.Call c) {
        JSONObject t = s.first("teacher", "userId", c.userId());
        List<JSONObject> out = new ArrayList<>();
        for (String cls : t == null ? new String[0] : t.getString("classIds").split(",")) {
            out.addAll(s.where("student", "classId", cls));
        }
        return out;
    }

    /** The students or teachers of the caller's school, in the param classId unless it is "0". */
    private static List<JSONObject> schoolPeople(BackendServer s, BackendServer.Call c, String type) {
        String cls = c.param("classId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.where("STUDEND".equals(type) ? "student" : "teacher", "schoolId", c.user.getString("schoolId"))) {
            String in = "STUDEND".equals(type) ? p.getString("classId") : "," + p.getString("classIds") + ",";
            if (cls.isEmpty() || "0".equals(cls) || ("STUDEND".equals(type) ? cls.equals(in) : in.contains("," + cls + ","))) {
                out.add(p);
            }
        }
        return out;
    }
}
