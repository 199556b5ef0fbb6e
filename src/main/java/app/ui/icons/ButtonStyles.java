/*
 * Builds state-dependent backgrounds for buttons, icons and labels out of flat colored rectangles,
 * layered drawables and scaled bitmaps, and sets them on views. Most public methods build a
 * StateListDrawable with a pressed entry added before a catch-all entry, then replace the view's
 * background with it. Colors come from resources, from theme attributes resolved through UiUtils,
 * or from the caller as color ints. Some methods also recolor the view's text, and the image
 * methods share setDrawableBackground to overlay the bitmap on the pressed color.
 */
package app.ui.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.util2.UiUtils;

public class ButtonStyles {

    private static Drawable createLayerDrawable(int inner,int outline) {
        ShapeDrawable body = new ShapeDrawable(new RectShape());
        body.getPaint().setColor(inner);
        body.setPadding(UiUtils.dpToPx(2),UiUtils.dpToPx(2),UiUtils.dpToPx(2), UiUtils.dpToPx(2));
        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setColor(outline);
        // LayerDrawable insets each later layer by the padding of the layers before it, so the
        // second layer sits 2dp inside the first, and the first color shows only as a 2dp frame
        // around a fill of the second color.
        return new LayerDrawable(new Drawable[]{
                body,
                border
        });
    }

    public static StateListDrawable createStateBackground(boolean enabled, int primaryColor, int secondaryColor) {
        StateListDrawable drawable = new StateListDrawable();
        if(enabled) {
            // StateListDrawable uses the first entry whose states match, so the pressed entry must
            // be added before the empty catch-all entry; when enabled is false only the primary
            // color is ever shown.
            drawable.addState(new int[]{android.R.attr.state_pressed}, createColorDrawable(secondaryColor));
        }
        // An empty state set matches every state, so this is the fallback for all non-pressed
        // states.
        drawable.addState(new int[]{}, createColorDrawable(primaryColor));
        return drawable;
    }

    /**
     * The theme color is drawn first and the icon on top of it, so transparent areas of the icon
     * show the color; res is not used.
     */
    private static LayerDrawable createLayeredIcon(int baseColor, Drawable icon, Context context, Resources res) {
        LayerDrawable layer = new LayerDrawable(new Drawable[]{
                createColorDrawable(UiUtils.resolveThemeColor(baseColor, context)),
                icon
        });
        return layer;
    }

    private static ShapeDrawable createColorDrawable(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public static void setButtonBackground(View view, int mode) {
        Context context = view.getContext();
        Resources res = view.getResources();
        // The mode value is used as a color int twice: here as the text color and below as the
        // frame color of the normal state.
        setTextColorRecursive(view, mode);
        StateListDrawable bg = new StateListDrawable();
        Drawable pressed = createLayerDrawable(res.getColor(R.color.Color_Function_Button_Pressed), UiUtils.resolveThemeColor(R.attr.Color_Background,context));
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);

        Drawable normal = createLayerDrawable(mode, UiUtils.resolveThemeColor(R.attr.Color_Background,context));
        bg.addState(new int[]{}, normal);

        view.setBackgroundDrawable(bg);
    }

    public static void setTextColorAndBackground(View view, int mode) {
        Resources res = view.getResources();
        // Text always gets the fixed dark primary color, while mode becomes the non-pressed
        // background color.
        setTextColorRecursive(view, res.getColor(R.color.TextColor_Primary_Dark));
        setBackgroundStates(view, true ,mode, res.getColor(R.color.Color_Function_Button_Pressed));
    }

    public static void setPressedBackground(View view) {
        Context context = view.getContext();
        // A plain drawable with no states, so the pressed color is shown all the time, not only
        // while pressed.
        view.setBackgroundDrawable(createColorDrawable(UiUtils.resolveThemeColor(R.attr.Color_Button_Background_Pressed,context)));
    }

    public static void setLayeredBackground(View view, Drawable icon) {
        Context context = view.getContext();
        Resources res = view.getResources();
        StateListDrawable background = new StateListDrawable();
        // Both states wrap the same icon Drawable instance, each over a different theme color.
        background.addState(new int[]{android.R.attr.state_pressed}, createLayeredIcon(R.attr.Color_Button_Background_Pressed, icon, context, res));
        background.addState(new int[]{}, createLayeredIcon(R.attr.Color_Button_Background, icon, context, res));
        view.setBackgroundDrawable(background);
    }

    public static void applyButtonBackground(View view, boolean enabled) {
        Context context = view.getContext();
        setBackgroundStates(view, enabled, UiUtils.resolveThemeColor(R.attr.Color_Button_Background, context), UiUtils.resolveThemeColor(R.attr.Color_Button_Background_Pressed, context));
    }

    public static void applyDefaultBackground(View view) {
        applyButtonBackground(view, true);
    }

    public static void setBackgroundStates(View view, boolean enabled, int color1, int color2) {
        view.setBackgroundDrawable(createStateBackground(enabled, color1, color2));
    }

    public static void setLabel(View target, int backgroundColor, Integer textResId) {
        // Any earlier state-based background is replaced by one flat color.
        target.setBackgroundDrawable(createColorDrawable(backgroundColor));
        // A non-null textResId requires target to be a TextView, because of the cast below.
        if (textResId != null) {
            ((TextView) target).setText(textResId.intValue());
        }
    }

    public static void applyPressedBackground(View target) {
        Context context = target.getContext();
        setPressedColorBackground(target,UiUtils.resolveThemeColor(R.attr.Color_Button_Background_Pressed, context)); // pressed state
    }

    public static void setPressedColorBackground(View view, int colorInt) {
        StateListDrawable background = new StateListDrawable();
        // No catch-all entry is added, so the view draws no background unless it is pressed.
        background.addState(new int[]{android.R.attr.state_pressed}, createColorDrawable(colorInt));
        view.setBackgroundDrawable(background);
    }

    public static void setImageBackground(View view, int resource, boolean themed) {
        // A size of -1 fails the size > 0 test, so the bitmap keeps its drawable's own size.
        setSquareImageBackground(view,resource,themed,-1);
    }
    public static void setSquareImageBackground(View view, int resource, boolean themed, int size){
        BitmapDrawable layer;
        Resources res = view.getResources();
        if(themed){
            // Both branches cast to BitmapDrawable, so the resource has to resolve to a bitmap,
            // because getBitmap is needed for scaling.
            layer = (BitmapDrawable) UiUtils.getThemeDrawable(view.getContext(), resource);
        } else{
            layer = (BitmapDrawable) res.getDrawable(resource);
        }
        if(size > 0){
            // Converts dp to pixels for both sides, so a size of 32 gives a square of
            // UiUtils.dpToPx(32) pixels whatever the source's aspect ratio.
            layer = new BitmapDrawable(view.getResources(),Bitmap.createScaledBitmap(layer.getBitmap(),UiUtils.dpToPx(size),UiUtils.dpToPx(size),true));
        }
        layer.setGravity(Gravity.CENTER_VERTICAL);
        setDrawableBackground(view, layer);
    }

    public static void setSizedImageBackground(View view, int resource, boolean themed,int x,int y){
        BitmapDrawable layer;
        Resources res = view.getResources();
        if(themed){
            layer = (BitmapDrawable) UiUtils.getThemeDrawable(view.getContext(), resource);
        } else{
            layer = (BitmapDrawable) res.getDrawable(resource);
        }
        // Scaling happens only when both sides are positive; if either is zero or negative, the
        // original bitmap is kept.
        if(x > 0 && y > 0){
            layer = new BitmapDrawable(view.getResources(),Bitmap.createScaledBitmap(layer.getBitmap(),UiUtils.dpToPx(x),UiUtils.dpToPx(y),true));
        }
        layer.setGravity(Gravity.CENTER_VERTICAL);
        setDrawableBackground(view, layer);
    }

    public static void setDrawableBackground(View view, Drawable layer) {
        StateListDrawable background = new StateListDrawable();
        // The pressed state puts the theme's pressed color behind the image, while the normal
        // state shows the image alone on no color.
        LayerDrawable pressed = createLayeredIcon(R.attr.Color_Button_Background_Pressed, layer, view.getContext(), view.getResources());
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, layer);
        view.setBackgroundDrawable(background);
    }
    public static void setImageResourceBackground(ImageView view, int resId){
        view.setBackgroundDrawable(UiUtils.getThemeDrawable(view.getContext(),resId));
    }

    /**
     * Despite its name, it does not walk the whole tree: a TextView is colored directly, while for
     * a ViewGroup only the descendants with ids Button_1 and Button_2 are colored, if they are
     * TextViews; any other view is left unchanged.
     */
    private static void setTextColorRecursive(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            View child1 = view.findViewById(R.id.Button_1);
            if(child1 != null && child1 instanceof TextView){
                ((TextView) child1).setTextColor(color);
            }
            View child2 = view.findViewById(R.id.Button_2);
            if(child2 != null && child2 instanceof TextView){
                ((TextView) child2).setTextColor(color);
            }
        }
    }
}
