package com.lorsator.installertool.stub;

import com.lorsator.installertool.stub.CloudStub.Reading;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the cloud stand-in: production series computed from the store's readings. A series is a sorted map
 * time (epoch ms) -> {power W, energy kWh}: the samples of one day summed per time, or one entry per day, month or
 * year of a period (its largest sample power and its energy).
 */
final class Production {
    /** kg of CO2 saved per kWh, and per tree. */
    static final double CO2_PER_KWH = 0.997;
    static final double CO2_PER_TREE = 18.3;

    private Production() {
    }

    /** The samples of one day (yyyyMMdd in the zone), summed per time. */
    static TreeMap<Long, double[]> day(List<Reading> rs, ZoneId z, String date) {
        TreeMap<Long, double[]> b = new TreeMap<>();
        LocalDate d = LocalDate.parse(digits(date), DateTimeFormatter.BASIC_ISO_DATE);
        long from = d.atStartOfDay(z).toInstant().toEpochMilli();
        long to = d.plusDays(1).atStartOfDay(z).toInstant().toEpochMilli();
        for (Reading r : rs) {
            if (r.time >= from && r.time < to) {
                double[] v = b.computeIfAbsent(r.time, k -> new double[2]);
                v[0] += r.power;
                v[1] += r.energy;
            }
        }
        return b;
    }

    /**
     * One entry per day (yyyyMMdd), month (yyyyMM) or year (yyyy) from start to end, both included; a missing start
     * stands for end.
     */
    static TreeMap<Long, double[]> period(List<Reading> rs, ZoneId z, String start, String end) {
        String e = digits(end);
        String s = start == null || digits(start).length() != e.length() ? e : digits(start);
        TreeMap<Long, double[]> b = new TreeMap<>();
        for (ZonedDateTime t = begin(s, z); !t.isAfter(begin(e, z)); t = next(t, e.length())) {
            b.put(t.toInstant().toEpochMilli(), new double[2]);
        }
        if (b.isEmpty()) {
            return b;
        }
        long last = next(begin(e, z), e.length()).toInstant().toEpochMilli();
        for (Reading r : rs) {
            Map.Entry<Long, double[]> slot = b.floorEntry(r.time);
            if (slot != null && r.time < last) {
                slot.getValue()[0] = Math.max(slot.getValue()[0], r.power);
                slot.getValue()[1] += r.energy;
            }
        }
        return b;
    }

    /** One entry per year from the first year with a sample to this year. */
    static TreeMap<Long, double[]> years(List<Reading> rs, ZoneId z) {
        int first = ZonedDateTime.now(z).getYear();
        for (Reading r : rs) {
            first = Math.min(first, ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(r.time), z).getYear());
        }
        return period(rs, z, String.valueOf(first), String.valueOf(ZonedDateTime.now(z).getYear()));
    }

    /** Day series for "date", period series for "start"/"end", all years when neither is given. */
    static TreeMap<Long, double[]> of(List<Reading> rs, ZoneId z, Map<String, String> p) {
        if (p.get("date") != null) {
            return day(rs, z, p.get("date"));
        }
        return p.get("end") != null ? period(rs, z, p.get("start"), p.get("end")) : years(rs, z);
    }

    /**
     * The reply the charts read (ECUPowerOnCurrentDay and the DC chart's map): time, power (a day only), energy,
     * total, max (power of a day, energy of a period), average, co2, duration (minutes between a day's samples) and
     * maxYear (largest power of the year of the first entry, as text).
     */
    static Map<String, Object> reply(TreeMap<Long, double[]> b, boolean day, List<Reading> rs, ZoneId z) {
        List<Long> time = new ArrayList<>(b.keySet());
        List<String> power = new ArrayList<>();
        List<String> energy = new ArrayList<>();
        double total = 0;
        double max = 0;
        double powerSum = 0;
        for (double[] v : b.values()) {
            power.add(CloudStub.num(v[0]));
            energy.add(CloudStub.num(v[1]));
            total += v[1];
            powerSum += v[0];
            max = Math.max(max, day ? v[0] : v[1]);
        }
        double maxYear = 0;
        if (!time.isEmpty()) {
            int year = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(time.get(0)), z).getYear();
            for (Reading r : rs) {
                if (ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(r.time), z).getYear() == year) {
                    maxYear = Math.max(maxYear, r.power);
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", time);
        if (day) {
            m.put("power", power);
        }
        m.put("energy", energy);
        m.put("total", CloudStub.num(total));
        m.put("max", CloudStub.num(max));
        m.put("average", CloudStub.num(time.isEmpty() ? 0 : (day ? powerSum : total) / time.size()));
        m.put("co2", CloudStub.num(total * CO2_PER_KWH));
        m.put("duration", day && time.size() > 1 ? (int) ((time.get(1) - time.get(0)) / 60000) : 0);
        // as text: the DC chart reads it back with new Long(value.toString())
        m.put("maxYear", String.valueOf(Math.round(maxYear)));
        return m;
    }

    static double energy(List<Reading> rs, long from, long to) {
        double sum = 0;
        for (Reading r : rs) {
            if (r.time >= from && r.time < to) {
                sum += r.energy;
            }
        }
        return sum;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static ZonedDateTime begin(String d, ZoneId z) {
        switch (d.length()) {
            case 8:
                return LocalDate.parse(d, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(z);
            case 6:
                return YearMonth.of(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4))).atDay(1).atStartOfDay(z);
            default:
                return LocalDate.of(Integer.parseInt(d.substring(0, 4)), 1, 1).atStartOfDay(z);
        }
    }

    private static ZonedDateTime next(ZonedDateTime t, int length) {
        return length == 8 ? t.plusDays(1) : length == 6 ? t.plusMonths(1) : t.plusYears(1);
    }
}
