/*
 * Shows a list of installers in a RecyclerView, or a single placeholder row when there is no data.
 * setData and clearData keep emptyState and the installers list in step: emptyState is 1 only
 * while the list is empty, getItemCount is their sum, and getItemViewType then returns 1, which
 * onCreateViewHolder maps to the empty layout. onBindViewHolder fills a row from an
 * InstallerAdapterInfo, loading the logo through ImageLoader and showing each optional field as
 * allowed by the map from setVisibleFields, which must be set before the first bind. A row click
 * reads the id, count and name back from the bound views and passes them to the ResultCallback.
 */
package com.lorsator.installertool.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.callbacks.ResultCallback;
import com.lorsator.installertool.po.list.InstallerAdapterInfo;
import com.lorsator.installertool.util.FormUtils;
import com.lorsator.installertool.util.ImageLoaderHelper;
import com.lorsator.installertool.util.InstallerUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InstallerAdapter extends RecyclerView.Adapter<InstallerAdapter.InstallerViewHolder> {

    /**
     * Positions whose logo failed to load; a bind at such a position shows the placeholder instead
     * of retrying. Only a full replace in setData clears it, because an append keeps each position
     * pointing at the same row.
     */
    private Map<Integer, Boolean> failedImages = new HashMap<>();
    private DisplayImageOptions imageOptions;
    private ArrayList<InstallerAdapterInfo> installers;
    // 回调
    private ResultCallback clickListener;
    /**
     * Taken from an inflated row and used in bind for string resources; it is always set before
     * any bind runs.
     */
    private Context context;

    /**
     * compactMode cuts the location down to the city; fullAddressMode orders the segments country,
     * state, city instead of city, state, country.
     */
    private Boolean compactMode = false;
    private Boolean fullAddressMode = false;
    // 1 while the single empty row is shown, else 0
    private int emptyState = 0;
    /**
     * Maps a field key to a setting passed to FormUtils.isNotDisabled. It is read on every bind
     * with no null check on the map.
     */
    private Map<String,String> fieldVisibility;

    public InstallerAdapter(boolean isLocationMapFront, boolean isFrontLocation) {
        compactMode = isLocationMapFront;
        fullAddressMode = isFrontLocation;
        imageOptions = ImageLoaderHelper.createDisplayOptions(false);
        installers = new ArrayList<>();
    }

    @NonNull
    @Override
    public InstallerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        InstallerViewHolder viewHolder;

        // The holder gets viewType 0 for the empty row, so its click does nothing, and 1 for an
        // installer row, so its click reports the row.
        if(1 == viewType){
            View view = layoutInflater.inflate(R.layout.item_share_empty, parent, false);
            context = view.getContext();
            viewHolder = new InstallerViewHolder(view,clickListener,0);
            return viewHolder;
        }else{
            View view = layoutInflater.inflate(R.layout.item_share_installer, parent, false);
            context = view.getContext();
            viewHolder = new InstallerViewHolder(view,clickListener,1);
            return viewHolder;
        }
    }

    /**
     * load 2 means data is the whole list so far with earlier rows first, and only the new tail is
     * announced; any other value replaces the list. Example: with 10 rows shown and 15 passed in,
     * 5 rows are inserted at positions 10 to 14.
     */
    public void setData(ArrayList<InstallerAdapterInfo> data, int load) {
        if (data != null && !data.isEmpty()) {
            // The empty row is removed first, so the notifications that follow count from a list
            // without it.
            if (emptyState == 1) {
                this.emptyState = 0;
                notifyItemRemoved(0);
            }

            if (load == 2) {
                int size = installers.size();
                installers.clear();
                installers.addAll(data);
                notifyItemRangeInserted(size, data.size() - size);
            } else {
                // A full replace drops the failed-logo marks, since the positions now refer to new
                // rows.
                failedImages.clear();
                installers.clear();
                installers.addAll(data);
                notifyDataSetChanged();
            }

        } else {
            // Null or empty data shows the empty row alone; rows of an earlier result are
            // dropped, otherwise each of them would be drawn as another empty row.
            if (emptyState != 1) {
                this.emptyState = 1;
                installers.clear();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(InstallerViewHolder holder, int position) {

        if(1 != getItemViewType(position)){
            InstallerAdapterInfo sia = installers.get(position);

            String mark = sia.getLogopath();
            // A logo path that is null or the text "null" gets the placeholder, and so does a
            // position already marked as failed.
            if(mark != null && !"null".equals(mark) && !failedImages.containsKey(position)) {
                // The logo URL is a fixed image-server base plus a compressed-logo path, followed
                // by the logo path.
                final String Imageurl = "https://photo.solar-portal.example:443/pic/compress_logo_240x60/" + mark;

                ImageLoader.getInstance().displayImage(Imageurl ,holder.logoView,imageOptions,new ImageLoadingListener(){

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The mark is keyed by this bind's position, so it stays with the slot
                        // rather than with the installer.
                        failedImages.put(position,false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                holder.logoView.setImageResource(R.drawable.place_holder);
            }

            // idView and endCountView hold the raw id and count that the row's click handler reads
            // back into its payload.
            holder.idView.setText(sia.getId());

            holder.endCountView.setText(sia.getEnd_count() + "");

            // With FormUtils.enabled the name gets a 1-based index prefix: position 0 shows "1、"
            // followed by the name.
            if(FormUtils.enabled){
                holder.nameView.setText((position + 1) + "、" + FormUtils.dashIfEmpty(sia.getUsername()));
            }else {
                holder.nameView.setText(FormUtils.dashIfEmpty(sia.getUsername()));
            }
            if(FormUtils.isNotDisabled(fieldVisibility.get("position"))) {
                String country = FormUtils.dashIfEmpty(sia.getCountry());
                String state = FormUtils.dashIfEmpty(sia.getState());
                String city = FormUtils.dashIfEmpty(sia.getCity());

                // 拼接地址
                String location = "";
                // Segments go in as country, state, city here, or as city alone in compact mode;
                // the else branch goes city, state, country, again city alone in compact mode.
                if (fullAddressMode) {
                    location = InstallerUtils.appendSegment(
                            compactMode ? "" : InstallerUtils.appendSegment(
                                    InstallerUtils.appendSegment(location, country), state),
                            city
                    );
                } else {
                    location = InstallerUtils.appendSegment(location, city);
                    if (!compactMode) {
                        location = InstallerUtils.appendSegment(
                                InstallerUtils.appendSegment(location, state), country);
                    }
                }
                // The last character of the built string is cut off, and an empty result shows as
                // "--".
                String locationShow = location.substring(0, location.length() - 1);
                holder.countryView.setText("".equals(locationShow) ? "--" : locationShow);
                holder.countryView.setVisibility(View.VISIBLE);
            } else {
                holder.countryView.setVisibility(View.GONE);
            }
            if(FormUtils.isNotDisabled(fieldVisibility.get("create_datetime"))) {
                holder.createTimeView.setText(FormUtils.dashIfEmpty(sia.getCreate_datetime()));
                holder.createTimeView.setVisibility(View.VISIBLE);
            } else {
                holder.createTimeView.setVisibility(View.GONE);
            }
            if(FormUtils.isNotDisabled(fieldVisibility.get("email"))) {
                holder.emailView.setText(FormUtils.dashIfEmpty(sia.getEmail()));
                holder.emailView.setVisibility(View.VISIBLE);
            } else {
                holder.emailView.setVisibility(View.GONE);
            }
            if(FormUtils.isNotDisabled(fieldVisibility.get("user_tel"))) {
                holder.phoneView.setText(FormUtils.dashIfEmpty(sia.getUser_tel()));
                holder.phoneView.setVisibility(View.VISIBLE);
            } else {
                holder.phoneView.setVisibility(View.GONE);
            }
            if(FormUtils.isNotDisabled(fieldVisibility.get("company_name"))) {
                // Shows the label from resources, a colon, then the company name or its dash
                // placeholder.
                holder.companyView.setText(context.getResources().getString(R.string.Lim_Company)+ ":" + FormUtils.dashIfEmpty(sia.getCompany_name()));
                holder.companyView.setVisibility(View.VISIBLE);
            } else {
                holder.companyView.setVisibility(View.GONE);
            }
            if(FormUtils.isNotDisabled(fieldVisibility.get("end_count"))) {
                // dashIfEmpty is given the whole label string, not the count alone.
                holder.endCountLabelView.setText(FormUtils.dashIfEmpty(context.getResources().getString(R.string.str_page_join_count) + ":" + sia.getEnd_count()));
                holder.endCountLabelView.setVisibility(View.VISIBLE);
            } else {
                holder.endCountLabelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes all installer rows, then inserts the empty row at 0 unless it is already shown. The
     * removal is announced before emptyState changes, so each notification matches the count at
     * that moment. Example: 4 rows drop to 0, then the empty row makes 1.
     */
    public void clearData() {
        if (!installers.isEmpty()) {
            int subCout = this.installers.size();
            installers.clear();
            notifyItemRangeRemoved(0, subCout);
        }
        if (emptyState != 1) {
            this.emptyState = 1;
            notifyItemInserted(0);
        }
    }

    /**
     * Each holder keeps the listener passed in when it was created, so a listener set after rows
     * exist does not reach those rows.
     */
    public void setOnItemClickListener(ResultCallback listener) {
        clickListener = listener;
    }

    static class InstallerViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView countryView;
        TextView createTimeView;
        TextView emailView;
        TextView phoneView;
        TextView companyView;
        TextView endCountLabelView;

        TextView idView;
        TextView endCountView;

        InstallerViewHolder(@NonNull View itemView,ResultCallback listener,int viewType) {
            super(itemView);
            logoView = itemView.findViewById(R.id.installerlogo);
            nameView = itemView.findViewById(R.id.installername);
            countryView = itemView.findViewById(R.id.installer_country);
            createTimeView = itemView.findViewById(R.id.installer_createtime);
            emailView = itemView.findViewById(R.id.installer_email);
            phoneView = itemView.findViewById(R.id.installer_phone);
            companyView = itemView.findViewById(R.id.installer_company);
            endCountLabelView = itemView.findViewById(R.id.installer_count);

            idView = itemView.findViewById(R.id.insaller_id);
            endCountView = itemView.findViewById(R.id.insaller_count);

            // getAdapterPosition is read at click time. The payload values come from the views as
            // last bound, so the name carries any index prefix.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if(listener != null){
                        int position = getAdapterPosition();
                        if(viewType == 1){
                            Map<String,String> mPositon = new HashMap<>();
                            mPositon.put("userId",idView.getText().toString());
                            mPositon.put("count",endCountView.getText().toString());
                            mPositon.put("name",nameView.getText().toString());
                            mPositon.put("position",position + "");
                            listener.onResult(mPositon,position);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (installers != null) {
            return emptyState + installers.size();
        } else {
            return emptyState;
        }
    }

    /**
     * Ids equal positions, so an id follows the row slot, not the installer.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * While the empty row is shown, every position reports type 1; otherwise the default type is
     * returned, which onCreateViewHolder treats as an installer row.
     */
    @Override
    public int getItemViewType(int position) {
        if(this.emptyState == 1){
            return 1;
        }
        return super.getItemViewType(position);
    }

    public void setVisibleFields(Map<String, String> visibleFields) {
        this.fieldVisibility = visibleFields;
    }
}
