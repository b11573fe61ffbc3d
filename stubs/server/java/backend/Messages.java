/*
 * Back-end stand-in: the message centre. News records (table messageRecord) and notices (table
 * noticeRecord) addressed to a user, and the conversations: messages (table conversationMessage) grouped by
 * their template's sourceType (table messageTemplate); opening a conversation reads its messages.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class Messages {
    private Messages() {
    }

    static void register(BackendServer s) {
        // A news record or notice may be for one role only (personType); the lists follow the role.
        s.route("/messageManagement/findMessageRecord", c -> s.page(c, mine(s, c, "messageRecord")));
        s.route("/messageManagement/findNoticeRecord", c -> s.page(c, mine(s, c, "noticeRecord")));

        // One row a template the caller has messages of: the newest message and the unread count.
        s.route("/messageManagement/findAllMessageType", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : s.table("messageTemplate")) {
                List<JSONObject> msgs = conversation(s, c, t.getString("sourceType"));
                if (msgs.isEmpty()) {
                    continue;
                }
                int unread = 0;
                for (JSONObject m : msgs) {
                    unread += m.getIntValue("readStatus") == 0 ? 1 : 0;
                }
                JSONObject o = new JSONObject(true);
                o.put("sourceType", t.getString("sourceType"));
                o.put("templateName", t.getString("templateName"));
                o.put("templateImageName", s.fileUrl(t.getString("templateImageName")));
                o.put("content", msgs.get(0).getString("content"));
                o.put("strDate", msgs.get(0).getString("createTime"));
                o.put("unreadCount", unread);
                out.add(o);
            }
            return out;
        });

        // A page of one conversation, newest first; the page asked for is read from then on.
        s.route("/messageManagement/findOneMessageType", c -> {
            JSONObject t = s.first("messageTemplate", "sourceType", c.param("sourceType"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : s.page(c, conversation(s, c, c.param("sourceType")))) {
                m.put("readStatus", 1);
                JSONObject o = new JSONObject(new LinkedHashMap<>(m));
                o.put("templateImageName", s.fileUrl(t == null ? "" : t.getString("templateImageName")));
                o.put("image", s.fileUrl(m.getString("image")));
                o.put("strDate", m.getString("createTime"));
                // A page of the stand-in's own (OPEN_URL) is stored by its path.
                String extra = m.getString("extraData");
                if ("OPEN_URL".equals(m.getString("extraType")) && extra != null && extra.startsWith("/")) {
                    int q = extra.indexOf('?');
                    o.put("extraData", q < 0 ? s.fileUrl(extra) : s.fileUrl(extra.substring(0, q)) + extra.substring(q));
                }
                out.add(o);
            }
            return out;
        });
    }

    /** The caller's rows of the table (userId), for the role it works as when a row names one. */
    private static List<JSONObject> mine(BackendServer s, BackendServer.Call c, String table) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.select(c, table, "userId=@me")) {
            String role = row.getString("personType");
            if (role == null || role.isEmpty() || role.equals(c.role())) {
                out.add(row);
            }
        }
        return out;
    }

    /** The caller's messages of this sourceType, newest first. */
    private static List<JSONObject> conversation(BackendServer s, BackendServer.Call c, String sourceType) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : s.select(c, "conversationMessage", "userId=@me")) {
            if (BackendServer.same(m.get("sourceType"), sourceType)) {
                out.add(m);
            }
        }
        return out;
    }
}
