/*
 * A RecyclerView adapter that lists the camera modes as text rows. The row count comes from the
 * two-entry modes array, while the shown labels come from name_modes, which the constructor fills
 * from string resources. The two arrays must stay the same length and order.
 */
package com.syvodor.tmpcamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AdapterCameraModes extends RecyclerView.Adapter<AdapterCameraModes.CameraModesViewHolder> {
    /**
     * The row count is read from this array. It is static, so it is shared by every adapter
     * instance.
     */
    public static String[] modes={"photo","video"};
    public static String[] name_modes;
    private Context context;


    public class CameraModesViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public CameraModesViewHolder(@NonNull View itemView) {
            super(itemView);
            this.name=itemView.findViewById(R.id.cm_name);

        }
    }

    public AdapterCameraModes(Context context) {
        this.context = context;
        // name_modes is static, so each new adapter overwrites the labels of earlier ones with
        // strings from its own context.
        name_modes=new String[]{context.getString(R.string.photo),context.getString(R.string.video)};
    }



    @NonNull
    @Override
    public CameraModesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cameraModeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_mode, parent, false);
        return new CameraModesViewHolder(cameraModeView);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraModesViewHolder holder, int position) {

        // The label is looked up by position alone, so row 0 is the photo label and row 1 is the
        // video label.
        holder.name.setText(name_modes[position]);

    }

    @Override
    public int getItemCount() {
        return modes.length;
    }
}
