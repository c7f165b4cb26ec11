/*
 * Debug screen for changing the server host in RetrofitUtil: the input is prefilled with the
 * current host, and the set button writes the typed value back to RetrofitUtil.HOST and stores it
 * in preferences under debug_host.
 */
package com.dianping.movieheaven.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.dianping.movieheaven.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dianping.movieheaven.utils.PreferenceManager;

/**
 * debug activity
 */
public class DebugActivity extends TempletActivity {
    @BindView(R.id.activity_debug_input_ip)
    EditText inputIp;

    @Override
    public void initView() {
        super.initView();
        setContentLayout(R.layout.activity_debug);
        inputIp.setText(RetrofitUtil.HOST);
    }

    @OnClick(R.id.activity_debug_btn_setip)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.activity_debug_btn_setip:
                String host=inputIp.getText().toString();
                // Blank input keeps the current host instead of clearing it, so the button then
                // just refills the box with the existing value.
                if (TextUtils.isEmpty(host)){
                    host=RetrofitUtil.HOST;
                }
                // Static field, so every later reader of RetrofitUtil.HOST in this process sees
                // the new host.
                RetrofitUtil.HOST=host;
                inputIp.setText(host);
                PreferenceManager.getInstance().saveString("debug_host",host);
                break;
        }
    }
}
