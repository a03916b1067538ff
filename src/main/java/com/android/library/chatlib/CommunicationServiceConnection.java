/*
 * Binds to CommunicationService in the same process and hands the service object to the caller.
 * doBindService starts the bind, and onServiceConnected unwraps ServiceBinder and tells the
 * ServiceConnectionStatus listener. getService returns null until then and again after a
 * disconnect.
 */
package com.android.library.chatlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.ContextThemeWrapper;

public class CommunicationServiceConnection implements ServiceConnection {

    /**
     * Taken from bindService's return value and cleared only by doUnbindService, so it decides
     * whether an unbind is needed.
     */
    private boolean mBound = false;
    private CommunicationService mService;
    ServiceConnectionStatus serviceConnectionStatus;

    public CommunicationServiceConnection(ServiceConnectionStatus serviceConnectionStatus){
        this.serviceConnectionStatus = serviceConnectionStatus;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast works only because the service returns its own ServiceBinder, which requires a
        // bind within the same process.
        CommunicationService.ServiceBinder<CommunicationService> binder = (CommunicationService.ServiceBinder)iBinder;
        mService = binder.getService();
        mBound = true;
        if(serviceConnectionStatus != null)
            serviceConnectionStatus.serviceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // mBound stays true here, because Android still expects unbindService after an unexpected
        // disconnect.
        mService = null;
        if(serviceConnectionStatus != null)
            serviceConnectionStatus.serviceDisConnected();
    }

    public interface ServiceConnectionStatus{
        void serviceConnected();
        void serviceDisConnected();
    }

    public CommunicationService getService(){
        return mService;
    }

    public void doBindService(ContextThemeWrapper context){
        if(context != null){
            Intent intent = new Intent(context, CommunicationService.class);
            // BIND_AUTO_CREATE creates the service if needed; a false result means no connection
            // will arrive and no unbind is required.
            mBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    public void doUnbindService(ContextThemeWrapper context){
        if(context != null && this != null && mBound){
            context.unbindService(this);
            mBound = false;
        }
    }
}
