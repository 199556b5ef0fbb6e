/*
 * A scroll view capped at 120 dp high, so taller content scrolls inside it.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.util2.UiUtils;

public class DayGraphScrollView extends ScrollView {
    public DayGraphScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, so the view can be shorter than 120 dp but never
        // taller, whatever height the parent offers.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(UiUtils.dpToPx(120), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
