/*
 * View binding for the activity_get_permissions layout, whose root view is itself a
 * RelativeLayout. The inflate methods build the view tree and hand it to bind, which wraps it.
 * getRoot() and contentLayout both expose that same RelativeLayout.
 */
package com.pridalio.android.gamebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pridalio.android.gamebase.R;

public final class PermissionsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final RelativeLayout contentLayout;

    private PermissionsBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout contentLayout) {
        this.root = rootView;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static PermissionsBinding inflate(@NonNull LayoutInflater inflater) {
        return PermissionsBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching, so inflate returns the new root rather than
        // the parent. Attaching is then done separately with addView, and bind always gets the
        // inflated root.
        View root = inflater.inflate(R.layout.activity_get_permissions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return PermissionsBinding.bind(root);
    }

    @NonNull
    public static PermissionsBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root is the content layout, so both fields hold one object; a root that is not a
        // RelativeLayout fails here with ClassCastException.
        RelativeLayout contentLayout = (RelativeLayout) rootView;

        return new PermissionsBinding((RelativeLayout) rootView, contentLayout);
    }
}
