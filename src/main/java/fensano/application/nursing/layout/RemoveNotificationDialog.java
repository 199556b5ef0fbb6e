/*
 * Shows a full-screen prompt for one notification, identified by a profile, an entry category and
 * a running or stopped state, and lets the user silence it or keep it. The static starter packs
 * those three values into extras; onCreate reads them back, looks up the profile and fills in a
 * title and a scaled icon. Both buttons mark the notification as shown and refresh the widgets;
 * only the remove button also writes 2 under the notification's settings key.
 */
package fensano.application.nursing.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import app.settings.SettingsManager;

import app.pumping.widget.WidgetManager;

import app.data.DatabaseRegistry;

import app.activity.BaseActivity;

import app.entry.EntryCategory;
import app.entry.NoteEntry;

import app.util2.UiUtils;
import app.util2.AppLogger;
import app.util2.TrackingEvent;

public class RemoveNotificationDialog extends BaseActivity {
	/**
	 * Uses the application context, so no calling activity is needed; starting an activity from a
	 * non-activity context requires FLAG_ACTIVITY_NEW_TASK. The category travels as its int code.
	 */
	public static void startRemoveNotificationDialog(final long profileId, final EntryCategory category, final boolean isRunning) {
		Context applicationContext = MyApplication.getAppContext();
		Intent intent = new Intent(applicationContext, RemoveNotificationDialog.class);
		intent.putExtra("Running", isRunning);
		intent.putExtra("ProfileId", profileId);
		intent.putExtra("MainType", category.getCode());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		applicationContext.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remove_notification);
		
		Intent intent = getIntent();
		final long profileId = intent.getLongExtra("ProfileId", -1);
		// A missing ProfileId extra arrives as -1 and is passed to the lookup as is.
		NoteEntry profile = DatabaseRegistry.getInstance().getDatabase().getProfile(profileId);
		// Without a profile the method returns before any text, image or button listener is set
		// up.
		if (profile == null) {
			AppLogger.logError("RemoveNotificationDialog", "Profile is null - id="+profileId);
			return;
		}

		final EntryCategory category = EntryCategory.fromCode(intent.getIntExtra("MainType",-1));
		String title = UiUtils.getActivityName(category);
		final boolean isRunning = intent.getBooleanExtra("Running", false); // false is default
		String infoLabel = isRunning ? getResources().getString(R.string.label_notification_running_pause) : getResources().getString(R.string.label_notification_stop);

		// The title is the category's activity name, plus a space and the profile name when that
		// name is not empty.
		String profileName = "";
		if (!profile.getName().isEmpty()) {
			String forLabel = getResources().getString(R.string.label_for);
			profileName = " " + profile.getName();
		}
		
		final TextView textView = (TextView) findViewById(R.id.WidgetDescription);
		textView.setText(title + profileName);
		
		{
			final ImageView imageView = (ImageView) findViewById(R.id.WidgetImage);
			ViewTreeObserver vto = imageView.getViewTreeObserver(); 
			// The icon is scaled to the view's measured width, which is only known after layout,
			// so the scaling waits for the pre-draw pass.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					int resourceId = getNotificationIcon(isRunning, category);
					ImageView view = (ImageView) findViewById(R.id.WidgetImage);
					int width = view.getMeasuredWidth();
					// Height keeps a 525 by 100 ratio: a width of 1050 px gives 200 px, and a
					// width of 400 px gives 76 px after truncation.
					int height = (int) ((double)width/525.0 * 100.0);
		
					if (width > 0 && height > 0) {
						final Bitmap resourceBmp = BitmapFactory.decodeResource(RemoveNotificationDialog.this.getResources(), resourceId);
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(resourceBmp, width, height, false);
						view.setImageBitmap(scaledBitmap);
					}
					// Returning true lets the current frame draw.
					return true;
				}
			});
		}

		final View removeNotification = findViewById(R.id.Button_RemoveNotification);
		removeNotification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The key is derived from category, state and profile, the same three values
				// passed to markNotificationShown below.
				String notificationKey = SettingsManager.getInstance().notificationKey(category, isRunning, profileId);
				SettingsManager.getInstance().setIntAndNotify(notificationKey, 2);
				SettingsManager.getInstance().markNotificationShown(category, isRunning, profileId);
				WidgetManager.getInstance().updateGui("NotificationDeleteBroadcastReceiver");
				AppLogger.logWithSeverity(TrackingEvent.Options, "setting option: " + notificationKey  + profileId + " to Status_Never");
				finish();
			}
		});

		final View keepNotification = findViewById(R.id.Button_KeepNotification);
		// Keeping only records that the notification was shown and refreshes the widgets; the
		// stored setting is left unchanged.
		keepNotification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingsManager.getInstance().markNotificationShown(category, isRunning, profileId);
				WidgetManager.getInstance().updateGui("NotificationDeleteBroadcastReceiver");
				finish();
			}
		});
	}

	@Override
	public boolean isFullscreen() { return true; }
	
	/**
	 * Picks the running or stopped drawable for Food, Pumping and Sleeping; a running entry of any
	 * other category falls through to the stopped checks, and any category outside those three
	 * ends at the food stopped icon.
	 */
	private int getNotificationIcon(boolean isRunning, EntryCategory mainType) {
		if (isRunning) {
			if (mainType == EntryCategory.Food) {
				return R.drawable.notification_food_running;
			} else if (mainType == EntryCategory.Pumping) {
				return R.drawable.notification_pumping_running;
			} else if (mainType == EntryCategory.Sleeping) {
				return R.drawable.notification_sleeping_running;
			}
		}

		if (mainType == EntryCategory.Food) {
			return R.drawable.notification_food_stopped;
		} else if (mainType == EntryCategory.Pumping) {
			return R.drawable.notification_pumping_stopped;
		} else if (mainType == EntryCategory.Sleeping) {
			return R.drawable.notification_sleeping_stopped;
		}
		
		return R.drawable.notification_food_stopped;
		
	}
}
