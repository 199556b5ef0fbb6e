package app.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.services.ReminderAlarmReceiver;
import fensano.application.nursing.services.ReminderEventAlarmReceiver;
import fensano.application.nursing.widget.event.EventWidget;
import fensano.application.nursing.widget.event.HandleEventActions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.data.DatabaseRegistry;
import app.data2.EventDatabase;
import app.data2.EventDatabaseBase;
import app.data2.MainDatabase;
import app.data2.ResultCursor;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryStore;
import app.entry.EventRecord;
import app.entry.EventType;
import app.entry.EventType2;
import app.entry.NoteEntry;
import app.pumping.widget.WidgetAction;
import app.ui.ThemeColors;
import app.update.TotalCalculator;
import app.util2.AppLogger;
import app.util2.DateHelper;
import app.util2.UiUtils;

public class AlarmScheduler {
    /**
     * Offset added to each record id to form its PendingIntent request code; for example, id 5
     * gives 1005.
     */
    private static int requestCodeBase = 1000;
    private static AlarmScheduler instance;

    private MainDatabase dataStore;
    private EventDatabaseBase settings;

    public AlarmScheduler() {
        dataStore = DatabaseRegistry.getInstance().getDatabase();
        settings = EventDatabase.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    /**
     * The id is cast to int before the offset is added, so an id beyond the int range wraps
     * around.
     */
    private int requestCode(EventRecord entry) {
        return (int) entry.getId() + requestCodeBase;
    }

    private PendingIntent buildPendingIntentById(long id) {
        EventRecord entry = findAlarm(id);
        if (entry == null)
            return null;

        return buildPendingIntent(entry);
    }

    /**
     * Event alarms go to the event receiver with the event type id attached; all other alarms go
     * to the plain alarm receiver.
     */
    private PendingIntent buildPendingIntent(EventRecord entry) {
        if (entry.getType().isEvent()) {
            return buildEventIntent(entry);
        } else {
            return buildAlarmIntent(entry);
        }
    }

    private PendingIntent buildAlarmIntent(EventRecord entry) {
        Context context = MyApplication.getAppContext();

        Intent intent = new Intent("fensano.application.nursing.services.alarm.action.trigger");
        intent.setClass(context, ReminderAlarmReceiver.class);
        intent.putExtra("AlarmId", entry.getId());
        // FLAG_UPDATE_CURRENT returns the PendingIntent matching this action, class and request
        // code, replacing its extras, so scheduling and cancelling address the same registration.
        return PendingIntent.getBroadcast(context, requestCode(entry), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent buildEventIntent(EventRecord entry) {
        Context context = MyApplication.getAppContext();

        Intent intent = new Intent("fensano.application.nursing.services.alarm.action.trigger");
        intent.setClass(context, ReminderEventAlarmReceiver.class);
        intent.putExtra("TodoId", entry.getId());
        intent.putExtra("EventTypeId", entry.getValue());
        return PendingIntent.getBroadcast(context, requestCode(entry), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Appends the filter verbatim as the WHERE clause, and a null or empty filter returns every
     * row. Each row becomes an EventRecord, with Type and AlarmEntryType decoded through their
     * fromCode lookups.
     */
    private List<EventRecord> queryAlarms(String filter) {
        String query = "Select Id, Time, Type, Info, EventRef, ProfileRef, AlarmEntryType FROM Todo";
        if (filter != null && !filter.isEmpty())
            query += " WHERE " + filter;

        ResultCursor todos = dataStore.queryRaw(query);
        List<EventRecord> entries = new ArrayList<>();
        while (todos.moveToNext()) {
            long id = todos.getLong("Id");
            Date time = new Date(todos.getLong("Time"));
            int type = todos.getInt("Type");
            int info = todos.getInt("Info");
            long eventRef = todos.getLong("EventRef");
            long profileRef = todos.getLong("ProfileRef");
            final int entryType = todos.getInt("AlarmEntryType");
            entries.add(new EventRecord(id, time, EventType.fromCode(type), info, eventRef, profileRef, EventType.Category.fromCode(entryType)));
        }

        return entries;
    }

    /**
     * Maps a category to its interval type and filters on that code, so only interval alarms of
     * the category are returned. For example, Pumping gives Type= followed by the code of
     * Pumping_Interval.
     */
    private List<EventRecord> queryAlarmsByType(EntryCategory mainType) {
        String filter = "";
        EntryCategory eventType = EntryCategory.Food;
        eventType = mainType;

        if (eventType == EntryCategory.Food)
            filter += Integer.toString(EventType.Nursing_Interval.getCode());
        else if (eventType == EntryCategory.Pumping)
            filter += Integer.toString(EventType.Pumping_Interval.getCode());
        else if (eventType == EntryCategory.Sleeping)
            filter += Integer.toString(EventType.Sleeping_Interval.getCode());
        else if (eventType == EntryCategory.Event)
            filter += Integer.toString(EventType.Event_Interval.getCode());

        return queryAlarms("Type=" + filter);
    }

    /**
     * Starts from today's date at the record's stored hour and minute, with seconds cleared, then
     * moves forward according to the repeat kind. The branches are checked in the order daily,
     * monthly, weekly, interval. Returns null only for interval records whose event type or
     * reference entry is missing.
     */
    private Date computeNextTime(EventRecord entry) {
        Date now = new Date();

        Calendar entryTime = Calendar.getInstance();
        clearSeconds(entryTime, entry.getTime());

        Calendar checkTime = Calendar.getInstance();
        clearSeconds(checkTime, now);
        checkTime.set(Calendar.HOUR_OF_DAY, entryTime.get(Calendar.HOUR_OF_DAY));
        checkTime.set(Calendar.MINUTE, entryTime.get(Calendar.MINUTE));

        if (entry.getType().isDaily()) {
            // The test is "not after now", so an alarm for the current minute moves to tomorrow:
            // stored 10:30 checked at 10:30:15 gives 10:30:00, which is not after now.
            if (!checkTime.getTime().after(now)) {
                checkTime.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else if (entry.getType().isMonthly()) {
            int max = checkTime.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The index is zero-based, so index 0 means the 1st. It is clamped to the month's
            // length; for example, index 30 in a 30-day month gives the 30th.
            checkTime.set(Calendar.DAY_OF_MONTH, Math.min(entry.getIndex() + 1, max));

            if (!checkTime.getTime().after(now)) {
                // The day is clamped again after adding the month because the next month may be
                // shorter. For example, index 30 found past on January 31 becomes the last day of
                // February.
                checkTime.add(Calendar.MONTH, 1);
                max = checkTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                checkTime.set(Calendar.DAY_OF_MONTH, Math.min(entry.getIndex() + 1, max));
            }
        } else if (entry.getType().isWeekly()) {
            advanceToWeekday(checkTime, entry.getIndex());

            // A matching weekday earlier today counts as past and is moved one week ahead.
            if (!checkTime.getTime().after(now))
                checkTime.add(Calendar.DAY_OF_YEAR, 7);
        } else if (entry.getType().isInterval()) {
            EntryStore mainStore = DatabaseRegistry.getInstance().getEntryDatabase(entry.getType().getCategory());
            // For non-event intervals, the linked id is the profile passed to findEntry together
            // with the record's subtype to get the reference entry.
            long profileId = entry.getLinkedId();

            Entry referenceEntry = null;
            if (entry.getType().isEvent()) {
                EventType2 type = settings.getEventTypeById(entry.getValue());
                if (type == null)
                    return null;

                long eventGroup = type.getGroupId();
                // For event intervals, the reference is the latest event of that type within the
                // type's group.
                referenceEntry = settings.getLatestEventOfType(eventGroup, type);
            } else {
                referenceEntry = mainStore.findEntry(profileId, entry.getSubtype());
            }

            if (referenceEntry == null)
                return null;

            // Here the index holds minutes; for example, a reference time of 08:00 with index 150
            // gives 10:30.
            int minutes = entry.getIndex();
            checkTime.setTime(referenceEntry.getReferenceTime());
            checkTime.add(Calendar.MINUTE, minutes);
        }

        return checkTime.getTime();
    }

    /**
     * The lint suppression covers setExact, which is only reached on KitKat and newer.
     */
    @SuppressLint("NewApi")
    private void scheduleNext(EventRecord entry) {
        if (entry == null)
            return;

        // Cancels any earlier registration first, so a record with no next time, or a past one,
        // ends up with no pending alarm.
        cancelAlarm(entry.getId());

        Date alarmTime = computeNextTime(entry);
        AppLogger.logWithClassName(this, "time for next check: " + alarmTime);
        if (alarmTime == null)
            return;

        // A computed time already in the past, such as an interval whose reference entry plus
        // offset has elapsed, is dropped rather than fired at once.
        if (alarmTime.before(new Date())) {
            AppLogger.logWithClassName(this, "time is in past -> nothing to do");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(alarmTime);

        PendingIntent pendingIntent = buildPendingIntent(entry);
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        // From KitKat on, plain set may be batched and delayed by the system, so setExact is used
        // there to fire at the computed minute.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        AppLogger.logWithClassName(this, "setNextAlarm::setting alarm to: " + DateHelper.getInstance().formatDateTimeSeconds(calendar.getTime())
                + " for todo: " + entry.getId() + " with event type id: " + entry.getValue());
    }

    /**
     * Steps one day at a time until DAY_OF_WEEK matches the value mapDayIndex returns for the
     * record's stored index, keeping the hour and minute already set.
     */
    private void advanceToWeekday(Calendar calendar, int weekDay) {
        weekDay = EventRecord.mapDayIndex(weekDay);

        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        while (currentDay != weekDay) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        }
    }

    /**
     * Reduces the time to whole minutes so comparisons against now work at minute precision.
     */
    private void clearSeconds(Calendar calendar, Date time) {
        calendar.setTime(time);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Loads the record, resolves its profile and label, fills a custom RemoteViews layout and
     * posts it as a high-priority notification. For event alarms the profile is the event type's
     * group and the text is the type's name; other categories use the record's linked profile with
     * a fixed label and icon. Returns without posting when the record, its event type or its
     * profile is missing.
     */
    public void showNotification(long alarmId) {
        AlarmScheduler scheduler = AlarmScheduler.getInstance();
        final EventRecord alarm = scheduler.findAlarm(alarmId);
        if (alarm == null)
            return;

        EventType2 eventType = null;
        EntryCategory mainType = alarm.getType().getCategory();
        long profileRef = alarm.getLinkedId();
        if (mainType == EntryCategory.Event) {
            eventType = EventDatabase.getInstance().getEventTypeById(alarm.getValue());
            if (eventType == null) {
                AppLogger.logError("AlarmHandler", "invalid alarm: mainType is event but no eventType is set");
                return;
            }

            // Event alarms reference an event type rather than a profile, so the type's group id
            // serves as the profile id for the lookup and the open action.
            profileRef = eventType.getGroupId();
        }

        // quick return if profile doesn't exist anymore
        MainDatabase dataStore = DatabaseRegistry.getInstance().getDatabase();
        AppLogger.logDebug("Add Notification for mainType: " + mainType + " and profileRef: " + profileRef);

        Context context = MyApplication.getAppContext();
        Resources res = context.getResources();
        int layoutId = mainType == EntryCategory.Event ? R.layout.notifications_event : R.layout.notifications_alarm;
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
        NoteEntry profileData = dataStore.getProfile(profileRef);
        if (profileData == null) {
            AppLogger.logError("AlarmHandler", "invalid alarm: profileData = null");
            return;
        }

        // show profile data
        UiUtils.updateWidgetProfile(view, context, profileData);
        // set text
        long eventRef = 0;
        // These defaults cover nursing and any category not matched below.
        String text = res.getString(R.string.label_addon_nursing_feeding);
        int imageId = R.drawable.icon_nursing_white;
        String command = "OpenAppNursing";
        if (mainType == EntryCategory.Pumping) {
            text = res.getString(R.string.label_pumping);
            imageId = R.drawable.icon_pumping_white;
            command = "OpenAppPumping";
        } else if (mainType == EntryCategory.Sleeping) {
            text = res.getString(R.string.label_sleeping);
            imageId = R.drawable.icon_sleeping_white;
            command = "OpenAppSleeping";
        } else if (mainType == EntryCategory.Event) {
            text = eventType.getName();
            imageId = R.drawable.icon_event_white;
            command = "OpenAppEvent";
            eventRef = eventType.getId();
        }

        // set action to bring app to front
        view.setTextViewText(R.id.Widget_Date, DateHelper.getInstance().formatDateTime(new Date()));
        view.setTextViewText(R.id.Widget_Text, text);
        Intent intent = new Intent(context, HandleEventActions.class);
        // The action string carries the command with the profile and event ids; eventRef stays 0
        // except for event alarms.
        intent.setAction(WidgetAction.buildAction(command, profileRef, eventRef));
        TaskStackBuilder backStack = TaskStackBuilder.create(context);
        backStack.addParentStack(ApplicationInititalizeActivity.class);
        backStack.addNextIntent(intent);
        view.setOnClickPendingIntent(R.id.MainPanel, backStack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        // prepare add button for event todos
        if (mainType == EntryCategory.Event) {
            // Visibility 0 broadcasts an add request to the event widget directly; any other value
            // opens the app through the action handler instead.
            if (eventType.getVisibility() == 0) {
                Intent addIntent = new Intent(context, EventWidget.class);
                WidgetAction.applyAction(addIntent, "AddEvent",
                        eventType.getGroupId(), eventType.getId());
                PendingIntent addActionIntent = PendingIntent.getBroadcast(context, 0, addIntent, 0);
                view.setOnClickPendingIntent(R.id.AddButton, addActionIntent);
            } else {
                Intent addIntent = new Intent(context, HandleEventActions.class);
                addIntent.setAction(WidgetAction.buildAction("AddEvent",
                        eventType.getGroupId(), eventType.getId()));
                TaskStackBuilder addBackStack = TaskStackBuilder.create(context);
                addBackStack.addParentStack(ApplicationInititalizeActivity.class);
                addBackStack.addNextIntent(addIntent);
                view.setOnClickPendingIntent(R.id.AddButton, addBackStack.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            view.setInt(R.id.AddButton, "setBackgroundColor", ThemeColors.getInstance().getPrimaryColor());
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(imageId).setPriority(Notification.PRIORITY_HIGH)
                .setCustomContentView(view);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String AlarmChannel = "AlarmChannel";
        // On Oreo and later, sound, lights and vibration come from the channel, which is created
        // only when absent, so changed settings do not reach an existing channel. The
        // builder-level sound set after this block applies on older versions, which have no
        // channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(AlarmChannel) == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                CharSequence name = context.getString(R.string.label_todo);
                NotificationChannel nc = new NotificationChannel(AlarmChannel, name, importance);
                nc.setDescription(name.toString());
                nc.enableLights(true);
                nc.enableVibration(true);
                nc.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                nc.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
                notificationManager.createNotificationChannel(nc);
            }
            builder.setChannelId(AlarmChannel);
        }
        // Add sound:
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        try {
            // The notification id is TotalCalculator.totalOf(alarm), the same id
            // cancelNotificationsForProfile uses to remove it. Exceptions from notify are logged
            // and not rethrown.
            notificationManager.notify(TotalCalculator.totalOf(alarm), builder.build());
        } catch (Exception e) {
            AppLogger.logError("AlarmHandler", "notify exception: " + e + ":" + e.getMessage());
        }
    }

    /**
     * Rebuilds the PendingIntent from the stored row, as scheduleNext registered it, and cancels
     * that registration with AlarmManager.
     */
    public void cancelAlarm(long id) {
        PendingIntent intent = buildPendingIntentById(id);
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(intent);
    }

    public void cancelAll() {
        List<EventType2> eventTypes = settings.getAllEventTypes();

        List<EventType2> current = new ArrayList<>(eventTypes);
        for (EventType2 type : current) {
            List<EventRecord> alarms = type.getSubEntries();
            for (EventRecord entry : alarms) {
                cancelAlarm(entry.getId());
            }
        }

        for (EventRecord entry : queryAlarms("")) {
            cancelAlarm(entry.getId());
        }
    }

    /**
     * cancelAlarm needs the row to rebuild the intent, so it must run before the row is deleted.
     */
    public void deleteAlarm(long id) {
        cancelAlarm(id);
        dataStore.deleteRecordSync("Todo", id);
    }

    /**
     * Cancels every alarm of the event while its rows still exist, then removes all of them in one
     * DELETE.
     */
    public void deleteEventAlarms(long eventRef) {
        String query = "Select Id FROM Todo WHERE EventRef = " + eventRef;

        ResultCursor todos = dataStore.queryRaw(query);
        while (todos.moveToNext()) {
            long alarmId = todos.getLong("Id");

            cancelAlarm(alarmId);
        }

        String delete = "DELETE FROM Todo WHERE EventRef=" + eventRef;
        dataStore.execWithoutSync(delete);
    }

    /**
     * Returns null unless exactly one row has this id.
     */
    public EventRecord findAlarm(long id) {
        List<EventRecord> entries = queryAlarms("Id=" + id);
        if (entries.size() != 1)
            return null;

        return entries.get(0);
    }

    /**
     * Joins the codes of all EventType values in the category with commas; for example, matching
     * types with codes 2 and 5 give TYPE IN (2,5). Results are limited to the given profile.
     */
    public List<EventRecord> queryAlarmsForProfile(EntryCategory eventType, long profileId) {
        EventType[] types = EventType.values();
        String event_types = "";
        for (int i = 0; i < types.length; i++) {
            if (types[i].getCategory() == eventType) {
                if (!event_types.isEmpty())
                    event_types += ",";
                event_types += types[i].getCode();
            }
        }
        return queryAlarms("ProfileRef=" + profileId + " AND TYPE IN (" + event_types + ")");
    }

    public List<EventRecord> queryAlarmsForProfileAndEvents(long profileId) {
        // Matches alarms linked directly to the profile, plus alarms whose event type belongs to
        // the profile through EventType.ProfileRef.
        return queryAlarms("ProfileRef=" + profileId + " OR EventRef IN (SELECT Id FROM EventType WHERE ProfileRef=" + profileId + ")");
    }

    /**
     * Removes the posted notifications of the category's alarms for that profile; scheduled alarms
     * stay registered.
     */
    public void cancelNotificationsForProfile(EntryCategory eventType, long profileId) {
        List<EventRecord> alarms = AlarmScheduler.getInstance().queryAlarmsForProfile(
                eventType, profileId);

        Context context = MyApplication.getAppContext();
        for (EventRecord alarm : alarms) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(TotalCalculator.totalOf(alarm));
        }
    }

    /**
     * Each record is cancelled and its next time recomputed, so repeated calls still leave at most
     * one registration per record.
     */
    public void rescheduleAll() {
        List<EventRecord> entries = queryAlarms("");
        for (EventRecord entry : entries) {
            scheduleNext(entry);
        }
    }

    /**
     * Only the category's interval alarms, as selected by queryAlarmsByType, are recomputed;
     * fixed-time alarms do not depend on entries.
     */
    public void rescheduleType(EntryCategory mainType) {
        List<EventRecord> entries = queryAlarmsByType(mainType);
        for (EventRecord entry : entries) {
            scheduleNext(entry);
        }
    }

    /**
     * A negative id inserts a new row and any other id updates that row. Either way the stored
     * record is read back, scheduled and its id returned. A null entryType is stored as the
     * Unknown code, and LastCheck is set to the current time on every save.
     */
    public long saveAlarm(long id, EventType type, Date time, int info, long eventRef, long profileRef, EventType.Category entryType) {
        boolean update = id >= 0;

        int iEntryType = (entryType == null) ? EventType.Category.Unknown.getCode() : entryType.getCode();
        ContentValues values = new ContentValues();
        values.put("Type", type.getCode());
        values.put("Time", time.getTime());
        values.put("Info", info);
        values.put("EventRef", eventRef);
        values.put("ProfileRef", profileRef);
        values.put("AlarmEntryType", iEntryType);
        values.put("LastCheck", new Date().getTime());

        if (update) {
            dataStore.updateRecord("Todo", values, id);

            AppLogger.logDebug("update alarm: type: " + type + ", time: " + DateHelper.getInstance().formatDateTime(time)
                    + ", info: " + info + ", eventRef: " + eventRef + " => id=" + id);
        } else {
            id = dataStore.insertRecord("Todo", values);

            AppLogger.logDebug("insert new alarm: type: " + type + ", time: " + DateHelper.getInstance().formatDateTime(time)
                    + ", info: " + info + ", eventRef: " + eventRef + " => newId=" + id);
        }

        // If the row cannot be read back, findAlarm returns null and scheduleNext does nothing.
        scheduleNext(findAlarm(id));

        return id;
    }

    public List<EventRecord> queryAlarmsByEvent(long eventId) {
        return queryAlarms("EventRef = " + eventId);
    }

    /**
     * An unknown id yields null, which scheduleNext ignores.
     */
    public void rescheduleAlarm(long id) {
        EventRecord alarm = findAlarm(id);
        scheduleNext(alarm);
    }
}
