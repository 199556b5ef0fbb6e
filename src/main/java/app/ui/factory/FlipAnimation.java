/*
 * Animates a flip between two views around the Y axis over 300 ms, turning about the view's
 * centre. At the halfway point the front view is hidden and the back view shown, and the angle is
 * shifted by 180 so the new view turns in face-on. reverse swaps the views and the turning
 * direction.
 */
package app.ui.factory;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;

    private View frontView;
    private View backView;

    private float pivotX;
    private float pivotY;

    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        frontView = fromView;
        backView = toView;

        setDuration(300);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Call this before the animation starts; it only ever clears forward and never sets it back.
     */
    public void reverse() {
        forward = false;
        View switchView = backView;
        backView = frontView;
        frontView = switchView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float centerX = pivotX;
        float centerY = pivotY;
        Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // The PI factors cancel, leaving interpolatedTime * 180: 0.25 gives 45, and 0.75 gives 135
        // - 180 = -45.
        float degrees = (float) (java.lang.Math.PI * interpolatedTime * 180 / java.lang.Math.PI);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            frontView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        }

        if (forward)
            degrees = -degrees; //determines direction of rotation when flip begins

        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-centerX, -centerY);

        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division: a width of 101 puts the pivot at 50.
        pivotX = width / 2;
        pivotY = height / 2;

        camera = new Camera();
    }
}
