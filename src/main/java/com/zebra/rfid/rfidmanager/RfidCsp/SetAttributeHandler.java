/*
 * Sends the raw text of a SetAttribute parameter to the reader and reports failure unless the
 * reader answers within three seconds. checkParams validates the name, starts the session with
 * this handler as listener, sends the trimmed value followed by CRLF, and waits on the lock
 * object's monitor. onDataReceived sets answered and wakes the waiting thread under that same
 * monitor.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;
import com.zebra.rfid.rfidmanager.StatusListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class SetAttributeHandler extends ParamHandler implements StatusListener {

    private String[] supportedParams = {
            "SetAttribute"
    };
    private String configName = "SetAttribute";
    /**
     * Set once a reply arrives and not reset; the factory gives each request a new handler, so it
     * starts out false.
     */
    private boolean answered = false;
    /**
     * Only the object's built-in monitor is used, through synchronized, wait and notifyAll; the
     * Lock methods overridden here are not called.
     */
    Lock lock = new Lock() {
        @Override
        public void lock() {

        }

        @Override
        public void lockInterruptibly() throws InterruptedException {

        }

        @Override
        public boolean tryLock() {
            return false;
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            return false;
        }

        @Override
        public void unlock() {

        }

        @Override
        public Condition newCondition() {
            return null;
        }
    };

    public SetAttributeHandler(Context context) {
        super(context);
    }

    @Override
    public int checkParams(String params[], XmlDocument doc) {

        int ret;
        ParamValidator validator = new ParamValidator(supportedParams);
        // check if param names exist
        ret = validator.validate(params);
        if (ret != 0) {
            if (enableLog)
                Log.d("RfidCspService", "param validation failed ");
            return ret;
        }
        ReaderSessionManager session = ReaderSessionManager.getInstance(this.context);
        session.start(this);
        // Only params[0] is sent, so the array must hold at least one name; validation has already
        // required each name to equal SetAttribute.
        String value = XmlHelper.queryValue(doc, this.configName, params[0]);
        String paramValue = value.trim();
        session.send(paramValue + "\r\n");
        synchronized (lock) {
            try {
                lock.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A reader that did not answer within the wait did not apply the attribute.
        if (!answered) {
            markParm(params[0], "Not applied by the reader");
            return -1;
        }
        return ret;
    }

    @Override
    public void onStatusChanged(int status, String data) {
        Log.d("RfidCspService", "CharacteristicRfidQuesryOptions onStatus"  + status + " " + data);
    }

    @Override
    public void onDataReceived(String data) {
        Log.d("RfidCspService", "CharacteristicRfidQuesryOptions onData" + data);
        synchronized (lock) {
            // Setting the flag before notifying means a reply that lands before wait begins still
            // counts as answered.
            answered = true;
            lock.notifyAll();
        }
    }
}
