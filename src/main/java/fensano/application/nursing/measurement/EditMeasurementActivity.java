/*
 * Adds or edits one dated record holding optional weight, length and head values for the current
 * profile. launch puts the entry id and an optional measurement type in the intent. initLayout
 * loads the stored entry, or builds a new one with id -1, and may open the requested value editor
 * at once. Value editors, the date picker and the delete confirmation all report back through
 * onActivityResult, which changes the held entry in place; refreshDisplay then rebinds every view.
 * Nothing is written until OK is pressed, which rejects a future time and hands the entry to
 * MeasurementRepository.insertEntry.
 */
package fensano.application.nursing.measurement;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.measure.MeasurementType;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data2.MeasurementRepository;
import app.entry.EntryType;
import app.entry.MeasurementEntry;
import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;
import app.util2.DateHelper;
import app.util2.UnitSettings;

import java.util.Date;

public class EditMeasurementActivity extends PageSubActivity {
	/**
	 * The record being edited, assigned in initLayout before the first refreshDisplay. Delete
	 * buttons and onActivityResult change its fields directly until it is saved or deleted.
	 */
	private MeasurementEntry entry = null ;

	/**
	 * Shows one value, formatted by UnitSettings for its type, and wires that row's delete button
	 * so it sets only that value to null and redraws.
	 */
	private void bindMeasurementRow (MeasurementType measurementType, int valueViewId, int deleteButtonId) {
		TextView valueView = findViewById (valueViewId) ;
		valueView.setText (UnitSettings.getInstance ().formatValue (entry.getMeasurement (measurementType), measurementType)) ;
		View deleteButton = findViewById (deleteButtonId) ;
		// Entries not yet stored carry id -1 (see initLayout), so their delete buttons are hidden
		// and get no listener.
		if (entry.getId () < 0) {
			deleteButton.setVisibility (View.GONE) ;
			return ;
			}

		ButtonStyles.applyPressedBackground (deleteButton) ;
		deleteButton.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				entry.setMeasurement (measurementType, null) ;
				refreshDisplay () ;
				}
			}) ;
		}

	private String getLengthUnitLabel (MeasurementType measurementType) {
		// Head and length have separate metric settings. Any other type, Weight included, makes
		// metric false and so gets the inch label.
		boolean metric = (measurementType == MeasurementType.Head && UnitSettings.getInstance ().isHeadMetric ()) || (measurementType == MeasurementType.Length && UnitSettings.getInstance ().isLengthMetric ()) ;
		return metric ? getResources ().getString (R.string.label_length_cm) : getResources ().getString (R.string.label_length_in) ;
		}

	/**
	 * An entryId of -1 opens a blank new entry. A measurementTypeCode other than None's code makes
	 * initLayout open that type's value editor straight away. resultCode is the request code the
	 * parent receives results under.
	 */
	public static void launch (long entryId, int measurementTypeCode, BaseActivity parent, RequestCode resultCode) {
		Intent intent = new Intent (parent, EditMeasurementActivity.class) ;

		intent.putExtra ("EntryId", entryId) ;
		intent.putExtra ("EntryType", EntryType.Measurement.ordinal ()) ;
		intent.putExtra ("MeasurementType", measurementTypeCode) ;

		parent.startActivityForResultCode (intent, resultCode) ;
		}

	@Override protected void initLayout (FrameLayout parent, TextView titleBarText) {
		ThemeManager.getInstance ().inflateLayout (R.layout.page_edit_measurement, parent, true) ;

		// A missing extra falls back to -1, which takes the add path.
		long entryId = getIntent ().getLongExtra ("EntryId", -1) ;

		if (entryId < 0) {
			titleBarText.setText (R.string.label_add) ;
			// New entries start at midnight of today, with weight, length and head all null.
			Date date = DateHelper.getInstance ().startOfDay (new Date ()) ;
			entry = new MeasurementEntry (-1L, SessionManager.getInstance ().getCurrentProfileId (), date, null, null, null) ;
			}
		else {
			titleBarText.setText (R.string.label_edit) ;
			entry = MeasurementRepository.getInstance ().getMeasurement (entryId) ;

			// The delete action is offered only for entries that already exist.
			addActionBarButton (R.drawable.buttondelete, new OnClickListener () {
				@Override
				public void onClick (View v) {
					// The answer arrives in onActivityResult under RequestCode.Delete, and only
					// Positive_Pressed removes the entry.
					CustomAlertDialog.showAlert (EditMeasurementActivity.this, getResources ().getString (R.string.label_delete),
									getResources ().getString (R.string.label_delete_text),
									RequestCode.Delete,
									false, true, true) ;
					}
				}) ;
			}

		// When started for a specific measurement type, open its value editor right away
		Intent startIntent = getIntent () ;
		// Without the extra the type is None, and no editor opens.
		MeasurementType measurementType = MeasurementType.fromCode (startIntent.getIntExtra ("MeasurementType", MeasurementType.None.getCode ())) ;
		if (measurementType != MeasurementType.None) {
			Double currentValue = entry.getMeasurement (measurementType) ;
			// A missing value is passed as 0. Length and head are converted from stored base units
			// to display units first, while weight is passed as stored.
			if (measurementType == MeasurementType.Weight)
				ChangeWeightActivity.startChangeWeight (this, currentValue != null ? currentValue.doubleValue () : 0, getChangeType (measurementType)) ;
			else if (measurementType == MeasurementType.Length)
				ChangeLengthActivity.startChangeLength (this, getMeasurementLabel (measurementType, false, true), currentValue != null ? UnitSettings.getInstance ().toDisplayLengthNullable (currentValue).doubleValue () : 0, getChangeType (measurementType)) ;
			else if (measurementType == MeasurementType.Head)
				ChangeLengthActivity.startChangeLength (this, getMeasurementLabel (measurementType, false, true), currentValue != null ? UnitSettings.getInstance ().toDisplayHeadNullable (currentValue).doubleValue () : 0, getChangeType (measurementType)) ;
			}

		findViewById (R.id.Button_OK).setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				long currentTime = new Date ().getTime () ;
				// A start time later than now shows an error and returns, leaving the screen open
				// and nothing saved.
				if (entry.getStartTime ().getTime () > currentTime) {
					CustomAlertDialog.showAlertResources (EditMeasurementActivity.this, R.string.label_error, R.string.label_error_time_future, RequestCode.Undefined, true, false, false) ;
					return ;
					}

				long profileId = SessionManager.getInstance ().getCurrentProfileId () ;
				// The edited fields are copied into the repository's entry type under the profile
				// current at save time. A new entry keeps id -1 here.
				app.data2.MeasurementEntry saveEntry = new app.data2.MeasurementEntry (entry.getId (), profileId, entry.getDate (), entry.getWeight (), entry.getLength (), entry.getHead ()) ;
				MeasurementRepository.getInstance ().insertEntry (saveEntry, true) ;
				finish () ;
				}
			}) ;

		// Draws the screen only after entry has been assigned, because every binding reads it.
		refreshDisplay () ;
		}

	/**
	 * Rebinds all views from entry and replaces their click listeners. It must run after every
	 * change to entry, since the views do not observe it.
	 */
	public void refreshDisplay () {
		TextView dateView = (TextView) findViewById (R.id.EditStartDate) ;
		dateView.setText (DateHelper.getInstance ().formatDate (entry.getDate ())) ;
		dateView.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				// Opens the time picker with the entry's start time in milliseconds. The chosen
				// time returns as the "Time" extra under RequestCode.EditDate.
				ChangeTimeActivity.start (EditMeasurementActivity.this, 0, entry.getStartTime ().getTime (), false, true, RequestCode.EditDate) ;
				}
			}) ;

		bindMeasurementRow (MeasurementType.Weight, R.id.EditWeight, R.id.DeleteWeight) ;
		bindMeasurementRow (MeasurementType.Length, R.id.EditLength, R.id.DeleteLength) ;
		bindMeasurementRow (MeasurementType.Head, R.id.EditHead, R.id.DeleteHead) ;

		// Tapping a value opens its editor under the request code from getChangeType, so the
		// result can be told apart by type.
		findViewById (R.id.EditWeight).setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Double currentValue = entry.getMeasurement (MeasurementType.Weight) ;
				ChangeWeightActivity.startChangeWeight (EditMeasurementActivity.this, currentValue != null ? currentValue.doubleValue () : 0, getChangeType (MeasurementType.Weight)) ;
				}
			}) ;

		findViewById (R.id.EditLength).setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Double currentValue = entry.getMeasurement (MeasurementType.Length) ;
				// Here a missing value becomes 0 before the display conversion, whereas initLayout
				// passes 0 without converting.
				ChangeLengthActivity.startChangeLength (EditMeasurementActivity.this, getMeasurementLabel (MeasurementType.Length, false, true),
								UnitSettings.getInstance ().toDisplayLengthNullable (currentValue != null ? currentValue.doubleValue () : 0), getChangeType (MeasurementType.Length)) ;
				}
			}) ;

		findViewById (R.id.EditHead).setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				Double currentValue = entry.getMeasurement (MeasurementType.Head) ;
				ChangeLengthActivity.startChangeLength (EditMeasurementActivity.this, getMeasurementLabel (MeasurementType.Head, false, true),
								UnitSettings.getInstance ().toDisplayHeadNullable (currentValue != null ? currentValue.doubleValue () : 0), getChangeType (MeasurementType.Head)) ;
				}
			}) ;
		}

	/**
	 * Builds the editor's title. Weight never gets a unit suffix, and shortLabel only affects
	 * head. For example, Length with showUnit and a metric length setting gives label_height + "
	 * (" + label_length_cm + ")". Any other type gives an empty string.
	 */
	String getMeasurementLabel (MeasurementType measurementType, boolean shortLabel, boolean showUnit) {
		Resources resources = getResources () ;
		if (measurementType == MeasurementType.Weight)
			return resources.getString (R.string.label_weight) ;
		if (measurementType == MeasurementType.Length)
			return resources.getString (R.string.label_height) + (showUnit ? " (" + getLengthUnitLabel (MeasurementType.Length) + ")" : "") ;
		if (measurementType == MeasurementType.Head)
			return resources.getString (shortLabel ? R.string.label_head_short : R.string.label_head) + (showUnit ? " (" + getLengthUnitLabel (MeasurementType.Head) + ")" : "") ;

		return "" ;
		}

	/**
	 * Maps a type to the request code used when starting its editor. onActivityResult matches on
	 * these codes, so the two must agree; any other type gives Undefined.
	 */
	RequestCode getChangeType (MeasurementType measurementType) {
		if (measurementType == MeasurementType.Weight)
			return RequestCode.ChangeWeight ;
		if (measurementType == MeasurementType.Length)
			return RequestCode.ChangeLength ;
		if (measurementType == MeasurementType.Head)
			return RequestCode.ChangeHead ;
		return RequestCode.Undefined ;
		}

	@Override protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
		super.onActivityResult (requestCode, resultCode, intent) ;
		// Request codes and results are compared by enum ordinal, so both sides must use the same
		// RequestCode and UiEvent values.
		if (requestCode == RequestCode.EditDate.ordinal () && resultCode == UiEvent.Ok_Pressed.ordinal ())
			entry.setTime (new Date (intent.getLongExtra ("Time", 0))) ;
		else if (requestCode == RequestCode.Delete.ordinal () && resultCode == UiEvent.Positive_Pressed.ordinal ()) {
			// finish only schedules the close, so the refreshDisplay below still runs after the
			// removal.
			MeasurementRepository.getInstance ().removeEntry (entry.getId (), EntryType.Measurement) ;
			finish () ;
			}
		else if ((requestCode == RequestCode.ChangeWeight.ordinal () || requestCode == RequestCode.ChangeLength.ordinal () || requestCode == RequestCode.ChangeHead.ordinal ()) && resultCode == UiEvent.Ok_Pressed.ordinal ()) {
			// Editors return display units. Length and head are converted back to base units
			// before storing, while weight is stored as returned.
			double value = intent.getDoubleExtra ("Value", 0) ;
			if (requestCode == RequestCode.ChangeWeight.ordinal ())
				entry.setWeight (value) ;
			else if (requestCode == RequestCode.ChangeLength.ordinal ())
				entry.setLength (UnitSettings.getInstance ().toBaseLength (value)) ;
			else if (requestCode == RequestCode.ChangeHead.ordinal ())
				entry.setHead (UnitSettings.getInstance ().toBaseHead (value)) ;
			}
		// Runs after every result, cancelled ones included, so the views always match entry.
		refreshDisplay () ;
		}
	}
