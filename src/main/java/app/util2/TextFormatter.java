/*
 * Builds number formats and styled text for titles, widget headlines and event counts. Each of the
 * three DecimalFormat getters creates its format lazily on first call and then returns the same
 * cached instance, always with '.' as the decimal separator. The span builders convert dp sizes to
 * pixels through UiUtils.dpToPx, and the widget methods push the results into RemoteViews.
 */
package app.util2;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import fensano.application.nursing.R;
import app.activity.BaseActivity;
import app.entry.EventType2;
import app.entry.PumpingEntry;
import app.settings.SettingsManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Map;

public class TextFormatter {

    private static DecimalFormat shortFormat;
    private static DecimalFormat oneDecimalFormat;
    private static DecimalFormat decimalFormat;

    /**
     * Returns a format with the maximum precision.
     */
    public static DecimalFormat getFullPrecisionFormat() {
        // The pattern has no grouping and no minimum integer digits, so up to ten fraction digits
        // print, e.g. 1.25 gives "1.25" and 0.5 gives ".5".
        if (decimalFormat == null) {
            DecimalFormatSymbols custom = new DecimalFormatSymbols();
            custom.setDecimalSeparator('.');
            custom.setGroupingSeparator(' ');
            String maxPrecisionPattern = "##########.##########";
            decimalFormat = new DecimalFormat(maxPrecisionPattern, custom);
        }
        return decimalFormat;
    }

    /**
     * Cached in oneDecimalFormat; prints zero to two fraction digits without grouping, e.g. 3.456
     * gives "3.46" and 3.0 gives "3".
     */
    public static DecimalFormat getShortFormat() {
        if (oneDecimalFormat == null) {
            DecimalFormatSymbols custom = new DecimalFormatSymbols();
            custom.setDecimalSeparator('.');
            custom.setGroupingSeparator(' ');
            oneDecimalFormat = new DecimalFormat();
            oneDecimalFormat.setDecimalFormatSymbols(custom);
            oneDecimalFormat.setMaximumFractionDigits(2);
            oneDecimalFormat.setMinimumFractionDigits(0);
            oneDecimalFormat.setGroupingUsed(false);
        }
        return oneDecimalFormat;
    }

    /**
     * Cached in shortFormat; always prints one fraction digit with space grouping, e.g. 12345.67
     * gives "12 345.7".
     */
    public static DecimalFormat getOneDecimalFormat() {
        if (shortFormat == null) {
            DecimalFormatSymbols custom = new DecimalFormatSymbols();
            custom.setDecimalSeparator('.');
            custom.setGroupingSeparator(' ');
            shortFormat = new DecimalFormat("###,##0.0", custom);
        }
        return shortFormat;
    }
    /**
     * With a count for the type, the text becomes the name, a newline, then "(" + count + label +
     * ")". For example, name "Bath" puts the newline at index 4, so the 10 dp span runs from 5 to
     * the end and shrinks only the count line. Without the key, only the plain name is returned.
     */
    public static SpannableStringBuilder buildEventCountTitle(Map<EventType2, Integer> eventCounts, EventType2 eventType, Resources resources) {
        String typeName = eventType.getName();
        String countText = resources.getString(R.string.label_count_event);
        String text = typeName;
        if (eventCounts.containsKey(eventType)) {
            countText = "(" + eventCounts.get(eventType).intValue() + countText + ")";
            text = typeName + "\n" + countText;
        }

        SpannableStringBuilder str = new SpannableStringBuilder(text);
        int textSize = UiUtils.dpToPx(10);
        if (text.length() > typeName.length()) {
            str.setSpan(new AbsoluteSizeSpan(textSize), typeName.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    public static void setWidgetTitle(RemoteViews views, Resources resources, int textId, long totalDuration, double totalPumped, int rowId, boolean isBoldUnderlined, int textSize) {
        views.setTextViewText(rowId, buildTitleSpan(resources, textId, totalDuration, totalPumped, rowId, isBoldUnderlined, textSize));
    }

    /**
     * Appends a duration line when totalDuration is not negative and an amount line when
     * totalPumped is not negative. When both are negative, two empty lines are added so the text
     * still has three lines. Only the label range gets the size span and bold style, and
     * isBoldUnderlined adds italic to that range.
     */
    public static SpannableStringBuilder buildTitleSpan(Resources resources, int textId, long totalDuration, double totalPumped, int rowId, boolean isBoldUnderlined, int textSize) {
        String labelText = resources.getString(textId);
        String text = labelText;
        if (totalDuration >= 0) {
            text += "\n" + DateHelper.formatDurationAbbrev(totalDuration, false);
        }
        if (totalPumped >= 0) {
            text += "\n" + PumpingEntry.formatAmount(totalPumped);
        }

        if (totalDuration < 0 && totalPumped < 0) {
            text += "\n\n";
        }

        SpannableStringBuilder str = new SpannableStringBuilder(text);
        str.setSpan(new AbsoluteSizeSpan(UiUtils.dpToPx(textSize)), 0, labelText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, labelText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        if (isBoldUnderlined) {
            str.setSpan(new StyleSpan(Typeface.ITALIC), 0, labelText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return str;
    }

    /**
     * Does nothing when the activity has no view with rowId; the label is sized at 12 dp.
     */
    public static void setTitleText(BaseActivity activity, int textId, long totalDuration, double totalPumped, int rowId, boolean isBoldUnderlined) {
        TextView titleView = (TextView) activity.findViewById(rowId);
        if (titleView != null) {
            titleView.setText(buildTitleSpan(activity.getResources(), textId, totalDuration, totalPumped, rowId, isBoldUnderlined, 12));
        }
    }

    /**
     * Headlines over 40 characters get the smaller size. For example, 45 characters yield 12 on
     * Nougat or newer and 10 before it, while 40 or fewer yield 14 or 12.
     */
    private static int getHeadlineTextSize(String headline) {
        final int maxCharsNormal = 40;
        int len = headline.length();
        int textSize;
        if (UiUtils.isNougatOrNewer()) {
            // Nougat and newer use larger sizes
            if (len > maxCharsNormal) {
                // too long
                textSize = 12;
            } else {
                // normal
                textSize = 14;
            }
        } else {
            if (len > maxCharsNormal) {
                // too long
                textSize = 10;
            } else {
                // normal
                textSize = 12;
            }
        }
        return textSize;
    }

    public static void setWidgetHeadline(RemoteViews views, String headline) {
        int textSize = getHeadlineTextSize(headline);
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(headline);
        spannableStr.setSpan(new AbsoluteSizeSpan(UiUtils.dpToPx(textSize)), 0, headline.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        views.setTextViewText(R.id.Widget_LastHeadline, spannableStr);

        // When the single-line widget setting is on, the last-entry layout is hidden; this method
        // never makes it visible again.
        boolean isSingleLine = SettingsManager.getInstance().getBoolean("Key_HomeScreenWidgetOneLine");
        if (isSingleLine) {
            views.setViewVisibility(R.id.LastEntryLayout, View.GONE);
        }
    }

    /**
     * Calculates the rendered width of a string with the given paint.
     */
    public static int measureTextWidth(String text, Paint paint) {
        // Sums the per-character widths reported by the paint and rounds the total; an empty
        // string gives 0.
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, 0, text.length(), widths);
        double sum = 0;
        for (int i = 0; i < widths.length; i++) {
            sum += widths[i];
        }
        return (int)Math.round(sum);
    }
}
