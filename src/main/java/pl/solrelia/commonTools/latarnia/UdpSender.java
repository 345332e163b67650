/*
 * Sends a text message as one UDP datagram to a host and port, opening a new socket for each call
 * and closing it when the send is done.
 */
package pl.solrelia.commonTools.latarnia;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpSender {

    /**
     * Sends message as one datagram. Errors are printed, not thrown.
     */
    public static void singleSend(String message, String host, int port) {
        // getBytes() uses the platform default charset, so how non-ASCII text is encoded depends
        // on the device.
        byte[] sendData = message.getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(sendData, sendData.length, InetAddress.getByName(host), port));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
