/*
 * Base for sub pages: onCreate sets the shared page layout, paints its backgrounds and the status
 * bar from ThemeColors, makes the close button call finish(), and only then passes the main
 * FrameLayout and title TextView to the subclass's initLayout. Subclasses fill those views with
 * the helper methods, which inflate item layouts through ThemeManager and append them to a given
 * container. Tabs built by addTab forward clicks to the overridable onTabClicked hook, and
 * setTabSelected switches a tab between its selected and unselected height and text colour.
 */
package app.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.entry.Entry;
import app.ui.ThemeColors;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;

/**
 * Base activity for sub pages (page based layout with a title and a close button).
 */
public abstract class PageSubActivity extends BaseActivity {

	/**
	 * Called once at the end of onCreate, when the content view, the colours and the close button
	 * are already set up.
	 */
	protected abstract void initLayout(final FrameLayout layout, final TextView textViewTitle);

	protected View addLayoutItemById(final FrameLayout layout, final TextView textViewTitle, final int resLayoutId, final int resTextId) {
		return addLayoutItem(layout, textViewTitle, resLayoutId, getResources().getString(resTextId));
	}

	/**
	 * Each call replaces the title text, so when several items are added the last text wins; a
	 * FrameLayout draws its children on top of one another.
	 */
	protected View addLayoutItem(final FrameLayout layout, final TextView textViewTitle, final int resLayoutId, final String text) {
		final View view = ThemeManager.getInstance().inflateLayout(resLayoutId, layout, false);
		layout.addView(view);
		textViewTitle.setText(text);
		return view;
	}

	/**
	 * The tab strip gets the secondary colour while each tab and its label get the primary colour;
	 * the listener captures this tab's entry, so every tab reports its own entry.
	 */
	public View addTab(final LinearLayout layout, final String text, final Entry entry) {
		final View view = ThemeManager.getInstance().inflateLayout(R.layout.actionbar_view_tab, layout, false);
		view.setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
		layout.setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
		view.findViewById(R.id.TextView).setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
		layout.addView(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				onTabClicked(entry);
			}
		});
		final TextView textview = (TextView) view.findViewById(R.id.TextView);
		textview.setText(text);
		return view;
	}

	/**
	 * Does nothing by default, so tab clicks have no effect unless a subclass overrides it.
	 */
	protected void onTabClicked(final Entry entry) {

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_sub_activity);
		findViewById(R.id.ViewLayout).setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
		findViewById(R.id.OuterLayout).setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
		ThemeColors.getInstance().applyStatusBar(this, false);
		findViewById(R.id.Button_Close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		this.initLayout((FrameLayout) findViewById(R.id.MainLayout), (TextView) findViewById(R.id.TextView_Title));
	}

	protected void addMenuItem(final ViewGroup menuLayout, final String string, final View.OnClickListener listener) {
		final View view = ThemeManager.getInstance().inflateLayout(R.layout.menu_text_item, menuLayout, false);
		((TextView) view.findViewById(R.id.TextView)).setText(string);
		view.setOnClickListener(listener);
		menuLayout.addView(view);
	}

	protected void addMenuItemTwoLines(final ViewGroup menuLayout, final String string, final String text2, final View.OnClickListener listener) {
		final View view = ThemeManager.getInstance().inflateLayout(R.layout.menu_text_item_2, menuLayout, false);
		((TextView) view.findViewById(R.id.TextView)).setText(string);
		((TextView) view.findViewById(R.id.TextView2)).setText(text2);
		view.setOnClickListener(listener);
		menuLayout.addView(view);
	}

	protected void addMenuItemById(final ViewGroup menuLayout, final int resId, final View.OnClickListener listener) {
		this.addMenuItem(menuLayout, getResources().getString(resId), listener);
	}

	/**
	 * Needs the action bar panel from the page layout, so call it only after onCreate has set the
	 * content view.
	 */
	protected void addActionBarButton(final int drawableId, final View.OnClickListener listener) {
		ThemeManager.addIcon((LinearLayout) findViewById(R.id.ActionBarButtonPanel), drawableId, listener);
	}

	/**
	 * Selected means a frame 40 dp high with the dark primary text colour, and unselected means 45
	 * dp with the secondary colour. The frame's parent must give it LinearLayout params or the
	 * cast throws.
	 */
	public void setTabSelected(final View tabView, final boolean isSelected) {
		final Resources res = getResources();
		final View frameLayout = tabView.findViewById(R.id.FrameLayout);
		final TextView textView = ((TextView) tabView.findViewById(R.id.TextView));
		if (isSelected) {
			((LinearLayout.LayoutParams) frameLayout.getLayoutParams()).height = UiUtils.dpToPx(40.0);
			textView.setTextColor(res.getColor(R.color.TextColor_Primary_Dark));
		} else {
			((LinearLayout.LayoutParams) frameLayout.getLayoutParams()).height = UiUtils.dpToPx(45.0);
			textView.setTextColor(res.getColor(R.color.Color_Secondary));
		}
	}
}
