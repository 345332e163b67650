/*
 * Receives UDP datagrams on the lantern port on a background thread and passes each one to a
 * callback, either as raw text with the sender address or parsed into a LanternInfo. Both
 * constructors start the thread at once. With a positive timeout they block the caller for that
 * long and then call close. close clears the shared workOn flag and then sends a stop text to the
 * local port, so that the blocked receive can return and the loop can see the cleared flag.
 */
package pl.solrelia.commonTools.UdpListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import pl.solrelia.commonTools.latarnia.LanternInfo;
import pl.solrelia.commonTools.latarnia.UdpSender;
import pl.solrelia.commonValues.constatnts.ProjectConstants;
import pl.solrelia.commonValues.constatnts.TcpConstants;

/**
 * lightweight class to discover Lantern devices.
 */
public class LanternListener {

    /**
     * Shared with the receive thread, which tests it once per datagram, so clearing it has no
     * effect until the next receive returns.
     */
    final AtomicBoolean workOn = new AtomicBoolean(true);
    final Thread th;

    /**
     * With a timeout of 0 or less this returns at once and the listener runs until close is
     * called. With 5000 the caller is blocked for five seconds and then the listener stops. An
     * interrupt during the sleep is printed and the listener keeps running.
     */
    public LanternListener(long timeout, BiConsumer<String, InetAddress> broadcastReceiverCallback) {
        th = getThread(workOn, true, broadcastReceiverCallback, null);
        System.out.println("Lantern listener started");
        if (timeout > 0) {
            try {
                Thread.sleep(timeout);
                close();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public LanternListener(long timeout, Consumer<LanternInfo> broadcastReceiverCallback) {
        th = getThread(workOn, false, null, broadcastReceiverCallback);
        System.out.println("Lantern listener started");
        if (timeout > 0) {
            try {
                Thread.sleep(timeout);
                close();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The flag is cleared before the wake-up text is sent, so when receive returns, the loop test
     * fails and the thread ends.
     */
    public void close() throws InterruptedException {
        workOn.set(false);
        UdpSender.singleSend("STOP_LANTERN_THREAD", "127.0.0.1", ProjectConstants.LANTERN_UDP_PORT);
    }

    private static Thread getThread(AtomicBoolean workOn, boolean plainText, BiConsumer<String, InetAddress> broadcastReceiverCallback, Consumer<LanternInfo> infoCallback) {
        // One 256-byte buffer is reused for every datagram, and the socket cuts any longer
        // datagram to 256 bytes.
        byte[] lmessage = new byte[256];

        Thread th = new Thread(() -> {
            //create socket and bind it
            try (DatagramSocket socket = new DatagramSocket(ProjectConstants.LANTERN_UDP_PORT)) {
                while (workOn.get()) {
                    DatagramPacket packet = new DatagramPacket(lmessage, lmessage.length);
                    socket.receive(packet);
                    InetAddress remoteAddress = packet.getAddress();
                    // Converts only the received bytes, packet.getLength(), not the whole buffer.
                    String message = new String(lmessage, 0, packet.getLength());
                    for (int i = 0; i < lmessage.length; i++) lmessage[i] = 0;
                    // The wake-up text from close is dropped, not delivered. A datagram containing
                    // this text from any other sender is dropped the same way.
                    if (message.contains("STOP_LANTERN_THREAD"))
                        continue;

                    //call the method
                    if (plainText)
                        broadcastReceiverCallback.accept(message, remoteAddress);
                    else
                        infoCallback.accept(buildLanternInfo(message, cleanAddress(remoteAddress)));
                }
            } catch (IOException e) {
                // Reached when the port cannot be bound or receive fails; the thread then ends
                // after printing the farewell below.
                e.printStackTrace();
            }
            System.out.println("good bye ..");
        });
        th.start();
        return th;
    }

    public static String cleanAddress(InetAddress addr) {
        return String.format("%-15s", addr.toString().replace("/", ""));
    }

    private static LanternInfo buildLanternInfo(String message, String address) {
        String name = "";
        String serialNumber = "";
        try {
            // Without the STX string, index 1 throws and the fallback keeps the text before ETX.
            name = message.split(TcpConstants.STX_STRING)[1].split(TcpConstants.ETX_STRING)[0];
        } catch (Exception e) {
            name = message.split(TcpConstants.ETX_STRING)[0];
        }
        String[] s = name.split(";");

        try {
            // Only the piece between the first and second '=' is kept, so "name=" or a missing
            // field leaves the value empty.
            name = s[0].split("=")[1];
        } catch (Exception e) {
            name = "";
        }
        String version = "";
        try {
            version = s[1].split("=")[1];
        } catch (Exception e) {
        }

        try {
            serialNumber = s[2].split("=")[1];
        } catch (Exception e) {

        }
        return new LanternInfo(name, version, serialNumber, address);

    }

    /**
     * Parses like buildLanternInfo but returns a table row, e.g. name=L1;ver=2;sn=9 gives "| name:
     * L1" padded to 50, "| version: 2" padded to 30, then "| serial: 9". If the name field has no
     * value, the framed text is returned unformatted.
     */
    public static String buildCommunicat(String message) {
        String name = "";
        String version = "";
        String serialNumber = "";
        try {
            name = message.split(TcpConstants.STX_STRING)[1].split(TcpConstants.ETX_STRING)[0];
        } catch (Exception e) {
            name = message.split(TcpConstants.ETX_STRING)[0];
        }

        String[] s = name.split(";");

        try {
            name = s[0].split("=")[1];
        } catch (Exception e) {
            return name;
        }

        try {
            version = s[1].split("=")[1];
        } catch (Exception e) {
        }

        try {
            serialNumber = s[2].split("=")[1];
        } catch (Exception e) {

        }
        name = "| name: " + String.format("%-50s", name) + "| version: " + String.format("%-30s", version) + "| serial: " + serialNumber;
        return name;
    }


}
