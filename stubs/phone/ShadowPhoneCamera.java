// Stand-in for the phone's camera device, which Robolectric does not have: a Robolectric shadow of
// android.hardware.Camera, registered for every run in src/test/resources/robolectric.properties.
// The phone has a back camera 0 and a front camera 1, and takePicture hands the jpeg callback a
// real JPEG of the Parameters' picture size, where Robolectric's own camera shadow hands byte[0].
package phone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    /**
     * Robolectric forgets every camera after each test, so the phone's are added at each open. Its
     * parameters outlive a camera, so the flash is set off at each open, as a phone opens a camera.
     */
    @Implementation
    protected static Camera open(int cameraId) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        addCameraInfo(1, front);
        Camera camera = ShadowCamera.open(cameraId);
        camera.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        return camera;
    }

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpegBytes);
        if (jpeg != null) jpeg.onPictureTaken(jpegBytes.toByteArray(), camera);
    }
}
