/*
 * Lists installed keyboard packages as rows built in code, one TextView each, showing the app's
 * label, or the package name when no label is found, next to its icon. A tap does not call into
 * the page directly; it posts the row's current position on EventBus for whichever subscriber
 * handles it. The package list is held by reference, so the caller's changes appear after the
 * adapter is notified.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelderen.livewallpaper.tb_wallpaper.base.BaseUtilities;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Lists the installed keyboards that can take the theme; a tap posts an {@link ItemClickedEvent}
 * that the apply page hands to its itemClicked(position).
 */
public class PreferredAdapter extends RecyclerView.Adapter<PreferredAdapter.ViewHolder> {

    public static class ItemClickedEvent {
        /**
         * Taken from getAdapterPosition when the row is tapped, so it can be
         * RecyclerView.NO_POSITION (-1) if the row is being removed.
         */
        public final int position;

        public ItemClickedEvent(int position) {
            this.position = position;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }

    private final Context mContext;
    private final List<String> mPackages;

    public PreferredAdapter(Context context, List<String> packages) {
        mContext = context;
        mPackages = packages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 12 dp in pixels: at density 2.0 this gives 24 px, used for the padding on every side and
        // the gap between icon and text.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // RecyclerView.LayoutParams make the row span the full width and take its text's height.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String packageName = mPackages.get(position);
        String name = BaseUtilities.getNameForPackage(mContext, packageName);
        holder.name.setText(name != null ? name : packageName);

        try {
            // setCompoundDrawables draws the icon at its bounds, so it is first sized to 40 dp,
            // for example 120 px at density 3.0.
            Drawable icon = mContext.getPackageManager().getApplicationIcon(packageName);
            int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
            holder.name.setCompoundDrawables(icon, null, null, null);
        } catch (PackageManager.NameNotFoundException e) {
            // Rows are recycled, so a missing package must clear the icon; otherwise the previous
            // row's icon would stay.
            holder.name.setCompoundDrawables(null, null, null, null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, not when it is bound, so it stays
                // correct after items shift.
                EventBus.getDefault().post(new ItemClickedEvent(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPackages.size();
    }
}
