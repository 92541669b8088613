/*
 * Saves the last captured photo to DCIM on a background thread: it decodes MainActivity.imageData,
 * rotates it by MainActivity.rotationResult and writes a JPEG at quality 80. Back on the UI thread
 * it adds the bare name to the "dfg" string set in shared preferences and shows the capture button
 * again. updateSP replaces that whole set at once. MainActivity's imageData, sharedPreferences and
 * editor must be set before either method runs.
 */
package com.syvodor.tmpcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

public class TmpGalerySave {

    public static void saveImageFileToGalleryTAMP_one(Context context) {
        new Thread(() -> {
            Bitmap b = BitmapFactory.decodeByteArray(MainActivity.imageData, 0, MainActivity.imageData.length);
            b = MainActivity.rotate(MainActivity.rotationResult, b);

            // The stored name has no extension, while the file on disk gets ".jpeg" appended.
            String fileName = Random.genRandomName();
            File dcimFolder = new File(Environment.getExternalStorageDirectory()+"/"+ Environment.DIRECTORY_DCIM);
            // mkdirs also creates any missing parent folders.
            if (!dcimFolder.exists()) dcimFolder.mkdirs();
            File dest = new File(dcimFolder, fileName+".jpeg");
            try {
                FileOutputStream out = new FileOutputStream(dest);
                b.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((Activity) context).runOnUiThread(() -> {
                // Copied into a new set because the set returned by getStringSet must not be
                // modified in place.
                Set<String> newSet = new HashSet<>(MainActivity.sharedPreferences.getStringSet("dfg", new HashSet<>()));
                newSet.add(fileName);
                MainActivity.editor.putStringSet("dfg", newSet);
                MainActivity.editor.apply();
                MainActivity.btncapture.setVisibility(View.VISIBLE);
            });
        }).start();
    }
    public static void updateSP(Set<String> set) {
        MainActivity.editor.putStringSet("dfg",set);
        // commit writes synchronously and returns the result, unlike apply in the save path.
        MainActivity.editor.commit();
    }


}
