/*
 * Listens on ProjectConstants.LANTERN_UDP_PORT for device announcement datagrams and keeps a list
 * of Device_info records keyed by sender IP and name. initPortListen submits a loop to a
 * single-thread executor. The loop binds the port with address reuse, receives datagrams and
 * passes each one to noweDane. noweDane checks the STX/ETX framing and parses the ver, serial and
 * name pairs. It then updates or appends a record, stamping the time and counting received frames.
 * If binding fails, the loop waits 500 ms and tries again while isRunning is true.
 */
package pl.solrelia.multilinesystem.common_tools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import pl.solrelia.commonValues.constatnts.ProjectConstants;

public class UniDevFinder {
    private static volatile UniDevFinder instance; // volatile, aby zapewnić bariery pamięci
    private static final Object syncRoot = new Object(); // Obiekt do synchronizacji blokady

    private final int PORT = ProjectConstants.LANTERN_UDP_PORT;

    /**
     * Filled and updated only by noweDane/findOrCreate on the executor thread.
     */
    public List<Device_info> lista_urzadzen;

    private boolean isRunning = false;
    /**
     * Single thread, so a second initPortListen call queues its loop behind the one already
     * running.
     */
    private final ExecutorService executor;

    public UniDevFinder()
    {
        lista_urzadzen = new ArrayList<Device_info>();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Double-checked locking: the second null test under syncRoot keeps two racing threads from
     * each creating an instance.
     */
    public static UniDevFinder getInstance()
    {
        if(instance == null)
        {
            synchronized (syncRoot)
            {
                if(instance == null)
                {
                    instance = new UniDevFinder();
                }
            }
        }
        return instance;
    }

    public void initPortListen()
    {
        isRunning = true;

        executor.submit(()->
        {
            while (isRunning)
            {
                try
                {
                    // Wildcard address on the fixed port, so datagrams arriving on any interface
                    // are received.
                    InetSocketAddress address = new InetSocketAddress(PORT);
                    DatagramSocket UDP_Socket = null;
                    UDP_Socket = new DatagramSocket(null);

                    try
                    {
                        // Reuse must be enabled before bind to take effect, which is why the
                        // socket is created unbound.
                        UDP_Socket.setReuseAddress(true);
                        UDP_Socket.bind(address);
                    }
                    catch (Exception e)
                    {
                        // Closes the unbound socket before rethrowing, so the outer catch can
                        // sleep and retry without leaking it.
                        UDP_Socket.close();
                        throw e;
                    }

                    try
                    {
                        // One buffer is reused for every datagram; datagrams longer than 4096
                        // bytes are truncated to the buffer size.
                        byte[] buffer = new byte[4096];

                        while (isRunning)
                        {
                            // A new packet per receive resets its length to the full buffer;
                            // reusing a packet would keep the previous, shorter length.
                            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                            UDP_Socket.receive(packet);

                            String dane = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                            InetAddress address1 = packet.getAddress();
                            int port = packet.getPort();

                            InetSocketAddress adres = new InetSocketAddress(address1, port);

                            this.noweDane(dane, adres);
                        }
                    }
                    catch (Exception e)
                    {
                        // A receive error ends the inner loop and finally closes the socket. The
                        // outer loop then reopens the socket at once, without the 500 ms pause.
                        System.err.println("Błąd otwarcia portu UDP:\r\n" + e.getMessage());
                    }
                    finally
                    {
                        if (UDP_Socket != null) {
                            UDP_Socket.close();
                        }
                    }
                }
                catch (Exception ex)
                {
                    try
                    {
                        // The pause applies only when creating or binding the socket fails, for
                        // example while another socket holds the port without reuse.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        });

    }

    // Ramka: STX, pary klucz=wartość rozdzielone ';', ETX
    private void noweDane(String pelenKomunikat, InetSocketAddress adress)
    {
        if(!pelenKomunikat.isEmpty() && pelenKomunikat.charAt(0) == 0x02 && pelenKomunikat.charAt(pelenKomunikat.length()-1) == 0x03)
        {
            // replace removes every STX and ETX, including any inside the payload, not just the
            // two frame markers.
            String bufor = pelenKomunikat.replace("" + ((char)0x02), "");
            bufor = bufor.replace("" + ((char)0x03), "");

            String tablicaRozkazow[] = bufor.split(";");
            // Fields missing from the frame keep whatever values the Device_info constructor
            // gives.
            Device_info di_all = new Device_info();
            for(String s : tablicaRozkazow)
            {
                // "a=b=c" splits into three parts, and only "b" is kept as the value. Parts
                // without '=' and unknown keys are ignored.
                String temp[] = s.split("=");

                if(temp.length >= 2)
                {
                    switch (temp[0])
                    {
                        case "ver" ->
                        {
                            di_all.ver = temp[1];
                        }
                        case "serial" ->
                        {
                            di_all.serial = temp[1];
                        }
                        case "name" ->
                        {
                            di_all.name = temp[1];
                        }
                    }
                }
            }

            // Matching uses IP plus name, so a device that changes its name gets a new record and
            // its old record stays in the list.
            Device_info di = findOrCreate(adress.getAddress().getHostAddress(), di_all.name);
            di.last_incoming_report = LocalDateTime.now();
            di.ip = adress.getAddress().getHostAddress();
            di.name = di_all.name;
            di.ver = di_all.ver;
            di.serial = di_all.serial;
            // Counts the valid frames received for this record.
            di.increment_rx++;
        }
        else
        {
            System.out.println("Error STX or ETX. Return;");
        }
    }

    /**
     * Linear scan over the list; if no record has both the IP and the name, a new record is
     * appended and returned.
     */
    private Device_info findOrCreate(String ip, String name)
    {
        for(Device_info d : lista_urzadzen)
        {
            if(d.ip.equals(ip) && d.name.equals(name))
            {
                return d;
            }
        }

        Device_info d = new Device_info();
        d.ip = ip;
        d.name = name;
        lista_urzadzen.add(d);
        return d;
    }
}
