// Stand-in for the Baijiayun player SDK (not served here): the view a player draws video on. It
// renders nothing; it keeps a 16:9 box when asked to.
package com.baijiayun.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.videoplayer.render.AspectRatio;

public class BJYPlayerView extends FrameLayout {
    private AspectRatio aspectRatio = AspectRatio.AspectRatio_16_9;

    public BJYPlayerView(Context context) {
        super(context);
    }

    public BJYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /** @param renderType 0 SurfaceView, 1 TextureView; the stand-in draws nothing, so both are alike */
    public void setRenderType(int renderType) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == AspectRatio.AspectRatio_16_9
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
