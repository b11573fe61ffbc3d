/*
 * Back-end stand-in: the home screen's menu and lower part for the caller's role, the newest app
 * version, and the mine tab's counts of the caller's orders.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Home {
    private Home() {
    }

    static void register(BackendServer s) {
        s.route("/homeImage/findAllHomePageIcon", c -> {
            // The role's home grid (status "1"), then its menus that only MORE lists (status "2").
            List<JSONObject> out = new ArrayList<>();
            JSONObject menu = s.first("roleMenu", "userType", c.role());
            String[][] parts = menu == null ? new String[0][] : new String[][]{
                    {menu.getString("codes"), "1"}, {menu.getString("moreCodes"), "2"}};
            for (String[] part : parts) {
                for (String code : part[0] == null ? new String[0] : part[0].split(",")) {
                    JSONObject item = s.first("menuItem", "code", code.trim());
                    if (item != null) {
                        JSONObject o = new JSONObject(true);
                        o.put("code", item.getString("code"));
                        o.put("name", item.getString("name"));
                        o.put("image", s.fileUrl(item.getString("image")));
                        o.put("status", part[1]);
                        o.put("menuType", item.getString("menuType"));
                        out.add(o);
                    }
                }
            }
            return out;
        });

        // The role's rows; a sign card (layoutId 2) carries today's sign-ins of the caller's children.
        s.route("/homeImage/findHomePageLowerPart", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.where("lowerPart", "userType", c.role())) {
                JSONObject o = new JSONObject(true);
                o.put("layoutId", row.getIntValue("layoutId"));
                o.put("code", row.getString("code"));
                o.put("name", row.getString("name"));
                o.put("image", s.fileUrl(row.getString("image")));
                if (row.getIntValue("layoutId") == 2) {
                    o.put("jsonData", JSON.toJSONString(todaySignIns(s, c.userId())));
                }
                out.add(o);
            }
            return out;
        });

        s.open("/appVersion/findNewest");
        // The version with the highest versionCode, as VersionDetail; null when there is none.
        s.route("/appVersion/findNewest", c -> {
            JSONObject newest = null;
            for (JSONObject v : s.table("appVersion")) {
                if (newest == null || v.getIntValue("versionCode") > newest.getIntValue("versionCode")) {
                    newest = v;
                }
            }
            if (newest == null) {
                return null;
            }
            JSONObject o = new JSONObject(true);
            o.put("versionCode", newest.getIntValue("versionCode"));
            o.put("versonName", newest.getString("versonName"));
            o.put("content", newest.getString("content"));
            o.put("downloadUrl", s.fileUrl(newest.getString("downloadUrl")));
            o.put("cancelable", newest.getBooleanValue("cancelable"));
            return o;
        });

        s.route("/paymentOrder/OrderConsultingCount", c -> orderCounts(s, c, "PSYCHOLOGY_CONSULTING", "dzf", "dzx", "ywc", "jrzx"));
        s.route("/paymentOrder/OrderTestCount", c -> orderCounts(s, c, "PSYCHOLOGY_TEST", "dzf", "dcs", "ywc"));
    }

    /**
     * Counts of the caller's orders (the wallet's table treasuryOrder) of this orderType by status
     * (0 unpaid, 2 paid and waiting, 3 done) under the given keys; a counsellor (position 1) counts
     * the orders of its own services instead, with today's bookings as jrzx.
     */
    private static JSONObject orderCounts(BackendServer s, BackendServer.Call c, String orderType, String... keys) {
        JSONObject pos = c.user.getJSONObject("positions");
        boolean counsellor = pos != null && pos.getIntValue("xinLiShuDaoPosition") == 1;
        JSONObject out = new JSONObject(true);
        for (String k : keys) {
            out.put(k, 0);
        }
        for (JSONObject row : s.where("treasuryOrder", "orderType", orderType)) {
            JSONObject o = Counsel.order(s, row);
            boolean mine = BackendServer.same(counsellor ? o.get("consultantId") : row.get("creatorId"), c.userId());
            int status = row.getIntValue("status");
            if (!mine || status == 1) {
                continue;
            }
            String key = keys[status == 0 ? 0 : status == 2 ? 1 : 2];
            out.put(key, out.getIntValue(key) + 1);
            if (counsellor && status == 2 && o.getIntValue("timeStatus") == 2 && BackendServer.today().equals(o.getString("timeCurrentsDate"))) {
                out.put("jrzx", out.getIntValue("jrzx") + 1);
            }
        }
        return out;
    }

    /** Today's signInRecord rows of the user's children. */
    private static JSONArray todaySignIns(BackendServer s, String userId) {
        JSONArray out = new JSONArray();
        for (JSONObject st : People.children(s, userId)) {
            for (JSONObject r : s.where("signInRecord", "peopleId", st.getString("id"))) {
                if ("STUDEND".equals(r.getString("peopleType")) && BackendServer.today().equals(r.getString("currentsDate"))) {
                    JSONObject o = new JSONObject(true);
                    o.put("imgPath", s.fileUrl(r.getString("imgPath")));
                    o.put("peopleName", r.getString("peopleName"));
                    o.put("inOutTypeName", r.getString("inOutTypeName"));
                    o.put("signInTime", r.getString("signInTime"));
                    o.put("signInType", r.getString("signInType"));
                    o.put("signInTypeName", r.getString("signInTypeName"));
                    out.add(o);
                }
            }
        }
        return out;
    }
}
