/*
 * Back-end stand-in: camera monitoring. Cameras (table monitoringInformation: areaType 0 in a
 * classroom, areaId a classInfo id; 1 in a public area, areaId a foodCanteenArea id; monitoringType
 * 0 a Hikvision device, 1 an EZ cloud camera), and the grades, classes and areas a user may watch:
 * a teacher their classes (a school admin every class of the school), a parent the children's, a
 * student their own, staff every class of their school. Everyone may watch live; staff and
 * teachers may watch recordings. The device stand-ins (com.hikvision.netsdk, com.videogo) log in
 * through the open path /device/login with the credentials stored here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class Monitor {
    private Monitor() {
    }

    static void register(BackendServer s) {
        s.route("/schGradeInfoApp/findUserGradeList", c -> {
            Set<String> grades = new LinkedHashSet<>();
            for (JSONObject cls : classes(s, c)) {
                grades.add(cls.getString("gradeId"));
            }
            List<JSONObject> out = new ArrayList<>();
            for (String id : grades) {
                JSONObject g = s.find("grade", id);
                if (g != null) {
                    out.add(Safety.copy(g, "id", "name"));
                }
            }
            return out;
        });
        s.route("/schClassInfo/findUserClassList", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject cls : classes(s, c)) {
                if (BackendServer.same(cls.get("gradeId"), c.need("gradeId", "请先选择年级"))) {
                    out.add(Safety.copy(cls, "id", "name"));
                }
            }
            return out;
        });
        s.route("/foodCanteenAreaApp/findSchoolArea", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : areas(s, c)) {
                out.add(Safety.copy(a, "id", "name"));
            }
            return out;
        });

        // The cameras of the area type that the caller may watch, in the area when one is sent; with
        // no area type (personal safety's school page), all the cameras of the school.
        s.route("/monitoringInformation/findMonitoringList", c -> {
            boolean replay = "TEACHER".equals(c.role()) || "PERSONNEL".equals(c.role());
            if (c.param("areaType").isEmpty()) {
                String school = c.param("schoolId").isEmpty() ? c.user.getString("schoolId") : c.param("schoolId");
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject cam : s.select(c, "monitoringInformation")) {
                    if (BackendServer.same(cam.get("schoolId"), school)) {
                        JSONObject o = new JSONObject(new LinkedHashMap<>(cam));
                        JSONObject place = s.find(BackendServer.same(cam.get("areaType"), 0) ? "classInfo" : "foodCanteenArea", cam.getString("areaId"));
                        o.putIfAbsent("areaName", place == null ? "" : place.getString("name"));
                        o.put("viewMonitoring", 1);
                        o.put("viewReplay", replay ? 1 : 0);
                        all.add(o);
                    }
                }
                return s.page(c, all);
            }
            boolean classroom = "0".equals(c.param("areaType"));
            List<JSONObject> places = classroom ? classes(s, c) : areas(s, c);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject cam : s.select(c, "monitoringInformation", "areaType", "areaId")) {
                for (JSONObject place : places) {
                    if (BackendServer.same(place.get("id"), cam.get("areaId"))) {
                        JSONObject o = Safety.copy(cam, "id", "place", "serialNumber", "channelNumber", "ipNumber",
                                "portNumber", "accountNumber", "password", "monitoringType");
                        o.put("areaName", place.getString("name"));
                        o.put("viewMonitoring", 1);
                        o.put("viewReplay", replay ? 1 : 0);
                        out.add(o);
                    }
                }
            }
            Collections.reverse(out);
            return s.page(c, out);
        });

        // What a camera device or the camera cloud answers a login: the camera with these
        // credentials (a Hikvision one by ipNumber, portNumber, accountNumber and password; an EZ
        // one by serialNumber and password, its verify code), or a refusal naming the fault.
        s.open("/device/login");
        s.route("/device/login", c -> {
            JSONObject known = null;
            for (JSONObject cam : s.table("monitoringInformation")) {
                boolean same = c.param("serialNumber").isEmpty()
                        ? BackendServer.same(cam.get("ipNumber"), c.param("ipNumber")) && BackendServer.same(cam.get("portNumber"), c.param("portNumber"))
                        && BackendServer.same(cam.get("accountNumber"), c.param("accountNumber"))
                        : BackendServer.same(cam.get("serialNumber"), c.param("serialNumber"));
                if (same) {
                    known = cam;
                    // The cloud tells an EZ device's cameras without its verify code.
                    boolean cloud = !c.param("serialNumber").isEmpty() && !c.params.containsKey("password");
                    if (cloud || BackendServer.same(cam.get("password"), c.param("password"))) {
                        return Safety.copy(cam, "id", "channelNumber", "serialNumber", "place");
                    }
                }
            }
            throw new Refusal(known == null ? "DEVICE_NOT_EXIST" : "PASSWORD_ERROR");
        });
    }

    /** The classes the caller may watch. */
    static List<JSONObject> classes(BackendServer s, Call c) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject pos = c.user.getJSONObject("positions");
        boolean admin = pos != null && pos.getIntValue("teacherAdminPosition") == 1;
        Set<String> mine = new LinkedHashSet<>();
        if ("TEACHER".equals(c.role())) {
            for (JSONObject t : s.where("teacher", "userId", c.userId())) {
                for (String id : String.valueOf(t.getString("classIds")).split(",")) {
                    mine.add(id.trim());
                }
            }
        } else if ("RELATIVES".equals(c.role())) {
            for (JSONObject st : People.children(s, c.userId())) {
                mine.add(st.getString("classId"));
            }
        } else if ("STUDEND".equals(c.role())) {
            JSONObject st = s.first("student", "userId", c.userId());
            mine.add(st == null ? "" : st.getString("classId"));
        }
        boolean all = admin || "PERSONNEL".equals(c.role());
        for (JSONObject cls : s.table("classInfo")) {
            if (all ? BackendServer.same(cls.get("schoolId"), c.user.get("schoolId")) : mine.contains(cls.getString("id"))) {
                out.add(cls);
            }
        }
        return out;
    }

    /** The areas of the caller's school (those its canteen owners keep). */
    private static List<JSONObject> areas(BackendServer s, Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.table("foodCanteenArea")) {
            JSONObject owner = s.find("sysUser", a.getString("personelId"));
            if (owner != null && BackendServer.same(owner.get("schoolId"), c.user.get("schoolId"))) {
                out.add(a);
            }
        }
        return out;
    }
}
