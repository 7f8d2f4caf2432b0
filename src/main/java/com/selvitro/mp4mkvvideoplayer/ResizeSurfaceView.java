package com.selvitro.mp4mkvvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/** The video's surface, sized by the screen-size mode and the zoom. */
public class ResizeSurfaceView extends SurfaceView {
    private int mZoom = 100;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fit Screen: the largest of the video's shape inside the area; Crop: the smallest over it. */
    public void adjustSize(int width, int height, int videoWidth, int videoHeight, String mode) {
        // A size of zero or less would divide by zero; the surface then keeps its old size.
        if (videoWidth <= 0 || videoHeight <= 0) return;
        float scaleX = (float) width / videoWidth, scaleY = (float) height / videoHeight;
        if (!"Stretch".equals(mode))
            scaleX = scaleY = "Crop".equals(mode) ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The zoom applies after the mode: at 110% a 1280 wide fit gives 1408.
        lp.width = Math.round(videoWidth * scaleX * mZoom / 100);
        lp.height = Math.round(videoHeight * scaleY * mZoom / 100);
        setLayoutParams(lp);
    }

    public void zoomVideo(int width, int height, int videoWidth, int videoHeight, String mode, String dir) {
        // Steps of 10 points, held within 50 to 200.
        mZoom = Math.max(50, Math.min(200, mZoom + ("in".equals(dir) ? 10 : -10)));
        adjustSize(width, height, videoWidth, videoHeight, mode);
    }

    public int getZoomPercentage() {
        return mZoom;
    }
}
