/*
 * Builds and drives the shared top bar of a button-based activity: it appends a themed page to the
 * host's main linear layout, nests the host's own content layout inside it, and creates the view
 * tabs, the session add-on buttons and the left menu. Session, view, selection and data callbacks
 * then restyle tabs, buttons, profile header and selection bar in place. buildLayout must run
 * before attachListeners, because the callbacks it replays use the tabs and the menu panel that
 * buildLayout creates. detachListeners removes the same four registrations. Three view sets record
 * which views carry theme colors so applyTheme can repaint them later.
 */
package app.nursing.home;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;

import app.settings.SettingsManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.datahandler.DataListener;
import app.datahandler.DataManager;

import app.entry.EntryCategory;
import app.entry.NoteEntry;

import app.util2.AgeCalculator;
import app.util2.UiUtils;

import app.ui.ThemeColors;
import app.ui.icons.ButtonStyles;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;

import selection.SelectionChangeListener;
import selection.SelectionManager;

import constants.ViewListener;
import constants.ViewType;

import app.base.ButtonBaseActivity;

public class NursingHomeView implements SessionListener, ViewListener, DataListener, SelectionChangeListener {
	
	/**
	 * Layout resource of the host's own content; buildLayout inflates it inside
	 * MenuAndContentLayout and gives it the id Base_MainLayout.
	 */
	private final int mainLayoutId;
	private LeftMenu menuPanel;
	private final ButtonBaseActivity host;
	/**
	 * Shared selection singleton; the size of its selected set decides which bar
	 * updateSelectionBar shows.
	 */
	private SelectionManager selection = SelectionManager.getInstance();
	/**
	 * Session buttons are replaced by each rebuildAddOnIcons call; in icon mode onSessionChanged
	 * updates their selected state.
	 */
	private View nursingButton = null;
	private View pumpingButton = null;
	private View sleepingButton = null;
	private View eventButton = null;
	private View measurementButton = null;
	private View temperatureButton = null;
	private View allButton = null;
	/**
	 * Tabs are created once in buildLayout; onViewChanged and onSessionChanged dereference them
	 * without null checks.
	 */
	private View dayViewTab = null;
	private View graphViewTab = null;
	private View dayGraphViewTab = null;
	private View overviewTab = null;
	private View measurementListTab = null;
	private View weightGraphTab = null;
	private View lengthGraphTab = null;
	private View headGraphTab = null;
	/**
	 * Chooses icon mode (AddOnIcons row) or text mode (SessionButtonLayout inside the overlay);
	 * onRefresh reloads it from the "UseButtons" setting.
	 */
	private boolean useButtons = false;
	/**
	 * Views painted with theme colors, grouped by which color and style applyTheme reapplies; as
	 * sets they hold each view once, even though onProfileChanged adds the same views on every
	 * call.
	 */
	private Set<View> tintedBackgrounds = new HashSet<View>();
	private Set<View> buttonBackgrounds = new HashSet<View>();
	private Set<View> accentViews = new HashSet<View>();

	public NursingHomeView(ButtonBaseActivity host, int mainLayoutId) {
		this.host = host;
		this.mainLayoutId = mainLayoutId;
	}

	/**
	 * Inflates without attaching so the view can be added explicitly; it becomes the last child of
	 * Layout_Linear_Main.
	 */
	private View addPageLayout(int layoutId) {
		ViewGroup topLayout = (ViewGroup) host.findViewById(R.id.Layout_Linear_Main);
		View result = ThemeManager.getInstance().inflateLayout(layoutId, topLayout, false);
		topLayout.addView(result);
		return result;
	}

	/**
	 * The active tab gets a 25dp frame and dark primary text, every other tab 30dp and the
	 * secondary color. The cast requires the frame's parent in actionbar_view_tab to be a
	 * LinearLayout.
	 */
	private void styleTab(View tab, ViewType type, ViewType activeType) {
		View frameLayout = tab.findViewById(R.id.FrameLayout);
		TextView textView = (TextView) tab.findViewById(R.id.TextView);
		
		if (activeType == type) {
			((LinearLayout.LayoutParams) frameLayout.getLayoutParams()).height = UiUtils.dpToPx(25.0);
			textView.setTextColor(host.getResources().getColor(R.color.TextColor_Primary_Dark));
		}
		else {
			((LinearLayout.LayoutParams) frameLayout.getLayoutParams()).height = UiUtils.dpToPx(30.0);
			textView.setTextColor(host.getResources().getColor(R.color.Color_Secondary));
		}
	}
	
	/**
	 * Counterpart of expandAddOns: hides the overlay and swaps which of the expand and collapse
	 * buttons is visible.
	 */
	private void collapseAddOns() {
		View expandButton = host.findViewById(R.id.Button_Expand_AddOns);
		View collapseButton = host.findViewById(R.id.Button_Collapse_AddOns);
		View overlayLayout = host.findViewById(R.id.OverlayLayout);
		overlayLayout.setVisibility(View.GONE);
		expandButton.setVisibility(View.VISIBLE);
		collapseButton.setVisibility(View.GONE);
	}
	
	/**
	 * All four bound views share one handler that decides from the overlay's current visibility,
	 * so clicking any of them flips the state whichever state is showing.
	 */
	private void bindToggle(int buttonId) {
		View button = host.findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View overlayLayout = host.findViewById(R.id.OverlayLayout);
				if (overlayLayout.getVisibility() == View.GONE) {
					expandAddOns();
				}
				else {
					collapseAddOns();
				}
			}
		});
	}
	
	/**
	 * Icon mode inflates an image with a stateful background, marked selected when sessionType is
	 * the current session, at size 21; text mode inflates a labelled row. The parent is used only
	 * for layout params, so the caller must add the returned view. A click keeps the current view
	 * type, switches to this session and closes the overlay.
	 */
	private View createAddOnButton(ViewGroup intoParent, 
			SessionType sessionType, int textResourceId, int iconResourceId) {
		View button = null;
		if (useButtons) {
			SessionType current = SessionManager.getInstance().getSessionType();
			ThemeManager themeManager = ThemeManager.getInstance();
			button = themeManager.inflateLayout(R.layout.part_image_view, intoParent, false);
			RecordIconFactory.setStatefulBackground((ImageView)button, iconResourceId, 
					current == sessionType, 21);
		}
		else {
			button = ThemeManager.getInstance().inflateLayout(R.layout.actionbar_session_item, 
					intoParent, false);
	        TextView textView = (TextView)button.findViewById(R.id.TextView);
	        textView.setText(textResourceId);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionManager.getInstance().openView(host, 
						SessionManager.getInstance().getViewType(), sessionType);
				collapseAddOns();
			}
		});
		return button;
	}
	
	/**
	 * Unlike createAddOnButton, the tab is added to the parent right away. The tab and its text
	 * view are both tinted and recorded for applyTheme. A click keeps the current session and
	 * switches only the view type.
	 */
	private View createViewTab(LinearLayout intoParent, ViewType viewType, int resourceId) {
		View tab = ThemeManager.getInstance().inflateLayout(R.layout.actionbar_view_tab, 
				intoParent, false);
		tab.setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
		tintedBackgrounds.add(tab);
		tab.findViewById(R.id.TextView).setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
		tintedBackgrounds.add(tab.findViewById(R.id.TextView));
		intoParent.addView(tab);
		
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionManager.getInstance().openView(host, viewType, 
						SessionManager.getInstance().getSessionType());
			}
		});
        TextView textView = (TextView)tab.findViewById(R.id.TextView);
        // toUpperCase without arguments uses the default locale.
        textView.setText(host.getResources().getString(resourceId).toUpperCase());
        return tab;
	}

	private void expandAddOns() {
		View expandButton = host.findViewById(R.id.Button_Expand_AddOns);
		View collapseButton = host.findViewById(R.id.Button_Collapse_AddOns);
		View overlayLayout = host.findViewById(R.id.OverlayLayout);
		overlayLayout.setVisibility(View.VISIBLE);
		expandButton.setVisibility(View.GONE);
		collapseButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * An empty selection shows the normal menu and view tabs; otherwise they are made INVISIBLE,
	 * which keeps their space, and the selection bar shows the count, for example "3" for three
	 * selected entries.
	 */
	private void updateSelectionBar() {
		if (host == null) {
			return;
		}
		host.getResources();
		
		final View menuLayout = host.findViewById(R.id.MenuLayout);
		final View menuLayoutSelected = host.findViewById(R.id.MenuLayoutSelected);
		final View viewLayout = host.findViewById(R.id.ViewLayout);
		final Set<?> selected = selection.getSelected();
		
		if (selected.isEmpty()) {
			menuLayout.setVisibility(View.VISIBLE);
			menuLayoutSelected.setVisibility(View.GONE);
			viewLayout.setVisibility(View.VISIBLE);
			ThemeColors.getInstance().applyStatusBar(host, false);
		}
		else {
			final TextView numberTextView = (TextView) host.findViewById(R.id.NumberTextView);
			
			numberTextView.setText("" + selected.size());
			menuLayout.setVisibility(View.INVISIBLE);
			viewLayout.setVisibility(View.INVISIBLE);
			ThemeColors.getInstance().applyStatusBar(host, true);
			
			// The slide-in animation and close handler are set only when the bar turns visible, so
			// later selection changes do not replay the animation.
			if (menuLayoutSelected.getVisibility() != View.VISIBLE) {
				menuLayoutSelected.setVisibility(View.VISIBLE);
				final View closeButton = host.findViewById(R.id.Button_Close_Selection);
				Animation anim = AnimationUtils.loadAnimation(
						closeButton.getContext(), R.anim.slide_in_left);
				closeButton.startAnimation(anim);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selection.clearSelection();
					}
				});
			}
			
			LinearLayout selectionButtonLayout = (LinearLayout) host.findViewById(R.id.SelectionButtonLayout);
			// Action buttons are repopulated on every call with a non-empty selection.
			selection.populateActionButtons(host, selectionButtonLayout);
		}
	}
	
	@Override
	public void onViewChanged(ViewType newView) {
		// The argument is ignored and the type is read from SessionManager; each of the eight tabs
		// is styled, so at most one shows as active.
		ViewType type = SessionManager.getInstance().getViewType();
		styleTab(dayViewTab, ViewType.DayView, type);
		styleTab(graphViewTab, ViewType.GraphView, type);
		styleTab(dayGraphViewTab, ViewType.DayGraphView, type);
		styleTab(overviewTab, ViewType.Overview, type);
		styleTab(measurementListTab, ViewType.Measurement_List, type);
		styleTab(weightGraphTab, ViewType.Measurement_Graph_Weight, type);
		styleTab(lengthGraphTab, ViewType.Measurement_Graph_Length, type);
		styleTab(headGraphTab, ViewType.Measurement_Graph_Head, type);
	}
	
	@Override
	public void onSessionChanged(SessionType newSession) {
		// Icon mode marks the matching button selected; text mode changes only the overlay label,
		// and a session type not listed here leaves the label as it was.
		if (useButtons) {
			RecordIconFactory.setStatefulBackground((ImageView)nursingButton, 
					R.drawable.menu_nursing_white, newSession == SessionType.Nursing, 
					21);
			RecordIconFactory.setStatefulBackground((ImageView)pumpingButton, 
					R.drawable.menu_pumping_white, newSession == SessionType.Pumping, 
					21);
			RecordIconFactory.setStatefulBackground((ImageView)sleepingButton, 
					R.drawable.menu_sleeping_white, newSession == SessionType.Sleeping, 
					21);
			RecordIconFactory.setStatefulBackground((ImageView)eventButton, 
					R.drawable.menu_event_white, newSession == SessionType.Event, 
					21);
			RecordIconFactory.setStatefulBackground((ImageView)measurementButton, 
					R.drawable.menu_measurement_white, newSession == SessionType.Measurement, 
					21);
			RecordIconFactory.setStatefulBackground((ImageView)temperatureButton, 
					R.drawable.menu_temperature_white, newSession == SessionType.Temperature, 
					21);
			RecordIconFactory.setStatefulBackground((ImageView)allButton, 
					R.drawable.menu_all_white, newSession == SessionType.All, 
					21);
		}
		else {
			TextView addOnTextView = (TextView) host.findViewById(R.id.TextView_AddOn);
			if (newSession == SessionType.Nursing) {
				addOnTextView.setText(R.string.label_breastfeeding);
			}
			else if (newSession == SessionType.Sleeping) {
				addOnTextView.setText(R.string.label_addon_sleeping);
			}
			else if (newSession == SessionType.Pumping) {
				addOnTextView.setText(R.string.label_pumping);
			}
			else if (newSession == SessionType.Event) {
				addOnTextView.setText(R.string.label_addon_event);
			}
			else if (newSession == SessionType.Measurement) {
				addOnTextView.setText(R.string.label_addon_measurement);
			}
			else if (newSession == SessionType.Temperature) {
				addOnTextView.setText(R.string.event_fever);
			}
			else if (newSession == SessionType.All) {
				addOnTextView.setText(R.string.label_sum);
			}
		}

		// Diary-like sessions show the four general tabs, Measurement shows the four measurement
		// tabs, and Temperature hides all eight before reshowing day, day-graph and overview, so
		// graphViewTab stays hidden. Any other session type leaves tab visibility unchanged.
		if (newSession == SessionType.Nursing || newSession == SessionType.Pumping 
				|| newSession == SessionType.Sleeping || newSession == SessionType.Event
				|| newSession == SessionType.All) {
			UiUtils.showViewArray(dayViewTab, graphViewTab, dayGraphViewTab, 
					overviewTab);
			UiUtils.hideViewArray(measurementListTab, weightGraphTab, 
					lengthGraphTab, headGraphTab);
		}
		else if (newSession == SessionType.Measurement) {
			UiUtils.hideViewArray(dayViewTab, graphViewTab, dayGraphViewTab, 
					overviewTab);
			UiUtils.showViewArray(measurementListTab, weightGraphTab, 
					lengthGraphTab, headGraphTab);
		}
		else if (newSession == SessionType.Temperature) {
			UiUtils.hideViewArray(dayViewTab, graphViewTab, dayGraphViewTab, 
					overviewTab);
			UiUtils.hideViewArray(measurementListTab, weightGraphTab, 
					lengthGraphTab, headGraphTab);
			UiUtils.showViewArray(dayViewTab, dayGraphViewTab, overviewTab);
		}
	}
	
	@Override
	public void onRefresh() {
		// The setting is read before rebuilding, so a mode change takes effect on the next
		// refresh.
		useButtons = SettingsManager.getInstance().getBoolean("UseButtons");
		rebuildAddOnIcons();
	}
	
	@Override
	public void onProfileChanged(NoteEntry profile) {
		// A profile image replaces the short name; exactly one of the two views is visible after
		// this block.
		final Bitmap image = profile.getImage();
		final TextView nameTextView = (TextView) host.findViewById(R.id.TextView_Profile);
		final ImageView imageView = (ImageView) host.findViewById(R.id.ImageView_Profile);
		
		if (image == null) {
			nameTextView.setText(profile.getShortName());
			nameTextView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}
		else {
			imageView.setImageBitmap(image);
			nameTextView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}

		// The pressed background and set registration repeat on every call; the sets keep each
		// view once.
		View profileLayout = host.findViewById(R.id.ProfileLayout);
		ButtonStyles.setPressedColorBackground(imageView, 
				ThemeColors.getInstance().getPrimaryColor());
		accentViews.add(imageView);
		ButtonStyles.setPressedColorBackground(profileLayout, 
				ThemeColors.getInstance().getPrimaryColor());
		accentViews.add(profileLayout);
		profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionManager.getInstance().reloadProfile();
			}
		});
		
		final TextView ageView = (TextView) host.findViewById(R.id.AgeView);
		// Age is formatted from the profile date to the current moment; without a date the field
		// is cleared.
		if (profile.getDate() != null) {
			ageView.setText(new AgeCalculator().formatAgeBetween(profile.getDate(), new Date()));
		}
		else {
			ageView.setText("");
		}
		// menuPanel exists only after buildLayout, so this callback needs buildLayout to have run.
		menuPanel.refresh();
	}

	@Override
	public void onReset() {
		// With no profile loaded the header keeps whatever it showed before.
		final NoteEntry profile = DataManager.getInstance().getProfile();
		if (profile == null) {
			return;
		}
		onProfileChanged(profile);
	}
	
	/**
	 * Both containers are emptied first so repeated calls never add duplicates. In text mode the
	 * local variable is redirected to SessionButtonLayout, so the same adding code below fills
	 * whichever container is visible. All seven buttons are created even though only the enabled
	 * ones are added.
	 */
	void rebuildAddOnIcons() {
		ViewGroup addOnIconLayout = (ViewGroup) host.findViewById(R.id.AddOnIcons);
		addOnIconLayout.removeAllViews();
		
		ViewGroup iconParent = (ViewGroup) host.findViewById(R.id.SessionButtonLayout);
		View addOnText = host.findViewById(R.id.AddOnText);
		
		iconParent.removeAllViews();
		
		if (useButtons) {
			addOnIconLayout.setVisibility(View.VISIBLE);
			iconParent.setVisibility(View.GONE);
			addOnText.setVisibility(View.GONE);
		}
		else {
			addOnIconLayout.setVisibility(View.GONE);
			iconParent.setVisibility(View.VISIBLE);
			addOnText.setVisibility(View.VISIBLE);
			addOnIconLayout = iconParent;
		}
		
		nursingButton = createAddOnButton(addOnIconLayout, SessionType.Nursing, 
				R.string.label_breastfeeding, R.drawable.menu_nursing_white);
		pumpingButton = createAddOnButton(addOnIconLayout, SessionType.Pumping, 
				R.string.label_pumping, R.drawable.menu_pumping_white);
		sleepingButton = createAddOnButton(addOnIconLayout, SessionType.Sleeping, 
				R.string.label_addon_sleeping, R.drawable.menu_sleeping_white);
		eventButton = createAddOnButton(addOnIconLayout, SessionType.Event, 
				R.string.label_addon_event, R.drawable.menu_event_white);
		measurementButton = createAddOnButton(addOnIconLayout, SessionType.Measurement, 
				R.string.label_addon_measurement, R.drawable.menu_measurement_white);
		temperatureButton = createAddOnButton(addOnIconLayout, SessionType.Temperature, 
				R.string.event_fever, R.drawable.menu_temperature_white);
		allButton = createAddOnButton(addOnIconLayout, SessionType.All, 
				R.string.label_sum, R.drawable.menu_all_white);
		
		// The "all" button only appears when more than one of the counted sessions is shown
		int counter = 0;
		if (SettingsManager.getInstance().getBoolean("ShowNursing")) {
			addOnIconLayout.addView(nursingButton);
			counter++;
		}
		if (SettingsManager.getInstance().getBoolean("ShowPumping")) {
			addOnIconLayout.addView(pumpingButton);
			counter++;
		}
		if (SettingsManager.getInstance().getBoolean("ShowSleeping")) {
			addOnIconLayout.addView(sleepingButton);
			counter++;
		}
		if (SettingsManager.getInstance().getBoolean("ShowEvent")) {
			addOnIconLayout.addView(eventButton);
			counter++;
		}
		if (SettingsManager.getInstance().getBoolean("ShowMeasurement")) {
			addOnIconLayout.addView(measurementButton);
		}
		if (SettingsManager.getInstance().getBoolean("ShowTemperature")) {
			addOnIconLayout.addView(temperatureButton);
		}
		if (counter > 1) {
			addOnIconLayout.addView(allButton);
		}
	}
	
	/**
	 * Mirrors attachListeners; after this, no callback reaches the view until attachListeners runs
	 * again.
	 */
	public void detachListeners() {
		selection.removeListener(this);
		DataManager.getInstance().removeListener(this);
		SessionManager.getInstance().removeSessionListener(this);
		SessionManager.getInstance().removeViewListener(this);
	}

	/**
	 * Order matters: the page must be attached before host.findViewById can find
	 * ViewButtonsLayout, and the tabs must exist before onViewChanged and onSessionChanged style
	 * them.
	 */
	public void buildLayout() {
		View page = addPageLayout(R.layout.page_button_base);
		page.findViewById(R.id.MenuLayout).setBackgroundColor(
				ThemeColors.getInstance().getPrimaryColor());
		tintedBackgrounds.add(page.findViewById(R.id.MenuLayout));
		page.findViewById(R.id.ViewLayout).setBackgroundColor(
				ThemeColors.getInstance().getPrimaryColor());
		tintedBackgrounds.add(page.findViewById(R.id.ViewLayout));
		
		page.findViewById(R.id.ViewButtonsLayout).setBackgroundColor(
				ThemeColors.getInstance().getSecondaryColor());
		buttonBackgrounds.add(page.findViewById(R.id.ViewButtonsLayout));
		
		ViewGroup menuAndContentLayout = (LinearLayout) page.findViewById(R.id.MenuAndContentLayout);
		View mainLayout = ThemeManager.getInstance().inflateLayout(mainLayoutId, 
				menuAndContentLayout, false);
		mainLayout.setId(R.id.Base_MainLayout);
		menuAndContentLayout.addView(mainLayout);
		
		// Looked up through the host, which works because addPageLayout already attached the page.
		LinearLayout viewButtonsLayout = (LinearLayout) host.findViewById(R.id.ViewButtonsLayout);
		dayViewTab = createViewTab(viewButtonsLayout, ViewType.DayView, R.string.label_view_day);
		graphViewTab = createViewTab(viewButtonsLayout, ViewType.GraphView, R.string.label_view_graph);
		dayGraphViewTab = createViewTab(viewButtonsLayout, ViewType.DayGraphView, R.string.label_view_daygraph);
		overviewTab = createViewTab(viewButtonsLayout, ViewType.Overview, R.string.label_view_overview);
		measurementListTab = createViewTab(viewButtonsLayout, ViewType.Measurement_List, R.string.label_view_data);
		weightGraphTab = createViewTab(viewButtonsLayout, ViewType.Measurement_Graph_Weight, R.string.label_weight);
		lengthGraphTab = createViewTab(viewButtonsLayout, ViewType.Measurement_Graph_Length, R.string.label_height);
		headGraphTab = createViewTab(viewButtonsLayout, ViewType.Measurement_Graph_Head, R.string.label_head);
		
		onViewChanged(SessionManager.getInstance().getViewType());
		onSessionChanged(SessionManager.getInstance().getSessionType());
		
		// Uses useButtons as it stands at build time; the overlay toggles are bound only for text
		// mode.
		if (!useButtons) {
			bindToggle(R.id.TextView_AddOn);
			bindToggle(R.id.Button_Expand_AddOns);
			bindToggle(R.id.Button_Collapse_AddOns);
			bindToggle(R.id.OverlayLayout);
		}
		
		rebuildAddOnIcons();
		
		// The menu is created last, after the page and its buttons are in place; onProfileChanged
		// and isPageShown rely on it.
		menuPanel = new LeftMenu(host);
		menuPanel.init();
		
		final View openMenuButton = host.findViewById(R.id.Button_OpenLeftMenu);
		ButtonStyles.setPressedColorBackground(openMenuButton, 
				ThemeColors.getInstance().getPrimaryColor());
		accentViews.add(openMenuButton);
		
		openMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPanel.toggle();
			}
		});
	}
	
	/**
	 * After registering, the current state is replayed through the same callbacks so the bar
	 * catches up with anything that changed while detached.
	 */
	public void attachListeners() {
		selection.addListener(this);
		DataManager.getInstance().addListener(this);
		SessionManager.getInstance().addSessionListener(this);
		SessionManager.getInstance().addViewListener(this);
		
		onViewChanged(SessionManager.getInstance().getViewType());
		onSessionChanged(SessionManager.getInstance().getSessionType());
		updateSelectionBar();
		onReset();
		onRefresh();
		applyTheme();
	}

	/**
	 * Repaints every recorded view with the current theme colors, so a theme change needs only
	 * this call.
	 */
	public void applyTheme() {
		for (View view : tintedBackgrounds) {
			view.setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
		}
		for(View view : accentViews) {
			ButtonStyles.setPressedColorBackground(view, 
					ThemeColors.getInstance().getPrimaryColor());
		}
		for(View view : buttonBackgrounds) {
			view.setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
		}
	}
	
	@Override
	public void onSelectionChanged() {
		updateSelectionBar();
	}
	
	@Override
	public void onDataChanged(Long objectId, EntryCategory category) {
		// Nothing to do here
	}

	/**
	 * True while the left menu is open; needs buildLayout to have created the menu.
	 */
	public boolean isPageShown() {
		return menuPanel.isOpen();
	}

	/**
	 * Closes the left menu; Back calls this while the menu is open.
	 */
	public void closePage() {
		// Toggles only when open, so this never opens the menu.
		if (menuPanel.isOpen())
			menuPanel.toggle();
	}
}
