/*
 * Back-end stand-in: psychological counselling. Counsellors (psyConsultant, creatorId = their user
 * id) with specialties (psyBeGoodAt codes), certificates, training and working days; their services
 * (psyConsultingProjects) and reviews (circle comments); the consulting orders (the wallet's
 * treasuryOrder rows of orderType PSYCHOLOGY_CONSULTING), their bookings (payTimeOfAppointment) and
 * confirmations.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import backend.BackendServer.Refusal;

/**
 * Registers on the server the counselling routes, each of which reads or changes shared JSONObject
 * rows in place, so a status written by one route is what the next route checks. A consulting
 * order must be paid (status 2) before saveTimeOfAppointment books a day. That day must be a
 * serviceTime weekday, not in the past, and have fewer standing bookings than orderNumber; the
 * booking then sets timeStatus 2. The counsellor then sets toBeConfirmedStatus 1, and the buyer's
 * confirmation sets it to 2 and the order status to 3, after which saveEvaluate accepts one
 * review. The helpers order, consultant and project build the response objects from the stored
 * rows.
 */
final class Counsel {
    static final String CONSULTING = "PSYCHOLOGY_CONSULTING";
    /**
     * The wallet's orders: a row per order number (orders) with its orderType, amount, creatorId,
     * status (0 unpaid, 1 closed, 2 paid, 3 done) and the keys of its jsonDetail.
     */
    static final String ORDERS = "treasuryOrder";
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private Counsel() {
    }

    static void register(BackendServer s) {
        s.view("psyConsultant", (c, row) -> consultant(s, row));
        s.findPage("/psyConsultant/findAllConsultant", "psyConsultant");
        // By id or by the counsellor's user id; without one, the caller's own profile.
        s.route("/psyConsultant/findOneConsultant", c -> {
            String id = c.param("id");
            JSONObject row = id.isEmpty() ? own(s, c) : s.find("psyConsultant", id);
            if (row == null && !id.isEmpty()) {
                row = s.first("psyConsultant", "creatorId", id);
            }
            if (row == null) {
                throw new Refusal("咨询师不存在");
            }
            return consultant(s, row);
        });
        // The specialty dictionary; status 1 marks the caller's own specialties.
        s.route("/psyConsultant/findBeGoodAtList", c -> {
            JSONObject me = s.first("psyConsultant", "creatorId", c.userId());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject tag : s.table("psyBeGoodAt")) {
                JSONObject o = new JSONObject(true);
                o.put("code", tag.getString("code"));
                o.put("name", tag.getString("name"));
                o.put("status", me != null && codes(me).contains(tag.getString("code")) ? 1 : 0);
                out.add(o);
            }
            return out;
        });
        s.route("/psyConsultant/updateBeGoodAt", c -> {
            own(s, c).put("beGoodAt", c.param("beGoodAt"));
            return null;
        });
        s.route("/psyConsultant/updateServiceTime", c -> {
            JSONObject me = own(s, c);
            try {
                me.put("orderNumber", Integer.parseInt(c.need("orderNumber", "请输入每天接单数量")));
            } catch (NumberFormatException e) {
                throw new Refusal("接单数量不合法");
            }
            me.put("serviceTime", c.param("content"));
            return null;
        });
        s.route("/psyConsultant/findCertificateList", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.where("psyCertificate", "creatorId", c.param("id"))) {
                JSONObject o = new JSONObject(true);
                o.put("img", s.fileUrl(row.getString("content")));
                o.put("status", row.getIntValue("status"));
                out.add(o);
            }
            return out;
        });
        // A new certificate waits for review (status 0).
        s.route("/psyConsultant/saveCertificate", c -> {
            own(s, c);
            JSONObject row = new JSONObject(true);
            row.put("creatorId", c.userId());
            row.put("content", c.need("content", "请上传证书"));
            row.put("status", 0);
            row.put("createTime", BackendServer.now());
            return s.insert("psyCertificate", row);
        });

        s.route("/psyTrainingBackground/findAllTrainingBackground", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, "psyTrainingBackground", "creatorId=@me")) {
                JSONObject o = new JSONObject(true);
                o.put("trainingProjec", row.getString("trainingProjec"));
                o.put("status", row.getIntValue("status"));
                o.put("strDate", row.getString("startTime") + "至" + row.getString("endTime"));
                out.add(o);
            }
            return s.page(c, out);
        });
        s.route("/psyTrainingBackground/saveTrainingBackground", c -> {
            JSONObject row = new JSONObject(true);
            row.put("creatorId", c.userId());
            row.put("trainingProjec", c.need("trainingProjec", "请输入受训项目"));
            row.put("startTime", c.need("startTime", "请选择开始时间"));
            row.put("endTime", c.need("endTime", "请选择结束时间"));
            if (row.getString("endTime").compareTo(row.getString("startTime")) <= 0) {
                throw new Refusal("结束时间必须大于开始时间");
            }
            row.put("status", 0);
            return s.insert("psyTrainingBackground", row);
        });

        s.view("psyConsultingProjects", (c, row) -> project(s, row, false));
        // A counsellor's services; status 1 the paid ones, 0 the free ones.
        s.route("/psyConsultingProjects/findProjectList", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, "psyConsultingProjects", "creatorId")) {
                if (c.param("status").isEmpty() || c.param("status").equals(row.getDoubleValue("price") > 0 ? "1" : "0")) {
                    out.add(project(s, row, false));
                }
            }
            return out;
        });
        // The services of the counsellors who are good at the specialty.
        s.route("/psyConsultingProjects/findSystemProjectList", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, "psyConsultingProjects")) {
                JSONObject owner = s.first("psyConsultant", "creatorId", row.getString("creatorId"));
                if (c.param("beGoodAt").isEmpty() || owner != null && codes(owner).contains(c.param("beGoodAt"))) {
                    out.add(project(s, row, false));
                }
            }
            return out;
        });
        s.route("/psyConsultingProjects/findOneProject", c -> {
            JSONObject row = s.find("psyConsultingProjects", c.param("id"));
            if (row == null) {
                throw new Refusal("服务不存在");
            }
            return project(s, row, true);
        });
        s.save("/psyConsultingProjects/saveProject", "psyConsultingProjects", "projectName", "price", "duration");
        s.delete("/psyConsultingProjects/deleteProject", "psyConsultingProjects");

        s.route("/psyEvaluate/findAllEvaluate", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : reviews(s, c.param("sourceId"))) {
                JSONObject u = s.find("sysUser", row.getString("creatorId"));
                JSONObject o = new JSONObject(true);
                o.put("id", row.getString("id"));
                o.put("cuserId", row.getString("cuserId"));
                o.put("content", row.getString("content"));
                o.put("satisfaction", row.getIntValue("satisfaction"));
                o.put("userName", u == null ? "" : u.getString("username"));
                o.put("userHeadImage", u == null ? "" : s.fileUrl(u.getString("loginAvatar")));
                o.put("strDate", row.getString("createTime").substring(0, 10));
                out.add(0, o);
            }
            return s.page(c, out);
        });
        // One review per finished order; the service's average and count follow from the rows.
        s.route("/psyEvaluate/saveEvaluate", c -> {
            JSONObject order = myOrder(s, c);
            if (order.getIntValue("status") != 3 || order.getIntValue("evaluateStatus") == 1) {
                throw new Refusal("该订单不能评价");
            }
            JSONObject cu = s.first("circleUserInfo", "userId", c.userId());
            JSONObject row = new JSONObject(true);
            row.put("sourceId", projectId(order));
            row.put("modularType", "PSYCHOLOGY");
            row.put("cuserId", cu == null ? "" : cu.getString("id"));
            row.put("creatorId", c.userId());
            row.put("orderId", no(order));
            row.put("content", c.need("content", "请输入评语"));
            row.put("satisfaction", c.need("satisfaction", "请选择满意度星级"));
            row.put("createTime", BackendServer.now());
            s.insert("circleCommentDetails", row);
            order.put("evaluateStatus", 1);
            return null;
        });

        // The caller's consulting orders (findStatus 0 unpaid, 1 paid, 2 finished); a counsellor
        // gets the orders of their services (3 today's bookings, 1 paid, 2 finished).
        s.route("/paymentOrder/findOrderPsychology", c -> {
            boolean counsellor = s.first("psyConsultant", "creatorId", c.userId()) != null;
            String find = c.param("findStatus");
            int status = counsellor && "3".equals(find) ? 2 : orderStatus(find);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, ORDERS)) {
                if (!CONSULTING.equals(row.getString("orderType")) || row.getIntValue("status") != status) {
                    continue;
                }
                JSONObject o = order(s, row);
                boolean mine = counsellor ? BackendServer.same(o.get("consultantId"), c.userId())
                        : BackendServer.same(row.get("creatorId"), c.userId());
                if (mine && (!counsellor || !"3".equals(find)
                        || o.getIntValue("timeStatus") == 2 && BackendServer.today().equals(o.getString("timeCurrentsDate")))) {
                    out.add(o);
                }
            }
            return s.page(c, out);
        });
        // An unpaid order of the caller's is closed.
        s.route("/paymentOrder/cancelOrder", c -> {
            JSONObject order = myOrder(s, c);
            if (order.getIntValue("status") != 0) {
                throw new Refusal("只能关闭未支付的订单");
            }
            order.put("status", 1);
            return null;
        });

        // One Integer a day of the month: 1 bookable, 2 full, 0 not a working day or past.
        s.route("/payTimeOfAppointment/dateStatus", c -> {
            JSONObject who = s.first("psyConsultant", "creatorId", c.param("creatorId"));
            Calendar day = Calendar.getInstance();
            try {
                day.setTime(new SimpleDateFormat("yyyy-MM").parse(c.need("dateStr", "请选择月份")));
            } catch (ParseException e) {
                throw new Refusal("月份无效");
            }
            List<Integer> out = new ArrayList<>();
            for (int month = day.get(Calendar.MONTH); day.get(Calendar.MONTH) == month; day.add(Calendar.DAY_OF_MONTH, 1)) {
                out.add(who == null ? 0 : dayStatus(s, who, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
            }
            return out;
        });
        s.route("/payTimeOfAppointment/saveTimeOfAppointment", c -> {
            JSONObject order = myOrder(s, c);
            JSONObject who = s.first("psyConsultant", "creatorId", order(s, order).getString("consultantId"));
            if (order.getIntValue("status") != 2 || order.getIntValue("timeStatus") == 2 || who == null) {
                throw new Refusal("该订单不能预约");
            }
            String date = c.need("currentsDate", "请选择预约日期");
            int status = dayStatus(s, who, date);
            if (status != 1) {
                throw new Refusal(status == 2 ? "选择的日期预约已满，暂不可预约" : "选择的日期不可预约");
            }
            JSONObject row = new JSONObject(true);
            row.put("orderId", no(order));
            row.put("consultantId", who.getString("creatorId"));
            row.put("currentsDate", date);
            row.put("name", c.need("name", "请输入真实姓名"));
            row.put("age", c.need("age", "请输入年龄"));
            row.put("sex", c.param("sex"));
            row.put("telephone", c.need("telephone", "请输入联系方式"));
            row.put("describes", c.need("describes", "请输入问题描述"));
            row.put("expectedEffect", c.param("expectedEffect"));
            row.put("status", 1);
            s.insert("payTimeOfAppointment", row);
            order.put("timeStatus", 2);
            return null;
        });
        s.route("/payTimeOfAppointment/updateStatusByOrderNo", c -> {
            JSONObject order = myOrder(s, c);
            JSONObject booking = booking(s, order);
            if (booking == null || order.getIntValue("toBeConfirmedStatus") != 0) {
                throw new Refusal("该订单没有可取消的预约");
            }
            booking.put("status", 0);
            order.put("timeStatus", 1);
            return null;
        });

        // The counsellor marks a paid order served; the user then confirms it, which finishes it.
        s.route("/payToBeConfirmedOrder/saveToBeConfirmedOrder", c -> {
            JSONObject order = s.first(ORDERS, "orders", c.param("orderId"));
            if (order == null || !BackendServer.same(order(s, order).get("consultantId"), c.userId())
                    || order.getIntValue("status") != 2 || order.getIntValue("toBeConfirmedStatus") != 0) {
                throw new Refusal("该订单不能确认服务");
            }
            order.put("toBeConfirmedStatus", 1);
            return null;
        });
        s.route("/payToBeConfirmedOrder/updateCurrentsDateTimeAndStatus", c -> {
            JSONObject order = myOrder(s, c);
            if (order.getIntValue("status") != 2 || order.getIntValue("toBeConfirmedStatus") != 1) {
                throw new Refusal("咨询师尚未确认服务完成");
            }
            order.put("toBeConfirmedStatus", 2);
            order.put("status", 3);
            order.put("finishTime", BackendServer.now());
            return null;
        });
    }

    static String no(JSONObject order) {
        return order.getString("orders");
    }

    /** The test (testPaperId) or service (projectsId) that the order's jsonDetail named. */
    static String projectId(JSONObject order) {
        return order.getString(PsyTests.TEST.equals(order.getString("orderType")) ? "testPaperId" : "projectsId");
    }

    /** The order status that a list's findStatus selects: 0 unpaid, 1 paid, 2 finished. */
    static int orderStatus(String findStatus) {
        return "1".equals(findStatus) ? 2 : "2".equals(findStatus) ? 3 : 0;
    }

    /** The caller's order whose orderNo is the param orderId, or a refusal. */
    static JSONObject myOrder(BackendServer s, BackendServer.Call c) {
        JSONObject order = s.first(ORDERS, "orders", c.need("orderId", "缺少订单号"));
        if (order == null || !BackendServer.same(order.get("creatorId"), c.userId())) {
            throw new Refusal("订单不存在");
        }
        return order;
    }

    /**
     * An order as ZiXunOrder: its test or service (projectsId) names it and its counsellor, the
     * buyer's name and phone, and the active booking's time* fields.
     */
    static JSONObject order(BackendServer s, JSONObject row) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(row));
        o.put("orderNo", no(row));
        o.put("projectsId", projectId(row));
        o.put("setMealAmount", row.getDoubleValue("amount"));
        boolean test = PsyTests.TEST.equals(row.getString("orderType"));
        JSONObject p = s.find(test ? "lifeTestPaper" : "psyConsultingProjects", projectId(row));
        if (p != null) {
            o.put("projectsName", p.getString(test ? "name" : "projectName"));
            o.put("projectsDuration", p.getIntValue("duration"));
            JSONObject who = s.first("psyConsultant", "creatorId", p.getString("creatorId"));
            o.put("consultantId", p.getString("creatorId"));
            if (who != null) {
                JSONObject shown = consultant(s, who);
                o.put("consultantName", shown.getString("name"));
                o.put("consultantHeadImageName", shown.getString("headImageName"));
                o.put("consultantQrCode", s.fileUrl(who.getString("qrCode")));
            }
        }
        JSONObject u = s.find("sysUser", row.getString("creatorId"));
        if (u != null) {
            o.put("userName", u.getString("username"));
            o.put("userTelephone", u.getString("telephone"));
            o.put("headImageName", s.fileUrl(u.getString("loginAvatar")));
        }
        JSONObject b = booking(s, row);
        if (b != null) {
            o.put("timeCurrentsDate", b.getString("currentsDate"));
            o.put("timeName", b.getString("name"));
            o.put("timeSex", b.getIntValue("sex"));
            o.put("timeAge", b.getIntValue("age"));
            o.put("timeTelephone", b.getString("telephone"));
            o.put("timeDescribes", b.getString("describes"));
            o.put("timeExpectedEffect", b.getString("expectedEffect"));
        }
        return o;
    }

    /**
     * The reviews of a service, oldest first: circle comments (modularType PSYCHOLOGY) with a
     * satisfaction, so that the circle's comment delete removes them too.
     */
    private static List<JSONObject> reviews(BackendServer s, String projectId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.where("circleCommentDetails", "sourceId", projectId)) {
            if ("PSYCHOLOGY".equals(row.getString("modularType"))) {
                out.add(row);
            }
        }
        return out;
    }

    /** The order's booking that stands (status 1); null when none. */
    private static JSONObject booking(BackendServer s, JSONObject order) {
        for (JSONObject b : s.where("payTimeOfAppointment", "orderId", no(order))) {
            if (b.getIntValue("status") == 1) {
                return b;
            }
        }
        return null;
    }

    /** 1 bookable, 2 full (orderNumber bookings stand), 0 past or not one of the serviceTime days. */
    private static int dayStatus(BackendServer s, JSONObject who, String date) {
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            return 0;
        }
        String serviceTime = who.getString("serviceTime");
        if (date.compareTo(BackendServer.today()) < 0 || serviceTime == null
                || !serviceTime.contains(WEEK[day.get(Calendar.DAY_OF_WEEK) - 1])) {
            return 0;
        }
        int booked = 0;
        for (JSONObject b : s.where("payTimeOfAppointment", "consultantId", who.getString("creatorId"))) {
            if (b.getIntValue("status") == 1 && date.equals(b.getString("currentsDate"))) {
                booked++;
            }
        }
        return booked < who.getIntValue("orderNumber") ? 1 : 2;
    }

    /** The caller's counsellor profile, or a refusal. */
    private static JSONObject own(BackendServer s, BackendServer.Call c) {
        JSONObject row = s.first("psyConsultant", "creatorId", c.userId());
        if (row == null) {
            throw new Refusal("您还不是咨询师");
        }
        return row;
    }

    private static List<String> codes(JSONObject consultant) {
        List<String> out = new ArrayList<>();
        String all = consultant.getString("beGoodAt");
        for (String code : all == null ? new String[0] : all.split(",")) {
            if (!code.trim().isEmpty()) {
                out.add(code.trim());
            }
        }
        return out;
    }

    /** A counsellor as ZiXunShiInfo: the user's avatar, specialty names, approved training, finished orders. */
    static JSONObject consultant(BackendServer s, JSONObject row) {
        String userId = row.getString("creatorId");
        JSONObject u = s.find("sysUser", userId);
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"id", "creatorId", "name", "qualification", "education", "educationalBackground",
                "introduce", "serviceTime"}) {
            o.put(f, row.getString(f));
        }
        o.put("employmentYears", row.getIntValue("employmentYears"));
        o.put("orderNumber", row.getIntValue("orderNumber"));
        o.put("headImageName", s.fileUrl(u == null ? row.getString("headImageName") : u.getString("loginAvatar")));
        List<String> tags = new ArrayList<>();
        for (String code : codes(row)) {
            JSONObject tag = s.first("psyBeGoodAt", "code", code);
            if (tag != null) {
                tags.add(tag.getString("name"));
            }
        }
        o.put("beGoodAtList", tags);
        List<String> training = new ArrayList<>();
        for (JSONObject t : s.where("psyTrainingBackground", "creatorId", userId)) {
            if (t.getIntValue("status") == 1) {
                training.add(t.getString("startTime") + "至" + t.getString("endTime") + " " + t.getString("trainingProjec"));
            }
        }
        o.put("trainingBackgroundList", training);
        int served = 0;
        for (JSONObject order : s.where(ORDERS, "orderType", CONSULTING)) {
            JSONObject p = s.find("psyConsultingProjects", projectId(order));
            if (order.getIntValue("status") == 3 && p != null && userId.equals(p.getString("creatorId"))) {
                served++;
            }
        }
        o.put("serviceNumber", served);
        return o;
    }

    /** A service as ZiXunShiFuWu, with its counsellor; in full (ZiXunFuWuInfo) with its reviews' average. */
    private static JSONObject project(BackendServer s, JSONObject row, boolean full) {
        JSONObject o = new JSONObject(true);
        o.put("id", row.getString("id"));
        o.put("projectName", row.getString("projectName"));
        o.put("price", row.getDoubleValue("price"));
        o.put("duration", row.getIntValue("duration"));
        JSONObject who = s.first("psyConsultant", "creatorId", row.getString("creatorId"));
        JSONObject shown = who == null ? new JSONObject() : consultant(s, who);
        o.put("consultantName", shown.getString("name"));
        o.put("headImageName", shown.getString("headImageName"));
        o.put("qualification", shown.getString("qualification"));
        if (full) {
            o.put("introduce", row.getString("introduce"));
            o.put("userIntroduce", shown.getString("introduce"));
            o.put("beGoodAtList", shown.get("beGoodAtList"));
            List<JSONObject> reviews = reviews(s, row.getString("id"));
            float sum = 0;
            for (JSONObject r : reviews) {
                sum += r.getIntValue("satisfaction");
            }
            o.put("avg", reviews.isEmpty() ? 0 : sum / reviews.size());
            o.put("commentCount", reviews.size());
        }
        return o;
    }
}
