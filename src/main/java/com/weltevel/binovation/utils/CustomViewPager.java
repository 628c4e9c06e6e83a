/*
 * Only measurement is changed: child 0 is remeasured with no height limit, and its height is
 * handed to ViewPager as an exact spec.
 */
package com.weltevel.binovation.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * ViewPager that sets its height to the measured height of its first child.
     */
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            View view = getChildAt(0);
            if (view != null) {
                // UNSPECIFIED lets the child report its natural height instead of being clipped to
                // the pager's bounds.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // For example, a child measuring 320px makes the pager exactly 320px tall. With no
                // children, the incoming height spec is used unchanged.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        } catch (Exception e) {
            // Any exception is printed, and measuring continues with whichever height spec was set
            // at that point.
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
