// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which is not
// served here: a plain Service that calls onTokenRefresh() each time it is started, as Firebase
// starts it when it issues a token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
