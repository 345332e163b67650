/*
 * Builds frames for a device that gets only the SLU flags and, on alternate calls, either a
 * five-digit diameter entry (SPTD) or a fixed SPTX entry; parsing and the control methods come
 * from MainDriver.
 */
package pl.solrelia.commonTools.drivers;

import java.util.function.Consumer;

import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;

public class SPTMDriver extends MainDriver {

	/**
	 * Flipped at the start of each buildFrame, so the first frame sends SPTD.
	 */
	volatile boolean dOrX = false;

	volatile int diameter;

	public SPTMDriver(int port,InputState inputState, OutputState outputState, Consumer<String> debugOut, int diameter) {
		super(port, inputState, outputState, debugOut);
		this.diameter = diameter;
	}

	public void setDiameter(int diameter) {
		this.diameter = diameter;
	}

	@Override
	public String buildFrame() {
		// Caps the value at five digits, e.g. 123456 is sent as 99999; values below zero are not
		// capped.
		if (diameter > 99999)
			diameter = 99999;
		dOrX = !dOrX;
		// formatowanie ramki
		StringBuilder s = new StringBuilder();
		s.append(Constants.STX);
		s.append("ML");
		s.append(Constants.ETB);
		s.append("SLU=");
		s.append(getOutputState().Sound ? '1' : '0');
		s.append(getOutputState().LED ? '1' : '0');
		s.append(getOutputState().UBR ? '1' : '0');
		s.append(Constants.ETB);
		if (dOrX) {
			s.append("SPTD=");
			s.append(String.format("%05d", diameter));
		} else {
			s.append("SPTX=");
			s.append("0000");
			s.append(Constants.ETB);
		}
		s.append(Constants.ETB);
		s.append(Constants.ETB);
		s.append(Constants.ETB);
		s.append(Constants.ETX);

		return s.toString();
	}
}
