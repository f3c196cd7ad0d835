/*
 * Streams a firmware file to the reader one record at a time, using a request-and-reply exchange.
 * startUpdate runs prepareDevice's handshake and baud switch first. It then walks the file's
 * length-prefixed records and sends each one through sendAndReceive and sendCommand. sendCommand
 * frames the bytes, writes them through the service connection or MainActivity, and blocks on
 * responseLock until onResponse has gathered the reply into responseStream, set result and
 * notified. Byte 6 of the reply decides whether the send failed or the component is skipped.
 * Because pendingData, responseStream and result hold a single reply, only one exchange is in
 * flight at a time.
 */
package com.zebra.rfid.rfidmanager.firmwareupdate;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Debug;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.zebra.command.ParamUtil;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.R;
import com.zebra.rfid.rfidmanager.RfidCsp.RfidCspActivity;
import com.zebra.rfid.rfidmanager.RfidServiceManager;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class FirmwareUpdater {

    /**
     * Both locks are static, so every instance shares them. responseLock pairs sendCommand's wait
     * with the notify in onResponse.
     */
    private static final Object ackLock = new Object();
    private static final Object responseLock = new Object();
    /**
     * The type of context picks the routes. A FragmentActivity gets toasts and UI-thread posting.
     * A MainActivity gets writes and baud changes through the activity. Any other context uses
     * connection and RfidCspActivity.
     */
    Context context;
    /**
     * Assigned only when context is not a FragmentActivity, and stays null otherwise.
     */
    private RfidServiceManager connection;
    ProgressDialog progressDialog;
    private boolean stopRequested;
    /**
     * Milliseconds. Used for the ack wait, for the handshake replies, and for records whose byte 4
     * is 5.
     */
    private final int timeout = 5000;
    private String logTag = "RFIDMANAGER";
    /**
     * A value of -1 means no reply yet or a failure, and 1 means success. sendCommand and
     * onResponse both write it, and it is shared by all instances.
     */
    private static int result;
    /**
     * Set when the reader answers a component-start record with code 2. When set, the failure path
     * does nothing and the completion toast reports a skip.
     */
    boolean skipped;
    /**
     * Holds hex fragments shorter than 20 characters until together they reach 20.
     */
    private String pendingData = "";
    private static ByteArrayOutputStream responseStream = new ByteArrayOutputStream();

    /**
     * Reused for every command. setPayload replaces its contents before each send.
     */
    ByteBuffer channel = new ByteBuffer();

    public static Runnable completionCallback = null;

    public FirmwareUpdater(Context c, RfidServiceManager rsm) {
        // responseStream is static, so creating an instance drops any bytes buffered for an
        // earlier instance.
        responseStream = new ByteArrayOutputStream();
        context = c;

        if (context instanceof FragmentActivity == false) {
            connection = rsm;
        }
    }

    /**
     * Returns 1 when a reply arrived or none was required, and -1 when the write failed or no
     * reply came within waitTime. Byte 1 of the payload is read, so the payload needs at least two
     * bytes.
     */
    private int sendCommand(byte[] destinationCommandPayload, boolean fResponseRequired, boolean fKeepActive, int waitTime) {

        result = -1;
        // The frame adds two leading bytes and two trailing checksum bytes to the payload.
        byte[] destinationBuffer = new byte[2 + destinationCommandPayload.length + 2];

        destinationBuffer[0] = 2;
        // The checksum covers frame bytes 1 through this value. It lands in the two trailing bytes
        // when payload[1] equals the payload length.
        destinationBuffer[1] = (byte) (destinationCommandPayload[1] + 1);

        System.arraycopy(
                destinationCommandPayload,
                0,
                destinationBuffer,
                2,
                destinationCommandPayload.length);

        // The checksum is the negated sum, stored high byte first. For example, a sum of 0x0123
        // gives 0xFE then 0xDD, and 0x0123 + 0xFEDD = 0x10000, which is zero in 16 bits.
        int crcVal = 0;
        for (int i = 1; i <= (destinationBuffer[1] & 0xFF); i++) {
            crcVal += destinationBuffer[i] & 0xFF;
        }
        crcVal = -crcVal;
        destinationBuffer[(destinationBuffer[1] & 0xFF) + 1] = (byte) ((crcVal >> 8) & 0xFF);
        destinationBuffer[(destinationBuffer[1] & 0xFF) + 2] = (byte) (crcVal & 0xFF);

        // Clears leftover fragments so that text from an earlier exchange is not joined with the
        // next reply.
        pendingData = "";
        boolean fDataSent = false;
        try {
            if (fKeepActive)  // uses WAIT_OBJECT_CMD_ACK_NACK timeout to receive ack/nack for the command
            {
                synchronized (ackLock) {
                    if (writeToDevice(destinationBuffer) > 0) {
                        fDataSent = true;
                    }
                    if (fDataSent) {
                        try {
                            Log.d(logTag, "mgmtCommand wait until WAIT_OBJECT_CMD_ACK_NACK notify");
                            ackLock.wait(timeout);
                            Log.d(logTag, "mgmtCommand Waiting completed");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }// fKeepActive
            if (fResponseRequired) {
                synchronized (responseLock) {
                    fDataSent = false;
                    // The write happens while holding responseLock, so onResponse cannot set
                    // result and notify before this thread is waiting. wait releases the lock.
                    if (writeToDevice(destinationBuffer) > 0) {
                        fDataSent = true;
                    }
                    if (fDataSent) {
                        try {
                            // On timeout, result stays -1. By Object.wait rules, a waitTime of 0
                            // would block until notified.
                            responseLock.wait(waitTime);
                            if (Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled) Log.d(logTag, "mgmtCommand Waiting completed");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                // When no reply is required, the exchange counts as successful once the write has
                // been attempted.
                result = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the pending update state right away, then reports the failure on the UI thread, or
     * directly when there is no activity.
     */
    private void onUpdateFailed() {
        Log.d(logTag, "FirmwareUpdater thread Error occurred. Exit thread.");
        RfidApplication.firmwareFileName = "";
        RfidApplication.updateRequested = false;

        final Runnable onFailure = new Runnable() {
            @Override
            public void run() {
                // A failure after a skipped component is not reported.
                if (!skipped) {
                    invokeCallback();
                    RfidApplication.alertShown = true;
                    RfidApplication.sessionActive = false;
                    RfidApplication.setNotificationShown(false);
                    showMessageRes(R.string.firmware_install_failed, Toast.LENGTH_LONG);
                    RfidCspActivity.finishWithMessage("Installation Failed!");
                }
            }
        };

        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).runOnUiThread(onFailure);
        }
        else {
            onFailure.run();
        }

    }

    private void showMessageRes(int resourceId, int duration) {
        String message = context.getResources().getString(resourceId);
        showMessage(message, duration);
    }

    private static void setPayload(ByteBuffer buffer, byte[] data) {
        buffer.clear();
        buffer.addBytes(data);
    }

    /**
     * Without an activity, the message goes to the log and to RfidCspActivity's dialog instead of
     * a toast.
     */
    private void showMessage(String message, int duration) {
        if (context instanceof FragmentActivity == false) {
            Log.d(logTag, message);
            RfidCspActivity.setDialogText(message, "");
        }
        else {
            Toast.makeText(context, message, duration).show();
        }
    }

    /**
     * Records start at offset 8. Each record takes its length byte's value plus 4 bytes, and
     * counting stops when fewer than 4 bytes remain. For example, in a 20-byte file with byte 8
     * equal to 5, the next index is 17, which is not less than 17, so the count is 1.
     */
    private static int countRecords(byte[] bytes) {
        int index = 8;
        int recordCount = 0;
        while (index < bytes.length - 2 - 1) {
            recordCount++;
            index += (bytes[index] & 0xFF) + 3 + 1;
        }
        return recordCount;
    }

    /**
     * Sends six empty commands, then, unless this is a radio update, one more. It then switches
     * the link to 230400 baud and sends a final command. The result of the last send made is
     * returned.
     */
    private ResultCodes.ResultCode prepareDevice() {
        ResultCodes.ResultCode result = ResultCodes.ResultCode.DCSSDK_RESULT_SUCCESS;

        CommandPacket response = new CommandPacket((short) 100);
        channel.setResponseRequired(true);
        channel.setWaitTime(timeout);
        setPayload(channel, new byte[] {});
        // Each call overwrites result, so only the sixth send decides whether the second stage
        // runs.
        result = sendAndReceive(channel, response);

        result = sendAndReceive(channel, response);
        result = sendAndReceive(channel, response);
        result = sendAndReceive(channel, response);
        result = sendAndReceive(channel, response);
        result = sendAndReceive(channel, response);

        // A radio update stops here and keeps the current baud rate.
        if (result == ResultCodes.ResultCode.DCSSDK_RESULT_SUCCESS && !RfidApplication.radioUpdate)
        {
            CommandPacket reponse = new CommandPacket((short) 100);
            channel.setResponseRequired(true);
            channel.setWaitTime(timeout);
            setPayload(channel, new byte[] {});
            result = sendAndReceive(channel, reponse);

            if (result == ResultCodes.ResultCode.DCSSDK_RESULT_SUCCESS)
            {
                try {
                    // change baud to 230400
                    if (!(context instanceof MainActivity)) {
                        // Uses connection, which is set only for contexts that are not a
                        // FragmentActivity.
                        connection.setOption(230400, false);
                    }
                    else {
                        ((MainActivity) context).setOption(230400, false);
                    }

                    // wait for 1000ms
                    Thread.sleep(1000);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // This send, made at the new rate after the pause, decides the returned result.
                result = sendAndReceive(channel, reponse);
            }
        }
        return result;
    }

    private void invokeCallback()
    {
        // Reading the static field once means a concurrent change between the null check and run
        // cannot affect this call.
        Runnable callback = completionCallback;
        if (callback != null)
        {
            callback.run();
        }
    }

    /**
     * Returns 1 after the send call completes, and 0 if it throws anything.
     */
    protected int writeToDevice(byte[] data)
    {
        int dataSent = 1;
        try {
            if (!(context instanceof MainActivity)) {
                connection.sendRaw(data);
            }
            else {
                ((MainActivity) context).sendRaw(data);
            }
        } catch (Exception ex) {
            Log.e(logTag, "Exception during write", ex);
            dataSent = 0;
        }
        return dataSent;
    }

    /**
     * Succeeds when sendCommand returns 1 and the reply's byte 6 is not one of the listed error
     * codes. The reply bytes are left in response so that the caller can inspect them.
     */
    ResultCodes.ResultCode sendAndReceive(ByteBuffer buffer, CommandPacket response)
    {
        byte[] commandPacket;
        ResultCodes.ResultCode result = ResultCodes.ResultCode.DCSSDK_RESULT_FAILURE;

        commandPacket = buffer.toBytes();
        if (1 == sendCommand(commandPacket, buffer.isResponseRequired(), false, buffer.getWaitTime())) {
            result = ResultCodes.ResultCode.DCSSDK_RESULT_SUCCESS;
            // Appends to the bytes response already holds, so callers pass a fresh CommandPacket
            // for each exchange.
            response.appendData(responseStream.toByteArray());

            //// check here if the data received is error data
                if (response.getData().length >= 7)
                {
                    // For example, a byte 6 of 0x12 fails the send. A byte 6 of 0x02 passes, and
                    // startUpdate reads it as an instruction to skip the component.
                    switch (response.getData()[6] & 0xFF)
                    {
                        case 0x01:
                        case 0x11:
                        case 0x12:
                        case 0x13:
                        case 0x14:
                        case 0x38:
                        case 0x39:
                        case 0x3A:
                        case 0x3B:
                        case 0x3C:
                        case 0x3D:
                            result = ResultCodes.ResultCode.DCSSDK_RESULT_FAILURE;
                            Log.e(logTag, "processInterfaceCommand failed response " + response.getData()[6]);
                            break;
                    }
                }
                else
                {
                    // A reply shorter than 7 bytes is only logged, and the result stays a success.
                    Log.d(logTag, "processInterfaceCommand failed response ");
                }

            // The stream is emptied only on this path. When sendCommand returns -1, bytes that
            // arrive late stay in the stream for the next call.
            responseStream.reset();

            response.setCode((short) 100);
        }
        return  result;
    }

    /**
     * With a dialog, the update is posted to the UI thread, which requires context to be a
     * FragmentActivity. Without one, it goes to RfidCspActivity.
     */
    public void updateProgress(final int progress) {
        if (progressDialog != null) {
            if (progress == 100) {
                try {
                    // At 100 the sleep blocks the calling thread for 4 seconds before the final
                    // update is posted.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ((FragmentActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(progress);
                    if (progress == 100) {
                        RfidApplication.updateRequested = false;
                        Toast t;
                        if (skipped) {
                            t = Toast.makeText(context, R.string.firmware_install_skipped, Toast.LENGTH_LONG);
                        }
                        else {
                            String suffix = null;
                            if (RfidApplication.firmwareFileName.contains("")) {
                                    suffix = "";
                                    RfidApplication.sessionActive = false;
                            }
                            // The PAAD check runs last, so a name containing both markers ends
                            // with an empty suffix.
                            if (RfidApplication.firmwareFileName.contains("BAAD")) {
                                suffix = "Bootloader";
                            }
                            if (RfidApplication.firmwareFileName.contains("PAAD")) {
                                suffix = "";
                            }
                            t = Toast.makeText(context, suffix + " Installation Complete", Toast.LENGTH_LONG);
                        }
                        t.show();
                    }
                }
            });
        } else {
            RfidCspActivity.updateProgress(progress);
        }
    }

    /**
     * Runs on the calling thread, which blocks for each record's reply, so it is not meant for the
     * UI thread.
     */
    public void startUpdate(File selectedFirmwareUpdateFile, ProgressDialog dialog) {
        this.progressDialog = dialog;
        Log.d(logTag, "FirmwareUpdate started");
        try {
            // The file length is cast to int, so the whole file must fit in one array.
            byte[] fileBytes = new byte[(int) selectedFirmwareUpdateFile.length()];

            // The device is prepared before the file is read, so a failed handshake ends the
            // update without opening the file.
            if (prepareDevice() != ResultCodes.ResultCode.DCSSDK_RESULT_SUCCESS) {
                onUpdateFailed();
                return;
            }

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(selectedFirmwareUpdateFile));
            try {
                bis.read(fileBytes, 0, fileBytes.length);
            } finally {
                bis.close();
            }

            int numRecordsToSend = countRecords(fileBytes);
            Log.d(logTag, "FirmwareUpdater thread number of records in this DAT = " + numRecordsToSend);

            int numRecordsSent = 1;
            int payloadStart;
            int index = 8;
            boolean skipping = false;
            this.skipped = false;
            byte[] recordBytes;
            // Uses the same walk as countRecords, so numRecordsToSend is at least 1 whenever the
            // body runs, and the progress division cannot divide by zero.
            while (index < fileBytes.length - 2 - 1) {
                // For example, with index 8 and byte 8 equal to 16, the payload covers bytes 12 to
                // 27 and the next record starts at 28.
                payloadStart = index + 3 + 1;

                int payloadEnd = payloadStart + (fileBytes[index] & 0xFF);
                index += (fileBytes[index] & 0xFF) + 3 + 1;

                // Arrays.copyOfRange throws when its start is past the end. An end past the array
                // is padded with zeros.
                if (payloadStart <= fileBytes.length) {
                    recordBytes = Arrays.copyOfRange(fileBytes, payloadStart, payloadEnd);
                } else {
                    continue;
                }

                // a record too short to hold its kind (byte 4) is not sent
                if (recordBytes.length <= 4) {
                    continue;
                }

                // Byte 4 of the record sets the reply wait: 5 seconds for kind 5, 10 seconds for
                // other kinds, and 15 seconds for kinds 6 and 3.
                if (recordBytes[4] == 5) {
                    channel.setResponseRequired(true);
                    channel.setWaitTime(timeout);
                }
                else {
                    channel.setResponseRequired(true);
                    channel.setWaitTime(10000);
                }
                // 06 = end of software component
                if (recordBytes[4] == 6) {
                    channel.setWaitTime(15000);
                    Log.d(logTag, "FirmwareUpdater thread End of Software Component stop skipping ");
                    // Skipping is cleared before the send, so the closing record itself is still
                    // sent.
                    skipping = false;
                }

                // 03 = session end
                if (recordBytes[4] == 3) {
                    channel.setWaitTime(15000);
                    Log.d(logTag, "FirmwareUpdater thread End of Software Component(Session End) stop skipping ");
                    skipping = false;
                }


                ResultCodes.ResultCode status = ResultCodes.ResultCode.DCSSDK_RESULT_SUCCESS;
                CommandPacket response  = new CommandPacket((short) 100);
                // A record skipped here keeps a success status and still advances the record count
                // and progress.
                if (!skipping) {
                    setPayload(channel, recordBytes);
                    status = sendAndReceive(channel, response);
                }

                if (Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled) Log.d(logTag, "FirmwareUpdater thread Completed downloading record " + numRecordsSent + " out of " + numRecordsToSend);

                // A failed record ends the update, and no later records are sent.
                if (status != ResultCodes.ResultCode.DCSSDK_RESULT_SUCCESS) {
                    onUpdateFailed();
                    break;
                }

                if (stopRequested) {
                    Log.d(logTag, "FirmwareUpdater thread Stop requested. Exit thread.");
                    break;
                }

                if (recordBytes[4] == 5)
                {
                    // Integer percentage. For example, record 3 of 8 gives 300 / 8 = 37.
                    updateProgress((numRecordsSent * 100) / numRecordsToSend);
                } else if (recordBytes[4] == 4)  // 04 = start of software component
                {
                    int componentID = recordBytes[8] & 0xFF;
                    // response code 2 from the reader starts skipping this component
                    if (response.getData().length >= 7)
                    {
                        // Code 2 passes the error check in sendAndReceive, and here it starts
                        // skipping until the next kind 6 or kind 3 record.
                        if ((response.getData()[6] & 0xFF) == 2) {
                            skipped = true;
                            Log.d(logTag, "FirmwareUpdater thread skipping SW component " + componentID);
                            skipping = true;
                        }
                    }
                } else if (recordBytes[4] == 6) { /// this is end of software component
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A radio update finishes at its first component end and reports completion.
                    if (RfidApplication.radioUpdate) {
                        updateProgress(100);
                        break;
                    }

                } else if (recordBytes[4] == 3) {
                    Log.d(logTag, "FirmwareUpdater Session-End event sent.");
                    // Session end reports completion, but the loop goes on through any remaining
                    // records.
                    updateProgress(100);
                }
                // Records dropped by the continue paths are not counted here.
                numRecordsSent++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error ends the update the same way a failed record does.
            onUpdateFailed();
        }
    }

    /**
     * Sets a static field, so the callback applies to every instance.
     */
    public void setCompletionCallback(Runnable completionCallback) {
        FirmwareUpdater.completionCallback = completionCallback;
    }

    /**
     * Buffers short fragments, decodes the completed reply, copies an accepted frame into
     * responseStream, then wakes the waiting sender.
     */
    public void onResponse(String hexData) {
        boolean fDataAvailable = false;

        // For example, a 4-character fragment followed by a 16-character fragment is decoded as
        // one 20-character string. A 20-character fragment is decoded alone.
        if (hexData.length() < 20 && pendingData.length() < 20)
        {
            // get data
            pendingData += hexData;
            if (pendingData.length() >= 20)
            {
                fDataAvailable = true;
                hexData = pendingData;
            }

            Log.d(logTag, "" + pendingData + " " + hexData);
        }
        else
        {
            fDataAvailable = true;
        }

        if (fDataAvailable)
        {
            byte[] data = (byte[]) ParamUtil.decodeBytes(hexData, "byteArrayTwoNibble", "HEX");
            synchronized (responseLock) {
                // Frames are accepted only when they are 5 to 10 bytes long and byte 1 is between
                // 1 and 7.
                if ((data.length > 4) && (data[1] > 0) && (data[1] <= 7) && data.length <= 10) {
                    try {
                        byte[] packetData = new byte[data[1]];

                        // The index is incremented before the right side is read, so byte 1 onward
                        // is copied. For example, {02,03,AA,BB,CC} gives {03,AA,BB}.
                        int dest = 0;
                        while ((dest < packetData.length) && (dest < data.length - 1)) {
                            packetData[dest++] = data[dest];
                        }
                        responseStream.write(packetData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // This runs even for a rejected frame, so any decoded reply wakes sendCommand with
                // result 1.
                pendingData = "";
                result = 1;
                responseLock.notify();
            }
        }
    }
}
