package dk.mivemex.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Started by HttpPost after a registration reached the server. Hands the message on to
 * MainActivity as a local broadcast, which refreshes the history list.
 */
public class ListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent broadcast = new Intent(MainActivity.FILTER_ACTION_KEY);
        broadcast.putExtra("broadcastMessage", intent.getStringExtra("message"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        stopSelf(startId);
        // not restarted, so the intent is never null
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
