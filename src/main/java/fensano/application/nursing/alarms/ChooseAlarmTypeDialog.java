/*
 * Full-screen list of alarm types for one profile. Tapping a row opens EditAlarmDialog for that
 * row's type and event id, and any result that comes back also closes this chooser. launchFor
 * passes the profile id in the ProfileId extra.
 */
package fensano.application.nursing.alarms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.alarm.AlarmTypeAdapter;
import app.base.RequestCode;

public class ChooseAlarmTypeDialog extends BaseActivity {

    public static void launchFor(BaseActivity activity, long profileRef, RequestCode requestCode) {
        Intent intent = new Intent(activity, ChooseAlarmTypeDialog.class);
        intent.putExtra("ProfileId", profileRef);
        activity.startActivityForResultCode(intent, requestCode);
    }

    /**
     * Finishes on any result delivered here, whatever its code, so returning from the editor,
     * saved or cancelled, also leaves this list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_add_alarm);
        // -1 stands for a missing profile; EditAlarmDialog then builds no alarm and closes.
        long profileRef = getIntent().getLongExtra("ProfileId",-1);
        final AlarmTypeAdapter adapter = new AlarmTypeAdapter(profileRef);
        ListView listView = (ListView)findViewById(R.id.AlarmList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditAlarmDialog.openForType(ChooseAlarmTypeDialog.this, adapter.typeAt(position), adapter.getEventIdAt(position), profileRef, RequestCode.AddTodo);

            }
        });
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

}
