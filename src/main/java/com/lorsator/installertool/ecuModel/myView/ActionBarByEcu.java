/*
 * A title bar view built from a layout holding a title, a back image and two optional "next"
 * controls, one text and one image. Styled attributes set the title, whether back is shown,
 * whether the text next button is shown, and that button's text. Back either finishes the hosting
 * Activity or, after setBackOnclick(true), calls the back listener. Each next control looks up its
 * listener at click time, so a listener may be set before or after its control is enabled.
 */
package com.lorsator.installertool.ecuModel.myView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.util.InstallerUtils;

public class ActionBarByEcu extends RelativeLayout implements View.OnClickListener {
    private final String nextName;
    private final String name;
    private final TextView titleName;
    private final boolean backState;
    private OnBackClickListener backClickListener;
    private ImageView actionbarBackImage;
    private TextView actionbarNextin;
    private ImageView actionbarNextImage;
    private OnNextClickListener mNextClickListener;
    /**
     * Read from attribute index 2; decides whether the text next button is shown when the view is
     * built.
     */
    private boolean nextMehod = false;
    /**
     * No attribute sets this, so the image next button starts hidden until
     * setNextNeedImageView(true) is called.
     */
    private boolean nextMehodImageView = false;
    private OnNextClickListener mNextClickListenerImageView;
    /**
     * When true, back clicks go to backClickListener instead of finishing the Activity.
     */
    private boolean backOnclick = false;

    /**
     * Consulted only while backOnclick is false; when false, back clicks do nothing.
     */
    private boolean canBack = true;

    public ActionBarByEcu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarByEcu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute indexes: 0 is the title, 1 shows back, 2 shows the text next button and 3 is
        // that button's text; the booleans default to false.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBarByEcu, defStyleAttr, 0);
        backState = a.getBoolean(1, false);
        name = a.getString(0);
        nextMehod = a.getBoolean(2, false);
        nextName = a.getString(3);
        a.recycle();
        View view = inflate(context, 2131558429, null);
        //加载标题
        titleName = (TextView) view.findViewById(R.id.title);
        titleName.setText(name);
        //高度设为状态栏高度
        View contentAb = view.findViewById(R.id.content_ab);
        // Sets the content view's height to the status bar height reported by InstallerUtils.
        contentAb.getLayoutParams().height = InstallerUtils.getStatusBarHeight(context);
        //返回按钮
        actionbarBackImage = (ImageView) view.findViewById(R.id.actionbar_back_image);
        //下一步按钮
        actionbarNextin = (TextView) view.findViewById(R.id.actionbar_nextin);
        //下一步图片按钮
        actionbarNextImage = (ImageView) view.findViewById(R.id.actionbar_next_image);


        //处理下一步按钮部分的文字，还显示什么文字
        actionbarNextin.setText(nextName);
        //处理返回按钮
        if (backState) {
            // Only a visible back image gets this view as its click listener.
            actionbarBackImage.setOnClickListener(this);
        } else {
            actionbarBackImage.setVisibility(View.GONE);
        }
        //文本下一步按钮的操作，是否需要以及点击后的操作
        setNextNeed(nextMehod);
        //图片下一步按钮的操作，是否需要以及点击后的操作
        setNextNeedImageView(nextMehodImageView);
        //添加部分的加载
        addView(view);

    }

    @Override
    public void onClick(View v) {
        if (v == actionbarBackImage) {
            // Default path: finish the hosting Activity if canBack allows it and the context is an
            // Activity, otherwise do nothing. With backOnclick set, a null listener also makes the
            // click do nothing.
            if (!backOnclick) {
                if (canBack) {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } else {
                    return;
                }
            } else {
                if (backClickListener != null) {
                    backClickListener.onClick(v);
                }
            }
        }
    }

    public void setBackOnClickListener(ActionBarByEcu.OnBackClickListener listener) {
        this.backClickListener = listener;
    }

    public void setBackOnclick(boolean flag) {
        this.backOnclick = flag;
    }

    public void setCanBack(boolean b) {
        canBack = b;
    }

    public void setNextImageView(int resourceID) {
        actionbarNextImage.setImageResource(resourceID);
    }

    public void setNextImageViewOnClickListener(OnNextClickListener listener) {
        this.mNextClickListenerImageView = listener;
    }

    public void setNextName(int title) {
        this.actionbarNextin.setText(title);
    }

    public void setNextName(String title) {
        this.actionbarNextin.setText(title);
    }

    /**
     * Each call with true installs a fresh click listener that forwards to mNextClickListener as
     * it is at click time. False only hides the button and leaves any listener already on it.
     */
    public void setNextNeed(boolean needNext) {
        if (needNext) {
            actionbarNextin.setVisibility(VISIBLE);
            actionbarNextin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNextClickListener != null) {
                        mNextClickListener.onClick(v);
                    }
                }
            });
        } else {
            actionbarNextin.setVisibility(GONE);
        }
    }

    /**
     * Same as setNextNeed, but for the image button and mNextClickListenerImageView.
     */
    public void setNextNeedImageView(boolean needNextImage) {
        if (needNextImage) {
            actionbarNextImage.setVisibility(VISIBLE);
            actionbarNextImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mNextClickListenerImageView != null) {
                        mNextClickListenerImageView.onClick(v);
                    }
                }
            });
        } else {
            actionbarNextImage.setVisibility(GONE);
        }
    }

    public void setNextOnClickListener(OnNextClickListener listener) {
        this.mNextClickListener = listener;
    }

    public void setTitle(String title) {
        this.titleName.setText(title);
    }

    public interface OnBackClickListener {
        void onClick(View v);
    }

    public interface OnNextClickListener {
        void onClick(View v);
    }
}
