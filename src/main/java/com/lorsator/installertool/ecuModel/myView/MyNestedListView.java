/*
 * A ListView that measures itself at the full height of all its rows, so it can sit inside a
 * scrolling parent without scrolling on its own.
 */
package com.lorsator.installertool.ecuModel.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/*
*实现原理：将listView的高度指定为无限大，然后指定自己，就不用滑动，直接加载即可，
* 如果超过屏幕还可以触发外部布局滑动加载。
* */
public class MyNestedListView extends ListView {

    public MyNestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量并记录view的参数
        //如上所述，这个函数就是为了让listview按全部内容的高度测量，使得listview自身不再滚动，
        // 滚动时候完全由外部布局负责
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is 536870911, which fits in a MeasureSpec's 30 size bits, the top
        // two bits holding the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
