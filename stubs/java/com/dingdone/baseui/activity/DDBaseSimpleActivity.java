// Stand-in for the host app framework's base screen: a support FragmentActivity.
package com.dingdone.baseui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the host's simple screens.
 */
public class DDBaseSimpleActivity extends FragmentActivity {

    private final Map<BroadcastReceiver, BroadcastReceiver> receivers = new HashMap<BroadcastReceiver, BroadcastReceiver>();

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
        super.unregisterReceiver(receivers.remove(receiver));
    }

    /** The host's back-swipe hook: closes the screen. */
    protected void left2Right() {
        finish();
    }
}
