/*
 * Shows a full-screen picker that lays twelve colored icons on a circle and returns the tapped
 * color to the caller. onCreate works out each icon's position from its loop index and asks
 * getWheelColor for that index's color, so one index drives both placement and color. A tap puts
 * the color int in the "Color" extra of an Ok_Pressed result and closes the activity.
 */
package fensano.application.nursing.layout;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fensano.application.nursing.R;

import app.base.RequestCode;
import app.base.UiEvent;

import app.activity.BaseActivity;

import app.ui.icons.RecordIconFactory;

import app.util2.UiUtils;

public class ColorWheelDialog extends BaseActivity {
	
	/**
	 * Builds the intent on the application context and starts it through
	 * startActivityForResultCode, so the picked color comes back to baseActivity tagged with
	 * requestCode.
	 */
	public static void startColorWheelDialog(BaseActivity baseActivity, RequestCode requestCode) {
		Intent intent = new Intent(baseActivity.getApplicationContext(), ColorWheelDialog.class);
		baseActivity.startActivityForResultCode(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(fensano.application.nursing.R.layout.dialog_color_wheel);
		
		RelativeLayout layout = (RelativeLayout) findViewById(fensano.application.nursing.R.id.MainLayout);
		// All geometry is in pixels: center at 130dp by 130dp and radius 120dp, so the placed
		// points span 10dp to 250dp on each axis.
		int radius = UiUtils.dpToPx(120.0);
		int originX = UiUtils.dpToPx(130.0);
		int originY = UiUtils.dpToPx(130.0);
		int segments = 12;
		// Twelve segments give 2π/12, which is 30 degrees between neighbors.
		double stepRad = 2.0 * Math.PI / segments;
		// place the colors evenly on a circle around the origin
		for (int i = 0; i < segments; i++) {
			ImageView view = new ImageView(layout.getContext());
			// color is final so each click listener captures its own pass's value.
			final int color = getWheelColor(i);
			RecordIconFactory.setSingleLabel(false, view, "", color);
			// Angle 0 lands right of the center; since screen y grows downward, i = 3 (90 degrees)
			// lands directly below it, so the icons run clockwise.
			double x = originX + radius * Math.cos(i*stepRad);
			double y = originY + radius * Math.sin(i*stepRad);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("Color", color);
					finishWithResultIntent(UiEvent.Ok_Pressed, data);
					finish();
				}
			});
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(60.0), UiUtils.dpToPx(60.0));
			// The computed point becomes the top-left margin of a 60dp box, so it marks the icon's
			// corner, not its center.
			layoutParams.leftMargin = (int)x;
			layoutParams.topMargin = (int) y;
			layout.addView(view, layoutParams);
		}
	}

	/**
	 * Maps index i to Color_Wheel_Color_((i + 6) mod 12), e.g. index 0 gives color 6 and index 11
	 * gives color 5; onCreate only passes 0 to 11, so the default branch is not reached from
	 * there.
	 */
	private int getWheelColor(int i) {
		Resources res = this.getResources();
		switch (i) {
		case 0: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_6);
		case 1: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_7);
		case 2: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_8);
		case 3: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_9);
		case 4: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_10);
		case 5: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_11);
		case 6: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_0);
		case 7: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_1);
		case 8: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_2);
		case 9: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_3);
		case 10: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_4);
		case 11: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_5);
		default: return res.getColor(fensano.application.nursing.R.color.Color_Wheel_Color_1);
		}
	}

	@Override 
	public boolean isFullscreen() { return true; }
}
