/*
 * Removes expired pictures from three places: the share folder (older than one day), the local
 * save folder (older than days days), and the DCIM .jpeg files named in the gallery set. The
 * cutoffs come from updateKeepDate, which must run before any check, because checkDate and
 * checkDateShare read the dates it sets. The constructor loads days from the App preferences and
 * keeps an editor, through which the folder checks store a last image path after deleting.
 * deleteOne instead moves MainActivity's last image to another entry of the in-app gallery list.
 */
package com.syvodor.tmpcamera;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AutoDelete {
    /**
     * keepDate and keepDateForShare are static cutoffs shared by all instances. They stay null
     * until updateKeepDate runs.
     */
    public static Date keepDate;
    public static Context context;
    private SharedPreferences sharedPreferences;
    /**
     * This default of 14 is used only when the preferences hold no "days" value.
     */
    public static int days=14;
    private static SharedPreferences.Editor editor;
    public static Date keepDateForShare;

    public AutoDelete(Context context) {
        AutoDelete.context=context;
        sharedPreferences = context.getSharedPreferences(
                "App", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // The stored value replaces the static field, so later updateKeepDate calls use it.
        days=sharedPreferences.getInt("days",days);
    }

    // Local files are kept for "days" days, shared files for one day
    static void updateKeepDate(){
        Calendar calendar=Calendar.getInstance();
        // For example, with days=14 the cutoff is now minus 14 days. A file modified 15 days ago
        // then counts as expired.
        calendar.add(Calendar.DATE, -days);
        keepDate=calendar.getTime();
        calendar=Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        keepDateForShare=calendar.getTime();
    }

    public void check() {
        // Without the write permission the check returns at once and deletes nothing.
        if(AutoDelete.context.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        File dir = new File(ServerLinks.tmpShareSave);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] list=dir.listFiles();
        // null when the folder can't be read
        if (list == null) return;

            // After each deletion, the entry that follows it in the array is saved as lastImg.
            // listFiles promises no order, so "next" means next in the returned array only.
            for (int i = 0; i < list.length; i++) {
                if (checkDateShare(list[i].lastModified())) {
                    list[i].delete();
                    if (i + 1 < list.length) {
                        setLastImg(list[i + 1].getAbsolutePath());
                    }
                }
            }

    }

    public void checkLocal() {
        if(AutoDelete.context.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The same flow as check, but over the local save folder with the longer days cutoff.
        File dir = new File(ServerLinks.defaultSaveFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] list=dir.listFiles();
        if (list == null) return;

        for (int i = 0; i < list.length; i++) {
            if (checkDate(list[i].lastModified())) {
                list[i].delete();
                if (i + 1 < list.length) {
                    setLastImg(list[i + 1].getAbsolutePath());
                }
            }
        }

    }

    /**
     * galleryNames holds base names of .jpeg files in DCIM. Expired files are deleted, newer
     * existing ones are kept, and missing ones drop out of the stored set.
     */
    public void checkGlobal(Set<String> galleryNames) {
        if(AutoDelete.context.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String dcimFolder= Environment.getExternalStorageDirectory()
                +"/"+ Environment.DIRECTORY_DCIM+"/";
        File deletedFile;
        Set<String> newSet=new HashSet<>();

        for (String nameFile : galleryNames) {
            deletedFile=new File(dcimFolder+nameFile+".jpeg");

            System.out.println(deletedFile.getAbsolutePath()+"  "+deletedFile.exists()+"  "+checkDate(deletedFile.lastModified()));
            if (deletedFile.exists() && checkDate(deletedFile.lastModified())) {
                deletedFile.delete();
            }
            else if(deletedFile.exists()){
                newSet.add(nameFile);
            }
        }

        // The stored set is replaced with the survivors only, even when that set is empty.
        TmpGalerySave.updateSP(newSet);
    }
    /**
     * Deletes one file. When that file was the current last image, the first other picture in the
     * gallery list takes its place. Any exception is swallowed.
     */
    public static void deleteOne(String pathToFile){
        try {
            new File(pathToFile).delete();
            if(pathToFile.equals(MainActivity.lastImgStr)){
                // The next remaining image becomes the last one
                String lastImg=null;
                for (GaleryObj obj :
                        InAppGalery.galeryObjsWthoutHeaders) {
                    // Headers and deleted entries are skipped, and so is the entry for the file
                    // just removed. If none is left, lastImg stays null.
                    if(obj.view_type==GaleryAdapter.ITEM_VIEW_TYPE && !pathToFile.equals(obj.pathToFile)){
                        lastImg=obj.pathToFile;
                        break;
                    }
                }
                // MainActivity's own setter also moves lastImgStr, which the next delete compares.
                MainActivity.setLastImg(lastImg);
                MainActivity.updateLastImg(lastImg);
            }
        } catch (Exception e) {
        }
    }
    private static void setLastImg(String data) {
        editor.putString("lastImg",data);
        editor.commit();
    }
    /**
     * The comparison is strict, so a file modified exactly at the cutoff is kept.
     */
    private static boolean checkDate(long lastModified) {
        return lastModified < keepDate.getTime();
    }
    private static boolean checkDateShare(long lastModified) {
        return lastModified < keepDateForShare.getTime();
    }
}
