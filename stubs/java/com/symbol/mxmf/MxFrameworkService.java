package com.symbol.mxmf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.symbol.mxframework.MxFramework;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the MX framework's service (package com.symbol.mxmf) that a configuration plug-in
 * registers with at its start: it keeps each document it is handed (the plug-in's registration
 * XML) and answers with the document as applied.
 */
public class MxFrameworkService extends Service {

    /** Every document the framework was handed, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public final MxFramework.Stub binder = new MxFramework.Stub() {
        @Override
        public String process(String request) {
            received.add(request);
            return request;
        }

        @Override
        public String process(String request, Map map) {
            return process(request);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
