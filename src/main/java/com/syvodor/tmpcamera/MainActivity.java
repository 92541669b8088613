/*
 * Shows a live preview from the legacy android.hardware.Camera API on a SurfaceView, takes a JPEG,
 * and then offers a bottom sheet to keep, share, send to the gallery or drop the shot. onCreate
 * asks for the camera and then the storage permission, and next() wires up all views only once a
 * permission has been granted. A capture stores the raw bytes in the static imageData. The keep
 * path then decodes them, scales them to the chosen quality, rotates them by rotationResult and
 * writes a file on a worker thread. Many fields are static because static helpers such as
 * saveImageFileToShareOneFast and setLastImg reach the views, preferences and picture through
 * them.
 */
package com.syvodor.tmpcamera;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Static so that the static saveImageFileToShareOneFast can hide the sheet; it is assigned in
     * next().
     */
    static BottomSheetBehavior bottomSheetBehavior;
    /**
     * Maps file name to absolute path for every picture kept with the OK button during this
     * process; it is filled from a worker thread in saveImageFileAndOk.
     */
    public static HashMap<String, String> nowNewFiles = new HashMap<>();
    /**
     * Both request codes are handled the same way in onRequestPermissionsResult: a grant of either
     * runs next().
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 641357684;
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 134654843;
    /**
     * Pixels per dp, computed in next(); it stays 1 until then.
     */
    public static float dpTOpx = 1;
    /**
     * Label picked in the quality spinner; while it is null, changeToSettings returns the decoded
     * picture unscaled.
     */
    public static String quality = null;
    AutoDelete autoDelete;
    Camera mCamera;
    ImageView imageView12;
    Drawable flash_off,flash_on;
    /**
     * Static so the choice outlives each camera instance; openCamera applies it again to every
     * newly opened camera.
     */
    static boolean isFlashLight = false;
    private Runnable cancel_new_file_run = new Runnable() {
        @Override
        public void run() {
            new File(QuickEctions.filePath).delete();
        }
    };
    Runnable saveImageFile = new Runnable() {
        @Override
        public void run() {
            saveImageFileDo();
        }
    };
    /**
     * Runs on the thread started by the OK button, so decoding and writing happen off the UI
     * thread. The name and path that saveImageFileDo registered in quickEctions go into
     * nowNewFiles. Only the view updates are posted back to the UI thread.
     */
    Runnable saveImageFileAndOk = new Runnable() {
        @Override
        public void run() {
            saveImageFileDo();
            nowNewFiles.put(quickEctions.getFileName(),quickEctions.getFilePath());
            runOnUiThread(() -> {
                btncapture.setVisibility(View.VISIBLE);
                setLastImg(QuickEctions.filePath);
                updateLastImg(QuickEctions.filePath);
            });
        }
    };
    /**
     * One-time setup, called once permission is in place. The order matters: preferences must
     * exist before getLastImg, and the save folders must be set before AutoDelete is built. The
     * camera must be open before the quality list reads its parameters.
     */
    public void next() {
        // Assigns the static sharedPreferences and editor in one step, so setLastImg and
        // getLastImg work only after this line.
        editor = (sharedPreferences = getSharedPreferences("App", MODE_PRIVATE)).edit();
        lastImgStr = getLastImg();
        ServerLinks.defaultSaveFolder= Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName()+"/images/";
        ServerLinks.tmpShareSave= Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName()+"/tmp_share_images/";
        autoDelete = new AutoDelete(MainActivity.this);
        AutoDelete.updateKeepDate();
        dpTOpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,getResources().getDisplayMetrics());
        // The "fs" flag defaults to true, so the welcome screen opens on the first run only; the
        // flag is committed before the activity starts.
        if(sharedPreferences.getBoolean("fs",true))
        {
            editor.putBoolean("fs",false);
            editor.commit();
            startActivity(new Intent(MainActivity.this,HelloNewUser.class));
        }
        // The set is read on the UI thread and handed to the cleanup thread; checkGlobal runs only
        // when a set has been stored.
        Set<String> stringSet = sharedPreferences.getStringSet("dfg", null);
        new Thread(() -> {
            autoDelete.checkLocal();
            if(stringSet!=null)
            autoDelete.checkGlobal(stringSet);
        }).start();
        btncapture = findViewById(R.id.btncapture);
        mSurfaceView = findViewById(R.id.surfaceView);
        // The quality list below reads mCamera's supported sizes, so the camera has to be opened
        // before that loop.
        openCamera();
        btncapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture button hides until a bottom-sheet choice restores it, which keeps a
                // second takePicture from starting while one is pending.
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                }else {
                    btncapture.setVisibility(View.GONE);
                    mCamera.takePicture(null, null, mPictureCallback);
                }
            }
        });
        // The sheet is not draggable and skips the collapsed state, so it is either hidden or
        // expanded. The callback enables the four buttons only in the expanded state, so taps
        // while it slides do nothing.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_new_file));
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        {
            Button tmp_save_to_galery = findViewById(R.id.tmp_save_to_galery);
            Button share_new_file = findViewById(R.id.share_new_file);
            Button cancle_new_file = findViewById(R.id.cancle_new_file);
            Button ok_new_file = findViewById(R.id.ok_new_file);
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_HIDDEN:
                            tmp_save_to_galery.setEnabled(false);
                            share_new_file.setEnabled(false);
                            cancle_new_file.setEnabled(false);
                            ok_new_file.setEnabled(false);
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED:
                            tmp_save_to_galery.setEnabled(true);
                            share_new_file.setEnabled(true);
                            cancle_new_file.setEnabled(true);
                            ok_new_file.setEnabled(true);
                            break;
                    }
                }
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            quickEctions = new QuickEctions(this);
            quickEctions.shareOneFast(share_new_file,true);
            // takePicture stops the preview, so each sheet action reopens the camera to get a live
            // preview back.
            cancle_new_file.setOnClickListener(v -> {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                openCamera();
                btncapture.setVisibility(View.VISIBLE);
            });
            // The capture button is not shown here; saveImageFileAndOk shows it on the UI thread
            // after the file is written.
            ok_new_file.setOnClickListener(v -> {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                new Thread(saveImageFileAndOk).start();
                openCamera();
            });
            tmp_save_to_galery.setOnClickListener(v -> {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                TmpGalerySave.saveImageFileToGalleryTAMP_one(MainActivity.this);
                openCamera();
            });
        }
        findViewById(R.id.inAppGalery).setOnClickListener(view -> {
            startActivity(new Intent(MainActivity.this,InAppGalery.class));
        });
        imageView4 = findViewById(R.id.imageView4);
        updateLastImg(lastImgStr);
        // Flips between camera ids 0 and 1 and reopens, which also recomputes the orientation for
        // the new camera.
        findViewById(R.id.imageView3).setOnClickListener(v -> {
            if(cameraId==0)
                cameraId=1;
            else cameraId=0;
            openCamera();
        });
        flash_off = ContextCompat.getDrawable(this, R.drawable.ic_round_flash_off_24);
        flash_on = ContextCompat.getDrawable(this, R.drawable.ic_round_flash_on_24);
        imageView12 = findViewById(R.id.imageView12);
        // Without a flash unit the toggle is hidden, so turnOnFlash is reached only through a
        // stored isFlashLight.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            findViewById(R.id.flash_light).setVisibility(View.GONE);
        findViewById(R.id.flash_light).setOnClickListener(v -> {
            // The compound XOR flips the flag and yields the new value, so a false flag becomes
            // true and turns the flash on.
            if(isFlashLight^=true)
                turnOnFlash();
            else turnOffFlash();
        });

        // picture sizes are matched by their pixel count
        ArrayList<String> qualityLS = new ArrayList<>();
        for (Camera.Size s : mCamera.getParameters().getSupportedPictureSizes())
        {
            // Every size whose pixel count matches no case is left out. Two sizes that share a
            // label add that label twice.
            switch (s.width*s.height)
            {
                case 172800:
                case 230400:
                    qualityLS.add(getText(R.string.very_low).toString());
                break;
                case 307200:
                case 409920:
                    qualityLS.add(getText(R.string.sd).toString());
                    break;
                case 921600:
                    qualityLS.add(getText(R.string.hd).toString());
                    break;
                case 2457600:
                    qualityLS.add(getText(R.string.fullhd).toString());
                    break;
                case 8294400:
                    qualityLS.add(getText(R.string.fourk).toString());
                    break;
            }
        }
        Spinner s = findViewById(R.id.spinner2);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,qualityLS);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(arrayAdapter);
        // Only the chosen label is stored; it is read when a picture is decoded, so a change takes
        // effect on the next save.
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                quality = (String) s.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        RecyclerView cameraModes = findViewById(R.id.cameraModes);
        cameraModes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        cameraModes.setAdapter(new AdapterCameraModes(this));
        findViewById(R.id.constraintLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,SettingsActivity.class));
            }
        });
    }
    /**
     * The camera permission is asked first, and storage only once the camera is granted. next()
     * runs here only when both are already held; otherwise onRequestPermissionsResult starts it
     * after a grant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
        }else if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_CODE);
        }else
        next();

    }
    /**
     * Picks a target width from the label prefix and then recomputes height from the source's
     * aspect ratio, so the picture is never stretched. For a 4000×3000 source and an "HD" label: k
     * = 0.75, width 1280, height 960. A "4K" label or a null label returns the source as it is.
     */
    private static Bitmap changeToSettings(Bitmap source)
    {
        if(quality!=null)
            if(!quality.startsWith("4K")) {
                if(quality.startsWith("360"))
                {
                    width = 640;
                    height = 360;
                }else if(quality.startsWith("SD"))
                {
                    width = 720;
                    height = 480;
                }else if(quality.startsWith("HD"))
                {
                    width = 1280;
                    height = 720;
                }else if(quality.startsWith("Full HD"))
                {
                    width = 1920;
                    height = 1080;
                }
                float k = (float) source.getHeight() / source.getWidth();
                // The assignment stores the computed height in the static field, replacing the
                // value set in the branch above.
                source = Bitmap.createScaledBitmap(source, width, height = (int) (width * k), false);
            }
        return source;
    }
    /**
     * The guard covers calls made after onPause has released the camera; the icon follows the mode
     * that was set.
     */
    private void turnOnFlash() {
        if(mCamera==null)return;
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        mCamera.setParameters(p);
        imageView12.setForeground(flash_on);
    }
    private void turnOffFlash() {
        if(mCamera==null)return;
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(p);
        imageView12.setForeground(flash_off);
    }
    /**
     * Static and shared by every call of changeToSettings; a label that matches no prefix keeps
     * the previous width.
     */
    public static int width,height;
    SurfaceHolder mSurfaceHolder;
    SurfaceView mSurfaceView;
    boolean mPreviewRunning;
    int cameraId = 0;
    /**
     * JPEG bytes of the latest capture; every save or share path decodes them again, so the same
     * shot can be written more than once.
     */
    protected static byte[] imageData;
    static ImageView btncapture;
    static ImageView imageView4;
    static String lastImgStr;
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    /**
     * Leaves the thumbnail unchanged when the path is empty or the file no longer decodes.
     */
    static void updateLastImg(String path)
    {
        if(!path.equals("")) {
            Bitmap bitmapLastImg = BitmapFactory.decodeFile(path);
            if (bitmapLastImg != null) imageView4.setImageBitmap(bitmapLastImg);
        }
    }
    /**
     * Angle applied to saved pictures; it is 90 until setCameraDisplayOrientation computes it for
     * the open camera.
     */
    static int rotationResult = 90;
    static Matrix matrix= new Matrix();
    static QuickEctions quickEctions;
    /**
     * commit writes synchronously, so the stored path is up to date before the thumbnail is
     * refreshed.
     */
    static void setLastImg(String v)
    {
        lastImgStr = v;
        editor.putString("lastImg",v);
        editor.commit();
    }
    String getLastImg()
    {
        return sharedPreferences.getString("lastImg","");
    }
    /**
     * Runs once the JPEG is ready; it keeps the bytes and expands the sheet, which enables its
     * buttons.
     */
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            imageData = data;
            btncapture.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens here only once next() has found the views.
        if (mCamera==null && mSurfaceView!=null)
            openCamera();
        if (autoDelete != null)
            autoDelete.check();
    }
    /**
     * Releasing the camera lets other apps use it, and setting mCamera to null lets onResume open
     * it again.
     */
    @Override
    protected void onPause() {
       super.onPause();
        if (mCamera == null) return;
        mCamera.setPreviewCallback(null);
        mSurfaceView.getHolder().removeCallback(MainActivity.this);
        mCamera.release();
        mCamera = null;
    }
    /**
     * Any camera already held is released first, because the same device cannot be opened twice.
     * Without camera permission it only asks for it and leaves mCamera untouched.
     */
    protected void openCamera() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
            return;
        }
        if (mCamera!=null) {
            mCamera.setPreviewCallback(null);
            mSurfaceView.getHolder().removeCallback(MainActivity.this);
            mCamera.release();
            mCamera = null;
        }
        mCamera = Camera.open(cameraId);
        launchParams();
        // A camera opens with its flash off, so a flash that is on is set again where it is taken.
        try { if (isFlashLight) turnOnFlash(); } catch (RuntimeException ignored) {}
        setCameraDisplayOrientation(cameraId);
        setPreviewSize(false);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
        mSurfaceHolder.addCallback(this);
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Not every camera supports continuous-picture focus; setParameters then throws a
     * RuntimeException, which is ignored so the default focus stays.
     */
    private void launchParams() {
        try {
            Camera.Parameters m = mCamera.getParameters();
            m.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(m);
        }catch (RuntimeException ignored) {}
    }

    /**
     * Same decode, scale and rotate steps as saveImageFileDo, but it writes a plain .jpeg into the
     * share folder. That path becomes both the share path and the current file. It runs on the
     * caller's thread.
     */
    public static void saveImageFileToShareOneFast() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        Bitmap bitmap = changeToSettings(BitmapFactory.decodeByteArray(imageData,0, imageData.length));
        bitmap = rotate(rotationResult,bitmap);
        String fileName = Random.genRandomName();
        File directory = new File(ServerLinks.tmpShareSave);
        if(!directory.exists())directory.mkdirs();
        File mypath = new File(directory,fileName+".jpeg");
        try (FileOutputStream fos = new FileOutputStream(mypath))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        }catch (Exception e){e.printStackTrace();}
        quickEctions.setSharePath(mypath.getAbsolutePath());
        quickEctions.setCurrentFile(mypath.getAbsolutePath(),fileName);
        btncapture.setVisibility(View.VISIBLE);
    }
    /**
     * Called on the worker thread from saveImageFileAndOk; it registers the new file in
     * quickEctions before that runnable reads the name and path back.
     */
    public void saveImageFileDo()
    {
        Bitmap bitmap = changeToSettings(BitmapFactory.decodeByteArray(imageData,0, imageData.length));
        bitmap = rotate(rotationResult,bitmap);
        String fileName = Random.genRandomName();
        String path = saveToInternalSorage(bitmap,fileName);
        quickEctions.setCurrentFile(path,fileName);
    }
    /**
     * Width and height swap for 90 and 270 degrees. The static matrix is reused, so its state is
     * reset by setRotate on each call.
     */
    public static Bitmap rotate(int degree, @NonNull Bitmap bitmap) {
        matrix.setRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * The .tmpcfjpeg extension sets these files apart from the shared .jpeg copies. The path is
     * returned even when writing failed, because the exception is only printed.
     */
    private String saveToInternalSorage(Bitmap bitmapImage, String name){
        File directory = new File(ServerLinks.defaultSaveFolder);
        if(!directory.exists())directory.mkdirs();
        File mypath = new File(directory,name+ ".tmpcfjpeg");
        try (FileOutputStream fos = new FileOutputStream(mypath))
        {
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        }catch (Exception e){e.printStackTrace();}
        return mypath.getAbsolutePath();
    }
    /**
     * Starts the preview once the surface exists, because setPreviewDisplay in openCamera may run
     * before the surface is ready.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try
        {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            setPreviewSize(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops a running preview before the display is set again, then restarts it and marks it
     * running for the next change.
     */
    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        if (mPreviewRunning) {
            mCamera.stopPreview();
        }
        launchParams();
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        mPreviewRunning = true;
        setPreviewSize(false);
    }
    /**
     * Stops and releases the camera when the surface goes away.
     */
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mCamera.stopPreview();
        mPreviewRunning = false;
        mCamera.release();
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
    /**
     * A grant of either request runs next(), so a granted camera request starts setup without
     * asking for storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case WRITE_EXTERNAL_STORAGE_CODE :
            case MY_CAMERA_PERMISSION_CODE :
                // grantResults is empty when the request is cancelled, which the catch absorbs.
                // A granted camera or storage request continues setup.
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        next();
                }catch (IndexOutOfBoundsException ignored){}
                break;
        }
    }
    /**
     * For a back camera with sensor orientation 90 on an unrotated screen, the result is (90 − 0 +
     * 360) % 360 = 90. A front camera at 270 gives 270 and then (360 − 270) % 360 = 90 for the
     * preview.
     */
    void setCameraDisplayOrientation(int cameraId) {
        // определяем насколько повернут экран от нормального положения
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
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
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        // Saved pictures are not mirrored, so for the front camera they are rotated by the angle
        // before the mirror compensation, e.g. 270; else by the preview's angle.
        rotationResult = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - result) % 360 : result;
        mCamera.setDisplayOrientation(result);
    }
    //настраивает размер изображения
    void setPreviewSize(boolean fullScreen) {
        Display display = getWindowManager().getDefaultDisplay();
        boolean widthIsMax = display.getWidth() > display.getHeight();
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        RectF rectDisplay = new RectF();
        RectF rectPreview = new RectF();
        rectDisplay.set(0, 0, display.getWidth(), display.getHeight());
        if(widthIsMax) rectPreview.set(0, 0, size.width, size.height);
        else rectPreview.set(0, 0, size.height, size.width);
        Matrix matrix = new Matrix();
        // START scales by the smaller ratio, so the preview fits inside the screen. The inverted
        // mapping in the other branch scales by the larger ratio, so the preview fills the screen
        // and overflows one side.
        if (!fullScreen) {
            matrix.setRectToRect(rectPreview, rectDisplay,Matrix.ScaleToFit.START);
        } else {
            matrix.setRectToRect(rectDisplay, rectPreview,Matrix.ScaleToFit.START);
            matrix.invert(matrix);
        }
        matrix.mapRect(rectPreview);
        System.out.println("WH: " + rectPreview.bottom + "   " + rectPreview.right);
        if (mSurfaceView != null) {
            System.out.println("WH: update");
            ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
            params.height = (int) (rectPreview.bottom);
            params.width = (int) (rectPreview.right);
            mSurfaceView.setLayoutParams(params);
        }
    }
}
