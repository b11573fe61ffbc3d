/*
 * Back-end stand-in: the shared pickers' paths. Finding a school by name or invitation code and
 * joining it (table userSchool links a user to a school), and the city list (table infoArea).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Refusal;

final class Pickers {
    private Pickers() {
    }

    static void register(BackendServer s) {
        // Schools whose name holds the text or whose invitation code is the text, as SchoolSearchEntity.
        s.route("/schInformation/searchSchoolIdAndName", c -> {
            String text = c.param("schNameCode");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject school : s.table("school")) {
                if (!text.isEmpty() && (school.getString("name").contains(text) || text.equalsIgnoreCase(school.getString("invitationCode")))) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", school.getString("id"));
                    o.put("name", school.getString("name"));
                    out.add(o);
                }
            }
            return out;
        });

        s.route("/schInformation/save", c -> {
            JSONObject school = s.find("school", c.need("schInfoId", "请选择学校"));
            if (school == null) {
                throw new Refusal("学校不存在");
            }
            for (JSONObject link : s.where("userSchool", "userId", c.userId())) {
                if (BackendServer.same(link.get("schoolId"), school.get("id"))) {
                    throw new Refusal("您已添加过该学校");
                }
            }
            JSONObject link = new JSONObject(true);
            link.put("userId", c.userId());
            link.put("schoolId", school.getString("id"));
            link.put("createTime", BackendServer.now());
            s.insert("userSchool", link);
            return null;
        });

        s.findAll("/infoAreaManagement/findInfoAreaManagement", "infoArea", "grade", "pName");
    }
}
