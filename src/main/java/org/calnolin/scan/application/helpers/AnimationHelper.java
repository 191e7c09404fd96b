/*
 * Animates a view's height between zero and its content height so that it slides open or shut. On
 * each frame it changes the view's layout height and asks for a new layout. Both animations scale
 * their duration with the height in density-independent pixels, so taller views take longer.
 */
package org.calnolin.scan.application.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class AnimationHelper {

    /**
     * A custom expand animation
     */
    public static void expand(final View view) {

        // Measures at the parent's exact width with no height limit, so the measured height is the
        // full content height. The parent must already be laid out, or its width is zero.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(),
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The height is zeroed before the view becomes visible, so the view does not show at full
        // size before the first frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                // On the last frame the height goes back to WRAP_CONTENT, so later content changes
                // still resize the view. Before that it scales: a target of 200 at time 0.5 gives
                // 100.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup
                        .LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is 2.5 ms per dp. For example, 200 px at density 2 is 100 dp, which gives
        // 250 ms.
        animation
                .setDuration((long) (targetHeight / view.getContext().getResources()
                .getDisplayMetrics().density * 2.5));
        view.startAnimation(animation);
    }

    /**
     * A custom collapse animation
     */
    public static void collapse(final View view) {
        // Uses the last measured height, so the view must already have been laid out.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                // The last frame hides the view with GONE and leaves its layout height at the
                // previous frame's value. expand resets that height to zero before it runs.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = (int) (initialHeight - initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Runs at 5 ms per dp, so it takes twice as long as expand for the same height.
        animation
                .setDuration((long) (initialHeight
                        / view.getContext().getResources().getDisplayMetrics().density * 5));
        view.startAnimation(animation);
    }
}
