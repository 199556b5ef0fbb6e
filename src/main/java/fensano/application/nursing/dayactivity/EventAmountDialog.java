/*
 * Full-screen dialog activity that asks for a number and writes it as the value of an existing
 * event record, identified by the Id extra. The RequestCode extra, sent as an ordinal, decides the
 * label and the destination: AddTemperature stores through TemperatureRepository, and every other
 * code stores through EventDatabase. Callers fill both extras through start or startForResult;
 * missing extras fall back to -1 and AddEvent.
 */
package fensano.application.nursing.dayactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;
import app.data2.EventDatabase;
import app.data2.TemperatureRepository;
import app.util2.UnitSettings;

import fensano.application.nursing.R;

/**
 * Dialog to enter the value of an event record.
 *
 */
public class EventAmountDialog extends DbActivity {
	
	/**
	 * Id of the record whose value is set on OK; it stays -1 if the intent carries no Id.
	 */
	private long entryId = -1;
	
	public static void start(Context context, RequestCode requestCode, long id) {
		Intent intent = new Intent(context, EventAmountDialog.class);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Id", id);
		// The enum travels as its ordinal and is compared by ordinal in onCreate, so sender and
		// dialog rely on the same RequestCode order.
		intent.putExtra("RequestCode", requestCode.ordinal());
		context.startActivity(intent);
	}	
	
	public static void startForResult(BaseActivity host, RequestCode requestCode, long id) {
		Intent intent = new Intent(host, EventAmountDialog.class);
		intent.putExtra("Id", id);
		intent.putExtra("RequestCode", requestCode.ordinal());
		// Result-returning start through the host, under the same request code.
		host.startActivityForResultCode(intent, requestCode);
	}	

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_add_event);
        entryId = getIntent().getLongExtra("Id", -1);
        final int requestCode = getIntent().getIntExtra("RequestCode", RequestCode.AddEvent.ordinal());
        // Only AddTemperature changes the label; other codes keep the layout's default text.
        if(requestCode == RequestCode.AddTemperature.ordinal()) {
        	final TextView labelView = (TextView) findViewById(R.id.LabelView);
        	labelView.setText(R.string.label_temperature);
        }
        
        final EditText amountView = (EditText) findViewById(R.id.Amount);
        View okButton = findViewById(R.id.Button_OK);
        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input stores 0; text that is not a number is rejected and the dialog stays open.
				String amountText = amountView.getText().toString();
				double amount = 0;
				if (!amountText.isEmpty()) {
					try {
						amount = Double.parseDouble(amountText);
					} catch (NumberFormatException e) {
						return;
					}
				}
				if(requestCode == RequestCode.AddTemperature.ordinal()) {
					// Temperature values pass through toBaseTemperature before storage; other
					// events store the number as typed.
					TemperatureRepository.getInstance().setEventValue(entryId, UnitSettings.getInstance().toBaseTemperature(amount));
				} else {
					EventDatabase.getInstance().setEventValue(entryId, amount);
				}
				// The dialog closes only after a value has been stored.
				finish();
			}
		});
        // Show the soft keyboard for the input field.
	 	getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	 	InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard right away, in addition to the window's visible
		// soft-input mode.
		m.showSoftInput(amountView, InputMethodManager.SHOW_FORCED);
	 	amountView.requestFocus();
    }
    
    @Override
    public boolean isFullscreen() {
    	return true;
    }
}
