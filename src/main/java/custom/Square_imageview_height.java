/*
 * Mirrors Square_imageview: the parent measures normally, then the measured height replaces the
 * width, so a fixed or matched height alone decides the view's size.
 */
package custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as it is high.
 */
public class Square_imageview_height extends ImageView {

    public Square_imageview_height(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}
