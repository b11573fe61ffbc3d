/*
 * Back-end stand-in: personal safety. The alarms that the school's cameras raise (table
 * personalAlarmInformation: schoolId, alarmType 0 管制刀具 with personalName and className, 1 异常行为
 * with equipmentName and equipmentPlace, describes, imageUrl, createTime), the devices of the
 * personal and electricity modules (foodMonEquipment: schoolId, equipmentType, modularType, status
 * 0 在线 / 2 维修中 / 3 损坏 / else 离线, jurisdictionStatus; an electricity device's latest reading in
 * electReading gives its details, and whether it is online). The school's cameras are Monitor's.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

final class Personal {
    private Personal() {
    }

    static void register(BackendServer s) {
        // The newest alarm of the caller's school, or null.
        s.route("/personalAlarmInformation/findEndAlarmInformation", c -> {
            List<JSONObject> all = alarms(s, c);
            return all.isEmpty() ? null : all.get(0);
        });

        // One page of the school's alarms of a type on a day, newest first.
        s.route("/personalAlarmInformation/findAllAlarmInformation", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : alarms(s, c)) {
                if (BackendServer.same(a.get("alarmType"), c.param("alarmType")) && a.getString("createTime").startsWith(c.param("currentsDate"))) {
                    out.add(a);
                }
            }
            return s.page(c, out);
        });

        // The school's devices of a type and module.
        s.route("/foodMonEquipment/findSchoolAllEquipment", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : s.select(c, "foodMonEquipment", "equipmentType", "modularType")) {
                if (BackendServer.same(d.get("schoolId"), c.user.getString("schoolId"))) {
                    out.add(s.show(c, "foodMonEquipment", d));
                }
            }
            return out;
        });
        s.findOne("/foodMonEquipment/findOnedEquipment", "foodMonEquipment");
        s.view("foodMonEquipment", (c, d) -> {
            JSONObject o = new JSONObject(new LinkedHashMap<>(d));
            o.put("strDate", d.getString("createTime").substring(0, 10));
            JSONObject reading = null;
            for (JSONObject r : s.where("electReading", "equipmentId", d.getString("id"))) {
                if (reading == null || r.getString("time").compareTo(reading.getString("time")) > 0) {
                    reading = r;
                }
            }
            o.put("electEquipmentDetailed", reading);
            // A device that reports readings is online on a day it reported, unless under repair or broken.
            if (reading != null && d.getIntValue("status") != 2 && d.getIntValue("status") != 3) {
                o.put("status", reading.getString("time").startsWith(BackendServer.today()) ? 0 : 1);
            }
            return o;
        });

        // A new device of the caller's school; the app names its module modularTypeStr. It reports
        // nothing yet, so it stands offline.
        s.route("/foodMonEquipment/saveEquipment", c -> {
            String serial = c.need("serialNumber", "请输入设备序列号");
            if (s.first("foodMonEquipment", "serialNumber", serial) != null) {
                throw new Refusal("该设备已添加");
            }
            JSONObject d = new JSONObject(true);
            d.put("schoolId", c.user.getString("schoolId"));
            d.put("serialNumber", serial);
            d.put("equipmentName", c.need("equipmentName", "请输入设备名称"));
            d.put("equipmentPlace", c.need("equipmentPlace", "请输入设备所在地"));
            d.put("equipmentType", c.param("equipmentType"));
            d.put("modularType", c.param("modularTypeStr"));
            d.put("status", 1);
            d.put("jurisdictionStatus", 0);
            d.put("creatorId", c.userId());
            d.put("createTime", BackendServer.now());
            return s.show(c, "foodMonEquipment", s.insert("foodMonEquipment", d));
        });

        s.route("/foodMonEquipment/updateEquipmentJurisdictionStatus", c -> {
            JSONObject d = s.find("foodMonEquipment", c.param("id"));
            if (d == null || !BackendServer.same(d.get("schoolId"), c.user.getString("schoolId"))) {
                throw new Refusal("设备不存在");
            }
            d.put("jurisdictionStatus", "1".equals(c.param("jurisdictionStatus")) ? 1 : 0);
            return null;
        });
    }

    /** The alarms of the caller's school, newest first, as RenShenBaoJing. */
    private static List<JSONObject> alarms(BackendServer s, Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.where("personalAlarmInformation", "schoolId", c.user.getString("schoolId"))) {
            JSONObject o = new JSONObject(new LinkedHashMap<>(a));
            o.put("imageUrl", s.fileUrl(a.getString("imageUrl")));
            o.put("strDate", a.getString("createTime"));
            out.add(o);
        }
        out.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
        return out;
    }
}
