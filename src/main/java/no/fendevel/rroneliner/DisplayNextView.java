package no.fendevel.rroneliner;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * This class is responsible for swapping the views and start the second half of
 * the animation.
 * 
 */
public final class DisplayNextView implements Animation.AnimationListener {

	/**
	 * which view we currently look at
	 */
	private boolean mIsFirstView;
	/**
	 * Main layout
	 */
	RelativeLayout mOneliner;
	/**
	 * Info layout
	 */
	RelativeLayout mInfo;
	
	/**
	 * Animation listener
	 * @param isFirstView
	 * @param oneliner
	 * @param info
	 */
	public DisplayNextView(final boolean isFirstView, RelativeLayout oneliner, RelativeLayout info) {
		mIsFirstView = isFirstView;
		mOneliner = oneliner;
		mInfo = info;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting to the layout's queue runs the swap as a separate step after this animation has
		// finished. The flag is the one captured when the listener was built, before main flipped
		// its own.
		mOneliner.post(new SwapViews(mIsFirstView, mOneliner, mInfo));
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

}
