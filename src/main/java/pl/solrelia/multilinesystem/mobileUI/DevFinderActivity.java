/*
 * Listens for UDP broadcasts on the project's lantern port and shows a live list of the devices
 * that send them. A background thread receives datagrams and cuts them into frames between STX and
 * ETX bytes. It hands each frame and its packet to Analiza, which parses key=value fields and
 * merges them into the shared devices list through Find_or_add. A main-thread handler reads the
 * same list once a second to expire and display entries, and both sides lock on the activity.
 * onDestroy calls Close, which stops the loop and closes the socket.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.commonValues.constatnts.ProjectConstants;

public class DevFinderActivity extends AppCompatActivity {

    /**
     * Created by the receiver thread and closed by Close on the main thread. Closing it makes a
     * blocked receive return with an exception, which lets the thread end.
     */
    DatagramSocket socket;
    DatagramPacket packet;
    private boolean threadKeepAlive;
    Thread thOdczyt;
    final Handler handler = new Handler();
    TextView txLista;
    /**
     * One discovered sender, keyed by its IP text. last_recv_time is the millisecond timestamp of
     * its latest frame, and Rx_count is the number of frames merged into it.
     */
    public class Device{
        public String IP = "";
        public String Name = "";
        public String Ver = "";
        public String	Serial = "";
        public long last_recv_time = 0;
        public int Rx_count = 0;
    }
    ArrayList<Device> devices = new ArrayList<Device>();
    /**
     * Frame buffer kept across datagrams, so a frame whose STX and ETX arrive in different packets
     * is still assembled. Only the receiver thread touches it.
     */
    StringBuilder bfIn = new StringBuilder();
    Runnable th_odczyt_tick = new Runnable() {
        @Override
        public void run() {
            DatagramPacket packet;
            try {
                byte[] receiveData = new byte[4096];
                packet = new DatagramPacket(receiveData, receiveData.length);
                // Created unbound so that address reuse can be switched on first. setReuseAddress
                // only takes effect before bind, and it lets the port be bound again while an
                // earlier socket on it is still closing.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(ProjectConstants.LANTERN_UDP_PORT));
                while (threadKeepAlive) {
                    // The same buffer and packet are reused for every receive. getLength gives the
                    // size of the latest datagram, so only that many bytes are decoded.
                    socket.receive(packet);
                    String recString = new String(receiveData, 0, packet.getLength());
                    Log.i("DevFinder", recString);
                    for(int i=0; i< packet.getLength(); i++){
                        char bieg = recString.charAt(i);
                        // STX starts a frame, ETX ends it
                        switch(bieg){
                            case 0x02:
                                bfIn.setLength(0);
                                break;
                            case 0x03:
                                // A frame ending with ETX is parsed with the packet it finished
                                // in, so the sender address is that of the datagram holding the
                                // ETX.
                                Analiza(bfIn.toString(), packet);
                                break;
                            default:
                                bfIn.append(bieg);
                                break;
                        }
                    }
                }
            }catch(Exception e){

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_finder);
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        txLista = findViewById(R.id.tx_lista);

        MobileUtils.getInstance().setSkipOnStop(true);

        threadKeepAlive = true;
        thOdczyt = new Thread(th_odczyt_tick);
        thOdczyt.start();

        // Refresh every 1000 ms on the main thread. It drops devices silent for 5000 ms or more,
        // then shows one line per device as "IP; name; version; frame count". It stops
        // rescheduling once threadKeepAlive is false. It holds the activity's lock, as Find_or_add
        // does on the receiver thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                synchronized (DevFinderActivity.this) {
                    for(int i=0; i<devices.size(); i++){
                        if(System.currentTimeMillis() - devices.get(i).last_recv_time >= 5000){
                            devices.remove(i);
                        }
                    }

                    for(int i=0; i<devices.size(); i++){
                        Device d = devices.get(i);
                        sb.append(d.IP + "; " + d.Name + "; " + d.Ver + "; " + d.Rx_count +"\r\n");
                    }
                }
                txLista.setText(sb.toString());

                if(threadKeepAlive)
                    handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Close();
    }

    public void Close(){
        threadKeepAlive = false;
        if(socket != null)
            socket.close();
        thOdczyt.interrupt();
    }

    /**
     * Builds a Device from one frame of ';'-separated key=value tokens and merges it; runs on the
     * receiver thread. For "name=L1;ver=2.0" the result has Name "L1", Ver "2.0" and Serial "".
     * Tokens without a value, such as "name=", and tokens with an unknown key are ignored. For
     * "name=a=b" only "a" is kept.
     */
    void Analiza(String buff, DatagramPacket pkt){
        Device newDev = new Device();
        newDev.IP = pkt.getAddress().toString();
        String[] tokens = buff.split(";");
        for(int i=0; i<tokens.length; i++){
            String[] pairs = tokens[i].split("=");
            if(pairs.length>=2){
                switch(pairs[0]){
                    case "name": newDev.Name = pairs[1]; break;
                    case "ver": newDev.Ver = pairs[1]; break;
                    case "serial": newDev.Serial = pairs[1]; break;
                }
            }
        }
        Find_or_add(newDev);
    }

    /**
     * Synchronized on the activity, the same lock the refresh task takes, so the list is not
     * changed while it is pruned or printed. A device with the same IP text has all its fields
     * overwritten, its time refreshed and its count raised. An unknown IP is appended with a count
     * of 1.
     */
    synchronized Device Find_or_add(Device newDev){
        for(int i=0; i<devices.size(); i++){
            Device device = devices.get(i);
            if(device.IP.equals(newDev.IP)){
                device.IP = newDev.IP;
                device.Name = newDev.Name;
                device.Ver = newDev.Ver;
                device.Serial = newDev.Serial;
                device.last_recv_time = System.currentTimeMillis();
                device.Rx_count++;
                return device;
            }
        }

        devices.add(newDev);
        newDev.last_recv_time = System.currentTimeMillis();
        newDev.Rx_count = 1;
        return newDev;
    }
}
