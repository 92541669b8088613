/*
 * Holds one entry of the in-app gallery: either a picture built from a file path with an eagerly
 * decoded, scaled preview, or a header carrying only a title. A file that fails to decode becomes
 * a deleted entry, which the adapter inflates with its own layout.
 */
package com.syvodor.tmpcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GaleryObj {
    public int itemId;
    public long time = 0;
    public short view_type = GaleryAdapter.ITEM_VIEW_TYPE;
    public Bitmap preview;
    public String name;
    public String pathToFile;
    public String type;
    public boolean isChecked=false;


    public GaleryObj(String pathToFile, long time,int itemId) {
        this.itemId=itemId;
        this.time = time;
        this.pathToFile = pathToFile;
        // The name runs from the last slash, which it includes, up to the last dot. For example,
        // "/d/img.jpeg" gives name "/img" and type "jpeg".
        this.name = pathToFile.substring(pathToFile.lastIndexOf('/'),pathToFile.lastIndexOf('.'));
        this.type = pathToFile.substring(pathToFile.lastIndexOf('.')+1);
        preview = BitmapFactory.decodeFile(pathToFile);
        if (preview != null) {
            // Scale the preview to a width of 200 keeping the aspect ratio
            int imgHeight = (int)(((float)preview.getHeight()/preview.getWidth())*200);
            preview = Bitmap.createScaledBitmap(preview,200, imgHeight, false);
        } else {
            // Given when the file cannot be decoded.
            view_type = GaleryAdapter.DELETED_ITEM_VIEW_TYPE;
        }
    }

    public GaleryObj(String name) {
        view_type = GaleryAdapter.HEADER_VIEW_TYPE;
        this.name=name;
    }
}
