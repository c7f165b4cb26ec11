package com.dianping.movieheaven.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.R;
import com.dianping.movieheaven.busEvent.AllowNetWorkChange;
import com.dianping.movieheaven.busEvent.BusProvider;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dalvolor.base.BaseFragment;

/**
 * The settings the app reads: downloads on mobile data (the download service re-checks the network
 * when it changes), merging downloaded pieces, and hardware decoding in the player.
 */
public class SettingFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        // This switch's key is a shared constant because its change is posted on the bus; the
        // other two keys are plain literals.
        bindSwitch(root, R.id.setting_switch_allow_gprs, Constant.PREF_ALLOW_GPRS);
        bindSwitch(root, R.id.setting_switch_allow_merge, "allowMerge");
        bindSwitch(root, R.id.setting_switch_hard_decode, "allowHardDecode");
    }

    /** Shows the saved value (false when unset, as its readers default) and saves every change. */
    private void bindSwitch(View root, int id, final String key) {
        SwitchCompat switchView = (SwitchCompat) root.findViewById(id);
        // An unset key shows off.
        switchView.setChecked(PreferenceManager.getInstance().getBooleanValue(key, false));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before the event is posted, so a subscriber that reads the preference on
                // the event gets the new value.
                PreferenceManager.getInstance().saveBoolean(key, isChecked);
                // Only the mobile-data switch posts an event; the other two switches only save.
                if (key.equals(Constant.PREF_ALLOW_GPRS)) {
                    BusProvider.getInstance().post(new AllowNetWorkChange());
                }
            }
        });
    }
}
