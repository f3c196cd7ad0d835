/*
 * Sends MX provisioning documents to the app's plug-in through AppHost.mx, as if from the MX host
 * package, and checks the XML answer and what the reader received or stored. doc builds each
 * request. apply records the reader's line count so that sent() returns only the lines of that
 * request. ready attaches a ready reader on first use. detach runs after each test and, only if a
 * reader was attached, sends the accessory detach and stops it. Error answers are matched by their
 * desc text.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.zebra.rfid.rfidmanager.AppHost;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.rfidmanager.firmwareupdate.FirmwareUpdateService;
import com.zebra.rfid.standin.ReaderStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MX requests through the plug-in as the MX host hands them over, against the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RfidCspServiceTest {
    static final String MX = "com.symbol.mxmf";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ReaderStandIn reader;
    private int from;

    /** A request of one characteristic per {type, parms} pair. */
    static String doc(String version, String... typesAndParms) {
        // Example: doc("6.1", "Beeper", parm(...)) nests a Beeper characteristic holding the parm
        // inside a characteristic of type com.zebra.rfid.rfidmanager with version 6.1. The pairs
        // must come in even count, because an odd count reads past the array at i + 1.
        StringBuilder b = new StringBuilder("<wap-provisioningdoc><characteristic type=\"com.zebra.rfid.rfidmanager\" version=\""
                + version + "\">");
        for (int i = 0; i < typesAndParms.length; i += 2) {
            b.append("<characteristic type=\"").append(typesAndParms[i]).append("\">").append(typesAndParms[i + 1])
                    .append("</characteristic>");
        }
        return b.append("</characteristic></wap-provisioningdoc>").toString();
    }

    static String parm(String name, String value) {
        return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    static String query(String name) {
        return "<parm-query name=\"" + name + "\"/>";
    }

    private ReaderStandIn ready() throws Exception {
        // The reader is attached only on first use, so tests that never touch it start no reader
        // and detach skips them.
        if (reader == null) reader = AppHost.readyReader(tmp.getRoot());
        return reader;
    }

    private String apply(String... typesAndParms) throws Exception {
        // Records the current log size, which is where sent() starts.
        from = ready().received.size();
        return AppHost.mx(MX, doc("6.1", typesAndParms));
    }

    /** The lines the reader got during the last request. */
    private List<String> sent() {
        // Copied first, so the sublist comes from a snapshot while the reader may still be
        // appending.
        List<String> all = new java.util.ArrayList<>(reader.received);
        return all.subList(from, all.size());
    }

    @After public void detach() throws Exception {
        if (reader == null) return;
        AppHost.accessory(0);
        AppHost.run(300);
        reader.stop();
    }

    @Test public void antennaConfigurationSetsTransmitPower() throws Exception {
        String out = apply("AntennaConfiguration", parm("RFIDTransmitPowerLevel", "270"));
        // The level 270 should reach setantennaconfiguration and be echoed in the answer. A
        // successful set is followed by saveconfig.
        assertEquals("270", reader.settings.get("setantennaconfiguration").get("power"));
        assertTrue(out, out.contains("version=\"6.1\"") && out.contains(parm("RFIDTransmitPowerLevel", "270")));
        assertTrue(sent().contains("changeconfig .mode saveconfig"));
    }

    @Test public void regulatoryConfigurationSetsCountryHoppingAndChannels() throws Exception {
        // Country 57 is expected as ETSI, and the mask "1,3" as channels 865700 and 866900.
        apply("RegulatoryConfiguration", parm("CountryofOperation", "57") + parm("Enablechannelhopping", "1")
                + parm("EnabledChannelsMask", "1,3"));
        assertEquals("ETSI", reader.region);
        assertTrue(reader.hopping);
        assertEquals("865700,866900", reader.channels);
    }

    @Test public void regulatoryConfigurationRefusesOneChannelForHopping() throws Exception {
        // A single channel with hopping on is refused before anything reaches the reader, so the
        // region stays USA and no setregulatory is sent.
        String out = apply("RegulatoryConfiguration", parm("CountryofOperation", "57") + parm("Enablechannelhopping", "1")
                + parm("EnabledChannelsMask", "2"));
        assertTrue(out, out.contains("desc=\"Wrong value of parm\""));
        assertEquals("USA", reader.region);
        assertFalse(sent().toString(), sent().toString().contains("setregulatory .region"));
    }

    @Test public void regulatoryConfigurationReportsACountryOrRegionNotApplied() throws Exception {
        // A non-numeric code and an unlisted code both get "Wrong value of parm".
        for (String country : new String[] {"abc", "300"}) {
            String out = apply("RegulatoryConfiguration", parm("CountryofOperation", country));
            assertTrue(out, out.contains("desc=\"Wrong value of parm\""));
        }
        // the mask comes first, so it is taken from the default table, which the reader refuses for ISR
        String out = apply("RegulatoryConfiguration", parm("EnabledChannelsMask", "1,2") + parm("CountryofOperation", "59")
                + parm("Enablechannelhopping", "1"));
        // The command does go out, but the reader refuses it, so the answer reports "Not applied
        // by the reader" and the region stays USA.
        assertTrue(sent().toString(), sent().contains("setregulatory .region ISR .hoppingon .enabledchannels 865700,866300"));
        assertTrue(out, out.contains("desc=\"Not applied by the reader\""));
        assertEquals("USA", reader.region);
    }

    @Test public void queryOptionsSetQueryParams() throws Exception {
        apply("QueryOptions", parm("QuerySelect", "3") + parm("QuerySession", "2") + parm("QueryTarget", "1"));
        assertEquals("{queryselect=3, querysession=2, querytarget=1}", reader.settings.get("setqueryparams").toString());
    }

    @Test public void resetReaderResetsTheRadioAndRestoresFactoryDefaults() throws Exception {
        ready().region = "ETSI";
        apply("ResetReader", parm("ResetRadio", "1") + parm("ResetRadiotofactorydefault", "1"));
        // Resetting to factory defaults is expected to bring the region back from ETSI to USA.
        assertTrue(sent().toString(), sent().contains("reset"));
        assertEquals("USA", reader.region);
        // a reset request is not followed by a save
        assertFalse(sent().contains("changeconfig .mode saveconfig"));
        // the reader setup's reset reply after it leaves the app still taking the reader's lines
        apply("RegulatoryConfiguration", parm("CountryofOperation", "57"));
        // A later request still takes effect, so the plug-in again gets the reader's replies after
        // the reset.
        assertEquals("ETSI", reader.region);
    }

    @Test public void setAttributeSendsTheReaderCommand() throws Exception {
        apply("SetAttribute", parm("SetAttribute", "setattr .attnum 1040 .atttype B .attvalue 1"));
        // The raw setattr line is passed through, and attribute 1040 ends up stored as "1".
        assertEquals("1", reader.attributes.get("1040"));
    }

    @Test public void exportSettingsAsksTheReaderForItsSettings() throws Exception {
        apply("ExportSettings", parm("ExportSettings", "1"));
        // containsAll ignores the order of the lines and any extra lines.
        assertTrue(sent().toString(), sent().containsAll(Arrays.asList("getdeviceinfo .power", "getversion",
                "setqueryparams .noexec", "log .option 2 .choice 2", "getcapabilities")));
    }

    @Test public void firmwareUpdateHandsTheFileToTheUpdateService() throws Exception {
        apply("FirmwareUpdate", parm("FirmwareUpdate", "/sdcard/fw/RFD2000_3_0_2.DAT"));
        assertNotNull(AppHost.service(FirmwareUpdateService.class));
        // the service took the file from its FILE extra
        assertEquals("/sdcard/fw/RFD2000_3_0_2.DAT", RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName);
    }

    @Test public void firmwareUpdateWithoutTheUpdateServiceIsReportedAsNotStarted() throws Exception {
        // With the update service unbindable, the answer must say the update was not started.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), FirmwareUpdateService.class));
        String out = apply("FirmwareUpdate", parm("FirmwareUpdate", "/sdcard/fw/RFD2000_3_0_2.DAT"));
        assertTrue(out, out.contains("desc=\"Firmware update not started\""));
    }

    @Test public void rfidManagerStoresItsSettingsAndStartsTheUpdateService() throws Exception {
        apply("RFIDManager", parm("RFIDManagerUI", "0") + parm("UseFirmwareUpdate", "1"));
        assertNotNull(AppHost.service(FirmwareUpdateService.class));
        String out = apply("RFIDManager", query("RFIDManagerUI"));
        assertTrue(out, out.contains(parm("RFIDManagerUI", "0")));
    }

    /** Settings that are only stored: each type with one of its parms, then asked back by parm-query. */
    static final String[][] STORED = {{"RFIDService", "BatteryNotification"}, {"Version", "ReaderFirmwareVersion"},
            {"Beeper", "BeepAfterGoodDecode"}, {"RFIDDataReporting", "Tagseencount"}, {"AdvancedConfiguration", "Linkprofile"},
            {"TriggerConfiguration", "RepeatStartTrigger"}, {"EasyTextInterfaceOptions", "ZETICRC"},
            {"EasyTextInterfaceNotifications", "ZETIOperationStartNotification"}};

    @Test public void storedSettingsAnswerParmQueries() throws Exception {
        // All stored settings go in one request, with value "v" plus the row index, for example
        // BeepAfterGoodDecode as v2. Each is then queried in a request of its own.
        String[] set = new String[STORED.length * 2];
        for (int i = 0; i < STORED.length; i++) {
            set[2 * i] = STORED[i][0];
            set[2 * i + 1] = parm(STORED[i][1], "v" + i);
        }
        apply(set);
        for (int i = 0; i < STORED.length; i++) {
            String out = apply(STORED[i][0], query(STORED[i][1]));
            assertTrue(out, out.contains(parm(STORED[i][1], "v" + i)));
        }
    }

    @Test public void unknownParmNameGivesItsErrorAndStopsTheRequestUnsaved() throws Exception {
        // The first characteristic is valid, and the second has the unknown parm Volume. The whole
        // request is answered as invalid with "Unknown parm", nothing is saved, and a later query
        // shows BeepAfterGoodDecode as "error".
        String out = apply("Beeper", parm("BeepAfterGoodDecode", "1"), "Beeper", parm("Volume", "3"));
        assertTrue(out, out.contains("desc=\"invalid\"") && out.contains("desc=\"Unknown parm\""));
        assertFalse(sent().contains("changeconfig .mode saveconfig"));
        assertTrue(apply("Beeper", query("BeepAfterGoodDecode")).contains(parm("BeepAfterGoodDecode", "error")));
    }

    @Test public void dsdFolderIsNotWritableByOtherApps() throws Exception {
        // A request at version 6.2 is refused, yet the dsd folder must exist afterwards, because
        // reading its permissions throws if it is missing. It must not be writable by others.
        AppHost.mx(MX, doc("6.2"));
        AppHost.run(500);
        File dsd = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dsd");
        assertFalse(Files.getPosixFilePermissions(dsd.toPath()).toString(),
                Files.getPosixFilePermissions(dsd.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test public void newerVersionAndOtherCallersAreRefused() throws Exception {
        String request = doc("6.1", "Beeper", parm("BeepAfterGoodDecode", "1"));
        // A caller package other than com.symbol.mxmf is refused as unauthorized, and a request
        // version above 6.1 is refused by the version check.
        assertTrue(AppHost.mx("com.example.other", request).contains("desc=\"Caller is Unauthorized\""));
        assertTrue(AppHost.mx(MX, request.replace("6.1", "6.2")).contains("desc=\"The DSD version is higher than current supported DSD 6.1\""));
    }
}
