/*
 * Abstract base for statistic views that sets up what they share: the main database, one Paint
 * preset with the primary text colour, fill style and 12 dp text size, and the selected result and
 * result list. Both constructors run the same setup and end with initPaint, which needs paint and
 * textColor already set. setData stores the two references and makes the view visible; until then
 * selected and data are null.
 */
package app.statistics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.settings2.SummationResult;
import app.util2.UiUtils;

import fensano.application.nursing.R;

import java.util.List;

public abstract class BaseStatisticView extends View {
    protected MainDatabase store;
    protected Paint paint;
    /**
     * Null until setData is called, so drawing code must check it before use.
     */
    protected SummationResult selected;
    protected List<SummationResult> data;
    /**
     * Final, so each constructor assigns it before initPaint reads it.
     */
    protected final int textColor;

    private void initPaint() {
        // create the paint
        paint.setColor(textColor); // set the color
        // Fill style means shapes drawn with this paint are filled, not outlined.
        paint.setStyle(Paint.Style.FILL); // set to fill the path
        paint.setTextSize(UiUtils.dpToPx(12));
    }

    public void setData(SummationResult selected, List<SummationResult> values) {
        this.selected = selected;
        this.data = values;

        setVisibility(View.VISIBLE);
    }

    public BaseStatisticView(Context context) {
        super(context);

        store = DatabaseRegistry.getInstance().getDatabase();
        paint = new Paint();
        selected = null;
        data = null;

        final Resources resources = context.getResources();
        textColor = resources.getColor(R.color.TextColor_Primary_Light);

        initPaint();
    }

    public BaseStatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);

        store = DatabaseRegistry.getInstance().getDatabase();
        paint = new Paint();
        selected = null;
        data = null;

        final Resources resources = context.getResources();
        textColor = resources.getColor(R.color.TextColor_Primary_Light);

        initPaint();
    }
}
