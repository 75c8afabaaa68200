package com.lorsator.installertool.ecuModel.chart.options;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AAChartCore data-label options (the library is not served by the registry): only the members
 * this app sets. format may use {point.name}, {point.y} and {point.percentage:.1f}.
 */
public class AADataLabels {
    /**
     * Members are null until set. The setters return this so calls can be chained.
     */
    private Boolean enabled;
    private Boolean useHTML;
    private String format;

    public AADataLabels enabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AADataLabels useHTML(Boolean useHTML) {
        this.useHTML = useHTML;
        return this;
    }

    public AADataLabels format(String format) {
        this.format = format;
        return this;
    }

    /**
     * Unset members are put in as null entries rather than left out. LinkedHashMap keeps the key
     * order.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("enabled", enabled);
        m.put("useHTML", useHTML);
        m.put("format", format);
        return m;
    }
}
