/*
 * Applies a region, channel hopping and a channel mask to the reader in two steps. setParam first
 * fills regulatoryConfig from the XML values; a country value also sends a GetRegion request,
 * whose answer is read from ResponseDispatcher.regulatoryConfig. checkParams then, if a region was
 * chosen and that answer is present, builds a SetRegulatoryCommand, adds channels and hopping only
 * where the answer marks hopping configurable, sends it and waits up to 3 s. onDataReceived
 * records whether the setregulatory reply carried Status:OK, and checkParams fails the country
 * when it did not.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;
import com.zebra.command.CommandCodec;
import com.zebra.command.GetRegion;
import com.zebra.command.SetRegulatoryCommand;
import com.zebra.rfid.rfidmanager.ResponseDispatcher;
import com.zebra.rfid.rfidmanager.StatusListener;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

public class RegulatoryConfigHandler extends ParamHandler implements StatusListener {

    private String[] paramNames = {"RFIDTransmitPowerLevel", "CountryofOperation", "Enablechannelhopping", "EnabledChannelsMask"};
    /**
     * Rebuilt on each checkParams call and filled by setParam; setParam relies on it already
     * existing.
     */
    private SetRegulatoryCommand regulatoryConfig;
    private String configName = "RegulatoryConfiguration";
    Object lock = new Object();
    /**
     * Set by the EnabledChannelsMask case to one of the three tables below; entry 0 is never
     * selected because mask index 0 is skipped.
     */
    String[] channelTable;
    /**
     * Default table, used for any region other than JPN_L and ISR.
     */
    String[] channels865 = {"000000", "865700", "866300", "866900", "867500"};
    String[] channels916 = {"000000", "916800", "918000", "919200", "920400", "920600", "920800"};
    String[] channels915 = {"000000", "915750", "916250"};
    /**
     * The constructor registers this handler on this session, so replies arrive for the whole life
     * of the object, not only during checkParams.
     */
    private ReaderSessionManager commandChannel = ReaderSessionManager.getInstance(context);
    /**
     * Holds the status text built for a rejected channel mask; it is copied to lastResult only
     * when the mask and hopping setting disagree.
     */
    private String resultStatus = "ERR_SUCCESS";
    /**
     * Written under lock by onDataReceived from the setregulatory reply and read by checkParams
     * after its wait.
     */
    private boolean regionApplied = false;
    /**
     * The index into this array is the CountryofOperation value. Index 0 means no region, and
     * setParam refuses a value past the end.
     */
    String[] regionNames = {"NO_REGION_SET", "ALB", "AND", "ARG", "AUS", "BGD", "BTN", "BOL", "BIH", "BRA", "CAN", "KHM", "CHL", "CHN", "COL", "DOM", "ECU", "SLV", "GBR", "GTM", "GUM", "HKG", "IND", "IDN", "JPN_L", "JPN", "LAO", "LAO", "MAK", "MKD", "MYS", "MEX", "MCO", "MNE", "NZL", "NZL", "PAK", "PAN", "PRY", "PER", "PHL", "PRI", "RUS", "SAU", "SGP", "ZAF", "KOR", "LKA", "TWN", "THA", "TUR", "ARE", "USA", "URY", "VEN", "VNM", "VIR", "ETSI", "FCC", "ISR", "DZA", "ARM", "AUT", "AZE", "BHR", "BEL", "BGR", "CRI", "HRV", "CYP", "CZE", "DNK", "EGY", "EST", "FIN", "FRA", "GEO", "DEU", "GRC", "HUN", "ISL", "IRL", "ITA", "JOR", "KAZ", "KWT", "LVA", "LTU", "LUX", "MLT", "NLD", "NOR", "OMN", "POL", "PRT", "QAT", "ROU", "SCG", "SVK", "SVN", "ESP", "SWE", "CHE", "TUN", "UKR", "MAX"};

    public RegulatoryConfigHandler(Context context) {
        super(context);
        commandChannel.start(this);
    }

    /**
     * Clears the previous answer first, so checkParams finds ResponseDispatcher.regulatoryConfig
     * non-null only if it was set again after this request; the 500 ms sleep gives that reply time
     * to arrive, with no confirmation.
     */
    private void sendRegulatoryCommand(String region) {
        ResponseDispatcher.regulatoryConfig = null;
        GetRegion cmd = new GetRegion();
        cmd.setRegion(region);
        commandChannel.send(CommandCodec.format(cmd));

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setParam(String paramType, String value) {
        Log.d("RfidCspService", "param = " + paramType + ", value =  " + value);
        switch (paramType) {
            // Accepted by the validator but has no effect on the command.
            case "RFIDTransmitPowerLevel":
                break;
            case "CountryofOperation":
                // A country of 0, past the table or not a number returns -1, and checkParams stops at
                // once on that value.
                try {
                    if (Integer.parseInt(value) <= 0 || Integer.parseInt(value) >= regionNames.length)
                        return -1;
                } catch (NumberFormatException e) {
                    return -1;
                }
                // For example, value 52 selects "USA" and 24 selects "JPN_L"; the largest accepted
                // value is 105, "MAX", since the table holds 106 entries.
                sendRegulatoryCommand(regionNames[Integer.parseInt(value)]);
                regulatoryConfig.setRegion(regionNames[Integer.parseInt(value)]);
                break;
            case "Enablechannelhopping":
                // Only "1" and "0" set a flag; any other text leaves both false, so checkParams
                // applies neither hopping check.
                regulatoryConfig.setHoppingOn(value.equalsIgnoreCase("1"));
                regulatoryConfig.setHoppingOff(value.equalsIgnoreCase("0"));
                break;
            case "EnabledChannelsMask":
                String[] values = value.split(",");
                String channelString = "";

                // The table depends on the region already stored, so CountryofOperation must come
                // before EnabledChannelsMask in the parameter order; otherwise channels865 is
                // used.
                channelTable = channels865;
                if (regulatoryConfig.getRegion() != null && regulatoryConfig.getRegion().equals("JPN_L"))
                    channelTable = channels916;
                else if (regulatoryConfig.getRegion() != null && regulatoryConfig.getRegion().equals("ISR"))
                    channelTable = channels915;
                // Positions past the table length are not read, so at most 5, 7 or 3 indices are
                // considered for the three tables.
                for (int i = 0; i < values.length && i < channelTable.length; i++) {
                    try {
                        // Index 0 and indices beyond the table are skipped. For example, "1,3"
                        // with channels865 gives "865700,866900".
                        if (Integer.parseInt(values[i]) < channelTable.length && Integer.parseInt(values[i]) > 0) {
                            // The separator goes before each kept entry but the first, so a skipped
                            // index leaves no stray comma.
                            if (!channelString.isEmpty())
                                channelString = channelString + ",";
                            channelString = channelString + channelTable[Integer.parseInt(values[i])];
                        }
                    } catch (NumberFormatException ee) {
                        Log.i("RfidCspService", "Number format exception in selected channels");
                    }
                }
                regulatoryConfig.setEnabledChannels(channelString);
                break;
        }
        return 0;
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {
        int statusCode;
        statusCode = new ParamValidator(paramNames).validate(paramTypes);
        if (statusCode != 0) {
            if (enableLog)
                Log.d("RfidCspService", "param validation failed ");
            return statusCode;
        }

        // A fresh command per call, so values from an earlier call do not carry over.
        regulatoryConfig = new SetRegulatoryCommand();
        for (int i = 0; i < paramTypes.length; i++) {
            if (enableLog)
                Log.d("RfidCspService", "param Type is " + paramTypes[i]);

            String paramValue = XmlHelper.queryValue(xmlDoc, configName, paramTypes[i]);

            statusCode = setParam(paramTypes[i].trim(), paramValue.trim());
            // Only the country case returns -1; the loop then marks that name and stops, leaving
            // later parameters unapplied.
            if (statusCode == -1) {
                markParm(paramTypes[i].trim(), "Wrong value of parm");
                return statusCode;
            }
        }

        // Both a chosen region and the reader's region answer are needed; without the answer
        // nothing is sent to the reader.
        if (regulatoryConfig.getRegion() != null && ResponseDispatcher.regulatoryConfig != null) {

            SetRegulatoryCommand regConfig = new SetRegulatoryCommand();
            regConfig.setRegion(regulatoryConfig.getRegion());

            // Channels and hopping go into the command only when the region answer marks hopping
            // as configurable and a mask was built; otherwise only the region is sent.
            if (ResponseDispatcher.regulatoryConfig.hoppingConfigurable) {
                if (regulatoryConfig.getEnabledChannels() != null && regulatoryConfig.getEnabledChannels() != "") {

                    // Prepares the status text for a rejected mask from lastResult with XmlHelper;
                    // it is stored only if the check below fails.
                    resultStatus = XmlHelper.queryValueWith(XmlHelper.findNode(new XmlDocument(lastResult), "com.zebra.rfid.rfidmanager", "invalid"), "com.zebra.rfid.rfidmanager", "EnabledChannelsMask", "", "Wrong value of parm");
                    if (regulatoryConfig.getEnabledChannels() != null) {
                        // Hopping on needs at least two channels and hopping off at most one; for
                        // example, mask "1" with hopping "1" gives one channel and returns -1.
                        if (regulatoryConfig.isHoppingOn() && regulatoryConfig.getEnabledChannels().split(",").length < 2 ||
                            regulatoryConfig.isHoppingOff() && regulatoryConfig.getEnabledChannels().split(",").length > 1) {
                            lastResult = resultStatus;
                            return -1;
                        }
                    }
                    regConfig.setEnabledChannels(regulatoryConfig.getEnabledChannels());
                    regConfig.setHoppingOn(regulatoryConfig.isHoppingOn());
                    regConfig.setHoppingOff(regulatoryConfig.isHoppingOff());
                }
            }

            // Sent inside the lock, so the reply cannot wake the wait before it starts.
            synchronized (lock) {
                commandChannel.sendCommand(regConfig);
                try {
                    lock.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // A country the reader did not answer for, or whose setregulatory it refused or left
        // unanswered, is reported as not applied.
        if (regulatoryConfig.getRegion() != null && !regionApplied) {
            markParm("CountryofOperation", "Not applied by the reader");
            return -1;
        }
        return statusCode;
    }

    @Override
    public void onStatusChanged(int status, String data) {
        Log.d("RfidCspService", "CharacteristicRfidRegulatoryConfig = " + status + " " + data);
    }

    @Override
    public void onDataReceived(String data) {
        // Only the setregulatory reply wakes the waiting checkParams, which reads its status.
        Log.d("RfidCspService", "CharacteristicRfidRegulatoryConfig = " + data);

        if (data.contains("Command:setregulatory"))
            synchronized (lock) {
                regionApplied = data.contains("Status:OK");
                lock.notifyAll();
            }

        // On success the region stored in regulatoryConfig becomes ResponseDispatcher.region and
        // RfidApplication.regionChanged is raised.
        if (data.contains("Command:setregulatory") && data.contains("Status:OK")) {
            ResponseDispatcher.region = regulatoryConfig.getRegion();
            RfidApplication.regionChanged = true;
        }
    }
}
