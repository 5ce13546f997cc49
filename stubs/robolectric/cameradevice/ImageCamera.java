package cameradevice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device camera (android.hardware.Camera) under Robolectric, whose own camera
 * hands onPictureTaken an empty byte array. This camera takes as its picture the image file named
 * by the system property {@value #IMAGE}: the scene as a user holding the device upright sees
 * it. Like a back camera, whose sensor lies a quarter turn from the upright device, it gives the
 * scene turned a quarter to the left, scaled to the picture size the app set, as a JPEG to the
 * jpeg callback, after the shutter callback, on the looper that takes the picture (as a device
 * answers later, not inside takePicture). With no readable image, takePicture fails as a device
 * camera that cannot take a picture does. As a device's camera, it hands out copies of its settings
 * and refuses a flash mode it does not list (Robolectric's camera has no flash until a run or test
 * sets "flash-mode-values"). Everything else is Robolectric's camera.
 * Enable it with {@code @Config(shadows = ImageCamera.class)}.
 */
@Implements(Camera.class)
public class ImageCamera extends ShadowCamera {

	/** System property naming the image file the camera takes. */
	public static final String IMAGE = "pixtylin.camera.image";

	@RealObject
	private Camera camera;

	/** As a device does, each call gives a copy of the camera's settings. */
	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
				ReflectionHelpers.ClassParameter.from(Camera.class, camera));
		copy.unflatten(super.getParameters().flatten());
		return copy;
	}

	/**
	 * As a device does, refuses a flash mode the camera does not list (a camera without a flash
	 * lists none); otherwise the settings become the camera's.
	 */
	@Implementation
	@Override
	protected void setParameters(Camera.Parameters parameters) {
		String flash = parameters.getFlashMode();
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flash != null && (flashModes == null || !flashModes.contains(flash))) {
			throw new RuntimeException("setParameters failed");
		}
		super.getParameters().unflatten(parameters.flatten());
	}

	@Implementation
	@Override
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		String path = System.getProperty(IMAGE);
		Bitmap scene = null;
		try {
			byte[] file = Files.readAllBytes(Paths.get(path));
			scene = BitmapFactory.decodeByteArray(file, 0, file.length);
		} catch (IOException | RuntimeException e) {
			// no readable image: handled below
		}
		if (scene == null) {
			throw new RuntimeException("takePicture failed: no image (set -D" + IMAGE + "=<image file>)");
		}
		Camera.Size size = super.getParameters().getPictureSize();
		Matrix sensor = new Matrix();
		sensor.postRotate(-90);
		Bitmap turned = Bitmap.createBitmap(scene, 0, 0, scene.getWidth(), scene.getHeight(), sensor, true);
		Bitmap picture = Bitmap.createScaledBitmap(turned, size.width, size.height, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		final byte[] data = out.toByteArray();
		new Handler(Looper.myLooper()).post(new Runnable() {
			public void run() {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (raw != null) {
					raw.onPictureTaken(null, camera);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(data, camera);
				}
			}
		});
	}
}
