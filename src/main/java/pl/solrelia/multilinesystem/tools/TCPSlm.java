/*
 * Reads sound level meter frames over TCP, turns each one into a decibel value in
 * inputState.slmDb, and signals a receiver. The constructor starts the reader thread at once. That
 * thread keeps reconnecting while Thread_keep_alive is true, taking the remote port from the line
 * configuration's SLM device params or, failing that, from Constants.TCP_HLT_PORT. Close only
 * clears the flag, so the thread stops after its current blocking read or connection attempt
 * returns. FPS is updated from the same thread on every read.
 */
package pl.solrelia.multilinesystem.tools;

import android.os.Handler;
import android.util.Log;

import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

import pl.solrelia.commonTools.interfaces.NewDataI;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.logika.Logika;

public class TCPSlm {
    final Handler handler = new Handler();

    /**
     * Smoothed reads per second, weighting the old value 0.9 and the new one 0.1. Reads 100 ms
     * apart starting from 0 give 1.0, then 1.9, then 2.71, rising toward 10.
     */
    public double FPS = 0.0D;
    InputState inputState;
    long last_read_time = System.currentTimeMillis();
    NewDataI interfejs_odbiorcy = null;
    private boolean Thread_keep_alive;
    public String ip_target;
                                      
    Thread th_odczyt; 
    
    private TCPSlm() {
    }    
    
    public TCPSlm(InputState inputState, String ip, int port) {
        Logika.getInstance().logger.logInfo("TCPSlm konstruktor ip="+ip);
        this.inputState = inputState;
        this.ip_target = ip;
        Thread_keep_alive = true;

        th_odczyt = new Thread(new proc_Recv());
        th_odczyt.setPriority(Thread.NORM_PRIORITY + 2);
        th_odczyt.start();
    }    
    
    public void Close() {
        this.Thread_keep_alive = false;
    } 
    
    public void SetInterfejsOdbiorcy(NewDataI interfejs_odbiorcy) {
        this.interfejs_odbiorcy = interfejs_odbiorcy;
    }
    
    /**
     * Receives the frame body without STX or CR, because the reader strips both. Positions are 0
     * and 1 for status, 2-3 for the main code, 4 for the sign (only '1' is negative), 5 for the
     * exponent digit, and 6-13 for eight digits. For example, sign '0', exponent '1' and digits
     * "00000385" give 385 / 10^1 = 38.5. A frame of the wrong length leaves slmDb unchanged.
     */
    void Analiza(String line) {
        //Format: (ST)(US)(Mj)(Jt)(Zn)(dx)(yyyyyyyy)
        //Start tekstu (1 Byte) 0x02 (STX)
        //Sprawność komunikacji (1 Byte) 0x53 (S=Sprawna)
        //Wartość główna (2 Bytes) 0x4C41 (LA)
        //Jednostka (1 Bytes)  0x31 (1=dB)
        //Znak (1 Byte) 0x30 (0=Dodatni) lub 0x31(1=Ujemny) 
        //Wykładnik (1 Byte) 0x31 (1=10^-1) 
        //Wartość (8 Bytes) 0x35353620 (38,5dB)
        //Vstart;Vsprawnyesc;Vglowna;Vjednostka;Vznak;Vwykladnik;Vwartosc;Vkoniec
        //STX SpX  Main U Z Wykł Wartość
        //2   53 53 4C 43 31 33 35 30 37 37 30 20 0D
        if (line.length() != 14) {
            Log.w("odebrane_slm", "Nieprawidłowa długość ramki != 14");
            return;
        }
        int i = 0;
        char st = line.charAt(i++);
        char sp = line.charAt(i++);
        char m1 = line.charAt(i++);
        char m2 = line.charAt(i++);
        String main = String.format("%s%s", m1, m2);
        char del = line.charAt(i++);
        double mul = 1.0D;
        if (del == '1') mul = -1.0D;
        int sk = line.charAt(i++) - '0';
        int v = 0;
        for (int ki = 0; ki < 8; ki++) {
            v *= 10;
            v += line.charAt(i++) - '0';
        }
        inputState.slmDb = mul * (double) v / Math.pow(10.0D, sk);
    }           
    

    /**
     * Used as a Runnable wrapped in th_odczyt. Each pass of the outer loop re-reads the params and
     * opens a fresh socket.
     */
    public class proc_Recv extends Thread {
        public proc_Recv() {
        }

        public void run() {
            super.run();
            while (Thread_keep_alive) {
                try {
                    Boolean use_default_port = true;
                    int remotePort = Constants.TCP_HLT_PORT;
                    // params holds "key=value" pairs separated by ';' and only "port" is
                    // recognised. A parse failure throws into the outer catch, which logs it
                    // before the loop tries again.
                    String params = LineConfigurationManager.getInstance().currentLineConfiguration.getDeviceByType("SLM").params;
                    String [] array_p = params.split(";");

                    for (String a : array_p){
                        String [] param_data = a.split("=");
                        switch (param_data[0]){
                            case "port":
                                remotePort = Integer.parseInt(param_data[1]);
                                use_default_port = false;
                        }

                    }
                
                    InetAddress serverAddr = InetAddress.getByName(ip_target);
                    Socket socket = new Socket(serverAddr, use_default_port?Constants.TCP_HLT_PORT:remotePort);
                    InputStreamReader mInBuf = new InputStreamReader(socket.getInputStream());
                    StringBuilder condat = new StringBuilder();
                    char[] buffer = new char[128];
                    try {
                        while (Thread_keep_alive) {
                            // Blocks until data arrives. At end of stream it returns -1; the break
                            // then lets finally close the socket and the outer loop reconnect.
                            int i = mInBuf.read(buffer);
                            if (i < 0) {
                                // connection closed by the device, reconnect
                                break;
                            }
                            long now = System.currentTimeMillis();
                            // Skips the rate update when two reads fall in the same millisecond,
                            // which would otherwise divide by zero.
                            if (now > last_read_time) {
                                FPS = (FPS * 9.0D + (1_000.0D / (now-last_read_time)))/10.0D;
                            }
                            last_read_time = now;
                            for (int xi = 0; xi < i; xi++) {
                                switch (buffer[xi]) {
                                    // STX discards anything gathered so far. Characters after a CR
                                    // keep accumulating until the next STX clears them.
                                    case '\002':
                                        condat.setLength(0);                             
                                        break;
                                    case '\r':
                                        Analiza(condat.toString());
                                        // The receiver gets only an empty signal and must read
                                        // slmDb itself. It is signalled even when Analiza rejected
                                        // the frame for its length.
                                        if(interfejs_odbiorcy!=null) interfejs_odbiorcy.noweDaneOdTCP(null, new StringBuilder(""),0);
                                        break;
                                    default:
                                        condat.append(buffer[xi]);                                        
                                        break;
                                } 
                            } 
                        }
                    } catch (Exception e) {
                        Log.e("odebrane_slm", "S: Error", e);
                    } finally {
                        socket.close();
                    }              
                } catch (Exception ex) {
                    Log.i("odebrane_slm", "odebrane_slm: " + ex.getMessage());
                } 
            } 
        }
    }
}
