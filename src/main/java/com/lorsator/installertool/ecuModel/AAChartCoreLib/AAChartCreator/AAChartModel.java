/*
 * Collects chart options through fluent setters. Each setter stores one field and returns the same
 * model, so calls chain in any order and a later call replaces an earlier one. toMap turns the
 * fields into a map with one fixed key per field; unset fields stay in it as null entries. Arrays
 * become lists and each series element becomes its own map. No value is checked or defaulted here.
 */
package com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AAChartCore chart model (the library is not served by the registry): only the options this
 * app sets. Setters are fluent; {@link #toMap()} gives the options as the chart page (assets/AAChartView.html)
 * reads them.
 */
public class AAChartModel {
    private String title;
    private String subtitle;
    private String axesTextColor;
    private String chartType;
    private String stacking;
    private String markerSymbol;
    private String tooltipValueSuffix;
    private Boolean gradientColorEnable;
    private Boolean dataLabelsEnabled;
    private Boolean legendEnabled;
    private String[] categories;
    private Float xAxisGridLineWidth;
    private Float yAxisGridLineWidth;
    private String yAxisTitle;
    private Object[] colorsTheme;
    private Object backgroundColor;
    private Float borderRadius;
    private Float markerRadius;
    private Object[] series;

    public AAChartModel title(String title) {
        this.title = title;
        return this;
    }

    public AAChartModel subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public AAChartModel axesTextColor(String axesTextColor) {
        this.axesTextColor = axesTextColor;
        return this;
    }

    /** "line", "spline", "area", "areaspline", "column", "bar" or "pie". */
    public AAChartModel chartType(String chartType) {
        this.chartType = chartType;
        return this;
    }

    /** null (side by side) or "normal" (stacked). */
    public AAChartModel stacking(String stacking) {
        this.stacking = stacking;
        return this;
    }

    public AAChartModel markerSymbol(String markerSymbol) {
        this.markerSymbol = markerSymbol;
        return this;
    }

    public AAChartModel tooltipValueSuffix(String tooltipValueSuffix) {
        this.tooltipValueSuffix = tooltipValueSuffix;
        return this;
    }

    public AAChartModel gradientColorEnable(Boolean gradientColorEnable) {
        this.gradientColorEnable = gradientColorEnable;
        return this;
    }

    public AAChartModel dataLabelsEnabled(Boolean dataLabelsEnabled) {
        this.dataLabelsEnabled = dataLabelsEnabled;
        return this;
    }

    public AAChartModel legendEnabled(Boolean legendEnabled) {
        this.legendEnabled = legendEnabled;
        return this;
    }

    public AAChartModel categories(String[] categories) {
        this.categories = categories;
        return this;
    }

    public AAChartModel xAxisGridLineWidth(Float xAxisGridLineWidth) {
        this.xAxisGridLineWidth = xAxisGridLineWidth;
        return this;
    }

    public AAChartModel yAxisGridLineWidth(Float yAxisGridLineWidth) {
        this.yAxisGridLineWidth = yAxisGridLineWidth;
        return this;
    }

    public AAChartModel yAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
        return this;
    }

    /** Series colours in order: "#RRGGBB" texts or gradients from GradientUtils.linearGradient. */
    public AAChartModel colorsTheme(Object[] colorsTheme) {
        this.colorsTheme = colorsTheme;
        return this;
    }

    /** A "#RRGGBB" text; anything else (e.g. a resource number) leaves the page background. */
    public AAChartModel backgroundColor(Object backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public AAChartModel borderRadius(Float borderRadius) {
        this.borderRadius = borderRadius;
        return this;
    }

    public AAChartModel markerRadius(Float markerRadius) {
        this.markerRadius = markerRadius;
        return this;
    }

    /** AASeriesElement objects. */
    public AAChartModel series(Object[] series) {
        this.series = series;
        return this;
    }

    public Map<String, Object> toMap() {
        // LinkedHashMap keeps the keys in the order they are put below. Every key is present even
        // when its value is null, so the map always has the same nineteen keys.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("subtitle", subtitle);
        m.put("axesTextColor", axesTextColor);
        m.put("chartType", chartType);
        m.put("stacking", stacking);
        m.put("markerSymbol", markerSymbol);
        m.put("tooltipValueSuffix", tooltipValueSuffix);
        m.put("gradientColorEnable", gradientColorEnable);
        m.put("dataLabelsEnabled", dataLabelsEnabled);
        m.put("legendEnabled", legendEnabled);
        // Arrays.asList wraps the caller's array without copying it. A change to that array after
        // this call shows through the list until the map is serialised.
        m.put("categories", categories == null ? null : Arrays.asList(categories));
        m.put("xAxisGridLineWidth", xAxisGridLineWidth);
        m.put("yAxisGridLineWidth", yAxisGridLineWidth);
        m.put("yAxisTitle", yAxisTitle);
        m.put("colorsTheme", colorsTheme == null ? null : Arrays.asList(colorsTheme));
        // The instanceof test also yields null when backgroundColor was never set, so unset and
        // non-text values look the same in the output.
        m.put("backgroundColor", backgroundColor instanceof String ? backgroundColor : null);
        m.put("borderRadius", borderRadius);
        m.put("markerRadius", markerRadius);
        // series is always written as a list: it is empty rather than null when no series was set,
        // unlike categories and colorsTheme.
        List<Object> list = new ArrayList<>();
        if (series != null) {
            for (Object s : series) {
                // AASeriesElement entries become their own maps, and any other object is added
                // unchanged. A null entry stays null, because instanceof is false for null.
                list.add(s instanceof AASeriesElement ? ((AASeriesElement) s).toMap() : s);
            }
        }
        m.put("series", list);
        return m;
    }
}
