/*
 * Back-end stand-in: dormitory safety. Buildings (table campusFloorManage: schoolId, name, manageId
 * the dorm keeper's user), rooms (campusSchoolFloorSet: pid the building, floorName, roomName,
 * roomPeopleQty its beds), residents (campusFloorPersonnel: floorSetId the room, studentId), the
 * nightly records the gate devices write (campusFloorPersonnelRecord: studentId, floorSetId,
 * currentsDate, time, status 10 正常 / 1 请假 / 2 未知 / else 异常, descriptions, facePath) and each
 * school's sleep schedule (schoolSleepTime). Room states, bed counts and whether a record was
 * already notified are computed from these rows and the stored conversation cards.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import backend.BackendServer.Call;

final class Dorm {
    private Dorm() {
    }

    static void register(BackendServer s) {
        // The buildings of the caller's school, as NameId.
        s.route("/campusFloorManageApp/findCreatorIdAllCampusFloorManage", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : s.where("campusFloorManage", "schoolId", c.user.getString("schoolId"))) {
                JSONObject o = new JSONObject(true);
                o.put("id", b.getString("id"));
                o.put("name", b.getString("name"));
                out.add(o);
            }
            return out;
        });

        // Abnormal records of the school, newest first; remindStatus 1 while the parent has no notice of it.
        s.route("/campusFloorPersonnelRecordApp/findAllAbnormal", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : newest(s)) {
                JSONObject st = s.find("student", r.getString("studentId"));
                if (r.getIntValue("status") != 10 && st != null && BackendServer.same(st.get("schoolId"), c.user.getString("schoolId"))) {
                    JSONObject o = show(s, r);
                    o.put("remindStatus", notified(s, r, o.getString("creatorId")) ? 0 : 1);
                    out.add(o);
                }
            }
            return s.page(c, out);
        });

        // The records of the caller's children on the day; remindStatus 1 while the keeper has no notice of it.
        s.route("/campusFloorPersonnelRecordApp/findAllCreatorIdAndCurrentsDate", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : People.children(s, c.userId())) {
                for (JSONObject r : s.where("campusFloorPersonnelRecord", "studentId", st.getString("id"))) {
                    if (BackendServer.same(r.get("currentsDate"), c.param("strDate"))) {
                        JSONObject o = show(s, r);
                        o.put("remindStatus", notified(s, r, o.getString("manageId")) ? 0 : 1);
                        out.add(o);
                    }
                }
            }
            return out;
        });

        // The records of one room on the day.
        s.route("/campusFloorPersonnelRecordApp/findAllFloorSetId", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : newest(s)) {
                if (BackendServer.same(r.get("floorSetId"), c.param("floorSetId")) && BackendServer.same(r.get("currentsDate"), c.param("strDate"))) {
                    out.add(show(s, r));
                }
            }
            return out;
        });

        // A building's floors; a room's status is 1 when none of its records that day is abnormal.
        s.route("/campusSchoolFloorSetApp/findAllSchoolFloorSet", c -> floors(s, c, "status", room -> {
            int status = 1;
            for (JSONObject r : s.where("campusFloorPersonnelRecord", "floorSetId", room.getString("id"))) {
                if (BackendServer.same(r.get("currentsDate"), c.param("strDate")) && r.getIntValue("status") != 10) {
                    status = 0;
                }
            }
            return status;
        }));

        // A building's floors; a room's count is its empty beds.
        s.route("/campusSchoolFloorSetApp/findAllRoomPeopleQtyStatus", c -> floors(s, c, "roomPersonnelQtyCount", room -> empty(s, room)));

        // Each building of the school with its beds and empty beds.
        s.route("/campusSchoolFloorSetApp/countRoomPeopleQty", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : s.where("campusFloorManage", "schoolId", c.user.getString("schoolId"))) {
                int beds = 0;
                int empty = 0;
                for (JSONObject room : s.where("campusSchoolFloorSet", "pid", b.getString("id"))) {
                    beds += room.getIntValue("roomPeopleQty");
                    empty += empty(s, room);
                }
                JSONObject sum = new JSONObject(true);
                sum.put("sumRoomPeopleQty", beds);
                sum.put("nullRoomPeopleQty", empty);
                JSONObject o = new JSONObject(true);
                o.put("floorSetId", b.getString("id"));
                o.put("floorSetName", b.getString("name"));
                o.put("sum", sum);
                out.add(o);
            }
            return out;
        });

        s.route("/schInformation/findSchoolIdDate", c -> s.first("schoolSleepTime", "schoolId", c.user.getString("schoolId")));
    }

    /** The floors of the building pid (FloorItem), each room with the field set to what the value gives. */
    private static List<JSONObject> floors(BackendServer s, Call c, String field, ToIntFunction<JSONObject> value) {
        Map<String, JSONObject> floors = new LinkedHashMap<>();
        for (JSONObject room : s.where("campusSchoolFloorSet", "pid", c.need("pid", "请选择宿舍楼"))) {
            JSONObject floor = floors.computeIfAbsent(room.getString("floorName"), k -> {
                JSONObject f = new JSONObject(true);
                f.put("floorName", k);
                f.put("roomList", new JSONArray());
                return f;
            });
            JSONObject o = new JSONObject(true);
            o.put("roomId", room.getString("id"));
            o.put("roomName", room.getString("roomName"));
            o.put(field, value.applyAsInt(room));
            floor.getJSONArray("roomList").add(o);
        }
        return new ArrayList<>(floors.values());
    }

    private static int empty(BackendServer s, JSONObject room) {
        return Math.max(0, room.getIntValue("roomPeopleQty") - s.where("campusFloorPersonnel", "floorSetId", room.getString("id")).size());
    }

    /** All records, newest day and time first. */
    private static List<JSONObject> newest(BackendServer s) {
        List<JSONObject> all = new ArrayList<>(s.table("campusFloorPersonnelRecord"));
        all.sort((a, b) -> (b.getString("currentsDate") + b.getString("time")).compareTo(a.getString("currentsDate") + a.getString("time")));
        return all;
    }

    /** A record as XiaoSheYiChang: the student's names, the room's building, the parent and the keeper. */
    private static JSONObject show(BackendServer s, JSONObject r) {
        JSONObject st = s.find("student", r.getString("studentId"));
        JSONObject cls = st == null ? null : s.find("classInfo", st.getString("classId"));
        JSONObject room = s.find("campusSchoolFloorSet", r.getString("floorSetId"));
        JSONObject building = room == null ? null : s.find("campusFloorManage", room.getString("pid"));
        List<JSONObject> parents = st == null ? new ArrayList<>() : People.parents(s, st);
        String parentId = parents.isEmpty() ? "" : parents.get(0).getString("userId");
        JSONObject o = new JSONObject(true);
        o.put("id", r.getString("id"));
        o.put("creatorId", parentId);
        o.put("manageId", building == null ? "" : building.getString("manageId"));
        o.put("studentName", st == null ? "" : st.getString("name"));
        o.put("className", cls == null ? "" : cls.getString("name"));
        o.put("floorSetName", (building == null ? "" : building.getString("name")) + (room == null ? "" : room.getString("roomName")));
        o.put("facePath", s.fileUrl(r.getString("facePath")));
        o.put("status", r.getIntValue("status"));
        o.put("descriptions", r.getString("descriptions"));
        o.put("strDate", r.getString("currentsDate") + " " + r.getString("time"));
        return o;
    }

    /** Whether the user already has a card about this record (releaseSchMessageRecord, SCHOOL_BUILDING). */
    private static boolean notified(BackendServer s, JSONObject r, String userId) {
        for (JSONObject m : s.where("conversationMessage", "extraData", r.getString("id"))) {
            if ("SCHOOL_BUILDING".equals(m.getString("extraType")) && BackendServer.same(m.get("userId"), userId)) {
                return true;
            }
        }
        return false;
    }
}
