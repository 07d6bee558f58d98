// Stand-in for the Facebook SDK's LoginButton: a click signs in through LoginManager with the read
// permissions it was given.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button implements View.OnClickListener {
    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setOnClickListener(this);
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    @Override
    public void onClick(View v) {
        LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), readPermissions);
    }
}
