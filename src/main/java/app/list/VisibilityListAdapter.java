/*
 * Adapter listing the comment entries of one category's store, each row showing the entry key and
 * a visibility toggle. The row layout is shared with other lists, so its delete button is hidden
 * and collapsed here. A toggle click saves the entry with the opposite isSynced flag through
 * updateComment and then reloads the whole list from the store, which also refreshes the icons.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.data.DatabaseRegistry;
import app.data2.CompositeStore;
import app.entry.EntryCategory;
import app.entry.Identity;
import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.List;

public class VisibilityListAdapter extends BaseAdapter {
    private List<Identity> items = new ArrayList<>();
    private BaseActivity callback;
    /**
     * Chosen once in the constructor from the category, so every reload and update uses the same
     * store.
     */
    private final CompositeStore store;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // inflate the layout
            view = ThemeManager.getInstance().inflateLayout(R.layout.listitem_edit_item, parent, false);
        }

        ImageView deleteButton = (ImageView) view.findViewById(R.id.DeleteButton);
        // INVISIBLE alone would keep the button's space, so the width is also set to zero to let
        // the other views use it.
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.getLayoutParams().width = 0;

        // set name
        final Identity identity = items.get(position);
        String name = identity.getKey();
        // isSynced decides which icon is shown: true shows the visible icon, false the invisible
        // one.
        final boolean isVisible = identity.isSynced();

        // add listener to toggle button
        ImageView toggleButton = (ImageView) view.findViewById(R.id.VisibilityButton);
        toggleButton.setTag(R.id.Key, position);

        if (isVisible) {
            // set if it is visible
            ButtonStyles.setImageBackground(toggleButton, R.attr.icon_visible, true);
        }
        else {
            // set if it is invisible
            ButtonStyles.setImageBackground(toggleButton, R.attr.icon_invisible, true);
        }


        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the entry with its flag negated, using the identity captured for this row;
                // reload then re-reads the store so the row shows the new state.
                store.updateComment(identity.getId(), identity.getKey(), !identity.isSynced(), false);

                reload();
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.LabelView);
        textView.setText(name);

        return view;
    }

    public VisibilityListAdapter(BaseActivity activity, EntryCategory mode) {
        callback = activity;
        DatabaseRegistry registry = DatabaseRegistry.getInstance();
        this.store = registry.getBaseDatabase(mode);

        reload();
    }

    public void reload() {
        items = store.getComments(false);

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
        // Ids are positions, not store ids.
        return position;
    }

}
