/*
 * Registers handlers on the shared CloudStub, and each handler takes the request parameter map and
 * answers through ok, refuse or noResult. Handlers that go through user(p) refuse unless the
 * userId names an account whose userGrade is 0. Chart series come from stored readings, bucketed
 * by Production.of and shaped by Production.reply. Layouts pass in both directions as fixed-width
 * text records: editView slices incoming entries at set offsets, and record pads outgoing fields
 * with zeros.
 */
package com.lorsator.installertool.stub;

import static com.lorsator.installertool.stub.CloudStub.NO_ID;
import static com.lorsator.installertool.stub.CloudStub.map;
import static com.lorsator.installertool.stub.CloudStub.noResult;
import static com.lorsator.installertool.stub.CloudStub.num;
import static com.lorsator.installertool.stub.CloudStub.ok;
import static com.lorsator.installertool.stub.CloudStub.refuse;

import com.lorsator.installertool.stub.CloudStub.Account;
import com.lorsator.installertool.stub.CloudStub.Cell;
import com.lorsator.installertool.stub.CloudStub.Dc;
import com.lorsator.installertool.stub.CloudStub.Ecu;
import com.lorsator.installertool.stub.CloudStub.Panel;
import com.lorsator.installertool.stub.CloudStub.Reading;
import com.lorsator.installertool.stub.CloudStub.View;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Part of the cloud stand-in: the end user's pages (home, status, ECU/meter/inverter charts, panel-layout views) and
 * the installer's workbench (DC check and registration, view layout edit). ECU, meter and DC series use the ECU's
 * zone, the end user's own pages the user's zone. Views: manual views are stored; every ECU with DCs also has an
 * auto view (viewType 1, infoId = ECU id) laying its DCs out in rows of "column".
 */
final class UserRoutes {
    private static final String[] SERIES = {"getPowerOnCurrentDay", "getDailyEnergyInPeriod", "getMonthlyEnergyInPeriod",
            "getYearlyEnergyInAll"};
    private final CloudStub s;

    UserRoutes(CloudStub s) {
        this.s = s;
        s.route("/api/view/registration/user/getUserInfo", p -> user(p) == null ? refuse() : ok(s.fullUser(user(p))));
        s.route("/api/view/registration/ecu/checkUserSupportMeter", p -> {
            Map<String, Object> meters = new LinkedHashMap<>();
            for (Ecu e : s.ecusOf(p.get("userId"))) {
                if (e.meter) {
                    meters.put(e.id, map("ecuId", e.id, "showEcuId", e.showId, "systemId", systemOf(e), "timezone",
                            e.timezone, "timezone_name", e.timezone, "meterFlag", "1"));
                }
            }
            return user(p) == null ? refuse() : ok(map("flag", meters.isEmpty() ? 0 : 1, "meter", meters));
        });
        s.route("/api/smartMaintenance/getStatusForUser", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            int off = 0;
            for (Ecu e : s.ecusOf(p.get("userId"))) {
                off += e.online ? 0 : 1;
                if (e.alarm != null) {
                    list.add(map("ecuId", e.showId, "status", e.alarm));
                }
            }
            return user(p) == null ? refuse() : ok(map("status", list.isEmpty() ? 1 : 2, "off", off, "list", list));
        });
        s.route("/api/view/production/user/getPowerOnCurrentDay", p -> userSeries(p, true));
        s.route("/api/view/production/user/getDailyEnergyInPeriod", p -> userSeries(p, false));
        s.route("/api/view/production/user/getSummaryProductionForEachSystem", p -> {
            Account u = user(p);
            if (u == null) {
                return refuse();
            }
            double power = 0;
            for (Ecu e : s.ecusOf(u.id)) {
                Reading last = null;
                for (Reading r : s.readingsOf(Collections.singletonList(e.id))) {
                    last = last == null || r.time > last.time ? r : last;
                }
                power += last == null ? 0 : last.power;
            }
            double total = Production.energy(userReadings(u), Long.MIN_VALUE, Long.MAX_VALUE);
            return ok(map(u.systemId, map("capacity", CloudStub.text(u.fields.get("capacity")), "power", num(power),
                    "co2", num(total * Production.CO2_PER_KWH),
                    "tree", num(total * Production.CO2_PER_KWH / Production.CO2_PER_TREE), "total", num(total))));
        });
        s.route("/api/view/registration/ecu/getEcuInfoBelowUser", p -> {
            Map<String, Object> list = new LinkedHashMap<>();
            for (Ecu e : s.ecusOf(p.get("userId"))) {
                list.put(e.id, map("ecuId", e.id, "showEcuId", e.showId, "systemId", systemOf(e), "timezone", e.timezone,
                        "timezone_name", e.timezone));
            }
            return user(p) == null ? refuse() : ok(list);
        });
        for (String name : SERIES) {
            s.route("/api/view/production/ecu/" + name, p -> ecuSeries(p, Collections.singletonList(p.get("ecuId"))));
            s.route("/api/view/production/meter/" + name, this::meterSeries);
            s.route("/api/view/production/dc/" + name, this::dcSeries);
        }
        s.route("/api/view/registration/dc/getAllDCWithECUBelowUser", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Ecu e : s.ecusOf(p.get("userId"))) {
                for (Dc d : s.dcsOf(e.id)) {
                    list.add(map("system_id", systemOf(e), "ecu_dev_id", e.showId, "inverter_dev_id", d.devId,
                            "channel", d.channel, "type", d.type));
                }
            }
            return user(p) == null ? refuse() : ok(list);
        });
        s.route("/api/view/production/dc/getDevicePointInfo", this::devicePoints);
        s.route("/api/view/registration/installer/getPanelInfoList", p -> {
            Map<String, Object> list = new LinkedHashMap<>();
            for (Panel panel : s.panels.values()) {
                if (Objects.equals(panel.installerId, p.get("userId"))) {
                    list.put(panel.id, map("company", panel.company, "stc", panel.stc, "model", panel.model,
                            "type", panel.type, "panelName", panel.panelName, "panelSign", panel.panelSign));
                }
            }
            return ok(list);
        });
        s.route("/api/view/registration/view/getViewListBelowUser", this::viewList);
        s.route("/api/view/registration/view/getViewDetailsOfManualView", p -> {
            View v = s.views.get(p.get("viewInfoId"));
            if (v == null) {
                return refuse();
            }
            StringBuilder detail = new StringBuilder();
            for (Cell c : v.cells) {
                Dc d = s.dcs.get(c.dcId);
                if (d != null) {
                    detail.append(record(d, c.panelId, c.x, c.y, c.angle));
                }
            }
            return ok(map("detail", detail.toString()));
        });
        s.route("/api/view/registration/view/getViewDetailsOfAutoView", p -> {
            int column = p.get("column") == null ? 10 : Math.max(1, Integer.parseInt(p.get("column")));
            List<Dc> list = s.dcsOf(p.get("infoId"));
            StringBuilder detail = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                detail.append(record(list.get(i), NO_ID, i % column * 2, i / column * 2, 0));
            }
            return s.ecus.containsKey(p.get("infoId")) ? ok(map("detail", detail.toString())) : refuse();
        });
        s.route("/api/view/registration/dc/getDCType", p -> {
            Map<String, String> names = new LinkedHashMap<>();
            for (Map<String, String> t : s.dcTypes) {
                String code = t.get("dc_type");
                names.put(CloudStub.isNumber(code) ? String.valueOf(Integer.parseInt(code)) : code, s.dcTypeName(code));
            }
            return ok(names);
        });
        s.route("/api/view/production/dc/getPowerOnCurrentDayInBatch", p -> batch(p, true));
        s.route("/api/view/production/dc/getDailyEnergyInPeriodInBatch", p -> batch(p, false));
        s.route("/api/view/production/dc/getLifetimeEnergyInBatch", p -> {
            List<String> detail = new ArrayList<>();
            for (Dc d : components(p)) {
                detail.add(d.id + "/" + num(Production.energy(s.readingsOf(Collections.singletonList(d.id)),
                        Long.MIN_VALUE, Long.MAX_VALUE)));
            }
            return ok(map("detail", String.join("&", detail)));
        });
        // workbench
        s.route("/api/view/registration/dc/checkDcDevIdExist", p -> {
            List<String> exist = new ArrayList<>();
            for (String item : s.jsonList(p.get("dcInfoList"))) {
                String[] parts = item.split("/", 2);
                String wanted = parts.length > 1 ? parts[1].replace(",", "") : "";
                for (Dc d : s.dcs.values()) {
                    if (d.devId.equals(parts[0]) && (wanted.isEmpty() || wanted.contains(d.channel))) {
                        exist.add(d.devId + "/" + d.channel);
                    }
                }
            }
            return ok(map("exist", !exist.isEmpty(), "existList", exist));
        });
        s.route("/api/register/dc/addDcInfoInBatch", p -> {
            if (!s.ecus.containsKey(p.get("ecuId"))) {
                return refuse();
            }
            int added = 0;
            for (String item : s.jsonList(p.get("dcInfoList"))) {
                String[] parts = item.split("/", -1);
                String channels = parts.length > 2 && !parts[2].isEmpty() ? parts[2] : "1";
                for (char c : channels.toCharArray()) {
                    if (find(parts[0], String.valueOf(c)) == null) {
                        s.addDc(parts[0], String.valueOf(c), parts.length > 1 ? parts[1] : null, p.get("ecuId"));
                        added++;
                    }
                }
            }
            return ok(map("add", true, "count", added));
        });
        s.route("/api/view/registration/dc/getDcInfoListToViewBelowEcu", p -> {
            List<String> list = new ArrayList<>();
            for (Dc d : s.dcsOf(p.get("ecuId"))) {
                list.add(d.id + "/" + d.devId + "/" + d.channel + "/" + d.type);
            }
            return s.ecus.containsKey(p.get("ecuId")) ? ok(map("list", list)) : refuse();
        });
        s.route("/api/view/registration/dc/getDCTypeList", p -> ok(map("list", s.dcTypes)));
        s.route("/api/view/registration/ecu/getEcuListWithTypeBelowUser", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Ecu e : s.ecusOf(p.get("userId"))) {
                Map<String, Object> row = map("id", e.id, "showEcuId", e.showId);
                for (String t : e.dcTypes) {
                    row.put(t, "1");
                }
                list.add(row);
            }
            return s.byId(p.get("userId")) == null ? refuse() : ok(map("list", list));
        });
        s.route("/api/register/dc/editDcAndViewInfoForApp", this::editView);
    }

    private Account user(Map<String, String> p) {
        Account u = s.byId(p.get("userId"));
        return u != null && u.userGrade == 0 ? u : null;
    }

    private String systemOf(Ecu e) {
        Account u = s.byId(e.userId);
        return u == null ? null : u.systemId;
    }

    private List<Reading> userReadings(Account u) {
        List<String> devices = new ArrayList<>();
        for (Ecu e : s.ecusOf(u.id)) {
            devices.add(e.id);
        }
        return s.readingsOf(devices);
    }

    /** The user's ECUs summed, keyed by the user's system id. */
    private Object userSeries(Map<String, String> p, boolean day) {
        Account u = user(p);
        if (u == null) {
            return refuse();
        }
        ZoneId z = CloudStub.zone(u.timezone);
        List<Reading> rs = userReadings(u);
        return ok(map(u.systemId, Production.reply(Production.of(rs, z, p), day, rs, z)));
    }

    private Object ecuSeries(Map<String, String> p, List<String> devices) {
        Ecu e = s.ecus.get(p.get("ecuId"));
        if (e == null) {
            return refuse();
        }
        ZoneId z = CloudStub.zone(e.timezone);
        List<Reading> rs = s.readingsOf(devices);
        return ok(Production.reply(Production.of(rs, z, p), p.get("date") != null, rs, z));
    }

    /** MeterPowerOnCurrentDay: production, consumption and usage (consumption less production). */
    private Object meterSeries(Map<String, String> p) {
        Ecu e = s.ecus.get(p.get("ecuId"));
        if (e == null || !e.meter) {
            return refuse();
        }
        ZoneId z = CloudStub.zone(e.timezone);
        boolean day = p.get("date") != null;
        TreeMap<Long, double[]> prod = Production.of(s.readingsOf(Collections.singletonList(e.id + "/production")), z, p);
        TreeMap<Long, double[]> cons = Production.of(s.readingsOf(Collections.singletonList(e.id + "/consumption")), z, p);
        TreeSet<Long> times = new TreeSet<>(prod.keySet());
        times.addAll(cons.keySet());
        Map<String, Object> m = map("time", new ArrayList<>(times), "duration", day && times.size() > 1
                ? (int) ((times.higher(times.first()) - times.first()) / 60000) : 0);
        double[][] totals = new double[3][2];
        String[] names = {"production", "consumption", "usage"};
        List<List<String>> power = new ArrayList<>();
        List<List<String>> energy = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            power.add(new ArrayList<>());
            energy.add(new ArrayList<>());
        }
        for (long t : times) {
            double[] a = prod.getOrDefault(t, new double[2]);
            double[] b = cons.getOrDefault(t, new double[2]);
            double[][] v = {a, b, {b[0] - a[0], b[1] - a[1]}};
            for (int k = 0; k < 3; k++) {
                power.get(k).add(num(v[k][0]));
                energy.get(k).add(num(v[k][1]));
                totals[k][0] = Math.max(totals[k][0], day ? v[k][0] : v[k][1]);
                totals[k][1] += v[k][1];
            }
        }
        for (int k = 0; k < 3; k++) {
            if (day) {
                m.put(names[k] + "Power", power.get(k));
            }
            m.put(names[k] + "Energy", energy.get(k));
            m.put(names[k] + "Total", num(totals[k][1]));
            m.put(names[k] + "Max", num(totals[k][0]));
        }
        m.put("co2", num(totals[0][1] * Production.CO2_PER_KWH));
        return ok(m);
    }

    /** A DC serial's channel, or all its channels when "channel" names none of them. */
    private Object dcSeries(Map<String, String> p) {
        List<String> devices = new ArrayList<>();
        List<String> all = new ArrayList<>();
        Ecu e = null;
        for (Dc d : s.dcs.values()) {
            if (d.devId.equals(p.get("dcId"))) {
                all.add(d.id);
                e = s.ecus.get(d.ecuId);
                if (d.channel.equals(p.get("channel"))) {
                    devices.add(d.id);
                }
            }
        }
        if (all.isEmpty()) {
            return refuse();
        }
        ZoneId z = CloudStub.zone(e == null ? null : e.timezone);
        List<Reading> rs = s.readingsOf(devices.isEmpty() ? all : devices);
        return ok(Production.reply(Production.of(rs, z, p), p.get("date") != null, rs, z));
    }

    /** dcSelectInfoList: per type, one choice per channel; devicePointInfoList: the type records. */
    private Object devicePoints(Map<String, String> p) {
        Map<String, Object> select = new LinkedHashMap<>();
        Map<String, Object> points = new LinkedHashMap<>();
        for (String type : s.jsonList(p.get("typeList"))) {
            TreeSet<String> channels = new TreeSet<>();
            Map<String, String> t = s.dcType(type);
            if (t != null && t.get("dc_channel") != null) {
                for (String c : t.get("dc_channel").split(",")) {
                    channels.add(c.trim());
                }
            } else {
                for (Dc d : s.dcs.values()) {
                    if (Objects.equals(d.type, type)) {
                        channels.add(d.channel);
                    }
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (String c : channels) {
                list.add(map("description", c, "query_channel", c, "dc_key", type));
            }
            select.put(type, list);
            points.put(type, t != null ? t : map("dc_type", type));
        }
        return ok(map("dcSelectInfoList", select, "devicePointInfoList", points));
    }

    private Object viewList(Map<String, String> p) {
        Account u = user(p);
        if (u == null) {
            return refuse();
        }
        Map<String, Object> list = new LinkedHashMap<>();
        for (View v : s.views.values()) {
            if (u.id.equals(v.userId)) {
                list.put(v.name, map("systemId", u.systemId, "viewInfoId", v.id, "infoId", v.id, "viewType", 0,
                        "type", 0, "ecuId", v.ecuId));
            }
        }
        for (Ecu e : s.ecusOf(u.id)) {
            if (!s.dcsOf(e.id).isEmpty()) {
                list.put(e.showId, map("systemId", u.systemId, "viewInfoId", e.id, "infoId", e.id, "viewType", 1,
                        "type", 0, "ecuId", e.id));
            }
        }
        return ok(list);
    }

    /** The DCs of a manual view (type "2", infoId = view id) or of an ECU (any other type, infoId = ECU id). */
    private List<Dc> components(Map<String, String> p) {
        List<Dc> list = new ArrayList<>();
        if ("2".equals(p.get("type"))) {
            View v = s.views.get(p.get("infoId"));
            for (Cell c : v == null ? new ArrayList<Cell>() : v.cells) {
                if (s.dcs.containsKey(c.dcId)) {
                    list.add(s.dcs.get(c.dcId));
                }
            }
            return list;
        }
        return s.dcsOf(p.get("infoId"));
    }

    /**
     * ComponentSummary: time "t1,t2" (ms), detail "dcId/v1,v2&dcId/..." and power or energy "sum1,sum2". A day
     * without samples answers "no data" (code 2).
     */
    private Object batch(Map<String, String> p, boolean day) {
        List<Dc> list = components(p);
        if (list.isEmpty()) {
            return CloudStub.noResult();
        }
        Ecu e = s.ecus.get(list.get(0).ecuId);
        ZoneId z = CloudStub.zone(e == null ? null : e.timezone);
        Map<String, TreeMap<Long, double[]>> series = new LinkedHashMap<>();
        TreeSet<Long> times = new TreeSet<>();
        for (Dc d : list) {
            TreeMap<Long, double[]> b = Production.of(s.readingsOf(Collections.singletonList(d.id)), z, p);
            series.put(d.id, b);
            times.addAll(b.keySet());
        }
        if (times.isEmpty()) {
            return noResult();
        }
        int k = day ? 0 : 1;
        double[] sums = new double[times.size()];
        List<String> detail = new ArrayList<>();
        for (Map.Entry<String, TreeMap<Long, double[]>> entry : series.entrySet()) {
            List<String> values = new ArrayList<>();
            int i = 0;
            for (long t : times) {
                double v = entry.getValue().getOrDefault(t, new double[2])[k];
                values.add(num(v));
                sums[i++] += v;
            }
            detail.add(entry.getKey() + "/" + String.join(",", values));
        }
        List<String> time = new ArrayList<>();
        List<String> total = new ArrayList<>();
        int i = 0;
        for (long t : times) {
            time.add(String.valueOf(t));
            total.add(num(sums[i++]));
        }
        return ok(map("time", String.join(",", time), "detail", String.join("&", detail),
                day ? "power" : "energy", String.join(",", total)));
    }

    /**
     * Saves a view from the layout editor. Each "/"-ended entry of detail: dcInfoId 32, serial 12, channel 1, type 2,
     * panelInfoId 32, x 4, y 4, angle. A DC channel not registered yet is registered under the ECU. viewInfo
     * "group_view_id" names the view to replace; without it a view is added, named by "view_name" or "View <n>".
     */
    private Object editView(Map<String, String> p) {
        Ecu e = s.ecus.get(p.get("ecuId"));
        if (e == null || p.get("detail") == null) {
            return refuse();
        }
        Map<String, Object> info = s.jsonMap(p.get("viewInfo"));
        View old = s.views.get(CloudStub.text(info.get("group_view_id")));
        View v = old != null ? old : new View();
        if (old == null) {
            v.name = info.get("view_name") != null ? CloudStub.text(info.get("view_name")) : "View " + (s.views.size() + 1);
            s.views.put(v.id, v);
        }
        v.userId = e.userId;
        v.ecuId = e.id;
        info.forEach((key, value) -> v.info.put(key, CloudStub.text(value)));
        v.info.put("group_view_id", v.id);
        v.cells.clear();
        for (String entry : p.get("detail").split("/")) {
            if (entry.length() < 88) {
                continue;
            }
            Dc d = s.dcs.get(entry.substring(0, 32));
            String devId = entry.substring(32, 44);
            String channel = entry.substring(44, 45);
            if (d == null) {
                d = find(devId, channel);
            }
            if (d == null) {
                d = s.addDc(devId, channel, entry.substring(45, 47), e.id);
            }
            Cell c = new Cell();
            c.dcId = d.id;
            c.panelId = entry.substring(47, 79);
            c.x = Integer.parseInt(entry.substring(79, 83));
            c.y = Integer.parseInt(entry.substring(83, 87));
            c.angle = Integer.parseInt(entry.substring(87));
            v.cells.add(c);
        }
        return ok(map("edit", true, "viewInfoId", v.id));
    }

    private Dc find(String devId, String channel) {
        for (Dc d : s.dcs.values()) {
            if (d.devId.equals(devId) && d.channel.equals(channel)) {
                return d;
            }
        }
        return null;
    }

    /** One 155-character record as SignatureUtil.parseComponentDetails reads it. */
    private static String record(Dc d, String panelId, int x, int y, int angle) {
        return fixed(d.devId, 12) + fixed(d.channel, 1) + fixed(d.type, 2) + fixed(d.id, 32) + fixed("" + x, 4)
                + fixed("" + y, 4) + fixed("" + angle % 10, 1) + fixed(panelId, 32) + fixed(d.ecuId, 32) + NO_ID + "000";
    }

    /** The text cut or left-padded with zeros to the width. */
    private static String fixed(String text, int width) {
        String t = text == null ? "" : text;
        return t.length() >= width ? t.substring(t.length() - width) : "0".repeat(width - t.length()) + t;
    }
}
