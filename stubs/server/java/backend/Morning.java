/*
 * Back-end stand-in: the parents' morning class (table morningKnowledge: title, contents, clockDate,
 * weekly "1" for the weekly picks) and the clock-ins (morningPunchInRecord: creatorId, sourceId,
 * title, currentsDate yyyy-MM-dd). Likes and comments are counted from the circle tables.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class Morning {
    private Morning() {
    }

    static void register(BackendServer s) {
        // Today's classes, the class of the caller's last clock-in, and the weekly picks.
        s.route("/morningKnowledge/findHomePageList", c -> {
            List<JSONObject> today = new ArrayList<>();
            List<JSONObject> weekly = new ArrayList<>();
            for (JSONObject row : s.table("morningKnowledge")) {
                if (BackendServer.today().equals(row.getString("clockDate"))) {
                    today.add(item(s, c, row, 1));
                }
                if ("1".equals(row.getString("weekly"))) {
                    weekly.add(item(s, c, row, 0));
                }
            }
            List<JSONObject> mine = s.select(c, "morningPunchInRecord", "creatorId=@me");
            JSONObject last = mine.isEmpty() ? null : s.find("morningKnowledge", mine.get(0).getString("sourceId"));
            JSONObject data = new JSONObject(true);
            data.put("morningClassToday", today);
            data.put("lastTimeIIearned", last == null ? null : item(s, c, last, 2));
            data.put("weeklySelection", weekly);
            return data;
        });

        s.route("/morningKnowledge/findOne", c -> {
            JSONObject row = s.find("morningKnowledge", c.param("id"));
            if (row == null) {
                throw new Refusal("记录不存在");
            }
            JSONObject o = item(s, c, row, 0);
            o.put("contents", row.getString("contents"));
            o.put("commentCount", Safety.count(s, "circleCommentDetails", row, "MORNING_CLASS", null));
            o.put("likedCount", Safety.count(s, "circleLikedDetails", row, "MORNING_CLASS", null));
            o.put("whetherLiked", Safety.count(s, "circleLikedDetails", row, "MORNING_CLASS", c.userId()));
            return o;
        });

        // A clock-in of the class today; data: yesClock, the days in a row clocked in up to today,
        // and noClock, the days of this month so far without one.
        s.route("/morningKnowledge/punchTheClock", c -> {
            JSONObject row = s.find("morningKnowledge", c.param("id"));
            if (row == null) {
                throw new Refusal("记录不存在");
            }
            if (clocked(s, c, row)) {
                throw new Refusal("已打卡");
            }
            JSONObject punch = new JSONObject(true);
            punch.put("creatorId", c.userId());
            punch.put("sourceId", row.getString("id"));
            punch.put("title", row.getString("title"));
            punch.put("currentsDate", BackendServer.today());
            punch.put("createTime", BackendServer.now());
            s.insert("morningPunchInRecord", punch);
            Set<String> days = days(s, c);
            int streak = 0;
            while (days.contains(BackendServer.day(-streak))) {
                streak++;
            }
            int missed = 0;
            for (int i = 0; BackendServer.day(-i).startsWith(BackendServer.today().substring(0, 8)); i++) {
                missed += days.contains(BackendServer.day(-i)) ? 0 : 1;
            }
            JSONObject data = new JSONObject(true);
            data.put("yesClock", streak);
            data.put("noClock", missed);
            return data;
        });

        s.route("/morningPunchInRecord/countSumClockDays", c -> days(s, c).size());

        s.route("/morningPunchInRecord/findPunchInRecord", c -> {
            String month = c.need("currentsDate", "请选择月份");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : s.select(c, "morningPunchInRecord", "creatorId=@me")) {
                if (r.getString("currentsDate").startsWith(month)) {
                    JSONObject o = new JSONObject(true);
                    o.put("sourceId", r.getString("sourceId"));
                    o.put("title", r.getString("title"));
                    o.put("strDate", r.getString("currentsDate"));
                    out.add(o);
                }
            }
            return s.page(c, out);
        });
    }

    /** A class as the lists show it, with its clock-in count and the caller's status. */
    private static JSONObject item(BackendServer s, Call c, JSONObject row, int layoutType) {
        JSONObject o = Safety.copy(row, "id", "title", "clockDate");
        o.put("clockCount", s.where("morningPunchInRecord", "sourceId", row.getString("id")).size());
        o.put("clockStatus", clocked(s, c, row) ? 1 : 0);
        o.put("layoutType", layoutType);
        return o;
    }

    private static boolean clocked(BackendServer s, Call c, JSONObject row) {
        for (JSONObject r : s.where("morningPunchInRecord", "sourceId", row.getString("id"))) {
            if (BackendServer.same(r.get("creatorId"), c.userId())) {
                return true;
            }
        }
        return false;
    }

    /** The days on which the caller clocked in. */
    private static Set<String> days(BackendServer s, Call c) {
        Set<String> days = new HashSet<>();
        for (JSONObject r : s.where("morningPunchInRecord", "creatorId", c.userId())) {
            days.add(r.getString("currentsDate"));
        }
        return days;
    }
}
