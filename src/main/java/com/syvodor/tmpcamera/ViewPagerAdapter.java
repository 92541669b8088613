/*
 * Pager adapter that shows one full-screen page per entry of InAppGalery.galeryObjsWthoutHeaders
 * and reads that static list on every call. Each entry's view_type picks a layout, so a photo
 * marked deleted is redrawn with the deleted layout after notifyDataSetChanged. Binding loads and
 * scales the photo on a worker thread and posts it back to the UI thread. Code that changes the
 * list must call notifyDataSetChanged afterwards so the count and types stay in step.
 */
package com.syvodor.tmpcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.GaleryHolder> {

    Context context;

    public ViewPagerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public GaleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Only the normal and deleted types are given a layout.
        if (viewType == GaleryAdapter.ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_galery_viewpager, parent, false);
            return new GaleryHolder(view);
        } else if (viewType == GaleryAdapter.DELETED_ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_galery_deleted, parent, false);
            return new GaleryHolder(view);
        }

        //error no views
        return null;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull GaleryHolder holder) {
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public void onBindViewHolder(@NonNull GaleryHolder holder, int position) {

       // An IndexOutOfBoundsException from a list shorter than the pager expects is swallowed,
       // leaving the page unchanged.
       try {
           GaleryObj galeryObj = InAppGalery.galeryObjsWthoutHeaders.get(position);
           // Deleted pages keep their static layout, so their imageView is never touched here.
           if (galeryObj.view_type != GaleryAdapter.ITEM_VIEW_TYPE) return;


           holder.imageView.setViewPager(InAppGalery.viewPager2);

           // Hidden until the new bitmap arrives, so a reused holder does not briefly show its
           // previous image.
           holder.imageView.setVisibility(View.GONE);

           // картинка грузится и масштабируется в фоне
           new Thread(()->{
               Bitmap bitmap = loadBitmapFromStorage(galeryObj.pathToFile);
               // A file that is gone, e.g. shared from this page, leaves the page empty.
               if (bitmap == null) return;
               // The +1 is added after the multiplication: with maxWidth 1079 and a 4000x3000
               // photo, the width is 1080 and the height is (int)(0.75*1079+1) = 810.
               Bitmap thumb = Bitmap.createScaledBitmap(bitmap, InAppGalery.maxWidth+1, (int) ((float)bitmap.getHeight() / bitmap.getWidth() * InAppGalery.maxWidth+1), false);

               ((Activity)context).runOnUiThread(()->{
                   // Views may only be changed on the UI thread. A holder bound to another page
                   // since then keeps that page's image.
                   if (holder.getBindingAdapterPosition() != position) return;
                   holder.imageView.setImageBitmap(thumb);
                   holder.imageView.setVisibility(View.VISIBLE);
               });
           }).start();

       }
       catch(IndexOutOfBoundsException exception) {
       }

    }

    @Override
    public int getItemCount() {
        return InAppGalery.galeryObjsWthoutHeaders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Feeds onCreateViewHolder, which picks the layout from this value.
        return InAppGalery.galeryObjsWthoutHeaders.get(position).view_type;
    }


    static Bitmap loadBitmapFromStorage(String filePath)  {
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which the
        // caller checks.
        return BitmapFactory.decodeFile(filePath);

    }

    class GaleryHolder extends RecyclerView.ViewHolder {
        public ZoomableImageView imageView;

        public GaleryHolder(@NonNull View itemView) {
            super(itemView);
            // Both layouts are bound through this holder, but only the normal type ever has an
            // image set on this view.
            imageView = itemView.findViewById(R.id.imageView5);


        }

    }

}
