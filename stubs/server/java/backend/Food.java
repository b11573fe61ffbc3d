/*
 * Back-end stand-in: food safety. Canteens (table foodCanteen, ownerId the canteen owner's user),
 * the menu (foodRecipeRecord: a dish of a meal, foodType a foodMealType code, on a canteen's day),
 * the owner's inspection areas (foodCanteenArea), the daily checks (foodInspectionRecord, their
 * type the area's), canteen staff (personnel rows with a canteenId), device temperature readings
 * (foodTemperatureRecord) and the school's switches (foodSafetySetting). Warnings are computed
 * from these rows and today's date.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class Food {
    /** The switches of ShiPinAnQuanSetting, all sent on each save. */
    private static final String[] FLAGS = {"foodInspection", "canteenHygiene", "disinfection", "staffDaily",
            "temperatureWarning", "dailyWarning", "healthWarning", "disinfectionWarning", "qualificationWarning",
            "realTimeMonitoring", "inspectionReport", "temperatureRecord", "personnel", "foodIngredientsWarning"};
    /** Check types, their names and the owner's switch of each tile. */
    private static final String[][] TYPES = {{"FOOD_INGREDIENTS", "食材检查", "foodInspection"},
            {"CANTEEN_HYGIENC", "食堂卫生", "canteenHygiene"}, {"DISINFECT", "消毒情况", "disinfection"},
            {"PERSONNEL", "员工日常", "personnel"}};
    /** A reading at or above this is abnormal. */
    private static final double FEVER = 37.3;

    private Food() {
    }

    static void register(BackendServer s) {
        // The owner's canteens; everyone else sees the canteens of the user's school.
        s.route("/foodCanteenApp/findUserfoodCanteen", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : canteens(s, c)) {
                JSONObject o = new JSONObject(true);
                o.put("name", st.getString("name"));
                o.put("code", st.getString("id"));
                out.add(o);
            }
            return out;
        });
        s.findOne("/foodCanteenApp/findOneCanteen", "foodCanteen");
        s.view("foodCanteen", (c, st) -> {
            JSONObject o = new JSONObject(new LinkedHashMap<>(st));
            for (String f : new String[]{"businessLicenseImage", "foodBusinessLicenseImage", "billboardImage"}) {
                o.put(f, s.fileUrl(st.getString(f)));
            }
            o.put("foodSafetyTestReportImageList", urls(s, st.getString("foodSafetyTestReportImage")));
            o.put("strDate", st.getString("contractExpirationTime"));
            return o;
        });
        // Suppliers of the school's canteens whose contract has expired.
        s.route("/foodCanteenApp/findBySchoolIdCanteenBeOverdue", c -> s.showAll(c, "foodCanteen", expiredCanteens(s, c)));

        registerMenu(s);
        registerAreas(s);
        registerChecks(s);
        registerStaff(s);

        // A day's readings of a canteen's staff; id is the staff's, so a row opens the staff info.
        s.route("/foodPersonTemperatureRecorApp/findAllTemperatureRecord", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : s.select(c, "foodTemperatureRecord", "canteenId", "currentsDate")) {
                JSONObject staff = s.find("personnel", t.getString("personnelId"));
                JSONObject o = new JSONObject(true);
                o.put("id", t.getString("personnelId"));
                o.put("personelName", staff == null ? "" : staff.getString("name"));
                o.put("personelImage", staff == null ? "" : s.fileUrl(staff.getString("facePath")));
                o.put("temperature", t.getString("temperature"));
                o.put("status", fever(t) ? 1 : 0);
                o.put("strDate", t.getString("currentsDate") + " " + t.getString("time"));
                out.add(o);
            }
            return s.page(c, out);
        });
        s.route("/foodPersonTemperatureRecorApp/findTemperatureStatus", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : fevers(s, c, c.param("currentsDate"))) {
                JSONObject staff = s.find("personnel", t.getString("personnelId"));
                JSONObject st = s.find("foodCanteen", t.getString("canteenId"));
                JSONObject o = new JSONObject(true);
                o.put("describes", (staff == null ? "" : staff.getString("name")) + "体温异常");
                o.put("temperature", t.getString("temperature"));
                o.put("contactNumber", staff == null ? "" : staff.getString("contactNumber"));
                o.put("regionName", st == null ? "" : st.getString("name"));
                o.put("personelImage", staff == null ? "" : s.fileUrl(staff.getString("facePath")));
                o.put("strDate", t.getString("currentsDate") + " " + t.getString("time"));
                out.add(o);
            }
            return out;
        });

        // The school's switches, as ShiPinAnQuanSetting; null when the school has none.
        s.route("/settingManagement/findByFoodSafetySettings", c -> settings(s, c));
        s.route("/settingManagement/saveFoodSafetySettings", c -> {
            JSONObject row = settings(s, c);
            if (row == null) {
                row = new JSONObject(true);
                row.put("schoolId", c.user.getString("schoolId"));
                s.insert("foodSafetySetting", row);
            }
            for (String f : FLAGS) {
                if (!c.param(f).isEmpty()) {
                    row.put(f, Integer.parseInt(c.param(f)));
                }
            }
            return null;
        });
    }

    private static void registerMenu(BackendServer s) {
        // Every meal of the canteen's day with its dishes, empty meals included.
        s.route("/foodRecipeRecordApp/findAllRecipeRecord", c -> {
            List<JSONObject> dishes = s.select(c, "foodRecipeRecord", "canteenId", "currentsDate");
            Collections.reverse(dishes);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject meal : s.table("foodMealType")) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject d : dishes) {
                    if (BackendServer.same(d.get("foodType"), meal.get("code"))) {
                        list.add(dish(s, d));
                    }
                }
                JSONObject o = new JSONObject(true);
                o.put("code", meal.getIntValue("code"));
                o.put("name", meal.getString("name"));
                o.put("areaList", list);
                out.add(o);
            }
            return out;
        });
        // The dishes ever served whose name holds the text, the newest record of each name.
        s.route("/foodRecipeRecordApp/findByFoodNameLike", c -> {
            Map<String, JSONObject> byName = new LinkedHashMap<>();
            for (JSONObject d : s.select(c, "foodRecipeRecord")) {
                if (d.getString("foodName").contains(c.param("foodName")) && !byName.containsKey(d.getString("foodName"))) {
                    byName.put(d.getString("foodName"), dish(s, d));
                }
            }
            return s.page(c, new ArrayList<>(byName.values()));
        });
        s.route("/foodRecipeRecordApp/saveRecipeRecord", c -> {
            JSONObject st = s.find("foodCanteen", c.need("canteenId", "请选择食堂"));
            if (st == null || !BackendServer.same(st.get("ownerId"), c.userId())) {
                throw new Refusal("您不是该食堂的负责人");
            }
            if (c.need("currentsDate", "请选择日期").compareTo(BackendServer.today()) < 0) {
                throw new Refusal("只能编辑今天及以后的食谱");
            }
            JSONObject row = new JSONObject(true);
            for (String f : new String[]{"canteenId", "currentsDate", "foodType", "foodName", "foodMoney", "foodImage"}) {
                row.put(f, c.need(f, "请填写完整的菜品信息"));
            }
            row.put("createTime", BackendServer.now());
            return dish(s, s.insert("foodRecipeRecord", row));
        });
        s.delete("/foodRecipeRecordApp/deleteRecipeRecord", "foodRecipeRecord");
    }

    private static JSONObject dish(BackendServer s, JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.put("foodId", d.getString("id"));
        o.put("foodName", d.getString("foodName"));
        o.put("foodMoney", d.getDoubleValue("foodMoney"));
        o.put("foodImage", d.getString("foodImage"));
        o.put("foodImageUrl", s.fileUrl(d.getString("foodImage")));
        return o;
    }

    private static void registerAreas(BackendServer s) {
        // The caller's areas grouped by check type (one type when inspectType is sent).
        s.route("/foodCanteenAreaApp/findPersonelIdArea", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (String[] type : TYPES) {
                if (!c.param("inspectType").isEmpty() && !type[0].equals(c.param("inspectType"))) {
                    continue;
                }
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : s.where("foodCanteenArea", "personelId", c.userId())) {
                    if (type[0].equals(a.getString("inspectType"))) {
                        JSONObject item = new JSONObject(true);
                        item.put("areaId", a.getString("id"));
                        item.put("areaName", a.getString("name"));
                        list.add(item);
                    }
                }
                JSONObject o = new JSONObject(true);
                o.put("code", type[0]);
                o.put("name", type[1]);
                o.put("areaList", list);
                out.add(o);
            }
            return out;
        });
        s.route("/foodCanteenAreaApp/saveArea", c -> {
            JSONObject row = new JSONObject(true);
            row.put("personelId", c.userId());
            row.put("inspectType", c.need("inspectType", "请选择检查类目"));
            row.put("inspectDate", c.need("inspectDate", "请设置检查时间"));
            row.put("name", c.need("name", "请输入区域名称"));
            return s.show(c, "foodCanteenArea", s.insert("foodCanteenArea", row));
        });
        s.findOne("/foodCanteenAreaApp/findOnedArea", "foodCanteenArea");
        s.view("foodCanteenArea", (c, a) -> {
            JSONObject u = s.find("sysUser", a.getString("personelId"));
            JSONObject o = new JSONObject(new LinkedHashMap<>(a));
            o.put("personelName", u == null ? "" : u.getString("username"));
            o.put("contactNumber", u == null ? "" : u.getString("telephone"));
            o.put("inspectTypeName", typeName(a.getString("inspectType")));
            return o;
        });
        s.delete("/foodCanteenAreaApp/deletedArea", "foodCanteenArea");
    }

    private static void registerChecks(BackendServer s) {
        // Per owned canteen, each tile's switch and whether today's check of that type is done.
        s.route("/foodInspectionRecord/findInspectStatus", c -> {
            JSONObject set = settings(s, c);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : canteens(s, c)) {
                List<JSONObject> map = new ArrayList<>();
                for (String[] type : TYPES) {
                    JSONObject m = new JSONObject(true);
                    m.put("code", type[0]);
                    m.put("enable", set == null ? 0 : set.getIntValue(type[2]));
                    m.put("status", checks(s, st.getString("id"), BackendServer.today(), type[0], null).isEmpty() ? 0 : 1);
                    map.add(m);
                }
                JSONObject o = new JSONObject(true);
                o.put("canId", st.getString("id"));
                o.put("canName", st.getString("name"));
                o.put("map", map);
                out.add(o);
            }
            return out;
        });
        // A new check is today's, of its area's type; a correction keeps its day, and only today's may change.
        s.route("/foodInspectionRecord/saveInspectionRecord", c -> {
            JSONObject row = c.param("id").isEmpty() ? null : s.find("foodInspectionRecord", c.param("id"));
            if (row != null && !BackendServer.today().equals(row.getString("currentsDate"))) {
                throw new Refusal("您只能编辑当日的报告");
            }
            JSONObject area = s.find("foodCanteenArea", c.need("areaId", "请选择区域"));
            if (area == null) {
                throw new Refusal("区域不存在");
            }
            String status = c.need("status", "请选择是否合格");
            if (row == null) {
                JSONObject st = s.find("foodCanteen", c.need("canteenId", "请选择食堂"));
                if (st == null || !BackendServer.same(st.get("ownerId"), c.userId())) {
                    throw new Refusal("您不是该食堂的负责人");
                }
                row = new JSONObject(true);
                row.put("canteenId", st.getString("id"));
                row.put("creatorId", c.userId());
                row.put("currentsDate", BackendServer.today());
                row.put("createTime", BackendServer.now());
                s.insert("foodInspectionRecord", row);
            }
            row.put("areaId", area.getString("id"));
            row.put("inspectType", area.getString("inspectType"));
            row.put("status", Integer.parseInt(status));
            row.put("remarks", c.param("remarks"));
            row.put("inspectImage", c.param("inspectImage"));
            row.put("inspectVideo", c.param("inspectVideo"));
            row.put("inspectVideoSize", c.param("inspectVideoSize"));
            JSONObject data = new JSONObject(true);
            data.put("id", row.getString("id"));
            return data;
        });
        s.findOne("/foodInspectionRecord/findOneInspectionRecord", "foodInspectionRecord");
        s.view("foodInspectionRecord", (c, r) -> {
            JSONObject area = s.find("foodCanteenArea", r.getString("areaId"));
            JSONObject u = s.find("sysUser", r.getString("creatorId"));
            List<String> images = names(r.getString("inspectImage"));
            List<String> videos = names(r.getString("inspectVideo"));
            JSONObject o = new JSONObject(true);
            for (String f : new String[]{"id", "canteenId", "areaId", "inspectType", "remarks", "status", "currentsDate"}) {
                o.put(f, r.get(f));
            }
            o.put("areaName", area == null ? "" : area.getString("name"));
            o.put("personelName", u == null ? "" : u.getString("username"));
            o.put("contactNumber", u == null ? "" : u.getString("telephone"));
            o.put("strDate", r.getString("createTime"));
            o.put("inspectImage", images.isEmpty() ? "" : s.fileUrl(images.get(0)));
            o.put("inspectImageList", images);
            o.put("inspectImageUrlList", urls(s, r.getString("inspectImage")));
            o.put("inspectVideoList", videos);
            o.put("inspectVideoUrlList", urls(s, r.getString("inspectVideo")));
            o.put("inspectVideoSizeList", names(r.getString("inspectVideoSize")));
            return o;
        });
        // With no canteenId (a page may ask before its canteen list is back), the school's canteens answer.
        s.route("/foodInspectionRecord/findAllInspectionRecord", c -> s.page(c, s.showAll(c, "foodInspectionRecord",
                checks(s, c, c.param("canteenId"), c.param("currentsDate"), c.param("inspectType"), null))));
        s.delete("/foodInspectionRecord/deleteInspectionRecord", "foodInspectionRecord");
        // The failed checks of a type on a day in the school's canteens.
        s.route("/foodInspectionRecord/findInspectTypeEarlyWarning", c -> s.showAll(c, "foodInspectionRecord",
                failed(s, c, c.param("currentsDate"), c.param("inspectType"))));

        // Today's counts of each warning, with the switch of each (staus 1 on).
        s.route("/foodInspectionRecord/WarningStatistics", c -> {
            JSONObject set = settings(s, c);
            String today = BackendServer.today();
            Object[][] warnings = {{"temperature", "temperatureWarning", fevers(s, c, today).size()},
                    {"daily", "dailyWarning", failed(s, c, today, "PERSONNEL").size()},
                    {"healthCertificate", "healthWarning", overdueStaff(s, c).size()},
                    {"disinfect", "disinfectionWarning", failed(s, c, today, "DISINFECT").size()},
                    {"foodIngredients", "foodIngredientsWarning", failed(s, c, today, "FOOD_INGREDIENTS").size()},
                    {"qualifications", "qualificationWarning", expiredCanteens(s, c).size()}};
            List<JSONObject> out = new ArrayList<>();
            for (Object[] w : warnings) {
                JSONObject o = new JSONObject(true);
                o.put("code", w[0]);
                o.put("staus", set == null ? 0 : set.getIntValue((String) w[1]));
                o.put("count", w[2]);
                out.add(o);
            }
            return out;
        });
    }

    private static void registerStaff(BackendServer s) {
        s.route("/foodCanteenStaffApp/findAllCanteenStaff", c -> staff(s, s.page(c, s.select(c, "personnel", "canteenId"))));
        // With no id (the add form asks too) there is no one to show.
        s.route("/foodCanteenStaffApp/findOneCanteenStaff", c -> {
            if (c.param("id").isEmpty()) {
                return null;
            }
            JSONObject row = s.find("personnel", c.param("id"));
            if (row == null) {
                throw new Refusal("记录不存在");
            }
            return staff(s, Collections.singletonList(row)).get(0);
        });
        s.route("/foodCanteenStaffApp/saveCanteenStaff", c -> {
            JSONObject st = s.find("foodCanteen", c.need("canteenId", "请选择所属食堂"));
            if (st == null || !BackendServer.same(st.get("ownerId"), c.userId())) {
                throw new Refusal("您不是该食堂的负责人");
            }
            JSONObject row = c.param("id").isEmpty() ? null : s.find("personnel", c.param("id"));
            if (row == null) {
                row = new JSONObject(true);
                row.put("schoolId", st.getString("schoolId"));
                row.put("faceStatus", 0);
                s.insert("personnel", row);
            }
            for (String f : new String[]{"name", "contactNumber", "position", "gender", "age", "canteenId",
                    "entryTime", "contractEndTime", "physicalExaTime", "physicalExaReportImage"}) {
                row.put(f, c.need(f, "请填写完整的人员信息"));
            }
            row.put("telephone", row.getString("contactNumber"));
            return null;
        });
        s.delete("/foodCanteenStaffApp/deleteCanteenStaff", "personnel");
        // Staff of the school's canteens whose health exam date is past.
        s.route("/foodCanteenStaffApp/findAlPhysicalExaTimeBeOverdue", c -> staff(s, overdueStaff(s, c)));
    }

    /** Canteen staff as YuanGongItem and JianKangZhengYuJing (physicalExaStatus 0: exam overdue). */
    private static List<JSONObject> staff(BackendServer s, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : rows) {
            JSONObject st = s.find("foodCanteen", p.getString("canteenId"));
            JSONObject o = new JSONObject(new LinkedHashMap<>(p));
            o.put("canteenName", st == null ? "" : st.getString("name"));
            o.put("image", s.fileUrl(p.getString("facePath")));
            o.put("physicalExaStatus", overdue(p) ? 0 : 1);
            o.put("physicalExaReportImageUrl", s.fileUrl(p.getString("physicalExaReportImage")));
            o.put("strDate", p.getString("physicalExaTime"));
            out.add(o);
        }
        return out;
    }

    /** The caller's canteens: the ones it owns as owner (position 1), else its school's. */
    private static List<JSONObject> canteens(BackendServer s, Call c) {
        JSONObject pos = c.user.getJSONObject("positions");
        boolean owner = "TEACHER".equals(c.role()) && pos != null && pos.getIntValue("userPosition") == 1;
        return owner ? s.where("foodCanteen", "ownerId", c.userId()) : s.where("foodCanteen", "schoolId", c.user.getString("schoolId"));
    }

    private static JSONObject settings(BackendServer s, Call c) {
        return s.first("foodSafetySetting", "schoolId", c.user.getString("schoolId"));
    }

    /** Checks of the canteen on the day, of the type when given, of the status when given; newest first. */
    private static List<JSONObject> checks(BackendServer s, String canteenId, String day, String type, Integer status) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : s.where("foodInspectionRecord", "canteenId", canteenId)) {
            if (day.equals(r.getString("currentsDate")) && (type == null || type.isEmpty() || type.equals(r.getString("inspectType")))
                    && (status == null || status == r.getIntValue("status"))) {
                out.add(0, r);
            }
        }
        return out;
    }

    /** As above for the canteen when given, else for each of the caller's school's canteens. */
    private static List<JSONObject> checks(BackendServer s, Call c, String canteenId, String day, String type, Integer status) {
        if (!canteenId.isEmpty()) {
            return checks(s, canteenId, day, type, status);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : s.where("foodCanteen", "schoolId", c.user.getString("schoolId"))) {
            out.addAll(checks(s, st.getString("id"), day, type, status));
        }
        return out;
    }

    private static List<JSONObject> failed(BackendServer s, Call c, String day, String type) {
        return checks(s, c, "", day, type, 0);
    }

    private static boolean fever(JSONObject t) {
        return t.getDoubleValue("temperature") >= FEVER;
    }

    private static List<JSONObject> fevers(BackendServer s, Call c, String day) {
        Set<String> mine = ids(s.where("foodCanteen", "schoolId", c.user.getString("schoolId")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.where("foodTemperatureRecord", "currentsDate", day)) {
            if (fever(t) && mine.contains(t.getString("canteenId"))) {
                out.add(t);
            }
        }
        return out;
    }

    private static boolean overdue(JSONObject p) {
        String exam = p.getString("physicalExaTime");
        return exam != null && !exam.isEmpty() && exam.compareTo(BackendServer.today()) < 0;
    }

    private static List<JSONObject> overdueStaff(BackendServer s, Call c) {
        Set<String> mine = ids(s.where("foodCanteen", "schoolId", c.user.getString("schoolId")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.table("personnel")) {
            if (mine.contains(p.getString("canteenId")) && overdue(p)) {
                out.add(p);
            }
        }
        return out;
    }

    private static List<JSONObject> expiredCanteens(BackendServer s, Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : s.where("foodCanteen", "schoolId", c.user.getString("schoolId"))) {
            String end = st.getString("contractExpirationTime");
            if (end != null && !end.isEmpty() && end.compareTo(BackendServer.today()) < 0) {
                out.add(st);
            }
        }
        return out;
    }

    private static Set<String> ids(List<JSONObject> rows) {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject r : rows) {
            out.add(r.getString("id"));
        }
        return out;
    }

    private static String typeName(String code) {
        for (String[] type : TYPES) {
            if (type[0].equals(code)) {
                return type[1];
            }
        }
        return null;
    }

    /** Removes a picture or a video (with its size) from a check record. */
    static void removeFile(JSONObject row, String name) {
        List<String> videos = names(row.getString("inspectVideo"));
        List<String> sizes = names(row.getString("inspectVideoSize"));
        int v = videos.indexOf(name);
        if (v >= 0) {
            videos.remove(v);
            if (v < sizes.size()) {
                sizes.remove(v);
            }
        }
        List<String> images = names(row.getString("inspectImage"));
        images.remove(name);
        row.put("inspectImage", String.join(",", images));
        row.put("inspectVideo", String.join(",", videos));
        row.put("inspectVideoSize", String.join(",", sizes));
    }

    /** The names of a comma-separated list. */
    private static List<String> names(String list) {
        List<String> out = new ArrayList<>();
        for (String n : list == null ? new String[0] : list.split(",")) {
            if (!n.trim().isEmpty()) {
                out.add(n.trim());
            }
        }
        return out;
    }

    private static List<String> urls(BackendServer s, String list) {
        List<String> out = new ArrayList<>();
        for (String n : names(list)) {
            out.add(s.fileUrl(n));
        }
        return out;
    }
}
