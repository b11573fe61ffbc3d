/*
 * Back-end stand-in: the life-education quizzes (table lifeTestPaper, questions in
 * lifeTestQuestion by paperId) and the points a finished quiz earns (rules in integralSet, records
 * in integralRecord with userId, sourceId, modularType, operatingAction and integral, added to the
 * wallet's integralTotal).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class LifeEdu {
    private LifeEdu() {
    }

    static void register(BackendServer s) {
        // Papers of the modularType sent (life education when none), newest first.
        s.route("/lifeTestPaper/findAllTestPaper", c -> s.page(c, s.showAll(c, "lifeTestPaper", papers(s, c, false))));
        s.route("/lifeTestPaper/thisWeekrecommend", c -> s.showAll(c, "lifeTestPaper", papers(s, c, true)));
        // answerStatus 1 once the caller has finished the paper.
        s.view("lifeTestPaper", (c, row) -> {
            JSONObject o = Safety.copy(row, "id", "creatorId", "name", "introduce");
            o.put("answerStatus", done(s, c, row.getString("id"), "LIFEEDUCATION") ? 1 : 0);
            o.put("testedCount", PsyTests.testedCount(s, row.getString("id")));
            return o;
        });

        s.route("/lifeTestPaper/findTestPaperOne", c -> {
            JSONObject paper = s.find("lifeTestPaper", c.need("id", "缺少试卷"));
            if (paper == null) {
                throw new Refusal("试卷不存在");
            }
            return s.where("lifeTestQuestion", "paperId", paper.getString("id"));
        });

        // The points of the rule (modularType, operatingAction) for the first finish of a source; a repeat earns 0.
        s.route("/integralRecord/saveIntegral", c -> {
            String source = c.need("sourceId", "缺少来源");
            JSONObject rule = null;
            for (JSONObject r : s.where("integralSet", "modularType", c.param("modularType"))) {
                if (BackendServer.same(r.get("operatingAction"), c.param("operatingAction"))) {
                    rule = r;
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("userId", c.userId());
            row.put("sourceId", source);
            row.put("modularType", c.param("modularType"));
            row.put("operatingAction", c.param("operatingAction"));
            row.put("description", rule == null ? "" : rule.getString("description"));
            row.put("integral", rule == null || done(s, c, source, c.param("modularType")) ? 0 : rule.getIntValue("integral"));
            row.put("createTime", BackendServer.now());
            JSONObject w = Wallet.wallet(s, c.userId());
            w.put("integralTotal", w.getIntValue("integralTotal") + row.getIntValue("integral"));
            return s.insert("integralRecord", row);
        });
    }

    private static List<JSONObject> papers(BackendServer s, Call c, boolean recommended) {
        String type = c.param("modularType").isEmpty() ? "LIFEEDUCATION" : c.param("modularType");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.select(c, "lifeTestPaper", "creatorId")) {
            if (type.equals(row.getString("modularType")) && (!recommended || "1".equals(row.getString("recommend")))) {
                out.add(row);
            }
        }
        return out;
    }

    private static boolean done(BackendServer s, Call c, String sourceId, String modularType) {
        for (JSONObject r : s.where("integralRecord", "sourceId", sourceId)) {
            if (BackendServer.same(r.get("userId"), c.userId()) && modularType.equals(r.getString("modularType"))) {
                return true;
            }
        }
        return false;
    }
}
