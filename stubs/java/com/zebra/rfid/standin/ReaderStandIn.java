/*
 * Stand-in for the RFID reader device on the handheld's serial port. It listens on the Unix domain
 * socket that the native serial stand-in (stubs/native/commserial.c) connects "/dev/ttyHS0" to and
 * answers the line protocol that com.zebra.command formats and parses. It keeps the regulatory,
 * antenna and query settings and the attributes it is sent (factory defaults restore them; that
 * restarts the reader, which then answers "ASCII Connection not present" until the app connects
 * again), echoes them to .noexec queries and can send battery and temperature notifications. An
 * inventory (it reads no tags) runs until abort, announced by the start-operation and
 * end-of-operation summary notifications.
 * Run it with: java -cp target/classes com.zebra.rfid.standin.ReaderStandIn [socket]
 * (default: property commserial.socket, env COMMSERIAL_SOCKET, /tmp/commserial.sock); stdin takes
 * "battery <level> <charging> <cause>", "temperature <stm32> <radioPa> <cause>" and "quit".
 */
package com.zebra.rfid.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReaderStandIn implements Runnable {
    /** Supported regions: code, name, hopping configurable, channels (kHz, space separated). */
    static final String[][] REGIONS = {
            {"USA", "United States", "false", band(902750, 927250, 500)},
            {"ETSI", "Europe", "true", "865700 866300 866900 867500"},
            {"JPN_L", "Japan", "true", "916800 918000 919200 920400 920600 920800"},
            {"ISR", "Israel", "true", "915750 916250"}};

    public String firmware = "3.0.1", nge = "2.1.0", serial = "S0001";
    public volatile String region;
    public volatile boolean hopping;
    public volatile String channels;
    public volatile int batteryLevel = 80, stm32Temp = 35, radioPaTemp = 40;
    public volatile boolean charging, echo;
    /** Options last set per set command (setantennaconfiguration, setqueryparams); attribute values by number. */
    public final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
    public final Map<String, String> attributes = new ConcurrentHashMap<>();
    /** The app's ASCII connection: restoring the factory defaults restarts the reader and drops it until connect. */
    public volatile boolean connected = true;
    /** Every line received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Names of the firmware components received whole, in order. */
    public final List<String> components = new CopyOnWriteArrayList<>();
    /** Status answered to the start record of the component so named: 2 skips it (installed), 1 fails; else 0 (OK). */
    public final Map<String, Integer> startStatus = new ConcurrentHashMap<>();
    private volatile boolean updating;
    private String component;
    /** When the running inventory started (System.nanoTime), 0 while none runs. */
    private volatile long operationStart;

    private final Path path;
    private final ServerSocketChannel server;
    private final Thread thread = new Thread(this, "reader-stand-in");
    private volatile SocketChannel client;

    private ReaderStandIn(Path path) throws IOException {
        this.path = path;
        Files.deleteIfExists(path);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(path));
        restoreFactoryDefaults();
    }

    public static ReaderStandIn start(String path) throws IOException {
        ReaderStandIn reader = new ReaderStandIn(Path.of(path));
        reader.thread.start();
        return reader;
    }

    /** Detaches the reader: closes the port's connection and the socket, and waits for both. */
    public void stop() throws IOException, InterruptedException {
        server.close();
        SocketChannel c = client;
        if (c != null) c.close();
        thread.join(2000);
        Files.deleteIfExists(path);
    }

    public void sendBattery(int level, boolean charging, String cause) {
        batteryLevel = level;
        this.charging = charging;
        send("Notification:BatteryEvent,Cause:" + cause + ",Level:" + level + ",Charging:" + charging);
    }

    public void sendTemperature(int stm32, int radioPa, String cause) {
        stm32Temp = stm32;
        radioPaTemp = radioPa;
        send("Notification:TemperatureEvent,Cause:" + cause + ",STM32 Temp:" + stm32 + ",Radio PA Temp:" + radioPa);
    }

    /** Serves one port connection at a time; bytes are split into lines for onLine. */
    @Override
    public void run() {
        ByteBuffer buf = ByteBuffer.allocate(8192);
        StringBuilder line = new StringBuilder();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        while (server.isOpen()) {
            try (SocketChannel c = server.accept()) {
                client = c;
                while (c.read(buf.clear()) > 0) {
                    for (int i = 0; i < buf.position(); i++) {
                        char ch = (char) (buf.get(i) & 0xff);
                        if (frame.size() > 0 || (updating && ch == 2)) {
                            frame.write(ch);
                            byte[] f = frame.toByteArray();
                            if (f.length > 1 && f.length == (f[1] & 0xff) + 3) {
                                frame.reset();
                                onFrame(f);
                            }
                        } else if (ch != '\n') {
                            line.append(ch);
                        } else {
                            String l = line.toString().trim();
                            line.setLength(0);
                            if (!l.isEmpty()) onLine(l);
                        }
                    }
                }
            } catch (IOException e) {
                // port closed or reader stopped
            }
            client = null;
        }
    }

    /** Answers one command line from the app, from the line and the kept state. */
    void onLine(String line) {
        received.add(line);
        if (echo) send(line);
        String[] words = line.split(" ", 2);
        String name = words[0].toLowerCase(Locale.ENGLISH), opts = words.length > 1 ? words[1] : "";
        String error = null;
        if (name.equals("connect")) {
            connected = true;
        } else if (!connected) {
            send("Command:" + name + ",Status:ASCII Connection not present");
            return;
        }
        switch (name) {
            case "keepalive": case "connect": case "abort": case "reset": case "poweroff": case "log": case "inventory":
                break;
            case "updatefirmware":
                updating = true;
                break;
            case "protocolconfig":
                if (opts.contains(".echooff")) echo = false;
                if (opts.contains(".echoon")) echo = true;
                break;
            case "getversion":
                send("Command:getversion,Status:OK,Device:,Version:", ",,RFID_DEVICE," + firmware, ",,NGE," + nge, "");
                return;
            case "getcapabilities":
                send("Command:getcapabilities,Status:OK,Name:,Value:", ",,SERIAL_NUMBER," + serial, ",,NUM_ANTENNAS,1", "");
                return;
            case "getallsupportedregions":
                send("Command:getallsupportedregions,Status:OK,RegionCode:,Name:");
                for (String[] r : REGIONS) send(",," + r[0] + "," + r[1]);
                send("");
                return;
            case "getregion": {
                String[] r = findRegion(option(opts, "region", region));
                if (r == null) {
                    error = "Region Not Supported";
                    break;
                }
                send("Command:getregion,Status:OK,RegionCode:,HoppingConfigurable:,SupportedChannels:",
                        ",," + r[0] + "," + r[2] + "," + r[3], "");
                return;
            }
            case "setregulatory":
                if (opts.contains(".noexec")) {
                    send("Command:setregulatory .noexec .region " + region + (hopping ? " .hoppingon" : " .hoppingoff")
                            + " .enabledchannels " + channels.replace(',', ' '), "");
                    return;
                }
                error = setRegulatory(opts);
                break;
            case "setantennaconfiguration": case "setqueryparams": {
                Map<String, String> set = settings.computeIfAbsent(name, k -> new TreeMap<>());
                if (opts.contains(".noexec")) {
                    StringBuilder echo = new StringBuilder("Command:" + name + " .noexec");
                    set.forEach((k, v) -> echo.append(" .").append(k).append(' ').append(v));
                    send(echo.toString(), "");
                    return;
                }
                set.putAll(options(opts));
                break;
            }
            case "setattr":
                if (option(opts, "attnum", null) == null || option(opts, "attvalue", null) == null) error = "Invalid Parameter";
                else attributes.put(option(opts, "attnum", null), option(opts, "attvalue", null));
                break;
            case "getdeviceinfo":
                send(opts.contains(".battery") ? "Command: getdeviceinfo,Cause:User Request,Level:" + batteryLevel
                        + ",Charging:" + charging : "Command:getdeviceinfo,Status:OK", "");
                if (opts.contains(".battery")) sendBattery(batteryLevel, charging, "User Request");
                if (opts.contains(".temperature")) sendTemperature(stm32Temp, radioPaTemp, "User Request");
                return;
            case "changeconfig": {
                String mode = option(opts, "mode", "");
                if (mode.equals("restorefactorydefaults")) {
                    restoreFactoryDefaults();
                    connected = false;
                } else if (!mode.equals("saveconfig")) error = "Invalid Mode";
                break;
            }
            default:
                error = "Command Not Found";
        }
        send("Command:" + name + ",Status:" + (error == null ? "OK" : error), "");
        // an inventory runs until abort; its start and end are announced as notifications
        if (name.equals("inventory") && operationStart == 0) {
            operationStart = System.nanoTime();
            send("Notification:StartOperation");
        } else if (name.equals("abort") && operationStart != 0) {
            long micros = (System.nanoTime() - operationStart) / 1000;
            operationStart = 0;
            send("Notification:OperEndSummary,TotalTimeuS:" + micros + ",TotalTags:0,TotalRounds:0");
        }
    }

    /**
     * Answers one firmware frame: STX 2, length L, L-1 bytes (0, their count, then a record of the
     * .DAT file: byte 4 its kind, 4 = start of a component with its id at 8 and name from 9, 6 = end
     * of a component, 3 = session end, after which text lines follow), and a checksum (minus the sum
     * of the bytes from L on, in two bytes). The answer has the same form, ended by CR LF: its last
     * payload byte is the status (0 OK).
     */
    private synchronized void onFrame(byte[] f) {
        int sum = 0, kind = f.length > 10 ? f[8] : 0, status = 0;
        for (int i = 1; i < f.length - 2; i++) sum += f[i] & 0xff;
        if (((sum + ((f[f.length - 2] & 0xff) << 8) + (f[f.length - 1] & 0xff)) & 0xffff) != 0) {
            status = 1;
        } else if (kind == 4) {
            String name = new String(f, 13, f.length - 15, StandardCharsets.US_ASCII);
            status = startStatus.getOrDefault(name, 0);
            component = status == 0 ? name : null;
        } else if (kind == 6 && component != null) {
            components.add(component);
            component = null;
        }
        updating = kind != 3;
        try {
            SocketChannel c = client;
            if (c != null) c.write(ByteBuffer.wrap(new byte[] {2, 7, 0, 6, (byte) kind, 0, 0, (byte) status, '\r', '\n'}));
        } catch (IOException e) {
            // the port went away
        }
    }

    private String setRegulatory(String opts) {
        String[] r = findRegion(option(opts, "region", region));
        if (r == null) return "Region Not Supported";
        String ch = opts.contains(".enabledchannels") ? option(opts, "enabledchannels", "") : r[3].replace(' ', ',');
        for (String c : ch.split(",")) {
            if (!(" " + r[3] + " ").contains(" " + c.trim() + " ")) return "Channel Not Supported";
        }
        region = r[0];
        hopping = opts.contains(".hoppingon") || (!opts.contains(".hoppingoff") && hopping);
        channels = ch;
        return null;
    }

    private void restoreFactoryDefaults() {
        region = REGIONS[0][0];
        hopping = true;
        channels = REGIONS[0][3].replace(' ', ',');
        settings.clear();
        attributes.clear();
    }

    private static String[] findRegion(String code) {
        for (String[] r : REGIONS) if (r[0].equalsIgnoreCase(code)) return r;
        return null;
    }

    /** Value of ".key value" in the options, or def. */
    private static String option(String opts, String key, String def) {
        return options(opts).getOrDefault(key.toLowerCase(Locale.ENGLISH), def);
    }

    /** Each ".key value" of the options, keys in lower case; a key without a value is left out. */
    private static Map<String, String> options(String opts) {
        Map<String, String> options = new TreeMap<>();
        for (String o : opts.split("\\.")) {
            String[] kv = o.trim().split(" ", 2);
            if (kv.length == 2) options.putIfAbsent(kv[0].toLowerCase(Locale.ENGLISH), kv[1].trim());
        }
        return options;
    }

    private static String band(int from, int to, int step) {
        StringBuilder b = new StringBuilder();
        for (int f = from; f <= to; f += step) b.append(b.length() > 0 ? " " : "").append(f);
        return b.toString();
    }

    private synchronized void send(String... lines) {
        SocketChannel c = client;
        if (c == null) return;
        try {
            for (String l : lines) {
                ByteBuffer b = ByteBuffer.wrap((l + "\r\n").getBytes(StandardCharsets.UTF_8));
                while (b.hasRemaining()) c.write(b);
            }
        } catch (IOException e) {
            // the port went away
        }
    }

    public static void main(String[] args) throws Exception {
        String path = args.length > 0 ? args[0] : System.getProperty("commserial.socket",
                System.getenv().getOrDefault("COMMSERIAL_SOCKET", "/tmp/commserial.sock"));
        ReaderStandIn reader = start(path);
        System.out.println("reader stand-in on " + path);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = in.readLine()) != null; ) {
            String[] w = l.trim().split(" ", 4);
            if (w[0].equals("quit")) {
                reader.stop();
                return;
            } else if (w.length == 4 && w[0].equals("battery")) {
                reader.sendBattery(Integer.parseInt(w[1]), Boolean.parseBoolean(w[2]), w[3]);
            } else if (w.length == 4 && w[0].equals("temperature")) {
                reader.sendTemperature(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w[3]);
            }
        }
        reader.thread.join();
    }
}
