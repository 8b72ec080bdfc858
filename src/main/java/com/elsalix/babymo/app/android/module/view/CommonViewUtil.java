/*
 * Static helpers that fill a container with a login prompt or a membership prompt, chosen from the
 * account value held in LoginModel's LiveData. Each branch empties the container first, so calling
 * again, for example when a screen resumes, does not stack inflated prompts; the container is
 * hidden when no prompt applies.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;

public class CommonViewUtil {

    /**
     * A non-null account value means logged in: the container is hidden and emptied. Otherwise it
     * is shown and layout_login is inflated into it.
     */
    public static void setLoginView(ViewGroup container) {
        if (LoginModel.getAccountDataMutableLiveData().getValue() != null) {
            container.setVisibility(View.GONE);
            container.removeAllViews();
        } else {
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            // Inflating with a root attaches the layout and returns the root, so view is the
            // container itself. Its no-op click listener makes the container clickable, so taps on
            // empty areas are consumed.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_login, container);
            view.setOnClickListener(v -> {

            });
            // The layout's btn opens LoginActivity using the container's context.
            view.findViewById(R.id.btn).setOnClickListener(v -> {
                container.getContext().startActivity(new Intent(container.getContext(), LoginActivity.class));
            });
        }
    }

    /**
     * Handles three states: no account shows the login prompt; a non-VIP account shows the VIP
     * prompt, whose button routes to the MY_VIP path through UniAppUtil; a VIP account leaves the
     * container hidden and empty.
     */
    public static void setLoginAndVIPView(ViewGroup container) {
        AccountData accountData = LoginModel.getAccountDataMutableLiveData().getValue();
        if (accountData != null) {
            container.setVisibility(View.GONE);
            container.removeAllViews();
            // The account's data field is dereferenced directly, so a non-null AccountData must
            // carry non-null data.
            if (!accountData.data.isVip()) {
                container.setVisibility(View.VISIBLE);
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_login_vip, container);
                view.setOnClickListener(v -> {

                });
                view.findViewById(R.id.btn).setOnClickListener(v -> {
                    UniAppUtil.gotoPath(UniAppUtil.PATH.MY_VIP, container.getContext(), null, null);
                });
            }
        } else {
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_login, container);
            view.setOnClickListener(v -> {

            });
            view.findViewById(R.id.btn).setOnClickListener(v -> {
                container.getContext().startActivity(new Intent(container.getContext(), LoginActivity.class));
            });

        }
    }
}
