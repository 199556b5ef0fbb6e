/*
 * Renders round record icons and ring-shaped button backgrounds, drawing each into an off-screen
 * bitmap and setting it as the ImageView's background. Public setters turn types, entries or event
 * values into parallel lists of one-letter labels and colors. applyIcon then picks outlined
 * (drawSmallIcon) or filled (drawSizedIcon) rendering from the theme's icon style, and the drawers
 * lay out one to three colored sectors. Everything is drawn at twice the requested size through
 * scaleDp, then scaled down to the requested dp size with filtering. The two static Paint objects
 * are shared by every call, so each drawing step sets the color, text size, stroke width, shader
 * or filter it needs before use.
 */
package app.ui.icons;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.ImageView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import app.settings.NursingCounter;
import app.settings.SettingsManager;

import app.entry.Entry;
import app.entry.EntryType;
import app.entry.EventType2;
import app.entry.TimedEntry;

import app.ui.ThemeColors;

import app.util2.UiUtils;
import app.util2.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordIconFactory {

	/**
	 * Supersampling factor: scaleDp multiplies every dp value by it before converting to pixels,
	 * so icons are drawn at double size and then shrunk with bilinear filtering to the view size.
	 */
	private static int scale = 2;

	/**
	 * Shared by every drawing method; color, text size and stroke width carry over between calls,
	 * so a method must set each property before it relies on it.
	 */
	private static Paint strokePaint = new Paint();
	/**
	 * Used only by createRingDrawable, which clears its shader and color filter after use because
	 * they would otherwise carry into the next ring drawn with it.
	 */
	private static Paint fillPaint = new Paint();

	/**
	 * Taken from the application context once at class load, so the class can't be touched before
	 * MyApplication has a context.
	 */
	private static Resources resources = MyApplication.getAppContext().getResources();

	/**
	 * Placeholder circle built on the first setPlaceholderBackground call and shared by all later
	 * calls; its fill color is resolved from the first ImageView's context and is not rebuilt if
	 * the theme changes afterwards.
	 */
	private static BitmapDrawable cachedBackground = null;

	/**
	 * Draws one letter on one colored disc or ring, depending on scaleByStyle and the icon style.
	 */
	public static void setSingleLabel(boolean scaleByStyle, ImageView image, String blStr, int blColor) {
		List<Integer> colors = new ArrayList<Integer>();
		colors.add(blColor);
		List<String> labels = new ArrayList<String>();
		labels.add(blStr);
		applyIcon(scaleByStyle, image, labels, colors);
	}
	
	/**
	 * Draws a full pie with one equal slice per type from NursingCounter.getAllTypes, starting at
	 * 9 o'clock (-180°) and going clockwise. The value counter.getCount returns for a type is used
	 * directly as that slice's color. With four types each slice spans 90°, so slices start at
	 * -180, -90, 0 and 90.
	 */
	public static void drawColorPie(boolean scaleByStyle, ImageView image, String label, NursingCounter counter, int size) {
		int dpx = scaleDp(size);
		int dpy = scaleDp(size);
		int dR = scaleDp(size / 2);
		Bitmap bmp = Bitmap.createBitmap(dpx + scaleDp(2), dpy + scaleDp(2),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0x00000000);

		// Pie bounds
		RectF donut = new RectF(scaleDp(1), scaleDp(1), dpx - scaleDp(1), dpy
				- scaleDp(1));  

		
		List<EntryType> types = NursingCounter.getAllTypes();
		float angle = (float)(360. / types.size());  // equal slice per type
		int startDeg = -180;
		for (EntryType tp : types) {
			strokePaint.setColor(counter.getCount(tp));
			canvas.drawArc(donut, startDeg, angle, true, strokePaint);
			startDeg += angle;
		}

		// The bitmap is drawn at scaleDp size plus a margin and squeezed to a dpToPx(size) square;
		// when that is zero or less the view's background is left unchanged.
		if (bmp != null) {
			int px = UiUtils.dpToPx(size);
			if (px > 0) {
				// Use dp for view size
				bmp = Bitmap.createScaledBitmap(bmp, px, px, true);
				image.setBackgroundDrawable(new BitmapDrawable(resources, bmp));
			}
		}
	}

	/**
	 * Removes duplicate types while keeping first-occurrence order, so labels and colors stay
	 * aligned index by index.
	 */
	public static void setTypeIcons(boolean scaleByStyle, ImageView image, List<EntryType> types) {
		List<EntryType> glist = new ArrayList<EntryType>();
		for (EntryType tp : types) {
			if(!glist.contains(tp)) {
				glist.add(tp);
			}
		}

		List<Integer> colors = new ArrayList<Integer>();
		List<String> labels = new ArrayList<String>();
		for (EntryType tp : glist) {
			labels.add(UiUtils.getTypeInitial(tp));
			colors.add(getTypeColor(tp));
		}
		applyIcon(scaleByStyle, image, labels, colors);
	}

    /**
     * With scaleByStyle false the filled icon is always used, whatever the theme. Otherwise styles
     * three and uncolored replace every color with the function-button color, keeping the count so
     * labels still line up. Styles two and three then get the outlined small icon and all other
     * styles the filled one. The colors list is cleared and refilled in place, so the caller's
     * list changes too.
     */
    private static void applyIcon(boolean scaleByStyle, ImageView image, List<String> labels, List<Integer> colors) {
        int iconStyle = ThemeManager.getInstance().getIconStyle();
        if (scaleByStyle == false) {
            drawDefaultIcon(image, labels, colors);
        } else {
            if ((iconStyle == SettingsManager.styleThree) || (iconStyle == SettingsManager.uncoloredStyle)) {
                int size = colors.size();
                colors.clear();
                Resources resources = image.getResources();
                for (int i = 0; i < size; i++) {
                    colors.add(resources.getColor(R.color.Color_Function_Button));
                }
            }
            if ((iconStyle == SettingsManager.styleThree) ||
                    (iconStyle == SettingsManager.styleTwo)) {
                drawSmallIcon(image, labels, colors);
            } else {
                drawDefaultIcon(image, labels, colors);
            }
        }
    }

    /**
     * The first pass collects one label and color per distinct entry type, taken from the first
     * entry of that type. If that yields more than three, which the drawers can't lay out, a
     * second pass folds the mothermilk, water and formula feeding types into Feeding_Food. For
     * example, Feeding_Water, Feeding_Formula and two non-feeding types give four, and three after
     * folding.
     */
    public static void setRecordIcons(boolean scaleByStyle, ImageView image, List<Entry> entries) {
		List<EntryType> types = new ArrayList<EntryType>();
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		for (Entry entry : entries) {
			EntryType tp = entry.getType();
			if(!types.contains(tp)) {
				types.add(tp);
                labels.add(getRecordLabel(entry));
                colors.add(getRecordColor(entry));
			}
		}
		if (types.size() > 3) {
			types.clear();
			labels.clear();
			colors.clear();
			for (Entry entry : entries) {
				EntryType tp = entry.getType();
                if ((tp == EntryType.Feeding_Mothermilk) || (tp == EntryType.Feeding_Water) ||
						(tp == EntryType.Feeding_Formula)) {
					tp = EntryType.Feeding_Food;
					// Works on a copy so the caller's entry keeps its real type.
					entry = entry.copy();
					entry.setType(tp);
				}
				if (!types.contains(tp)) {
					types.add(tp);
					labels.add(getRecordLabel(entry));
					colors.add(getRecordColor(entry));
				}
			}
		}
		applyIcon(scaleByStyle, image, labels, colors);
	}

	/**
	 * The label is the first character of the value's name; an empty name gives an empty label and
	 * only the colored shape.
	 */
	public static void setSingleRecordIcon(boolean scaleByStyle, ImageView image, EventType2 value) {
        List<Integer> colors = new ArrayList<Integer>();
        colors.add(value.getColor2());
        String label = value.getName();
        if (label.length() > 0) {
            label = label.substring(0, 1);
        }
        List<String> labels = new ArrayList<String>();
        labels.add(label);
        applyIcon(scaleByStyle, image, labels, colors);
	}


	

	/**
	 * Outlined icon at a fixed 42 dp: each region is painted in its color and then overpainted
	 * with the card background inset by scaleDp(2), leaving a colored outline. Labels are drawn in
	 * their region's color.
	 */
	private static void drawSmallIcon(ImageView image, List<String> labels, List<Integer> colors) {

		int size = 42;
		int dpx = scaleDp(size);
		int dpy = scaleDp(size);
		int dpx_2 = scaleDp(size / 2);
		int dpy_2 = scaleDp(size / 2);
		int dpr = scaleDp(size / 2);
		Bitmap bmp = Bitmap.createBitmap(dpx + scaleDp(2), dpy + scaleDp(2),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0x00000000);

		// Background of the surrounding card, used to hollow out the shapes and to cut the divider
		// gaps.
		int cardColor = UiUtils.resolveThemeColor(R.attr.Color_Background, image.getContext());

		if (labels.size() == 1) {
			// Single color ball

			strokePaint.setColor(colors.get(0));
			canvas.drawCircle(dpx_2, dpy_2, dpr, strokePaint);
			strokePaint.setColor(cardColor);
			canvas.drawCircle(dpx_2, dpy_2, dpr - scaleDp(2), strokePaint);

			String label = labels.get(0);

			strokePaint.setColor(colors.get(0));

			strokePaint.setTextSize(scaleDp(30));
			// Baseline sits a quarter of the height below center so the large single letter lands
			// roughly centered vertically.
			canvas.drawText(label, dpx_2
					- (TextFormatter.measureTextWidth(label, strokePaint)) / 2, dpy_2
					+ dpy / 4, strokePaint);

		} else if (labels.size() == 2) {
			// Two color, left / right
			RectF donutLeft = new RectF(0, 0, dpx, dpy);
			// Inset copy of the outer rectangle; the half-discs painted into it in the card color
			// hollow each half out to a border.
			RectF donutRight = new RectF(scaleDp(2), scaleDp(2),
					dpx - scaleDp(2), dpy - scaleDp(2));

			strokePaint.setColor(colors.get(0));
			// Sweeps 180° from 90° (6 o'clock) clockwise through 9 to 12 o'clock, giving the left
			// half; -90° starts at 12 o'clock for the right half.
			canvas.drawArc(donutLeft, 90, 180, true, strokePaint);
			strokePaint.setColor(cardColor);
			canvas.drawArc(donutRight, 90, 180, true, strokePaint);

			strokePaint.setColor(colors.get(1));
			canvas.drawArc(donutLeft, -90, 180, true, strokePaint);
			strokePaint.setColor(cardColor);
			canvas.drawArc(donutRight, -90, 180, true, strokePaint);

			// Vertical edges one scaled dp either side of center, each in its half's color, then a
			// thinner card-colored line on the center cuts a gap between them.
			strokePaint.setStrokeWidth(scaleDp(2));
			strokePaint.setColor(colors.get(0));
			canvas.drawLine(dpx_2 - scaleDp(1), 0, dpx_2 - scaleDp(1), dpy,
					strokePaint);
			strokePaint.setColor(colors.get(1));
			canvas.drawLine(dpx_2 + scaleDp(1), 0, dpx_2 + scaleDp(1), dpy,
                    strokePaint);

			strokePaint.setColor(cardColor);
			strokePaint.setStrokeWidth(scaleDp(1));
			canvas.drawLine(dpx_2, 0, dpx_2, dpy, strokePaint);

			strokePaint.setTextSize(scaleDp(19));
			strokePaint.setColor(colors.get(0));
			String label = labels.get(0);
			int blFaktor = 1;
			// Centered in the middle of the left half (a quarter of the width) and nudged one
			// scaled dp toward center; the second label mirrors this in the right half. Both
			// baselines sit six scaled dp below center.
			canvas.drawText(label,
					dpx_2 / 2 - (TextFormatter.measureTextWidth(label, strokePaint)) / 2
							+ scaleDp(1 * blFaktor), dpy_2
							+ scaleDp(6 * blFaktor), strokePaint);
			strokePaint.setColor(colors.get(1));
			label = labels.get(1);
			canvas.drawText(label,
					dpx_2 / 2 + dpx_2
							- (TextFormatter.measureTextWidth(label, strokePaint)) / 2
							- scaleDp(1 * blFaktor), dpy_2
							+ scaleDp(6 * blFaktor), strokePaint);

		} else if (labels.size() == 3) {
			// Three color. Top left, top right, bottom
			RectF donutApply = new RectF(0, 0, dpx, dpy);
			RectF donutRemove = new RectF(scaleDp(2), scaleDp(2),
					dpx - scaleDp(2), dpy - scaleDp(2));

			// Color first
			strokePaint.setColor(colors.get(0));
            // Canvas angles run clockwise from 3 o'clock. So 150°→270° covers 8 o'clock up to 12
            // (top-left sector), 270°→30° covers 12 to 4 o'clock (top-right), and 30°→150° covers
            // the bottom; the sectors meet at 12, 4 and 8 o'clock.
            canvas.drawArc(donutApply, 180 - 30, 120, true, strokePaint);
			strokePaint.setColor(cardColor);
			canvas.drawArc(donutRemove, 180 - 30, 120, true, strokePaint);

			// Color 2nd
			strokePaint.setColor(colors.get(1));
			canvas.drawArc(donutApply, 180 + 90, 120, true, strokePaint);
			strokePaint.setColor(cardColor);
			canvas.drawArc(donutRemove, 180 + 90, 120, true, strokePaint);

			// Color 3rd
			strokePaint.setColor(colors.get(2));
			canvas.drawArc(donutApply, 30, 120, true, strokePaint);
			strokePaint.setColor(cardColor);
			canvas.drawArc(donutRemove, 30, 120, true, strokePaint);

			// Colored divider edges
			strokePaint.setStrokeWidth(scaleDp(2));
			strokePaint.setColor(colors.get(0));
			canvas.drawLine(dpx_2 - scaleDp(1), 0, dpx_2 - scaleDp(1), dpy_2,
					strokePaint);

			strokePaint.setColor(colors.get(1));
			canvas.drawLine(dpx_2 + scaleDp(1), 0, dpx_2 + scaleDp(1), dpy_2,
					strokePaint);

			// Rim point at 30° (about 4 o'clock): x = center + r·cos, y = center + r·sin, since y
			// grows downward. The colored lines beside each divider are offset by one scaled dp to
			// opposite sides, so each sector's edge shows its own color.
			double angle = 30 / 180.0 * Math.PI;
			int ex = (int) (dpx_2 + dpr * Math.cos(angle));
			int ey = (int) (dpy_2 + dpr * Math.sin(angle));

			strokePaint.setStrokeWidth(scaleDp(2));
			strokePaint.setColor(colors.get(1));
			canvas.drawLine(ex + scaleDp(1), ey - scaleDp(1), dpx_2
					+ scaleDp(1), dpy_2 - scaleDp(1), strokePaint);

			strokePaint.setColor(colors.get(2));
			canvas.drawLine(ex - scaleDp(1), ey + scaleDp(1), dpx_2
					- scaleDp(1), dpy_2 + scaleDp(1), strokePaint);

			// Same for the 150° divider (about 8 o'clock), which mirrors 30° across the vertical
			// axis.
			angle = 150 / 180.0 * Math.PI;
			ex = (int) (dpx_2 + dpr * Math.cos(angle));
			ey = (int) (dpy_2 + dpr * Math.sin(angle));

			strokePaint.setColor(colors.get(2));
			canvas.drawLine(ex + scaleDp(1), ey + scaleDp(1), dpx_2
					+ scaleDp(1), dpy_2 + scaleDp(1), strokePaint);

			strokePaint.setColor(colors.get(0));
			canvas.drawLine(ex + scaleDp(1), ey - scaleDp(2), dpx_2
					+ scaleDp(1), dpy_2 - scaleDp(2), strokePaint);

			// Divider lines in card color
			strokePaint.setStrokeWidth(scaleDp(1));
			strokePaint.setColor(cardColor);
			canvas.drawLine(dpx_2, 0, dpx_2, dpy_2, strokePaint);

			angle = 30 / 180.0 * Math.PI;
			ex = (int) (dpx_2 + dpr * Math.cos(angle));
			ey = (int) (dpy_2 + dpr * Math.sin(angle));

			canvas.drawLine(ex, ey, dpx_2, dpy_2, strokePaint);

			angle = 150 / 180.0 * Math.PI;
			ex = (int) (dpx_2 + dpr * Math.cos(angle));
			ey = (int) (dpy_2 + dpr * Math.sin(angle));

			canvas.drawLine(ex, ey, dpx_2, dpy_2, strokePaint);

			// Three labels
			strokePaint.setTextSize(scaleDp(14));
			// The first label ends six scaled dp left of center and the second starts six scaled
			// dp right of it, both just above center; the third is centered horizontally, sixteen
			// scaled dp below.
			String label = labels.get(0);
			strokePaint.setColor(colors.get(0));
			canvas.drawText(label, dpx_2
					- TextFormatter.measureTextWidth(label, strokePaint)
					- scaleDp(6), dpy_2 - scaleDp(1), strokePaint);
			label = labels.get(1);
			strokePaint.setColor(colors.get(1));
			canvas.drawText(label, dpx_2 + scaleDp(6), dpy_2 - scaleDp(1),
					strokePaint);
			label = labels.get(2);
			strokePaint.setColor(colors.get(2));
			canvas.drawText(label, dpx_2
					- TextFormatter.measureTextWidth(label, strokePaint) / 2, dpy_2
					+ scaleDp(16), strokePaint);
		}

		// bmp is a square of scaleDp(42) plus margin; it is filtered down to 42 dp in pixels and
		// is set only when dpToPx gives a positive size.
		if (bmp != null) {
			int px = UiUtils.dpToPx(size);
			if (px > 0) {
				// Use dp for view size
				bmp = Bitmap.createScaledBitmap(bmp, px, px, true);
				image.setBackgroundDrawable(new BitmapDrawable(resources, bmp));
			}
		}
	}

    /**
     * Filled icon at any dp size. A disc in the dark primary text color forms the rim, the regions
     * are painted inside it inset by one scaled dp, and labels and dividers use the same dark
     * color. A list length other than one to three leaves only the dark disc.
     */
    private static void drawSizedIcon(ImageView image, List<String> labels, List<Integer> colors, int size) {
		int dpx = scaleDp(size);
		int dpy = scaleDp(size);
		int dpx_2 = scaleDp(size / 2);
		int dpy_2 = scaleDp(size / 2);
		int dpr = scaleDp(size / 2);
		Bitmap bmp = Bitmap.createBitmap(dpx + scaleDp(2), dpy + scaleDp(2),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0x00000000);

        strokePaint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));
		canvas.drawCircle(dpx_2, dpy_2, dpr, strokePaint);

		if (labels.size() == 1) {
			// Single color ball

			strokePaint.setColor(colors.get(0));
			canvas.drawCircle(dpx_2, dpy_2, dpr - scaleDp(1), strokePaint);

			String label = labels.get(0);

			strokePaint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));

			strokePaint.setTextSize(scaleDp(30));
			canvas.drawText(label, dpx_2
					- (TextFormatter.measureTextWidth(label, strokePaint)) / 2, dpy_2
					+ dpy / 4, strokePaint);

		} else if (labels.size() == 2) {
			// Two color, left / right
			RectF donut = new RectF(scaleDp(1), scaleDp(1), dpx - scaleDp(1), dpy
					- scaleDp(1));  

			strokePaint.setColor(colors.get(0));
			canvas.drawArc(donut, 90, 180, true, strokePaint);

			strokePaint.setColor(colors.get(1));
			canvas.drawArc(donut, -90, 180, true, strokePaint);

			// Divider line and labels in the dark text color
			strokePaint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));
			strokePaint.setTextSize(scaleDp(19));
			strokePaint.setStrokeWidth(scaleDp(1));
			canvas.drawLine(dpx_2, scaleDp(1), dpx_2, dpy - scaleDp(1),
					strokePaint);

			String label = labels.get(0);
			int blFaktor = 1;
			canvas.drawText(label,
					dpx_2 / 2 - (TextFormatter.measureTextWidth(label, strokePaint)) / 2
							+ scaleDp(1 * blFaktor), dpy_2
							+ scaleDp(6 * blFaktor), strokePaint);
			label = labels.get(1);
			canvas.drawText(label,
					dpx_2 / 2 + dpx_2
							- (TextFormatter.measureTextWidth(label, strokePaint)) / 2
							- scaleDp(1 * blFaktor), dpy_2
							+ scaleDp(6 * blFaktor), strokePaint);

		} else if (labels.size() == 3) {
			// Three color. Top left, top right, bottom
			RectF donut = new RectF(scaleDp(1), scaleDp(1), dpx - scaleDp(1), dpy
					- scaleDp(1));  

			// Color first
			strokePaint.setColor(colors.get(0));
            canvas.drawArc(donut, 180 - 30, 120, true, strokePaint);

			// Color 2nd
			strokePaint.setColor(colors.get(1));
			canvas.drawArc(donut, 180 + 90, 120, true, strokePaint);

			// Color 3rd
			strokePaint.setColor(colors.get(2));
			canvas.drawArc(donut, 30, 120, true, strokePaint);

			// Divider lines and labels in the dark text color
			strokePaint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));
			strokePaint.setTextSize(scaleDp(14));
			strokePaint.setStrokeWidth(scaleDp(1));

			canvas.drawLine(dpx_2, 0, dpx_2, dpy_2, strokePaint);

			// These fixed endpoints stand for the 30° and 150° rim points and match them only when
			// size is 42: 21 + 21·cos30° ≈ 39, 21 + 21·sin30° ≈ 31, and 21 − 21·cos30° ≈ 3.
			canvas.drawLine(scaleDp(39), scaleDp(31), dpx_2, dpy_2, strokePaint);

			canvas.drawLine(scaleDp(3), scaleDp(31), dpx_2, dpy_2, strokePaint);

			// labels
			String label = labels.get(0);
			canvas.drawText(label, dpx_2
					- TextFormatter.measureTextWidth(label, strokePaint)
					- scaleDp(6), dpy_2 - scaleDp(1), strokePaint);
			label = labels.get(1);
			canvas.drawText(label, dpx_2 + scaleDp(6), dpy_2 - scaleDp(1),
					strokePaint);
			label = labels.get(2);
			canvas.drawText(label, dpx_2
					- TextFormatter.measureTextWidth(label, strokePaint) / 2, dpy_2
					+ scaleDp(16), strokePaint);
		}

		if (bmp != null) {
			// Use dp for view size
			int px = UiUtils.dpToPx(size);
			if (px > 0) {
				bmp = Bitmap.createScaledBitmap(bmp, px, px, true);
				image.setBackgroundDrawable(new BitmapDrawable(resources, bmp));
			}
		}
	}

	/**
	 * StateListDrawable uses the first entry whose state spec matches. So the disabled (light
	 * gray) and pressed (dark gray) rings must come before the empty spec, which matches every
	 * state and gives the default ring in normal.
	 */
	public static void setButtonBackground(ImageView image, int drawable, int normal, int size, boolean placeholder) {
		StateListDrawable back = new StateListDrawable();
		back.addState(new int[] {-android.R.attr.state_enabled}, createRingDrawable(
				(Integer) (-android.R.attr.state_enabled), resources, drawable, resources
						.getColor(R.color.Color_LightGray), size, placeholder));

		back.addState(new int[] { android.R.attr.state_pressed }, createRingDrawable(
				android.R.attr.state_pressed, resources, drawable, resources
						.getColor(R.color.Color_DarkGray), size, placeholder));

		back.addState(new int[0], createRingDrawable(null, resources,
				drawable, normal, size, placeholder));
		image.setBackgroundDrawable(back);
	}

	/**
	 * Pressed selects the theme's secondary color as the default ring color, otherwise the
	 * primary; placeholder is false, so each ring is an oval layer under the icon.
	 */
	public static void setStatefulBackground(ImageView image, int drawable, boolean pressed, int size) {
		ThemeColors themeColors = ThemeColors.getInstance();
		if (pressed) {
			setButtonBackground(image, drawable, themeColors.getSecondaryColor(), size, false);
		} else {
			setButtonBackground(image, drawable, themeColors.getPrimaryColor(), size, false);
		}
	}
	/**
	 * Size -1 makes createRingDrawable use the icon resource at its own size instead of scaling
	 * it.
	 */
	public static void setColorBackground(ImageView image, int drawable) {
		setStatefulBackground(image, drawable, false, -1);
	}

    /**
     * Builds a disc in the dark text color with a selected-item fill inset by one scaled dp, plus
     * the placeholder image at two thirds of the width, centered on the disc.
     */
    public static void setPlaceholderBackground(ImageView image) {
        if (cachedBackground == null) {
            int size = 42;
            int dpx = scaleDp(size);
            int dpy = scaleDp(size);
            int dpx_2 = scaleDp(size / 2);
            int dpy_2 = scaleDp(size / 2);
            int dpr = scaleDp(size / 2);
            Bitmap bmp = Bitmap.createBitmap(dpx + scaleDp(2), dpy + scaleDp(2),
                    Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(0x00000000);

            strokePaint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));
            canvas.drawCircle(dpx_2, dpy_2, dpr, strokePaint);

            strokePaint.setColor(UiUtils.resolveThemeColor(R.attr.Color_Selected_Item, image.getContext()));
            canvas.drawCircle(dpx_2, dpy_2, dpr - scaleDp(1), strokePaint);

            BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(R.drawable.circle_placeholder);
            Bitmap src = drawable.getBitmap();
            src = Bitmap.createScaledBitmap(src, dpx * 2 / 3, dpy * 2 / 3, false);
            // The offset dpx/2 − dpx/3 = dpx/6 centers the two-thirds-width image: with dpx 120
            // the image is 80 wide and spans 20 to 100 around the center at 60. The x offset is
            // reused for y, which holds because dpx equals dpy.
            canvas.drawBitmap(src, dpx / 2 - dpx / 3, dpy / 2 - dpx / 3, strokePaint);

            if (bmp != null) {
                // Use dp for view size
                bmp = Bitmap.createScaledBitmap(bmp, UiUtils.dpToPx((double) size),
                        UiUtils.dpToPx((double) size), true);
                cachedBackground = new BitmapDrawable(resources, bmp);
            }
        }

        image.setBackgroundDrawable(cachedBackground);
    }


    /**
     * Empty labels give two plain filled halves in the two colors with a dark divider between
     * them.
     */
    public static void setTwoColorIcon(ImageView image, int color1, int color2, int size) {
        drawSizedIcon(image, Arrays.asList("", ""), Arrays.asList(color1, color2), size);
    }

	private static int getTypeColor(EntryType tp) {
		return ThemeColors.getInstance().getColor(tp);
	}

    /**
     * Event and Temperature entries must be TimedEntry instances, or the cast throws
     * ClassCastException; their getTypeCode2 value is used as the color. All other types take the
     * theme color of their type.
     */
    private static int getRecordColor(Entry entry) {
        EntryType tp = entry.getType();
        int result = 0;
        if ((tp == EntryType.Event) || (tp == EntryType.Temperature)) {
            TimedEntry timed = (TimedEntry) entry;
            result = timed.getTypeCode2();
        } else {
            result = getTypeColor(tp);
        }
        return result;
	}

	/**
	 * Same split as getRecordColor: Event and Temperature use the first character of the timed
	 * entry's display name (an empty name gives an empty label), and other types use the type
	 * initial.
	 */
	private static String getRecordLabel(Entry entry) {
		String result = "";
		EntryType tp = entry.getType();
        if ((tp == EntryType.Event) || (tp == EntryType.Temperature)) {
            TimedEntry timed = (TimedEntry) entry;
            String typeName = timed.getTypeDisplayName();
            if (typeName.length() > 0) {
                typeName = typeName.substring(0, 1);
            }
            result = typeName;
        } else {
            result = UiUtils.getTypeInitial(tp);
        }
		return result;
	}

    /**
     * With placeholder set and a positive size, the icon and its ring are flattened into one
     * bitmap of scaleDp(size) pixels. Otherwise the result has two layers, an oval in ringColor
     * under the icon bitmap. In the flattened path, styles three and uncolored replace ringColor
     * with the function-button color.
     */
    public static LayerDrawable createRingDrawable(Integer state, Resources resources, int drawable, int ringColor, int size, boolean placeholder) {
        Drawable[] layerDrawables;
        if ((size > 0) && placeholder) {
            int dpx = scaleDp(size);
            // Scale the icon to the ring size and draw it into a circle
            Bitmap srcBitmap = BitmapFactory.decodeResource(resources, drawable);

            srcBitmap = Bitmap.createScaledBitmap(srcBitmap, dpx, dpx, true);

            Bitmap bitmap = Bitmap.createBitmap(dpx, dpx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            int iconStyle = ThemeManager.getInstance().getIconStyle();
            if ((iconStyle == SettingsManager.styleThree) || (iconStyle == SettingsManager.uncoloredStyle)) {
                ringColor = resources.getColor(R.color.Color_Function_Button);
            }
            // Outlined styles draw a ringColor disc, then a white disc whose diameter is
            // scaleDp(1) smaller. The icon is then clipped to that inner circle by drawing the
            // circle with a bitmap shader.
            if ((iconStyle == SettingsManager.styleTwo) || (iconStyle == SettingsManager.styleThree)) {
                fillPaint.setShader(null);
                fillPaint.setColor(ringColor);

                canvas.drawCircle(dpx / 2, dpx / 2, dpx / 2, fillPaint);

                int size2 = dpx - scaleDp(1);

                fillPaint.setColor(resources.getColor(R.color.Color_White));
                canvas.drawCircle(dpx / 2, dpx / 2, size2 / 2, fillPaint);

                BitmapShader shader = new BitmapShader(srcBitmap,
                        TileMode.CLAMP, TileMode.CLAMP);
                fillPaint.setAntiAlias(true);

                fillPaint.setShader(shader);
                fillPaint.setStyle(Style.FILL);

                // Tint the icon with the ring color
                LightingColorFilter filter = new LightingColorFilter(0x000000, ringColor);
                // LightingColorFilter multiplies each RGB channel by zero and adds ringColor, so
                // all visible icon pixels take ringColor while keeping their alpha, giving a
                // one-color silhouette.
                fillPaint.setColorFilter(filter);
                canvas.drawCircle(dpx / 2, dpx / 2, size2 / 2, fillPaint);
                // Filter and shader are reset because fillPaint is reused by later rings.
                fillPaint.setColorFilter(null);
                fillPaint.setShader(null);

                Drawable[] drawable2 = new Drawable[1];
                drawable2[0] = new BitmapDrawable(resources, bitmap);

                layerDrawables = (drawable2);
            } else {
                // Filled styles swap the roles: white outer edge, ringColor inner disc, and the
                // icon drawn untinted on top.
                fillPaint.setShader(null);
                fillPaint.setColor(resources.getColor(R.color.Color_White));
                canvas.drawCircle(dpx / 2, dpx / 2, dpx / 2, fillPaint);

                int size2 = dpx - scaleDp(1);

                fillPaint.setColor(ringColor);
                canvas.drawCircle(dpx / 2, dpx / 2, size2 / 2, fillPaint);

                BitmapShader shader = new BitmapShader(srcBitmap,
                        TileMode.CLAMP, TileMode.CLAMP);
                fillPaint.setAntiAlias(true);

                fillPaint.setShader(shader);
                fillPaint.setStyle(Style.FILL);
                canvas.drawCircle(dpx / 2, dpx / 2, size2 / 2, fillPaint);

                Drawable[] drawable2 = new Drawable[1];
                drawable2[0] = new BitmapDrawable(resources, bitmap);

                layerDrawables = (drawable2);
            }
        } else {
            Drawable[] res = new Drawable[2];
            res[0] = createOvalDrawable(state, resources, ringColor);
            if(size>0) {
                Bitmap res1 = BitmapFactory.decodeResource(resources, drawable);
                // Icon is scaled to size dp in pixels; with size zero or less the resource
                // drawable is used as is and must be a BitmapDrawable for the cast.
                res[1] = new BitmapDrawable(resources, Bitmap.createScaledBitmap(res1, UiUtils.dpToPx((double) size), UiUtils.dpToPx((double) size), true));
            } else {
                res[1] = (BitmapDrawable) resources.getDrawable(drawable);
            }
            // Center the icon vertically
            ((BitmapDrawable)res[1]).setGravity(Gravity.CENTER_VERTICAL);
            return new LayerDrawable(res);
        }
        return new LayerDrawable(layerDrawables);
    }

    /**
     * LayerDrawable insets each later layer by the padding of the layers before it, so this 2 dp
     * horizontal padding narrows the icon layer's bounds by 2 dp on the left and right.
     */
    private static ShapeDrawable createOvalDrawable(Integer state, Resources resources, int ringColor) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
		shapeDrawable.getPaint().setColor(ringColor);
		int px = UiUtils.dpToPx(2.0);
		shapeDrawable.setPadding(px, 0, px, 0);
		return shapeDrawable;
	}

	private static void drawDefaultIcon(ImageView image, List<String> labels, List<Integer> colors) {
		drawSizedIcon(image, labels, colors, 42);
	}

	/**
	 * Converts dp to pixels at the supersampling factor: scaleDp(21) equals dpToPx(42).
	 */
	private static int scaleDp(int value) {
		return UiUtils.dpToPx(value * scale);
	}
}
