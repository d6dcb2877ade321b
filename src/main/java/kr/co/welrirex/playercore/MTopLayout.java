package kr.co.welrirex.playercore;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * The player's top layout. It holds the content's views, the camera preview among them.
 */
public class MTopLayout extends FrameLayout {

    Activity mActivity;
    ContentInfo mContentInfo;

    public MTopLayout(Activity activity, ContentInfo contentInfo) {
        super(activity);
        mActivity = activity;
        mContentInfo = contentInfo;
    }

    public ContentInfo getContentInfo() {
        return mContentInfo;
    }

    /**
     * Closes the camera of the CameraPreview child and removes that child.
     */
    public void disableCameara() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CameraPreview) {
                CameraPreview preview = (CameraPreview) getChildAt(i);
                preview.mCamera.stopPreview();
                preview.mCamera.release();
                // surfaceDestroyed then touches no released camera
                preview.setCamera(null);
                removeView(preview);
                return;
            }
        }
    }
}
