/*
 * Back-end stand-in: the travel path of a parent's children. Home (type 0) and school (type 1)
 * addresses (table walkingAddress: studentId, type, addess, location "lng,lat"), with a fence drawn
 * around each; tracking cards (table studentCard: studentId, imei, battery, gpsStatus,
 * cardStatus); the last position a card reported (walkingPosition, by studentId); walks
 * (walkingTrackRecord) and their points (walkingTrackPoint, by recordId). The parent's newsSetting
 * row keeps historyTrack, the days of walks shown (0: all).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

/**
 * Serves a parent's view of their children's travel as routes on the given BackendServer,
 * answering each call from rows for only the caller's children as People.children lists them.
 * Routes that take a student or record id first pass it through child, which refuses any id not
 * among those children. Home and school addresses are one row each per child and type: a second
 * save of the same type rewrites the row that address finds. Walk history keeps records whose
 * createTime is no earlier than the day that BackendServer.day(1 - historyTrack) gives, compared
 * as strings, so a historyTrack of 0 or no setting row keeps every walk.
 */
final class Travel {
    /** The radius in metres of a fence around a home or school address. */
    private static final String FENCE_RADIUS = "300";

    private Travel() {
    }

    static void register(BackendServer s) {
        s.route("/walkingTrack/findAllStudentId", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : People.children(s, c.userId())) {
                out.add(walker(s, st));
            }
            return out;
        });

        s.route("/walkingTrack/findAllStudentSafetyFence", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : People.children(s, c.userId())) {
                for (JSONObject a : s.where("walkingAddress", "studentId", st.getString("id"))) {
                    JSONObject o = new JSONObject(true);
                    o.put("location", a.getString("location"));
                    o.put("radius", FENCE_RADIUS);
                    o.put("fenceType", a.getString("type"));
                    out.add(o);
                }
            }
            return out;
        });

        // The last position of each child whose card is bound.
        s.route("/walkingTrack/findAllStudentCurrentPosition", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : People.children(s, c.userId())) {
                JSONObject card = s.first("studentCard", "studentId", st.getString("id"));
                JSONObject at = s.first("walkingPosition", "studentId", st.getString("id"));
                if (card != null && at != null) {
                    JSONObject o = Safety.copy(at, "location", "locationTime", "speed");
                    o.put("studentName", st.getString("name"));
                    o.put("cardStatus", card.getIntValue("cardStatus") == 0);
                    o.put("errorMsg", card.getIntValue("cardStatus") == 0 ? "" : "设备离线");
                    out.add(o);
                }
            }
            return out;
        });

        // type 0 home, 1 school.
        s.route("/walkingTrack/addStudentAddess", c -> {
            JSONObject st = child(s, c, c.param("studentId"));
            if (!"0".equals(c.param("type")) && !"1".equals(c.param("type"))) {
                throw new Refusal("地址类型错误");
            }
            JSONObject a = address(s, st, c.param("type"));
            if (a == null) {
                a = new JSONObject(true);
                a.put("studentId", st.getString("id"));
                a.put("type", c.param("type"));
                s.insert("walkingAddress", a);
            }
            a.put("addess", c.need("addess", "请选择地址"));
            a.put("location", c.need("location", "请选择地址"));
            return null;
        });

        // The child's walks within the parent's kept days, newest first.
        s.route("/walkingTrack/findTrackHistoryRecord", c -> {
            JSONObject st = child(s, c, c.param("studentId"));
            JSONObject setting = s.first("newsSetting", "creatorId", c.userId());
            int days = setting == null ? 0 : setting.getIntValue("historyTrack");
            String from = days > 0 ? BackendServer.day(1 - days) : "";
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : s.select(c, "walkingTrackRecord", "studentId")) {
                if (r.getString("createTime").compareTo(from) >= 0) {
                    JSONObject o = Safety.copy(r, "id", "createTime", "status", "startPosition", "endPosition");
                    o.put("studentName", st.getString("name"));
                    out.add(o);
                }
            }
            out.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
            return s.page(c, out);
        });
        s.route("/walkingTrack/findTrackHistoryRecordDetail", c -> {
            JSONObject r = s.find("walkingTrackRecord", c.need("historyRecordId", "缺少轨迹"));
            if (r == null) {
                throw new Refusal("记录不存在");
            }
            child(s, c, r.getString("studentId"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : s.where("walkingTrackPoint", "recordId", r.getString("id"))) {
                out.add(Safety.copy(p, "location", "trackTime", "speed"));
            }
            return out;
        });

        s.route("/schStudentCardInfo/findByStudentCardInfoList", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : People.children(s, c.userId())) {
                for (JSONObject card : s.where("studentCard", "studentId", st.getString("id"))) {
                    JSONObject o = walker(s, st);
                    o.putAll(Safety.copy(card, "id", "imei", "battery", "gpsStatus", "cardStatus"));
                    out.add(o);
                }
            }
            return out;
        });
        s.route("/schStudentCardInfo/saveStudentCardInfo", c -> {
            JSONObject st = child(s, c, c.need("studentId", "请选择学生"));
            String imei = c.need("cardNo", "请输入设备编号");
            if (s.first("studentCard", "imei", imei) != null) {
                throw new Refusal("该设备已被绑定");
            }
            JSONObject card = new JSONObject(true);
            card.put("studentId", st.getString("id"));
            card.put("imei", imei);
            card.put("gpsStatus", 0);
            card.put("cardStatus", 1);
            card.put("creatorId", c.userId());
            card.put("createTime", BackendServer.now());
            s.insert("studentCard", card);
            return null;
        });
        s.route("/schStudentCardInfo/deleteStudentCardInfo", c -> {
            JSONObject card = s.find("studentCard", c.param("id"));
            if (card == null || !BackendServer.same(card.get("studentId"), c.param("studentId"))) {
                throw new Refusal("设备不存在");
            }
            child(s, c, card.getString("studentId"));
            s.table("studentCard").remove(card);
            return null;
        });

        s.route("/settingManagement/updateHistoryTrack", c -> {
            int days;
            try {
                days = Integer.parseInt(c.need("historyTrack", "请输入保存天数"));
            } catch (NumberFormatException e) {
                throw new Refusal("请输入合法天数");
            }
            if (days < 3 || days > 90) {
                throw new Refusal("保存天数须在3到90天之间");
            }
            JSONObject row = s.first("newsSetting", "creatorId", c.userId());
            if (row == null) {
                row = new JSONObject(true);
                row.put("creatorId", c.userId());
                s.insert("newsSetting", row);
            }
            row.put("historyTrack", days);
            return null;
        });

        // The walking time from home to school of the caller's child with this name.
        s.route("/schStudentInfo/updateHomeToSchoolDateNo", c -> {
            String name = c.need("name", "请输入学生姓名");
            String minutes = c.need("homeToSchoolDateNo", "请输入行走时长").replaceAll("\\D", "");
            if (minutes.isEmpty()) {
                throw new Refusal("请输入合法时长");
            }
            for (JSONObject st : People.children(s, c.userId())) {
                if (name.equals(st.getString("name"))) {
                    st.put("homeToSchoolDateNo", Integer.parseInt(minutes));
                    return null;
                }
            }
            throw new Refusal("未找到该学生");
        });
    }

    /** The caller's child with this id, or a refusal. */
    private static JSONObject child(BackendServer s, Call c, String studentId) {
        for (JSONObject st : People.children(s, c.userId())) {
            if (BackendServer.same(st.get("id"), studentId)) {
                return st;
            }
        }
        throw new Refusal("学生不存在");
    }

    /** The child's home ("0") or school ("1") address; null when none is set. */
    private static JSONObject address(BackendServer s, JSONObject st, String type) {
        for (JSONObject a : s.where("walkingAddress", "studentId", st.getString("id"))) {
            if (BackendServer.same(a.get("type"), type)) {
                return a;
            }
        }
        return null;
    }

    /** The child as WalkTrackStudent. */
    private static JSONObject walker(BackendServer s, JSONObject st) {
        JSONObject o = new JSONObject(true);
        o.put("studentId", st.getString("id"));
        o.put("studentName", st.getString("name"));
        JSONObject home = address(s, st, "0");
        JSONObject school = address(s, st, "1");
        o.put("familyAddess", home == null ? "" : home.getString("addess"));
        o.put("schoolAddess", school == null ? "" : school.getString("addess"));
        return o;
    }
}
