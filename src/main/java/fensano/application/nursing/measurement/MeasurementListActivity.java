/*
 * Lists the current profile's measurements above buttons for adding a weight, length or head
 * entry. onCreate reuses the day page layout: it hides its unused text views, inflates the add
 * buttons into the control area and attaches a MeasurementAdapter to the list. Data, profile,
 * refresh and reset callbacks all make the adapter reload, and pause and resume are passed on to
 * it. Adding is gated by the license check: if allowed, EditMeasurementActivity opens on a new
 * entry with that type's editor already showing; otherwise the upgrade screen opens.
 */
package fensano.application.nursing.measurement;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import measurements.MeasurementAdapter;
import app.measure.MeasurementType;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import app.base.ButtonBaseActivity;
import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.billing.UpgradeActivity;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.NoteEntry;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;

public class MeasurementListActivity extends ButtonBaseActivity {
	/**
	 * Created in onCreate; every lifecycle and data callback below uses it and so assumes onCreate
	 * has run.
	 */
	private MeasurementAdapter adapter = null ;

	/**
	 * The -1 id makes the edit screen start a new entry, and the type code makes it open that
	 * value's editor immediately. No result is handled here.
	 */
	private void addMeasurement (MeasurementType measurementType) {
		if (LicenseManager.getInstance ().isAllowed (BillingFeature.Measurement))
			EditMeasurementActivity.launch (-1, measurementType.getCode (), this, RequestCode.Undefined) ;
		else
			UpgradeActivity.startUpgradeFor (this, EntryType.Measurement) ;
		}

	@Override public void onDataChanged (Long profileId, EntryCategory entryType) {
		// Reloads only for measurement changes that concern the shown profile. A null profileId is
		// treated as affecting every profile.
		if (entryType == EntryCategory.Measurement && (profileId == null || profileId == SessionManager.getInstance ().getCurrentProfileId ()))
			adapter.refresh () ;
		}

	@Override protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState) ;

		// These views belong to the shared day layout and have no use on this page.
		UiUtils.hideViewIds (this, R.id.LastActivityText, R.id.LastActivityText2, R.id.LastActivityText3, R.id.LastActivityText4, R.id.Spacer) ;

		LinearLayout controlParent = (LinearLayout) findViewById (R.id.ControlArea) ;
		// Inflated without attaching so the buttons can be styled and wired first. It is added to
		// controlParent only at the end of onCreate.
		View buttons = ThemeManager.getInstance ().inflateLayout (R.layout.page_measurement_list, controlParent, false) ;

		Resources resources = buttons.getResources () ;
		View buttonWeight = buttons.findViewById (R.id.ButtonWeight) ;
		UiUtils.setThemedBackground (buttonWeight, resources, R.color.Color_Function_Button, false, false) ;
		buttonWeight.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				addMeasurement (MeasurementType.Weight) ;
				}
			}) ;

		View buttonLength = buttons.findViewById (R.id.ButtonLength) ;
		UiUtils.setThemedBackground (buttonLength, resources, R.color.Color_Function_Button, false, false) ;
		buttonLength.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				addMeasurement (MeasurementType.Length) ;
				}
			}) ;

		View buttonHead = buttons.findViewById (R.id.ButtonHead) ;
		UiUtils.setThemedBackground (buttonHead, resources, R.color.Color_Function_Button, false, false) ;
		buttonHead.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick (View v) {
				addMeasurement (MeasurementType.Head) ;
				}
			}) ;

		LinearLayout listViewTitle = (LinearLayout) findViewById (R.id.Main_ListViewTitle) ;
		// Gives the column-title row a fixed height of 20 dp before the title view is added.
		listViewTitle.getLayoutParams ().height = UiUtils.dpToPx (20.0) ;
		View listTitle = ThemeManager.getInstance ().inflateLayout (R.layout.part_measurement_list_title, listViewTitle, false) ;
		listViewTitle.addView (listTitle) ;

		ListView listView = (ListView) findViewById (R.id.Main_EntryListView) ;
		// The adapter field is assigned here, after which the other callbacks can use it.
		listView.setAdapter (adapter = new MeasurementAdapter (this)) ;
		controlParent.addView (buttons) ;
		}

	@Override protected void onPause () {
		// Pauses the adapter before the activity pauses; resume does the reverse, starting it
		// after the activity.
		adapter.pause () ;
		super.onPause () ;
		}

	@Override protected void onResume () {
		super.onResume () ;
		adapter.resume () ;
		}

	@Override public void onRefresh () {
		adapter.refresh () ;
		}

	@Override public void onProfileChanged (NoteEntry noteEntry) {
		adapter.refresh () ;
		}

	@Override public void onReset () {
		adapter.refresh () ;
		}

	@Override protected int getPageId () {
		// Supplies the day page layout, whose ids ControlArea, Main_ListViewTitle and
		// Main_EntryListView onCreate looks up.
		return R.layout.page_day ;
		}

	}
