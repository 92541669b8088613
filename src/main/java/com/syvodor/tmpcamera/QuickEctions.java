/*
 * Share and delete actions for the camera screen and the in-app gallery, built on a current file
 * path and name kept in static fields, so every instance reads whatever setCurrentFile last
 * stored. A share first copies a ".tmpcfjpeg" file to a ".jpeg" file under
 * ServerLinks.tmpShareSave and stores that path in sharePath. It then wraps the copy in a
 * FileProvider URI and hands it to the system chooser. The delete flow asks for confirmation, then
 * marks the pager item and the matching grid item deleted and refreshes both adapters.
 */
package com.syvodor.tmpcamera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class QuickEctions {
    private Context context;
    private String sharePath;
    private String type;

    public QuickEctions(Context context) {
        this.context = context;
    }


    /**
     * When true, a single share first takes its file from the gallery pager's current page instead
     * of the file already set.
     */
    public boolean isGalery = true;
    /**
     * Global switch read at click time, so setting it false stops both share actions without
     * removing any listeners.
     */
    public static boolean allowFunnctions = true;


    public static String filePath;
    public static String fileName;

    /**
     * Writes statics, so calling this on InAppGalery.quickEctionsGalery also changes what this
     * instance converts.
     */
    public void setCurrentFile(String path,String name) {
        filePath = path;
        fileName = name;
    }

    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }



    public void shareOneFast(View view, boolean savePhoto) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on each click rather than when the listener is attached.
                if (!allowFunnctions) return;

                // в галерее берём текущий файл из слайдера, если фото уже сохранено
                if (isGalery && InAppGalery.galeryObjsWthoutHeaders != null && !savePhoto
                        && InAppGalery.galeryObjsWthoutHeaders.size()-1 >= InAppGalery.viewPager2.getCurrentItem()) {
                    GaleryObj galeryObj = InAppGalery.galeryObjsWthoutHeaders.get(InAppGalery.viewPager2.getCurrentItem());
                    // Headers and deleted pages have another view_type, so nothing is shared for
                    // them.
                    if (galeryObj.view_type != GaleryAdapter.ITEM_VIEW_TYPE) return;
                    InAppGalery.quickEctionsGalery.setCurrentFile(galeryObj.pathToFile,galeryObj.name);
                }


                if (savePhoto) {
                    MainActivity.saveImageFileToShareOneFast();
                } else {
                    // The single share deletes the original after copying.
                    createMIMEfromFile(true);
                }

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
               //строго 1 изображение
                intent.setType("image/*");
                // The authority must match a provider declared in the manifest, and sharePath must
                // lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                        "com.syvodor.tmpcamera.provider",new File(sharePath)));


                context.startActivity(Intent.createChooser(intent, "Share using"));
            }
        });
    }




    /**
     * Walks the grid list including headers, but only checked items are used; with none checked
     * the chooser still opens with an empty list.
     */
    public void shareManyFast(){
        if (!allowFunnctions) return;

        ArrayList<Uri> files = new ArrayList<Uri>();

        for(GaleryObj galeryObj : InAppGalery.galeryObjs){
            if (galeryObj.isChecked) {
                InAppGalery.quickEctionsGalery.setCurrentFile(galeryObj.pathToFile,galeryObj.name);
                // Originals are kept here, unlike the single share; each pass overwrites
                // sharePath, so the URI must be built before the next item.
                createMIMEfromFile(false);
                files.add(FileProvider.getUriForFile(context,
                        "com.syvodor.tmpcamera.provider",new File(sharePath)));
            }
        }


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpeg");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        context.startActivity(Intent.createChooser(intent, "Share using"));
    }









    private void createMIMEfromFile(boolean deleteOriginFile){

        // Only names ending in ".tmpcfjpeg" are copied; for any other file sharePath keeps its
        // earlier value.
        if(filePath.endsWith(".tmpcfjpeg")){
            createImageFromFile(deleteOriginFile);
        }
    }


    private void createImageFromFile(boolean deleteOriginFile) {

        try {

            // With fileName "1700" the copy goes to tmpShareSave + "1700.jpeg"; the folder path
            // must already end with a separator.
            sharePath = ServerLinks.tmpShareSave+fileName+".jpeg";

            File src = new File(filePath);
            File dst = new File(sharePath);
            copy(src,dst);

            if (deleteOriginFile) {
                // Runs only after copy returned without throwing, since an IOException jumps to
                // the catch first.
                src.delete();
            }




        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private String getWithoutType(String name){
        // Cuts at the last dot, so "a.b.jpeg" gives "a.b"; a name with no dot throws
        // StringIndexOutOfBoundsException.
        return  name.substring(0,name.lastIndexOf("."));
    }


    public void copy(File src,File dst) throws IOException {
        // try-with-resources closes both streams, and with them their channels, even if the
        // transfer throws.
        try (FileInputStream inputStream = new FileInputStream(src);
             FileOutputStream outputStream = new FileOutputStream(dst)) {
            FileChannel inChannal = inputStream.getChannel();
            FileChannel outChannel = outputStream.getChannel();
            inChannal.transferTo(0,inChannal.size(),outChannel);
        }
    }




    public void deleteOneFast(View deleteOneFastBtn) {
        deleteOneFastBtn.setOnClickListener(view -> {
            showAlertBeforeDelete(context);
        });
    }

    /**
     * A deleted photo stays in both lists and is marked view_type -1, so the pages and grid
     * positions do not shift.
     */
    public static void showAlertBeforeDelete(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_before_delete)
                .setMessage(R.string.info_before_delete)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the page shown when Yes is tapped, not the one shown when the
                        // dialog opened.
                        GaleryObj galeryObj = InAppGalery.galeryObjsWthoutHeaders.get(InAppGalery.viewPager2.getCurrentItem());
                        if (galeryObj.view_type != GaleryAdapter.ITEM_VIEW_TYPE) return;

                        AutoDelete.deleteOne(galeryObj.pathToFile);
                        InAppGalery.galeryObjsWthoutHeaders.get(InAppGalery.viewPager2.getCurrentItem()).view_type = GaleryAdapter.DELETED_ITEM_VIEW_TYPE;   //загушка на удаление
                        // indexInGrid maps the item id to its position in the grid list, which has
                        // headers and so different indices from the pager list.
                        InAppGalery.galeryObjs.get(InAppGalery.indexInGrid.get(galeryObj.itemId)).view_type = GaleryAdapter.DELETED_ITEM_VIEW_TYPE;
                        // Both adapters refresh so the pager asks getItemViewType again and
                        // switches the page to the deleted layout.
                        InAppGalery.viewPagerAdapter.notifyDataSetChanged();
                        InAppGalery.galeryAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    public String getFileName() {
        return fileName;
    }
    public String getFilePath() {
        return filePath;
    }
}
