/*
 * Maps a command name to a new, empty Command subclass instance, which the caller then fills with
 * parse. Matching is exact, and names not listed return null rather than throwing, so callers must
 * check the result before using it. Each call creates a new object, so no instance is shared
 * between calls.
 */
package com.zebra.command;

/**
 * Create Command according command name in command message string.
 */
class CommandFactory {

    /**
     * Create Command according command name.
     *
     * @param command Command name.
     * @return Command instance.
     */
    public static Command create (String command) {
        // A switch on a String calls methods on its argument, so a null command throws
        // NullPointerException instead of reaching default.
        Command instance;
        // Names are compared as given, with no trimming or case folding, so "BlockErase" or "
        // read" falls to default. The keys are lowercase, the same form
        // BlockEraseCommand.toCommandString writes as its leading name.
        switch (command) {
            case "inventory":
                instance = new Inventory();
                break;

            case "write":
                instance = new WriteCommand();
                break;

            case "read":
                instance = new ReadCommand();
                break;

            case "lock":
                instance = new LockCommand();
                break;

            case "kill":
                instance = new Kill();
                break;

            case "blockerase":
                instance = new BlockEraseCommand();
                break;

            case "blockpermalock":
                instance = new BlockPermaLock();
                break;

            case "authenticate":
                instance = new AuthenticateCommand();
                break;

            case "readbuffer":
                instance = new ReadBufferCommand();
                break;

            case "untraceable":
                instance = new UntraceableCommand();
                break;

            case "crypto":
                instance = new CryptoCommand();
                break;

            case "setselectrecords":
                instance = new SetSelectRecordsCommand();
                break;

            case "admconnect":
                instance = new AdmConnectCommand();
                break;

            case "admpassword":
                instance = new AdmPasswordCommand();
                break;

            case "admdisconnect":
                instance = new AdmDisconnectCommand();
                break;

            case "setqueryparams":
                instance = new SetQueryParamsCommand();
                break;

            case "setantennaconfiguration":
                instance = new SetAntennaConfigCommand();
                break;

            case "setreportconfig":
                instance = new SetReportConfigCommand();
                break;

            case "setregulatory":
                instance = new SetRegulatoryCommand();
                break;

            case "protocolconfig":
                instance = new ProtocolConfig();
                break;

            case "setstarttrigger":
                instance = new SetStartTriggerCommand();
                break;

            case "setstoptrigger":
                instance = new SetStopTriggerCommand();
                break;

            case "setaccesscriteria":
                instance = new SetAccessCriteriaCommand();
                break;

            case "setattr":
                instance = new SetAttrCommand();
                break;

            // getattrinfo is also known to ResponseDispatcher.selectIndex, which picks
            // AttributeInfoIndex for the same name.
            case "getattrinfo":
                instance = new GetAttrInfo();
                break;

            case "admlistconnections":
                instance = new AdmListConnectionsCommand();
                break;

            case "connect":
                instance = new Connect();
                break;

            case "getdeviceinfo":
                instance = new GetDeviceInfo();
                break;

            case "setdynamicpower":
                instance = new SetDynamicPowerCommand();
                break;

            case "gettags":
                instance = new GetTags();
                break;

            case "setuniquereport":
                instance = new SetUniqueReportCommand();
                break;

            // Unknown names give null. Names that ResponseDispatcher accepts, such as
            // getcapabilities, getversion and locatetag, have no Command here.
            default:
                instance = null;
                break;

        }

        return instance;
    }
}
