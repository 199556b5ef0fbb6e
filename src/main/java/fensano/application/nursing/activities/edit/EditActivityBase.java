/*
 * Holds the comments of the entry being edited in memory, shows them in the comment panel and
 * writes them back to the group store on save. New comments come back from the text-input screen
 * in onActivityResult, each with its own negative id. An edit replaces the text of the comment
 * whose id matches. The discard button drops a comment from the list only. Nothing reaches the
 * store until syncComments runs with the saved group's id, so subclasses must save the group
 * first. Subclasses fill the fields below before onTabClicked or the comment button is used.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.billing.LicenseManager;
import app.billing.UpgradeActivity;
import app.data2.CompositeStore;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryStore;
import app.entry.EntryType;
import app.entry.Identity;
import app.list.SearchableListAdapter;
import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;

import fensano.application.nursing.R;
import fensano.application.nursing.billing.UpgradeCommentActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class EditActivityBase extends PageSubActivity
{	
	protected List<Identity> comments = new ArrayList<>();
	/**
	 * Counts down from -1: the first comment added on this screen gets -1, the next -2, and so on.
	 */
	private long nextNewCommentId = -1;
	
	protected CompositeEntry entryGroup = null;
	protected EntryStore entryRepository = null;
    protected EntryType entryType = null;
	protected CompositeStore groupRepository = null;
	protected Entry entry = null;
	
	/**
	 * Reconciles the store with the in-memory list for the group id. Stored comments no longer in
	 * the list are unlinked first. Then every listed comment is either added or has its text
	 * updated, depending on the sign of its id.
	 */
	protected void syncComments(long id)
	{
		List<Identity> existingComments = groupRepository.getLinkedComments(id);
		for(Identity e : existingComments)
		{
			if(!comments.contains(e))
			{
				groupRepository.unlinkComment(id, e.getId(), false);
			}
		}
		// comments without an id are new
		for(Identity e : comments)
		{
			if(e.getId() < 0)
				groupRepository.addComment(id, e.getKey(), true, false);
			else
				groupRepository.updateComment(e.getId(), e.getKey(), true, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == RequestCode.NewComment.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal())
		{
			// The typed text arrives in the Value extra.
			String text = data.getStringExtra("Value");
			// A negative id marks the comment as new, so syncComments adds it rather than updates it.
			// Each new comment gets its own, so editing and removing act on the one tapped.
			Identity commentSet = new Identity(nextNewCommentId--, text, true);
			comments.add(commentSet);
			// Redraws the comment panel so the new comment appears.
			onTabClicked(entry);
		}
		if(requestCode == RequestCode.EditComment.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal())
		{
			for(Identity comment : comments)
			{
				String text = data.getStringExtra("Value");
				// The id arrives as a string extra.
				long id = Long.parseLong(data.getStringExtra(ChangeTextAttributeActivity.EXTRA_ID));
				// If no comment has this id, the list stays as it is.
				if(comment.getId() == id)
				{
					comment.setKey(text);
					break;
				}
			}
			onTabClicked(entry);
			return;
		}
	}

	@Override
	protected void onTabClicked(Entry tab)
	{
		View commentLabel = findViewById(R.id.LabelComments);
        if(comments.isEmpty())
        {
        	commentLabel.setVisibility(View.GONE);
        }
        else
        {
        	commentLabel.setVisibility(View.VISIBLE);
        }
        ViewGroup layout = (ViewGroup)findViewById(R.id.CommentPanel);
        // Clearing first keeps a redraw from adding each comment a second time.
        layout.removeAllViews();
		for(final Identity comment : comments)
		{
			ThemeManager manager = ThemeManager.getInstance();
			View item = manager.inflateLayout(R.layout.part_comment, layout, false);
			TextView commentText = (TextView)item.findViewById(R.id.CommentText);
			commentText.setText(comment.getKey());
			commentText.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The comment's id goes along as a string so the edit result can find this
					// comment again.
					ChangeTextAttributeActivity.startWithKey(EditActivityBase.this, entryType, getResources().getString(R.string.label_comment), comment.getKey(), SearchableListAdapter.MODE_SEARCH, "" + comment.getId(), RequestCode.EditComment);
				}
			});
			View discardButton = item.findViewById(R.id.DeleteButton);
			ButtonStyles.setImageBackground(discardButton, R.attr.icon_action_discard, true);
			discardButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Only the in-memory list changes; the stored link is removed by syncComments
					// on save.
					comments.remove(comment);
					onTabClicked(tab);
				}
			});
			layout.addView(item);
		}
		super.onTabClicked(tab);
	}
	
	protected void setupCommentButton()
	{
        addActionBarButton(R.drawable.ic_comment, new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// comments on nursing entries need the food feeding license
				EntryType runType = entryType;
				if(runType.isNursing()) runType = EntryType.Feeding_Food;
				// The license is checked for runType, but the choice of upgrade screen below still
				// looks at the real entryType.
				if(LicenseManager.getInstance().isEnabledFor(runType))
				{
					ChangeTextAttributeActivity.startWithKey(EditActivityBase.this, entryType, getResources().getString(R.string.label_comment), "", SearchableListAdapter.MODE_SEARCH, "", RequestCode.NewComment);
				}
				else if(entryType.isNursing())
				{
					UpgradeCommentActivity.start(EditActivityBase.this);
				}
				else
				{
					UpgradeActivity.startUpgradeFor(EditActivityBase.this, entryType);
				}
			}
		});
	}
}
