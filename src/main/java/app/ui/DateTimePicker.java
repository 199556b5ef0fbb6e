/*
 * Builds editors for a date and time and keeps the chosen moment in one Calendar. The constructor
 * lays out a day-month-year row over an hour-minute-second row. Each field is made by createField
 * from a plus button, an editable number and a minus button, all tagged with the Calendar field
 * they change. Typing stores the value in the calendar, clamped to its range; touching the number
 * shows its raw value, and losing focus restores the formatted text. The buttons carry a step of
 * +1 or -1 that adjustField adds before redrawing every field. getTimeMillis reads the result and
 * getView returns the layout.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;
import app.util2.AppLogger;
import app.util2.DateHelper;
import app.util2.UiUtils;

public class DateTimePicker
{
    /**
     * Every picker shares these formatters. The month pattern gives an abbreviated month name in
     * the default locale, so the month field shows text, not a number, until it is touched.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd"),
            monthFormat = new SimpleDateFormat("MMM"),
            yearFormat = new SimpleDateFormat("yyyy"),
            minuteFormat = new SimpleDateFormat("mm"),
            secondFormat = new SimpleDateFormat("ss");

    private View rootView = null;
    private Resources resources;
    private Context context;
    private DateTimePicker self;
    /**
     * The only store of the picked moment; the texts merely show it.
     */
    private Calendar calendar = null;
    private ViewGroup dayField = null, monthField = null, yearField = null, hourField = null, minuteField = null, secondField = null;
    private PulseThread touchRepeater = null;

    public DateTimePicker(java.util.Date date, Context context, Resources resources, boolean addTime, boolean addDate)
    {
        final int BUTTON_SIZE = UiUtils.dpToPx(42.0),
                PLUS_WIDTH = UiUtils.dpToPx(72.0),
                MONTH_WIDTH = UiUtils.dpToPx(108.0),
                YEAR_WIDTH = UiUtils.dpToPx(96.0),
                HOUR_WIDTH = UiUtils.dpToPx(92.0),
                MIN_WIDTH = UiUtils.dpToPx(92.0);

        ViewGroup.LayoutParams outerLayoutParams;
        ViewGroup.MarginLayoutParams dateLayoutParams, timeLayoutParams = null;
        LinearLayout dateTimeRoot = null, dateLayout = null, timeLayout = null;

        this.context = context;
        this.resources = resources;

        this.self = this;
        calendar = Calendar.getInstance();
        calendar.setTime(date);

        dateTimeRoot = new LinearLayout(context);
        dateTimeRoot.setBackgroundResource(R.color.Background_Transparent);
        outerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateTimeRoot.setLayoutParams(outerLayoutParams);

        dateTimeRoot.setOrientation(LinearLayout.VERTICAL);

        dateLayout = new LinearLayout(context);
        dateLayout.setBackgroundResource(R.color.Background_Transparent);
        dateLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels: 10 below the date row plus 10 above the time row give a 20 px
        // gap.
        dateLayoutParams.setMargins(0, 0, 0, 10);
        dateLayout.setLayoutParams(dateLayoutParams);

        dateLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The watcher from bindField is already attached, so the next setText runs through it. The
        // formatted month name fails to parse and is ignored, while numeric texts are written back
        // unchanged.
        dayField = createField(dateLayout, PLUS_WIDTH, BUTTON_SIZE, Calendar.DAY_OF_MONTH);
        ((TextView) dayField.findViewById(R.id.DateTimePicker_ValueField)).setText(dayFormat.format(calendar.getTime()));
        dateLayout.addView(dayField);

        monthField = createField(dateLayout, MONTH_WIDTH, BUTTON_SIZE, Calendar.MONTH);
        ((TextView) monthField.findViewById(R.id.DateTimePicker_ValueField)).setText(monthFormat.format(calendar.getTime()));
        dateLayout.addView(monthField);

        yearField = createField(dateLayout, YEAR_WIDTH, BUTTON_SIZE, Calendar.YEAR);
        ((TextView) yearField.findViewById(R.id.DateTimePicker_ValueField)).setText(yearFormat.format(calendar.getTime()));
        dateLayout.addView(yearField);

        dateTimeRoot.addView(dateLayout);

        timeLayout = new LinearLayout(context);
        timeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeLayoutParams.setMargins(0, 10, 0, 0);
        timeLayout.setLayoutParams(timeLayoutParams);
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout.setBackgroundResource(R.color.Background_Transparent);

        hourField = createField(timeLayout, HOUR_WIDTH, BUTTON_SIZE, Calendar.HOUR_OF_DAY);
        ((TextView) hourField.findViewById(R.id.DateTimePicker_ValueField)).setText(DateHelper.getInstance().formatHour(calendar.getTime()));
        timeLayout.addView(hourField);

        minuteField = createField(timeLayout, MIN_WIDTH, BUTTON_SIZE, Calendar.MINUTE);
        ((TextView) minuteField.findViewById(R.id.DateTimePicker_ValueField)).setText(minuteFormat.format(calendar.getTime()));
        timeLayout.addView(minuteField);

        secondField = createField(timeLayout, MIN_WIDTH, BUTTON_SIZE, Calendar.SECOND);
        ((TextView) secondField.findViewById(R.id.DateTimePicker_ValueField)).setText(secondFormat.format(calendar.getTime()));
        timeLayout.addView(secondField);

        dateTimeRoot.addView(timeLayout);

        rootView = dateTimeRoot;

        // Hiding only sets the views to GONE. The calendar keeps those parts from the starting
        // date, and they stay in the result.
        if(!addTime)
        {
            hourField.setVisibility(View.GONE);
            minuteField.setVisibility(View.GONE);
            secondField.setVisibility(View.GONE);
        }

        if(!addDate)
        {
            dayField.setVisibility(View.GONE);
            monthField.setVisibility(View.GONE);
            yearField.setVisibility(View.GONE);
            secondField.setVisibility(View.GONE);
        }
    }


    /**
     * Every field shares the same listeners. Both buttons and the text carry the Calendar field
     * constant under FieldKey, and the buttons also carry their step under ValueKey, which is all
     * adjustField needs from the button it gets.
     */
    private LinearLayout createField(ViewGroup root, int width, int height, int calendarField)
    {
        LinearLayout layoutField;
        TextView plusButton, minusButton;

        layoutField = (LinearLayout) ThemeManager.getInstance().inflateLayout(R.layout.part_date_time_picker, root, false);

        plusButton = (TextView) layoutField.findViewById(R.id.DateTimePicker_PlusButton);
        setButtonIcon(plusButton, R.drawable.ic_action_plus_light, width, height);
        plusButton.setTag(R.id.DateTimePicker_FieldKey, calendarField);
        plusButton.setTag(R.id.DateTimePicker_ValueKey, 1);

        plusButton.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Returning true consumes the whole gesture, so the matching UP or CANCEL also
                // reaches handleTouch and can stop the repeater.
                handleTouch(event, view);
                return true;
            }
        });

        EditText field = (EditText) layoutField.findViewById(R.id.DateTimePicker_ValueField);
        bindField(field, resources, width, height);
        field.setTag(R.id.DateTimePicker_FieldKey, calendarField);

        minusButton = (TextView) layoutField.findViewById(R.id.DateTimePicker_MinusButton);
        setButtonIcon(minusButton, R.drawable.ic_action_minus_light, width, height);
        minusButton.setTag(R.id.DateTimePicker_FieldKey, calendarField);
        minusButton.setTag(R.id.DateTimePicker_ValueKey, -1);

        minusButton.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                handleTouch(event, view);
                return true;
            }
        });

        return layoutField;
    }

    private void setButtonIcon(TextView view, int resID, int width, int height)
    {
        // The icon is square and 8 px smaller than the height: 42 dp at density 2 is 84 px, giving
        // a 76 px icon. With a height of 8 or less no icon is set.
        int imgSize = height - 8;

        if (imgSize > 0)
        {
            Bitmap icon = BitmapFactory.decodeResource(resources, resID);
            Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, imgSize, imgSize, true);
            BitmapDrawable ic = new BitmapDrawable(resources, scaledIcon);
            ic.setGravity(Gravity.CENTER_VERTICAL);
            ButtonStyles.setLayeredBackground(view, ic);
        }
    }


    private View bindField(EditText field, Resources resources, int width, int height)
    {
        // Digits only, which is why the month is edited as 1 to 12 rather than by name.
        field.setInputType(InputType.TYPE_CLASS_NUMBER);

        field.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The field comes from the tag, which createField sets right after this method
                // returns and before the constructor's first setText.
                int calendarField = (int) field.getTag(R.id.DateTimePicker_FieldKey);

                try
                {
                    // Empty text or a month name throws NumberFormatException; the catch below
                    // drops it and the calendar keeps its value.
                    int number = Integer.parseInt(field.getText().toString());

                    // Calendar months are zero-based, the field shows them one-based
                    if (calendarField == Calendar.MONTH)
                        number--;

                    // Limits come from the calendar's current state, so the day limit follows the
                    // month: typing 31 while the calendar is in February of a non-leap year stores
                    // 28.
                    int clamped = Math.min(Math.max(number, calendar.getActualMinimum(calendarField)), calendar.getActualMaximum(calendarField));

                    calendar.set(calendarField, clamped);

                    // Only out-of-range input is rewritten. The rewrite runs this watcher again
                    // but then stays in range: month text 13 becomes 12, clamps to 11 and shows as
                    // 12, which parses to 11 and stops.
                    if (clamped != number)
                    {
                        if (calendarField == Calendar.MONTH)
                            clamped++;

                        field.setText("" + clamped);
                    }
                }
                catch (Exception ex)
                {
                }
            }
        });

        field.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Runs on every touch event and swaps the formatted text for the calendar's plain
                // number, with the month shifted to one-based: March shows 3 and minute 05 shows
                // 5. The new text also passes through the watcher, which writes the same value
                // back.
                int calendarField = (int) v.getTag(R.id.DateTimePicker_FieldKey);
                EditText textView = (EditText) v;
                int value = calendar.get(calendarField);

                if (calendarField == Calendar.MONTH)
                    value++;

                textView.setText("" + value);

                // Returning false keeps the EditText's own touch handling, so it still takes focus
                // and places the cursor.
                return false;
            }
        });

        field.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                int calendarField = (int) v.getTag(R.id.DateTimePicker_FieldKey);

                if (!hasFocus)
                {
                    // Only the field that lost focus is redrawn from the calendar, turning a typed
                    // 3 in the month field back into the month name.
                    refreshFields(calendarField);
                }
            }
        });

        field.setTextColor(UiUtils.resolveThemeColor(R.attr.TextColor_Primary, field.getContext()));
        ButtonStyles.applyButtonBackground(field, false);

        return field;
    }


    /**
     * Creates a PulseThread for the pressed button on ACTION_DOWN and stops it on UP or CANCEL;
     * other actions change nothing. The pressed look is set by hand because the consuming listener
     * bypasses the view's own touch handling.
     */
    private void handleTouch(MotionEvent event, View button)
    {
        TextView pressedButton = (TextView) button;

        try
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (touchRepeater != null)
                    touchRepeater.stopLoop();

                touchRepeater = new PulseThread(self, button);
                pressedButton.setPressed(true);
            }

            else if (touchRepeater != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL))
            {
                touchRepeater.stopLoop();
                touchRepeater = null;
                pressedButton.setPressed(false);
            }
        }
        catch(InterruptedException ex)
        {
            AppLogger.logError("DateTimePicker", ex.getStackTrace().toString());
        }
    }

    /**
     * Redraws one field, or all six for -1. No Calendar field constant is negative, so -1 cannot
     * clash with a real field.
     */
    private void refreshFields(int calendarField)
    {
        if (calendarField == -1 || calendarField == Calendar.DAY_OF_MONTH)
            ((TextView) dayField.findViewById(R.id.DateTimePicker_ValueField)).setText(dayFormat.format(calendar.getTime()));
        if (calendarField == -1 || calendarField == Calendar.MONTH)
            ((TextView) monthField.findViewById(R.id.DateTimePicker_ValueField)).setText(monthFormat.format(calendar.getTime()));
        if (calendarField == -1 || calendarField == Calendar.YEAR)
            ((TextView) yearField.findViewById(R.id.DateTimePicker_ValueField)).setText(yearFormat.format(calendar.getTime()));

        if (calendarField == -1 || calendarField == Calendar.HOUR_OF_DAY)
            ((TextView) hourField.findViewById(R.id.DateTimePicker_ValueField)).setText(DateHelper.getInstance().formatHour(calendar.getTime()));
        if (calendarField == -1 || calendarField == Calendar.MINUTE)
            ((TextView) minuteField.findViewById(R.id.DateTimePicker_ValueField)).setText(minuteFormat.format(calendar.getTime()));
        if (calendarField == -1 || calendarField == Calendar.SECOND)
            ((TextView) secondField.findViewById(R.id.DateTimePicker_ValueField)).setText(secondFormat.format(calendar.getTime()));
    }


    public void adjustField(View plusButton)
    {
        // Calendar.add carries into larger fields and keeps the day valid: minute +1 at 23:59
        // gives 00:00 the next day, and month +1 from 31 January gives the last day of February.
        // That is why every field is redrawn, not only the tagged one.
        calendar.add((int) plusButton.getTag(R.id.DateTimePicker_FieldKey), (int) plusButton.getTag(R.id.DateTimePicker_ValueKey));

        refreshAll();
    }

    private void refreshAll()
    {
        refreshFields(-1);
    }



    public long getTimeMillis()
    {
        return calendar.getTime().getTime();
    }

    public View getView()
    {
        return rootView;
    }
}
