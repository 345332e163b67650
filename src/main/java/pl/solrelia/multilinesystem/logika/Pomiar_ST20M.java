/*
 * Runs a roller speed-tester measurement as a state machine. The host calls
 * aktualizacjaStanuPomiaru on each tick; it reads the shared InputState speeds and sensors, moves
 * stan_pomiaru on, and then writes lift, LED or platform commands to OutputState or mainDriver.
 * Operator gestures arrive through eventGest, which only changes fields (limit mode, clamps,
 * stan_pomiaru) for the next tick to act on. Three paths share the states: a three-wheeler tunnel
 * with its own _tw states, a lift driven from here when TUZcommunication is set, and a PLC-driven
 * platform otherwise. A Handler loop pushes live values to the repeater every 100 ms until close()
 * removes it.
 */
package pl.solrelia.multilinesystem.logika;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.enums.RollerType;
import pl.solrelia.mcv.inspection.Assessment;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.inspectionData.RepetiteurInfoData;
import pl.solrelia.mcv.repetytorValues.ST20_rep;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.common_tools.Repetytor_IP;
import pl.solrelia.multilinesystem.communication.LauncherCommunication;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.mobileUI.SpeedTestLimitMobile;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

@Deprecated
public class Pomiar_ST20M extends PomiarViaMainDriver implements Interface_LogikaDev {
	public String Nazwa_klasa = "Pomiar_ST20";
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the object must
	 * be created on a thread that has one, and the repeater loop runs there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Command flags read only by the output stage at the end of each tick. In the three-wheeler
	 * output platforma_w_dol outranks podnoszenie_windy, and in the TUZ output opuszczanie_windy
	 * outranks podnoszenie_windy.
	 */
	boolean platforma_w_dol = false;
	boolean podnoszenie_windy = false;
	boolean opuszczanie_windy = false;
	/**
	 * While true, UP and DOWN leave the speed-limit mode unchanged; a click that starts a test
	 * sets it.
	 */
	boolean testStarted = false;

	public Stan_pomiaru stan_pomiaru = Stan_pomiaru.Inicjalizacja;
	/**
	 * Half-width of the acceptance band in km/h, applied around pkt_odchylenia while measuring;
	 * the repeater shows the target plus or minus this value, e.g. 40 gives 36 to 44.
	 */
	double max_odchylka_detakcji_zaliczenia = 4;// o ile km/h wynik moze odejsc
												// od predkosci_zadanej
	double min_predkosc_zaliczenia = 10;
	/**
	 * How long, counted from timer2, samples must stay in the band before measuring ends.
	 */
	long czas_badania_ms = 5000;
	/**
	 * Reference speed for the band: not the target speed but the speed seen at the last reset of
	 * the window.
	 */
	double pkt_odchylenia = 0;
	/**
	 * liczba_probek and suma_predkosci hold one sample per tick of the current stable window; both
	 * are zeroed whenever a sample falls out of the band.
	 */
	int liczba_probek = 0;
	double suma_predkosci = 0;
	/**
	 * Mean speed of the last window; it replaces the live reading in mainDriver.st20Speed after
	 * the test and is sent to the server.
	 */
	double sredni_wynik = 0;
	double predkosc_zadana_kmh;
	/**
	 * Divisor turning raw st20Kmh readings into km/h, recomputed every tick: 1 normally, 10 while
	 * mainDriver.FlagaST is set, 100 for the three-wheeler; e.g. raw 4200 with factor 100 reads 42
	 * km/h.
	 */
	double speedTestFactor = 1;

	final InputState inputState;
	final OutputState outputState;

	public boolean badanieTrojkolowca = false;
	/**
	 * Lowering delay in ms on the three-wheeler path before Pomiar_tw; the constructor may replace
	 * it with the device's lift_time parameter.
	 */
	long czasOpuszczaniaWindyTW = 5000;
	/**
	 * timer marks the start of a lowering delay, timer2 the start of the current stable window,
	 * and timer_rampa the start of the Zatrzymanie_rolek_rampa ramp in tick millis.
	 */
	long timer, timer_rampa, timer2;
	double ostatniBlad = 0;
	double ostatniCzas = 0;
	double[] ostatnieBledy = new double[8];
	/**
	 * Ramp coefficients for Zatrzymanie_rolek_rampa: each side's frequency is a*t + b, with t in
	 * seconds since timer_rampa.
	 */
	double aL, bL, aP, bP;
	int numerProbki = 0;

	/**
	 * True when the line has an SPT20T or ST20TW device but no TUZ device; this class then drives
	 * the lift itself and waits on the T and st20IsDown sensors, otherwise it only passes the
	 * platform command to mainDriver.
	 */
	final boolean TUZcommunication;

	/**
	 * Lets stop_inverters start at most one ramp thread; it is cleared only in Inicjalizacja, so
	 * later stop requests in the same test start no new thread.
	 */
	volatile boolean invertersAreBeingStopped = false;

	/**
	 * The _tw states form the three-wheeler path; windaCiezarowaOpuszczona has no case in the tick
	 * switch, so the machine stays idle there.
	 */
	public enum Stan_pomiaru {
		Inicjalizacja, Oczekiwanie_na_najazd, Opuszczanie, Pomiar, Obliczenia, Pomiar_zakonczony, Podnoszenie, Evaluation, Wyjazd, opuszczanieWindyCiezarowej, windaCiezarowaOpuszczona, Oczekiwanie_na_najazd_tw, Opuszczanie_tw, Pomiar_tw, Zatrzymanie_rolek_rampa, Stop_awaryjny
	}

	boolean resultSend = false;

	private final BadanieOcena badanieOcena;
	private final RepetiteurInfoData rid;

	/**
	 * Binds to the shared singletons and picks the operating path; clearing st20.isPresent keeps
	 * Evaluation from showing PASS or FAIL until a result is present again.
	 */
	public Pomiar_ST20M() {
		outputState = StateContainer.getInstance().outputState;
		inputState = StateContainer.getInstance().inputState;
		badanieOcena = StateContainer.getInstance().getBadanieOcena();
		rid = StateContainer.getInstance().repetiteurInfoData;
		badanieOcena.st20.isPresent = false;
		ContextsHandle.getInstance();
		Line currentLineConfig = LineConfigurationManager.getInstance().currentLineConfiguration;
		TUZcommunication = (currentLineConfig.isDeviceAvailable("SPT20T")
				|| currentLineConfig.isDeviceAvailable("ST20TW")) && !currentLineConfig.isDeviceAvailable("TUZ");
		Device device = currentLineConfig.getDeviceByType("ST20TW");
		if (device != null && device.Type.equals("ST20TW")) {
			badanieTrojkolowca = true;
			// params is read as semicolon-separated key=value pairs and only lift_time is used;
			// e.g. "lift_time=7000" gives a 7 s lowering delay.
			var conf = device.params.split(";");
			for (var key : conf) {
				var pair = key.split("=");
				if (pair[0].equals("lift_time")) {
					try {
						czasOpuszczaniaWindyTW = Long.parseLong(pair[1]);
					} catch (Exception e) {
						// A lift_time with no "=" or a non-numeric value ends up here and keeps
						// the 5000 ms default.
						Logika.getInstance().logger.logInfo(
								"wejście w pomiar SPT czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
					}
				}
			}

		}

		// Each run sends the current values and reschedules itself 100 ms later, so the loop lasts
		// until close() removes the callbacks.
		handler.postDelayed(new Runnable() {
			public void run() {
				Send_to_repetytor();
				handler.postDelayed(this, 100);
			}
		}, 100);
		LauncherCommunication.postDemoDevice("ST");

		Logika.getInstance().logger.logInfo("wejście w pomiar SPT czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
	}

	/**
	 * Called once per tick with the current time in ms. Order: emergency check, speed divisor,
	 * external stop request, one state step, then the output stage, which runs whatever the state.
	 */
	@Override
	public void aktualizacjaStanuPomiaru(long millis) {
		if (inputState == null || mainDriver == null)
			return;
		// While the upper sensor T is active, the emergency state overrides whatever state was
		// set, on every tick, except on a lift driven here (TUZcommunication, not a
		// three-wheeler), where T is the raised platform that initialisation and lifting wait for.
		// FlagaST survives only while T is active.
		if (StateContainer.getInstance().inputState.T) { // gdy zmaca się rygiel
															// to nalezy
															// ustawic stan
															// pracy na
															// najwyzszy
															// priorytet
			if (!(TUZcommunication && !badanieTrojkolowca))
				stan_pomiaru = Stan_pomiaru.Stop_awaryjny;
		} else {
			mainDriver.FlagaST = false;
		}

		speedTestFactor = (mainDriver.FlagaST ? 10d : 1d);

		if (badanieTrojkolowca)
			speedTestFactor = 100;

		// An external stop request in Pomiar or Pomiar_tw ramps the rollers down and jumps to
		// Obliczenia, keeping the samples gathered so far; in any other state the request is just
		// consumed.
		if(mainDriver.stopSpeedTest) {
			if(stan_pomiaru == Stan_pomiaru.Pomiar || stan_pomiaru == Stan_pomiaru.Pomiar_tw) {
				stop_inverters();
				stan_pomiaru = Stan_pomiaru.Obliczenia;
				inputState.zezwolNaZmianePredkosci = false;
				testStarted = false;
			}
			mainDriver.stopSpeedTest = false;
		}



		switch (stan_pomiaru) {// -----------------INIT
		// -----------------------------------------------------------------
		case Inicjalizacja:
			// Resets per-test flags; st20MaxSpeed is the display range sent to the repeater, 8
			// with FlagaST and 120 otherwise.
			System.out.println("init:" + mainDriver.HZ_l + mainDriver.HZ_p);
			invertersAreBeingStopped = false;
			resultSend = false;
			rid.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.st20_speed_tester), Color.WHITE);
			mainDriver.st20MaxSpeed = 120;
			if (mainDriver.FlagaST)
				mainDriver.st20MaxSpeed = 8;
			timer = System.currentTimeMillis();
			platforma_w_dol = false;
			// Three-wheeler: command the lift up, zero both roller frequencies and wait for a
			// click.
			if (badanieTrojkolowca) {
				podnoszenie_windy = true;
				mainDriver.HZ_l = 0;
				mainDriver.HZ_p = 0;
				stan_pomiaru = Stan_pomiaru.Oczekiwanie_na_najazd_tw;
				ostatniBlad = 0;
				ostatniCzas = 0;
				Arrays.fill(ostatnieBledy, 0);
				break;
			}
				// With the lift driven here, keep raising until the upper sensor T reports the
				// platform up; the PLC path goes straight to waiting.
				if (TUZcommunication) {
					if (!inputState.T) {
						podnoszenie_windy = true;
					} else {
						podnoszenie_windy = false;
						stan_pomiaru = Stan_pomiaru.Oczekiwanie_na_najazd;
						Logika.getInstance().logger.logInfo("ST inicjacja zakonczona wejscie w oczekiwanie na" + inputState.st20Kmh_lewa / speedTestFactor
								+ "czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
					}
				} else {
					stan_pomiaru = Stan_pomiaru.Oczekiwanie_na_najazd;
				}

			break;// ----------------OCZEKIWANIE
		// ---------------------------------------------------------------
		case Oczekiwanie_na_najazd:
			// Waiting only mirrors the live left-side speed; a CLICK moves on from here.
			mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
			break;// ---------------------------------OPUSZCZANIE
				// ----------------------------------------------------------
		case Opuszczanie:
			// The TUZ path lowers until st20IsDown; the PLC path waits 3000 ms from the click's
			// timer, then restarts timer and timer2 so the first window starts then.
			rid.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.st20_opuszczanie), Constants.ORANGE);
			mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
			platforma_w_dol = true;
			if (TUZcommunication) {
				if (!inputState.st20IsDown) {
					opuszczanie_windy = true;
				} else {
					opuszczanie_windy = false;
					stan_pomiaru = Stan_pomiaru.Pomiar;
					Logika.getInstance().logger.logInfo("ST opuszczanie, wejscie w pomiar " + inputState.st20Kmh_lewa / speedTestFactor + "czujnik dolny = "
							+ inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
				}
			} else if (System.currentTimeMillis() - timer > 3000) {
				timer = System.currentTimeMillis();
				timer2 = System.currentTimeMillis();
				stan_pomiaru = Stan_pomiaru.Pomiar;
				}
			break;// ----------------------------------POMIAR
				// ---------------------------------------------------------------
		case Pomiar: {// pomiar trwa 5 sekund
			badanieOcena.st20 = new Assessment();
			String komunikat = ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.st20_utrzymuj_predkosc)
					+ String.format(" %.0f %s", predkosc_zadana_kmh, "km/h");
			rid.setKomunikat(komunikat, Color.YELLOW);
			mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;

			// A sample counts only above 10 km/h and within 4 km/h of pkt_odchylenia; e.g.
			// reference 40 accepts 36.1 to 43.9. With pkt_odchylenia still 0, any countable speed
			// is out of band, so it resets the window and becomes the reference.
			if (mainDriver.st20Speed > min_predkosc_zaliczenia
					&& Math.abs(pkt_odchylenia - mainDriver.st20Speed) < max_odchylka_detakcji_zaliczenia) {// ok
				liczba_probek++;
				suma_predkosci += mainDriver.st20Speed;
				// The window ends only after czas_badania_ms of unbroken acceptance counted from
				// timer2.
				if (System.currentTimeMillis() - timer2 > czas_badania_ms) {
					stan_pomiaru = Stan_pomiaru.Obliczenia;
				}
			} else {// spadla pwedkoç lub wzrosla o wiecej niz 4km/h potrzeba
					// dokonac kalibracji
				liczba_probek = 0;
				// Out of band: drop the window and restart it at the current speed, so a driver
				// drifting from 40 to 45 km/h restarts timing with 45 as the reference.
				suma_predkosci = 0;
				pkt_odchylenia = mainDriver.st20Speed;
				timer2 = System.currentTimeMillis();

			}
		}
		break;// -----------------------------------------------------------------------------OBLICZENIA
				// --------------------------------------------------------------
		case Obliczenia: {
			// The result is the mean of the window; with no samples it is 0.
			mainDriver.stopSpeedTest = false;
			if (liczba_probek > 0) {
				sredni_wynik = suma_predkosci / liczba_probek;

			} else {
				sredni_wynik = 0;

			}
			// resultSend is cleared in Inicjalizacja, so each test sends only its first
			// result. It is set even when no vehicle is selected and nothing was sent.
			if (!resultSend) {
				Wyslanie_wynikow_na_serwer();
				resultSend = true;
			}
			stan_pomiaru = Stan_pomiaru.Pomiar_zakonczony;
		}
		break;// -----------------------------------------------------------------------------POMIAR
				// ZAKONCZONY
				// --------------------------------------------------------------
		case Pomiar_zakonczony:
			System.out.println("pomiar zakonczony: " + mainDriver.st20Speed);
			// The test is not finished while either wheel exceeds 1 km/h; each such tick shows a
			// stop message and sleeps one second on the calling thread.
			if (inputState.st20Kmh_lewa / speedTestFactor > 1 || inputState.st20Kmh_prawa / speedTestFactor > 1) {
				rid.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.st20_stop), Color.YELLOW);
				try {
					Thread.sleep(Constants.SECOND);
				} catch (Exception err) {

				}
				Logika.getInstance().logger.logInfo("ST Pomiar_zakonczony but speed is " + mainDriver.st20Speed + "czujnik dolny = " + inputState.st20IsDown
						+ ", czujnik gorny: " + inputState.T);
			} else {
				rid.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.st20_pomiar_zakonczony), Color.WHITE);
				platforma_w_dol = false;
				stan_pomiaru = Stan_pomiaru.Evaluation;
				Logika.getInstance().logger
						.logInfo("ST change state from Pomiar_zakonczony to Evaluation czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
			}
			// From here on the displayed speed is the mean result, not the live reading.
			mainDriver.st20Speed = sredni_wynik;

			break;
// ------------------------------------------OPONIEC TROJKOLOWEC TUNEL--------------------------------------------
		case Oczekiwanie_na_najazd_tw:
			// The right-side speed is shown unless the left side is under test; with neither side
			// selected a warning replaces the start prompt.
			platforma_w_dol = false;
			testStarted = false;
			if (!mainDriver.badanie_lewa_strona) {
				mainDriver.st20Speed = inputState.st20Kmh_prawa / speedTestFactor;
			} else {
				mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
			}

			// odpowidniki switche
			if (mainDriver.badanie_lewa_strona == false && mainDriver.badanie_prawa_strona == false) {
				rid.setKomunikat(ContextsHandle.getInstance().getRAsString(R.string.rhb_at_least_one_roll), Constants.ORANGE);
				break;
			} else {
				rid.setKomunikat(ContextsHandle.getInstance().getRAsString(R.string.slm_kliknija_aby_rozpoczac_pomiar), Color.GREEN);
			}
			break;
		// isSpeedTesterTestOn stays true until stop_inverters_thread or Zatrzymanie_rolek_rampa
		// clears it. Lowering lasts czasOpuszczaniaWindyTW from the click's timer, then timer2
		// starts the first window.
		case Opuszczanie_tw:
			rid.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.st20_opuszczanie), Constants.ORANGE);
			inputState.isSpeedTesterTestOn = true;
			platforma_w_dol = true;
			podnoszenie_windy = false;
			if (!mainDriver.badanie_lewa_strona) {
				mainDriver.st20Speed = inputState.st20Kmh_prawa / speedTestFactor;
			} else {
				mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
			}
			if (System.currentTimeMillis() - timer > czasOpuszczaniaWindyTW) {
				timer = System.currentTimeMillis();
				timer2 = System.currentTimeMillis();
				stan_pomiaru = Stan_pomiaru.Pomiar_tw;
				ostatniBlad = 0;
				ostatniCzas = 0;
			}
			break;
		case Pomiar_tw: {
			// zezwolNaZmianePredkosci is true only while in Pomiar_tw; completing the window, an
			// external stop and Stop_awaryjny clear it.
			inputState.zezwolNaZmianePredkosci = true;
			platforma_w_dol = true;
			podnoszenie_windy = false;
			if (!mainDriver.badanie_lewa_strona) {
				mainDriver.st20Speed = inputState.st20Kmh_prawa / speedTestFactor;
			} else {
				mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
			}
			badanieOcena.st20 = new Assessment();
			String komunikat = ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.st20_utrzymuj_predkosc)
					+ String.format(" %.0f %s", predkosc_zadana_kmh, "km/h");
			rid.setKomunikat(komunikat, Color.YELLOW);

			// Same acceptance rule as Pomiar, but completing the window also starts the inverter
			// ramp-down and clears the platform-down command.
			if (mainDriver.st20Speed > min_predkosc_zaliczenia
					&& Math.abs(pkt_odchylenia - mainDriver.st20Speed) < max_odchylka_detakcji_zaliczenia) {
				liczba_probek++;
				suma_predkosci += mainDriver.st20Speed;
				if (System.currentTimeMillis() - timer2 > czas_badania_ms) {
					stop_inverters();
					stan_pomiaru = Stan_pomiaru.Obliczenia;
					inputState.zezwolNaZmianePredkosci = false;
					platforma_w_dol = false;
				}
			} else {
				liczba_probek = 0;
				suma_predkosci = 0;
				pkt_odchylenia = mainDriver.st20Speed;
				timer2 = System.currentTimeMillis();
			}

		}
		break;
		// For 1.5 s each frequency follows its linear ramp, clamped at 0 (the negated >= test also
		// turns NaN into 0), and a side not under test gets 0; e.g. aL -30 and bL 45 give 30 Hz at
		// t 0.5. After that both stay at 0.
		case Zatrzymanie_rolek_rampa:
			if (millis - timer_rampa < 1500) {
				double t = (double) (millis - timer_rampa) / 1000d;
				double left = aL * t + bL;
				double right = aP * t + bP;
				if (!(left >= 0))
					left = 0;
				if (!(right >= 0))
					right = 0;
				mainDriver.HZ_l = (mainDriver.badanie_lewa_strona) ? (int) left : 0;
				mainDriver.HZ_p = (mainDriver.badanie_prawa_strona) ? (int) right : 0;
			} else {
				mainDriver.HZ_l = 0;
				mainDriver.HZ_p = 0;
			}
			if ((millis - timer_rampa) > 2500) {
				// Compares raw readings, not divided by speedTestFactor. Below 300 on both sides
				// the test flags drop and the lift is raised; otherwise timer_rampa moves so
				// elapsed time reads 2250, e.g. 2600 becomes 2250, and the check repeats at least
				// 250 ms later.
				if (inputState.st20Kmh_lewa < 300 && inputState.st20Kmh_prawa < 300) {
					inputState.isSpeedTesterTestOn = false;
					inputState.zezwolNaZmianePredkosci = false;
					platforma_w_dol = false;
					podnoszenie_windy = true;
				} else {
					timer_rampa = millis - 2250;
					System.out.println("predkosci" + inputState.st20Kmh_lewa + ", " + inputState.st20Kmh_prawa);
				}
			}
			// Elapsed time passes 2750 ms only once the rollers read slow, so the move to
			// Obliczenia waits for that.
			if((millis - timer_rampa) > 2750) {
				stan_pomiaru = Stan_pomiaru.Obliczenia;
			}
			// falls through to Evaluation
		case Evaluation:
			// An exempted limit shows the exemption text; otherwise PASS or FAIL appears only when
			// badanieOcena.st20 is present, and the previous message stays until then.
			if (MobileUtils.getInstance().getCurrentSpeedTestLimit().equals(SpeedTestLimitMobile.EXEMPTED)) {
				rid.setKomunikat(ContextsHandle.getInstance().getRAsString(R.string.st20_zwolniony), Color.WHITE);
			} else {
				if (badanieOcena.st20.isPresent) {
					if (MobileUtils.getInstance().getCurrentSpeedTestLimit().equals(SpeedTestLimitMobile.EXEMPTED)) {
						rid.setKomunikat(ContextsHandle.getInstance().getRAsString(R.string.st20_zwolniony), Color.WHITE);
					} else {
						if (badanieOcena.st20.value) {
							rid.setKomunikat("PASS", Color.GREEN);
						} else {
							rid.setKomunikat("FAIL", Color.RED);

						}

					}

				}
			}

			break;
		case Podnoszenie:
			platforma_w_dol = false;
			// Raising finishes when T reports the platform up, and the driver is then told to
			// leave; without TUZcommunication this state only clears the platform command.
			if (TUZcommunication) {
				if (!inputState.T) {
					podnoszenie_windy = true;
				} else {
					podnoszenie_windy = false;
					stan_pomiaru = Stan_pomiaru.Wyjazd;
					Logika.getInstance().logger.logInfo("podnoszenie zakonczone stan ustawiony na wyjazd , czujnik dolny = " + inputState.st20IsDown
							+ ", czujnik gorny: " + inputState.T);
					rid.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.st20_leave_the_device), Color.YELLOW);

				}
			}
			break;
		case opuszczanieWindyCiezarowej: /* opuszczanie windy ciezarowej */
			// Reached by DOWN in Wyjazd; lowers the lift until st20IsDown, then stops in
			// windaCiezarowaOpuszczona.
			if (TUZcommunication) {
				if (!inputState.st20IsDown) {
					opuszczanie_windy = true;
				} else {
					opuszczanie_windy = false;
					stan_pomiaru = Stan_pomiaru.windaCiezarowaOpuszczona;
					Logika.getInstance().logger
							.logInfo("opuszczanie zakonczone stan ustawiony na winda opuszczona , czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
					rid.setKomunikat("TEST COMPLETED", Color.YELLOW);
				}
			}
			break;
		case Stop_awaryjny: // -----------------------------------------------STOP AWARYJNY --------------------------------------------------
			// Shows the emergency text, plus the bolt message while T is active; the state holds
			// until a CLICK sends it to Inicjalizacja.
			rid.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.Stop_emergency) + (inputState.T ? "\n"
					+ ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.rygiel) : ""), Color.RED);
			StateContainer.getInstance().inputState.zezwolNaZmianePredkosci = false;
			break;

		}
		// ----------------- WYKONAWCZE ----------------------------------80
		if (TUZcommunication) {
			// Output stage. For the three-wheeler, LED and UBR are on together only while raising
			// and not lowered; every other case turns both off.
			if (badanieTrojkolowca) {
				if (platforma_w_dol) {
					outputState.LED = false;
					outputState.UBR = false;
				} else if (podnoszenie_windy) {
					outputState.LED = true;
					outputState.UBR = true;
				} else {
					outputState.LED = false;
					outputState.UBR = false;
				}
			} else {
				// Lowering wins over raising; TUZ[2] is on for movement in either direction, while
				// TUZ[0] and TUZ[1] select the indicator.
				if (opuszczanie_windy) {
					outputState.TUZ[0] = true; // dioda UHB
					outputState.TUZ[1] = false; // dioda TUH
					outputState.TUZ[2] = true; // sterowanie windy
				} else if (podnoszenie_windy) {
					outputState.TUZ[0] = false;
					outputState.TUZ[1] = true;
					outputState.TUZ[2] = true;
				} else {
					outputState.TUZ[0] = false;
					outputState.TUZ[1] = false;
					outputState.TUZ[2] = false;
				}
			}
		} else {// komunikacja z plc
			// PLC path: LED is lit while the platform is up, and the move-down command mirrors
			// platforma_w_dol.
			outputState.LED = !platforma_w_dol;
			mainDriver.st20MovePlatformDown = platforma_w_dol;
		}
	}

	/**
	 * Runs the ramp on its own thread so the tick is not blocked for the roughly two seconds it
	 * takes.
	 */
	private void stop_inverters() {
		if(!invertersAreBeingStopped) {
			invertersAreBeingStopped = true;
			Runnable runnable = this::stop_inverters_thread;
			var thread = new Thread(runnable);
			thread.start();
		} // else already running
	}
	/**
	 * Ramps both frequencies linearly from their current values to 0 over 1.5 s, writing every 10
	 * ms; local aL and aP shadow the fields. Example: HZ_l 45 gives a slope of -30 Hz/s, so 30 Hz
	 * at 0.5 s and 0 at 1.5 s. After another 500 ms at 0 it clears isSpeedTesterTestOn.
	 */
	private void stop_inverters_thread() {
		long last = System.currentTimeMillis();
		long current;
		double hzLStart = mainDriver.HZ_l;
		double hzPStart = mainDriver.HZ_p;
		double aL = -(hzLStart/1.5);
		double aP = -(hzPStart/1.5);
		while((current = System.currentTimeMillis()) - last < 1500) {
			double t = ((double)(current - last))/1000;
			double hzL = aL*t + hzLStart;
			double hzP = aP*t + hzPStart;
			if (!(hzL >= 0))
				hzL = 0;
			if (!(hzP >= 0))
				hzP = 0;
			// The side flags are re-read every step, so clearing them, as close() does, zeroes
			// that side at once.
			mainDriver.HZ_l = (mainDriver.badanie_lewa_strona) ? (int) hzL : 0;
			mainDriver.HZ_p = (mainDriver.badanie_prawa_strona) ? (int) hzP : 0;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		mainDriver.HZ_l = 0;
		mainDriver.HZ_p = 0;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Log.i("SPT20TW",  "Błąd watku od zatrzymania falownikow.");
		}
		inputState.isSpeedTesterTestOn = false;
	}



	private double sumaCalek(double[] ostatnieBledy2) {
		double wynik = 0;
		for (int i = 0; i < ostatnieBledy2.length; i++) {
			if (ostatnieBledy2[i] == 0)
				wynik += ostatnieBledy2[i];
		}
		return wynik;
	}

	/**
	 * Does nothing when no repeater is found for rid. Values are formatted with no decimals; e.g.
	 * target 40 sends the band "36" to "44".
	 */
	void Send_to_repetytor() {
		Repetytor_IP repetytor = ContextsHandle.getInstance().getRepetytor(this.rid);
		if (repetytor != null) {
			ST20_rep st20_rep = new ST20_rep();
			st20_rep.st20_current_speed = String.format("%.0f", mainDriver.st20Speed);
			st20_rep.st20_zakres_max = String.format("%.0f", mainDriver.st20MaxSpeed);
			st20_rep.st20_zadana_min = String.format("%.0f", predkosc_zadana_kmh - max_odchylka_detakcji_zaliczenia);
			st20_rep.st20_zadana_max = String.format("%.0f", predkosc_zadana_kmh + max_odchylka_detakcji_zaliczenia);
			repetytor.Send(st20_rep);
		}
	}

	// ================================== HMI ============================================
	@Override
	public void eventGest(EventGest event) {
		// Gestures only change fields or call clamp controls; the next tick acts on the new state.
		StateContainer stateContainer = StateContainer.getInstance();
		switch (event) {
			case UP:
				// UP changes the limit mode only between tests: Indonesia toggles between 3 and 2,
				// Philippines between 0 and 2, and other distributions step 0, 1, 2 and wrap to 0.
				if (!testStarted) {
					int actualModeToSet = MobileUtils.getInstance().getCurrentSpeedTestLimit().getValue();
					if (MobileUtils.getInstance().getDistName().equals(DistName.Indonesia)) {
						if (actualModeToSet == 3)
							actualModeToSet = 2;
						else actualModeToSet = 3;
					} else if (MobileUtils.getInstance().getDistName().equals(DistName.Philippines)) {
						if (actualModeToSet == 0)
							actualModeToSet = 2;
						else actualModeToSet = 0;
					} else {
						if (actualModeToSet < 2) {
							actualModeToSet += 1;
							if (MobileUtils.getInstance().getDistName().equals(DistName.Philippines)) {
								if (actualModeToSet == 2) actualModeToSet += 1;
							}

						} else
							actualModeToSet = 0;
					}
					SpeedTestLimitMobile.fromValue(actualModeToSet);
					MobileUtils.getInstance().setCurrentSpeedTestLimit(SpeedTestLimitMobile.fromValue(actualModeToSet));
				}

				Logika.getInstance().logger.logInfo("gest Up przy stanie pomiaru " + stan_pomiaru + " i predkosci_L " + (inputState.st20Kmh_lewa / speedTestFactor)
						+ " prawa: " + (inputState.st20Kmh_prawa / speedTestFactor) + ", czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: "
						+ inputState.T);
				// UP in Evaluation raises the lift only when both wheels read under 2 km/h.
				if ((stan_pomiaru == Stan_pomiaru.Evaluation)) {
					if (((inputState.st20Kmh_lewa / speedTestFactor) < 2) && ((inputState.st20Kmh_prawa / speedTestFactor) < 2)) {
						stan_pomiaru = Stan_pomiaru.Podnoszenie;
						Logika.getInstance().logger.logInfo("Up przy evaluation stan przestawiono na podnoszenie, przy predkosci_L " + (inputState.st20Kmh_lewa / speedTestFactor)
								+ " predkosc_p: " + (inputState.st20Kmh_prawa / speedTestFactor) + ", czujnik dolny = " + inputState.st20IsDown
								+ ", czujnik gorny: " + inputState.T);
					}
				}

				break;
			case DOWN:
				// DOWN mirrors UP: Indonesia toggles between 2 and 3, Philippines between 0 and 2,
				// and others step 2, 1, 0 and wrap to 2.
				if (!testStarted) {
					int actualModeToSet = MobileUtils.getInstance().getCurrentSpeedTestLimit().getValue();
					if (MobileUtils.getInstance().getDistName().equals(DistName.Indonesia)) {
						if (actualModeToSet == 2) {
							actualModeToSet = 3;
						} else actualModeToSet = 2;
					} else if (MobileUtils.getInstance().getDistName().equals(DistName.Philippines)) {
						if (actualModeToSet == 0)
							actualModeToSet = 2;
						else actualModeToSet = 0;
					} else {
						if (actualModeToSet > 0) {
							actualModeToSet -= 1;
							if (MobileUtils.getInstance().getDistName().equals(DistName.Philippines)) {
								if (actualModeToSet == 2) actualModeToSet -= 1;
							}

						} else
							actualModeToSet = 2;
					}
					SpeedTestLimitMobile.fromValue(actualModeToSet);
					MobileUtils.getInstance().setCurrentSpeedTestLimit(SpeedTestLimitMobile.fromValue(actualModeToSet));
				}

				Logika.getInstance().logger.logInfo("gest Down przy stanie pomiaru " + stan_pomiaru + " i predkosci_L " + (inputState.st20Kmh_lewa / speedTestFactor)
						+ " prawa: " + (inputState.st20Kmh_prawa / speedTestFactor) + ", czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: "
						+ inputState.T);
				// DOWN after the driver was told to leave starts lowering the lift.
				if (stan_pomiaru == Stan_pomiaru.Wyjazd) {
					stan_pomiaru = Stan_pomiaru.opuszczanieWindyCiezarowej;
				}
				break;
			case RIGHT:
				// Clamps move only in idle states; the RHS roller type and the three-wheeler each
				// get their own clamp call, and both run when both apply.
				if (stan_pomiaru == Stan_pomiaru.Inicjalizacja || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd
						|| stan_pomiaru == Stan_pomiaru.Evaluation || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd_tw) {
					if (stateContainer.outputState.rhTyp == RollerType.RHS) {
						ClampsControl.closeClampsAfterRollers(stateContainer.driver);
					}
					if (badanieTrojkolowca) {
						ClampsControl.closeClampsAfterRollersRHB(mainDriver);
					}
				}
				break;
			case LEFT:
				if (stan_pomiaru == Stan_pomiaru.Inicjalizacja || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd
						|| stan_pomiaru == Stan_pomiaru.Evaluation || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd_tw) {
					if (stateContainer.outputState.rhTyp == RollerType.RHS) {
						ClampsControl.openClampsAfterRollers(stateContainer.driver);
					}
					if (badanieTrojkolowca) {
						ClampsControl.openClampsRHB(mainDriver);
					}
				}
				break;
			case CLICK: // -------------------------------------------------------------------------------CLICK----------------------------------------------------
				Logika.getInstance().logger.logInfo("gest Click przy stanie pomiaru " + stan_pomiaru + " i predkosci_L " + (inputState.st20Kmh_lewa / speedTestFactor)
						+ " prawa: " + (inputState.st20Kmh_prawa / speedTestFactor) + ", czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: "
						+ inputState.T);
				// A click starts a test from either waiting state; an exempted limit skips
				// measuring and goes straight to Obliczenia, whose result carries the exempted
				// flag.
				if ((stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd_tw)) {

					if (MobileUtils.getInstance().getCurrentSpeedTestLimit().equals(SpeedTestLimitMobile.EXEMPTED)) {
						stan_pomiaru = Stan_pomiaru.Obliczenia;
					} else {
						// The target speed comes from the current limit mode and sets the
						// displayed band.
						predkosc_zadana_kmh = MobileUtils.getInstance().getCurrentSpeedTestLimit().speed;
						if (badanieTrojkolowca) {
							// With motors driven, a three-wheeler start needs at least one side
							// selected; otherwise the state does not change.
							if (mainDriver.napendzanieSilnikow) {
								if (mainDriver.badanie_prawa_strona || mainDriver.badanie_lewa_strona) {
									Logika.getInstance().logger.logInfo("Start pomiaru st20tw, lewa: " + mainDriver.badanie_lewa_strona + " prawa: " + mainDriver.badanie_prawa_strona + " falownik: " + mainDriver.napendzanieSilnikow);
									stan_pomiaru = Stan_pomiaru.Opuszczanie_tw;
								}
							} else {
								stan_pomiaru = Stan_pomiaru.Opuszczanie_tw;
							}
							ostatniBlad = 0;
							ostatniCzas = 0;
						} else {
							stan_pomiaru = Stan_pomiaru.Opuszczanie;
						}
						// timer starts the lowering delay checked in Opuszczanie and
						// Opuszczanie_tw.
						timer = System.currentTimeMillis();
						testStarted = true;
					}
				}
				// The following checks run one after another on the possibly updated state: a
				// click ends Pomiar early, raises the lift after Pomiar_zakonczony once both
				// wheels read under 2 km/h, restarts from Evaluation or Stop_awaryjny, and turns
				// Pomiar_tw into Stop_awaryjny with a ramp-down.
				if (stan_pomiaru == Stan_pomiaru.Pomiar) {
					stan_pomiaru = Stan_pomiaru.Obliczenia;
				}
			if (stan_pomiaru == Stan_pomiaru.Pomiar_zakonczony) {
				if (((inputState.st20Kmh_lewa / speedTestFactor) < 2) && ((inputState.st20Kmh_prawa / speedTestFactor) < 2)) {
					stan_pomiaru = Stan_pomiaru.Podnoszenie;
					Logika.getInstance().logger.logInfo("gest click przy pomiar zakonczony przejscie do Podnoszenie , czujnik dolny = " + inputState.st20IsDown
							+ ", czujnik gorny: " + inputState.T);
					testStarted = false;
				}
			}
		if (stan_pomiaru == Stan_pomiaru.Evaluation) {
			stan_pomiaru = Stan_pomiaru.Inicjalizacja;
		}
		if(stan_pomiaru == Stan_pomiaru.Stop_awaryjny) {
			mainDriver.stopSpeedTest = false;
			stan_pomiaru = Stan_pomiaru.Inicjalizacja;
		}
		// Stop_awaryjny is checked before this, so a click in Pomiar_tw ends in Stop_awaryjny and
		// a second click restarts.
		if(stan_pomiaru == Stan_pomiaru.Pomiar_tw) {
			// zatrzymanie rolek
			stan_pomiaru = Stan_pomiaru.Stop_awaryjny;
			stop_inverters();
			testStarted = false;
		}
		break;
	}

}
/**
 * Stops the repeater loop, then starts the ramp-down, which starts no new thread if one was
 * already started in this test. Clearing the side selections makes the ramp write 0, and LED and
 * UBR are switched off.
 */
@Override
public void close() {
	handler.removeCallbacksAndMessages(null);
	stop_inverters();
	platforma_w_dol = true;
	podnoszenie_windy = false;
	testStarted = false;
	mainDriver.badanie_prawa_strona = false;
	mainDriver.badanie_lewa_strona = false;
	outputState.LED = false;
	outputState.UBR = false;
	rid.setKomunikat("", Color.BLACK);
}

/**
 * Sends nothing when no vehicle is selected; otherwise sends the test id, whether the limit is
 * exempted, the mean and the target speed.
 */
void Wyslanie_wynikow_na_serwer() {
	ProcessData processData = StateContainer.getInstance().getProcessData();
	if (processData.aktualnie_wybrany_pojazd == null)
		return;
	ServerConnectionHandler.getInstance().serverConnection
			.sendResultST20(processData.aktualnie_wybrany_pojazd.idBadania, MobileUtils.getInstance().getCurrentSpeedTestLimit().equals(SpeedTestLimitMobile.EXEMPTED),
					sredni_wynik, predkosc_zadana_kmh);
}

}
