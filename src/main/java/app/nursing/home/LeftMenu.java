package app.nursing.home;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.HelpActivity;
import fensano.application.nursing.billing.ShopActivity;
import fensano.application.nursing.billing.UpgradeProfileActivity;
import fensano.application.nursing.navigation.AboutActivity;
import fensano.application.nursing.navigation.EditProfileActivity;
import fensano.application.nursing.navigation.ExportSelectionActivity;
import fensano.application.nursing.navigation.options.OptionSelectionActivity;
import fensano.application.nursing.wizard.WizardStartActivity;
import fensano.library.utilities.filedialog.ChooseFile;

import app.base.ButtonBaseActivity;
import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.datahandler.DataManager;
import app.entry.NoteEntry;
import app.ui.ThemeColors;
import app.ui.icons.ThemeManager;

import sync.SyncHelper;

/**
 * Side menu of the home screen, shown in the LeftMenuPanel slot of page_base over the left edge.
 * Its entries open the screens reached from nowhere else; each click closes the menu first.
 */
public class LeftMenu {

	private final ButtonBaseActivity host;
	private View panel = null;
	private View menuView = null;

	public LeftMenu(ButtonBaseActivity host) {
		this.host = host;
	}

	private void addItem(ViewGroup itemLayout, int textId, final Runnable action) {
		View view = ThemeManager.getInstance().inflateLayout(R.layout.menu_text_item, itemLayout, false);
		((TextView) view.findViewById(R.id.TextView)).setText(textId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
				action.run();
			}
		});
		itemLayout.addView(view);
	}

	/**
	 * Builds the menu into the panel. The panel is emptied first, so a second call does not stack
	 * entries.
	 */
	public void init() {
		ViewGroup panelLayout = (ViewGroup) host.findViewById(R.id.LeftMenuPanel);
		panel = panelLayout;
		panelLayout.removeAllViews();
		menuView = ThemeManager.getInstance().inflateLayout(R.layout.page_left_menu, panelLayout, false);
		panelLayout.addView(menuView);
		menuView.findViewById(R.id.LeftMenuHeader).setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());

		LinearLayout itemLayout = (LinearLayout) menuView.findViewById(R.id.LeftMenuItems);
		itemLayout.removeAllViews();

		addItem(itemLayout, R.string.label_edit_profile, new Runnable() {
			public void run() {
				EditProfileActivity.start(host, SessionManager.getInstance().getCurrentProfileId());
			}
		});
		addItem(itemLayout, R.string.label_new_profile, new Runnable() {
			public void run() {
				// Further profiles need the profile add-on.
				if (LicenseManager.getInstance().isAllowed(BillingFeature.Profile))
					WizardStartActivity.startNewProfile(host, RequestCode.StartWizard);
				else
					UpgradeProfileActivity.start(host);
			}
		});
		addItem(itemLayout, R.string.label_options, new Runnable() {
			public void run() {
				OptionSelectionActivity.launch(host);
			}
		});
		addItem(itemLayout, R.string.label_export, new Runnable() {
			public void run() {
				// Without the storage permission it is requested first; ButtonBaseActivity goes on
				// once it is granted.
				if (SyncHelper.checkAndRequestPermissions(host, RequestCode.PermissionExport, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					ExportSelectionActivity.start(host, RequestCode.SelectExportType);
			}
		});
		addItem(itemLayout, R.string.label_import, new Runnable() {
			public void run() {
				if (SyncHelper.checkAndRequestPermissions(host, RequestCode.PermissionImport, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					ChooseFile.startChooser(host, ChooseFile.FileMode.Load, "csv");
			}
		});
		addItem(itemLayout, R.string.label_shop, new Runnable() {
			public void run() {
				ShopActivity.start(host);
			}
		});
		addItem(itemLayout, R.string.label_help_and_feedback, new Runnable() {
			public void run() {
				HelpActivity.start(host);
			}
		});
		addItem(itemLayout, R.string.label_about, new Runnable() {
			public void run() {
				host.startActivity(new Intent(host, AboutActivity.class));
			}
		});

		refresh();
	}

	/**
	 * Shows the current profile's name in the menu header.
	 */
	public void refresh() {
		if (menuView == null)
			return;
		NoteEntry profile = DataManager.getInstance().getProfile();
		TextView nameView = (TextView) menuView.findViewById(R.id.LeftMenuProfile);
		nameView.setText(profile != null ? profile.getName() : "");
	}

	/**
	 * Opens the menu with a slide from the left, or closes it.
	 */
	public void toggle() {
		if (panel == null)
			return;
		if (isOpen()) {
			panel.setVisibility(View.GONE);
		} else {
			panel.setVisibility(View.VISIBLE);
			panel.startAnimation(AnimationUtils.loadAnimation(host, R.anim.slide_in_left));
		}
	}

	public boolean isOpen() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}
}
