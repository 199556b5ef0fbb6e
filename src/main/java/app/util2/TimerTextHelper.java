/*
 * Builds the status texts for entries: time since an entry ended, duration so far, time since the
 * last event of a category, and plain elapsed times. Each text first picks an update interval by
 * the entry type's category through intervalFor, using values that loadIntervals reads from
 * settings. An interval equal to SettingsManager.updateIntervalTwo makes the text empty, and
 * whether it equals defaultUpdateInterval is passed to DateHelper as a formatting flag. The bind
 * methods put a text into a view, or hide the view when there is no entry. One shared instance
 * comes from getInstance.
 */
package app.util2;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Date;

import app.datahandler.DataManager;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.RunningEntry;
import app.settings.SettingsManager;

public class TimerTextHelper
{
    /**
     * Set only by loadIntervals, on construction and whenever it is called again after settings
     * change.
     */
    private int foodInterval = 0, pumpingInterval = 0, sleepingInterval = 0;

    private static TimerTextHelper instance;

    private TimerTextHelper()
    {
        loadIntervals();
    }

    public static synchronized TimerTextHelper getInstance()
    {
        if (instance == null)
        {
            instance = new TimerTextHelper();
        }

        return instance;
    }

    /**
     * The Food, Pumping and Sleeping categories have their own setting. Any other category gets
     * updateIntervalTwo, which every caller treats as no text.
     */
    private int intervalFor(EntryType side)
    {
        int updateInterval;

        if (side.getCategory() == EntryCategory.Food)
        {
            updateInterval = foodInterval;
        }
        else if (side.getCategory() == EntryCategory.Pumping)
        {
            updateInterval = pumpingInterval;
        }
        else if (side.getCategory() == EntryCategory.Sleeping)
        {
            updateInterval = sleepingInterval;
        }
        else
        {
            updateInterval = SettingsManager.updateIntervalTwo;
        }

        return updateInterval;
    }

    /**
     * nextEventText replaces {TimeStr} and {AddInfo} in this label; other categories get an empty
     * label.
     */
    private String lastEventLabel(Entry mainEntry)
    {
        String msg;
        Resources res = MyApplication.getAppContext().getResources();

        if (mainEntry.getType().getCategory() == EntryCategory.Food)
        {
            if (mainEntry.getType().isFeeding())
                msg = res.getString(R.string.label_last_feeding);
            else
                msg = res.getString(R.string.label_last_nursing);
        }
        else if (mainEntry.getType().getCategory() == EntryCategory.Pumping)
            msg = res.getString(R.string.label_last_pumping);
        else if (mainEntry.getType().getCategory() == EntryCategory.Sleeping)
            msg = res.getString(R.string.label_last_sleeping);
        else
            msg = "";

        return msg;
    }

    /**
     * Sleeping and crying are matched by exact type here, not by category as in lastEventLabel;
     * anything else gives an empty label.
     */
    private String actionLabel(Entry entry)
    {
        String msg;
        Resources res = MyApplication.getAppContext().getResources();

        if (entry.getType().getCategory() == EntryCategory.Food)
        {
            if (entry.getType().isFeeding())
                msg = res.getString(R.string.label_feeding);
            else
                msg = res.getString(R.string.label_breastfeeding);
        }
        else if (entry.getType().getCategory() == EntryCategory.Pumping)
            msg = res.getString(R.string.label_pumping);
        else if (entry.getType() == EntryType.Sleeping)
            msg = res.getString(R.string.label_sleeping);
        else if (entry.getType() == EntryType.Crying)
            msg = res.getString(R.string.label_crying);
        else
            msg = "";

        return msg;
    }

    /**
     * Text size in sp shrinks with length: up to 40 characters gives 16, 41 to 52 gives 14, and
     * longer text gives 13.
     */
    private void showText(View viewForTime, String msg)
    {
        TextView textView = (TextView) viewForTime;

        if (textView != null)
        {
            int textSize = 16;

            textView.setVisibility(View.VISIBLE);

            if (msg.length() > 52)
            {
                textSize = 13;
            }
            else if (msg.length() > 40)
            {
                textSize = 14;
            }

            textView.setTextSize(textSize);
            textView.setText(msg);
        }
    }

    public String pauseText(Entry currentEntry, boolean callText)
    {
        int updateInterval;
        long elapsed;
        String dateString = "", result, type;

        if (currentEntry == null)
            return "";

        updateInterval = intervalFor(currentEntry.getType());

        if (updateInterval == SettingsManager.updateIntervalTwo)
            return "";

        // Measured from the entry's end to now, then cut to whole seconds: an end 125 400 ms ago
        // passes 125.
        elapsed = new Date().getTime() - currentEntry.getEndTime().getTime();

        dateString = DateHelper.formatDuration(elapsed / 1000, true, updateInterval == SettingsManager.defaultUpdateInterval, true);

        if(callText)
        {
            type = actionLabel(currentEntry);
        }
        else
        {
            type = "";
        }

        result = MyApplication.getAppContext().getResources().getString(R.string.label_pause_since).replace("{Type}", type).replace("{TimeStr}", dateString);

        // Trim removes edge spaces, such as any left when {Type} is replaced by an empty string.
        return result.trim();
    }


    public String durationText(EntryType side, java.util.Date startTime)
    {
        int updateInterval;

        updateInterval = intervalFor(side);

        if (updateInterval == SettingsManager.updateIntervalTwo)
            return "";

        return MyApplication.getAppContext().getResources().getString(R.string.label_duration) + ": " + DateHelper.durationTextSpaced(startTime, new Date(), true, updateInterval == SettingsManager.defaultUpdateInterval, true);
    }

    public String nextEventText(Entry currentEntry, boolean callText)
    {
        int updateInterval;
        String result = "";
        Entry lastEvent;

        // With no entry this gives the start-timer prompt, not an empty string like the other
        // texts.
        if (currentEntry == null)
            return MyApplication.getAppContext().getResources().getString(R.string.label_ok_startTimer);

        updateInterval = intervalFor(currentEntry.getType());

        if (updateInterval == SettingsManager.updateIntervalTwo)
            return "";

        // Asks the handler for the entry's category for the end entry of the entry's profile; if
        // there is none, an error message with code 1 is returned.
        lastEvent = DataManager.getInstance().getHandler(currentEntry.getType().getCategory()).getResult(currentEntry.getProfileRef()).getEndEntry();

        if (lastEvent == null) {
            result = MyApplication.getAppContext().getResources().getString(R.string.error_contact_developer) + " (ErrorCode: 1)";
        } else {
            // Here the default-interval flag is always off, unlike in the other texts; the side
            // label fills {AddInfo} only when callText is set.
            result = lastEventLabel(currentEntry).replace("{TimeStr}", DateHelper.formatDuration(lastEvent.getElapsedSinceNow(), true, false, true)).replace("{AddInfo}", callText ? currentEntry.getType().getSideLabel() : "");
        }

        return result;
    }

    public String formatElapsed(EntryType side, long elapsedSeconds, boolean addSeconds)
    {
        int updateInterval;
        String timeString = "";

        updateInterval = intervalFor(side);

        if (updateInterval != SettingsManager.updateIntervalTwo)
        {
            timeString = DateHelper.formatDuration(elapsedSeconds, true, updateInterval == SettingsManager.defaultUpdateInterval, addSeconds);
        }

        return timeString;
    }

    public String elapsedSince(EntryType side, Date date, boolean addSeconds)
    {
        long currentTime;
        currentTime = new Date().getTime();

        // Integer division cuts to whole seconds, so 1 999 ms shows as 1 s.
        return formatElapsed(side, (currentTime - date.getTime()) / 1000, addSeconds);
    }

    public String durationOf(RunningEntry runningEntry)
    {
        String durationStr = "";
        int updateInterval;

        // The interval follows the side of the entry's source, and seconds are never added.
        updateInterval = intervalFor(runningEntry.getSource().getSide());

        if (updateInterval != SettingsManager.updateIntervalTwo)
        {
            durationStr = DateHelper.formatDuration(runningEntry.getElapsedSinceNow(), true, updateInterval == SettingsManager.defaultUpdateInterval, false);
        }

        return durationStr;
    }

    public void loadIntervals()
    {
        foodInterval           = SettingsManager.getInstance().getInt("UpdateIntervalFood");
        pumpingInterval        = SettingsManager.getInstance().getInt("UpdateIntervalPumping");
        sleepingInterval       = SettingsManager.getInstance().getInt("UpdateIntervalSleeping");
    }

    /**
     * A null view is ignored. With no running entry the view is hidden; otherwise showText makes
     * it visible with the pause text.
     */
    public void bindPauseView(View view, Entry runningEntry, boolean callText)
    {
        if (view == null)
        {
            return;
        }

        if(runningEntry != null)
        {
            showText(view, pauseText(runningEntry, callText));
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    public void bindNextEventView(View view, Entry runningEntry, boolean callText)
    {
        if (view == null)
        {
            return;
        }

        if(runningEntry != null)
        {
            showText(view, nextEventText(runningEntry, callText));
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Takes app.data.Entry, not the app.entry.Entry used elsewhere here, and gives its duration
     * from start to now.
     */
    public String describe(app.data.Entry runningEntry)
    {
        return durationText(runningEntry.getSide(), runningEntry.getStartTime());
    }
}
