package com.xiaomi.hy.dj.example;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.hy.dj.HyDJ;

/**
 * The example game's main Activity: it hands its creation and destruction to the SDK.
 */
public class DemoGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HyDJ.getInstance().onMainActivityCreate(this);
    }

    @Override
    protected void onDestroy() {
        HyDJ.getInstance().onMainActivityDestory(this);
        super.onDestroy();
    }
}
