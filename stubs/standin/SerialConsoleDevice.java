// Stand-in for the serial-console device: a TCP server whose serial ports (targets) are loopback
// plugs. Start: SerialConsoleDevice PORT TARGETS ID:SECRET[,ID:SECRET...] [BANNER]
package standin;

import com.cydavik.protocol.util.spi.PacketXmlInputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Answers a console's connect packet with connected (and the banner) or with error 1 (credentials
 * refused), 2 (target in use) or 3 (no such target); then every byte the console sends comes
 * back, a CR as CR LF, until the console closes. A target is held while its connection lasts.
 */
public class SerialConsoleDevice {

    private final ServerSocket server;
    private final int targets;
    private final List<String> accepted;
    private final String banner;
    private final Set<Integer> busy = new HashSet<>();

    /**
     * @param port     the TCP port on the loopback address, 0 for a free one
     * @param targets  the number of targets, 1 to targets
     * @param accepted the accepted "id:secret" pairs: session id and key, or user name and password
     * @param banner   what the device says on connecting, or ""
     */
    public SerialConsoleDevice(int port, int targets, List<String> accepted, String banner)
            throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.targets = targets;
        this.accepted = accepted;
        this.banner = banner;
        Thread acceptor = new Thread(this::accept, "Device");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void serve(Socket socket) {
        int target = 0;
        try (socket) {
            Element connect = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new PacketXmlInputStream(socket.getInputStream())).getDocumentElement();
            String credentials = connect.hasAttribute("sessionid")
                    ? connect.getAttribute("sessionid") + ":" + connect.getAttribute("sessionkey")
                    : connect.getAttribute("username") + ":" + connect.getAttribute("password");
            int requested = Integer.parseInt(connect.getAttribute("target"));
            int code = !accepted.contains(credentials) ? 1
                    : requested < 1 || requested > targets ? 3
                    : claim(requested) ? 0 : 2;

            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] answer = (code == 0
                    ? "<connected banner=\"" + banner.replace("&", "&amp;").replace("<", "&lt;")
                            .replace("\"", "&quot;") + "\"/>"
                    : "<error code=\"" + code + "\"/>").getBytes("ISO-8859-1");
            out.writeInt(answer.length + 5);
            out.write(answer);
            out.write(0);
            out.flush();
            if (code != 0) {
                return;
            }
            target = requested;

            InputStream in = socket.getInputStream();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
                if (b == '\r') {
                    out.write('\n');
                }
            }
        } catch (Exception e) {
            System.err.println("device: " + e);
        } finally {
            if (target > 0) {
                release(target);
            }
        }
    }

    private synchronized boolean claim(int target) {
        return busy.add(target);
    }

    private synchronized void release(int target) {
        busy.remove(target);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        SerialConsoleDevice device = new SerialConsoleDevice(Integer.parseInt(args[0]),
                Integer.parseInt(args[1]), Arrays.asList(args[2].split(",")),
                args.length > 3 ? args[3] : "");
        System.out.println("Serial-console device listening on port " + device.getPort());
        // serve until the process is ended
        Thread.currentThread().join();
    }
}
