/*
 * Lays children out in a grid of equal square cells, moving to a new row when the next cell would
 * pass the right edge. The height is measured as the number of rows times the cell size.
 */
package fensano.application.nursing.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.util2.UiUtils;

// Places children row by row in square cells of itemSize dp, wrapping at the right edge.
public class FlowLayout extends LinearLayout {


  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  /**
   * Cell edge length in dp, converted with UiUtils.dpToPx both when measuring and when laying out.
   */
  private int itemSize = 40;

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int spacing = UiUtils.dpToPx(1.0);
    int size = UiUtils.dpToPx(itemSize);

    double maxWidth = r - l;

    int childCount = getChildCount();
    int offsetX = getPaddingLeft();
    int offsetY = getPaddingTop();

    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        // A row wraps when the cell would end past r - l. Hidden (GONE) children take no cell.
        if (offsetX + size > maxWidth) {
          offsetX = getPaddingLeft();
          offsetY += size;
        }
        int x = offsetX + spacing;
        int y = offsetY + spacing;
        offsetX += size;
        // The left and top edges are inset by one spacing, and the right and bottom edges sit two
        // spacings inside the cell's far edge.
        child.layout(x, y, offsetX - 2 * spacing, offsetY + size - 2 * spacing);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {

    double availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    int size = UiUtils.dpToPx(itemSize);

    int count = getChildCount();
    // At least one item per row. For example, 250 px available, 40 px cells and 13 children give 6
    // per row, ceil(13/6) = 3 rows and a height of 120 px.
    double itemsInRow = Math.max(1, (int) (availableWidth / size));
    int rowsNeeded = (int) Math.ceil(count / itemsInRow);

    int newHeight = rowsNeeded * size;
    setMeasuredDimension(widthMeasureSpec, newHeight);
  }
}
