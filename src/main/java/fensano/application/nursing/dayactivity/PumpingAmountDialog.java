package fensano.application.nursing.dayactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;
import app.datahandler.DataManager;
import app.datahandler.PumpingDataHandler;
import app.data2.PumpingRepository;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.util2.UnitSettings;

import fensano.application.nursing.R;

import java.util.List;

/**
 * Dialog to enter the pumped amounts.
 *
 */
public class PumpingAmountDialog extends DbActivity {
		
	/**
	 * The NEW_TASK flag allows starting from a non-activity context; no result comes back.
	 */
	public static void start(Context context, EntryType side, long profileId) {
		Intent intent = new Intent(context, PumpingAmountDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EntryType", side.getCode());
		intent.putExtra("ProfileId", profileId);
		context.startActivity(intent);
	}	
	/**
	 * Start the activity to get a returning result when the editor is closed.
	 * @param host Activity to start this one. 
	 * @param side Pumping side / type.
	 * @param profileId The current profile.
	 * @param requestCode The request code to send with the result.
	 */
	public static void startForResult(BaseActivity host, EntryType side, long profileId, RequestCode requestCode) {
		Intent intent = new Intent(host, PumpingAmountDialog.class);
		intent.putExtra("EntryType", side.getCode());
		intent.putExtra("ProfileId", profileId);
		host.startActivityForResultCode(intent, requestCode);
	}	

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_add_pumping);
        // A missing type falls back to Undefined.
        final int sideCode = getIntent().getIntExtra("EntryType", EntryType.Undefined.getCode());
        final EntryType side = EntryType.fromCode(sideCode);
        final long profileId = getIntent().getLongExtra("ProfileId", -1);
        PumpingDataHandler handler = (PumpingDataHandler) DataManager.getInstance().getHandler(EntryCategory.Pumping);
        // Pumping is stopped as soon as the dialog opens. Leaving without OK keeps it stopped,
        // with no amounts written.
        final List<Long> ids = handler.stopPumping(side, profileId);
        // Expects exactly [leftId, rightId]; any other result closes the dialog at once.
        if (ids == null || ids.size() != 2) {
        	finish();
        	return;
        }
        final long leftId = ids.get(0);
        final long rightId = ids.get(1);
        
        View leftField = findViewById(R.id.LeftView);
        View rightField = findViewById(R.id.RightView);

        // A negative id means that side had no entry, so its field is hidden.
        if (rightId < 0) {
        	rightField.setVisibility(View.GONE);
        }
        // Without a left entry the right field gets the input focus.
        if (leftId < 0) {
        	leftField.setVisibility(View.GONE);
        	leftField = rightField;
        }
        
        View okButton = findViewById(R.id.Button_OK);
        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftId > -1) {
					EditText amountLeftView = (EditText) findViewById(R.id.AmountLeft);
					String amountLeft = amountLeftView.getText().toString().trim();
					double amount = 0;
					if (!amountLeft.isEmpty()) {
						// Text that is not a number throws NumberFormatException. The parsed value
						// goes through toBaseVolume before storage, and empty input stores 0.
						amount = UnitSettings.getInstance().toBaseVolume(Double.parseDouble(amountLeft));
					}
					PumpingRepository.getInstance().updateAmount(leftId, amount);
				}
				if (rightId > -1) {
					EditText amountRightView = (EditText) findViewById(R.id.AmountRight);
					String amountRight = amountRightView.getText().toString().trim();
					double amount = 0;
					if (!amountRight.isEmpty()) {
						amount = UnitSettings.getInstance().toBaseVolume(Double.parseDouble(amountRight));
					}
					PumpingRepository.getInstance().updateAmount(rightId, amount);
				}
				// One change notice is sent after both amounts are written.
				database.notifyListeners(EntryListener.EntryChange.PumpingEntryChanged);
				finish();
			}
		});

        // Show the soft keyboard for the input field.
	 	getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	 	InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This is the left field, or the right one when there is no left entry.
		m.showSoftInput(leftField, InputMethodManager.SHOW_FORCED);
	 	leftField.requestFocus();
    }
    
    @Override
    public boolean isFullscreen() {
    	return true;
    }
}
