/*
 * Back-end stand-in: electricity safety. The alarms the school's electricity devices write (table
 * electElectricalRecord: schoolId, equipmentId, the eight checks "1" 正常 / "0" 异常, exceptions,
 * status 0 待解决 / 1 已解决, createTime) and their readings (electReading: equipmentId, time,
 * consumption in kWh since the reading before, power, electricCurrent, voltage, temperature,
 * leakageCurrent). A day's consumption is summed per hour from the readings.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import backend.BackendServer.Call;

final class Electric {
    private Electric() {
    }

    static void register(BackendServer s) {
        // The newest pending alarm of the caller's school, or null.
        s.route("/electElectricalRecord/findEndWarning", c -> {
            List<JSONObject> pending = alarms(s, c, "0");
            return pending.isEmpty() ? null : pending.get(0);
        });

        // One page of the school's alarms of a status, newest first.
        s.route("/electElectricalRecord/findElectricalRecord", c -> s.page(c, alarms(s, c, c.param("status"))));

        // The consumption of the school's electricity devices on the day, per hour 0..23.
        s.route("/electStatisticalElectricity/statisticalElectricity", c -> {
            double[] hours = new double[24];
            String day = c.need("currentsDate", "请选择日期");
            for (JSONObject r : s.table("electReading")) {
                JSONObject d = s.find("foodMonEquipment", r.getString("equipmentId"));
                if (d != null && BackendServer.same(d.get("schoolId"), c.user.getString("schoolId"))
                        && r.getString("time").startsWith(day)) {
                    hours[Integer.parseInt(r.getString("time").substring(11, 13))] += r.getDoubleValue("consumption");
                }
            }
            List<Double> out = new ArrayList<>();
            for (double h : hours) {
                out.add(Math.round(h * 100) / 100.0);
            }
            return out;
        });
    }

    /** The school's alarms of the status, newest first, as BaoJingItem with their device's name. */
    private static List<JSONObject> alarms(BackendServer s, Call c, String status) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.where("electElectricalRecord", "schoolId", c.user.getString("schoolId"))) {
            if (BackendServer.same(a.get("status"), status)) {
                JSONObject d = s.find("foodMonEquipment", a.getString("equipmentId"));
                JSONObject o = new JSONObject(new LinkedHashMap<>(a));
                o.put("equipmentName", d == null ? "" : d.getString("equipmentName"));
                o.put("equipmentSerialNumber", d == null ? "" : d.getString("serialNumber"));
                out.add(o);
            }
        }
        out.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
        return out;
    }
}
