/*
 * Runs a two-way UDP link with ip_target. Every 20 ms, starting 100 ms after construction, it
 * sends the ST20 platform state to port 33423. A receiver thread bound to local port 33424
 * collects STX/ETX-framed text and hands each frame to interfejs_odbiorcy. Both the resend loop
 * and the receive loop run while Thread_keep_alive is true. Close clears that flag and closes the
 * receiving socket so a blocked receive returns.
 */
package pl.solrelia.multilinesystem.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;

import pl.solrelia.commonTools.interfaces.NewDataI;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class UDP_Q3_1 {
    /**
     * Bound to the constructing thread's Looper, so that thread must have one. Send runs there,
     * while each datagram is sent on its own proc_Send thread so the Looper thread does not wait
     * on the network.
     */
    final Handler handler = new Handler();

    public double FPS = 0.0D;
    long last_read_time = System.currentTimeMillis();
    int port_in = 33424;
    int port_out = 33423;
    NewDataI interfejs_odbiorcy = null;
    private boolean Thread_keep_alive;
    StringBuilder incoming_sb = new StringBuilder();
    Context context;

    SocketAddress socketAddress;
    DatagramSocket s;
    DatagramPacket p;

    public String ip_target;

    Thread th_odczyt;

    private UDP_Q3_1() {
    }

    public UDP_Q3_1(Context context, String ip, int port) {
        this.context = context;
        this.ip_target = ip;
        Thread_keep_alive = true;


        th_odczyt = new Thread(new UDP_Q3_1.proc_Recv());
        th_odczyt.setPriority(Thread.NORM_PRIORITY + 2);
        th_odczyt.start();

        // Re-posts itself only while the flag is set, so after Close at most one further Send
        // runs.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Send();
                if (Thread_keep_alive) {
                    handler.postDelayed(this, 20);
                }

            }
        }, 100);

    }

    public void Close() {
        this.Thread_keep_alive = false;
        if (s != null) s.close();
    }

    public void SetInterfejsOdbiorcy(NewDataI interfejs_odbiorcy) {
        this.interfejs_odbiorcy = interfejs_odbiorcy;
    }


    public void Send() {
        boolean platformDown = StateContainer.getInstance().driver.st20MovePlatformDown;
        // o2 is always the inverse of o1. With the platform down the payload is STX
        // "ST20_o1=1;ST20_o2=0;" ETX, encoded as US-ASCII.
        String message = String.format("\002ST20_o1=%d;ST20_o2=%d;\003", platformDown?1:0, platformDown?0:1);
        proc_Send a = new proc_Send(message.getBytes(Charset.forName("US-ASCII")), ip_target, port_out);
        a.setPriority(Thread.NORM_PRIORITY + 2);
        a.start();

    }

    /**
     * Expects interfejs_odbiorcy to be set before the first frame arrives. It passes the frame
     * text, without STX or ETX, and its length.
     */
    void Analiza(String linia) {
        interfejs_odbiorcy.noweDaneOdTCP(null, new StringBuilder(linia), linia.length());
    }

    public class proc_Send extends Thread {

        byte[] data;
        String IP;
        int port;

        public proc_Send(byte[] data, String IP, int port) {
            this.data = data;
            this.IP = IP;
            this.port = port;
        }

        /**
         * Opens a new socket for each datagram and closes it in finally. Exceptions are swallowed,
         * so a failed send is dropped without notice.
         */
        public void run() {
            super.run();
            DatagramSocket s = null;
            try {
                s = new DatagramSocket();
                InetAddress local_addr = InetAddress.getByName(IP);
                DatagramPacket packet = new DatagramPacket(data, data.length, local_addr, port);
                s.setReuseAddress(true);
                s.send(packet);

                s.close();

                data = null;
            } catch (Exception ex) {
            } finally {
                if (s != null) s.close();
            }

        }
    }

    public class proc_Recv extends Thread {
        public proc_Recv() {
        }

        public void run() {
            super.run();
            while (Thread_keep_alive) {
                try {
                    // Rebinds port_in on each pass of the outer loop. After any exception the
                    // socket is closed and the loop binds again while the flag is still set.
                    s = new DatagramSocket(port_in);
                    s.setReuseAddress(true);

                    // Reused for every packet; only p.getLength() bytes are decoded, and a
                    // datagram longer than 1500 bytes is cut to the buffer size.
                    byte[] receive_data = new byte[1500];

                    while (Thread_keep_alive) {

                        p = new DatagramPacket(receive_data, receive_data.length);
                        s.receive(p);

                        long now = System.currentTimeMillis();
                        if (now > last_read_time)
                            FPS = (FPS * 9.0D + (1_000.0D / (now - last_read_time))) / 10.0D;
                        last_read_time = now;

                        String response = new String(receive_data, 0, p.getLength(), Charset.forName("US-ASCII"));
                        for (int xi = 0; xi < response.length(); xi++) {

                            switch (response.charAt(xi)) {
                                // incoming_sb survives between datagrams, so a frame may span
                                // several packets. Each ETX gives the receiver two calls: the
                                // frame from Analiza, then an empty one.
                                case '\002':
                                    incoming_sb.setLength(0);
                                    break;
                                case '\003':
                                    Analiza(incoming_sb.toString());
                                    if (interfejs_odbiorcy != null)
                                        interfejs_odbiorcy.noweDaneOdTCP(null, new StringBuilder(""), 0);

                                    break;
                                default:
                                    incoming_sb.append(response.charAt(xi));
                                    break;
                            }
                        }


                    }


                } catch (Exception ex) {
                    Log.i("odebrane_q3_1", "odebrane_q3_1: " + ex.getMessage());
                    if (s != null) s.close();
                }
            }
        }
    }
}
