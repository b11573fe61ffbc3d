/*
 * Back-end stand-in: the timetable files of a school (table courseFile; each row's aliFileName is a
 * file the stand-in serves), and the schools the caller belongs to.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Timetable {
    private Timetable() {
    }

    static void register(BackendServer s) {
        // The caller's own school, a teacher's school and the schools of a parent's children, as NameId.
        s.route("/schInformation/findPersonTypeSchoolIdBox", c -> {
            Set<String> ids = new LinkedHashSet<>();
            ids.add(c.user.getString("schoolId"));
            JSONObject t = s.first("teacher", "userId", c.userId());
            if (t != null) {
                ids.add(t.getString("schoolId"));
            }
            for (JSONObject st : People.children(s, c.userId())) {
                ids.add(st.getString("schoolId"));
            }
            List<JSONObject> out = new ArrayList<>();
            for (String id : ids) {
                JSONObject school = s.find("school", id);
                if (school != null) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", id);
                    o.put("name", school.getString("name"));
                    out.add(o);
                }
            }
            return out;
        });

        // A page of the school's files whose name holds the param fileName (a grade's name, or "").
        s.route("/courseFileInformation/findSchoolCourse", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, "courseFile", "schoolId")) {
                if (row.getString("fileName").contains(c.param("fileName"))) {
                    JSONObject o = new JSONObject(new LinkedHashMap<>(row));
                    o.put("formatImage", s.fileUrl(row.getString("formatImage")));
                    o.put("aliFileName", s.fileUrl(row.getString("aliFileName")));
                    out.add(o);
                }
            }
            return s.page(c, out);
        });
    }
}
