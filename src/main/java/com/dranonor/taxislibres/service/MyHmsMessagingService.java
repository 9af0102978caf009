/*
 * Handles HMS push callbacks: a new non-empty token is logged and stored through
 * Aplicacion.setTokenHcm, and each incoming message's sender and data map are passed to a
 * MessageReceivedNotification that is created on the first message and reused afterwards.
 */
package com.dranonor.taxislibres.service;

import com.dranonor.taxislibres.Aplicacion;
import com.dranonor.taxislibres.tools.LogTaxisLibres;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class MyHmsMessagingService  extends HmsMessageService {
    private static final String TAG = MyHmsMessagingService.class.getSimpleName();

    public MyHmsMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Null or empty tokens are skipped, so a token already stored is not replaced by nothing.
        if (token != null && !token.isEmpty()) {
            LogTaxisLibres.i(TAG, "New Token HMS: " + token);
            Aplicacion.setTokenHcm(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Created lazily rather than in the field declaration because the application context is
        // not available until the service has been attached, which happens after construction.
        if (messageReceivedNotification == null) {
            messageReceivedNotification = new MessageReceivedNotification(getApplicationContext());
        }
        messageReceivedNotification.onMessageReceived(message.getFrom(), message.getDataOfMap());
    }

    /**
     * One helper per service instance, kept for as long as the service lives.
     */
    private MessageReceivedNotification messageReceivedNotification;
}
