/*
 * Builds the text of a JavaScript tooltip options object whose formatter lists each series value
 * with a unit, under a time header.
 */
package com.lorsator.installertool.util;

public class ChartTooltipScripts {

    /**
     * timeLabel and unit are spliced verbatim into quoted JS string literals. The header is
     * rebuilt on each pass, so it shows the last item's name. Value lines accumulate: seriesName
     * "Power&x", value "1234.5" and unit "kW" give "Power : 1,234.5 kW" in an English locale. A
     * missing or zero value prints 0.
     */
    public static String buildFormatterScript(String timeLabel, String unit) {
        return
                "   {" +
                        "        show: true,\n" +
                        "        trigger: 'axis',\n" +
                        "        axisPointer: {\n" +
                        "            type: 'line'\n" +
                        "        },\n" +
                        "        showContent: true,\n" +
                        "        confine: true,\n" +
                        "        formatter: function (params) {\n" +
                        "            let str=\"\";\n" +
                        "            let str2=\"\";\n" +
                        "            for(let item of params){\n" +
                        "                str = '" + timeLabel + "' + ' : '+ item.name+\"<br/>\";\n" +
                        "                let v=item.value?parseFloat(item.value).toLocaleString():0;\n" +
                        "                str2 += item.seriesName.split(\"&\")[0] +\" : \"+ v +\" " + unit + "\"+\"<br/>\";\n" +
                        "            }\n" +
                        "         return str + str2;\n" +
                        "        }" +
                        "   }";
    }


}
