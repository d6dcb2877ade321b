/*
 * These Robolectric tests build a CameraPreview inside an MTopLayout for portrait content on
 * shadow cameras. They check how the preview is laid out and its orientation, how it switches
 * camera, how a picture is saved and turned, and how the helpers pick a size, map EXIF orientation
 * and rotate or mirror a bitmap. setUp registers a back camera 0 with sensor orientation 90 and a
 * front camera 1 with 270, and every expected display orientation comes from those two values.
 * ShadowCaptureCamera lets a test choose the bytes that takePicture returns.
 */
package kr.co.welrirex.playercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
    Activity activity;
    CameraPreview preview;
    Camera camera;

    static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        // Camera 1 faces front, which is the case where the orientation is added and the image
        // mirrored.
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The camera infos are static in ShadowCamera and would stay registered for the next test.
        ShadowCamera.clearCameraInfo();
    }

    /** As the app does: the preview in a portrait content's top layout, on camera 0, and the surface made. */
    void showPreview() {
        // ContentInfo(1) is portrait, so the landscape preview size is laid out with its sides
        // swapped.
        MTopLayout topLayout = new MTopLayout(activity, new ContentInfo(1));
        activity.setContentView(topLayout);
        preview = new CameraPreview(activity, activity, 0, topLayout);
        topLayout.addView(preview);
        camera = Camera.open(0);
        preview.setCamera(camera, 300, 400);
        // Runs the posted layout passes, so the surface view has a size before the surface
        // callbacks are called.
        ShadowLooper.idleMainLooper();
        SurfaceView surfaceView = (SurfaceView) preview.getChildAt(0);
        // Robolectric creates no real surface, so each callback registered on the surface view's
        // holder gets the created and changed calls that the system would make.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        }
    }

    /** Laid out keeping the preview's ratio, then oriented, sized and previewing. */
    @Test
    public void previewIsLaidOutAndStarted() {
        showPreview();
        View surface = preview.getChildAt(0);
        // A delta of 4 allows rounding: width to height is about 3:4, the 640x480 preview turned
        // upright.
        assertEquals(3 * surface.getHeight(), 4 * surface.getWidth(), 4);
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        // With the back sensor at 90 and the display at rotation 0, (90 - 0 + 360) % 360 gives 90.
        assertEquals(90, shadow.getDisplayOrientation());
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);

        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        preview.setCameraViewOrientation(activity, 1);
        // At rotation 90 the back camera gives (90 - 90 + 360) % 360 = 0.
        assertEquals(0, shadow.getDisplayOrientation());
        preview.surfaceDestroyed(preview.getHolder());
        assertFalse(shadow.isPreviewing());
    }

    /** With the camera alone, its own sizes stay, so the preview is laid out and sized. */
    @Test
    public void previewWithTheCameraAloneKeepsItsSizes() {
        MTopLayout topLayout = new MTopLayout(activity, new ContentInfo(1));
        activity.setContentView(topLayout);
        preview = new CameraPreview(activity, activity, 0, topLayout);
        topLayout.addView(preview);
        // The one-argument setCamera is given no width or height, yet mPreviewSize is still chosen
        // from the camera's sizes.
        preview.setCamera(Camera.open(0));
        ShadowLooper.idleMainLooper();
        assertEquals(640, preview.mPreviewSize.width);
    }

    /** The preview restarts on the other camera. */
    @Test
    public void switchCameraPreviewsOnTheOtherCamera() {
        showPreview();
        // The old camera is stopped and released before switchCamera, as a camera must be before
        // it is opened again.
        camera.stopPreview();
        camera.release();
        Camera front = Camera.open(1);
        preview.switchCamera(front, 300, 400);
        assertTrue(shadowOf(front).isPreviewing());
        // The front camera previews on the same holder, so the surface is reused and not made
        // again.
        assertEquals(preview.getHolder(), shadowOf(front).getPreviewDisplay());
        assertEquals(640, front.getParameters().getPreviewSize().width);
    }

    /** The photo is saved turned, the app is told its path, the camera closes. */
    @Test
    @Config(shadows = ShadowCaptureCamera.class)
    public void takePictureSavesTheTurnedPhoto() {
        final List<String> saved = new ArrayList<String>();
        CoreLib.setListener(new CoreLib.Listener() {
            public void onAudioPlayed(int id) { }
            public void onAudioResumed(int id) { }
            public void onAudioPaused(int id) { }
            public void onAudioStopped(int id) { }
            public void onPhotoSaved(String fileName) { saved.add(fileName); }
        });
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Bytes that do not decode now give no bitmap, so the first capture takes the path where
        // decoding fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowCaptureCamera.setJpeg("not a photo".getBytes());
        showPreview();
        preview.takePictureCamera(0);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // Even a photo that cannot be decoded is written with its raw bytes and passed to the
        // media scanner, but the listener is not told.
        assertEquals("not a photo".length(), new File(scan.getData().getPath()).length());
        assertTrue(saved.isEmpty());

        ShadowCaptureCamera.setJpeg(jpeg.toByteArray());
        // A second showPreview builds a new preview and camera, because the first capture closed
        // the camera.
        showPreview();

        preview.takePictureCamera(0);

        CoreLib.setListener(null);
        assertEquals(1, saved.size());
        // The path passed to onPhotoSaved names the saved file in DCIM.
        File photo = new File(saved.get(0));
        assertEquals(dcim, photo.getParentFile());
        // The name is CameraCapture_ followed by 14 digits and .jpg.
        assertTrue(photo.getName().matches("CameraCapture_\\d{14}\\.jpg"));
        Bitmap image = BitmapFactory.decodeFile(photo.getPath());
        // The 40x20 capture is saved as 20x40: a quarter turn for the back sensor's 90 degrees.
        assertEquals(20, image.getWidth());
        assertEquals(40, image.getHeight());
        // After saving, the camera is released and the preview is removed from the top layout.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(preview.getParent());
        scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    /** getOptimalSize: an exact ratio first, by the closest height; else the closest ratio; none over 2048. */
    @Test
    public void optimalSizeRules() throws Exception {
        camera = Camera.open(0);
        preview = new CameraPreview(activity, activity, 0, null);
        // getOptimalSize is private, so the test calls it through reflection.
        Method optimal = CameraPreview.class.getDeclaredMethod("getOptimalSize", List.class, int.class, int.class);
        optimal.setAccessible(true);
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(1080, 1920), camera.new Size(300, 400),
                camera.new Size(600, 800), camera.new Size(1536, 2048 + 1));
        // The target 480x640 has ratio 3:4; 300x400 and 600x800 match it, and 1536x2049 is over
        // 2048. The height 800 is 160 from 640, closer than 400, which is 240 away.
        Camera.Size exact = (Camera.Size) optimal.invoke(preview, sizes, 480, 640);
        assertEquals(camera.new Size(600, 800), exact);
        sizes = Arrays.asList(camera.new Size(1280, 720), camera.new Size(1920, 1080), camera.new Size(4000, 3000));
        // No size matches 1080:1920 exactly, and 4000x3000 is over 2048; the expected answer is
        // 1920x1080, not 1280x720.
        Camera.Size closest = (Camera.Size) optimal.invoke(preview, sizes, 1080, 1920);
        assertEquals(camera.new Size(1920, 1080), closest);
    }

    /** setCameraDisplayOrientation: the back camera subtracts the rotation, the front adds it and mirrors. */
    @Test
    public void displayOrientationOfBackAndFront() {
        camera = Camera.open(0);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // The orientation comes from the info for id 0, the back camera: (90 - 270 + 360) % 360 =
        // 180.
        CameraPreview.setCameraDisplayOrientation(activity, 0, camera, 1);
        assertEquals(180, shadowOf(camera).getDisplayOrientation());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Front id 1 at rotation 90: (270 + 90) % 360 = 0, then mirrored as (360 - 0) % 360 = 0.
        CameraPreview.setCameraDisplayOrientation(activity, 1, camera, 1);
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
    }

    @Test
    public void exifOrientationToDegreesRules() {
        preview = new CameraPreview(activity, activity, 0, null);
        // Only the three rotate tags map to degrees.
        assertEquals(90, preview.exifOrientationToDegrees(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(180, preview.exifOrientationToDegrees(ExifInterface.ORIENTATION_ROTATE_180));
        assertEquals(270, preview.exifOrientationToDegrees(ExifInterface.ORIENTATION_ROTATE_270));
        // A flip, or an undefined tag, counts as no rotation.
        assertEquals(0, preview.exifOrientationToDegrees(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
        assertEquals(0, preview.exifOrientationToDegrees(ExifInterface.ORIENTATION_UNDEFINED));
    }

    /** rotate mirrors odd camera ids: across for a landscape preview, upside down for a portrait one. */
    @Test
    public void rotateMirrorsOddCameras() {
        camera = Camera.open(0);
        preview = new CameraPreview(activity, activity, 1, null);
        // Only mPreviewSize's shape counts: here it is wider than tall, the landscape case.
        preview.mPreviewSize = camera.new Size(640, 480);
        Bitmap across = preview.rotate(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 0);
        // ShadowBitmap describes the matrix it was made with, so a scale of -1 on x shows the
        // image mirrored across.
        assertTrue(shadowOf(across).getDescription().contains("scale=-1.0 1.0"));
        preview.mPreviewSize = camera.new Size(480, 640);
        Bitmap upsideDown = preview.rotate(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 0);
        assertTrue(shadowOf(upsideDown).getDescription().contains("scale=1.0 -1.0"));
        // An even camera id is not mirrored, so no scale appears in the description.
        preview.mCameraId = 0;
        Bitmap plain = preview.rotate(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 0);
        assertFalse(shadowOf(plain).getDescription().contains("scale"));
    }
}
