/*
 * Translates between a device's text frame protocol and the shared InputState and OutputState
 * objects. The tuz* and rh* control methods set relay flags in OutputState arrays: the L methods
 * use index 0, the P methods use index 1, and index 2 is a combined flag. buildFrame serialises
 * those flags into an STX…ETX frame of ETB-terminated key=value entries. analyzeFrame splits an
 * incoming frame into entries, and acceptSingleData writes each recognised key into InputState.
 * The speed key that arrives last decides the compatibility flag, which selects whether buildFrame
 * sends LOL or POS and SPT.
 */
package pl.solrelia.commonTools.drivers;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import pl.solrelia.commonTools.interfaces.SolreliaDriver;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.enums.RollerType;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;

public class MainDriver implements SolreliaDriver {

	/** A ';' that is not followed by a number (or X) of a list value such as W=150;150;145;145. */
	private static final Pattern ENTRY_SEMICOLON = Pattern.compile(";(?![-0-9.,X])");

	public boolean FlagaST;
	private Device device;
	/**
	 * Sent as the LOL entry, and only when compatibility mode is on.
	 */
	public long lastOL;

	public InputState getInputState() {
		return inputState;
	}

	public OutputState getOutputState() {
		return outputState;
	}

	public int nrOsi = 1;
	public String czasPomiaru = "---";
	public String unxWartosc = "---";

	public String tuzWynikL = "---";
	public String tuzWynikP = "---";
	public String tuzWynikRoznica = "---";

	public String tuzNaciskKolaL = "---";
	public String tuzNaciskKolaP = "---";

	public double rhZegaryZakres = 6;
	public double rhZegarL = 2;
	public double rhZegarP = 4;
	public String rhRoznica = "---";

	public Boolean rhPoslizgL = false, rhPoslizgP = false;
	public String rhDzwigniaHamulca = "---";
	public String rhNaciskOsi = "---";

	public boolean rhBmsCisnienieMode = false;
	public boolean st20MovePlatformDown = false;
	public double st20MaxSpeed = 120, st20Speed = 0;
	public int HZ_l = 0, HZ_p = 0;

	public boolean badanie_lewa_strona = false, badanie_prawa_strona = false;
	public boolean napendzanieSilnikow = false;
	public boolean stopSpeedTest = false;
	public double slmDb = 0;
	public int slmProgress = 0;

	public boolean pierwszaRamka = true;
	public int pos = 20;

	/**
	 * Set to true by a ST20_kmh entry and to false by ST20L_kmh or ST20P_kmh, so it follows
	 * whichever speed format the device last reported.
	 */
	public boolean trybZgodnosciZSetrownikiemWersji1 = false;
	// --------------------

	private final int port;
	private final InputState inputState;
	private final OutputState outputState;

	private final Consumer<String> ifDebugOutDataC;

	public MainDriver(int port,InputState inputState, OutputState outputState, Consumer<String> ifDebugOutDataC) {
		this.port=port;
		this.inputState = inputState;
		this.outputState = outputState;
		this.ifDebugOutDataC = ifDebugOutDataC;

		// outputState is shared, so constructing a driver resets the relay flags of every holder
		// of that object.
		clear();
	}

	////////////////////

	public void clear() {
		// Resets the axis number, every relay flag including the combined index-2 ones, the speed
		// tester frequencies and slmDb; rhTyp, speed_slow, pos and the compatibility flag are left
		// as they are.
		nrOsi = 1;

		outputState.RHO[0] = outputState.RHO[1] = outputState.RHO[2] = false;
		outputState.RHC[0] = outputState.RHC[1] = outputState.RHC[2] = false;
		outputState.RHR[0] = outputState.RHR[1] = outputState.RHR[2] = false;
		outputState.TUZ[0] = outputState.TUZ[1] = outputState.TUZ[2] = false;
		outputState.Sound = false;
		outputState.LED = false;
		outputState.UBR = false;
		outputState.USP = false;
		HZ_l = HZ_p = 0;
		slmDb = 0;
	}

	////////////////////

	@Override
    public String buildFrame() {
		// formatowanie ramki
		StringBuilder s = new StringBuilder();
		// Layout is STX, "ML", then entries each followed by ETB, then ETX; each three-flag group
		// writes indices 0, 1 and 2 as digits, so RHO[0]=true with the rest false gives "RHO=100".
		s.append(Constants.STX);
		s.append("ML");
		s.append(Constants.ETB);
		s.append("RHO=");
		s.append(outputState.RHO[0] ? '1' : '0');
		s.append(outputState.RHO[1] ? '1' : '0');
		s.append(outputState.RHO[2] ? '1' : '0');
		s.append(Constants.ETB);
		s.append("RHC=");
		s.append(outputState.RHC[0] ? '1' : '0');
		s.append(outputState.RHC[1] ? '1' : '0');
		s.append(outputState.RHC[2] ? '1' : '0');
		s.append(Constants.ETB);
		s.append("RHR=");
		s.append(outputState.RHR[0] ? '1' : '0');
		s.append(outputState.RHR[1] ? '1' : '0');
		s.append(outputState.RHR[2] ? '1' : '0');
		s.append(Constants.ETB);
		s.append("TUZ=");
		s.append(outputState.TUZ[0] ? '1' : '0');
		s.append(outputState.TUZ[1] ? '1' : '0');
		s.append(outputState.TUZ[2] ? '1' : '0');
		s.append(Constants.ETB);
		s.append("SLU=");
		// The three SLU digits are Sound, LED and UBR, in that order.
		s.append(outputState.Sound ? '1' : '0');
		s.append(outputState.LED ? '1' : '0');
		s.append(outputState.UBR ? '1' : '0');
		s.append(Constants.ETB);
		s.append("USP=");
		s.append(outputState.USP ? '1' : '0');
		s.append(Constants.ETB);

		if (trybZgodnosciZSetrownikiemWersji1) {
			// Starsza wersja zasłony wysyłająca tylko LOL i nie posiadająca silników, SPT, POSa
			s.append("LOL=" + lastOL);
			s.append(Constants.ETB);
			
		} else {
			s.append("POS=" + outputState.pos);
			s.append(Constants.ETB);
			// The value alternates per frame, HZ_l when pierwszaRamka is true and HZ_p otherwise,
			// as four-digit lowercase hex, so HZ_l=300 gives "012c"; the key suffix is L or P only
			// while motors are driven and the speed tester test is on, otherwise X.
			s.append("SPT" + (napendzanieSilnikow && inputState.isSpeedTesterTestOn ? (outputState.pierwszaRamka ? "L" : "P") : "X") + "=" + (outputState.pierwszaRamka ? String.format("%04x", HZ_l) : String.format("%04x", HZ_p)));
			s.append(Constants.ETB);
		}

		s.append(Constants.ETX);
		// Toggled after the frame is built, so the next call sends the other side; the flag lives
		// in outputState, not in this driver.
		outputState.pierwszaRamka = !outputState.pierwszaRamka;
		var ssd = s.toString();
		// The debug consumer receives every frame, so it cannot be null.
		ifDebugOutDataC.accept(ssd);
		return ssd;
	}

	public void tuzLOn() {
		// Turning a side on also sets the combined flag.
		outputState.TUZ[0] = true;
		outputState.TUZ[2] = true;
	}

	public void tuzPOn() {
		outputState.TUZ[1] = true;
		outputState.TUZ[2] = true;
	}

	public void tuzLOff() {
		outputState.TUZ[0] = false;
		// The combined flag is cleared only when neither side is still on; with both on, tuzLOff
		// leaves TUZ as {false, true, true}.
		if (!outputState.TUZ[0] && !outputState.TUZ[1]) {
			outputState.TUZ[2] = false;
		}

	}

	public void tuzPOff() {
		outputState.TUZ[1] = false;
		if (!outputState.TUZ[0] && !outputState.TUZ[1]) {
			outputState.TUZ[2] = false;
		}

	}

	public void tuzAllStop() {
		outputState.TUZ[2] = outputState.TUZ[1] = outputState.TUZ[0] = false;
	}

	public void rhSetDevType(RollerType rhTyp) {
		outputState.rhTyp = rhTyp;
	}

	public void rhSetDevType(String rhTyp) {
		// Matching is exact and case-sensitive; any other string leaves the previous type, and
		// null throws.
		if (rhTyp.equals("RHO"))
			outputState.rhTyp = RollerType.RHO;
		if (rhTyp.equals("RHC"))
			outputState.rhTyp = RollerType.RHC;
		if (rhTyp.equals("RHE"))
			outputState.rhTyp = RollerType.RHE;
		if (rhTyp.equals("RHS"))
			outputState.rhTyp = RollerType.RHS;
		if (rhTyp.equals("RHT"))
			outputState.rhTyp = RollerType.RHT;
	}

	public void rhSetSpeed25Km() {

		// Only the RHE type reads speed_slow: true drives it through the RHC channel, false
		// through RHO.
		outputState.speed_slow = true;
	}

	public void rhSetSpeed5Km() {
		outputState.speed_slow = false;

	}

	public void rhLForward() {

		// RHE picks RHC or RHO from speed_slow, RHC uses RHC, and RHO, RHS and RHT use RHO. Flags
		// are only set here and never cleared, so an earlier backward RHR[0] stays on until
		// rhLStop.
		switch (outputState.rhTyp) {

			case RHE:
				if (outputState.speed_slow) {
					outputState.RHC[0] = true;
				} else {
					outputState.RHO[0] = true;
				}
				break;
			case RHC:
				outputState.RHC[0] = true;
				break;

			case RHO:
				outputState.RHO[0] = true;
				break;
			case RHS:
				outputState.RHO[0] = true;
				break;
			case RHT:
				outputState.RHO[0] = true;
				break;

			default:
				break;
		}

		rhCheckControlState();

	}


	public void rhPForward() {

		switch (outputState.rhTyp) {
			case RHE:
				if (outputState.speed_slow) {
					outputState.RHC[1] = true;
				} else {
					outputState.RHO[1] = true;
				}
				break;
			case RHC:
				outputState.RHC[1] = true;
				break;
			case RHO:
				outputState.RHO[1] = true;
				break;
			case RHS:
				outputState.RHO[1] = true;
				break;
			case RHT:
				outputState.RHO[1] = true;
				break;
			default:
				break;
		}

		rhCheckControlState();

	}

	public void rhLBackward() {

		// Every type sets RHR; RHE and RHC also set their drive channel, chosen as in the forward
		// methods.
		switch (outputState.rhTyp) {
			case RHE:
				outputState.RHR[0] = true;
				if (outputState.speed_slow) {
					outputState.RHC[0] = true;
				} else {
					outputState.RHO[0] = true;
				}
				break;
			case RHC:
				outputState.RHR[0] = true;
				outputState.RHC[0] = true;
				break;
			case RHO:
				outputState.RHR[0] = true;
				break;
			case RHS:
				outputState.RHR[0] = true;
				break;
			case RHT:
				outputState.RHR[0] = true;
				break;
			default:
				break;
		}
		rhCheckControlState();
	}

	public void rhPBackward() {

		switch (outputState.rhTyp) {
			case RHE:
				outputState.RHR[1] = true;
				if (outputState.speed_slow) {
					outputState.RHC[1] = true;
				} else {
					outputState.RHO[1] = true;
				}
				break;
			case RHC:
				outputState.RHR[1] = true;
				outputState.RHC[1] = true;
				break;
			case RHO:
				outputState.RHR[1] = true;
				break;
			case RHS:
				outputState.RHR[1] = true;
				break;
			case RHT:
				outputState.RHR[1] = true;
				break;
			default:
				break;
		}
		rhCheckControlState();
	}

	public void rhLStop() {

		// Clears all three left relays, then recomputes the combined flags.
		outputState.RHR[0] = outputState.RHC[0] = outputState.RHO[0] = false;
		rhCheckControlState();
	}

	public void rhPStop() {
		outputState.RHR[1] = outputState.RHC[1] = outputState.RHO[1] = false;
		rhCheckControlState();
	}

	public void rhrLStop() {
		// Only the RHS type loses its left reverse flag here, and its RHO drive stays on; other
		// types change nothing apart from the recompute.
		switch (outputState.rhTyp) {

			case RHS:
				outputState.RHR[0] = false;
				break;

			default:
				break;
		}
		rhCheckControlState();

	}

	public void rhStopAll() {
		rhLStop();
		rhPStop();
	}

	void rhCheckControlState() {
		// Index 2 is the OR of both sides, e.g. RHO[0]=true and RHO[1]=false give RHO[2]=true. It
		// runs after every rh change so that buildFrame's third digit stays consistent.
		outputState.RHO[2] = outputState.RHO[0] || outputState.RHO[1];
		outputState.RHC[2] = outputState.RHC[0] || outputState.RHC[1];
		outputState.RHR[2] = outputState.RHR[0] || outputState.RHR[1];
	}

	@Override
    public void analyzeFrame(StringBuilder frame) {
		String str = frame.toString();

		// Semicolons are turned into Constants.ETB first, so they also separate entries, except
		// those followed by a number (or X) inside a list value such as W=150;150;145;145.
		str = ENTRY_SEMICOLON.matcher(str).replaceAll("" + Constants.ETB);
		// For example, "A1=12;W=150;145" becomes the entries "A1=12" and "W=150;145", because the
		// ';' before W is not followed by a digit and is turned into ETB.
		var rows = str.split("" + Constants.ETB);
		String s;

		for (int x = 0; x < rows.length; x++) {
			s = rows[x];
			// STX and ETX sit only inside the first and last entries; once stripped, a leading
			// "ML" has no '=' and acceptSingleData ignores it.
			s = s.replace("" + Constants.STX, "");
			s = s.replace("" + Constants.ETX, "");
			acceptSingleData(s);
		}
	}

	public static double seaftyFromStringToDouble(String str){
		// "X" marks a missing reading and becomes -99999; null input throws.
		if(str.equals("X"))return -99999;
		else {
			double d=0;
			try{
				// A comma decimal separator is accepted, so "12,5" gives 12.5; unparsable text
				// leaves the result at 0.
				d=Double.parseDouble(str.replace(',','.'));
			}catch (Exception e){

			}
			return d;
		}
	}


	void acceptSingleData(String s)
	// Nie sprawdza, czy dane są przypisane do właściwego modułu
	{
		// Entries with no value are ignored, e.g. "A1=" splits to a single element, and anything
		// after a second '=' is dropped; unknown keys fall through the switch untouched.
		String[] rows = s.split("=");
		if(rows.length<2)return;
		switch (rows[0]) {
			case "A0":
				inputState.unxValAnal = seaftyFromStringToDouble(rows[1]);
				break;
			case "A1":
				inputState.unxVal = seaftyFromStringToDouble(rows[1]);
				break;
			case "A2":
				inputState.tuzLVal = seaftyFromStringToDouble(rows[1]);
				break;
			case "A3":
				// A3 adds to the value A2 set, so A2 must come earlier in the same frame: A2=10
				// then A3=5 gives 15, while A3 alone keeps adding to the previous total. A5 and
				// the a and i suffixed pairs follow the same rule.
				inputState.tuzLVal += seaftyFromStringToDouble(rows[1]);
				break;
			case "A4":
				inputState.tuzPVal = seaftyFromStringToDouble(rows[1]);
				break;
			case "A5":
				inputState.tuzPVal += seaftyFromStringToDouble(rows[1]);
				break;
			case "A6":
				// Scaled by 1/100, so "250" gives 2.5 and "X" gives -999.99.
				inputState.rhLVal = seaftyFromStringToDouble(rows[1])/100.0;
				break;
			case "A7":
				inputState.rhPVal = seaftyFromStringToDouble(rows[1])/100.0;
				break;
			case "A8":
				inputState.BTT=seaftyFromStringToDouble(rows[1]);
				break;
			case "W":
				// Up to nine ';'-separated items go to indices 0 to 8; positions the entry does
				// not reach keep their previous values, and each "X" item becomes -99999.
				for (int i = 0; i < rows[1].split(";").length && i < 9; i++) {
					inputState.waga[i] = seaftyFromStringToDouble(rows[1].split(";")[i]);
				}
				break;
			case "C":
				for (int i = 0; i < rows[1].split(";").length && i < 9; i++) {
					inputState.cisnienia[i] = seaftyFromStringToDouble(rows[1].split(";")[i]);
				}
				break;
			case "N":
				for (int i = 0; i < rows[1].split(";").length && i < 9; i++) {
					inputState.naciski[i] = seaftyFromStringToDouble(rows[1].split(";")[i]);
				}
				break;
			case "OL":
				// Only exactly "1" counts as true; "0", "01" or " 1" give false.
				inputState.OL = rows[1].equals("1");
				break;
			case "OP":
				inputState.OP = rows[1].equals("1");
				break;

			case "NL":
				inputState.NL = rows[1].equals("1");
				break;
			case "NP":
				inputState.NP = rows[1].equals("1");
				break;
			case "PL":
				inputState.PL = rows[1].equals("1");
				break;
			case "PP":
				inputState.PP = rows[1].equals("1");
				break;
			case "A2a":
				inputState.tuzLValMax = seaftyFromStringToDouble(rows[1]);
				break;
			case "A3a":
				inputState.tuzLValMax += seaftyFromStringToDouble(rows[1]);
				break;
			case "A4a":
				inputState.tuzPValMax = seaftyFromStringToDouble(rows[1]);
				break;
			case "A5a":
				inputState.tuzPValMax += seaftyFromStringToDouble(rows[1]);
				break;
			case "A2i":
				// The i entries feed both the summed minimum and a separate per-channel value: A3i
				// stores its own reading in tuzLP while adding it to tuzLValMin.
				inputState.tuzLValMin = seaftyFromStringToDouble(rows[1]);
				inputState.tuzLL = seaftyFromStringToDouble(rows[1]);
				break;
			case "A3i":
				inputState.tuzLValMin += seaftyFromStringToDouble(rows[1]);
				inputState.tuzLP = seaftyFromStringToDouble(rows[1]);
				break;
			case "A4i":
				inputState.tuzPValMin = seaftyFromStringToDouble(rows[1]);
				inputState.tuzPL = seaftyFromStringToDouble(rows[1]);
				break;
			case "A5i":
				inputState.tuzPValMin += seaftyFromStringToDouble(rows[1]);
				inputState.tuzPP = seaftyFromStringToDouble(rows[1]);
				break;
			case "T":
				// True for "1" or "3", false for every other value.
				inputState.T = rows[1].equals("1") || rows[1].equals("3");
				break;
			case "ST20_status":
				inputState.st20Status = rows[1];
				break;
			case "ST20_DOWN":
				inputState.st20IsDown = rows[1].equals("1");
				break;
			case "ST20L_kmh":
				inputState.st20Kmh_lewa = seaftyFromStringToDouble(rows[1]);
				// A per-side speed entry switches compatibility mode off for the next buildFrame.
				trybZgodnosciZSetrownikiemWersji1 = false;
				break;
			case "ST20P_kmh":
				inputState.st20Kmh_prawa = seaftyFromStringToDouble(rows[1]);
				trybZgodnosciZSetrownikiemWersji1 = false;
				break;
			case "HZL":
				try {
					// A non-integer value such as "12.5" throws inside the try, leaving hzL
					// unchanged.
					inputState.hzL = Integer.parseInt(rows[1]);
				} catch (Exception e1) {

				}
				break;
			case "HZP":
				try {
					inputState.hzP = Integer.parseInt(rows[1]);
				} catch (Exception e) {

				}
				break;
			case "ST20_kmh":
				inputState.st20Kmh_lewa = seaftyFromStringToDouble(rows[1]);
				// The single-speed entry fills only the left speed and switches buildFrame to the
				// LOL layout.
				trybZgodnosciZSetrownikiemWersji1 = true;
				break;
			case "B":
				inputState.stanBateriiSPTM = seaftyFromStringToDouble(rows[1]);
				break;
		}
	}

	@Override
	public void setDevice(Device device) {
		this.device = device;
	}

	@Override
	public String getIp() {
		// setDevice must be called first, or device is null and this throws.
		return device.addressIP;
	}

	@Override
	public int getPort() {
		return port;
	}
}
