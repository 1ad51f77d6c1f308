/*
 * Queries the Play Install Referrer service and hands the result to a CallBack. getReferrer
 * returns at once if the callback is null or a referrer is already stored. Otherwise it connects,
 * maps the setup response to a success or an error message, saves a non-empty referrer through
 * ContextUtil and ends the connection. Setup results reach the callback on a new thread through
 * CallbackDelegate, while a disconnect calls it directly.
 */
package com.game.util.firebase.referrer;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class Manager
{
    public static final String TAG = "REFERRER_MANAGER";

    public static void getReferrer(final CallBack callback)
    {
        if (null == callback)
        {
            return;
        }

        // A referrer saved by an earlier run makes this a silent no-op: the callback is not
        // called.
        if (ContextUtil.isSendReferrer())
        {
            return;
        }

        final InstallReferrerClient installReferrerClient = InstallReferrerClient.newBuilder(ContextUtil.getContext()).build();
        installReferrerClient.startConnection(new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerServiceDisconnected()
            {
                Log.d(TAG, "onInstallReferrerServiceDisconnected");
                // This path bypasses CallbackDelegate, so the callback runs on whatever thread the
                // library uses for this event.
                callback.onError("referrer onInstallReferrerServiceDisconnected");
            }

            @Override
            public void onInstallReferrerSetupFinished(int responseCode)
            {
                CallbackDelegate delegate = new CallbackDelegate(callback);
                switch (responseCode)
                {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try
                        {
                            ReferrerDetails response = installReferrerClient.getInstallReferrer();
                            // A null ReferrerDetails produces no callback at all.
                            if (response != null)
                            {
                                String referrer = response.getInstallReferrer();
                                if (!TextUtils.isEmpty(referrer))
                                {
                                    // The callback thread starts before the value is saved, so the
                                    // callback may run before isSendReferrer turns true.
                                    delegate.onSuccess(referrer);
                                    ContextUtil.setReferrer(referrer);
                                }
                                else
                                {
                                    delegate.onError("referrer is empty");
                                }
                            }
                        }
                        catch (RemoteException e)
                        {
                            delegate.onError("referrer exception");
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        delegate.onError("referrer FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        delegate.onError("referrer SERVICE_UNAVAILABLE");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        delegate.onError("referrer DEVELOPER_ERROR");
                        break;
                    // This case is matched by its numeric value, with the message shown; a
                    // response code outside these cases leaves the callback uncalled, though the
                    // connection is still ended.
                    case -1:
                        delegate.onError("referrer SERVICE_DISCONNECTED");
                        break;
                }
                // Ends the connection after each setup result handled above.
                installReferrerClient.endConnection();
            }
        });
    }

    /**
     * Starts a new thread for each delivery, so the caller's callback runs off the listener
     * thread; a null wrapped callback drops every event.
     */
    private static class CallbackDelegate implements CallBack
    {
        private final CallBack _callback;

        private CallbackDelegate(CallBack callback)
        {
            _callback = callback;
        }

        @Override
        public void onError(final String msg)
        {
            if (_callback == null)
            {
                return;
            }
            new Thread(() -> _callback.onError(msg)).start();
        }

        @Override
        public void onSuccess(final String value)
        {
            if (_callback == null)
            {
                return;
            }
            new Thread(() -> _callback.onSuccess(value)).start();
        }
    }
}
