package no.fendevel.rroneliner;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * This class is responsible for making the viewswap.
 * 
 */
public final class SwapViews implements Runnable {
	
	/**
	 * Flag that says if we look at first view or not. If we look at the first one, swap this view with the second, and vice versa.
	 */
	private boolean mIsFirstView;
	
	/**
	 * The oneliner layout
	 */
	RelativeLayout mOneliner;
	
	/**
	 * The info layout
	 */
	RelativeLayout mInfo;
	
	public SwapViews(boolean isFirstView, RelativeLayout oneliner, RelativeLayout info) {
		mIsFirstView = isFirstView;
		mOneliner = oneliner;
		mInfo = info;
	}

	@Override
	public void run() {
		final float centerX = mOneliner.getWidth() / 2.0f;
		final float centerY = mOneliner.getHeight() / 2.0f;
		Flip3dAnimation rotation;

		if (mIsFirstView) {
			// Each layout's children are switched along with the layout itself.
			mOneliner.setVisibility(View.GONE);
			mOneliner.findViewById(R.id.newOnelinerButton).setVisibility(View.GONE);
			mOneliner.findViewById(R.id.onelinerfield).setVisibility(View.GONE);
			
			mInfo.setVisibility(View.VISIBLE);
			mInfo.findViewById(R.id.radioresepsjonenonnet).setVisibility(View.VISIBLE);
			mInfo.findViewById(R.id.p3app).setVisibility(View.VISIBLE);
			mInfo.findViewById(R.id.p3logo).setVisibility(View.VISIBLE);
			
			mInfo.requestFocus();
			
			// The incoming info layout starts edge-on at -90 degrees and turns to face the viewer.
			// The other branch starts at 90. Together these complete the 0 to 90 and 0 to -90
			// first halves that main starts.
			rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		} else {
			mInfo.setVisibility(View.GONE);
			mInfo.findViewById(R.id.radioresepsjonenonnet).setVisibility(View.GONE);
			mInfo.findViewById(R.id.p3app).setVisibility(View.GONE);
			mInfo.findViewById(R.id.p3logo).setVisibility(View.GONE);
			
			mOneliner.setVisibility(View.VISIBLE);
			mOneliner.findViewById(R.id.newOnelinerButton).setVisibility(View.VISIBLE);
			mOneliner.findViewById(R.id.onelinerfield).setVisibility(View.VISIBLE);
			mOneliner.requestFocus();
			
			rotation = new Flip3dAnimation(90, 0, centerX, centerY);
		}

		// The turn takes 250 ms and decelerates, after main's 500 ms accelerating first half.
		// fillAfter keeps the end angle applied.
		rotation.setDuration(250);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		// The second half always runs on the layout that was just made visible.
		if (mIsFirstView) {
			mInfo.startAnimation(rotation);
		} else {
			mOneliner.startAnimation(rotation);
		}
	}
}
