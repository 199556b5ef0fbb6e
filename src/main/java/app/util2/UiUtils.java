/*
 * Static helpers for Android UI code: theme tinting of buttons, filling list date cells and widget
 * views, and building list rows for entries. They also map entry types and categories to labels,
 * color keys and default colors, and provide platform version checks, dp-to-pixel conversion, heap
 * figures and bulk show/hide of views. Most lookups read resources through MyApplication's
 * application context, while theme and selection state come from the ThemeManager, ThemeColors and
 * SelectionManager singletons. createEntryView picks neighbours from the list, chooses a builder
 * method by entry kind and can bind a difference view to the next entry of the same type.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import app.activity.BaseActivity;
import app.adapter.ItemViewHolder;
import app.data.FoodEntry;
import app.data.PumpingEntry;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.NoteEntry;
import app.entry.RunningEntry;
import app.settings.SettingsManager;
import app.datahandler.DataManager;
import app.ui.ThemeColors;
import app.ui.factory.CompositeViewFactory;
import app.ui.factory.ListItemBuilder;
import app.ui.icons.ButtonStyles;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import selection.SelectionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UiUtils {

	/**
	 * Shared formatters for the month abbreviation and four-digit year shown in date cells. They
	 * use the default locale in effect when the class loads.
	 */
	private static SimpleDateFormat monthFormat=new SimpleDateFormat("MMM");
	private static SimpleDateFormat yearFormat=new SimpleDateFormat("yyyy");
	private static final AtomicInteger idSequence = new AtomicInteger (1);
	
	/**
	 * One mebibyte, 1024 * 1024 = 1048576 bytes, used to turn Runtime byte counts into MB.
	 */
	private static float bytesPerMb=1024*1024;
	
	/**
	 * Concatenates the digits "1", sequenceId and currentId and parses the result, e.g. sequenceId
	 * 3 and currentId 42 give "1342", so 1342. A result beyond int range or a negative part makes
	 * parseInt throw NumberFormatException.
	 */
	public static int buildId(int sequenceId, long currentId) {
		return Integer.parseInt("1" + sequenceId + currentId);
	}

    /**
     * For a custom color, colorId is a theme attribute resolved against the view's context;
     * otherwise it is a color resource. hasWatcher is passed on as disableColoring, so true forces
     * the background to take the color.
     */
    public static void setThemedBackground(View button, Resources resources, int colorId, boolean isCustomColor, boolean hasWatcher) {
        int color;
        if (isCustomColor) {
            color = resolveThemeColor(colorId, button.getContext());
        } else {
            color = resources.getColor(colorId);
        }
        applyThemeTint(button, resources, color, isCustomColor, hasWatcher, true);
    }

    /**
     * Decides from the global button style whether the color goes to the background, to the text,
     * to both, or to neither.
     */
    public static void applyThemeTint(View button, Resources resources, int color, boolean isFramed, boolean disableColoring, boolean hasFunctionText) {

        // The style is read on every call, so a style change applies to the next tint.
        int buttonStyle = ThemeManager.getInstance().getButtonStyle();

        boolean colorBackground = false;
        // The background takes the color when coloring is forced or the style is the default style
        // or styleTwo.
        if (disableColoring || buttonStyle == SettingsManager.defaultStyle || buttonStyle == SettingsManager.styleTwo) {
            colorBackground = true;
        }

        boolean colorText = false;
        // The text takes the color for the default and uncolored styles. For example,
        // uncoloredStyle without forcing takes the text-only branch, which passes the fixed
        // function-button color instead of color.
        if (buttonStyle == SettingsManager.defaultStyle || buttonStyle == SettingsManager.uncoloredStyle) {
            colorText = true;
        }

        if (colorText && colorBackground) {
            ButtonStyles.setTextColorAndBackground(button, color);
        } else if (colorText) {
            ButtonStyles.setTextColorAndBackground(button, resources.getColor(R.color.Color_Function_Button));
        } else if (colorBackground) {
            ButtonStyles.setButtonBackground(button, color);
        } else {
            ButtonStyles.setButtonBackground(button, resources.getColor(R.color.Color_Function_Button));
        }
    }

    /**
     * Returns silently when the activity lacks the view; otherwise tints it with the theme color
     * for type, without forcing background coloring.
     */
    public static void setTypeTextColor(BaseActivity activity, int id, EntryType type) {
        TextView typeButton = (TextView) activity.findViewById(id);
        if (typeButton == null) {
            return;
        }

        ThemeColors colors = ThemeColors.getInstance();
        int color = colors.getColor(type);
        applyThemeTint(typeButton, activity.getResources(), color, false, false, true);
    }

    /**
     * Fills a date cell with the month and year text and an icon labelled with the day of month
     * and tinted by month. It also shows the current profile's age at that date and, when
     * selection is enabled, wires the selection toggle.
     */
    public static void bindDateCell(Entry entry, Date date, View view, boolean hasSelection) {

        TextView monthText = (TextView) view.findViewById(R.id.DateTextViewMonth);
        monthText.setText(monthFormat.format(date));
        TextView yearText = (TextView) view.findViewById(R.id.DateTextViewYear);
        yearText.setText(yearFormat.format(date));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        ImageView imageView = (ImageView) view.findViewById(R.id.Icon);
        // Calendar.MONTH is zero-based, matching the 0 to 11 cases of getMonthColor.
        RecordIconFactory.setSingleLabel(true, imageView, Integer.toString(calendar.get(Calendar.DATE)), getMonthColor(view.getResources(), calendar.get(Calendar.MONTH)));

        TextView ageView = (TextView) view.findViewById(R.id.AgeView);
        long currentId = SessionManager.getInstance().getCurrentProfileId();
        NoteEntry profile = null;
        // A profile id of -1 or less means there is no current profile. The age view is hidden
        // then, and also when the profile has no date.
        if (currentId > -1) {
            profile = DataManager.getInstance().getProfileManager().findProfile(currentId);
        }
        if (profile == null || profile.getDate() == null) {
            ageView.setVisibility(View.GONE);
        } else {
            AgeCalculator ageCalculator = new AgeCalculator();
            ageView.setText(ageCalculator.formatAgeBetween(profile.getDate(), date));
        }

        // selection
        if (entry != null && hasSelection) {
            final ImageView selectedImage = (ImageView) view.findViewById(R.id.SelectedIcon);
            RecordIconFactory.setPlaceholderBackground(selectedImage);
            // A selected entry shows the selected icon in place of the day icon. Both icons get a
            // click listener that toggles selection of this entry.
            if (SelectionManager.getInstance().isSelected(entry)) {
                imageView.setVisibility(View.GONE);
                selectedImage.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                selectedImage.setVisibility(View.GONE);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectionManager.getInstance().toggleSelection(entry);
                }
            });
            selectedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectionManager.getInstance().toggleSelection(entry);
                }
            });
        }
    }

    /**
     * Fills a widget's profile name and image, using the notification icon's bitmap when the
     * profile has none; that drawable must be a BitmapDrawable for the cast to succeed.
     */
    public static void updateWidgetProfile(RemoteViews views, Context context, NoteEntry profile) {
        views.setTextViewText(R.id.ProfileName, profile.getName());

        Bitmap bitmap = profile.getImage();
        if (bitmap == null) {
            bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.icon_nursing_notification)).getBitmap();
        }
        views.setImageViewBitmap(R.id.ProfileImageView, bitmap);

        // The age text is set only on Nougat or newer, and it is empty when the profile has no
        // date.
        if (isNougatOrNewer()) {
            String age = "";
            if (profile.getDate() != null) {
                AgeCalculator ageCalculator = new AgeCalculator();
                age = ageCalculator.formatAgeBetween(profile.getDate(), new Date());
            }
            views.setTextViewText(R.id.Age, age);
        }
    }

    /**
     * A null entry or null start time stands in as the current time. Only DAY_OF_YEAR is compared,
     * so the year takes no part: 5 January of two different years compares equal.
     */
    public static boolean isSameDay(CompositeEntry entry1, CompositeEntry entry2) {
        Date date1 = new Date();
        if (entry1 != null && entry1.getStartTime() != null) {
            date1 = entry1.getStartTime();
        }

        Date date2 = new Date();
        if (entry2 != null && entry2.getStartTime() != null) {
            date2 = entry2.getStartTime();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(date2);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);
        return day1 == day2;
    }

    /**
     * Resolves the attribute with references followed and returns the raw data word, which for a
     * color attribute is the ARGB value. An unresolved attribute leaves the TypedValue's default
     * of 0.
     */
    public static int resolveThemeColor(int attribute, Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attribute, typedValue, true);
        int color = typedValue.data;
        return color;
    }

    /**
     * Maps a zero-based month to its color; values outside 0 to 11 fall back to the month-0 color.
     */
    private static int getMonthColor(Resources resources, int month) {
        switch (month) {
            case 0:
                return resources.getColor(R.color.Color_Month_0);
            case 1:
                return resources.getColor(R.color.Color_Month_1);
            case 2:
                return resources.getColor(R.color.Color_Month_2);
            case 3:
                return resources.getColor(R.color.Color_Month_3);
            case 4:
                return resources.getColor(R.color.Color_Month_4);
            case 5:
                return resources.getColor(R.color.Color_Month_5);
            case 6:
                return resources.getColor(R.color.Color_Month_6);
            case 7:
                return resources.getColor(R.color.Color_Month_7);
            case 8:
                return resources.getColor(R.color.Color_Month_8);
            case 9:
                return resources.getColor(R.color.Color_Month_9);
            case 10:
                return resources.getColor(R.color.Color_Month_10);
            case 11:
                return resources.getColor(R.color.Color_Month_11);
        }
        return resources.getColor(R.color.Color_Month_0);
    }

    /**
     * Returns the settings key for a type's color, or an empty string for types without one.
     */
    public static String getTypeKey(EntryType type) {
        String colorKey = "";
        if (type == EntryType.Nursing_Left) {
            colorKey = SettingsManager.nursingLeftColorKey;
        } else if (type == EntryType.Nursing_Right) {
            colorKey = SettingsManager.nursingRightColorKey;
        } else if (type == EntryType.Feeding_Food) {
            colorKey = SettingsManager.feedingColorKey;
        } else if (type == EntryType.Pumping_Left) {
            colorKey = SettingsManager.pumpingLeftColorKey;
        } else if (type == EntryType.Pumping_Right) {
            colorKey = SettingsManager.pumpingRightColorKey;
        } else if (type == EntryType.Pumping_Both) {
            colorKey = SettingsManager.pumpingBothColorKey;
        } else if (type == EntryType.Sleeping) {
            colorKey = SettingsManager.sleepingColorKey;
        } else if (type == EntryType.Crying) {
            colorKey = SettingsManager.cryingColorKey;
        } else if (type == EntryType.Feeding_Water) {
            colorKey = SettingsManager.feedingWaterColorKey;
        } else if (type == EntryType.Feeding_Formula) {
            colorKey = SettingsManager.feedingFormulaColorKey;
        } else if (type == EntryType.Feeding_Mothermilk) {
            colorKey = SettingsManager.feedingMothermilkColorKey;
        }
        return colorKey;
    }

    /**
     * Only when item itself has the type or is a running composite does this scan forward from
     * index + 1, returning the first child that also matches. For example, with matches at 0 and 2
     * and a non-match at 1, index 0 returns the child at 2. Returns null when nothing matches or
     * when item itself does not match.
     */
    private static Entry findNextSameType(List<CompositeEntry> children, Entry item, int index, EntryType type) {
        if (item.hasType(type) || item.getType() == EntryType.CompositeRunning) {
            for (int i = index + 1; i < children.size(); i++) {
                Entry successor = children.get(i);
                if (successor.hasType(type) || successor.getType() == EntryType.CompositeRunning) {
                    return successor;
                }
            }
        }
        return null;
    }

    public static void bindTypeSwitch(BaseActivity activity, final Entry entry, final EntryType type, final EntryType otherType) {
        RadioGroup typeGroup = (RadioGroup)activity.findViewById(R.id.TypeGroup);
        // The listener is cleared before the initial check, so checking the button from the entry
        // does not call setType back.
        typeGroup.setOnCheckedChangeListener(null);
        final RadioButton leftButton = (RadioButton) activity.findViewById(R.id.Left);
        RadioButton rightButton = (RadioButton) activity.findViewById(R.id.Right);
        // If the entry's type is neither type nor otherType, no button is checked here.
        if (entry.getType() == type) {
            leftButton.setChecked(true);
        } else if (entry.getType() == otherType) {
            rightButton.setChecked(true);
        }

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any check other than the left button sets otherType.
                if (checkedId == leftButton.getId()) {
                    entry.setType(type);
                } else {
                    entry.setType(otherType);
                }
            }
        });
    }

    /**
     * Builds the list row for items[position]. The Boolean flags are unboxed, so they must not be
     * null.
     */
    public static ItemViewHolder createEntryView(ListItemBuilder builder, List<CompositeEntry> items, CompositeEntry listParent, int position, ViewGroup parent, boolean showSiblingViews, String leftDiffText, String rightDiffText,
                                                 EntryType forType, Boolean showDiffViews, Boolean showSameDay, Boolean showRecordIcon
    ) {

        CompositeEntry item = items.get(position);

        CompositeEntry nextItem = null;
        // The next item is looked up only when difference views are shown and position is not the
        // last index.
        if (showDiffViews && position < items.size() - 1) {
            nextItem = items.get(position + 1);
        }

        CompositeEntry prevItem = null;
        if (position > 0) {
            prevItem = items.get(position - 1);
        }

        ItemViewHolder holder = null;
        // Running composites are rendered from their source entry, with the builder method chosen
        // by the source's class, and get the overlay background.
        if (item.getType() == EntryType.CompositeRunning) {
            app.data.Entry runningEntry = ((RunningEntry) item).getSource();
            if (runningEntry instanceof FoodEntry) {
                FoodEntry eatingEntry = (FoodEntry) runningEntry;
                holder = builder.createGeneralItem(parent, nextItem, leftDiffText, rightDiffText, item.getStartTime(), eatingEntry.getSide(), eatingEntry.getDescription()
                        , eatingEntry.getName(), eatingEntry.getQuantity());
            } else if (runningEntry instanceof PumpingEntry) {
                // This branch needs builder to be a CompositeViewFactory, otherwise the cast
                // throws ClassCastException.
                holder = ((CompositeViewFactory)builder).createPumpingItem(parent, nextItem, (PumpingEntry) runningEntry);
            } else {
                holder = builder.createGeneralItem(parent, nextItem, leftDiffText, rightDiffText,
                        runningEntry.getStartTime(), runningEntry.getSide(), "", "", 0.0);
            }
            holder.getRootView().setBackgroundColor(ThemeColors.getInstance().getOverlayColor());
        } else {
            boolean isFirstItem = position == 0;
            boolean isLastItem = position == items.size() - 1;

            // At position 0 prevItem is null, which isSameDay treats as now, so the hint shows
            // unless the first item's day-of-year equals today's.
            boolean showHint = showSameDay && !isSameDay(item, prevItem);
            boolean disableRecordIcon = showRecordIcon && !item.isEditable();

            holder = builder.createGroupItem(parent, item, nextItem, listParent, showSiblingViews, isFirstItem, isLastItem, showHint, disableRecordIcon);
            // The difference view is bound only for non-editable items with a requested type. It
            // links to the next item of that type, or to null when there is none.
            if (showDiffViews && forType != null && !item.isEditable()) {
                Entry successor = findNextSameType(items, item, position, forType);
                builder.bindDiffView(holder.getRootView(), item, successor, listParent, isFirstItem, isLastItem, R.id.OuterDiffViewSumLeft);
            }
        }
        return holder;
    }

    /**
     * Returns the label for a category, or an empty string for categories not listed.
     */
    public static String getActivityName(EntryCategory category) {
        Resources resources = MyApplication.getAppContext().getResources();
        String name = "";
        if (category == EntryCategory.Food) {
            name = resources.getString(R.string.label_addon_nursing_feeding);
        } else if (category == EntryCategory.Pumping) {
            name = resources.getString(R.string.label_pumping);
        } else if (category == EntryCategory.Sleeping) {
            name = resources.getString(R.string.label_addon_sleeping);
        } else if (category == EntryCategory.Event) {
            name = resources.getString(R.string.label_addon_event);
        } else if (category == EntryCategory.Measurement) {
            name = resources.getString(R.string.label_addon_measurement);
        }
        return name;
    }
	

	public static boolean isKitKatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

    public static boolean isLollipopOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns 0 on Lollipop or newer and 2 on older releases.
     */
    public static int getLayoutMode() {
        int layoutMode;
        if (isLollipopOrNewer()) {
            layoutMode = 0;
        } else {
            layoutMode = 2;
        }
        return layoutMode;
    }

    public static boolean isNougatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Stays 2 when there are more than two profiles. With two or fewer, it drops to 1 on Lollipop
     * or newer and stays 2 before it: three profiles give 2, and one profile on Lollipop gives 1.
     */
    public static int getColumnCount() {
        int columnCount = 2;
        java.util.Collection<NoteEntry> profiles = DataManager.getInstance().getProfiles();
        if (profiles.size() > columnCount) {
            columnCount = 2;
        } else if (UiUtils.isLollipopOrNewer()) {
            columnCount = 1;
        }
        return columnCount;
    }

    public static Drawable getThemeDrawable(Context context, int attributeId) {
        int[] attributeIds = new int[]{attributeId};
        Resources.Theme theme = context.getTheme();
        TypedArray array = theme.obtainStyledAttributes(attributeIds);
        Drawable draw = array.getDrawable(0);
        // The TypedArray is recycled after reading index 0 and must not be used afterwards.
        array.recycle();
        return draw;
    }

    /**
     * Takes the first character of the label; unmapped types get " " from getTypeLabel, so their
     * initial is a space.
     */
    public static String getTypeInitial(EntryType type) {
        return getTypeLabel(type).substring(0, 1);
    }

    /**
     * Nursing and pumping left share label_left, and their right types share label_right. Any
     * other type, Pumping_Both included, keeps the " " default.
     */
    public static String getTypeLabel(EntryType type) {
        String label = " ";

        Resources resources = MyApplication.getAppContext().getResources();
        if (type == EntryType.Nursing_Left) {
            label = resources.getString(R.string.label_left);
        } else if (type == EntryType.Nursing_Right) {
            label = resources.getString(R.string.label_right);
        } else if (type == EntryType.Feeding_Food) {
            label = resources.getString(R.string.label_food);
        } else if (type == EntryType.Pumping_Left) {
            label = resources.getString(R.string.label_left);
        } else if (type == EntryType.Pumping_Right) {
            label = resources.getString(R.string.label_right);
        } else if (type == EntryType.Sleeping) {
            label = resources.getString(R.string.label_sleeping);
        } else if (type == EntryType.Crying) {
            label = resources.getString(R.string.label_crying);
        } else if (type == EntryType.Feeding_Water) {
            label = resources.getString(R.string.label_water);
        } else if (type == EntryType.Feeding_Formula) {
            label = resources.getString(R.string.label_formula);
        } else if (type == EntryType.Feeding_Mothermilk) {
            label = resources.getString(R.string.label_mothermilk);
        }
        return label;
    }

    /**
     * Starts from the function-button color, which types without their own default keep.
     */
    public static int getDefaultColor(EntryType type) {
        Resources resources = MyApplication.getAppContext().getResources();
        int color = resources.getColor(R.color.Color_Function_Button);
        if (type == EntryType.Nursing_Left) {
            color = resources.getColor(R.color.Color_Default_Nursing_Left);
        } else if (type == EntryType.Nursing_Right) {
            color = resources.getColor(R.color.Color_Default_Nursing_Right);
        } else if (type == EntryType.Feeding_Food) {
            color = resources.getColor(R.color.Color_Default_Feeding_Food);
        } else if (type == EntryType.Feeding_Formula) {
            color = resources.getColor(R.color.Color_Default_Feeding_Formula);
        } else if (type == EntryType.Feeding_Mothermilk) {
            color = resources.getColor(R.color.Color_Default_Feeding_Mothermilk);
        } else if (type == EntryType.Feeding_Water) {
            color = resources.getColor(R.color.Color_Default_Feeding_Water);
        } else if (type == EntryType.Pumping_Left) {
            color = resources.getColor(R.color.Color_Default_Pumping_Left);
        } else if (type == EntryType.Pumping_Right) {
            color = resources.getColor(R.color.Color_Default_Pumping_Right);
        } else if (type == EntryType.Pumping_Both) {
            color = resources.getColor(R.color.Color_Default_Pumping_Both);
        } else if (type == EntryType.Sleeping) {
            color = resources.getColor(R.color.Color_Default_Sleeping);
        } else if (type == EntryType.Crying) {
            color = resources.getColor(R.color.Color_Default_Crying);
        }
        return color;
    }

    /**
     * Multiplies by display density and truncates toward zero, e.g. 10 dp at density 2.625 is
     * 26.25, giving 26.
     */
    public static int dpToPx(double dp) {
        float density = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Ids with no matching view are skipped, then the rest are hidden.
     */
    public static void hideViewIds(BaseActivity activity, int... ids) {
        List<View> views = new ArrayList<View>();
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (view != null) {
                views.add(view);
            }
        }
        hideViews(views);
    }

    public static float getMaxMemoryMb() {
        // The heap's byte ceiling in MB, e.g. 268435456 bytes give 256.
        float maxMemoryMb = Runtime.getRuntime().maxMemory() / bytesPerMb;
        return maxMemoryMb;
    }

    public static float getFreeMemoryMb() {
        // Subtracts the heap currently allocated by the runtime (totalMemory) from the maximum,
        // e.g. a maximum of 256 and a total of 64 give 192.
        float freeMemoryMb = Runtime.getRuntime().totalMemory() / bytesPerMb;
        float result = getMaxMemoryMb() - freeMemoryMb;
        return result;
    }

    public static boolean isMemoryAvailable() {
        // True only when that figure exceeds 40 MB.
        boolean result = getFreeMemoryMb() > 40;
        return result;
    }

    /**
     * These show/hide helpers skip null entries in the list or array.
     */
    public static void showViews(List<View> views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void hideViews(List<View> views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void hideViewArray(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void showViewArray(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
