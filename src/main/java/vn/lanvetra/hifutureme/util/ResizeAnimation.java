/*
 * Animates a view's layout height, from the height it had when the animation was built to a target
 * height, by setting the layout params on each frame and asking for layout.
 */
package vn.lanvetra.hifutureme.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view's height from its height at creation to targetHeight.
 */
public class ResizeAnimation extends Animation {
    private View view;
    private int startHeight;
    private int targetHeight;

    public ResizeAnimation(View view, int targetHeight) {
        this.view = view;
        this.startHeight = view.getHeight();
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A linear blend: start 100, target 300 and interpolatedTime 0.25 give 100 + 200 × 0.25 =
        // 150. The cast drops any fraction.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
