package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.studio.R;

/**
 * Box that tells of a failed server request, with a Retry action (runs the failed request again
 * through the listener) and a Settings action (the system's connection settings). Hidden until
 * Show; pressing an action hides it and tells the listener.
 */
public class RequestErrorBox extends LinearLayout implements View.OnClickListener {

    public enum Action { RETRY, SETTINGS }

    public interface RequestErrorBoxListener {
        void OnRequestErrorActionButtonClicked(Action action, SongtreeApi.SongtreeAsyncRequest requestToRetry);
    }

    private RequestErrorBoxListener listener = null;
    private SongtreeApi.SongtreeAsyncRequest retryRequest = null;

    public RequestErrorBox(Context context) {
        super(context);
        Init();
    }

    public RequestErrorBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public RequestErrorBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    private void Init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.request_error_box, this, true);
        findViewById(R.id.request_error_retry).setOnClickListener(this);
        findViewById(R.id.request_error_settings).setOnClickListener(this);
        setVisibility(View.GONE);
    }

    public void SetListener(RequestErrorBoxListener l) {
        listener = l;
    }

    /**
     * Shows msg with both actions; retryRequest (may be null) is handed back on Retry.
     */
    public void Show(String msg, SongtreeApi.SongtreeAsyncRequest retryRequest) {
        this.retryRequest = retryRequest;
        ((TextView) findViewById(R.id.request_error_text)).setText(msg);
        ShowAction(Action.RETRY, true);
        ShowAction(Action.SETTINGS, true);
        setVisibility(View.VISIBLE);
    }

    public void Hide() {
        setVisibility(View.GONE);
    }

    public void ShowAction(Action action, boolean show) {
        int id = action == Action.RETRY ? R.id.request_error_retry : R.id.request_error_settings;
        findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Action action = v.getId() == R.id.request_error_retry ? Action.RETRY : Action.SETTINGS;
        SongtreeApi.SongtreeAsyncRequest request = retryRequest;
        Hide();
        if (listener != null)
            listener.OnRequestErrorActionButtonClicked(action, request);
    }
}
