/*
 * Custom view for picking a colour in HSV. It shows a hue/saturation wheel, a vertical value
 * slider to its right, three boxes with the red, green and blue components, and a pair of circles
 * comparing the old colour with the new one. The current colour lives in hsv: wheel touches set
 * hue and saturation, slider touches set value, and lifting a finger on a channel box asks the
 * attached activity to edit that channel. onSizeChanged builds the wheel bitmap and the slider
 * rectangles that drawing and touch handling rely on. setColor and setOldColor load hsv from an
 * ARGB int and move the slider marker.
 */
package fensano.application.nursing.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.util2.UiUtils;
import app.util2.TextFormatter;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.ChangeDecimalAttributeActivity;

public class ColorPickerView extends View
{
	/**
	 * Selectors passed to drawChannelBox to choose which component a box shows.
	 */
	private static int CHANNEL_RED = 0;
	private static int CHANNEL_GREEN = 1;
	private static int CHANNEL_BLUE = 2;

	private Bitmap wheelBitmap;
	private BaseActivity activity = null;
	private final int spacing = UiUtils.dpToPx(10);
	private final int margin = UiUtils.dpToPx(20);
	/**
	 * The current colour as hue in degrees (0 to 360) and saturation and value (0 to 1).
	 */
	private float[] hsv = { 0f, 0, 1 };
	/**
	 * The colour given at start, drawn in the left comparison circle.
	 */
	private float[] oldHsv = { 0f, 0, 1 };
	private int wheelRadius = 0;
	private Paint huePaint = new Paint();
	private Paint indicatorPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint wheelPaint = new Paint();
	private Paint selectionPaint = new Paint();
	int sliderWidth = UiUtils.dpToPx(40);

	private RectF valueBounds = null;
	private RectF sliderBounds = null;
	private int centerX = 0;
	private int centerY = 0;
	/**
	 * The last wheel touch. It stays -1 until the wheel is touched, and while it does, no
	 * selection ring is drawn.
	 */
	private int touchX = -1;
	private int touchY = -1;

	/**
	 * Pixel row of the slider marker, derived from hsv[2].
	 */
	private int sliderY = -1;
	/**
	 * Set by drawChannelBox on each draw and used as hit areas when a touch ends.
	 */
	private RectF redBounds = null;
	private RectF greenBounds = null;
	private RectF blueBounds = null;

	public ColorPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The wheel takes the width left after two margins, the spacing and the slider. For
		// example, a width of 400 px with margin 20, spacing 10 and slider 40 px gives a radius of
		// (400 - 40 - 10 - 40) / 2 = 155.
		int radius = (w - 2 * margin - spacing - sliderWidth) / 2;
		wheelRadius = radius;
		centerX = margin + radius;
		centerY = margin + radius;

		wheelBitmap = createWheelBitmap(2 * radius, 2 * radius);

		valueBounds = new RectF(getWidth() - margin - sliderWidth, margin, getWidth() - margin, margin + 2 * wheelRadius);
		// The slider's touch area is wider than the drawn slider and spans the wheel's height plus
		// both margins.
		sliderBounds = new RectF(getWidth() - 2 * margin - sliderWidth, 0, getWidth() + 4 * margin, 2 * wheelRadius + 2 * margin);
		updateValueIndicator();
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		indicatorPaint.setStrokeWidth(UiUtils.dpToPx(2));

		// Draw hue wheel
		canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);

		// Draw value slider
		int selectedColor = Color.HSVToColor(hsv);
		huePaint.setColor(selectedColor);
		// The slider shades from black at the top to the current hue and saturation at full value.
		LinearGradient valueGradient = new LinearGradient(0, 0, 0, 2 * wheelRadius,
				new int[] { 0xff000000, Color.HSVToColor(new float[] { hsv[0], hsv[1], 1f }) },
				null, Shader.TileMode.CLAMP);
		huePaint.setShader(valueGradient);
		canvas.drawRect(valueBounds, huePaint);

		// Draw red, green and blue channel boxes
		int sy = margin * 3 + 2 * wheelRadius;
		// The width is split into sevenths. The three boxes sit at one, three and five sevenths,
		// and each is one seventh wide.
		int w = getWidth() / 7;
		drawChannelBox(canvas, w, sy, selectedColor, w, ColorPickerView.CHANNEL_RED);
		drawChannelBox(canvas, w, sy, selectedColor, w * 3, ColorPickerView.CHANNEL_GREEN);
		drawChannelBox(canvas, w, sy, selectedColor, w * 5, ColorPickerView.CHANNEL_BLUE);

		// Draw old and new color with an arrow between them
		sy += margin * 4 + 2 * margin;
		indicatorPaint.setColor(Color.HSVToColor(oldHsv));
		canvas.drawCircle(margin + 2 * margin, sy, 2 * margin, indicatorPaint);
		indicatorPaint.setColor(Color.HSVToColor(hsv));
		canvas.drawCircle(margin * 3 + 2 * wheelRadius - 2 * margin, sy, 2 * margin, indicatorPaint);
		indicatorPaint.setColor(UiUtils.resolveThemeColor(R.attr.TextColor_Primary, getContext()));
		indicatorPaint.setStrokeWidth(UiUtils.dpToPx(10));

		canvas.drawLine(margin * 2 + 4 * margin, sy,
				2 * wheelRadius - 2 * margin + UiUtils.dpToPx(3.5f), sy, indicatorPaint);
		canvas.drawLine(margin * 3 + 4 * margin, sy - margin,
				2 * wheelRadius - 2 * margin, sy, indicatorPaint);
		canvas.drawLine(margin * 3 + 4 * margin, sy + margin,
				2 * wheelRadius - 2 * margin, sy, indicatorPaint);
		indicatorPaint.setStrokeWidth(UiUtils.dpToPx(2));

		// Draw color selection point
		float size = (wheelRadius * 0.075f);
		// When a wheel touch is recorded, a ring of size wheelRadius times 0.075 is drawn around
		// it with selectionPaint.
		if(touchX > 0 && touchY > 0)
		{
			float halfSize = size / 2;
			indicatorPaint.setColor(UiUtils.resolveThemeColor(R.attr.TextColor_Primary, getContext()));
			float left = (int)(touchX - halfSize);
			float top = (int)(touchY - halfSize);
			canvas.drawOval(new RectF(left, top, left + size, top + size),
					selectionPaint);
		}
		if(sliderY > 0)
		{
			// The marker line is grey at the inverse of the value: near white where the slider is
			// dark and near black where it is bright.
			indicatorPaint.setColor(Color.HSVToColor(new float[] { 0f, 0f, 1f - hsv[2] }));
			canvas.drawLine((float)getWidth() - margin - sliderWidth, (float)sliderY, (float)getWidth() - (int)(margin / 2.0), (float)sliderY, indicatorPaint);
			indicatorPaint.setColor(UiUtils.resolveThemeColor(R.attr.TextColor_Primary, getContext()));
			canvas.drawCircle(getWidth() - (int)(margin / 3.0) - size / 2, sliderY, size, indicatorPaint);
		}
	}
	/**
	 * Here margin is the box side length, not the field of the same name. Draws a coloured frame c
	 * px larger than the box, then a light-grey face with the channel value centred on it, and
	 * stores the frame as that channel's hit area.
	 */
	private void drawChannelBox(Canvas canvas, int margin, int y, int selectedColor, int x, int which)
	{
		String value = "";
		int c = UiUtils.dpToPx(2);
		RectF bounds = new RectF(x - c, y - c, x + margin + c, y + margin + c);
		int headerColor = 0xFFFF0000;
		if(which == CHANNEL_RED)
		{
			value += Color.red(selectedColor);
			redBounds = bounds;
		}
		if(which == CHANNEL_GREEN)
		{
			value += Color.green(selectedColor);
			headerColor = 0xFF00FF00;
			greenBounds = bounds;
		}
		if(which == CHANNEL_BLUE)
		{
			value += Color.blue(selectedColor);
			headerColor = 0xFF0000FF;
			blueBounds = bounds;
		}
		textPaint.setTextSize(UiUtils.dpToPx(14));
		textPaint.setColor(headerColor);
		canvas.drawRoundRect(bounds, UiUtils.dpToPx(4), UiUtils.dpToPx(4), textPaint);
		textPaint.setColor(getResources().getColor(R.color.Color_LightGray));
		canvas.drawRoundRect(new RectF(x, y, x + margin, y + margin), UiUtils.dpToPx(4), UiUtils.dpToPx(4), textPaint);
		textPaint.setColor(getResources().getColor(R.color.TextColor_Primary_Light));
		int size = TextFormatter.measureTextWidth(value, textPaint);
		canvas.drawText(value, x + margin / 2 - (size / 2), y + margin / 2 + textPaint.getTextSize() / 2, textPaint);
	}
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();

		switch(action)
		{
		// Down, move and up all go on to the wheel and slider hit tests below; any other action is
		// handed to View.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if(activity != null)
			{
				int color = Color.HSVToColor(hsv);

				// ChangeRed, ChangeGreen and ChangeBlue are the request codes that
				// ColorPickerDialog.onActivityResult matches to splice the edited channel back in.
				if(redBounds != null && redBounds.contains(x, y))
					ChangeDecimalAttributeActivity.start(activity, getResources().getString(R.string.label_value), Color.red(color), RequestCode.ChangeRed);
				else if(greenBounds != null && greenBounds.contains(x, y))
					ChangeDecimalAttributeActivity.start(activity, getResources().getString(R.string.label_value), Color.green(color), RequestCode.ChangeGreen);
				else if(blueBounds != null && blueBounds.contains(x, y))
					ChangeDecimalAttributeActivity.start(activity, getResources().getString(R.string.label_value), Color.blue(color), RequestCode.ChangeBlue);
			}
			break;
		default:
			return super.onTouchEvent(event);
		}

		int dx = x - centerX;
		int dy = y - centerY;
		double distance = Math.sqrt(dx * dx + dy * dy);

		if (distance <= wheelRadius)
		{
			// atan2 yields -180 to 180 degrees, and adding 180 maps this to 0 to 360, the same
			// offset used for the wheel's colour stops. Saturation is the distance from the centre
			// as a fraction of the radius, so the centre is white.
			hsv[0] = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 180);
			hsv[1] = Math.max(0f, Math.min(1f, (float) (distance / wheelRadius)));

			touchX = x;
			touchY = y;

			invalidate();
		} else if (sliderBounds.contains(x, y))
		{
			// Value is the distance below the slider top as a fraction of its height, clamped to 0
			// to 1, so a touch halfway down gives 0.5. The marker row is clamped to the same
			// range.
			sliderY = (int) Math.min(Math.max(y, margin), margin + valueBounds.height());
			hsv[2] = (float) Math.max(0.0, Math.min(1.0, (double)(y - margin) / valueBounds.height()));
			invalidate();
		}

		return true;
	}
	private void initPaints()
	{
		huePaint.setAntiAlias(true);
		wheelPaint.setAntiAlias(true);
		wheelPaint.setDither(true);
		selectionPaint = new Paint();
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setStrokeWidth(2);
		selectionPaint.setARGB(128, 0, 0, 0);
	}
	private Bitmap createWheelBitmap(int width, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// There are thirteen stops in 30-degree steps starting at hue 180. The last stop repeats
		// the first so the sweep closes without a seam.
		int[] colors = new int[13];
		float[] hsv = { 0f, 1f, 1f };
		for (int i = 0; i < 13; i++)
		{
			hsv[0] = (i * 30 + 180) % 360;
			colors[i] = Color.HSVToColor(hsv);
		}
		colors[12] = colors[0];

		SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
		// A radial white-to-transparent gradient drawn over the sweep fades colours toward white
		// at the centre, matching saturation as distance over radius.
		RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, wheelRadius, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

		wheelPaint.setShader(composeShader);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(width / 2, height / 2, wheelRadius, wheelPaint);
		return bitmap;
	}

	private void updateValueIndicator()
	{
		if(valueBounds == null)
			return;

		// This reverses the slider touch mapping: value 0 puts the marker at the top margin and
		// value 1 at the bottom.
		sliderY = (int)(margin + (double)hsv[2] * valueBounds.height());
		invalidate();
	}
	public void setOldColor(int oldColor)
	{
		// The old and current colours start out equal; later touches and setColor change only hsv.
		Color.colorToHSV(oldColor, oldHsv);
		Color.colorToHSV(oldColor, hsv);
		updateValueIndicator();
	}
	public int getColor()
	{
		return Color.HSVToColor(hsv);
	}
	public void setActivity(BaseActivity activity)
	{
		this.activity = activity;
	}
	/**
	 * Called by the dialog after a channel edit; the marker follows the new value.
	 */
	public void setColor(int parseColor)
	{
		Color.colorToHSV(parseColor, hsv);
		updateValueIndicator();
		invalidate();
	}

}
