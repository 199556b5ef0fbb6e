/*
 * Adapter for a list of supplement items read from FoodStore's visible items, each row showing the
 * name, a delete button and a visibility toggle. Every click handler works on the item at the
 * position stored in its button's tag, writes to or queries FoodStore, then calls reload(), which
 * replaces the whole list and notifies the view. The delete click does not change the list itself;
 * it fetches the item's history text and shows it as an error dialog when non-empty. The toggle
 * switches the item's unit between MODE_NONE and MODE_FIRST.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.data2.FoodStore;
import app.data2.SettingsBase;
import app.entry.Supplement;
import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;

import fensano.application.nursing.R;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class DeleteListAdapter extends BaseAdapter {
    /**
     * Replaced wholesale by reload(); every position passed to getView and the click handlers
     * indexes into the list current at that moment.
     */
    private List<Supplement> items = new ArrayList<>();
    /**
     * Activity used as the owner of the error dialog shown from the delete click.
     */
    private BaseActivity callback;

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        if (view == null) {
            // inflate the layout
            view = ThemeManager.getInstance().inflateLayout(R.layout.listitem_edit_item, parent, false);
        }

        // handle button clicks
        final ImageView deleteButton = (ImageView) view.findViewById(R.id.DeleteButton);
        // The position is stored on the button because the row view is recycled; getView re-tags
        // it on each bind, so the click reads the row's current position rather than one captured
        // when the view was first inflated.
        deleteButton.setTag(R.id.Key, position);

        ButtonStyles.setImageBackground(deleteButton, R.attr.icon_action_discard, true);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag(R.id.Key);

                Supplement item = items.get(position);
                FoodStore database = FoodStore.getInstance();

                // try to delete, it could be that the item does not exist
                String message = database.getItemHistoryText(item.getId());

                // show warning if there are results
                if (!message.isEmpty()) {
                    // The {ItemName} placeholder in the label is replaced by the item name, and
                    // that text is put in front of the history text, so the dialog names the item
                    // before listing its history.
                    String notification = parent.getResources().getString(R.string.label_error_delete_item)
                            .replace("{ItemName}", item.getName());

                    // show error message
                    message = notification + message;
                    CustomAlertDialog.showError(callback, message);
                }

                // Runs whether or not a dialog was shown, so the list is re-read after every
                // delete click.
                reload();
            }
        });

        final Supplement item = items.get(position);

        // add listener to visibility button
        ImageView visibilityButton = (ImageView) view.findViewById(R.id.VisibilityButton);
        visibilityButton.setTag(R.id.Key, position);
        visibilityButton.setVisibility(View.VISIBLE);

        // MODE_NONE rows show the visible icon and MODE_FIRST rows the invisible icon; for any
        // other unit the button is GONE, so it cannot be clicked for those rows.
        if (item.getUnit() ==  SettingsBase.MODE_NONE) {
            // set if it is visible
            ButtonStyles.setImageBackground(visibilityButton, R.attr.icon_visible, true);
        }
        else if (item.getUnit() ==  SettingsBase.MODE_FIRST) {
            // set if it is invisible
            ButtonStyles.setImageBackground(visibilityButton, R.attr.icon_invisible, true);
        }
        else {
            // hide the button for any other mode
            visibilityButton.setVisibility(View.GONE);
        }

        visibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag(R.id.Key);

                Supplement item = items.get(position);

                // Flips the unit: MODE_NONE is saved as MODE_FIRST and anything else as MODE_NONE;
                // since the button is hidden for other units, in practice MODE_FIRST goes back to
                // MODE_NONE.
                if (item.getUnit() == SettingsBase.MODE_NONE) {
                    FoodStore.getInstance().saveItem(item.getId(), item.getName(), SettingsBase.MODE_FIRST);
                }
                else {
                    FoodStore.getInstance().saveItem(item.getId(), item.getName(), SettingsBase.MODE_NONE);
                }

                reload();
            }
        });

        // set the column text
        TextView textView = (TextView) view.findViewById(R.id.LabelView);
        textView.setText(items.get(position).getName());

        return view;
    }

    public DeleteListAdapter(BaseActivity activity) {
        callback = activity;

        // Loads the items at construction, so getCount is correct before the list view first asks
        // for rows.
        reload();
    }

    public void reload() {
        items = FoodStore.getInstance().getVisibleItems();

        // inform the controlled view about changes
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the supplement ids, not positions.
        return items.get(position).getId();
    }

}
