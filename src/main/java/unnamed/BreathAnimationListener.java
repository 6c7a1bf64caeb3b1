package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

/** When one breath ends, starts the other on the same view, for as long as the screen stays. */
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
	public void onAnimationEnd(Animation animation) {
		if (!activity.isFinishing()) {
			next.setAnimationListener(new BreathAnimationListener(activity, view, animation));
			view.startAnimation(next);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
