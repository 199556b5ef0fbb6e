/*
 * Lists the languages from LanguageManager's map, sorted by key. Tapping one saves the mapped
 * value as the active language and then finishes every activity through ActivityStack.
 * languageKeys gives the row order, and languageNames turns a row's key into the value that is
 * stored.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.activity.ActivityStack;
import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.LanguageManager;
import app.base.RequestCode;
import app.settings.SettingsManager;
import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity listing all languages
 */
public class ChangeLanguageActivity extends DbActivity
{
    /**
     * Maps each key shown in the list to the value stored in settings; onCreate replaces it.
     */
    private Map<String,String> languageNames = new HashMap<String,String>();
    /**
     * Holds the sorted keys; index i is the text of row i in the adapter.
     */
    private List<String> languageKeys = new ArrayList<String>();

    public static void start(BaseActivity context, RequestCode requestCode)
    {
        Intent intent1 = new Intent(context, ChangeLanguageActivity.class);
        context.startActivityForResultCode(intent1, requestCode);
    }

    /**********************************************************************************************
     *  Function: onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.value_selection);
        ListView listView = (ListView) findViewById(R.id.ListView);

        // read all languages
        languageNames = LanguageManager.getInstance(SettingsManager.getInstance()).getLanguageMap();
        // The keys are copied to an array and sorted in natural String order, which is
        // case-sensitive. Arrays.asList then wraps the array as a fixed-size list.
        String[] languageKeys1Array = (new ArrayList<String>(languageNames.keySet())).toArray(new String[0]);
        Arrays.sort(languageKeys1Array);
        languageKeys = Arrays.asList(languageKeys1Array);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(listView.getContext(), R.layout.listitem_text, languageKeys);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // get settings value
                String language = languageNames.get(languageKeys.get(position));
                SettingsManager.getInstance().setString(SettingsManager.activeLanguageKey, language, false);

                // restart all Activities
                ActivityStack.getInstance();
                // Closes every activity after the language has been written.
                ActivityStack.finishAllActivities();
            }
        });
    }
}
