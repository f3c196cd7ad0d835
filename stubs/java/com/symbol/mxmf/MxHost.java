package com.symbol.mxmf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.symbol.mxframework.MxFramework;

/**
 * Stand-in for the MX framework's host part: it binds a configuration plug-in's service as the
 * framework does, hands it one wap-provisioningdoc on a thread of its own (as a binder thread
 * calls it) and keeps the result XML.
 */
public class MxHost implements ServiceConnection {
    private final String request;
    /** The plug-in's result XML, null until it answered. */
    public volatile String result;

    private MxHost(String request) {
        this.request = request;
    }

    /** Binds the plug-in's service; the request goes out once it is connected. */
    public static MxHost submit(Context context, ComponentName plugin, String request) {
        MxHost host = new MxHost(request);
        context.bindService(new Intent().setComponent(plugin), host, Context.BIND_AUTO_CREATE);
        return host;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        final MxFramework plugin = MxFramework.Stub.asInterface(binder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result = plugin.process(request);
                } catch (RemoteException | RuntimeException e) {
                    result = e.toString();
                }
            }
        }, "mx-binder").start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
