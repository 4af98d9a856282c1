// Stand-in for the Facebook SDK's LoginButton: a Button; a click cannot log in (there is no
// Facebook service here), so the registered callback gets onError.
package com.facebook.login.widget;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private List<String> mReadPermissions;
    private Fragment mFragment;
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onError(new FacebookException("Facebook login is not available"));
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * The callback manager is ignored here. Facebook's button registers the callback with its
     * login manager through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }
}
