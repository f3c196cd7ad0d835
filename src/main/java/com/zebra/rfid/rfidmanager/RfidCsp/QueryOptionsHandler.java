/*
 * Builds one SetQueryParamsCommand from the QuerySelect, QuerySession and QueryTarget values of
 * the XML QueryOptions section and sends it to the reader. checkParams validates the names,
 * registers the handler for replies, creates a fresh command, fills it through setParam, sends it
 * and then waits up to 3 s on replyLock. onDataReceived wakes that wait on any reply.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;
import com.zebra.command.QuerySelect;
import com.zebra.command.QuerySession;
import com.zebra.command.QueryTarget;
import com.zebra.command.SetQueryParamsCommand;
import com.zebra.rfid.rfidmanager.StatusListener;

public class QueryOptionsHandler extends ParamHandler implements StatusListener {
    private String[] queryNames = {"QuerySelect", "QuerySession", "QueryTarget"};
    private String queryOptionsName = "QueryOptions";
    /**
     * Created anew by checkParams before setParam runs; setParam called on its own would find it
     * null.
     */
    SetQueryParamsCommand queryOptions;
    Object replyLock = new Object();

    public QueryOptionsHandler(Context context) {
        super(context);
    }

    @Override
    public int setParam(String paramType, String value) {
        Log.d("RfidCspService", "param = " + paramType + ", value =  " + value);
        // Each case converts the text with that enum's fromValue; an unmatched name is ignored and
        // still returns 0.
        switch (paramType) {
            case "QuerySelect":
                queryOptions.setQuerySelect(QuerySelect.fromValue(value));
                break;
            case "QuerySession":
                queryOptions.setQuerySession(QuerySession.fromValue(value));
                break;

            case "QueryTarget":
                queryOptions.setQueryTarget(QueryTarget.fromValue(value));
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {
        int statusCode;
        statusCode = new ParamValidator(queryNames).validate(paramTypes);
        if(statusCode != 0) {
            if(enableLog)
                Log.d("RfidCspService", "param validation failed ");
            return statusCode;
        }

        ReaderSessionManager cmdChannel = ReaderSessionManager.getInstance(context);
        cmdChannel.start(this);
        queryOptions = new SetQueryParamsCommand();
        for (int i = 0; i < paramTypes.length; i++) {

            if(enableLog)
                Log.d("RfidCspService", "param Type is " + paramTypes[i]);

            String paramValue = XmlHelper.queryValue(xmlDoc, queryOptionsName, paramTypes[i]);

            // statusCode becomes the last setParam result, which is 0 whenever setParam returns.
            statusCode = setParam(paramTypes[i].trim(), paramValue.trim());

        }

        // The returned status does not depend on the reply; the wait only paces the call, ending
        // on the first reply or after 3000 ms.
        cmdChannel.sendCommand(queryOptions);
        synchronized (replyLock) {
            try {
                replyLock.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return statusCode;
    }

    @Override
    public void onStatusChanged(int status, String data) {
        Log.d("RfidCspService", "CharacteristicRfidQuesryOptions onStatus" + status + " " + data);
    }

    @Override
    public void onDataReceived(String data) {

        Log.d("RfidCspService", "CharacteristicRfidQuesryOptions onData" + data);
        // Any incoming data, not only the reply to this command, ends the wait.
        synchronized (replyLock) {

            replyLock.notifyAll();
        }
    }
}
