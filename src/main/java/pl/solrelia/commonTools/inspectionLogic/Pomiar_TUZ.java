/*
 * Runs an axle suspension test for one axle at a time on top of AxleSuspensionInspection, which
 * owns the measurement state machine. On each tick, aktualizacjaStanuPomiaru reads that state,
 * advances the machine with new data, and maps the state it read to operator messages and to the
 * result and load strings kept on MainDriver. Those strings are copied into one shared TUZ_rep
 * object for the repeater, and the results go to the server once per measurement. Gestures choose
 * the axle, start the motors, and copy a finished result into the vehicle card.
 */
package pl.solrelia.commonTools.inspectionLogic;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BiConsumer;

import pl.solrelia.commonTools.MathTools;
import pl.solrelia.commonTools.Stoper;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.inspectionLogic.suspension.AxleSuspensionInspection;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.enums.SuspensionInspectionState;
import pl.solrelia.mcv.inspection.Assessment;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.inspectionData.TUZ_point;
import pl.solrelia.mcv.inspectionData.cTUZ;
import pl.solrelia.mcv.repetytorValues.TUZ_rep;

public class Pomiar_TUZ implements Interface_LogikaDev {
	private static final int GREEN = -16711936;
	private Stoper stoper_t = new Stoper();
	/**
	 * Cleared in INITIALISATION and set after the first upload, so a CALCULATION state that lasts
	 * several ticks sends its results only once.
	 */
	boolean				resultSend			= false;
	final MainDriver		mainDriver;
	final InputState		input_state;

	private final ProcessData processData;
	private final RepetiteurSenderI repSender;
	private final BadanieOcena badanieOcena;
	private final ServerConnection serverConnection;
	private final Map<String,String> tuzLangPack;
	private final BiConsumer<String,String> postDemoInfo;
	private final AxleSuspensionInspection axleSuspensionInspection;

	public Pomiar_TUZ(MainDriver mainDriver, BadanieOcena badanieOcena, ProcessData processData,
					  RepetiteurSenderI repSender, ArrayList<TUZ_point> lista_TUZ_T_nominal,
					  ServerConnection serverConnection, Map<String,String> tuzLangPack,
					  BiConsumer<String,String> postDemoInfo
	)
	{
		this.mainDriver = mainDriver;
		this.input_state = mainDriver.getInputState();
		this.processData = processData;
		this.repSender = repSender;
		this.badanieOcena = badanieOcena;
		this.serverConnection = serverConnection;
		this.tuzLangPack = tuzLangPack;
		this.postDemoInfo = postDemoInfo;
		// Clears any earlier verdict, so EVALUATION shows PASS or FAIL only once an assessment is
		// present again.
		badanieOcena.tuz.isPresent = false;
		axleSuspensionInspection = new AxleSuspensionInspection(input_state,mainDriver,lista_TUZ_T_nominal);
		repSender.init();
		// Sends the display strings once at startup, before the first tick has run.
		repSender.Send_to_repetytorTuz(getTuzRep());
	}

	@Override
	public void aktualizacjaStanuPomiaru(long now) {
		// The shared repeater object is refreshed before the null check, so it keeps following the
		// MainDriver strings even when no measurement logic runs.
		getTuzRep();
		if(input_state==null || mainDriver==null)
			return;

		// Elapsed time is shown only once the stopwatch has run; otherwise the field shows "-".
		if(stoper_t.getTotal_ms()>0)
		{
			mainDriver.czasPomiaru = String.format("%d s",stoper_t.getTotal_ms(now)/1000);
		}
		else
			mainDriver.czasPomiaru = "-";

		// The state is read before new_data advances the machine, so the switch below acts on the
		// state from the start of this tick.
		SuspensionInspectionState stan_pomiaru = axleSuspensionInspection.getStan_pomiaru();

		axleSuspensionInspection.new_data(now);

		switch (stan_pomiaru)
		{
			case INITIALISATION :
				resultSend = false;
				break;

			case WAIT_FOR_POSITION :
				mainDriver.tuzWynikL = "-";
				mainDriver.tuzWynikP = "-";
				mainDriver.tuzWynikRoznica = "-";
				mainDriver.tuzNaciskKolaL = "-";
				mainDriver.tuzNaciskKolaP = "-";

				repSender.setKomunikat(tuzLangPack.get("oczekiwanie_na_poprawny_najazd"),
						-30720);
				break;

			case POSITION_CORRECT :
				// A new Assessment is created on every tick spent in this state, which discards
				// any verdict from an earlier axle.
				badanieOcena.tuz = new Assessment();
				repSender.setKomunikat(tuzLangPack.get("najazd_poprawny"), GREEN);
				mainDriver.tuzNaciskKolaL = String.format("%.0f kg",input_state.tuzLVal);
				mainDriver.tuzNaciskKolaP = String.format("%.0f kg",input_state.tuzPVal);
				break;

			case LEFT_WHEEL_INSPECTION :
				repSender.setKomunikat(tuzLangPack.get("pomiar_kola_lewego"), -12566273);
				break;

			case RIGHT_WHEEL_INSPECTION :
				repSender.setKomunikat(tuzLangPack.get("pomiar_kola_prawego"), -12566273);
				break;

			case CALCULATION :
				double wl = axleSuspensionInspection.getWL();
				mainDriver.tuzWynikL = String.format("%.0f %%",wl);

				double wp = axleSuspensionInspection.getWP();
				mainDriver.tuzWynikP = String.format("%.0f %%",wp);

                mainDriver.tuzWynikRoznica = String.format("%.0f %%", MathTools.diffPercentage(wl,wp) );

				// Stopping here freezes the elapsed time that is shown from now on.
				stoper_t.Stop();

				if(!resultSend)
				{
					Wyslanie_wynikow_na_serwer();
					resultSend = true;
				}
				break;

			case INSPECTION_FINISHED :
				repSender.setKomunikat(tuzLangPack.get("pomiar_wykonany"), -1);
				break;

			case EVALUATION:
				// Nothing is shown until the assessment is marked present, because that flag
				// starts false.
				if(badanieOcena.tuz.isPresent)
				{
					if(badanieOcena.tuz.value)
						repSender.setKomunikat("PASS", GREEN);
					else
						repSender.setKomunikat("FAIL", -65536);
				}
				break;

		}
	}

	// One object, refreshed on every tick: the repeater loop resends this same object.
	private final TUZ_rep tuz_rep = new TUZ_rep();

	/**
	 * Fills the shared object from the current MainDriver strings, and sets the pom and poz fields
	 * to the fixed text "0".
	 */
	private TUZ_rep getTuzRep() {
		tuz_rep.tuz_l=mainDriver.tuzWynikL;
		tuz_rep.tuz_p=mainDriver.tuzWynikP;
		tuz_rep.tuz_rozn=mainDriver.tuzWynikRoznica;
		tuz_rep.tuz_pom_l="0";
		tuz_rep.tuz_pom_p="0";

		tuz_rep.tuz_nac_l=mainDriver.tuzNaciskKolaL;
		tuz_rep.tuz_nac_p=mainDriver.tuzNaciskKolaP;
		tuz_rep.tuz_poz_l="0";
		tuz_rep.tuz_poz_p="0";
		return tuz_rep;
	}

	@Override
	public void eventGest(EventGest gest) {
		eventGest(gest, System.currentTimeMillis());
	}
	/**
	 * The axle number stays within 1..9, so UP at 9 leaves it at 9. Each change of axle restarts
	 * the measurement. On CLICK, startMotors is called first in every state. When the inspection
	 * is in EVALUATION, the shown results are then stored at list index nrOsi-1 (axle 1 goes to
	 * index 0) and the machine is reset.
	 */
	public void eventGest(EventGest gest, long now) {
			switch (gest)
			{
				case UP :
					if(mainDriver.nrOsi<9) mainDriver.nrOsi++;
					axleSuspensionInspection.init();
					break;
				case DOWN :
					if(mainDriver.nrOsi>1) mainDriver.nrOsi--;
					axleSuspensionInspection.init();
					break;
				case CLICK :
					// A return value of 0 from startMotors is the only case that posts the demo
					// "start" notice.
					if(axleSuspensionInspection.startMotors(now)==0 && processData.isDemoVersion) postDemoInfo.accept("TUZ","start");
					if(axleSuspensionInspection.getStan_pomiaru() == SuspensionInspectionState.EVALUATION)
					{
						axleSuspensionInspection.init();
						cTUZ tuz = KartaPojazdu.listTUZ.get(mainDriver.nrOsi-1);
						tuz.byloBadanie = true;
						tuz.wynikL = mainDriver.tuzWynikL;
						tuz.wynikP = mainDriver.tuzWynikP;
						tuz.roznica = mainDriver.tuzWynikRoznica;
						if(processData.isDemoVersion) postDemoInfo.accept("TUZ","init");
					}
				break;
			}
	}

	/**
	 * Nothing is sent when no vehicle is selected, and resultSend is still set by the caller. The
	 * upload carries the left and right results, their stat and min values, and the difference
	 * percentage.
	 */
	void Wyslanie_wynikow_na_serwer() {
		if(processData.aktualnie_wybrany_pojazd==null) return;
		double l= axleSuspensionInspection.getWL();
		double p= axleSuspensionInspection.getWP();
		double stat_L = axleSuspensionInspection.getStat_L();
		double stat_P = axleSuspensionInspection.getStat_P();
		double min_L = axleSuspensionInspection.getMin_L();
		double min_P = axleSuspensionInspection.getMin_P();
		serverConnection.sendResultTuz(processData.aktualnie_wybrany_pojazd.idBadania,mainDriver.nrOsi,l,p,stat_L,stat_P,min_L,min_P,
				MathTools.diffPercentage(l, p) );
	}

	/**
	 * Releases the repeater sender that was initialised in the constructor.
	 */
	@Override
	public void close() {
		repSender.close();
	}
}
