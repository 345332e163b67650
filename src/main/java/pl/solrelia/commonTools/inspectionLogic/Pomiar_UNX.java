/*
 * Measures slide-slip for one axle with a state machine held in this class. After a tare is taken,
 * the machine waits for the plate reading to deviate and then records the min and max deviation
 * for three seconds. It keeps whichever extreme is larger in absolute value, sends that result to
 * the server once, shows it, and then shows the verdict. The device parameters decide whether the
 * analog or the default input is read. Gestures pick the axle, skip a pass with a zero result, or
 * store the result into the vehicle card and restart.
 */
package pl.solrelia.commonTools.inspectionLogic;

import java.util.Map;
import java.util.function.BiConsumer;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.enums.SlideSlipInspectionState;
import pl.solrelia.mcv.inspection.Assessment;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.inspectionData.cUNX;
import pl.solrelia.mcv.repetytorValues.UNX_rep;

public class Pomiar_UNX implements Interface_LogikaDev {
	/**
	 * Holds the time the current state was entered, so the one-second settling period and the
	 * three-second measuring window are both measured from it.
	 */
	long timer;
	boolean czujnik_analogowy = false;

	/**
	 * Read and written by both the tick method and the gesture handler.
	 */
	public volatile SlideSlipInspectionState stan_pomiaru = SlideSlipInspectionState.INITIALIZATION;
	double tara = 0;
	double min = 0;
	double max = 0;
	double _wynik = 0;
	public double Pozycja_plyty_mm = 0;
	boolean				resultSend	= false;

	private final MainDriver		mainDriver;
	private final InputState		input_state;
	private final BadanieOcena badanieOcena;
	private final ProcessData processData;
	private final RepetiteurSenderI repSender;
	private final ServerConnection serverConnection;
	private final Map<String,String> unxLangPack;
	private final BiConsumer<String,String> postDemoInfo;

	public Pomiar_UNX(MainDriver mainDriver, BadanieOcena badanieOcena, ProcessData processData,
					  RepetiteurSenderI repSender,  Device d,ServerConnection serverConnection,
					  Map<String,String> unxLangPack, BiConsumer<String,String> postDemoInfo)
	{
			this.mainDriver = mainDriver;
			input_state = mainDriver.getInputState();
			this.badanieOcena = badanieOcena;
			this.processData = processData;
			this.repSender = repSender;
			badanieOcena.unx.isPresent = false;
			this.serverConnection = serverConnection;
			this.unxLangPack = unxLangPack;
			this.postDemoInfo = postDemoInfo;

		// Parses parameters such as "analog=1;x=2", which sets the analog input on. Any other
		// value for analog turns it off, a later analog entry overrides an earlier one, and
		// entries without "=" are ignored.
		if(d!=null && d.params.length()>0)
		{
			String[] param = d.params.split(";");
			for(int i=0;i< param.length;i++)
			{
				try
				{
					String[] p = param[i].split("=");

					if(p.length>=2)
					{
						if(p[0].equals("analog"))
						{
							czujnik_analogowy = p[1].equals("1");
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
			repSender.init();
			repSender.Send_to_repetytorUnx(getUNX_rep());
		// Runs the first tick at once, so the tare is taken and the machine moves on to
		// WAIT_FOR_PASSING during construction.
		aktualizacjaStanuPomiaru(System.currentTimeMillis());
	}

	// One object, refreshed on every tick: the repeater loop resends this same object.
	private final UNX_rep unx_rep = new UNX_rep();

	private UNX_rep getUNX_rep() {
		unx_rep.unx_w=mainDriver.unxWartosc;
		unx_rep.unx_min="-";
		unx_rep.unx_max="-";
		return unx_rep;
	}
	
	@Override
	public void aktualizacjaStanuPomiaru(long now) {
		getUNX_rep();
		if(input_state==null|| mainDriver ==null) 
			return;
		double value = czujnik_analogowy?input_state.unxValAnal:input_state.unxVal;
		// The deviation from the tare. In INITIALIZATION it still uses the previous tare.
		double s = value-tara;
		
		switch (stan_pomiaru)
		{
			case INITIALIZATION:
				resultSend	= false;
				tara = czujnik_analogowy?input_state.unxValAnal:input_state.unxVal;
				timer = now;
				stan_pomiaru = SlideSlipInspectionState.WAIT_FOR_PASSING;
				// Both start at 0, so min never rises above 0 and max never falls below 0. A pass
				// that reads only positive values leaves min at 0.
				min = max = 0;
				break;

			case WAIT_FOR_PASSING: // czeka na przjecie pojazdu 
				repSender.setKomunikat(unxLangPack.get("oczekiwanie_na_przejazd"), -16711936);
				mainDriver.unxWartosc = "-";
				// During the first second the tare keeps following the input. After that, a
				// deviation beyond 0.2 in either direction starts the measurement. For example,
				// with a tare of 1.0 and a reading of 1.3, s is 0.3 and the machine moves to
				// MEASUREMENT.
				if(now - timer < 1000)
				{
					tara = czujnik_analogowy?input_state.unxValAnal:input_state.unxVal;
				}
				else if( (Math.abs(s) > .2) && ((now-timer) > 1000))
				{
					stan_pomiaru = SlideSlipInspectionState.MEASUREMENT;
					timer = now;
				}
				break;
				
			case MEASUREMENT: // trwa pomiar
				// A new Assessment is created on every measuring tick, which discards any earlier
				// verdict.
				badanieOcena.unx = new Assessment();
				repSender.setKomunikat(unxLangPack.get("pomiar"), -14671617);
				min = Math.min(min, s);
				max = Math.max(max, s);
				mainDriver.unxWartosc = String.format("%.01f",s);
				// The window ends 3000 ms after the measurement starts, whatever the readings do.
				if((now - timer) > 3000) // wystapil przejazd
				{
					stan_pomiaru = SlideSlipInspectionState.SEND_RESULT_TO_SERVER;
					timer = now;
				}
				break;
				
			case SEND_RESULT_TO_SERVER: // wysylanie wyniku
				stan_pomiaru = SlideSlipInspectionState.RESULT_PRESENTATION;
				timer = now;
				// With min -2.5 and max 1.0, the result is -2.5. When the two are equal in size,
				// max is kept.
				if(Math.abs(min)>Math.abs(max))
				{
					_wynik = min;
				}
				else
				{
					_wynik = max;
				}	
				if(!resultSend)
				{
					Wyslanie_wynikow_na_serwer();
					resultSend = true;
				}	
				
				break;
				
			// Lasts a single tick before the machine moves to EVALUATION.
			case RESULT_PRESENTATION:
				repSender.setKomunikat(unxLangPack.get("pomiar_wykonany"), -1);
				mainDriver.unxWartosc = String.format("%.01f",_wynik);
				stan_pomiaru = SlideSlipInspectionState.EVALUATION;
				break;

			case EVALUATION:
				if(badanieOcena.unx.isPresent)
				{
					if (badanieOcena.unx.value)
						repSender.setKomunikat("PASS", -16711936);
					else
						repSender.setKomunikat("FAIL", -65536);
				}
				break;
		}
		
	}

	@Override
	public void eventGest(EventGest gest) {
		// Changing the axle here does not reset the measurement state.
		switch (gest)
		{
			case UP :
				if(mainDriver.nrOsi<9) mainDriver.nrOsi++;
				break;
			case DOWN :
				if(mainDriver.nrOsi>1) mainDriver.nrOsi--;
				break;
			case CLICK :
				// Skipping from WAIT_FOR_PASSING gives a result of 0, because min and max are
				// still 0 from INITIALIZATION. The immediate tick then computes and sends that
				// result.
				if(stan_pomiaru == SlideSlipInspectionState.WAIT_FOR_PASSING)
				{
					mainDriver.unxWartosc = String.format("%.01f",0.0f);
					stan_pomiaru = SlideSlipInspectionState.SEND_RESULT_TO_SERVER;
					timer = System.currentTimeMillis();
					aktualizacjaStanuPomiaru(System.currentTimeMillis());
				}
				else if(stan_pomiaru == SlideSlipInspectionState.RESULT_PRESENTATION || stan_pomiaru == SlideSlipInspectionState.EVALUATION)
				{
					stan_pomiaru = SlideSlipInspectionState.INITIALIZATION;
					cUNX unx = KartaPojazdu.listUNX.get(mainDriver.nrOsi-1);
					unx.byloBadanie = true;
					unx.wynik =  String.format("%.01f",_wynik);
				}

				break;
		}
	}
	
	/**
	 * Nothing is sent when no vehicle is selected, and the caller still marks the result as sent.
	 */
	void Wyslanie_wynikow_na_serwer() 
	{
		if(processData.aktualnie_wybrany_pojazd==null) return;
		serverConnection.sendResultUnx(processData.aktualnie_wybrany_pojazd.idBadania,mainDriver.nrOsi,_wynik);
	}
	
	/**
	 * Releases the repeater sender that was initialised in the constructor.
	 */
	@Override
	public void close() {
		repSender.close();
	}
}
