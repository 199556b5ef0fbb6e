package graph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.RequestCode;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;

import fensano.application.nursing.R;
import fensano.application.nursing.view.daygraph.DayGraphChangeVisibilityActivity;

/**
 * One summary block in the day graph's ContentView: part_summation_feeding with its Title, the
 * rows follow below the title. The first block's title also opens the choice of visible values
 * (DayGraphChangeVisibilityActivity), which returns with RequestCode.ChangeVisibility.
 */
final class DayGraphSection {

    private DayGraphSection() {
    }

    /**
     * Appends a block to ContentView and returns it for the rows. A mean day is marked with "Ø"
     * after the title.
     */
    static ViewGroup add(final Activity activity, int titleId, boolean average) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(R.id.ContentView);
        boolean first = contentView.getChildCount() == 0;

        ViewGroup section = (ViewGroup) ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding, contentView, false);
        contentView.addView(section);

        TextView titleView = (TextView) section.findViewById(R.id.Title);
        String title = activity.getResources().getString(titleId);
        titleView.setText(average ? title + " (Ø)" : title);

        if (first) {
            Drawable icon = UiUtils.getThemeDrawable(activity, R.attr.icon_visible);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DayGraphChangeVisibilityActivity.class);
                    activity.startActivityForResult(intent, RequestCode.ChangeVisibility.ordinal());
                }
            });
        }
        return section;
    }
}
