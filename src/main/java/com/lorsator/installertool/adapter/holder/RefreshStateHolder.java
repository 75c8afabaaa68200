/*
 * State view for a list being refreshed, with an image, a spinner and a message for the empty,
 * loading, error and hint states. createView must run first, since it binds the three views and
 * keeps the context used for string lookups. The error state turns the no-result image through a
 * half turn.
 */
package com.lorsator.installertool.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsator.installertool.R;

public class RefreshStateHolder extends  ViewStateHolder{

    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView messageView;
    private Context context;

    /**
     * Turns from 0 to -180 degrees about the view's centre in 250 ms at a steady rate, and
     * fill-after holds the image at the end angle. The initializer block below runs after this
     * field is assigned, so its settings apply to this instance's animation.
     */
    private RotateAnimation rotateAnimation = new RotateAnimation(0, -180,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    {
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(250);
        rotateAnimation.setFillAfter(true);
    }

    public RefreshStateHolder(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View view = inflater.inflate(R.layout.item_list_loading_all, null, false);
        imageView = view.findViewById(R.id.iv_list_state);
        progressBar = view.findViewById(R.id.pb_list_state_all);
        messageView = view.findViewById(R.id.tv_list_state_all);
        context = view.getContext();
        return view;
    }

    @Override
    public void showEmpty() {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.no_result);
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(context.getResources().getString(R.string.no_data));
    }


    @Override
    public void showLoading() {
        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        // Clears any rotation left by showError, so the next image starts upright.
        imageView.clearAnimation();
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(context.getResources().getString(R.string.str_loading_all));
    }

    @Override
    public void showError(int errorCode) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.no_result);
        progressBar.setVisibility(View.GONE);
        messageView.setText(context.getResources().getString(R.string.err_refresh));
        // Clearing first makes the half turn replay from 0 on every error.
        imageView.clearAnimation();
        imageView.startAnimation(rotateAnimation);
    }

    @Override
    public void showHint(int hintCode) {
        messageView.setText(context.getResources().getString(R.string.str_pull_to_refresh));
    }
}
