/*
 * Back-end stand-in: the posts circle (posts, drafts, follows, blocks, complaints, users) and what
 * posts and open classes share: likes, comments and rewards in study coins, which the author gets
 * as flowers (the wallet's learningCurrency and totalFlowers, with currencyRecord and floretRecord).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class Posts {
    private Posts() {
    }

    static void register(BackendServer s) {
        s.route("/circlePost/save", c -> {
            JSONObject row = c.param("id").isEmpty() ? null : own(s, c, "circlePost", c.param("id"));
            if (row == null) {
                row = new JSONObject(true);
                row.put("cUserId", me(s, c));
                row.put("createTime", BackendServer.now());
                s.insert("circlePost", row);
            }
            for (String f : new String[]{"title", "content", "postType", "rewardAmount", "publicScope", "status"}) {
                row.put(f, c.param(f));
            }
            // Only new uploads are sent: the names the post holds stay.
            add(row, "image", c.param("imageSplit"));
            add(row, "video", c.param("videoSplit"));
            add(row, "videoSize", c.param("videoSplit").isEmpty() ? "" : c.param("videoSizeSplit"));
            return null;
        });
        s.view("circlePost", (c, row) -> post(s, c, row));

        // 推荐 (raStatus 0): approved posts of the type that the caller may see, blocked authors left
        // out; 关注 (raStatus 1): those of the authors the caller follows.
        s.route("/circlePost/findAllCirclePost", c -> {
            String me = me(s, c);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : s.select(c, "circlePost", "postType")) {
                String author = p.getString("cUserId");
                boolean shown = "0".equals(p.getString("status")) && "1".equals(p.getString("auditStatus"))
                        && visible(s, me, p) && !linked(s, "circleBlacklist", me, author)
                        && (!"1".equals(c.param("raStatus")) || linked(s, "circleFansAttention", me, author));
                if (shown) {
                    out.add(p);
                }
            }
            return s.page(c, s.showAll(c, "circlePost", out));
        });

        // A user's posts by status ("0" sent, "1" drafts); others see only approved sent ones.
        s.route("/circlePost/findUserAllCirclePost", c -> {
            boolean mine = c.param("cUserId").equals(me(s, c));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : s.select(c, "circlePost", "cUserId", "status")) {
                if (mine || "0".equals(p.getString("status")) && "1".equals(p.getString("auditStatus")) && visible(s, me(s, c), p)) {
                    out.add(p);
                }
            }
            return s.page(c, s.showAll(c, "circlePost", out));
        });
        s.findOne("/circlePost/findOneCirclePost", "circlePost");

        s.route("/circlePost/deleteCirclePost", c -> {
            for (String id : c.need("id", "请选择要删除的帖子").split(",")) {
                s.table("circlePost").remove(own(s, c, "circlePost", id));
            }
            return null;
        });

        // Removes an uploaded file from the post's images or videos.
        s.route("/circleFile/deleteImage", c -> {
            JSONObject row = own(s, c, "circlePost", c.param("sourceId"));
            removeFile(row, c.need("filename", "请选择要删除的文件"));
            return null;
        });

        // Likes of posts and of the other modules' items (modularType, default CIRCLE_POST): a call
        // likes, the next one takes the like back. Data: {status 1 liked, 0 not}.
        s.route("/circleLikedDetails/circleLiked", c -> {
            String type = modular(c);
            String me = me(s, c);
            JSONObject like = null;
            for (JSONObject l : likes(s, type, c.need("id", "缺少内容"))) {
                if (BackendServer.same(l.get("cuserId"), me)) {
                    like = l;
                }
            }
            boolean liked = like == null;
            if (!liked) {
                s.table("circleLikedDetails").remove(like);
            } else {
                like = new JSONObject(true);
                like.put("sourceId", c.param("id"));
                like.put("modularType", type);
                like.put("cuserId", me);
                like.put("createTime", BackendServer.now());
                s.insert("circleLikedDetails", like);
            }
            JSONObject source = source(s, type, c.param("id"));
            if (source != null) {
                source.put("likedCount", likes(s, type, c.param("id")).size());
            }
            JSONObject data = new JSONObject(true);
            data.put("status", liked ? 1 : 0);
            return data;
        });

        s.route("/circleCommentDetails/save", c -> {
            JSONObject row = new JSONObject(true);
            row.put("sourceId", c.need("sourceId", "缺少内容"));
            row.put("modularType", modular(c));
            row.put("cuserId", me(s, c));
            row.put("content", c.need("content", "请输入评论内容"));
            row.put("createTime", BackendServer.now());
            s.insert("circleCommentDetails", row);
            return null;
        });
        s.route("/circleCommentDetails/findAllCircleComment", c ->
                s.page(c, comments(s, modular(c), c.need("sourceId", "缺少内容"))));
        // The commenter, or the author of what was commented on, deletes a comment.
        s.route("/circleCommentDetails/deleteCircleCommentDetails", c -> {
            JSONObject row = s.find("circleCommentDetails", c.param("id"));
            if (row == null) {
                throw new Refusal("记录不存在");
            }
            JSONObject source = source(s, row.getString("modularType"), row.getString("sourceId"));
            String me = me(s, c);
            if (!BackendServer.same(row.get("cuserId"), me) && (source == null || !BackendServer.same(author(source), me))) {
                throw new Refusal("只能删除自己的评论");
            }
            s.table("circleCommentDetails").remove(row);
            return null;
        });

        // A reward moves study coins from the giver to the author, as flowers. A refusal carries
        // data: status "0" when the coins don't suffice.
        s.route("/treasuryCurrencyTransactionRecords/rewardCurrency", c -> {
            JSONObject source = source(s, modular(c), c.param("sourceId"));
            JSONObject refused = new JSONObject(true);
            refused.put("status", "1");
            int amount = c.param("currencyNumber").matches("\\d{1,6}") ? Integer.parseInt(c.param("currencyNumber")) : 0;
            if (source == null || amount <= 0) {
                throw new Refusal(source == null ? "内容不存在" : "请选择打赏金额", refused);
            }
            JSONObject authorUser = s.find("circleUserInfo", author(source));
            if (authorUser == null || BackendServer.same(authorUser.get("userId"), c.userId())) {
                throw new Refusal("不能打赏自己的内容", refused);
            }
            JSONObject giver = Wallet.wallet(s, c.userId());
            if (giver.getIntValue("learningCurrency") < amount) {
                refused.put("status", "0");
                throw new Refusal("学币余额不足", refused);
            }
            giver.put("learningCurrency", giver.getIntValue("learningCurrency") - amount);
            JSONObject getter = Wallet.wallet(s, authorUser.getString("userId"));
            getter.put("totalFlowers", getter.getIntValue("totalFlowers") + amount);
            String kind = "OPENCLASS".equals(modular(c)) ? "公开课" : "帖子";
            String what = kind + "《" + source.getString("title") + "》";
            String name = c.user.getString("username") == null ? "" : c.user.getString("username");

            JSONObject spent = new JSONObject(true);
            spent.put("userId", c.userId());
            spent.put("currencyOperationType", "CURRENCY_REWARD");
            spent.put("currencyNumber", amount);
            spent.put("modularType", modular(c));
            spent.put("sourceId", c.param("sourceId"));
            spent.put("descriptions", "打赏" + what);
            spent.put("currentsDate", BackendServer.now());
            s.insert("currencyRecord", spent);

            JSONObject got = new JSONObject(true);
            got.put("userId", authorUser.getString("userId"));
            got.put("giverId", c.userId());
            got.put("floretOperationType", "FLORET_GETREWARD");
            got.put("floretNumber", amount);
            got.put("modularType", modular(c));
            got.put("sourceId", c.param("sourceId"));
            got.put("descriptions", name + "打赏了" + what);
            got.put("currentsDate", BackendServer.now());
            s.insert("floretRecord", got);

            // A bill for each side, at the coins' value in yuan as the recharge options price a coin.
            JSONObject option = s.table("rechargeOptions").get(0);
            double yuan = amount * option.getDoubleValue("money") / option.getIntValue("currencyNumber");
            JSONObject paid = Wallet.bill(s, c.userId(), "CIRCLE_REWARD", "", source.getString("title"), yuan);
            paid.put("title", "打赏了" + authorUser.getString("name") + "的" + kind);
            paid.put("loginAvatar", s.find("sysUser", authorUser.getString("userId")).getString("loginAvatar"));
            JSONObject earned = Wallet.bill(s, authorUser.getString("userId"), "CIRCLE_GETREWARD", "", source.getString("title"), yuan);
            earned.put("title", name + "打赏了你的" + kind);
            earned.put("loginAvatar", c.user.getString("loginAvatar"));
            return null;
        });
        s.route("/treasuryFloretTransactionRecords/statisticsSourceIdTotalFloretNumber", c -> {
            int total = 0;
            for (JSONObject r : s.select(c, "floretRecord", "floretOperationType", "modularType", "sourceId")) {
                total += r.getIntValue("floretNumber");
            }
            JSONObject data = new JSONObject(true);
            data.put("totalFloretNumber", total);
            return data;
        });
        s.route("/treasuryFloretTransactionRecords/findSourceIdFloretRecords", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : s.select(c, "floretRecord", "floretOperationType", "modularType", "sourceId")) {
                JSONObject giver = s.find("sysUser", r.getString("giverId"));
                JSONObject o = new JSONObject(true);
                o.put("loginAvatar", s.fileUrl(giver == null ? "" : giver.getString("loginAvatar")));
                o.put("descriptions", r.getString("descriptions"));
                o.put("strDate", r.getString("currentsDate").substring(0, 10));
                o.put("floretNumber", r.getIntValue("floretNumber"));
                out.add(o);
            }
            return s.page(c, out);
        });

        // Follows: isData 1 follows, 0 unfollows. Data: {status 0 none, 1 following, 2 each other}.
        s.route("/circleFansAttention/save", c -> {
            String me = me(s, c);
            String other = c.need("newcuserId", "缺少用户");
            if (other.equals(me) || s.find("circleUserInfo", other) == null) {
                throw new Refusal(other.equals(me) ? "不能关注自己" : "用户不存在");
            }
            boolean follow = "1".equals(c.param("isData"));
            JSONObject row = link(s, "circleFansAttention", me, other);
            if (follow && row == null) {
                row = new JSONObject(true);
                row.put("cuserId", me);
                row.put("newcuserId", other);
                row.put("createTime", BackendServer.now());
                s.insert("circleFansAttention", row);
            } else if (!follow && row != null) {
                s.table("circleFansAttention").remove(row);
            }
            JSONObject data = new JSONObject(true);
            data.put("status", !follow ? 0 : linked(s, "circleFansAttention", other, me) ? 2 : 1);
            return data;
        });
        // The caller's follows (ATTENTION: status 1, or 2 when they follow back) or fans (FANS:
        // status 2 when followed back, else 0), by name.
        s.route("/circleFansAttention/findAllCircleFansAttention", c -> {
            String me = me(s, c);
            boolean fans = "FANS".equals(c.param("circleUserType"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : s.select(c, "circleFansAttention")) {
                String other = fans ? f.getString("cuserId") : f.getString("newcuserId");
                JSONObject cu = s.find("circleUserInfo", other);
                if (cu == null || !BackendServer.same(fans ? f.get("newcuserId") : f.get("cuserId"), me)
                        || !cu.getString("name").contains(c.param("name"))) {
                    continue;
                }
                boolean back = linked(s, "circleFansAttention", fans ? me : other, fans ? other : me);
                JSONObject o = new JSONObject(true);
                o.put("id", f.getString("id"));
                o.put("newcuserId", other);
                o.put("name", cu.getString("name"));
                o.put("headImageName", Accounts.circleUser(s, c, cu).getString("headImageName"));
                o.put("status", back ? 2 : fans ? 0 : 1);
                out.add(o);
            }
            return s.page(c, out);
        });

        // Users found by name, the caller left out.
        s.route("/circleUserInfo/findAllCircleUserInfo", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject cu : s.table("circleUserInfo")) {
                if (!cu.getString("id").equals(me(s, c)) && cu.getString("name").contains(c.param("name"))) {
                    out.add(Accounts.circleUser(s, c, cu));
                }
            }
            return s.page(c, out);
        });

        // Blocks the author (param id, a circle user id) for the caller.
        s.route("/circleBlacklist/save", c -> {
            String other = c.need("id", "缺少用户");
            if (s.find("circleUserInfo", other) == null || other.equals(me(s, c))) {
                throw new Refusal("不能屏蔽该用户");
            }
            if (!linked(s, "circleBlacklist", me(s, c), other)) {
                JSONObject row = new JSONObject(true);
                row.put("cuserId", me(s, c));
                row.put("newcuserId", other);
                row.put("createTime", BackendServer.now());
                s.insert("circleBlacklist", row);
            }
            return null;
        });

        s.route("/circleComplaintdDetails/save", c -> {
            JSONObject row = new JSONObject(true);
            row.put("sourceId", c.need("sourceId", "缺少投诉内容"));
            row.put("modularType", modular(c));
            row.put("complaintType", c.need("complaintType", "请选择投诉类型"));
            row.put("content", c.need("content", "请输入投诉内容"));
            row.put("imageSplit", c.param("imageSplit"));
            row.put("cuserId", me(s, c));
            row.put("createTime", BackendServer.now());
            s.insert("circleComplaintdDetails", row);
            return null;
        });
    }

    /** The caller's circle user id ("" when none). */
    static String me(BackendServer s, Call c) {
        JSONObject cu = s.first("circleUserInfo", "userId", c.userId());
        return cu == null ? "" : cu.getString("id");
    }

    /** The table's row with this id that the caller wrote; refused otherwise. */
    static JSONObject own(BackendServer s, Call c, String table, String id) {
        JSONObject row = s.find(table, id);
        if (row == null || !BackendServer.same(author(row), me(s, c))) {
            throw new Refusal("记录不存在");
        }
        return row;
    }

    /** The author's circle user id of a post or an open class. */
    static String author(JSONObject row) {
        return row.containsKey("cUserId") ? row.getString("cUserId") : row.getString("cuserId");
    }

    static String modular(Call c) {
        return c.param("modularType").isEmpty() ? "CIRCLE_POST" : c.param("modularType");
    }

    /** The post or open class a like, comment or reward is about; null for other modules' items. */
    static JSONObject source(BackendServer s, String type, String id) {
        String table = "CIRCLE_POST".equals(type) ? "circlePost" : "OPENCLASS".equals(type) ? "openClassList" : null;
        return table == null ? null : s.find(table, id);
    }

    static List<String> names(String joined) {
        List<String> out = new ArrayList<>();
        for (String n : (joined == null ? "" : joined).split(",")) {
            if (!n.trim().isEmpty()) {
                out.add(n.trim());
            }
        }
        return out;
    }

    /** Takes the file name out of the row's images or videos (a video takes its size along). */
    static void removeFile(JSONObject row, String name) {
        if (names(row.getString("video")).contains(name)) {
            row.put("videoSize", "");
        }
        for (String f : new String[]{"image", "video"}) {
            List<String> list = names(row.getString(f));
            list.remove(name);
            row.put(f, String.join(",", list));
        }
    }

    /** Appends the comma-joined names to the row's field. */
    static void add(JSONObject row, String field, String joined) {
        List<String> list = names(row.getString(field));
        list.addAll(names(joined));
        row.put(field, String.join(",", list));
    }

    static List<String> urls(BackendServer s, List<String> names) {
        List<String> out = new ArrayList<>();
        for (String n : names) {
            out.add(s.fileUrl(n));
        }
        return out;
    }

    static String date(JSONObject row) {
        String t = row.getString("createTime");
        return t == null ? "" : t.substring(0, Math.min(10, t.length()));
    }

    static List<JSONObject> likes(BackendServer s, String type, String id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : s.where("circleLikedDetails", "sourceId", id)) {
            if (type.equals(l.getString("modularType"))) {
                out.add(l);
            }
        }
        return out;
    }

    /** The comments on the item, newest first, as PostsComment. */
    static List<JSONObject> comments(BackendServer s, String type, String id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : s.where("circleCommentDetails", "sourceId", id)) {
            if (type.equals(r.getString("modularType"))) {
                JSONObject cu = s.find("circleUserInfo", r.getString("cuserId"));
                JSONObject u = cu == null ? null : s.find("sysUser", cu.getString("userId"));
                JSONObject o = new JSONObject(true);
                o.put("id", r.getString("id"));
                o.put("cuserId", r.getString("cuserId"));
                o.put("name", cu == null ? "" : cu.getString("name"));
                o.put("headImageName", s.fileUrl(u == null ? "" : u.getString("loginAvatar")));
                o.put("content", r.getString("content"));
                o.put("createTime", r.getString("createTime"));
                out.add(0, o);
            }
        }
        return out;
    }

    /** What likes, comments and rewards the item has, as GongKaiKeItem and PostsItem show them. */
    static void counts(BackendServer s, Call c, String type, JSONObject row, JSONObject out) {
        String me = me(s, c);
        List<JSONObject> likes = likes(s, type, row.getString("id"));
        boolean liked = false;
        for (JSONObject l : likes) {
            liked |= BackendServer.same(l.get("cuserId"), me);
        }
        int rewards = 0;
        boolean rewarded = false;
        for (JSONObject r : s.where("floretRecord", "sourceId", row.getString("id"))) {
            if (type.equals(r.getString("modularType"))) {
                rewards++;
                rewarded |= BackendServer.same(r.get("giverId"), c.userId());
            }
        }
        List<JSONObject> comments = comments(s, type, row.getString("id"));
        out.put("likedCount", likes.size());
        out.put("whetherLiked", liked ? 1 : 0);
        out.put("commentCount", comments.size());
        out.put("circleCommentDetailsDtosList", comments.subList(0, Math.min(3, comments.size())));
        out.put("rewardCount", rewards);
        out.put("whetherReward", rewarded ? 1 : 0);
    }

    /** A post as PostsItem. */
    private static JSONObject post(BackendServer s, Call c, JSONObject row) {
        JSONObject cu = s.find("circleUserInfo", row.getString("cUserId"));
        JSONObject author = cu == null ? new JSONObject() : Accounts.circleUser(s, c, cu);
        JSONObject o = new JSONObject(true);
        o.put("id", row.getString("id"));
        o.put("cuserId", row.getString("cUserId"));
        o.put("cuserName", author.getString("name"));
        o.put("headImageName", author.getString("headImageName"));
        o.put("followStatus", author.getIntValue("followStatus"));
        for (String f : new String[]{"title", "content", "postType", "publicScope", "status", "rewardAmount", "createTime"}) {
            o.put(f, row.get(f));
        }
        o.put("strDate", date(row));
        o.put("imageName", names(row.getString("image")));
        o.put("imageAccessUrl", urls(s, names(row.getString("image"))));
        o.put("videoName", names(row.getString("video")));
        o.put("videoAccessUrl", urls(s, names(row.getString("video"))));
        o.put("videoSize", names(row.getString("videoSize")));
        counts(s, c, "CIRCLE_POST", row, o);
        List<String> heads = new ArrayList<>();
        for (JSONObject l : likes(s, "CIRCLE_POST", row.getString("id"))) {
            JSONObject liker = s.find("circleUserInfo", l.getString("cuserId"));
            if (liker != null) {
                heads.add(Accounts.circleUser(s, c, liker).getString("headImageName"));
            }
        }
        o.put("likedheadImageNameList", heads);
        return o;
    }

    /**
     * Whether the caller may see the post by its scope: 0 everyone, 1 the author's school, 2 the
     * author's fans, 3 the author alone; other scopes everyone.
     */
    private static boolean visible(BackendServer s, String me, JSONObject p) {
        String author = p.getString("cUserId");
        if (author.equals(me)) {
            return true;
        }
        switch (String.valueOf(p.get("publicScope"))) {
            case "1":
                return BackendServer.same(school(s, author), school(s, me));
            case "2":
                return linked(s, "circleFansAttention", me, author);
            case "3":
                return false;
            default:
                return true;
        }
    }

    /** The school of a circle user. */
    static String school(BackendServer s, String cuserId) {
        JSONObject cu = s.find("circleUserInfo", cuserId);
        JSONObject u = cu == null ? null : s.find("sysUser", cu.getString("userId"));
        return u == null ? null : u.getString("schoolId");
    }

    /** The row of the table (circleFansAttention, circleBlacklist) from one circle user to another. */
    static JSONObject link(BackendServer s, String table, String from, String to) {
        for (JSONObject r : s.where(table, "cuserId", from)) {
            if (BackendServer.same(r.get("newcuserId"), to)) {
                return r;
            }
        }
        return null;
    }

    static boolean linked(BackendServer s, String table, String from, String to) {
        return link(s, table, from, to) != null;
    }
}
