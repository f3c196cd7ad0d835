/*
 * Checks CommandCodec in both directions. format turns a command object into one line of the
 * reader's text protocol: the command name, then options prefixed with a dot, then a newline.
 * parse turns a reader line into a typed object. A reply comes as two lines: a metadata line with
 * Command, Status and empty column headers, then a data line. Parsing the data line needs the
 * metadata result passed as a ResponseIndex to map its columns to fields, while status lines,
 * settings echoes and notifications parse alone with null.
 */
package com.zebra.command;

import org.junit.Test;

import static org.junit.Assert.*;

public class CommandCodecTest {

    @Test
    public void formatsCommandLines() {
        SetRegulatoryCommand reg = new SetRegulatoryCommand();
        reg.setRegion("USA");
        reg.setHoppingOn(true);
        reg.setEnabledChannels("1,5,9");
        // Options come in a fixed order with their value after a space, and setHoppingOn yields a
        // bare flag with no value.
        assertEquals("setregulatory .region USA .hoppingon .enabledchannels 1,5,9\n", CommandCodec.format(reg));
        GetDeviceInfo info = new GetDeviceInfo();
        info.setBattery(true);
        assertEquals("getdeviceinfo .battery\n", CommandCodec.format(info));
        // The two-argument form writes the command name with .noexec, and ConfigMode.DEFAULT adds
        // .defaults.
        assertEquals("setregulatory .noexec\n", CommandCodec.format(CommandType.COMMAND_SETREGULATORY, ConfigMode.CURRENT));
        assertEquals("setregulatory .noexec .defaults\n", CommandCodec.format(CommandType.COMMAND_SETREGULATORY, ConfigMode.DEFAULT));
    }

    @Test
    public void parsesStatusLine() {
        StatusResponse s = (StatusResponse) CommandCodec.parse("Command:setregulatory,Status:OK", null);
        assertEquals(MessageKind.RESPONSE_MSG, s.getMessageType());
        assertEquals("setregulatory", s.command);
        assertEquals("OK", s.message);
    }

    /**
     * The metadata line is parsed first and checked to be METADATA, and that result then serves as
     * the column index for the data line.
     */
    private static ResponseMessage reply(String metadata, String data) {
        Response meta = CommandCodec.parse(metadata, null);
        assertEquals(MessageKind.METADATA, meta.getMessageType());
        return (ResponseMessage) CommandCodec.parse(data, (ResponseIndex) meta);
    }

    @Test
    public void parsesMetadataThenData() {
        // Data lines start with two empty fields under Command and Status, so values begin at the
        // third column: NGE lands under Device and 2.0.1 under Version.
        VersionResponse v = (VersionResponse) reply("Command:getversion,Status:OK,Device:,Version:", ",,NGE,2.0.1");
        assertEquals("NGE", v.device);
        assertEquals("2.0.1", v.version);
        RegulatoryConfigResponse r = (RegulatoryConfigResponse) reply(
                "Command:getregion,Status:OK,RegionCode:,HoppingConfigurable:,SupportedChannels:", ",,USA,1,1 5 9");
        assertEquals("USA", r.region);
        assertTrue(r.hoppingConfigurable);
        assertEquals("1 5 9", r.supportedChannels);
        SupportedRegionsResponse s = (SupportedRegionsResponse) reply(
                "Command:getallsupportedregions,Status:OK,RegionCode:,Name:", ",,EU,Europe");
        assertEquals(ResponseType.SUPPORTEDREGIONS, s.getKind());
        assertEquals("EU", s.region);
        assertEquals("Europe", s.regionName);
    }

    @Test
    public void formatsRecordCommandsWithoutRecords() {
        assertEquals("setaccesscriteria\n", CommandCodec.format(new SetAccessCriteriaCommand()));
        // A settings echo parses back into a Command; formatting it drops .noexec, and a record
        // command with no records formats as just its name.
        Command echo = (Command) CommandCodec.parse("Command:setselectrecords .noexec", null);
        assertEquals("setselectrecords\n", CommandCodec.format(echo));
    }

    @Test
    public void parsesAccessResultsEndingAtTheStatusColumn() {
        // Here the row ends with an empty readStatus field and has no Data column, so the status
        // comes out as "ok" and data stays null.
        TagDataResponse read = (TagDataResponse) reply("Command:read,Status:OK,EPCId:,readStatus:,Data:", ",,E200,");
        assertEquals("E200", read.epc);
        assertEquals("ok", read.entries[0].status);
        assertNull(read.entries[0].data);
        // The operation name comes from the command, and a non-empty status column is kept as it
        // is.
        TagDataResponse write = (TagDataResponse) reply("Command:write,Status:OK,EPCId:,writeStatus:,Words:", ",,E200,Error");
        assertEquals("write", write.entries[0].operation);
        assertEquals("Error", write.entries[0].status);
    }

    @Test
    public void parsesSettingsEcho() {
        // The echo carries a space-separated channel list, and .hoppingon sets isHoppingOn without
        // setting isHoppingOff.
        SetRegulatoryCommand c = (SetRegulatoryCommand) CommandCodec.parse(
                "Command:setregulatory .noexec .region USA .hoppingon .enabledchannels 1 5 9", null);
        assertEquals(MessageKind.COMMAND, c.getMessageType());
        assertEquals("USA", c.getRegion());
        assertTrue(c.isHoppingOn());
        assertFalse(c.isHoppingOff());
        assertEquals("1 5 9", c.getEnabledChannels());
    }

    @Test
    public void parsesNotifications() {
        // Notifications are comma-separated key:value pairs; Level parses as an int and Charging
        // as a boolean.
        BatteryEvent b = (BatteryEvent) CommandCodec.parse(
                "Notification:BatteryEvent,Cause:Battery level low,Level:15,Charging:true", null);
        assertEquals(MessageKind.NOTIFICATION, b.getMessageType());
        assertEquals("Battery level low", b.cause);
        assertEquals(15, b.level);
        assertTrue(b.charging);
        TemperatureEvent t = (TemperatureEvent) CommandCodec.parse(
                "Notification:TemperatureEvent,Cause:Temperature high,STM32 Temp:61,Radio PA Temp:70", null);
        assertEquals("Temperature high", t.cause);
        assertEquals(61, t.stm32Temp);
        assertEquals(70, t.radioPaTemp);
    }

    @Test
    public void rejectsBlankAndUnknownLines() {
        // A blank line, or one without a known prefix, throws a RuntimeException, whereas a
        // notification naming an unknown event yields null.
        for (String line : new String[]{" ", "garbage"}) {
            try {
                CommandCodec.parse(line, null);
                fail(line);
            } catch (RuntimeException expected) {
            }
        }
        assertNull(CommandCodec.parse("Notification:NoSuchEvent,Cause:x", null));
    }
}
