/*
 * Back-end stand-in: safety news and knowledge (table infoSafetyKnowledge, categories in
 * infoKnowledgeType), read records, the safety questions and answers (askAnswerProblem,
 * askAnswerAnswer), and the school's safety rules (securityFile). Likes
 * and comments are counted from the circle tables circleLikedDetails and circleCommentDetails
 * (sourceId, modularType, creatorId).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import backend.BackendServer.Refusal;

final class Safety {
    private Safety() {
    }

    static void register(BackendServer s) {
        s.findPage("/infoSafetyKnowledge/findAllInfoSafetyKnowledge", "infoSafetyKnowledge", "knowledgeType", "label", "creatorId");
        s.findOne("/infoSafetyKnowledge/findOneInfoSafetyKnowledge", "infoSafetyKnowledge");
        s.view("infoSafetyKnowledge", (c, row) -> {
            JSONObject o = copy(row, "id", "subject", "excerptFrom", "contents");
            o.put("strDate", row.getString("createTime").substring(0, 10));
            o.put("headerImageUrl", s.fileUrl(row.getString("headerImage")));
            o.put("videoNameUrl", s.fileUrl(row.getString("videoName")));
            JSONArray images = new JSONArray();
            for (Object name : row.containsKey("contentsImages") ? row.getJSONArray("contentsImages") : new JSONArray()) {
                images.add(s.fileUrl((String) name));
            }
            o.put("contentsImageList", images);
            o.put("readCount", count(s, "infoReadRecord", row, "SAFETYKNOWLEDGE", null));
            o.put("readStatus", count(s, "infoReadRecord", row, "SAFETYKNOWLEDGE", c.userId()));
            o.put("commentCount", count(s, "circleCommentDetails", row, "SAFETYKNOWLEDGE", null));
            return o;
        });

        // The categories of a base type, in stored order.
        s.route("/infoSafetyKnowledge/findAllSel", c -> s.where("infoKnowledgeType", "baseTypeCode", c.param("baseTypeCode")));

        // One read record per reader and item.
        s.route("/infoReadRecord/saveRead", c -> {
            JSONObject item = new JSONObject();
            item.put("id", c.need("id", "缺少记录"));
            if (count(s, "infoReadRecord", item, c.param("modularType"), c.userId()) == 0) {
                JSONObject read = new JSONObject(true);
                read.put("sourceId", item.getString("id"));
                read.put("modularType", c.param("modularType"));
                read.put("creatorId", c.userId());
                read.put("createTime", BackendServer.now());
                s.insert("infoReadRecord", read);
            }
            return null;
        });

        s.findPage("/askAnswerProblem/findPageProblem", "askAnswerProblem");
        s.findOne("/askAnswerProblem/findOneProblem", "askAnswerProblem");
        // The question with the same text, or null.
        s.route("/askAnswerProblem/findByProblem", c -> {
            JSONObject row = s.first("askAnswerProblem", "problem", c.need("problem", "请输入问题"));
            return row == null ? null : s.show(c, "askAnswerProblem", row);
        });
        s.route("/askAnswerProblem/saveProblem", c -> {
            JSONObject row = new JSONObject(true);
            row.put("problem", c.need("problem", "请输入问题"));
            row.put("supplement", c.param("supplement"));
            row.put("creatorId", c.userId());
            row.put("createTime", BackendServer.now());
            return s.show(c, "askAnswerProblem", s.insert("askAnswerProblem", row));
        });
        // A question with its asker, counts, and the answer shown with it (the most liked, else the first).
        s.view("askAnswerProblem", (c, row) -> {
            JSONObject o = copy(row, "id", "problem", "supplement", "creatorId", "createTime");
            author(s, row, o);
            List<JSONObject> answers = s.where("askAnswerAnswer", "sourceId", row.getString("id"));
            JSONObject shown = null;
            for (JSONObject a : answers) {
                if (shown == null || likes(s, a) > likes(s, shown)) {
                    shown = a;
                }
            }
            o.put("answeredCount", answers.size());
            o.put("readCount", count(s, "infoReadRecord", row, "ASKANSWER_PROBLEM", null));
            o.put("goodQuestionCount", count(s, "circleLikedDetails", row, "ASKANSWER_PROBLEM", null));
            o.put("clickgoodQuestion", count(s, "circleLikedDetails", row, "ASKANSWER_PROBLEM", c.userId()));
            o.put("answerAnswerDto", shown == null ? null : s.show(c, "askAnswerAnswer", shown));
            return o;
        });

        s.findPage("/askAnswerAnswer/findAllAnswer", "askAnswerAnswer", "sourceId");
        s.findOne("/askAnswerAnswer/findOneAnswer", "askAnswerAnswer");
        s.route("/askAnswerAnswer/saveAnswer", c -> {
            JSONObject question = s.find("askAnswerProblem", c.need("sourceId", "未获取到问题"));
            if (question == null) {
                throw new Refusal("问题不存在");
            }
            JSONObject row = new JSONObject(true);
            row.put("sourceId", question.getString("id"));
            row.put("answerContent", c.need("answerContent", "请输入回答"));
            row.put("creatorId", c.userId());
            row.put("createTime", BackendServer.now());
            return s.show(c, "askAnswerAnswer", s.insert("askAnswerAnswer", row));
        });
        s.view("askAnswerAnswer", (c, row) -> {
            JSONObject o = copy(row, "id", "sourceId", "answerContent", "createTime");
            JSONObject question = s.find("askAnswerProblem", row.getString("sourceId"));
            o.put("problem", question == null ? "" : question.getString("problem"));
            author(s, row, o);
            o.put("likesCount", likes(s, row));
            o.put("whetherLiked", count(s, "circleLikedDetails", row, "ASKANSWER_ANSWER", c.userId()));
            o.put("commentCount", count(s, "circleCommentDetails", row, "ASKANSWER_ANSWER", null));
            return o;
        });

        s.route("/preventionRecord/findBySchool", c -> s.showAll(c, "securityFile",
                s.select(c, "securityFile", "schoolId")));
        // A rule file that the caller uploaded (object perpetual-file/<fileName>), filed under the
        // caller's school; it is listed by its original name, without the upload prefix and extension.
        s.route("/preventionRecord/uploadSecurity", c -> {
            String object = c.need("fileName", "请选择文件");
            String format = c.param("fileFormat");
            String name = object.replaceFirst("^scyf_[^_]*_\\d+_", "");
            JSONObject row = new JSONObject(true);
            row.put("schoolId", c.user.getString("schoolId"));
            row.put("fileName", name.endsWith(format) ? name.substring(0, name.length() - format.length()) : name);
            row.put("fileFormat", format);
            row.put("fileSize", c.param("fileSize"));
            row.put("object", object);
            row.put("creatorId", c.userId());
            row.put("createTime", BackendServer.now());
            return s.show(c, "securityFile", s.insert("securityFile", row));
        });
        // formatImage: the icon of the file's format (table fileFormat, else its row format "*").
        s.view("securityFile", (c, row) -> {
            JSONObject o = copy(row, "id", "fileName", "fileFormat", "fileSize", "createTime");
            JSONObject icon = s.first("fileFormat", "format", row.getString("fileFormat").toLowerCase());
            o.put("formatImage", s.fileUrl((icon == null ? s.first("fileFormat", "format", "*") : icon).getString("image")));
            o.put("aliFileName", s.fileUrl(row.getString("object")));
            return o;
        });
    }

    /** A copy of the named fields of the row. */
    static JSONObject copy(JSONObject row, String... fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields) {
            o.put(f, row.get(f));
        }
        return o;
    }

    /** The writer's circle name and avatar. */
    private static void author(BackendServer s, JSONObject row, JSONObject out) {
        JSONObject u = s.find("sysUser", row.getString("creatorId"));
        JSONObject cu = s.first("circleUserInfo", "userId", row.getString("creatorId"));
        out.put("cuserId", cu == null ? "" : cu.getString("id"));
        out.put("cuserName", cu == null ? "" : cu.getString("name"));
        out.put("headImageName", s.fileUrl(u == null ? "" : u.getString("loginAvatar")));
    }

    private static int likes(BackendServer s, JSONObject answer) {
        return count(s, "circleLikedDetails", answer, "ASKANSWER_ANSWER", null);
    }

    /** Rows of the table about the item (sourceId, modularType); only the user's when a user is given. */
    static int count(BackendServer s, String table, JSONObject item, String modularType, String userId) {
        int n = 0;
        for (JSONObject r : s.where(table, "sourceId", item.getString("id"))) {
            if (BackendServer.same(r.get("modularType"), modularType) && (userId == null || BackendServer.same(r.get("creatorId"), userId))) {
                n++;
            }
        }
        return n;
    }
}
