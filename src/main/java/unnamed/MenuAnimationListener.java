/*
 * Chains the menu's entrance: this listener is set on the Wi-Fi group's slide, and when that slide
 * ends it loads slide_up afresh and starts it on the hotspot group; start and repeat do nothing.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import asav.wififiletransfer.MenuActivity;
import asav.wififiletransfer.R;

/** Once the Wi-Fi group has slid down, slides the hotspot group up. */
public final class MenuAnimationListener implements Animation.AnimationListener {
	public final MenuActivity menu;

	public MenuAnimationListener(MenuActivity menu) {
		this.menu = menu;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		menu.httGroup.startAnimation(AnimationUtils.loadAnimation(menu, R.anim.slide_up));
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
