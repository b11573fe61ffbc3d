/*
 * Back-end stand-in: hazard prevention. Hazard records (table preventionRecord: status 1 reported,
 * 2 sent on for repair, 0 closed; currentsDate is the day of the last move), the check items a
 * school assigns to its teachers (preventionCheckItem: schoolId, userId, projectName, position),
 * the schools' regions (schoolRegion) and the schools a supervisor oversees (userSchool).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class Prevention {
    private Prevention() {
    }

    static void register(BackendServer s) {
        // The schools the calling teacher is responsible for.
        s.route("/preventionRecord/obtainSchool", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : s.where("teacher", "userId", c.userId())) {
                JSONObject school = s.find("school", t.getString("schoolId"));
                if (school != null) {
                    out.add(school(s, school));
                }
            }
            return out;
        });

        // The caller's check items in the school.
        s.route("/preventionCheckItemSet/findCheckItem", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject item : s.where("preventionCheckItem", "schoolId", c.param("schoolId"))) {
                if (BackendServer.same(item.get("userId"), c.userId())) {
                    out.add(Safety.copy(item, "id", "projectName", "position"));
                }
            }
            return s.page(c, out);
        });

        // Per teacher with check items in the school: items assigned, and hazards reported that day.
        s.route("/preventionRecord/countRecord", c -> {
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (JSONObject item : s.where("preventionCheckItem", "schoolId", c.param("schoolId"))) {
                JSONObject row = rows.computeIfAbsent(item.getString("userId"), id -> {
                    JSONObject o = new JSONObject(true);
                    JSONObject u = s.find("sysUser", id);
                    o.put("suserName", u == null ? "" : u.getString("username"));
                    o.put("itemSum", 0);
                    o.put("checkSum", 0);
                    for (JSONObject r : s.where("preventionRecord", "creatorId", id)) {
                        if (BackendServer.same(r.get("schoolId"), c.param("schoolId"))
                                && r.getString("createTime").startsWith(c.param("createDate"))) {
                            o.put("checkSum", o.getIntValue("checkSum") + 1);
                        }
                    }
                    return o;
                });
                row.put("itemSum", row.getIntValue("itemSum") + 1);
            }
            return new ArrayList<>(rows.values());
        });

        // A school's records, by status and by the day of their last move.
        s.route("/preventionRecord/findschoolPrevention", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : s.select(c, "preventionRecord", "schoolId", "status", "currentsDate")) {
                out.add(s.show(c, "preventionRecord", r));
            }
            return s.page(c, out);
        });
        s.view("preventionRecord", (c, r) -> {
            JSONObject o = new JSONObject(new LinkedHashMap<>(r));
            for (String f : new String[]{"dangerImages", "dangerVideos", "solveImages", "solveVideos"}) {
                JSONArray urls = new JSONArray();
                for (String name : r.getString(f) == null ? new String[0] : r.getString(f).split(",")) {
                    if (!name.trim().isEmpty()) {
                        urls.add(s.fileUrl(name.trim()));
                    }
                }
                o.put(f + "UrlList", urls);
            }
            // Teachers of the school review reported records.
            int review = r.getIntValue("status") == 1 && "TEACHER".equals(c.role())
                    && s.first("teacher", "userId", c.userId()) != null
                    && BackendServer.same(s.first("teacher", "userId", c.userId()).get("schoolId"), r.get("schoolId")) ? 1 : 0;
            o.put("viewTransit", review);
            o.put("viewReport", review);
            return o;
        });

        // A hazard the calling teacher reports for their school.
        s.route("/preventionRecord/savePreventionRecord", c -> {
            JSONObject t = s.first("teacher", "userId", c.userId());
            if (t == null) {
                throw new Refusal("未获取到负责的学校信息");
            }
            JSONObject r = new JSONObject(true);
            r.put("schoolId", t.getString("schoolId"));
            r.put("projectNo", "YH" + BackendServer.today().replace("-", "") + s.newId());
            r.put("projectName", c.need("projectName", "请输入隐患项目"));
            r.put("position", c.need("position", "请输入所在位置"));
            r.put("urgency", c.need("urgency", "请选择紧急度"));
            r.put("dangerDescription", c.need("dangerDescription", "请输入具体描述"));
            for (String f : new String[]{"dangerImages", "dangerVideos", "dangerVideoSizes"}) {
                r.put(f, c.param(f));
            }
            r.put("status", 1);
            r.put("receiverId", c.userId());
            r.put("receiverName", c.user.getString("username"));
            r.put("creatorId", c.userId());
            r.put("createTime", BackendServer.now());
            r.put("currentsDate", BackendServer.today());
            s.insert("preventionRecord", r);
            return null;
        });

        // A reviewer passes (0) or sends on (2) a reported record.
        s.route("/preventionRecord/updateStatus", c -> {
            JSONObject r = s.find("preventionRecord", c.param("id"));
            if (r == null) {
                throw new Refusal("记录不存在");
            }
            if (r.getIntValue("status") != 1) {
                throw new Refusal("该隐患已处理");
            }
            String status = c.need("status", "缺少状态");
            if (!"0".equals(status) && !"2".equals(status)) {
                throw new Refusal("状态错误");
            }
            r.put("status", Integer.parseInt(status));
            r.put("reportDescription", c.param("reportDescription"));
            r.put("currentsDate", BackendServer.today());
            return null;
        });

        // The school admin closes a repair.
        s.route("/preventionRecord/saveDangerSolveInfo", c -> {
            JSONObject pos = c.user.getJSONObject("positions");
            if (pos == null || pos.getIntValue("teacherAdminPosition") != 1) {
                throw new Refusal("无权处理");
            }
            JSONObject r = s.first("preventionRecord", "projectNo", c.need("projectNo", "缺少隐患编号"));
            if (r == null) {
                throw new Refusal("记录不存在");
            }
            r.put("solveDescription", c.need("solveDescription", "请输入具体描述"));
            for (String f : new String[]{"solveImages", "solveVideos", "solveVideoSizes"}) {
                r.put(f, c.param(f));
            }
            r.put("status", 0);
            r.put("solvePersonnelId", c.userId());
            r.put("solvePersonnelName", c.user.getString("username"));
            r.put("solveDateTime", BackendServer.now());
            r.put("currentsDate", BackendServer.today());
            return null;
        });

        // The supervisor's schools as a province / city / area tree.
        s.route("/preventionRecord/findSuperviseAllSchool", c -> {
            Map<String, JSONObject> provinces = new LinkedHashMap<>();
            for (JSONObject school : supervised(s, c)) {
                JSONObject reg = s.first("schoolRegion", "schoolId", school.getString("id"));
                if (reg == null) {
                    continue;
                }
                JSONObject p = node(provinces, reg, "province", "cityMapList");
                JSONObject city = node(children(p, "cityMapList"), reg, "city", "areaMapList");
                node(children(city, "areaMapList"), reg, "area", null);
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : provinces.values()) {
                out.add(tree(p));
            }
            return out;
        });

        // Hazards reported and closed that day in the supervisor's schools.
        s.route("/preventionRecord/totalAllSchoolQty", c -> {
            JSONObject o = new JSONObject(true);
            int danger = 0;
            int solve = 0;
            for (JSONObject school : supervised(s, c)) {
                for (JSONObject r : s.where("preventionRecord", "schoolId", school.getString("id"))) {
                    danger += r.getString("createTime").startsWith(c.param("currentsDate")) ? 1 : 0;
                    solve += r.getIntValue("status") == 0 && BackendServer.same(r.get("currentsDate"), c.param("currentsDate")) ? 1 : 0;
                }
            }
            o.put("dangerQty", danger);
            o.put("solveQty", solve);
            return o;
        });

        // The supervisor's schools in the city and area ("" or null: any), with their counts.
        s.route("/preventionRecord/totalSchoolQty", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject school : supervised(s, c)) {
                JSONObject reg = s.first("schoolRegion", "schoolId", school.getString("id"));
                if (matches(reg, "cityCode", c.param("cityCode")) && matches(reg, "areaCode", c.param("areaCode"))) {
                    out.add(school(s, school));
                }
            }
            return s.page(c, out);
        });

        s.route("/preventionRecord/findSchoolName", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject school : supervised(s, c)) {
                if (school.getString("name").contains(c.need("schoolName", "请输入学校名称"))) {
                    out.add(school(s, school));
                }
            }
            return out;
        });
    }

    /** The school as ShuangChongYuFangSchool: open hazards and closed ones. */
    private static JSONObject school(BackendServer s, JSONObject school) {
        JSONObject o = new JSONObject(true);
        o.put("schoolId", school.getString("id"));
        o.put("schoolName", school.getString("name"));
        int danger = 0;
        int solve = 0;
        for (JSONObject r : s.where("preventionRecord", "schoolId", school.getString("id"))) {
            danger++;
            solve += r.getIntValue("status") == 0 ? 1 : 0;
        }
        o.put("dangerQty", danger);
        o.put("solveQty", solve);
        return o;
    }

    /** The schools linked to the caller (userSchool), for a hazard-prevention supervisor only. */
    private static List<JSONObject> supervised(BackendServer s, Call c) {
        JSONObject pos = c.user.getJSONObject("positions");
        if (pos == null || pos.getIntValue("shuangChongYuFangPosition") != 1) {
            throw new Refusal("无权查看");
        }
        return People.linkedSchools(s, c);
    }

    private static boolean matches(JSONObject reg, String field, String want) {
        return want.isEmpty() || "null".equals(want) || reg != null && BackendServer.same(reg.get(field), want);
    }

    private static JSONObject node(Map<String, JSONObject> level, JSONObject reg, String kind, String childList) {
        return level.computeIfAbsent(reg.getString(kind + "Code"), code -> {
            JSONObject o = new JSONObject(true);
            o.put(kind + "Code", code);
            o.put(kind + "Name", reg.getString(kind + "Name"));
            if (childList != null) {
                o.put(childList, new LinkedHashMap<String, JSONObject>());
            }
            return o;
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> children(JSONObject node, String list) {
        return (Map<String, JSONObject>) node.get(list);
    }

    /** The node with its child maps turned into lists. */
    private static JSONObject tree(JSONObject node) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> e : node.entrySet()) {
            if (e.getValue() instanceof Map) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject child : children(node, e.getKey()).values()) {
                    list.add(tree(child));
                }
                o.put(e.getKey(), list);
            } else {
                o.put(e.getKey(), e.getValue());
            }
        }
        return o;
    }
}
