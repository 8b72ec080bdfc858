/*
 * Logs each change of the fragment's user-visible hint as a page entry holding the class name and
 * the new flag, only when EnvUtil.env is TEST.
 */
package com.lib.view;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lib.data.LogData;
import com.lib.data.LogManager;
import com.lib.util.EnvUtil;

public class BaseFragment extends Fragment {
    public View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (EnvUtil.env == EnvUtil.ENV.TEST) {
            LogData logData = new LogData(LogManager.TYPE.PAGE.type, getClass().getName() + " " + isVisibleToUser);
            LogManager.insert(logData);
        }
    }
}
