/*
 * Back-end stand-in: comments, likes and complaints on the items of the safety and morning-class
 * screens (tables circleCommentDetails, circleLikedDetails, circleComplaintdDetails, each row with
 * sourceId, modularType and creatorId). These are the posts circle's paths: where the posts
 * module's class serves them, its logic is used instead.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Refusal;

final class Circle {
    private Circle() {
    }

    static void register(BackendServer s) {
        s.fallback("/circleCommentDetails/findAllCircleComment", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.select(c, "circleCommentDetails", "sourceId", "modularType")) {
                out.add(comment(s, row));
            }
            return s.page(c, out);
        });
        s.fallback("/circleCommentDetails/save", c -> {
            JSONObject row = new JSONObject(true);
            row.put("sourceId", c.need("sourceId", "缺少评论对象"));
            row.put("modularType", c.param("modularType"));
            row.put("content", c.need("content", "请输入内容"));
            row.put("creatorId", c.userId());
            row.put("createTime", BackendServer.now());
            return comment(s, s.insert("circleCommentDetails", row));
        });
        // Only the writer deletes a comment.
        s.fallback("/circleCommentDetails/deleteCircleCommentDetails", c -> {
            JSONObject row = s.find("circleCommentDetails", c.param("id"));
            if (row == null || !BackendServer.same(row.get("creatorId"), c.userId())) {
                throw new Refusal("评论不存在");
            }
            s.table("circleCommentDetails").remove(row);
            return null;
        });

        // A like of the caller on the item (id, modularType) is made or taken back; data: status 1 liked, 0 not.
        s.fallback("/circleLikedDetails/circleLiked", c -> {
            String id = c.need("id", "缺少点赞对象");
            JSONObject data = new JSONObject(true);
            for (JSONObject r : s.where("circleLikedDetails", "sourceId", id)) {
                if (BackendServer.same(r.get("modularType"), c.param("modularType")) && BackendServer.same(r.get("creatorId"), c.userId())) {
                    s.table("circleLikedDetails").remove(r);
                    data.put("status", 0);
                    return data;
                }
            }
            JSONObject like = new JSONObject(true);
            like.put("sourceId", id);
            like.put("modularType", c.param("modularType"));
            like.put("creatorId", c.userId());
            like.put("createTime", BackendServer.now());
            s.insert("circleLikedDetails", like);
            data.put("status", 1);
            return data;
        });

        s.fallback("/circleComplaintdDetails/save", c -> {
            JSONObject row = new JSONObject(true);
            for (String f : new String[]{"sourceId", "modularType", "complaintType", "imageSplit"}) {
                row.put(f, c.param(f));
            }
            row.put("content", c.need("content", "请输入投诉内容"));
            row.put("creatorId", c.userId());
            row.put("createTime", BackendServer.now());
            return s.insert("circleComplaintdDetails", row);
        });
    }

    /** A comment as PostsComment, with its writer's circle profile (name, avatar). */
    private static JSONObject comment(BackendServer s, JSONObject row) {
        JSONObject o = Safety.copy(row, "id", "content", "createTime");
        JSONObject cu = s.first("circleUserInfo", "userId", row.getString("creatorId"));
        JSONObject u = s.find("sysUser", row.getString("creatorId"));
        o.put("cuserId", cu == null ? "" : cu.getString("id"));
        o.put("name", cu == null ? "" : cu.getString("name"));
        o.put("headImageName", s.fileUrl(u == null ? "" : u.getString("loginAvatar")));
        return o;
    }
}
