package kr.co.welrirex.playercore;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device, for tests only: Robolectric's ShadowCamera, whose takePicture
 * hands the JPEG callback the bytes set here instead of an empty array.
 */
@Implements(Camera.class)
public class ShadowCaptureCamera extends ShadowCamera {

    private static byte[] jpeg = new byte[0];

    @RealObject
    private Camera camera;

    public static void setJpeg(byte[] data) {
        jpeg = data;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpegCallback != null) {
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }
}
