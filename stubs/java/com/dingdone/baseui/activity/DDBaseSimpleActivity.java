// Stand-in for the host app framework's base screen: a support FragmentActivity with the swipe-back gesture.
package com.dingdone.baseui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the host's simple screens. A fast left-to-right swipe calls {@link #left2Right()},
 * which closes the screen unless a subclass overrides it.
 */
public class DDBaseSimpleActivity extends FragmentActivity {

    private GestureDetector swipeDetector;
    private final Map<BroadcastReceiver, BroadcastReceiver> receivers = new HashMap<BroadcastReceiver, BroadcastReceiver>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final float minDistance = 100 * getResources().getDisplayMetrics().density;
        swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (dx > minDistance && Math.abs(dx) > 2 * Math.abs(dy)) {
                    left2Right();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeDetector != null) {
            swipeDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * As on a device, a receiver registered on this screen gets this screen as its context (the
     * test host hands its ContextImpl instead).
     */
    @Override
    public Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastReceiver outer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(DDBaseSimpleActivity.this, intent);
            }
        };
        receivers.put(receiver, outer);
        return super.registerReceiver(outer, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver outer = receivers.remove(receiver);
        super.unregisterReceiver(outer != null ? outer : receiver);
    }

    /** Called on a left-to-right swipe: closes the screen. */
    protected void left2Right() {
        finish();
    }
}
