/*
 * Feeds a RecyclerView from a list of ButtonBean entries and draws each one as either a group
 * title row or a content tile. getItemViewType picks view type 1 for beans whose attribute is
 * "title" and 2 for everything else. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the views that holder type owns. Clicks go to one registered listener,
 * which receives the bean's number rather than its row index.
 */
package com.lorsator.installertool.ecuModel.setting.settingButton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.bean.ButtonBean;

import java.util.ArrayList;
import java.util.List;

public class SettingButtonAdapter extends RecyclerView.Adapter<SettingButtonAdapter.ButtonViewHolder> {
    /**
     * The constructor replaces this with the caller's list. The adapter reads that same list
     * object, so the caller changes rows by mutating the list and then calling a notify method.
     */
    private List<ButtonBean> mDatas = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * While this is null, onBindViewHolder attaches no click handler to the rows it binds.
     */
    private OnItemClickListener listener = null;

    public interface OnItemClickListener {
        void onItemClick(View v, int position, ButtonBean buttonBean);
    }

    public SettingButtonAdapter(Context context, List<ButtonBean> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @NonNull
    @Override
    public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(context);
        ButtonViewHolder buttonViewHolder = null;
        // getItemViewType only returns 1 or 2, so one of these cases always runs and the returned
        // holder is not null.
        switch (viewType) {
            case 1:
                buttonViewHolder = new SettingButtonAdapter.TitleViewHolder(inflater.inflate(R.layout.button_rv_item_title, parent, false));
                break;
            case 2:
                buttonViewHolder = new SettingButtonAdapter.ContentViewHolder(inflater.inflate(R.layout.button_rv_item_content, parent, false));
                break;
        }
        return buttonViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {
        // The branch below tests the same "title" attribute as getItemViewType, so title beans
        // reach a TitleViewHolder and all others a ContentViewHolder. Each branch writes only the
        // two views its holder looked up; the holder's other two fields are null.
        ButtonBean buttonBean = mDatas.get(position);
        if (buttonBean != null) {
            if ("title".equals(mDatas.get(position).getButtonAttr())) {
                holder.titleText.setText(buttonBean.getName());
                holder.arrowImage.setImageResource(buttonBean.getDrawable());
                holder.arrowImage.setRotation(buttonBean.getButtonRotation());
            } else {
                holder.contentText.setText(buttonBean.getName());
                holder.iconImage.setImageResource(buttonBean.getDrawable());
            }
        }
        // Only rows bound after setOnItemClickListener get a handler. Rows bound earlier have none
        // until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reports the button number instead of the adapter position when a bean is present
                    int pos = position;
                    if (buttonBean != null) {
                        pos = buttonBean.getNumber();
                    }
                    // With a null bean, pos stays the adapter position captured when the row was
                    // bound.
                    listener.onItemClick(v, pos, buttonBean);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // String.valueOf turns a null attribute into "null", so it falls through to type 2, as any
        // unknown value does.
        if ("title".equals(String.valueOf(mDatas.get(position).getButtonAttr()))) {
            return 1;
        } else if ("content".equals(String.valueOf(mDatas.get(position).getButtonAttr()))) {
            return 2;
        }
        return 2;
    }

    /**
     * A shared holder type lets one adapter type serve both layouts. Each subclass looks up two of
     * the four view fields and leaves the other two null.
     */
    class ButtonViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView contentText;
        ImageView iconImage;
        ImageView arrowImage;

        private ButtonViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class TitleViewHolder extends ButtonViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrowImage);
        }
    }

    public class ContentViewHolder extends ButtonViewHolder {
        public ContentViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.contentText);
            iconImage = (ImageView) itemView.findViewById(R.id.iconImage);
        }
    }

}
