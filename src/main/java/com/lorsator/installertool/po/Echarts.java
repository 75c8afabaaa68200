/*
 * Builds an ECharts chart option and renders it as JavaScript object-literal text rather than
 * strict JSON, so that function-valued settings such as the tooltip and y-axis label formatters
 * reach the chart as code. The root object holds the palette, tooltip, legend, grid, and lists of
 * x axes, y axes and series. toString sends the tooltip, axes and series through their own
 * toString methods, and the palette, legend and grid through GsonHelper.toJson. Style fields typed
 * as String hold raw script fragments that are spliced in unquoted. Callers fill the lists through
 * the getters before calling toString.
 */
package com.lorsator.installertool.po;

import com.lorsator.installertool.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * echarts 图表配置
 */
public class Echarts {

    private List<String> color = new ArrayList();
    private Tooltip tooltip = new Tooltip();
    private Legend legend = new Legend();
    private Grid grid = new Grid();

    /**
     * The axis and series lists start empty, and the root toString always prints them through
     * arrayToString, so an empty list still appears as [].
     */
    private List<XAxis> xAxis = new ArrayList();
    private List<YAxis> yAxis = new ArrayList();
    private List<Series> series = new ArrayList();

    public Echarts(){
        //默认颜色
        color.add("#ff8200");
        color.add("#0883ff");
        color.add("#63d2ff");
        color.add("#32d15a");
    }

    /**
     * Joins each element's toString between brackets, with a comma after every element including
     * the last: items a and b give "[a,b,]", and an empty list gives "[]". A null element throws
     * NullPointerException.
     */
    public <T> String arrayToString(List<T> list){
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(T t : list){
            sb.append(t.toString());
            sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }

    public List<String> getColor() {
        return color;
    }

    public Grid getGrid() {
        return grid;
    }

    public Legend getLegend() {
        return legend;
    }

    public List<Series> getSeries() {
        return series;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public List<XAxis> getxAxis() {
        return xAxis;
    }

    public List<YAxis> getyAxis() {
        return yAxis;
    }

    public void setColor(List<String> color) {
        this.color = color;
    }

    public void setGrid(Grid grid) {
        this.grid = grid;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    public void setSeries(List<Series> series) {
        this.series = series;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void setxAxis(List<XAxis> xAxis) {
        this.xAxis = xAxis;
    }

    public void setyAxis(List<YAxis> yAxis) {
        this.yAxis = yAxis;
    }

    @Override
    public String toString() {
        // The tooltip is appended through its own toString because its formatter must appear as
        // unquoted function source. The legend and grid hold only plain values.
        return "{" +
                "color:" + GsonHelper.toJson(color) +
                ", tooltip:" + tooltip +
                ", legend:" + GsonHelper.toJson(legend) +
                ", grid:" + GsonHelper.toJson(grid) +
                ", xAxis:" + arrayToString(xAxis) +
                ", yAxis:" +arrayToString( yAxis) +
                ", series:" + arrayToString(series) +
                '}';
    }

    /**
     * 一个series的外观
     */
    public static class Series{
        private String name = "";
        private String type = "line";
        /**
         * Each of these four style strings is spliced into the output verbatim as script text, so
         * it must already be a valid object literal or expression. A null one is left out of the
         * output entirely.
         */
        private String itemStyle;
        private String lineStyle;
        private String label;
        private String areaStyle;

        /**
         * Both bar settings are always printed, even for a line series, with defaults 0 and 10.
         */
        private int barGap = 0;
        private int barMaxWidth = 10;

        private List<String> data = new ArrayList<String>();

        public String getAreaStyle() {
            return areaStyle;
        }

        public int getBarGap() {
            return barGap;
        }

        public int getBarMaxWidth() {
            return barMaxWidth;
        }

        public List<String> getData() {
            return data;
        }

        public String getItemStyle() {
            return itemStyle;
        }

        public String getLabel() {
            return label;
        }

        public String getLineStyle() {
            return lineStyle;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public void setAreaStyle(String areaStyle) {
            this.areaStyle = areaStyle;
        }

        public void setBarGap(int barGap) {
            this.barGap = barGap;
        }

        public void setBarMaxWidth(int barMaxWidth) {
            this.barMaxWidth = barMaxWidth;
        }

        public void setData(List<String> data) {
            this.data = data;
        }

        public void setItemStyle(String itemStyle) {
            this.itemStyle = itemStyle;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLineStyle(String lineStyle) {
            this.lineStyle = lineStyle;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // For a series named "A" with no styles, this produces {name:'A', type:'line',
            // barGap:0, barMaxWidth:10, data:...}. The data list is appended through
            // GsonHelper.toJson.
            return "{" +
                    "name:\'" + name + '\'' +
                    ", type:\'" + type + '\'' +
                    (areaStyle!=null?(", areaStyle:"+areaStyle):"") +
                    (lineStyle!=null?(", lineStyle:"+lineStyle):"") +
                    (itemStyle!=null?(", itemStyle:"+itemStyle):"") +
                    (label!=null?(", label:"+label):"") +
                    ", barGap:" + barGap +
                    ", barMaxWidth:" + barMaxWidth +
                    ", data:" + GsonHelper.toJson(data) +
                    '}';
        }
    }


    /**
     * 坐标轴
     */
    public static class Axis{
        //刻度字体
        public  String axisLabel;
        //线
        public  String axisLine;
        /**
         * Fields are public so that XAxis and YAxis can read them in their toString, and so that
         * YAxis can preset axisLabel in its constructor. All four hold raw script text, and each
         * is printed only when it is non-null.
         */
        public String splitLine;

        public  String axisTick;

        public String getAxisLabel() {
            return axisLabel;
        }

        public String getAxisLine() {
            return axisLine;
        }

        public String getAxisTick() {
            return axisTick;
        }

        public String getSplitLine() {
            return splitLine;
        }

        public void setAxisLabel(String axisLabel) {
            this.axisLabel = axisLabel;
        }

        public void setAxisLine(String axisLine) {
            this.axisLine = axisLine;
        }

        public void setAxisTick(String axisTick) {
            this.axisTick = axisTick;
        }

        public void setSplitLine(String splitLine) {
            this.splitLine = splitLine;
        }
    }

    /**
     * type defaults to "category", and data holds the tick labels. toString prints type in double
     * quotes, then data, then each optional style in the fixed order tick, line, split line,
     * label.
     */
    public static class XAxis extends Axis{
        private String type = "category";
        private  List<String> data = new ArrayList<>();

        public List<String> getData() {
            return data;
        }

        public String getType() {
            return type;
        }

        public void setData(List<String> data) {
            this.data = data;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "{" +
                    "type:\"" + type + '\"' +
                    ", data:" + GsonHelper.toJson(data) +
                    (axisTick!=null?(", axisTick:"+axisTick):"") +
                    (axisLine!=null?(", axisLine:"+axisLine):"") +
                    (splitLine!=null?(", splitLine:"+splitLine):"") +
                    (axisLabel!=null?(", axisLabel:"+axisLabel):"") +
                    '}';
        }
    }

    public static class YAxis extends Axis{
        /**
         * minInterval is a double, so the default prints as 1.0.
         */
        private double minInterval = 1;
        private String type = "value";

        public YAxis(){
            super();
            // Presets axisLabel with a formatter function that passes each tick value to
            // unitCarry, which must be defined wherever the option is evaluated. setAxisLabel
            // replaces it with whatever text is given.
            axisLabel = "{\n" +
                    "                formatter: function (value, index) {\n" +
                    "                    return unitCarry(value);\n" +
                    "                }\n" +
                    "          }";
        }

        public double getMinInterval() {
            return minInterval;
        }

        public String getType() {
            return type;
        }

        public void setMinInterval(double minInterval) {
            this.minInterval = minInterval;
        }

        public void setType(String type) {
            this.type = type;
        }


        @Override
        public String toString() {
            return "{" +
                    "type:\"" + type + '\"' +
                    ", minInterval:" + minInterval +
                    (axisTick!=null?(", axisTick:"+axisTick):"") +
                    (axisLine!=null?(", axisLine:"+axisLine):"") +
                    (splitLine!=null?(", splitLine:"+splitLine):"") +
                    (axisLabel!=null?(", axisLabel:"+axisLabel):"") +
                    '}';
        }

    }

    /**
     * 提示框
     */
    public static class Tooltip {
        /**
         * show and trigger default to true and "axis"; axisPointer is raw script text, printed
         * only when it is set.
         */
        private boolean show = true;

        private String trigger = "axis";

        private String axisPointer;

        /**
         * string 或function
         */
        private String formatter = "function (params) {\n" +
                "            let str='';\n" +
                "            let str2='';\n" +
                "            for(let item of params){\n" +
                "                str =  item.name+'<br/>';\n" +
                "                let v=item.value?parseFloat(item.value).toLocaleString():0;\n" +
                "                str2 += item.seriesName? item.seriesName +' : '+v+'<br/>':v+'<br/>';\n" +
                "            }\n" +
                "            return str + str2;\n" +
                "        }\n";

        public String getAxisPointer() {
            return axisPointer;
        }

        public String getFormatter() {
            return formatter;
        }

        public String getTrigger() {
            return trigger;
        }

        public boolean isShow() {
            return show;
        }

        public void setAxisPointer(String axisPointer) {
            this.axisPointer = axisPointer;
        }

        public void setFormatter(String formatter) {
            this.formatter = formatter;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public void setTrigger(String trigger) {
            this.trigger = trigger;
        }

        @Override
        public String toString() {
            // The formatter is inserted unquoted so the chart runs it as a function. That function
            // overwrites str on each pass, so only the last item's name heads the output, while
            // str2 gathers one line per item, and a falsy value shows as 0. For items A=1234 and B
            // empty at name "10:00", it returns "10:00<br/>A : 1,234<br/>B : 0<br/>" in an English
            // locale.
            return "{" +
                    "trigger:\'" + trigger + "\'" +
                    (axisPointer!=null?(", axisPointer:"+axisPointer):"") +
                    ", formatter:" + formatter +
                    ", show:" + show +
                    '}';
        }
    }

    /**
     * Legend has no toString of its own, so the root serializes it through GsonHelper.toJson; x
     * and y default to "center" and "bottom".
     */
    public static class Legend{
        private List<String> data = new ArrayList();
        private String x = "center";
        private String y = "bottom";

        public List<String> getData() {
            return data;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }

        public void setData(List<String> data) {
            this.data = data;
        }

        public void setX(String x) {
            this.x = x;
        }

        public void setY(String y) {
            this.y = y;
        }
    }

    /**
     * Grid is likewise serialized through GsonHelper.toJson, and each margin defaults to "10%".
     */
    public static class Grid{
        private String top = "10%";
        private String bottom = "10%";
        private String right = "10%";
        private String left = "10%";

        public String getBottom() {
            return bottom;
        }

        public String getLeft() {
            return left;
        }

        public String getRight() {
            return right;
        }

        public String getTop() {
            return top;
        }

        public void setBottom(String bottom) {
            this.bottom = bottom;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public void setRight(String right) {
            this.right = right;
        }

        public void setTop(String top) {
            this.top = top;
        }

        private boolean containLabel = true;

        public boolean isContainLabel() {
            return containLabel;
        }

        public void setContainLabel(boolean containLabel) {
            this.containLabel = containLabel;
        }

    }
}
