/*
 * Keeps two animations alternating on one view: each end starts the other one, with a listener
 * whose next is the one just finished. The chain stops once the activity is finishing. While the
 * view is hidden, the chain waits on a layout listener until the view shows.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;

/**
 * When one breath ends, starts the other on the same view, for as long as the screen stays. A hidden
 * view takes no new breath, so it is no longer drawn; it breathes again once it shows.
 */
public final class BreathAnimationListener implements Animation.AnimationListener {
	public final Activity activity;
	public final View view;
	public final Animation next;

	public BreathAnimationListener(Activity activity, View view, Animation next) {
		this.activity = activity;
		this.view = view;
		this.next = next;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		if (activity.isFinishing()) {
			return;
		}
		if (view.isShown()) {
			// Swapping the pair here is what makes the two breaths alternate rather than one
			// repeating.
			next.setAnimationListener(new BreathAnimationListener(activity, view, animation));
			view.startAnimation(next);
		} else {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (view.isShown()) {
						// The listener is removed before re-entering, so it fires only once; the
						// re-entry checks for finishing again.
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						onAnimationEnd(animation);
					}
				}
			});
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
