package no.fendevel.rroneliner;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through a given centre, seen in perspective, so that at
 * 90 and -90 degrees the view stands edge-on.
 */
public class Flip3dAnimation extends Animation {

	/**
	 * Angle at the start
	 */
	private final float mFromDegrees;
	/**
	 * Angle at the end
	 */
	private final float mToDegrees;
	/**
	 * Centre of the turn, in the view's own coordinates
	 */
	private final float mCenterX;
	private final float mCenterY;
	/**
	 * Distance in pixels from the eye to the screen, which gives the turn its depth
	 */
	private static final float DEPTH = 576f;

	/**
	 * A turn about the vertical axis
	 * @param fromDegrees
	 * @param toDegrees
	 * @param centerX
	 * @param centerY
	 */
	public Flip3dAnimation(final float fromDegrees, final float toDegrees, final float centerX, final float centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation t) {
		final double angle = Math.toRadians(mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime);
		final Matrix matrix = t.getMatrix();
		// A point x from the axis moves to x cos(angle) and x sin(angle) farther from the eye; the
		// last row divides by that depth, so the far side looks smaller.
		matrix.setValues(new float[] { (float) Math.cos(angle), 0f, 0f, 0f, 1f, 0f,
				(float) Math.sin(angle) / DEPTH, 0f, 1f });
		// Turn about the centre rather than the view's left edge.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
