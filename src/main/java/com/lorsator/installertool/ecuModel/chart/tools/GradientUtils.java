package com.lorsator.installertool.ecuModel.chart.tools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AAChartCore gradient helper (the library is not served by the registry): a top-to-bottom
 * linear gradient as the chart page reads it, {"linearGradient":{x1,y1,x2,y2}, "stops":[[0,start],[1,end]]}.
 */
public class GradientUtils {

    public static HashMap<Object, Object> linearGradient(String startColor, String endColor) {
        Map<String, Object> direction = new LinkedHashMap<>();
        // The coordinates run from (0,0) to (0,1) in the box of the shape, so the colour changes
        // top to bottom only.
        direction.put("x1", 0);
        direction.put("y1", 0);
        direction.put("x2", 0);
        direction.put("y2", 1);
        HashMap<Object, Object> gradient = new HashMap<>();
        gradient.put("linearGradient", direction);
        // Stop 0 is startColor at the top and stop 1 is endColor at the bottom.
        gradient.put("stops", Arrays.asList(Arrays.asList(0, startColor), Arrays.asList(1, endColor)));
        return gradient;
    }
}
