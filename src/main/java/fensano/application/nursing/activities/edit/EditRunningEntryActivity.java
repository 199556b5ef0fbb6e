package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.Entry;
import app.data.PumpingEntry;
import app.datahandler.DataHandlerBase;
import app.datahandler.DataManager;
import app.entry.EntryType;
import app.util2.DateHelper;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

/**
 * Edits the start time of the running timer of the current profile. A pumping timer has one start
 * time per side. Changes go through the handler's addEntry, which saves the timer and notifies.
 */
public class EditRunningEntryActivity extends PageSubActivity {

	private EntryType entryType = EntryType.Undefined;
	private long profileId = -1;

	/**
	 * type is the running timer's type; its category picks the handler.
	 */
	public static void start(BaseActivity activity, EntryType type) {
		Intent intent = new Intent(activity, EditRunningEntryActivity.class);
		intent.putExtra("EntryType", type.getCode());
		activity.startActivityForResultCode(intent, RequestCode.EditRunning);
	}

	private DataHandlerBase getHandler() {
		return DataManager.getInstance().getHandler(entryType.getCategory());
	}

	private void bindTime(int viewId, final Date time, final RequestCode requestCode) {
		TextView view = (TextView) findViewById(viewId);
		view.setText(DateHelper.getInstance().formatDateTime(time));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeTimeActivity.start(EditRunningEntryActivity.this, 0, time.getTime(), true, true, requestCode);
			}
		});
	}

	/**
	 * Shows the start times of the timer; a timer that has stopped meanwhile closes the page.
	 */
	private void refresh() {
		Entry entry = getHandler().getEntry(profileId);
		if (entry == null) {
			finish();
			return;
		}
		if (entry instanceof PumpingEntry) {
			PumpingEntry pumpingEntry = (PumpingEntry) entry;
			findViewById(R.id.StartPanel).setVisibility(View.GONE);
			// A side that does not run has no start time to edit.
			if (pumpingEntry.getLeftStartTime() != null) {
				findViewById(R.id.LeftPanel).setVisibility(View.VISIBLE);
				bindTime(R.id.EditStartLeft, pumpingEntry.getLeftStartTime(), RequestCode.EditLeft);
			} else {
				findViewById(R.id.LeftPanel).setVisibility(View.GONE);
			}
			if (pumpingEntry.getRightStartTime() != null) {
				findViewById(R.id.RightPanel).setVisibility(View.VISIBLE);
				bindTime(R.id.EditStartRight, pumpingEntry.getRightStartTime(), RequestCode.EditRight);
			} else {
				findViewById(R.id.RightPanel).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.StartPanel).setVisibility(View.VISIBLE);
			findViewById(R.id.LeftPanel).setVisibility(View.GONE);
			findViewById(R.id.RightPanel).setVisibility(View.GONE);
			bindTime(R.id.EditStartDate, entry.getStartTime(), RequestCode.EditRunning);
		}
	}

	@Override
	protected void initLayout(FrameLayout frame, TextView headline) {
		addLayoutItemById(frame, headline, R.layout.page_edit_running_entry, R.string.label_edit);
		entryType = EntryType.fromCode(getIntent().getIntExtra("EntryType", EntryType.Undefined.getCode()));
		profileId = SessionManager.getInstance().getCurrentProfileId();
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != UiEvent.Ok_Pressed.ordinal() || data == null)
			return;
		if (requestCode == RequestCode.EditRunning.ordinal() || requestCode == RequestCode.EditLeft.ordinal() || requestCode == RequestCode.EditRight.ordinal()) {
			long time = data.getLongExtra("Time", -1);
			if (time < 0)
				return;
			// The request code tells the pumping handler which side to set; the type stays.
			getHandler().addEntry(time, requestCode, null, profileId);
			refresh();
		}
	}
}
