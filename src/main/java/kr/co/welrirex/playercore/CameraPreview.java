/*
 * Hosts a camera preview inside a centering ViewGroup and saves captured photos. setCamera stores
 * the camera and its supported preview sizes. onMeasure then picks the size closest to the view,
 * and onLayout centers the SurfaceView at that aspect. surfaceChanged or switchCamera applies
 * display orientation, preview size and picture size before starting the preview.
 * takePictureCamera writes the JPEG to DCIM, decodes it, rotates or mirrors it using EXIF, content
 * orientation, screen rotation and camera id parity, and rewrites it. mPreviewSize is shared state
 * read by parameter setup and rotate, so measuring must come first.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
	private final String TAG = "Preview";

	MTopLayout mTopLayout;
	SurfaceView mSurfaceView;
	SurfaceHolder mHolder;
	/**
	 * Stays null until setCamera runs, so onMeasure picks no preview size before a camera is
	 * attached.
	 */
	List<Camera.Size> mSupportedPreviewSizes;
	/**
	 * Chosen in onMeasure to fit the view. onLayout uses it for the aspect, setCameraPrePicSize
	 * uses it as the size target, and rotate treats width < height as portrait.
	 */
	Camera.Size mPreviewSize;
	Camera mCamera;
	/**
	 * Parity matters: even and odd ids get opposite rotation offsets in the JPEG callback, and odd
	 * ids are mirrored in rotate.
	 */
	int mCameraId;
	Activity mActivity;
	Handler orientationHandler;

	public CameraPreview(Context context, Activity activity, int camera, MTopLayout topLayout) {
		super(context);
		mActivity = activity;
		mTopLayout = topLayout;
		mCameraId = camera;
		mSurfaceView = new SurfaceView(context);
		mSurfaceView.setZOrderMediaOverlay(true);

		addView(mSurfaceView);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// deprecated surface type setting
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ULog.e("CameraPreview.java", "Preview onMeasure");
		// We purposely disregard child measurements because act as a
		// wrapper to a SurfaceView that centers the camera preview instead
		// of stretching it.

		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		ULog.e("CameraPreview.java", "Measured Size : " + width + " / " + height);

		if (mSupportedPreviewSizes != null) {
			// Recomputed on every measure pass, so the target follows the view's current size.
			mPreviewSize = getOptimalSize(mSupportedPreviewSizes, width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		ULog.e("CameraPreview.java", "Preview onLayout");
		if (changed && getChildCount() > 0) {
			final View child = getChildAt(0);

			final int width = r - l;
			final int height = b - t;

			int previewWidth = width;
			int previewHeight = height;
			if (mPreviewSize != null) {
				previewWidth = mPreviewSize.width;
				previewHeight = mPreviewSize.height;
			}
			ULog.e("CameraPreview.java", "Preview onLayout : " + l + " / " + t + " / " + r + " / " + b);
			ULog.e("CameraPreview.java", "Preview in if : " + width + " / " + height + " / " + previewWidth + " / " + previewHeight);

			// Center the child SurfaceView within the parent.
			if (width * previewHeight > height * previewWidth) {
				final int scaledChildWidth = previewWidth * height / previewHeight;
				layoutTest(child, (width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
			} else {
				final int scaledChildHeight = previewHeight * width / previewWidth;
				layoutTest(child, 0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ULog.e("CameraPreview.java", "Preview surfaceCreated");
		// The Surface has been created, tell the camera where to draw.
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException exception) {
			ULog.e(TAG, "IOException caused by setPreviewDisplay()", exception);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		ULog.e("CameraPreview.java", "Preview surfaceDestroyed");
		// Surface will be destroyed when we return, so stop the preview.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		ULog.e("CameraPreview.java", "Preview surfaceChanged");
		// Now that the size is known, set up the camera parameters and
		// begin
		// the preview.
		if (mCamera != null) {
			// Orientation and sizes are applied before startPreview. setCameraPrePicSize
			// dereferences mPreviewSize, so onMeasure must have run after setCamera before the
			// surface changes.
			setCameraDisplayOrientation(mActivity, mCameraId, mCamera, mTopLayout.getContentInfo().orientation);

			Camera.Parameters parameters = mCamera.getParameters();
			mCamera.setParameters(setCameraPrePicSize(parameters));
			ULog.e("CameraPreview.java", "camera preview size : " + mCamera.getParameters().getPreviewSize().width + " / " + mCamera.getParameters().getPreviewSize().height);
			ULog.e("CameraPreview.java", "camera picture size : " + mCamera.getParameters().getPictureSize().width + " / " + mCamera.getParameters().getPictureSize().height);

			ULog.e("CameraPreview.java", "mContentInfo orientation : " + mTopLayout.getContentInfo().orientation);

			try {
				mCamera.setPreviewDisplay(getHolder());
			} catch (IOException e) {
				ULog.e(TAG, "IOException caused by setPreviewDisplay()", e);
			}

			mCamera.startPreview();
		}
	}

	public void switchCamera(Camera camera, int w, int h) {
		ULog.e("CameraPreview.java", "Preview switchCamera");
		// Now that the size is known, set up the camera parameters and
		// begin
		// the preview.
		setCamera(camera, w, h);

		if (mCamera != null) {
			setCameraDisplayOrientation(mActivity, mCameraId, camera, mTopLayout.getContentInfo().orientation);

			Camera.Parameters parameters = mCamera.getParameters();
			mCamera.setParameters(setCameraPrePicSize(parameters));
			ULog.e("CameraPreview.java", "camera preview size : " + mCamera.getParameters().getPreviewSize().width + " / " + mCamera.getParameters().getPreviewSize().height);
			ULog.e("CameraPreview.java", "camera picture size : " + mCamera.getParameters().getPictureSize().width + " / " + mCamera.getParameters().getPictureSize().height);

			ULog.e("CameraPreview.java", "mContentInfo orientation : " + mTopLayout.getContentInfo().orientation);

			try {
				camera.setPreviewDisplay(getHolder());
			} catch (IOException e) {
				ULog.e(TAG, "IOException caused by setPreviewDisplay()", e);
			}

			mCamera.startPreview();
		}
	}

	public SurfaceHolder getHolder() {
		return mHolder;
	}

	/**
	 * Sizes with either side over 2048 are skipped. Sizes with exactly the target ratio win by
	 * closest height, then closest width. If none match exactly, the fallback is the closest
	 * ratio, then height, then width. For a 1280x720 target, 1920x1080 and 1280x720 both match,
	 * and 1280x720 wins with a height difference of 0 against 360. A null list gives null.
	 */
	private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {

		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		Camera.Size tempSize = null;
		double tempRatio = 0;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			// sizes above 2048 are not considered
			if (size.width <= 2048 && size.height <= 2048) {
				// Ratios are compared with == on doubles, so a size counts as an exact match only
				// when its division yields the identical double.
				if (targetRatio == ratio) {
					if (optimalSize == null) {
						optimalSize = size;
					} else if (Math.abs(targetHeight - optimalSize.height) == Math.abs(targetHeight - size.height)) {
						if (Math.abs(w - optimalSize.width) > Math.abs(w - size.width)) {
							optimalSize = size;
						}
					} else if (Math.abs(targetHeight - optimalSize.height) > Math.abs(targetHeight - size.height)) {
						optimalSize = size;
					}
				} else {
					// A tempRatio of 0 means no fallback has been seen yet; the first non-matching
					// size always takes that slot.
					if (tempRatio == 0) {
						tempRatio = ratio;
						tempSize = size;
					} else if (Math.abs(tempRatio - targetRatio) == Math.abs(ratio - targetRatio)) {
						if (Math.abs(targetHeight - tempSize.height) == Math.abs(targetHeight - size.height)) {
							if (Math.abs(w - tempSize.width) > Math.abs(w - size.width)) {
								tempRatio = ratio;
								tempSize = size;
							}
						} else if (Math.abs(targetHeight - tempSize.height) > Math.abs(targetHeight - size.height)) {
							tempRatio = ratio;
							tempSize = size;
						}
					} else if (Math.abs(tempRatio - targetRatio) > Math.abs(ratio - targetRatio)) {
						tempRatio = ratio;
						tempSize = size;
					}
				}
			}

			if (optimalSize != null)
				ULog.e("CameraPreview.java", "optimalSize Size in getOptimalSize : " + optimalSize.width + " / " + optimalSize.height);
			if (tempSize != null)
				ULog.e("CameraPreview.java", "tempSize Size in getOptimalSize : " + tempSize.width + " / " + tempSize.height);

		}

		// Exact ratio matches take priority; the closest-ratio candidate is used only when no
		// exact match exists.
		if (optimalSize == null)
			optimalSize = tempSize;

		ULog.e("CameraPreview.java", "Last optimalSize in getOptimalSize : " + optimalSize.width + " / " + optimalSize.height);

		return optimalSize;
	}

	public void setCamera(Camera camera) {
		setCamera(camera, 0, 0);
	}

	public void setCamera(Camera camera, int w, int h) {
		ULog.e("CameraPreview.java", "setCamera");
		// A null camera is stored but leaves the previous supported size list in place.
		mCamera = camera;
		if (mCamera != null) {
			mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
			// The one-argument setter passes 0 x 0, which keeps the camera's own first size.
			if (w > 0 && h > 0) {
				mSupportedPreviewSizes.get(0).width = w;
				mSupportedPreviewSizes.get(0).height = h;
			}
			for (int i = 0; i < mSupportedPreviewSizes.size(); i++) {
				ULog.e("CameraPreview.java", "CameraSupported Size " + i + " : " + mSupportedPreviewSizes.get(i).width + " / " + mSupportedPreviewSizes.get(i).height);
			}
		}
	}

	public void takePictureCamera(int cameraID) {

		// Stored before shooting so the JPEG callback and rotate see the id of the camera taking
		// the picture.
		mCameraId = cameraID;
		
		// Read once at shutter time and reused later by the callback, so rotating the screen
		// afterwards does not change the result.
		final int screenOrientation = mTopLayout.mActivity.getWindowManager().getDefaultDisplay().getRotation();
		ULog.e("takePictureCamera", "Start : " + mTopLayout.getContentInfo().orientation + ":" + getResources().getConfiguration().orientation + ":" + screenOrientation);

		Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

			@Override
			public void onShutter() {
			}
		};

		Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] _data, Camera _camera) {
			}
		};

		Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] _data, Camera _camera) {

				String nowTime = DateFormat.format("yyyyMMddHHmmss", System.currentTimeMillis()).toString();
				// Named by a timestamp to the second under the public DCIM directory. Two captures
				// in the same second map to the same file, and the later one overwrites it.
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraCapture_" + nowTime + ".jpg");
				byte[] fixedExifData = null;

				try {
					try (FileOutputStream outStream = new FileOutputStream(file)) {
						// The camera's JPEG is saved first so it can be decoded from a path and
						// ExifInterface can read its orientation tag.
						outStream.write(_data);
					}

					String imagePath = file.getPath();
					Bitmap image = null;

					try {
						image = BitmapFactory.decodeFile(imagePath);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						System.gc();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// After an out-of-memory decode, this retries at one quarter of the width
						// and height, so the saved photo comes out smaller.
						options.inSampleSize = 4;

						image = BitmapFactory.decodeFile(imagePath, options);
					}

					ExifInterface exif = new ExifInterface(imagePath);
					int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					int exifDegree = 0;
					ULog.e("CameraPreview.java", "CameraID : " + mCameraId);
					// If content orientation is 1, even camera ids add 90 and odd ids subtract 90.
					// Otherwise, screen rotation 90 keeps the EXIF angle and 270 adds 180. Any
					// other rotation leaves 0, so rotate does not turn the picture. For example,
					// EXIF ROTATE_90 with orientation 1 on camera 1 gives 90 - 90 = 0.
					if (mTopLayout.getContentInfo().orientation == 1) {
						if (mCameraId % 2 == 0) {
							exifDegree = exifOrientationToDegrees(exifOrientation) + 90;
						} else {
							exifDegree = exifOrientationToDegrees(exifOrientation) - 90;
						}
					} else if (screenOrientation == Surface.ROTATION_90) {
						if (mCameraId % 2 == 0) {
							exifDegree = exifOrientationToDegrees(exifOrientation);
						} else {
							exifDegree = exifOrientationToDegrees(exifOrientation);
						}
					} else if (screenOrientation == Surface.ROTATION_270) {
						if (mCameraId % 2 == 0) {
							exifDegree = exifOrientationToDegrees(exifOrientation)+180;
						} else {
							exifDegree = exifOrientationToDegrees(exifOrientation)+180;
						}
					}
					
					// Re-encoding the Bitmap at quality 100 writes no EXIF orientation, so the
					// pixels themselves must carry the corrected rotation.
					image = rotate(image, exifDegree);
				    ByteArrayOutputStream stream = new ByteArrayOutputStream();
				    image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				    fixedExifData = stream.toByteArray();

				} catch (Exception e) {
					e.printStackTrace();

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				// If anything above failed, fixedExifData is still null. The NullPointerException
				// comes before the file is reopened, so the raw photo stays and photoSetFileName is
				// skipped.
				try {
					Objects.requireNonNull(fixedExifData);
					try (FileOutputStream outStream = new FileOutputStream(file)) {
						outStream.write(fixedExifData);
					}

					ULog.e("CameraPreview.java", file.getPath());
					CoreLib.photoSetFileName(file.getPath());

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// Runs whether or not the rewrite succeeded. The media scan broadcast lets the
				// gallery index the file.
				mTopLayout.disableCameara();
				mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			}
		};

		// The callbacks fire as shutter, raw, then jpeg; the first two do nothing here. mCamera
		// must already be set.
		mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);

	}
/**
 * Maps EXIF orientation tags to clockwise degrees; flips, transposes and unknown values all give
 * 0.
 */
public int exifOrientationToDegrees(int exifOrientation)
    {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            return 90;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            return 270;
        }
        return 0;
    }
	
	
	 /**
	  * Returns a bitmap turned by angle and, for odd camera ids, mirrored. Each step replaces and
	  * recycles the previous bitmap when a new one is produced. A null source skips the rotation,
	  * but mirroring still needs a non-null source. Both steps read mPreviewSize.
	  */
	 public Bitmap rotate(Bitmap source, int angle) {
	        Matrix matrix;
	        Bitmap converted;
	        // rotate the Bitmap only when there is an angle and a picture
	        if (angle != 0 && source != null) {
	            matrix = new Matrix();
	            // A portrait preview adds 180 to the requested angle.
	            if(mPreviewSize.width < mPreviewSize.height){
	            	matrix.setRotate(angle + 180, (float) source.getWidth() / 2,
	                        (float) source.getHeight() / 2);
	            }else{
	            	matrix.setRotate(angle, (float) source.getWidth() / 2,
	                        (float) source.getHeight() / 2);
	            }

	            try {
	                converted = Bitmap.createBitmap(source, 0, 0,
	                        source.getWidth(), source.getHeight(), matrix, true);
	                // createBitmap can return the source itself; only a distinct bitmap allows the
	                // old one to be recycled.
	                if (source != converted) {
	                    source.recycle();
	                    source = converted;
	                }
	            } catch (OutOfMemoryError ex) {
	                // keep the unrotated picture
	            }
	        }
	        ULog.e("CameraPreview.java", "CameraID in rotate() : " + mCameraId);
	        // odd camera ids get a mirrored picture
	        if (mCameraId % 2 != 0) {
	            matrix = new Matrix();
	            // The mirror axis follows the preview orientation: a vertical flip when portrait,
	            // a horizontal flip when landscape.
	            if(mPreviewSize.width < mPreviewSize.height){
		            matrix.setScale(1, -1);
	            }else{
		            matrix.setScale(-1, 1);

	            }
	            
	            // On out-of-memory the unmirrored bitmap from the previous step is returned.
	            try {
	                converted = Bitmap.createBitmap(source, 0, 0,
	                        source.getWidth(), source.getHeight(), matrix, true);
	                if (source != converted) {
	                    source.recycle();
	                    source = converted;
	                }
	            } catch (OutOfMemoryError e) {
	            }
	        }
	        return source;
	    }
	
	public void setCameraViewOrientation(Activity activity, int orientation) {
		setCameraDisplayOrientation(activity, mCameraId, mCamera, orientation);
	}

	/**
	 * Converts the display rotation to degrees and combines it with the sensor's mounting angle.
	 * Front cameras add the two, then negate to offset mirroring; back cameras subtract. A back
	 * sensor at 90 with the screen at 0 gives 90. A front sensor at 270 with the screen at 90
	 * gives (270+90)%360 = 0, negated to 0. Before Gingerbread only the orientation argument
	 * counts: 0 gives 0 and 1 gives 90.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera, int orientation) {
		int orientationresult = 0;
		Camera.CameraInfo info = null;

		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;

		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;

		case Surface.ROTATION_90:
			degrees = 90;
			break;

		case Surface.ROTATION_180:
			degrees = 180;
			break;

		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
			if (orientation == 0) {
				degrees = 0;
			} else if (orientation == 1) {
				degrees = 90;
			}
			orientationresult = (degrees + 360) % 360;

		} else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				orientationresult = (info.orientation + degrees) % 360;
				orientationresult = (360 - orientationresult) % 360; // compensate the mirror
			} else { // back-facing
				orientationresult = (info.orientation - degrees + 360) % 360;

			}
			ULog.e("CameraPreview.java", "infoOrientaion : " + info.orientation);
		}

		ULog.e("CameraPreview.java", "orientation : " + orientation + ":" + cameraId);
		ULog.e("CameraPreview.java", "setDisplayOrientation : " + orientationresult);
		ULog.e("CameraPreview.java", "rotation : " + rotation);
		ULog.e("CameraPreview.java", "gegrees : " + degrees);
		ULog.e("CameraPreview.java", "camera : " + camera.toString());
		setDisplayOrientation(camera, orientationresult);
	}

	/**
	 * Picks the preview and picture sizes nearest mPreviewSize from the camera's own lists, so the
	 * view-chosen size is only a target. In portrait it also sets the JPEG rotation to 90.
	 * mPreviewSize must be non-null, and each lookup must find a size of at most 2048 on both
	 * sides.
	 */
	private Camera.Parameters setCameraPrePicSize(Camera.Parameters parameters) {
		List<Camera.Size> ps = parameters.getSupportedPreviewSizes();

		ULog.e("CameraPreview.java", "mPreviewSize : " + mPreviewSize.width + " / " + mPreviewSize.height);
		Camera.Size previewResult = getOptimalSize(ps, mPreviewSize.width, mPreviewSize.height);
		parameters.setPreviewSize(previewResult.width, previewResult.height);
		for (int i = 0; i < ps.size(); i++) {
			Log.d("CameraPreview.java", "preview size : " + ps.get(i).width + " / " + ps.get(i).height);
		}

		ps = parameters.getSupportedPictureSizes();

		ULog.e("CameraPreview.java", "mPreviewSize : " + mPreviewSize.width + " / " + mPreviewSize.height);
		Camera.Size result = getOptimalSize(ps, mPreviewSize.width, mPreviewSize.height);
		parameters.setPictureSize(result.width, result.height);
		for (int i = 0; i < ps.size(); i++) {
			Log.d("CameraPreview.java", "picture size : " + ps.get(i).width + " / " + ps.get(i).height);
		}
		
		if(mPreviewSize.width < mPreviewSize.height){
			parameters.setRotation(90);
		}

		return parameters;
	}

	/**
	 * Reduces the picture size to its lowest ratio by dividing out shared factors, then applies
	 * the first supported preview size with the same reduced ratio. For 1920x1080, dividing by 2
	 * three times, then 3, then 5 leaves 16x9. The loop stops once either side is below the
	 * divisor.
	 */
	private Camera.Parameters setSize(Camera.Parameters parameters) {
		Log.d("<<picture>>", "W:" + parameters.getPictureSize().width + "H:" + parameters.getPictureSize().height);
		Log.d("<<preview>>", "W:" + parameters.getPreviewSize().width + "H:" + parameters.getPreviewSize().height);

		int tempWidth = parameters.getPictureSize().width;
		int tempHeight = parameters.getPictureSize().height;

		int picSum = 0;
		int picSum2 = 0;

		int soin = 2;

		while (true) {

			// If the two sides never share a factor, picSum and picSum2 stay 0.
			if (tempWidth >= soin && tempHeight >= soin) {
				int Result = tempWidth % soin;
				int Result2 = tempHeight % soin;

				if (Result == 0 && Result2 == 0) {
					picSum = tempWidth / soin;
					picSum2 = tempHeight / soin;

					tempWidth = picSum;
					tempHeight = picSum2;
					continue;
				}

				soin++;
			} else {
				break;
			}

		}

		List<Camera.Size> preList = parameters.getSupportedPreviewSizes();

		for (Camera.Size temp : preList) {

			tempWidth = temp.width;
			tempHeight = temp.height;

			int preSum = 0;
			int preSum2 = 0;

			soin = 2;

			while (true) {
				if (tempWidth >= soin && tempHeight >= soin) {
					int Result = tempWidth % soin;
					int Result2 = tempHeight % soin;

					if (Result == 0 && Result2 == 0) {
						preSum = tempWidth / soin;
						preSum2 = tempHeight / soin;

						tempWidth = preSum;
						tempHeight = preSum2;
						continue;
					}

					soin++;
				} else {
					break;
				}
			}

			// The first preview size with an equal reduced ratio is chosen; if none matches, the
			// preview size is left unchanged.
			if (picSum == preSum && picSum2 == preSum2) {
				parameters.setPreviewSize(temp.width, temp.height);
				break;
			}
		}

		return parameters;
	}

	/**
	 * Calls Camera.setDisplayOrientation through reflection. Any failure to find or invoke it is
	 * printed and otherwise ignored, leaving the display rotation as it was.
	 */
	protected static void setDisplayOrientation(Camera camera, int angle) {
		Method downPolymorphic;
		try {
			downPolymorphic = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[] { angle });
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Logs this view's bounds and the child's target rectangle, then lays the child out at that
	 * rectangle.
	 */
	public void layoutTest(View v, int l, int t, int r, int b) {
		ULog.e("CameraPreview.java", "previewSizeCheck : " + getLeft() + " / " + getTop() + " / " + getWidth() + " / " + getHeight());
		ULog.e("CameraPreview.java", "layoutTest: " + l + " / " + t + " / " + r + " / " + b);
		v.layout(l, t, r, b);
	}

}
