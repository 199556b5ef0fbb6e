/*
 * Base for day pages that show a list of entries together with last-activity timer text. A page
 * either runs as its own activity (standalone, with host set to itself) or is embedded in another
 * BaseActivity, and it looks up views through host in both cases. Subclasses supply setupViews,
 * called once from onCreate, and refresh, called on resume and when UpdateBroadcaster reports a
 * change for this page's category and profile. The listener is added in onResume and removed in
 * onPause, and broadcasts are only acted on while resumed. The hide and display helpers keep a
 * spacer visible exactly when all four last-activity texts are gone.
 */
package fensano.application.nursing.dayactivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.adapter.BaseListAdapter;
import app.base.ButtonBaseActivity;
import app.datahandler.DataHandlerBase;
import app.datahandler.DataManager;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.entry.RunningEntry;
import app.update.UpdateBroadcaster;
import app.update.UpdateListener;
import app.util2.TimerTextHelper;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

public abstract class DayPageActivity extends ButtonBaseActivity implements UpdateListener
{
	protected ListView listView = null;
	/**
	 * Set in the hosted constructor, or in onCreate for a standalone page.
	 */
	protected Resources resources = null;
	protected final boolean standalone;
	protected final EntryCategory page;
	protected BaseListAdapter adapter = null;
	/**
	 * All view lookups go through host, so the same code works standalone or embedded.
	 */
	protected BaseActivity host = this;
	/**
	 * The view that displayActivity, displayNextEvent and updateDurationText write to.
	 * setLastActivityViewId can redirect it.
	 */
	protected int lastActivityViewId = R.id.LastActivityText;
	//four views display time events; the spacer is shown only while all four are hidden
	private View spacerView = null;
	private View lastActivityView1 = null;
	private View lastActivityView2 = null;
	private View lastActivityView3 = null;
	private View lastActivityView4 = null;


	protected DayPageActivity(EntryCategory page)
	{
		standalone = true;
		this.page = page;
	}
	protected DayPageActivity(BaseActivity host, EntryCategory page)
	{
		standalone = false;
		this.host = host;
		resources = host.getResources();
		this.page = page;
	}

	private void updateSpacerVisibility()
	{
		// The five views are looked up together on the first call and cached; later calls reuse
		// the cached references.
		if(spacerView == null)
		{
			spacerView = (View)host.findViewById(R.id.Spacer);
			lastActivityView1 = (View)host.findViewById(R.id.LastActivityText);
			lastActivityView2 = (View)host.findViewById(R.id.LastActivityText2);
			lastActivityView3 = (View)host.findViewById(R.id.LastActivityText3);
			lastActivityView4 = (View)host.findViewById(R.id.LastActivityText4);
		}
		// If any of the five views is missing, the spacer is left as it is.
		if(spacerView == null || lastActivityView1 == null || lastActivityView2 == null || lastActivityView3 == null || lastActivityView4 == null)
			return;

		if(lastActivityView1.getVisibility() == View.GONE &&
		   lastActivityView2.getVisibility() == View.GONE &&
		   lastActivityView3.getVisibility() == View.GONE &&
		   lastActivityView4.getVisibility() == View.GONE)
			spacerView.setVisibility(View.VISIBLE);
		else
			spacerView.setVisibility(View.GONE);
	}
	protected void hideView(int viewId)
	{
		View view = (View)host.findViewById(viewId);
		if(view != null)
			view.setVisibility(View.GONE);
		updateSpacerVisibility();
	}
	protected void hideLastActivityViews()
	{
		hideView(R.id.LastActivityText);
		hideView(R.id.LastActivityText2);
		hideView(R.id.LastActivityText3);
		hideView(R.id.LastActivityText4);
	}
	/**
	 * A click pauses (pause true) or stops the data handler of category for the current profile.
	 */
	protected void bindActivityButton(final EntryCategory category, int lastActivityButtonId, final boolean pause)
	{
		TextView button = (TextView)host.findViewById(lastActivityButtonId);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(pause)
					DataManager.getInstance().getHandler(category).pause(SessionManager.getInstance().getCurrentProfileId());
				else
					DataManager.getInstance().getHandler(category).stop(SessionManager.getInstance().getCurrentProfileId());
			}
		});
	}
	/**
	 * Any id not found in host is skipped silently, and the other two are still set.
	 */
	protected void setVisibilities(int id1, int id2, int id3, int visibility1, int visibility2, int visibility3)
	{
		View view = (View)host.findViewById(id1);
		if(view != null)
			view.setVisibility(visibility1);
		view = (View)host.findViewById(id2);
		if(view != null)
			view.setVisibility(visibility2);
		view = (View)host.findViewById(id3);
		if(view != null)
			view.setVisibility(visibility3);
	}
	public void displayActivity(Entry result)
	{
		TimerTextHelper.getInstance().bindPauseView(host.findViewById(lastActivityViewId), result, !standalone);
		// The bound text may have changed its visibility, so the spacer is recomputed afterwards.
		updateSpacerVisibility();
	}
	/**
	 * First hides the last-activity text. Then, if item i is a RunningEntry, writes its duration
	 * into that row's Duration text and into the left or right sum label, chosen by the entry's
	 * side, with first or second as the label's first line.
	 */
	protected void updateDurationText(BaseListAdapter adapter, String first, String second, int i)
	{
		hideView(lastActivityViewId);

		if(adapter == null || adapter.getCount() <= i)
			return;

		// getChildAt counts only visible rows, so child i matches adapter item i only when the
		// list is scrolled to the top. In any other scroll position nothing is updated.
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		if(firstVisiblePosition != 0)
			return;

		Object object = adapter.getItem(i);
		if(object instanceof RunningEntry)
		{
			View view = listView.getChildAt(i);
			RunningEntry event = (RunningEntry)object;

			if(view != null)
			{
				TextView text = view.findViewById(R.id.Duration);
				if(text != null)
				{
					String dur = TimerTextHelper.getInstance().durationOf(event);
					text.setText(dur);

					TextView sumLeft = view.findViewById(R.id.SumLeft);
					TextView sumRight = view.findViewById(R.id.SumRight);
					// If the side is neither left nor right, both sum labels are left untouched.
					if(event.getSource().getSide().isLeftSide())
					{
						sumLeft.setVisibility(View.VISIBLE);
						sumRight.setVisibility(View.INVISIBLE);
						sumLeft.setText(first + "\n" + dur);
					}
					else if(event.getSource().getSide().isRightSide())
					{
						sumRight.setVisibility(View.VISIBLE);
						sumLeft.setVisibility(View.INVISIBLE);
						sumRight.setText(second + "\n" + dur);
					}
				}
			}
		}
	}
	public void displayNextEvent(Entry result)
	{
		TimerTextHelper.getInstance().bindNextEventView(host.findViewById(lastActivityViewId), result, false);
		updateSpacerVisibility();
	}
	protected abstract void setupViews();
	public void setLastActivityViewId(int id)
	{
		lastActivityViewId = id;
	}
	protected abstract void refresh();
	@Override
	public void onDataChanged(Long id, EntryCategory page)
	{
		// Changes that arrive while paused are ignored; onResume calls refresh to catch up.
		if(!resumed)
			return;

		// A page with EntryCategory.Undefined accepts changes for every category, and a null id
		// matches any profile.
		if((this.page == page || this.page == EntryCategory.Undefined) && (id == null || id == DataManager.getInstance().getProfileId()))
		{
			adapter.reload();
			refresh();
		}
	}
	@Override
	public void onProfileChanged(NoteEntry record)
	{
		// Reuses the data-change path with this page's own category, so only the profile id
		// decides whether the page reloads.
		onDataChanged(record.getId(), page);
	}
	@Override
	public void onRefresh()
	{
		if(!resumed)
			return;

		adapter.reload();
		refresh();
	}
	@Override
	public void onReset()
	{
	}
	@Override
	public void onUpdatingChanged(boolean updating)
	{
		// There are three cases. When updating with no current record, the next event is shown. A
		// paused record shows the result's end entry as the activity. A running record goes to
		// onRecordUpdated. When not updating and there is no record, nothing happens.
		DataHandlerBase handler = DataManager.getInstance().getHandler(page);
		long profileId = SessionManager.getInstance().getCurrentProfileId();
		app.data.Entry record = handler.getEntry(profileId);
		if(updating && record == null)
			displayNextEvent(handler.getResult(profileId).getEndEntry());
		else if(record != null && record.isPaused())
			displayActivity(handler.getResult(profileId).getEndEntry());
		else if(record != null && !record.isPaused())
			onRecordUpdated(record);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate and setupViews so that code run from either finds it set.
		resources = getResources();
		super.onCreate(savedInstanceState);
		setupViews();
	}
	@Override
	protected void onPause()
	{
		if(adapter != null)
			adapter.register();
		UpdateBroadcaster.getInstance().removeListener(this);
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if(adapter != null)
			adapter.refresh();
		UpdateBroadcaster.getInstance().addListener(this);
		// Refreshing after the listener is added picks up any data that changed while the page was
		// paused.
		refresh();
	}

	@Override
	public int getPageId()
	{
		// The layout resource for this page, reported to ButtonBaseActivity.
		return R.layout.page_day;
	}
}
