/*
 * Edits one profile, chosen by the "ProfileId" extra: its image through ProfileImageHandler and
 * its name, date and girl/boy choice through FeedEditor. When an id was given, a delete action
 * asks for confirmation. A positive answer deletes the profile, makes the first remaining profile
 * current and closes the page. Form edits are saved when the page detaches from the window, and
 * listeners are then notified that the profile structure changed. Activity and permission results
 * are forwarded to the two helpers.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.datahandler.DataManager;
import app.entry.EntryListener;
import app.entry.NoteEntry;
import app.ui.FeedEditor;
import app.ui.ProfileImageHandler;

import fensano.application.nursing.R;
import fensano.library.utilities.dialog.CustomAlertDialog;

public class EditProfileActivity extends PageSubActivity {

  private MainDatabase repository=null;
  private NoteEntry profile =null;
  private ProfileImageHandler imageHelper=null;
  private FeedEditor formHelper =null;

  public EditProfileActivity() {
    repository= DatabaseRegistry.getInstance().getDatabase();
  }

  public static void start(BaseActivity activity, long profileId) {
    Intent intent = new Intent(activity, EditProfileActivity.class);
    intent.putExtra("ProfileId", profileId);
    // Started with RequestCode.Undefined, so this page reports no distinguishable result to the
    // caller.
    activity.startActivityForResultCode(intent,RequestCode.Undefined);
  }


  @Override
  protected void initLayout(FrameLayout dst, TextView title) {
    addLayoutItemById(dst,title,R.layout.page_edit_profile, R.string.label_edit);
    
    Intent intent = getIntent();
    // Falls back to -1 when no id was passed, and in that case no delete button is added.
    long id = intent.getLongExtra("ProfileId", -1L);

    profile = repository.getProfile(id);

    imageHelper=new ProfileImageHandler(this,profile,(TextView)findViewById(R.id.ImageViewText),(ImageView)findViewById(R.id.ImageView),findViewById(R.id.RotateImage));

    formHelper = new FeedEditor(this,profile,(TextView) findViewById(R.id.DateView),(EditText) findViewById(R.id.EditName),(RadioButton) findViewById(R.id.RadioButtonGirl), (RadioButton) findViewById(R.id.RadioButtonBoy));
    formHelper.bind();

    // The image is loaded only after the form helper is bound.
    imageHelper.loadFromProfile();

    if (id>-1) {
      addActionBarButton(R.drawable.ic_delete_black_24dp, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String name="";
          if (profile!=null) {
            name="'"+profile.getName()+"'";
          }
          String message = getResources().getString(R.string.label_delete_profile);
          // The {Name} placeholder in the text becomes the quoted profile name, or is removed when
          // no profile was loaded.
          message = message.replace("{Name}",name);
          CustomAlertDialog.showAlertWithMessage(EditProfileActivity.this, R.string.label_delete, message, RequestCode.DeleteProfile, false, true, true);
        }
      });
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if  (profile!=null) {
      if (requestCode == RequestCode.DeleteProfile.ordinal()) {
        if (resultCode == UiEvent.Positive_Pressed.ordinal()) {
          repository.deleteProfile(profile.getId());

          // The first remaining profile becomes the current one in DataManager. This local
          // variable shadows the field, so the field still holds the deleted profile.
          NoteEntry profile = repository.getFirstProfile(false);
          DataManager.getInstance().setProfile(profile);
          finish();
        }
      }
    }

    // Every result, including the delete confirmation, also reaches both helpers so their own
    // requests can complete.
    imageHelper.onActivityResult(this,requestCode,resultCode,data);
    formHelper.onActivityResult(this,requestCode,resultCode,data);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Saving happens on detach, so the form's edits are stored whenever this page leaves the
    // window.
    formHelper.save();

    DatabaseRegistry.getInstance().getDatabase().notifyListeners(EntryListener.EntryChange.ProfileStructureChanged);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarded so the image helper can continue after the user answers its permission request.
    imageHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
  }

}
