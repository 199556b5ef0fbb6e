/*
 * Handles a broadcast carrying an entry category and id. Unless the settings report the
 * notification as still shown, it opens the dialog about removing it, closes the system dialogs
 * and refreshes the widgets.
 */
package fensano.application.nursing.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.layout.RemoveNotificationDialog;

import app.settings.SettingsManager;

import app.pumping.widget.WidgetManager;

import app.data.Entry;

import app.datahandler.DataManager;

import app.entry.EntryCategory;

public class NotificationDeleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EntryCategory mainType = EntryCategory.fromCode(intent.getIntExtra("MainType", EntryCategory.Undefined.ordinal()));
        // The id travels under the "ProfileId" key; Undefined and -1 are the defaults for missing
        // extras, and either one ends the handling.
        long entryId = intent.getLongExtra("ProfileId", -1);
        if (mainType == EntryCategory.Undefined || entryId == -1) {
            return;
        }

        Entry entry = DataManager.getInstance().getHandler(mainType).getEntry(entryId);

        SettingsManager settings = SettingsManager.getInstance();
        // A missing entry does not stop handling; its existence is passed on as a flag to both the
        // settings check and the dialog.
        if (settings.isNotificationShown(mainType, entry != null, entryId)) {
            return;
        }

        RemoveNotificationDialog.startRemoveNotificationDialog(entryId, mainType, (entry != null));
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);
        WidgetManager.getInstance().updateGui("NotificationDeleteBroadcastReceiver");
    }

}
