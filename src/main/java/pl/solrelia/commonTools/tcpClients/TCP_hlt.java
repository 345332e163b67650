/*
 * Keeps a TCP link to a server. A reader thread reconnects to ip_target:port in a loop, feeds each
 * received byte to the DriverOnDemandCommunication given through setDriver, and notifies the
 * CallableNewData receiver once per read. Commands are single characters. Each one is written by
 * its own new thread after passing through getCommand, and is logged with a description from
 * getDescription. Parsuj_ramke_w_dlugosciach separately decodes a fixed-width text frame into an
 * HltResultsIn.
 */
package pl.solrelia.commonTools.tcpClients;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import pl.solrelia.commonTools.Logger;
import pl.solrelia.commonTools.MathTools;
import pl.solrelia.commonTools.drivers.DriverOnDemandCommunication;
import pl.solrelia.commonTools.interfaces.CallableNewData;
import pl.solrelia.commonTools.interfaces.TwoStringLogger;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.results.HltResultsIn;

public class TCP_hlt
{

	private final TwoStringLogger log;
	private final pl.solrelia.commonTools.Logger logger;


	public String ip_target;
	private int port;
	private volatile boolean Thread_keep_alive;

	private DriverOnDemandCommunication driver;

	public void setDriver(DriverOnDemandCommunication driver) {
		this.driver = driver;
	}

	long last_read_time = System.currentTimeMillis();
	Socket socket = null;

	CallableNewData interfejs_odbiorcy = null;

	Thread th_odczyt;

	public TCP_hlt(String ip, int port_new,
				   pl.solrelia.commonTools.Logger logger,
				   TwoStringLogger log) {
		this.log = log;
		this.logger = logger;
		logger.logInfo("TCP_hlt konstruktor ip=" + ip);

		ip_target = ip;
		port = port_new;

		// A null ip leaves the object without a reader thread, so socket stays null and Send_th
		// writes nothing.
		if(ip == null)
			return;
		
		Thread_keep_alive = true;
		
		th_odczyt = startReadThread();
		th_odczyt.setPriority(7);
		th_odczyt.start();
	}

	public void Close()
	{
		// Closing the socket wakes a blocked read; with the flag already false, the reader thread
		// then exits.
		Thread_keep_alive = false;
		if (socket!=null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void Send(int key) {
		// The int is cut to a char; for example 21 becomes char 21, which getDescription maps.
		Send((char)key);
	}

	public void Send(char key) {
		// Each command runs on its own new thread, so two quick calls have no guaranteed order on
		// the wire.
		new Thread(() -> Send_th(key)).start();
	}

	public void Send_th(char c)
	{
		String key_desc = getDescription(c);
		char key_repl = getCommand(c);
		
		if (socket != null)
		{
			try
			{
				// A new writer over the socket stream is made for each command, using the platform
				// default charset, and only the mapped char is written.
				OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());
				out.write(key_repl);
				out.flush();

				// Logs the char, its hex code and its description; for example 'C' is logged as
				// 0x43 with its text.
				log.i("TCP_hlt", 					String.format("Wyslano znak / polecenie: %s / 0x%02X  %s", key_repl, (int)key_repl, key_desc));

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the key unchanged; being protected, a subclass can override it to map keys to other
	 * command chars.
	 */
	protected char getCommand(char key){
		return key;
	}

	public void SetInterfejsOdbiorcy(CallableNewData new_data_interface) {
		interfejs_odbiorcy = new_data_interface;
	}



	private Thread startReadThread(){
		return new Thread(() -> {
			while(Thread_keep_alive) 
			{
				try {

					InetAddress serverAddr = InetAddress.getByName(ip_target);                    

					// Connects with no timeout set, and any failure is swallowed by the outer
					// catch, so the loop retries at once with no pause.
					socket = new Socket(serverAddr, port);
					
					InputStream inFromServer = socket.getInputStream();
					
					        
					byte[] recstr = new byte[128];
					
					try
					{
						int numBytesRead;

						//loop to read whole message received in server
						while(Thread_keep_alive) 
						{                    	
							numBytesRead = inFromServer.read(recstr);

							// end of stream: the server closed the connection
							if (numBytesRead < 0)
								break;

							last_read_time = System.currentTimeMillis();

							for (int i = 0; i < numBytesRead; ++i)
							{
								// setDriver must be called before data arrives, because every byte
								// goes to the driver one at a time.
								driver.Analiza_odebranych_danych(recstr[i]);
							}
							
							// The receiver is called once per read chunk, not once per byte or per
							// complete message.
							if(interfejs_odbiorcy != null)
								interfejs_odbiorcy.callNewData();
							
						}
					}
					catch (Exception e)
					{
						log.e("odebrane_hlt", "S: Error" + e);
					}
					finally
					{
						socket.close();
					}

				} catch (Exception e2){

				}

			}
		});
	}

	HltResultsIn Parsuj_ramke_w_dlugosciach(HltResultsIn hlt_results, String recv)
	{
		try {
			// Only the first 34 chars are used, and a shorter string ends parsing through the
			// catch. Turning '+' into a space lets parseDouble read signed fields, for example
			// "+1.25" → " 1.25" → 1.25.
			recv = recv.substring(0, 34).replace('+', ' ');
			// Each field is skipped when its first char is '0', which keeps the value already in
			// hlt_results.
			if(recv.charAt(2) != '0') {
				double pos_x = Double.parseDouble(recv.substring(2, 7));
				hlt_results.Drogowe_H = MathTools.metersToDegrees(pos_x, (pos_x < 0) ? -1 : 1);
			}

			if((recv.charAt(7) != '0')){
				double pos_x = Double.parseDouble(recv.substring(7, 12));
				hlt_results.Drogowe_V = MathTools.metersToDegrees(pos_x, (pos_x < 0) ? -1 : 1);
			}

			double head_phi = Double.parseDouble(recv.substring(12, 16));
			hlt_results.Drogowe_cd=head_phi;

			double head_y = Double.parseDouble(recv.substring(16, 19));

			// A height of exactly 0 keeps the previous value.
			if(head_y!=0)
		    	hlt_results.Mijania_wysokosc = head_y;
			
			if(recv.charAt(19) != '0'){
				double pos_x = Double.parseDouble(recv.substring(19, 24));
				hlt_results.Mijania_H = MathTools.metersToDegrees(pos_x,(pos_x < 0)?-1:1);
			}
							

			if(recv.charAt(24) != '0'){
				double pos_x = Double.parseDouble(recv.substring(24, 29));
				hlt_results.Mijania_V = MathTools.metersToDegrees(pos_x,(pos_x < 0)?-1:1);
			}
				

			// The last field is the chars at indexes 29–32, but it is read only when the char at
			// index 30 isn't '0'.
			if(recv.charAt(30) != '0'){
				double pos_x = Double.parseDouble(recv.substring(29, 33));
				hlt_results.Wysokosc_cel_to_lampa = pos_x;
			}

					
		} catch (Exception e) {

			// When a field fails to parse, the fields set before it stay, and the same object
			// passed in is returned.
			e.printStackTrace();
		}
		return hlt_results;
	}


	private String getDescription(char c) {
		String key_desc ="";

		// Used only to build log text; a char not listed gives an empty description.
		switch(c)
		{
			case 'C': key_desc="Pomiar świateł drogowych."; break ;
			case 'E': key_desc="Pomiar świateł mijania i drogowych."; break ;
			case 'K': key_desc="Pomiar świateł mijania."; break ;
			case 'F': key_desc="Pomiar w systemie czterech reflektorów."; break ;
			case 'D': key_desc="Pomiar w systemie dwóch reflektorów."; break ;
			case 'A': key_desc="Pomiar automatyczny obu reflektorów."; break ;
			case 'Y': key_desc="Automatyczny pomiar prawego reflektora."; break ;
			case 'Z': key_desc="Automatyczny pomiar lewego reflektora."; break ;
			case 'M': key_desc="Pobranie pomiaru lewego głównego reflektora.";break ;
			case 'N': key_desc="Pobranie pomiaru prawego głównego reflektora."; break ;
			case 'O': key_desc="Pobranie pomiaru lewego pomocniczego reflektora."; break ;
			case 'P': key_desc="Pobranie pomiaru prawego pomocniczego reflektora."; break ;
			case 'V': key_desc="Ruch w dół."; break ;
			case 'W': key_desc="Ruch w górę."; break ;
			case 'G': key_desc="Ruch w prawo."; break ;
			case 'L': key_desc="Ruch w lewo."; break ;
			case 'R': key_desc="Resetowanie urządzenia."; break ;
			case 'X': key_desc="Zatrzymanie awaryjne."; break ;
			case 'Q': key_desc="Pobranie statusu wykonywanego zadania. Instrument może zwrócić I, J lub H. Nie odpytywać częściej niż 300ms."; break ;
			case 'H': key_desc="Polecenie specjalne: set central elevation."; break; 
			case 21:  key_desc="Wczytaj pomiary w trybie ręcznym."; break ;

			default: key_desc="";
		}
		return key_desc;
	}	
}
