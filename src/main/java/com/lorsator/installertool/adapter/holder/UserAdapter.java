/*
 * Shows a list of sites from UserAdapterInfo in a RecyclerView, with a single placeholder row when
 * there is no data. setData and clearData keep emptyState and the users list in step: emptyState
 * is 1 only while the list is empty, getItemCount is their sum, and getItemViewType then returns
 * 1, which onCreateViewHolder maps to the empty layout. onBindViewHolder loads a map image, picks
 * a status icon and shows each optional field as allowed by the map from setVisibleFields, which
 * must be set before the first bind. A row click sends the bound user id and name to the
 * ResultCallback.
 */
package com.lorsator.installertool.adapter.holder;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.callbacks.ResultCallback;
import com.lorsator.installertool.po.list.UserAdapterInfo;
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

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
    /**
     * Positions whose image failed; binds there show the placeholder without retrying until a full
     * replace in setData clears the map.
     */
    private final Map<Integer, Boolean> failedImages = new HashMap<>();
    private DisplayImageOptions imageOptions;
    private ArrayList<UserAdapterInfo> users;
    // 回调
    private ResultCallback clickListener;


    /**
     * compactMode cuts the location down to the city; fullAddressMode orders the segments country,
     * state, city rather than city, state, country.
     */
    private Boolean compactMode = false;
    private Boolean fullAddressMode = false;
    // 1 while the single empty row is shown, else 0
    private int emptyState = 0;
    /**
     * Read on every bind with no null check, so setVisibleFields must be called first; each value
     * goes to FormUtils.isNotDisabled.
     */
    private Map<String,String> fieldVisibility;

    public UserAdapter(boolean isLocationMapFront, boolean isFrontLocation) {
        compactMode = isLocationMapFront;
        fullAddressMode = isFrontLocation;
        imageOptions = ImageLoaderHelper.createDisplayOptions(true);
        users = new ArrayList<>();
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        UserViewHolder viewHolder;

        // Every type except 1 gets a site row whose holder reports clicks; type 1 gets the empty
        // layout with holder type 0, whose click does nothing.
        if(1 != viewType){
            View view = layoutInflater.inflate(R.layout.item_site_list, parent, false);
            viewHolder = new UserViewHolder(view,clickListener,1);
            return viewHolder;
        }else{
            View view = layoutInflater.inflate(R.layout.item_share_empty, parent, false);
            viewHolder = new UserViewHolder(view,clickListener,0);
            return viewHolder;
        }
    }

    /**
     * load 2 treats data as the full list with the new rows at the end and announces only the
     * tail. Example: with 20 rows shown and 30 passed in, 10 rows are inserted at positions 20 to
     * 29. Any other value replaces the list and redraws every row.
     */
    public void setData(ArrayList<UserAdapterInfo> data,int load) {
        if (data != null && !data.isEmpty()) {
            // The empty row is removed first, so the notifications that follow count from a list
            // without it.
            if (emptyState == 1) {
                this.emptyState = 0;
                notifyItemRemoved(0);
            }

            if (load == 2 ) {
                int size = users.size();
                users.clear();
                users.addAll(data);
                notifyItemRangeInserted(size, data.size() - size);
            } else {
                // Failed-image marks are dropped, since the positions now point at new rows.
                failedImages.clear();
                users.clear();
                users.addAll(data);
                notifyDataSetChanged();
            }

        } else if(emptyState != 1) {
            // Rows of an earlier result are dropped, otherwise each of them would be drawn as
            // another empty row.
            this.emptyState = 1;
            users.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
            if(1 != getItemViewType(position)){
                UserAdapterInfo userAdapterInfo = users.get(position);

                holder.userIdView.setText(userAdapterInfo.getId());

                // The URL is a fixed image-server base plus a compressed map-image path, followed
                // by the save path. It is built and logged on every bind, including binds that go
                // on to show the placeholder.
                String savepath = userAdapterInfo.getSavepath();
                final String Imageurl = "https://photo.solar-portal.example:443/pic/compress_map_500x275/" + savepath;

                Log.e("userApdater",position + ";;;;" +Imageurl);

                // A null path, the text "null" or a position already marked as failed shows the
                // placeholder logo.
                if(savepath != null && !"null".equals(savepath) && !failedImages.containsKey(position)) {
                    ImageLoader.getInstance().displayImage(Imageurl ,holder.logoView,imageOptions,new ImageLoadingListener(){

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // The mark is keyed by this bind's position, so it stays with the
                            // slot, not with the site.
                            failedImages.put(position,false);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    holder.logoView.setImageResource(R.drawable.logo_place_holder);
                }

                if(FormUtils.isNotDisabled(fieldVisibility.get("status"))) {
                    holder.statusIconView.setVisibility(View.VISIBLE);
                    String status = userAdapterInfo.getStatus();
                    // status code -> icon index
                    int index;
                    // Maps server status codes to icon slots: "1" to 0, "2" to 1, "4" to 2, "3" to
                    // 3. A null status is treated as an unknown code.
                    switch (status == null ? "" : status){
                        case "1"    : {
                            index = 0;
                            break;
                        }
                        case "2" : {
                            index = 1;
                            break;
                        }
                        case "4" : {
                            index = 2;
                            break;
                        }
                        case "3" : {
                            index = 3;
                            break;
                        }
                        default: {
                            index = -1;
                        }
                    }
                    // Index 0 shows the plain icon, 1 the question icon and 2 the warning icon;
                    // index 3 and unknown codes (-1) share the default icon. Example: status "3"
                    // maps to index 3 and so to ic_ecu_right.
                    int imageId;
                    switch (index){
                        case 0 : {
                            imageId = R.drawable.ic_ecu;
                            break;
                        }
                        case 1 : {
                            imageId = R.drawable.ic_ecu_question;
                            break;
                        }
                        case 2 : {
                            imageId = R.drawable.ic_ecu_warning;
                            break;
                        }
                        default : {
                            imageId = R.drawable.ic_ecu_right;
                            break;
                        }
                    }
                    holder.statusIconView.setImageResource(imageId);
                } else {
                    holder.statusIconView.setVisibility(View.GONE);
                }


                // With FormUtils.enabled the name gets a 1-based index: position 4 shows "5、"
                // followed by the name.
                if(FormUtils.enabled) {
                    holder.nameView.setText((position + 1) + "、" + FormUtils.dashIfEmpty(userAdapterInfo.getUsername()));
                }else {
                    holder.nameView.setText(FormUtils.dashIfEmpty(userAdapterInfo.getUsername()));
                }

                if(FormUtils.isNotDisabled(fieldVisibility.get("ecu_dev_id"))) {
                    holder.ecuIdView.setText(FormUtils.dashIfEmpty(userAdapterInfo.getEcu_dev_id()));
                    holder.ecuIdView.setVisibility(View.VISIBLE);
                } else {
                    holder.ecuIdView.setVisibility(View.GONE);
                }
                if(FormUtils.isNotDisabled(fieldVisibility.get("position"))) {
                    String country = FormUtils.dashIfEmpty(userAdapterInfo.getCountry());
                    String state = FormUtils.dashIfEmpty(userAdapterInfo.getState());
                    String city = FormUtils.dashIfEmpty(userAdapterInfo.getCity());

                    // 拼接地址
                    String location = "";
                    // Segments go in as country, state, city here and as city, state, country
                    // below; compact mode keeps only the city either way.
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
                    // The last character of the built string is cut off, and an empty result shows
                    // "--".
                    String locationShow = location.substring(0, location.length() - 1);
                    holder.locationView.setText("".equals(locationShow) ? "--" : locationShow);
                    holder.locationView.setVisibility(View.VISIBLE);
                } else {
                    holder.locationView.setVisibility(View.GONE);
                }
                if(FormUtils.isNotDisabled(fieldVisibility.get("create_datetime"))) {
                    holder.createTimeView.setText(FormUtils.dashIfEmpty(userAdapterInfo.getCreate_datetime()));
                    holder.createTimeView.setVisibility(View.VISIBLE);
                } else {
                    holder.createTimeView.setVisibility(View.GONE);
                }
                if(FormUtils.isNotDisabled(fieldVisibility.get("capacity"))) {
                    // A missing capacity shows as "-- kWp".
                    holder.capacityView.setText(FormUtils.dashIfEmpty(userAdapterInfo.getCapacity()) + " kWp");
                    holder.capacityView.setVisibility(View.VISIBLE);
                } else {
                    holder.capacityView.setVisibility(View.GONE);
                }
                if(FormUtils.isNotDisabled(fieldVisibility.get("email"))) {
                    holder.emailView.setText(FormUtils.dashIfEmpty(userAdapterInfo.getEmail()));
                    holder.emailView.setVisibility(View.VISIBLE);
                } else {
                    holder.emailView.setVisibility(View.GONE);
                }
                if(FormUtils.isNotDisabled(fieldVisibility.get("user_tel"))) {
                    holder.phoneView.setText(FormUtils.dashIfEmpty(userAdapterInfo.getUser_tel()));
                    holder.phoneView.setVisibility(View.VISIBLE);
                } else {
                    holder.phoneView.setVisibility(View.GONE);
                }
                // Each flag view's visibility follows its own flag value; with the field disabled,
                // all three receive 0 instead.
                if(FormUtils.isNotDisabled(fieldVisibility.get("system_type"))) {
                    FormUtils.setViewVisibility(holder.pvFlagView, userAdapterInfo.getPv_flag());
                    FormUtils.setViewVisibility(holder.shareFlagView, userAdapterInfo.getShare_flag());
                    FormUtils.setViewVisibility(holder.meterFlagView, userAdapterInfo.getMeter_flag());
                } else {
                    FormUtils.setViewVisibility(holder.pvFlagView, 0);
                    FormUtils.setViewVisibility(holder.shareFlagView, 0);
                    FormUtils.setViewVisibility(holder.meterFlagView, 0);
                }
                if(FormUtils.isNotDisabled(fieldVisibility.get("inverter_type"))) {
                    holder.inverterTypeView.setText(FormUtils.dashIfEmpty(userAdapterInfo.getInverter_type()));
                    holder.inverterTypeView.setVisibility(View.VISIBLE);
                } else {
                    holder.inverterTypeView.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Removes all site rows, then adds the empty row at 0 if it is not already shown, so each
     * notification matches the count at that moment. Example: 6 rows drop to 0, then the empty row
     * makes 1.
     */
    public void clearData() {
        if (!users.isEmpty()) {
            int subCout = this.users.size();
            users.clear();
            notifyItemRangeRemoved(0, subCout);
        }
        if (emptyState != 1) {
            this.emptyState = 1;
            notifyItemInserted(0);
        }
    }

    /**
     * Passed into each holder as it is created, so rows that already exist keep the listener they
     * were built with.
     */
    public void setOnItemClickListener(ResultCallback listener) {
        clickListener = listener;
    }

    /**
     * Looks up views for both layouts. Any view the inflated layout lacks stays null; binding
     * skips type-1 rows, and the click handler acts only for type 1, so those nulls are not used
     * there.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView pvFlagView;
        TextView shareFlagView;
        TextView meterFlagView;
        TextView ecuIdView;
        TextView inverterTypeView;
        TextView locationView;
        TextView createTimeView;
        TextView capacityView;
        TextView emailView;
        TextView phoneView;

        TextView userIdView;
        ImageView statusIconView;

        UserViewHolder(@NonNull View itemView, ResultCallback listener,int viewType) {
            super(itemView);
            logoView = itemView.findViewById(R.id.site_image_view);
            LinearLayout flagsLayout = itemView.findViewById(R.id.layoutFlags);
            statusIconView = itemView.findViewById(R.id.imgEcuStatus);
            nameView = itemView.findViewById(R.id.site_name_view);
            LinearLayout addressLayout = itemView.findViewById(R.id.layoutAddress);
            pvFlagView = itemView.findViewById(R.id.flagPv);
            shareFlagView = itemView.findViewById(R.id.flagShare);
            meterFlagView = itemView.findViewById(R.id.flagMeter);
            ecuIdView = itemView.findViewById(R.id.site_id_view);
            inverterTypeView = itemView.findViewById(R.id.site_inverter_type);
            locationView = itemView.findViewById(R.id.site_address_view);
            createTimeView = itemView.findViewById(R.id.site_create_time_view);
            capacityView = itemView.findViewById(R.id.site_capacity_view);
            emailView = itemView.findViewById(R.id.site_email_view);
            phoneView = itemView.findViewById(R.id.site_phone_view);

            userIdView = itemView.findViewById(R.id.tv_uid);

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // The position is read at click time. The id and name are taken from the views
                    // as last bound, so the name includes any index prefix, and a holder whose
                    // layout lacks the id view sends nothing.
                    if(listener != null){
                        int position = getAdapterPosition();
                        if(viewType == 1){
                            if(userIdView != null) {
                                Map<String, String> mPositon = new HashMap<>();
                                mPositon.put("userId", userIdView.getText().toString());
                                mPositon.put("name", nameView.getText().toString());
                                listener.onResult(mPositon, position);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (users != null) {
            return emptyState + users.size();
        } else {
            return emptyState;
        }
    }

    /**
     * Ids equal positions, so an id follows the row slot, not the site.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns type 1 for every position while the empty row is shown; otherwise the default type,
     * which is treated as a site row.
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
