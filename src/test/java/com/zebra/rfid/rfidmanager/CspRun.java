package com.zebra.rfid.rfidmanager;

import com.zebra.rfid.standin.ReaderStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of the configuration plug-in (not a test): with the reader stand-in attached, hands the
 * XML file named by -Dcsp.xml to RfidCspService as the MX framework does and prints the result XML
 * and what the reader got. See README, "Configuration plug-in".
 */
@RunWith(RobolectricTestRunner.class)
public class CspRun {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void run() throws Exception {
        // Without -Dcsp.xml the property is null and Paths.get throws before anything runs; the
        // file is read as UTF-8.
        String request = new String(Files.readAllBytes(Paths.get(System.getProperty("csp.xml"))), StandardCharsets.UTF_8);
        ReaderStandIn reader = AppHost.readyReader(tmp.getRoot());
        // readyReader has already sent its own lines, so only lines after this count are printed
        // as the request's.
        int from = reader.received.size();
        System.out.println(AppHost.mx("com.symbol.mxmf", request));
        System.out.println("reader got: " + reader.received.stream().skip(from).collect(java.util.stream.Collectors.toList()));
        System.out.println("reader now: region " + reader.region + ", hopping " + reader.hopping + ", channels "
                + reader.channels + ", " + reader.settings);
    }
}
