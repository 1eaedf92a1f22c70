package app.network;

import app.commands.ColorCommand;
import app.commands.CommandRegistry;
import app.crypto.EncryptedStreams;
import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.settings.SettingsManager;

import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.ScreenManager;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A server/node/host on the network
 */
public final
class Server  {

    /**
     * The Ip.
     */
    public String ip;

    /**
     * The X.
     */
    public double x = 0.0D;
    /**
     * The Y.
     */
    public double y = 0.0D;
    /**
     * The Name.
     */
    public String name;
    /**
     * The Ports.
     */
    public final SortedMap<Integer, String> ports = new TreeMap<>();

    /**
     * The Seen.
     */
    public boolean seen;
    /**
     * The Port scanned.
     */
    public boolean portScanned;

    /**
     * Instantiates a new Server.
     *
     * @param address the address
     * @param name    the name
     */
    public
    Server(String address, String name) {
        this();
        this.ip = address;
        this.name = name;
    }

    /**
     * Instantiates a new Server.
     */
    public
    Server() {
    }

    /**
     * Gets ip.
     *
     * @return the ip
     */
    public final String getIp() {
        return this.ip;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Add port.
     *
     * @param portNum         the port num
     * @param portDescription the port description
     */
    public final void addPort(int portNum, String portDescription) {
        // TreeMap keeps ports ascending; adding an existing port replaces its description.
        ports.put(portNum,
            portDescription);
    }

    /**
     * Get port numbers integer [ ].
     *
     * @return the integer [ ]
     */
    public final Integer[] getPortNumbers() {
        // Port numbers come back in ascending order.
        return this.ports.keySet()
            .toArray(new Integer[]{});
    }

    /**
     * Gets service type.
     *
     * @param portNumber the port number
     * @return the service type
     */
    public final String getService(Integer portNumber) {
        return this.ports.get(portNumber);
    }

    /**
     * Serialize ports string.
     *
     * @return the string
     */
    public final String serializePorts() {
        StringBuilder buff;
        String str;
        buff = new StringBuilder();
        for (Map.Entry<Integer, String> port : this.ports.entrySet()) {
            buff.append(port.getKey())
                .append(":")
                .append(port.getValue())
                .append("#");
        }
        str = buff.toString();
        // {22:"ssh", 80:"http"} gives "22:ssh#80:http"; the trailing '#' is removed, and no ports
        // give "".
        if (str.endsWith("#")) {
            buff = new StringBuilder(str.substring(0,
                str.lastIndexOf('#')));
        }
        return buff.toString();
    }

    /**
     * Is seen boolean.
     *
     * @return the boolean
     */
    public final boolean isSeen() {
        return seen;
    }

    /**
     * Connect.
     *
     * @param port     the port
     * @param parser   the parser
     */
    public final void connect(int port, TemplateParser parser) {
        final ServerNetwork    servers;
        final ConsolePanel consolePane;
        File file;
        consolePane = ScreenManager.getInstance().consoleScreen;
        servers = consolePane.network;
        // A port the server does not list fails at once, without switching servers.
        if (!ports.containsKey(port)) {
            consolePane.printError("Connect timed out");
            return;
        }

        final Color before;
        final Color beforeBg;
        before = consolePane.console.getForeground();
        beforeBg = consolePane.getBackground();
        try {
            StringBuilder connecting;
            connecting = new StringBuilder("Connecting to  " + this);
            consolePane.setTextColor(ColorCommand.parseColor("info"));
            consolePane.printInfo("");
            // 15 frames of 500 ms, about 7.5 seconds, block the calling thread.
            for (int i=0;i < 15;i++) {
                consolePane.replaceInputLine(connecting.toString());
                Thread.sleep(500);
                connecting.append(".");
            }
            consolePane.setTextColor(before);
            // Remembers the node in use before switching, so it has to come before activeServer
            // changes; connectedname reports it as the server connected to this one.
            servers.connectedServer = servers.previousServer=servers.getCurrentNode();
            servers.activeServer = this;
            consolePane.console.clearScreen();
            // The script is named after the port's service; a port described as "ssh" loads
            // "ssh.dss".
            file = new File(SettingsManager.getDir(),
                    "data/Profiles/fenrozo/" + this.ports.get(port) + ".dss");
            loadProfile(parser,consolePane,file);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag; the finally block still runs.
            Thread.currentThread().interrupt();
            return;
        } finally {
            // The session lasts only while the script runs; afterwards the local node becomes
            // active again and the console colours return.
            servers.activeServer = servers.localNode;
            consolePane.setTextColor(before);
            consolePane.setBackgroundColor(beforeBg);
        }
    }

    /**
     * Reads the whole file in 4 KB chunks and runs it only when EncryptedStreams.hasMagic accepts
     * the data; other files are ignored without a message.
     */
    private static
    void loadProfile(TemplateParser parser, final ConsolePanel consolePane, File file) {
        try {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream(); FileInputStream fis = new FileInputStream(file); DataInputStream dis = new DataInputStream(fis)) {
                int bytesRead;
                byte[] data, buff;
                buff = new byte[4096];
                while ((bytesRead = dis.read(buff)) >= 0) {
                    bos.write(buff,
                        0,
                        bytesRead);
                }
                data = bos.toByteArray();
                if (EncryptedStreams.hasMagic(data)) {
                    CommandRegistry.runScript(data,"",parser);
                }
            }
        } catch (IOException|CommandException e) {
            consolePane.printError(e.getMessage());
        } catch (StackOverflowError | OutOfMemoryError e) {
            consolePane.printError(e.getClass().getSimpleName());
        }
    }

    /**
     * To string string.
     *
     * @return the string
     */
    @Override
    public
    String toString() {
        return this.getName() + " [" + this.getIp() + "]";
    }
}
