package com.lorsator.installertool.stub;

import static com.lorsator.installertool.stub.CloudStub.map;
import static com.lorsator.installertool.stub.CloudStub.num;
import static com.lorsator.installertool.stub.CloudStub.ok;
import static com.lorsator.installertool.stub.CloudStub.refuse;

import com.lorsator.installertool.stub.CloudStub.Account;
import com.lorsator.installertool.stub.CloudStub.Dc;
import com.lorsator.installertool.stub.CloudStub.Ecu;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Part of the cloud stand-in: the installer's dashboard (HomeFragment) and the customer/installer lists (ListPager).
 * Counts cover everything below the installer: queryType 1 its installers, 2 its end users, 3 their inverters
 * (distinct DC serials). Production is the energy of the ECUs of those end users. Days are in the installer's zone.
 */
final class ReportRoutes {
    private final CloudStub s;

    ReportRoutes(CloudStub s) {
        this.s = s;
        s.route("/api/view/registration/installer/getInstallerToday", p -> installer(p, a ->
                map("today", LocalDate.now(zone(a)).format(DateTimeFormatter.BASIC_ISO_DATE))));
        s.route("/api/view/report/manage/getTotalManagerReport", p -> installer(p, a -> {
            LocalDate today = LocalDate.now(zone(a));
            List<Long> times = created(a, p.get("queryType"));
            return map("total", String.valueOf(times.size()),
                    "yesterdayAdd", String.valueOf(count(times, ms(today.minusDays(1), a), ms(today, a))));
        }));
        s.route("/api/view/report/manage/getDailyManagerReportInLast30Days", p -> installer(p, a -> {
            LocalDate today = LocalDate.now(zone(a));
            List<String> date = new ArrayList<>();
            List<String> list = new ArrayList<>();
            List<Long> times = created(a, p.get("queryType"));
            for (LocalDate d = today.minusDays(29); !d.isAfter(today); d = d.plusDays(1)) {
                date.add(String.valueOf(ms(d, a)));
                list.add(String.valueOf(count(times, ms(d, a), ms(d.plusDays(1), a))));
            }
            return map("date", date, "list", list);
        }));
        s.route("/api/view/report/manage/getMonthlyManagerReportInYear", p -> installer(p, a -> {
            int year = p.get("year") == null ? LocalDate.now(zone(a)).getYear() : Integer.parseInt(p.get("year"));
            List<String> month = new ArrayList<>();
            List<String> list = new ArrayList<>();
            List<Long> times = created(a, p.get("queryType"));
            for (LocalDate d = LocalDate.of(year, 1, 1); d.getYear() == year; d = d.plusMonths(1)) {
                month.add(String.valueOf(ms(d, a)));
                list.add(String.valueOf(count(times, ms(d, a), ms(d.plusMonths(1), a))));
            }
            return map("month", month, "list", list);
        }));
        s.route("/api/view/report/manage/getQuarterlyManagerReportInAll", p -> installer(p, a -> {
            List<Long> times = created(a, p.get("queryType"));
            int now = LocalDate.now(zone(a)).getYear();
            int first = now;
            for (long t : times) {
                first = Math.min(first, ZonedDateTime.ofInstant(Instant.ofEpochMilli(t), zone(a)).getYear());
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (int y = first; y <= now; y++) {
                Map<String, Object> row = map("year", String.valueOf(y));
                for (int q = 0; q < 4; q++) {
                    LocalDate from = LocalDate.of(y, q * 3 + 1, 1);
                    row.put("quarter" + (q + 1), String.valueOf(count(times, ms(from, a), ms(from.plusMonths(3), a))));
                }
                list.add(row);
            }
            return map("list", list);
        }));
        s.route("/api/view/report/manage/getDeviceTotalManagerReport", p -> installer(p, a -> {
            Map<String, Integer> byType = new LinkedHashMap<>();
            for (Dc d : inverters(a).values()) {
                byType.merge(s.dcTypeName(d.type), 1, Integer::sum);
            }
            List<String> types = new ArrayList<>(byType.keySet());
            types.sort(Comparator.comparing(byType::get).reversed());
            int number = p.get("number") == null ? types.size() : Integer.parseInt(p.get("number"));
            Map<String, Object> data = new LinkedHashMap<>();
            List<String> typeList = new ArrayList<>(types.subList(0, Math.min(number, types.size())));
            for (String t : typeList) {
                data.put(t, map("total", String.valueOf(byType.get(t))));
            }
            typeList.add("total");
            data.put("total", map("total", String.valueOf(inverters(a).size())));
            data.put("typeList", typeList);
            return data;
        }));
        s.route("/api/view/report/production/getEndUserTotalProductionReport", p -> installer(p, a -> {
            List<CloudStub.Reading> rs = production(a);
            LocalDate today = LocalDate.now(zone(a));
            return map("total", num(Production.energy(rs, Long.MIN_VALUE, Long.MAX_VALUE)),
                    "yesterday", num(Production.energy(rs, ms(today.minusDays(1), a), ms(today, a))));
        }));
        s.route("/api/view/report/production/getEndUserDailyProductionInPeriodReport", this::productionPeriod);
        s.route("/api/view/report/production/getEndUserMonthlyProductionInPeriodReport", this::productionPeriod);
        s.route("/api/view/registration/user/getEndUserListBelowInstaller", p -> {
            Map<String, Object> page = s.jsonMap(p.get("pageModel"));
            String owner = CloudStub.text(query(page).get("installerId"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Account u : s.children(owner, 0)) {
                rows.add(userRow(u));
            }
            return ok(map("userCount", rows.size(), "list", page(page, rows, "installerId")));
        });
        s.route("/api/view/registration/installer/getInstallerListBelowDistributor", p -> {
            Map<String, Object> page = s.jsonMap(p.get("pageModel"));
            String owner = CloudStub.text(query(page).get("parentid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Account i : s.children(owner, 1)) {
                rows.add(installerRow(i));
            }
            return ok(map("installerCount", rows.size(), "list", page(page, rows, "parentid")));
        });
    }

    private Object installer(Map<String, String> p, Function<Account, Object> answer) {
        Account a = s.byId(p.get("installerId"));
        return a == null || a.userGrade == 0 ? refuse() : ok(answer.apply(a));
    }

    private Object productionPeriod(Map<String, String> p) {
        return installer(p, a -> {
            TreeMap<Long, double[]> b = Production.period(production(a), zone(a), p.get("start"), p.get("end"));
            List<Double> date = new ArrayList<>();
            List<String> list = new ArrayList<>();
            b.forEach((t, v) -> {
                date.add((double) t);
                list.add(num(v[1]));
            });
            return map("date", date, "list", list);
        });
    }

    private static ZoneId zone(Account a) {
        return CloudStub.zone(a.timezone);
    }

    private static long ms(LocalDate d, Account a) {
        return d.atStartOfDay(zone(a)).toInstant().toEpochMilli();
    }

    private static int count(List<Long> times, long from, long to) {
        int n = 0;
        for (long t : times) {
            n += t >= from && t < to ? 1 : 0;
        }
        return n;
    }

    /** Creation times of the installers (queryType 1), end users (2) or inverters (3) below the account. */
    private List<Long> created(Account a, String queryType) {
        List<Long> times = new ArrayList<>();
        if ("3".equals(queryType)) {
            for (Dc d : inverters(a).values()) {
                times.add(d.createTime);
            }
        } else {
            for (Account b : s.below(a.id, "1".equals(queryType) ? 1 : 0)) {
                times.add(b.createTime);
            }
        }
        return times;
    }

    /** The inverters below the account: the first registered channel of each DC serial. */
    private Map<String, Dc> inverters(Account a) {
        Map<String, Dc> map = new LinkedHashMap<>();
        for (Account u : s.below(a.id, 0)) {
            for (Ecu e : s.ecusOf(u.id)) {
                for (Dc d : s.dcsOf(e.id)) {
                    map.putIfAbsent(d.devId, d);
                }
            }
        }
        return map;
    }

    private List<CloudStub.Reading> production(Account a) {
        List<String> devices = new ArrayList<>();
        for (Account u : s.below(a.id, 0)) {
            for (Ecu e : s.ecusOf(u.id)) {
                devices.add(e.id);
            }
        }
        return s.readingsOf(devices);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Lists

    private Map<String, Object> userRow(Account u) {
        Map<String, Object> r = row(u);
        r.put("firstname", u.fields.get("firstName"));
        r.put("capacity", u.fields.get("capacity"));
        r.put("system_id", u.systemId);
        r.put("savepath", u.pictures.isEmpty() ? null : u.pictures.get(0));
        r.put("status", s.status(u));
        LinkedHashSet<String> ecuIds = new LinkedHashSet<>();
        LinkedHashSet<String> dcIds = new LinkedHashSet<>();
        LinkedHashSet<String> types = new LinkedHashSet<>();
        int meter = 0;
        for (Ecu e : s.ecusOf(u.id)) {
            ecuIds.add(e.showId);
            meter = e.meter ? 1 : meter;
            for (Dc d : s.dcsOf(e.id)) {
                dcIds.add(d.devId);
                types.add(s.dcTypeName(d.type));
            }
        }
        r.put("ecu_dev_id", String.join(",", ecuIds));
        r.put("inverter_dev_id", String.join(",", dcIds));
        r.put("inverter_type", String.join(",", types));
        r.put("meter_flag", meter);
        for (String flag : new String[]{"pv_flag", "share_flag", "light_flag", "storage_flag"}) {
            Object v = u.fields.get(flag);
            r.put(flag, v == null ? 0 : Integer.parseInt(CloudStub.text(v)));
        }
        return r;
    }

    private Map<String, Object> installerRow(Account i) {
        Map<String, Object> r = row(i);
        r.put("parentid", i.parentId);
        r.put("logopath", i.company.get("logoPath"));
        r.put("company_name", i.company.get("company_name"));
        r.put("state_string", r.get("state"));
        r.put("end_count", s.children(i.id, 0).size());
        return r;
    }

    private static Map<String, Object> row(Account a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", a.id);
        r.put("username", a.userName);
        r.put("email", a.fields.get("email"));
        r.put("user_tel", a.fields.get("user_tel"));
        r.put("country_id", a.fields.get("country"));
        r.put("country", a.fields.getOrDefault("country_name", a.fields.get("country")));
        r.put("state_code", a.fields.get("state_code"));
        r.put("state", a.fields.getOrDefault("state", a.fields.get("state_code")));
        r.put("city", a.fields.get("city"));
        r.put("create_datetime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(a.createTime), zone(a))));
        return r;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> query(Map<String, Object> page) {
        Object q = page.get("query");
        return q instanceof Map ? (Map<String, Object>) q : new LinkedHashMap<>();
    }

    /**
     * Applies the page model: query (text contained in the field, case ignored), filter (each entry
     * "key&value/key&value/" asks for one of its values; all entries must hold), compare ({"2end_count": "3"}:
     * 0 =, 1 >, 2 >=, 3 <, 4 <=), sort (["1create_datetime"]: 0 ascending, 1 descending, in order) and paging.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> page(Map<String, Object> page, List<Map<String, Object>> rows, String ownerKey) {
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            boolean keep = true;
            for (Map.Entry<String, Object> q : query(page).entrySet()) {
                String want = CloudStub.text(q.getValue());
                if (!q.getKey().equals(ownerKey) && want != null && !want.isEmpty()) {
                    keep &= r.get(q.getKey()) != null && String.valueOf(r.get(q.getKey())).toLowerCase().contains(want.toLowerCase());
                }
            }
            for (Object group : page.get("filter") instanceof List ? (List<Object>) page.get("filter") : new ArrayList<>()) {
                boolean any = false;
                for (String term : String.valueOf(group).split("/")) {
                    String[] kv = term.split("&", 2);
                    any |= kv.length == 2 && kv[1].equals(CloudStub.text(r.get(kv[0])));
                }
                keep &= any;
            }
            Object compare = page.get("compare");
            for (Map.Entry<String, Object> c : compare instanceof Map ? ((Map<String, Object>) compare).entrySet()
                    : new LinkedHashMap<String, Object>().entrySet()) {
                String bound = CloudStub.text(c.getValue());
                if (bound != null && CloudStub.isNumber(bound) && c.getKey().length() > 1) {
                    String v = CloudStub.text(r.get(c.getKey().substring(1)));
                    int cmp = CloudStub.isNumber(v) ? Double.compare(Double.parseDouble(v), Double.parseDouble(bound)) : -2;
                    char op = c.getKey().charAt(0);
                    keep &= cmp != -2 && (op == '0' ? cmp == 0 : op == '1' ? cmp > 0 : op == '2' ? cmp >= 0
                            : op == '3' ? cmp < 0 : cmp <= 0);
                }
            }
            if (keep) {
                kept.add(r);
            }
        }
        Comparator<Map<String, Object>> order = (x, y) -> 0;
        for (Object o : page.get("sort") instanceof List ? (List<Object>) page.get("sort") : new ArrayList<>()) {
            String sort = String.valueOf(o);
            if (sort.length() > 1 && (sort.charAt(0) == '0' || sort.charAt(0) == '1')) {
                Comparator<Map<String, Object>> by = (x, y) -> compare(x.get(sort.substring(1)), y.get(sort.substring(1)));
                order = order.thenComparing(sort.charAt(0) == '1' ? by.reversed() : by);
            }
        }
        kept.sort(order);
        int pageSize = page.get("pageSize") == null ? 15 : Integer.parseInt(CloudStub.text(page.get("pageSize")));
        int pageNow = page.get("pageNow") == null ? 1 : Integer.parseInt(CloudStub.text(page.get("pageNow")));
        int from = Math.min(kept.size(), (pageNow - 1) * pageSize);
        return map("total", kept.size(), "pageSize", pageSize, "pageNow", pageNow, "startCount", from,
                "pageCount", (kept.size() + pageSize - 1) / pageSize,
                "dataList", kept.subList(from, Math.min(kept.size(), from + pageSize)));
    }

    private static int compare(Object x, Object y) {
        String a = CloudStub.text(x);
        String b = CloudStub.text(y);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return CloudStub.isNumber(a) && CloudStub.isNumber(b) ? Double.compare(Double.parseDouble(a), Double.parseDouble(b))
                : a.compareToIgnoreCase(b);
    }
}
