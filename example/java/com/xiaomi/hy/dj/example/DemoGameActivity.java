/*
 * Runs the example game's one screen. It forwards create, resume, pause and destroy to HyDJ and
 * closes itself when the anti-addiction listener reports ACTION_EXIT_APP. On a button press it
 * starts one purchase through wxPay and shows the SDK's answer in a text view, which is the text
 * DemoGameRun waits for.
 */
package com.xiaomi.hy.dj.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.hy.dj.CustomAntiActionListener;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.PayResultCallback;
import com.xiaomi.hy.dj.purchase.Purchase;

/**
 * The example game's main Activity: it hands its life cycle to the SDK, leaves when the
 * anti-addiction screen asks it to, and sells one item.
 */
public class DemoGameActivity extends Activity {
    /**
     * Holds the payment answer; it stays empty until show() runs, and DemoGameRun takes a
     * non-empty text as the end of its wait.
     */
    private TextView answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_game);
        answer = findViewById(R.id.demo_game_answer);
        findViewById(R.id.demo_game_pay).setOnClickListener(v -> pay());
        // Registered before onMainActivityCreate below, so the listener is already in place when
        // the SDK learns of the main activity.
        HyDJ.setAntiActionListener(new CustomAntiActionListener() {
            @Override
            public void onAntiStateChangeListener(int state) {
                System.out.println("game: anti-addiction action " + state);
                // Only ACTION_EXIT_APP, a constant of CustomAntiActionListener, ends the activity;
                // any other state is only printed.
                if (state == ACTION_EXIT_APP) {
                    finish();
                }
            }
        });
        HyDJ.getInstance().onMainActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HyDJ.goForeground();
    }

    @Override
    protected void onPause() {
        // The SDK hears of the background before super.onPause, mirroring onResume, where it hears
        // of the foreground after super.onResume.
        HyDJ.goBackground();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity is still fully alive.
        HyDJ.getInstance().onMainActivityDestory(this);
        super.onDestroy();
    }

    private void pay() {
        Purchase purchase = new Purchase();
        // The millisecond clock keeps order ids distinct between presses unless two presses fall
        // in the same millisecond.
        purchase.setCpOrderId("demo-" + System.currentTimeMillis());
        purchase.setAmount(600);
        purchase.setProductName("60 钻石");
        HyDJ.getInstance().wxPay(this, purchase, new PayResultCallback() {
            @Override
            public void onSuccess(String orderId) {
                show("paid, order " + orderId);
            }

            @Override
            public void onError(int code, String msg) {
                show("not paid: " + code + " " + msg);
            }
        });
    }

    private void show(String text) {
        answer.setText(text);
        System.out.println("game: payment answer: " + text);
    }
}
