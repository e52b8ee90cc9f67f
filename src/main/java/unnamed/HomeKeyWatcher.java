/*
 * Turns close-system-dialogs broadcasts into Home-key callbacks. startWatch registers the receiver
 * on the given context, onReceive maps the reason extra to the listener, and stopWatch unregisters
 * it. Other reasons are ignored. The listener must be set before a matching broadcast arrives.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the system's close-dialogs broadcast: reason "homekey" is a Home press, "recentapps" a
 * long press.
 */
public class HomeKeyWatcher {

    private Context context;
    private HomeKeyListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Must follow a startWatch, since Android throws when unregistering a receiver that is not
     * registered.
     */
    public void stopWatch() {
        context.unregisterReceiver(receiver);
    }
}
