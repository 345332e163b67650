/*
 * Keeps a reconnecting TCP connection to one server on a background thread and splits the incoming
 * characters into frames. The constructor parses the address, starts ClientThread and creates a
 * single-thread executor for Send_async. Each new connection first sends the ML message and any
 * send_after_connect text. Received characters from a value 2 through a value 3 are collected in
 * buff_in and passed, both markers included, to the NewDataI receiver set by SetInterfejsOdbiorcy.
 * Send writes to the current socket from the calling thread, and Close ends the loop and closes
 * the socket.
 */
package pl.solrelia.commonTools.tcpClients;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.solrelia.commonTools.Logger;
import pl.solrelia.commonTools.interfaces.NetContext;
import pl.solrelia.commonTools.interfaces.NewDataI;
import pl.solrelia.commonTools.interfaces.StringDataReceiver;
import pl.solrelia.commonTools.interfaces.StringSender;
import pl.solrelia.commonTools.interfaces.TwoStringLogger;
import pl.solrelia.mcv.Constants;

public class TCPClient implements StringSender, StringDataReceiver
{
	/**
	 * Static, so every TCPClient shares one builder; the reader clears it each time a frame
	 * starts.
	 */
	static final StringBuilder sbd = new StringBuilder(2 * 1024 + 512);

	int num;
	PrintWriter out;
	Reader reader;
	BufferedReader recv;
	private Socket socket;
	String TAG = "TCPClient";
	public boolean LOG_DEBUG_ON = false;
	NewDataI interfejs_odbiorcy = null;

	long last_read_time = System.currentTimeMillis();
	String new_data = "";
	/**
	 * Each read fills at most 2047 chars, which leaves room for the '\0' written after the data.
	 */
	char buffer[] = new char[2048];

	/**
	 * Bytes of the frame being built. The list outlives a single read, so a frame split over
	 * several reads is rebuilt whole.
	 */
	List<Byte> buff_in = new ArrayList<Byte>();
	public int stat_RX_num = 0;
	public int stat_Recv_packet = 0;
	public double FPS = 0;
	public int connect_try_num = 0;
	/**
	 * Applied as SO_TIMEOUT to each new socket, so a change takes effect on the next connection.
	 */
	public int timeout_ms = 1000;
	public String ip = "10.0.2.2";
	public int port = 5000;
	/**
	 * Sent after the ML message on every connection, but only when it is not empty.
	 */
	public String send_after_connect = "";
	private final NetContext netContext;
	private final Logger logger;
	private final TwoStringLogger log;
	private final TCPClient tcp_instance;
	String test_send_str;

	private volatile boolean Thread_keep_alive;
	private final ExecutorService executor;

	public TCPClient(String IP_adres_serwera, int port_serwera, NetContext netContext,  Logger logger,  TwoStringLogger log) {
		this.netContext = netContext;
		this.logger = logger;
		this.log = log;
		log.i(TAG, String.format("Konstruktor ip=%s, port=%d", IP_adres_serwera, port_serwera));
		logger.logInfo("TCPClient konstruktor ip=" + IP_adres_serwera + ", port=" + port_serwera);
		netContext.Bindowanie_do_wysylania_danych_tylko_na_karte_WiFi();

		// A "host:port" string overrides port_serwera; for example "srv:6000" gives ip "srv" and
		// port 6000.
		if(IP_adres_serwera.contains(":")){
			int idx = IP_adres_serwera.indexOf(':');
			ip = IP_adres_serwera.substring(0, idx);
			port = Integer.parseInt(IP_adres_serwera.substring(idx+1,IP_adres_serwera.length()));
		}else {
			ip = IP_adres_serwera;
			port = port_serwera;
		}

		tcp_instance = this;
		test_send_str = Constants.STX + "ML" + Constants.ETB;

		Thread_keep_alive = true;

		Thread cThread = new Thread(new ClientThread());
		cThread.setPriority(7);
		cThread.start();

		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public void Send(String s) {
		try {
			// Nothing is written before the client thread has connected and built out; until then
			// the call only prints a notice.
			if (socket != null && out != null)
			{

				if(LOG_DEBUG_ON)
					log.i("TCPsend",  s.replace(String.valueOf(Constants.STX), "[STX]")
							.replace(String.valueOf(Constants.ETX), "[ETX]")
							.replace(String.valueOf(Constants.ETB), "[ETB]"));
				out.write(s);
				out.flush();
			}else{

				System.out.println("Socket is null, sorry...");
			}

		} catch (Exception e) {

		}
	}
	/**
	 * True while a connection is up and Send can write to it (between connecting and the next
	 * failure or Close). Send itself gives no sign of failure.
	 */
	public boolean isConnected() {
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed() && out != null;
	}

	public void Send_async(String s) {
		// The single worker thread runs queued sends one at a time in submission order, off the
		// caller's thread. After Close has shut the executor down, new tasks are rejected.
		executor.execute(() -> Send(s));
	}

	@Override
	public void SetInterfejsOdbiorcy(NewDataI new_data_interface) {
		interfejs_odbiorcy = new_data_interface;
	}


	public void Close() {


		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Clearing the flag before closing the socket matters: the close wakes a blocked read, and
		// the client thread then finds the flag false and exits instead of reconnecting.
		Thread_keep_alive = false;
		executor.shutdown();

		if (socket!=null)
			try {
				socket.close();
				socket=null;
			} catch (IOException e) {
				e.printStackTrace();
			}
	}


	public void Disconect_socket()
	{
		// A local copy: the client thread clears the field when a shutdown here ends its read.
		Socket socket = this.socket;
		try{
				// Each shutdown sits in its own try, so close is still reached when one of them
				// fails, for example on a socket that never connected.
				if(socket!=null){
					try {
						socket.shutdownInput();
					}catch (Exception e){

					}
					try {
						socket.shutdownOutput();
					}catch (Exception e){

					}

					socket.close();
					log.w(TAG, "Disconect_socket socket.close()");
				} else {

					log.i(TAG, "Disconect_socket socket == null");
				}
		} catch (IOException e)
		{
			log.w(TAG, "Disconect_socket IOException: " + e.getMessage());

		}
	}

	/**
	 * Checks to see if a specific port is available.
	 *
	 * @param port the port to check for availability
	 */
	public static boolean available(int port) {
		// Returns true only when both a TCP ServerSocket and a UDP DatagramSocket can bind the
		// port. The finally block closes both sockets, so the check itself holds nothing open.
		if (port < 0 || port > 65535) {
			throw new IllegalArgumentException("Invalid start port: " + port);
		}

		ServerSocket ss = null;
		DatagramSocket ds = null;
		try {
			ss = new ServerSocket(port);
			ss.setReuseAddress(true);
			ds = new DatagramSocket(port);
			ds.setReuseAddress(true);
			return true;
		} catch (IOException e) {
		} finally {
			if (ds != null) {
				ds.close();
			}

			if (ss != null) {
				try {
					ss.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}
	class ClientThread implements Runnable {
		public void run() 
		{
			Thread.currentThread().setPriority(10);
			while(Thread_keep_alive) 
			{
				
				try {

					try {
						// The result is only logged, and any failure of the check is ignored, so
						// it never stops a connection attempt.
						log.i(TAG, String.format("Port %d jest %s.", port, (available(port))?"DOSTEPNY":"NIEDOSTEPNY"));
					}
					catch (Exception ee){

					}


				InetAddress serverAddr = InetAddress.getByName(ip);
					// Closes the socket left from the previous attempt before a new one is opened.
					Disconect_socket();

					netContext.Log_network_info(TAG);
					netContext.Wifi_prepare_lollipop();




				InetSocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
				socket = new Socket();
				socket.setReuseAddress(true);
				socket.setSoLinger(true, 1);
				socket.setSoTimeout(timeout_ms);
				// Connection failures here, such as ConnectException or UnknownHostException from
				// the lookup above, skip the inner try and reach the outer catches.
				socket.connect(sockaddr,2000);//2 second connection timeout

				log.i(TAG, String.format("Connected ip=%s, port=%d", ip, port));
				logger.logInfo("TCPClient ClientThread connected ip=" + ip + ", port=" + port);

				last_read_time = System.currentTimeMillis();

					

					// Counts connections that succeeded, because it is increased only after
					// connect returns.
					connect_try_num++;
				try 
				{    
					 out = new PrintWriter(new BufferedWriter(
					        new OutputStreamWriter(socket.getOutputStream())), 
					        false);
					 // The input is decoded as ASCII; the output writer uses the platform default
					 // charset.
					 reader = new InputStreamReader(socket.getInputStream(),"ASCII");

					Send(Constants.STX + "ML" + Constants.ETB + Constants.ETX);

					if(send_after_connect.length()>0)
						Send(send_after_connect);

					while (Thread_keep_alive) {

							num = reader.read(buffer, 0, buffer.length-1);

							// num counts chars read, and at most 2047 are read, so the terminator
							// index stays within the 2048-char buffer.
							buffer[num] = '\0';

							long now = System.currentTimeMillis();
							// Exponential average of reads per second, with 9/10 weight on the old
							// value. Example: FPS 0 and a 100 ms gap give (0·9 + 1000/100)/10 =
							// 1.0.
							if (now != last_read_time)
								FPS = ((FPS * 9) + (double) 1000 / (double) (now - last_read_time) )/ 10;
							last_read_time = now;
							stat_RX_num = stat_RX_num + num;
							stat_Recv_packet++;

							// A 26-char read that does not begin with 2 and end with 3 is
							// discarded whole. The pending frame is cleared, and the receiver gets
							// an empty builder with size 0.
							if(num == 26 && ((buffer[0] != 2) || (buffer[25] != 3)))
							{
								buff_in.clear();
								if(interfejs_odbiorcy != null)
									interfejs_odbiorcy.noweDaneOdTCP(tcp_instance,new StringBuilder(),buff_in.size());
								continue;
							}
							
						
							for (int i= 0; i < num ; i++) 
							{
								
								switch(buffer[i])
								{
								case 2:
					
									// A start value throws away any partial frame, so only the
									// bytes after the last 2 count.
									buff_in.clear();
									sbd.setLength(0);
									buff_in.add((byte)2);
									break;
								// buff_in is not cleared here. Bytes arriving after an end value
								// and before the next start value are appended behind the
								// delivered frame.
								case 3:
									//got token to last possition
									buff_in.add((byte)3);

									if(interfejs_odbiorcy != null){
										byte[] frameBytes = new byte[buff_in.size()];
										for (int j =0;j<buff_in.size();j++)
											frameBytes[j] = buff_in.get(j);								

										// Each char is cut to one byte and the bytes are decoded
										// as UTF-8 into the frame text.
										String frame = new String(frameBytes, StandardCharsets.UTF_8);
										interfejs_odbiorcy.noweDaneOdTCP(tcp_instance,new StringBuilder(frame), buff_in.size());
									}
									break;
									
								default:
									buff_in.add((byte) buffer[i]);
			
								}							
							}
					}
				} catch (UnknownHostException e1) {
					String message = e1.getMessage();

					log.w(TAG, "UnknownHostException: " + e1.getMessage());

					System.out.println(message);
					log.i("tt", "ex: " + message);					
					log.i("tt", "----------------------------");					

				} catch (SocketTimeoutException e1) {
					// A read timeout leaves the inner loop and starts the outer loop again at
					// once. This reconnects without the reset, socket cleanup and one-second pause
					// below.
					continue;
				} catch (IOException e1) {
					String message = e1.getMessage();
					System.out.println(message);
					log.w(TAG, "IOException: " + e1.getMessage());
					if(reader!=null){
						reader.close();
						log.w(TAG, "InputStreamReader reader.close()");
					}
					Disconect_socket();
				}catch (Exception e2)
				{
					String message = e2.getMessage();
					System.out.println(message);
					log.w(TAG, "Exception: " + e2.getMessage());

				}

				// The rate is zeroed once a connection has ended, so a stale value is not reported
				// while disconnected.
				FPS = 0;



					if(socket != null)
						socket.close();

				socket = null;


				} catch (ConnectException ce)
				{
					// ConnectException is a subclass of IOException, so it must be caught before
					// the IOException branch to get its own message.
					log.w(TAG, "ConnectException: " + ce.getMessage());

				} catch (UnknownHostException el)
				{
					log.w(TAG, "UnknownHostException: " + el.getMessage());
					el.printStackTrace();

				} catch (IOException el)
				{
					log.w(TAG, "Nie udało się nawiązać połączenia z serwerem " + ip + ":" + port + ".");
					log.w(TAG, "IOException: " + el.getMessage());
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					el.printStackTrace(pw);
					String sStackTrace = sw.toString(); // stack trace as a string
					log.w(TAG, "IOException stack: \r\n" + sStackTrace);
				}

				try {
					// Waits one second between connection attempts, except after a read timeout,
					// which skips this pause.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	}	
}
