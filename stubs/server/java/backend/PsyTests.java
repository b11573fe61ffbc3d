/*
 * Back-end stand-in: psychology tests (lifeTestPaper rows of modularType PSYCHOLOGY), their orders
 * (the wallet's treasuryOrder rows of orderType PSYCHOLOGY_TEST) and the reports computed from the score bands
 * (psyTestScoreBand by paperId). "Want to test" marks are circle likes (circleLikedDetails).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Refusal;

final class PsyTests {
    static final String TEST = "PSYCHOLOGY_TEST";

    private PsyTests() {
    }

    static void register(BackendServer s) {
        // A test with its counts: reports made on it, and "want to test" likes.
        s.route("/lifeTestPaper/findTestOne", c -> {
            JSONObject paper = s.find("lifeTestPaper", c.param("id"));
            if (paper == null) {
                throw new Refusal("测试不存在");
            }
            JSONObject o = new JSONObject(true);
            o.put("id", paper.getString("id"));
            o.put("creatorId", paper.getString("creatorId"));
            o.put("name", paper.getString("name"));
            o.put("introduce", paper.getString("introduce"));
            o.put("price", paper.getDoubleValue("price"));
            o.put("testedCount", testedCount(s, paper.getString("id")));
            JSONObject me = s.first("circleUserInfo", "userId", c.userId());
            int wanted = 0;
            boolean mine = false;
            for (JSONObject like : s.where("circleLikedDetails", "sourceId", paper.getString("id"))) {
                if ("PSYCHOLOGY".equals(like.getString("modularType"))) {
                    wanted++;
                    mine |= me != null && BackendServer.same(like.get("cuserId"), me.getString("id"));
                }
            }
            o.put("wantToTestCount", wanted);
            o.put("whetherWantToTest", mine ? 1 : 0);
            return o;
        });

        // The caller's test orders: findStatus 0 unpaid, 1 paid (to test), 2 reported.
        s.route("/paymentOrder/findOrderTest", c -> {
            int status = Counsel.orderStatus(c.param("findStatus"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, Counsel.ORDERS, "creatorId=@me")) {
                if (TEST.equals(row.getString("orderType")) && row.getIntValue("status") == status) {
                    out.add(Counsel.order(s, row));
                }
            }
            return s.page(c, out);
        });

        // The report of a paid test order: the band of the test that holds the score gives the text.
        s.route("/psyUserTestReportRecord/saveTestReportRecord", c -> {
            JSONObject order = Counsel.myOrder(s, c);
            if (order.getIntValue("status") != 2) {
                throw new Refusal("订单未支付或已生成报告");
            }
            int score;
            try {
                score = Integer.parseInt(c.param("score"));
            } catch (NumberFormatException e) {
                throw new Refusal("得分无效");
            }
            String content = "";
            for (JSONObject band : s.where("psyTestScoreBand", "paperId", Counsel.projectId(order))) {
                if (band.getIntValue("minScore") <= score && score <= band.getIntValue("maxScore")) {
                    content = band.getString("content");
                }
            }
            JSONObject report = new JSONObject(true);
            report.put("creatorId", c.userId());
            report.put("orderId", Counsel.no(order));
            report.put("sourceId", Counsel.projectId(order));
            report.put("name", c.param("name"));
            report.put("score", score);
            report.put("content", content);
            report.put("currentsDate", BackendServer.now());
            s.insert("psyUserTestReportRecord", report);
            order.put("status", 3);
            return report(report);
        });

        s.route("/psyUserTestReportRecord/findByOrderId", c -> {
            for (JSONObject r : s.where("psyUserTestReportRecord", "orderId", c.param("orderId"))) {
                if (BackendServer.same(r.get("creatorId"), c.userId())) {
                    return report(r);
                }
            }
            throw new Refusal("报告不存在");
        });
    }

    /** How many reports were made on the test (its list shows "N人测过" too). */
    static int testedCount(BackendServer s, String paperId) {
        return s.where("psyUserTestReportRecord", "sourceId", paperId).size();
    }

    private static JSONObject report(JSONObject r) {
        JSONObject o = new JSONObject(true);
        o.put("name", r.getString("name"));
        o.put("currentsDate", r.getString("currentsDate"));
        o.put("score", r.getIntValue("score"));
        o.put("content", r.getString("content"));
        return o;
    }
}
