/*
 * Shows a menu with three export kinds and finishes as soon as one is tapped. The choice is
 * returned only as the result code, Data, Graph or MeasurementGraph, together with an empty
 * intent.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;

import fensano.application.nursing.R;

public class ExportSelectionActivity extends PageSubActivity {

  public static void start(BaseActivity activity, RequestCode code) {
    Intent intent = new Intent(activity, ExportSelectionActivity.class);
    activity.startActivityForResultCode(intent,code);
  }

  @Override
  protected void initLayout(FrameLayout dst, TextView title) {

    View panel = addLayoutItemById(dst,title,R.layout.menu_panel, R.string.label_export);

    LinearLayout menuLayout = panel.findViewById(R.id.MenuLayout);


    addMenuItemById(menuLayout, R.string.label_export_all_data, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finishWithResult2(UiEvent.Data);
      }
    });

    addMenuItemById(menuLayout, R.string.label_export_graph, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finishWithResult2(UiEvent.Graph);
      }
    });

    addMenuItemById(menuLayout, R.string.label_export_measurement_graph, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finishWithResult2(UiEvent.MeasurementGraph);
      }
    });

  }

  /**
   * The intent carries no extras; only the UiEvent tells the caller which option was picked.
   */
  protected void finishWithResult2(UiEvent event) {
    Intent intent = new Intent();
    finishWithResultIntent(event, intent);
    finish();
  }

}
