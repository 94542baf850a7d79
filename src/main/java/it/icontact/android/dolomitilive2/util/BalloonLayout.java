/*
 * A LinearLayout that draws itself as a white, black-outlined rounded speech bubble with a
 * triangular tip centered at its bottom edge. Both constructors add tipHeight to the bottom
 * padding so the children sit above the tip. onMeasure then adds tipHeight again to the measured
 * height. dispatchDraw paints the bubble body, the tip and a line over the join between them, then
 * draws the children on top.
 */
package it.icontact.android.dolomitilive2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BalloonLayout extends LinearLayout {

/**
 * Half the width of the tip's base, in pixels. The static fields are shared by every instance, and
 * changing tipHeight after construction does not alter padding already applied.
 */
public static int tipWidth = 15;
public static int tipHeight = 30;

public BalloonLayout(Context context) {
    super(context);

    // Leave room vertically for the speech balloon tip
    this.setPadding(
            getPaddingLeft(), 
            getPaddingTop(), 
            getPaddingRight(), 
            getPaddingBottom() + tipHeight);
}

public BalloonLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

 // Leave room vertically for the speech balloon tip
    this.setPadding(
            getPaddingLeft(), 
            getPaddingTop(), 
            getPaddingRight(), 
            getPaddingBottom() + tipHeight);

    
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // The measured height from super already includes the extra bottom padding added in the
    // constructor.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();

    // Size includes height of speech balloon tip
    this.setMeasuredDimension(measuredWidth, tipHeight + measuredHeight);
}

@Override
protected void dispatchDraw(Canvas canvas) {

    Paint transparentPaint = new Paint();
    transparentPaint.setARGB(0, 0, 0, 0);

    Paint contentPaint = new Paint();
    contentPaint.setARGB(255, 255, 255, 255);

    Paint borderPaint = new Paint();
    borderPaint.setARGB(255, 0, 0, 0);
    borderPaint.setStyle(Paint.Style.STROKE);

    // Make the background (around the popup) transparent
    RectF panelRect = new RectF();
    panelRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    canvas.drawRoundRect(panelRect, 5, 5, transparentPaint);

    RectF baloonRect = new RectF();
    baloonRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight() - tipHeight);
    canvas.drawRoundRect(baloonRect, 10, 10, contentPaint);
    canvas.drawRoundRect(baloonRect, 10, 10, borderPaint);

    // Draw the balloon tip
    Path baloonTip = new Path();
    // For example, with a width of 200 the tip's base runs from x 85 to x 115 at the bottom of the
    // body, and its point is at (100, full height).
    baloonTip.moveTo((getMeasuredWidth() / 2) - tipWidth, getMeasuredHeight() - tipHeight);
    baloonTip.lineTo(getMeasuredWidth() / 2, getMeasuredHeight());
    baloonTip.lineTo((getMeasuredWidth() / 2) + tipWidth, getMeasuredHeight() - tipHeight);
    canvas.drawPath(baloonTip, contentPaint);
    canvas.drawPath(baloonTip, borderPaint);

    // Mask the end of the border on the balloon
    Path base = new Path();
    base.moveTo((getMeasuredWidth() / 2) - tipWidth, getMeasuredHeight() - tipHeight);
    base.lineTo((getMeasuredWidth() / 2) + tipWidth, getMeasuredHeight() - tipHeight);
    canvas.drawPath(base, contentPaint);

    // Children are drawn last, so they appear above the bubble.
    super.dispatchDraw(canvas);
  }

}
