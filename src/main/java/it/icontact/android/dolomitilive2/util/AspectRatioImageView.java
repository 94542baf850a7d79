/*
 * Lets the parent and the image settle the width, then sets the height from it.
 */
package it.icontact.android.dolomitilive2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height is its width times the proportion set with setProportion.
 */
public class AspectRatioImageView extends ImageView {

	private double proportion = 1.0;

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProportion(double proportion) {
		this.proportion = proportion;
		// requestLayout makes onMeasure run again with the new proportion.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Example: width 400 with proportion 0.75 gives height 300; the cast truncates, so 333 ×
		// 0.7 = 233.1 gives 233. heightMeasureSpec is not taken into account for the height.
		setMeasuredDimension(width, (int) (width * proportion));
	}
}
