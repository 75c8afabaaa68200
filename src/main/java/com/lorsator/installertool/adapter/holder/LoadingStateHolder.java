/*
 * Status view for a paged list: createView inflates a progress bar and a message line, and each
 * show method switches them to the idle, loading, error or hint state. createView must run before
 * any show method, since it sets the views and the context used for string lookups.
 */
package com.lorsator.installertool.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsator.installertool.R;

public class LoadingStateHolder extends StateHolder {

    private ProgressBar progressBar;
    private TextView messageView;
    private Context context;

    public LoadingStateHolder(Context context) {
        super(context);

        RotateAnimation rotateAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(250);
        rotateAnimation.setFillAfter(true);

    }

    /**
     * Idle means there is no more data: the spinner is hidden and the message says so.
     */
    @Override
    public void showIdle() {
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(context.getResources().getString(R.string.str_no_moredate));
    }

    /**
     * The message's visibility is left as it was; only its text changes, and the spinner is shown.
     */
    @Override
    public void showLoading() {
        messageView.setText(context.getResources().getString(R.string.str_loading));
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public View createView() {
        View view = inflater.inflate(R.layout.item_list_loading, null, false);
        progressBar = view.findViewById(R.id.pb_list_state);
        messageView = view.findViewById(R.id.tv_list_state);
        context = view.getContext();
        return view;
    }

    /**
     * Hides the spinner and shows one loading-error message, whatever the code.
     */
    @Override
    public void showError(int errorCode) {
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(context.getResources().getString(R.string.err_loading));
    }

    /**
     * Only the text changes; hintCode does not pick the message, and the spinner's visibility is
     * left as it was.
     */
    @Override
    public void showHint(int hintCode) {
        messageView.setText(context.getResources().getString(R.string.str_no_more));
    }
}
