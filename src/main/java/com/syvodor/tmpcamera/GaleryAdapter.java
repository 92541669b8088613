/*
 * Binds InAppGalery.galeryObjs to a grid of square picture cells, title headers and cells for
 * files that could not be decoded, choosing a layout by each entry's view type. Selection mode is
 * static state shared with the rest of the app. A long press turns it on, starts the action mode
 * and rebinds everything so checkboxes appear. After that, taps toggle the checkboxes, whose
 * listeners call selectOne to keep isChecked, countSelected and the foreground highlight in step.
 * Headers offer select or unselect all over their section, and unselectAll resets the shared
 * state. The item count is set from outside through updateSizeOfGalery rather than read from the
 * list.
 */
package com.syvodor.tmpcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class GaleryAdapter extends RecyclerView.Adapter<GaleryAdapter.GaleryHolder> {
    Context context;
    ActionBar actionBar;
    /**
     * isSelectMode and countSelected are static, so they are shared across adapter instances and
     * read by other classes.
     */
    public static boolean isSelectMode = false;
    public static int countSelected=0;
    /**
     * This drawable is laid over the image as a foreground to mark checked items.
     */
    Drawable checked;


    /**
     * These values match GaleryObj.view_type and are returned directly as RecyclerView view types.
     */
    public final static int ITEM_VIEW_TYPE = 0;
    public final static int HEADER_VIEW_TYPE = 1;
    public final static int DELETED_ITEM_VIEW_TYPE = -1;

    class GaleryHolder extends RecyclerView.ViewHolder {
        public TextView textView3;
        public CheckBox checkBox;
        public TextView header;
        public ImageView imageView;
        public ConstraintLayout itemLayout;
        public ConstraintLayout file_deleted_layout;

        public GaleryHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            header = itemView.findViewById(R.id.textView);
            textView3 = itemView.findViewById(R.id.textView3);
            imageView = itemView.findViewById(R.id.imageView2);
            itemLayout=itemView.findViewById(R.id.linerLayout);
            file_deleted_layout=itemView.findViewById(R.id.file_deleted_layout);
            // Make item cells square
            if(itemLayout!=null){
                ViewGroup.LayoutParams params =  itemLayout.getLayoutParams();
                params.width = InAppGalery.objHeight;
                params.height = InAppGalery.objHeight;
                itemLayout.setLayoutParams(params);
            }
            else if(file_deleted_layout!=null){
                ViewGroup.LayoutParams params =  file_deleted_layout.getLayoutParams();
                params.width = InAppGalery.objHeight;
                params.height = InAppGalery.objHeight;
                file_deleted_layout.setLayoutParams(params);
            }

        }
    }

    public GaleryAdapter(ActionBar actionBar,Context context) {
        this.actionBar = actionBar;
        this.context = context;
        checked= ContextCompat.getDrawable(context, R.drawable.ic_launcher_background);
    }



    @NonNull
    @Override
    public GaleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The final else inflates the deleted layout for DELETED_ITEM_VIEW_TYPE and for any other
        // unknown value.
        if(viewType==ITEM_VIEW_TYPE) {
            View galeryObjView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_galery, parent, false);
            return new GaleryHolder(galeryObjView);
        }
        else if(viewType==HEADER_VIEW_TYPE){
            View galeryObjView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_galery_header, parent, false);
            return new GaleryHolder(galeryObjView);
        }
        else{
            View galeryObjView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_galery_deleted, parent, false);
            return new GaleryHolder(galeryObjView);
        }
    }

    /**
     * Set only through updateSizeOfGalery. It can differ from galeryObjs.size(), which is why
     * binding catches IndexOutOfBoundsException.
     */
    int itemCount = 0;

    @Override
    public void onBindViewHolder(@NonNull GaleryHolder holder, int position) {
        try {
            // A position past the end of the list throws here, and the catch below skips the bind.
            // Deleted entries match neither branch, so they get no binding.
            GaleryObj galeryObj = InAppGalery.galeryObjs.get(position);
            if (galeryObj.view_type == ITEM_VIEW_TYPE) {
                CheckBox checkBox = holder.checkBox;
                // Holders are recycled, so both branches set the checkbox and the foreground
                // explicitly, after the listener of the holder's previous item is removed.
                checkBox.setOnCheckedChangeListener(null);
                if (galeryObj.isChecked) {
                    checkBox.setChecked(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.imageView.setForeground(checked);
                    }
                } else {
                    checkBox.setChecked(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.imageView.setForeground(null);
                    }
                }
                // A listener is attached only in select mode. Outside it, the box is hidden and
                // the listener stays null from the reset above.
                if (isSelectMode) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            selectOne(galeryObj, holder, isChecked);
                        }
                    });

                } else {
                    checkBox.setVisibility(View.GONE);
                }
                holder.imageView.setImageBitmap(galeryObj.preview);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isSelectMode) {
                            // The item's itemId is used as the page index of the full-screen
                            // pager.
                            showFullScreenGalery(galeryObj.itemId);
                        } else {
                            // Flips the box; its listener applies the new state to the item.
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    }
                });
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!isSelectMode) {
                            isSelectMode = true;
                            // Setting the box does not call selectOne here, because no listener is
                            // attached outside select mode. That is why selectOne is called
                            // directly on the next line.
                            checkBox.setChecked(true);
                            selectOne(galeryObj, holder, true);

                            ((Activity) context).startActionMode(InAppGalery.myActModeCallback);

                            // Rebinding every row shows all checkboxes and attaches their
                            // listeners under the new mode.
                            GaleryAdapter.this.notifyDataSetChanged();
                            // Consumed, so no click follows to uncheck the item.
                            return true;
                        }
                        // In select mode the long press is not consumed, so the touch ends as an
                        // ordinary click, which toggles the box.
                        return false;
                    }
                });

            } else if (galeryObj.view_type == HEADER_VIEW_TYPE) {

                if (isSelectMode) {
                    holder.textView3.setVisibility(View.VISIBLE);
                    holder.textView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The label's own text holds the toggle state. Select all switches the
                            // label to unselect all, and the reverse.
                            if ((holder.textView3.getText().equals(context.getText(R.string.select_all)))) {
                                holder.textView3.setText(R.string.unselect_all);
                                selectAllWithTitle(galeryObj.name, true);
                            } else {
                                holder.textView3.setText(R.string.select_all);
                                selectAllWithTitle(galeryObj.name, false);
                            }
                        }
                    });
                } else {

                    // Resetting the label here means the next select mode starts with select all
                    // on every header.
                    holder.textView3.setText(R.string.select_all);
                    holder.textView3.setVisibility(View.GONE);
                }
                holder.header.setText(galeryObj.name);
            }
        }catch(IndexOutOfBoundsException e){
        }
    }

    /**
     * countSelected and the foreground change only on API 23 and up. Below that, only the
     * isChecked flag is set.
     */
    public void selectOne(GaleryObj galeryObj, GaleryHolder holder, boolean isChecked) {
        galeryObj.isChecked = isChecked;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isChecked) {
                countSelected++;
                holder.imageView.setForeground(checked);
            } else {
                countSelected--;
                holder.imageView.setForeground(null);
            }
        }

    }

    // Checks or unchecks all items between the header with this title and the next header
    public void selectAllWithTitle(String title,boolean isChecked) {
        // Becomes true at the matching header. Items are changed only after it, and the loop stops
        // at the next header.
        boolean found=false;
        for (GaleryObj o : InAppGalery.galeryObjs) {
            if(title.equals(o.name) && o.view_type==HEADER_VIEW_TYPE){
                found=true;
            }
            else if(o.view_type==HEADER_VIEW_TYPE && found){
                break;
            }
            else if(o.view_type==ITEM_VIEW_TYPE && found){
                // The count moves only when an item's state actually changes. For example, with
                // list [A, x(checked), y, B, z], a call with A and true checks y, adds 1, and
                // stops at B.
                if(o.isChecked!=isChecked) countSelected+=isChecked?1:-1;
                o.isChecked=isChecked;
            }
        }
        // Rebinding refreshes the checkboxes and foregrounds of every visible row.
        notifyDataSetChanged();
    }


    private void showFullScreenGalery(int position) {
        // A zero delay runs the switch on the pager's message queue, after the current touch event
        // is handled.
        InAppGalery.viewPager2.postDelayed(new Runnable() {
            @Override
            public void run() {
                InAppGalery.isGaleryGrid=false;
                InAppGalery.viewPager2.setCurrentItem(position, false);
                InAppGalery.fullScreenGalery.setVisibility(View.VISIBLE);
            }
        },0);
    }

    void updateSizeOfGalery(int size) {
        itemCount = size;
    }


    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * This static lookup lets callers outside the adapter read a position's type. It throws for
     * positions past the list end.
     */
    public static int getItemViewType2(int position) throws IndexOutOfBoundsException {
        return InAppGalery.galeryObjs.get(position).view_type;
    }

    @Override
    public int getItemViewType(int position) {
        return InAppGalery.galeryObjs.get(position).view_type;
    }

    static Bitmap loadBitmapFromStorage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The adapter is not notified here, so rows keep their old checkboxes until something rebinds
     * them.
     */
    static void unselectAll() {
        countSelected=0;
        isSelectMode=false;
        for (GaleryObj g : InAppGalery.galeryObjs) {
            g.isChecked=false;
        }
    }

}
