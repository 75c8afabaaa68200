package com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator;

import com.lorsator.installertool.ecuModel.chart.options.AADataLabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AAChartCore series element (the library is not served by the registry): one series of a chart
 * with only the options this app sets. Data are numbers, or [name, value] pairs for a pie.
 */
public class AASeriesElement {
    /**
     * Every field is nullable, so an option that was never set stays null in the map.
     */
    private String name;
    private Object[] data;
    private Object color;
    private Boolean colorByPoint;
    private String innerSize;
    private AADataLabels dataLabels;

    public AASeriesElement name(String name) {
        this.name = name;
        return this;
    }

    public AASeriesElement data(Object[] data) {
        this.data = data;
        return this;
    }

    public AASeriesElement color(Object color) {
        this.color = color;
        return this;
    }

    public AASeriesElement colorByPoint(Boolean colorByPoint) {
        this.colorByPoint = colorByPoint;
        return this;
    }

    /** Hole of a pie (doughnut), e.g. "50%". */
    public AASeriesElement innerSize(String innerSize) {
        this.innerSize = innerSize;
        return this;
    }

    public AASeriesElement dataLabels(AADataLabels dataLabels) {
        this.dataLabels = dataLabels;
        return this;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        List<Object> values = new ArrayList<>();
        if (data != null) {
            for (Object d : data) {
                // A nested Object[], such as a pie's {name, value} pair, becomes a List so that it
                // is written as a JSON array.
                values.add(d instanceof Object[] ? Arrays.asList((Object[]) d) : d);
            }
        }
        // A null data array gives an empty list, never null.
        m.put("data", values);
        m.put("color", color);
        m.put("colorByPoint", colorByPoint);
        m.put("innerSize", innerSize);
        // Data labels go out as their own nested map, or null when unset.
        m.put("dataLabels", dataLabels == null ? null : dataLabels.toMap());
        return m;
    }
}
