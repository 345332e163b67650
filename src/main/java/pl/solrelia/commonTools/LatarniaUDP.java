package pl.solrelia.commonTools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LatarniaUDP
{


	static int INQUIRY_PORT = 33110;

	DatagramSocket sendSocket;

	static String TAG = "Latarnia_UDP";

	String versionName = "";
	String compilationTime = "";
	String broadcastAddress = "255.255.255.255";

	private final BuilderInfo builderInfo;
	proc_Send procSend = new proc_Send();

	private final Logger logger;
	private final BuildInfo buildInfo;
	private final SenderMode senderMode;

	public LatarniaUDP(String versionName, String compilationTime, BuilderInfo builderInfo, String broadcastAddress)
	{
		this.logger = new Logger()
		{
			@Override
			public void logInfo(String message)
			{

			}

			@Override
			public void error(String tag, String message)
			{

			}
		};
		this.buildInfo = null;
		this.senderMode = null;
		this.builderInfo = builderInfo;
		this.versionName = versionName;
		this.compilationTime = compilationTime;
		this.broadcastAddress = broadcastAddress;
		procSend = new proc_Send();
		procSend.start();
	}

	public LatarniaUDP(Logger logger, BuildInfo buildInfo,BuilderInfo builderInfo, SenderMode senderMode)
	{
		this.logger = logger;
		this.buildInfo = buildInfo;
		this.builderInfo=builderInfo;
		this.senderMode = senderMode;

		// Konwersja timestampu na czytelny format
		Date date = new Date(buildInfo.getTimeStamp());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		this.compilationTime = sdf.format(date);
		this.versionName = buildInfo.getVersionName();

		procSend = new proc_Send();
		procSend.start();
	}

	public LatarniaUDP(Logger logger, BuilderInfo builderInfo){
		this.logger = logger;
		this.buildInfo = null;
		this.senderMode = null;
		this.builderInfo = builderInfo;

		long timeStamp = 1600686259612L;
		Date date = new Date(timeStamp);  // Tworzenie obiektu Date na podstawie timestampu
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  // Sformatowanie daty
		this.compilationTime = sdf.format(date);
		this.versionName = "1.29";

		procSend = new proc_Send();
		procSend.start();
	}

	public class proc_Send extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			while (true)
			{
				String str_start = String.format("\u0002");
				String str_name = String.format("name=%s;","Multiline Android");
				String str_ver = String.format("ver=v%s (%s);",versionName,compilationTime);
				String str_serial = String.format("serial=%s %s, Android %s, sdk:%s;",builderInfo.getBuildManufacturer(),builderInfo.getBuildModel(),builderInfo.getBuildVersionRelease(),builderInfo.getBuildVersionSdkInt());
				String str_end = String.format("\u0003");
				String str_out = str_start+str_name+str_ver+str_serial+str_end;
				sendBroadcast(str_out);

				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Przerwanie wątku kończy nadawanie
					return;
				}
			}
		}
	}


	// Metoda publiczna do uruchomienia broadcastu
	public static void startBroadcasting(Logger logger,BuildInfo buildInfo,BuilderInfo builderInfo,SenderMode senderMode) {
		new LatarniaUDP(logger,buildInfo,builderInfo, senderMode);
	}

	public void closeBroadcast()
	{
		procSend.interrupt();
		if (sendSocket != null)
			sendSocket.close();
	}

	public void sendBroadcast(String message) {
		if (senderMode != null) {
			senderMode.setMode();
		}

		byte[] sendData = message.getBytes();

		try {
			sendSocket = new DatagramSocket(null);
			sendSocket.setReuseAddress(true);
			sendSocket.setBroadcast(true);

			try {
				DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(broadcastAddress), INQUIRY_PORT);
				sendSocket.send(sendPacket);
			} catch (Exception e) {
			}

			sendSocket.close();

		} catch (IOException e) {
			logger.error(TAG, "IOException: " + e.getMessage());
			sendSocket.close();
		}
	}

}
