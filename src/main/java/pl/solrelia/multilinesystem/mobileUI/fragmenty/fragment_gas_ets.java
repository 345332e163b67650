/*
 * Shows exhaust gas or opacity results as text and lets the operator choose whether RC3 is to be
 * sent. onCreateView posts the gas init to the launcher, picks the RC3 switch's initial state and
 * visibility from the vehicle kind and the GAS device params, and starts a 200 ms refresh loop.
 * Each tick reads cotGas and cotOpa from StateContainer: gas results take priority, opacity
 * accelerations are shown only when shouldBeRepeated is false, and otherwise the text is cleared.
 * The loop ends in onDestroyView or once onDetach sets stop, and onDetach also posts the gas
 * cleanup.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.solrelia.commonTools.MathTools;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.inspectionData.Acceleration;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.communication.LauncherCommunication;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_gas_ets extends Fragment  implements View.OnClickListener
{
	View view;
	boolean stop = false;	
	
	private Handler handler = new Handler();	
	
	ImageView gasboxImage ;

	TextView 	tv_info;
	Switch rc3Switch;
	
	private Runnable tick_handler = new Runnable() {
		@Override
		public void run() {

			// Wyświetlenie komunikatu.
			StateContainer stateContainer = StateContainer.getInstance();

			// Checked before any work, so a run already queued after detach touches nothing and
			// does not repost.
			if(!stop){
				Gasbox temp_gasbox = stateContainer.cotGas;
				CompletOfTestOpa temp_opa = stateContainer.cotOpa;

				if(temp_gasbox!=null)
				{
					SB_Tool 	sb = new SB_Tool();
					// The temperature line needs both a received RC3 and opacity data; gas idle
					// values are always listed, and RPM lines appear only when RC3 was received.
					if (StateContainer.getInstance().isRc3Received() && temp_opa != null) {
						sb.append_format("Temperature=%.01f", temp_opa.conditioningTemperatureValue);
						sb.append_format("\r\n");
					}
					sb.append_format("Low Idle:\r\n");
					// getIdle() is used without a null check, unlike getFastIdle() below.
					// Formatting uses the default locale, so the decimal separator follows the
					// device.
					sb.append_format("CO=%.01f,   NOX=%.01f, \r\nHC=%.01f,   CO2=%.01f, \r\nO2=%.01f\r\n",
						temp_gasbox.getIdle().getCo(),
						temp_gasbox.getIdle().getNox(),
						temp_gasbox.getIdle().getHc(),
						temp_gasbox.getIdle().getCo2(),
						temp_gasbox.getIdle().getO2()
					);
					if (StateContainer.getInstance().isRc3Received())
						sb.append_format("RPM=%.01f\r\n", 
							temp_gasbox.getIdle().getRpm()
						);
					sb.append_format("\r\n");
					if (temp_gasbox.getFastIdle() != null) {
						sb.append_format("Fast Idle:\r\n");
						sb.append_format("CO=%.01f,   NOX=%.01f, \r\nHC=%.01f,   CO2=%.01f, \r\nO2=%.01f\r\n",
							temp_gasbox.getFastIdle().getCo(),
							temp_gasbox.getFastIdle().getNox(),
							temp_gasbox.getFastIdle().getHc(),
							temp_gasbox.getFastIdle().getCo2(),
							temp_gasbox.getFastIdle().getO2()
						);
						if (StateContainer.getInstance().isRc3Received())
							sb.append_format("RPM=%.01f\r\n", 
								temp_gasbox.getFastIdle().getRpm()
							);
					}
					// Once any result is shown the image is hidden; nothing here makes it visible
					// again.
					gasboxImage.setVisibility(View.INVISIBLE);
					tv_info.setText(sb.toString());

				} else if(temp_opa!=null && temp_opa.shouldBeRepeated==false) {

					// Reached only when there is no gas result and the opacity test is not marked
					// for repetition.
					SB_Tool 	sb = new SB_Tool();
					if (StateContainer.getInstance().isRc3Received()) {
						sb.append_format("Temperature=%.01f", temp_opa.conditioningTemperatureValue);
						sb.append_format("\r\n");
					}
					sb.append_format("Accelerations\r\n");
					// For the Indonesia distribution, k values are shown after
					// OpacityKToPercentage; elsewhere the raw k is printed.
					sb.append_format("kAvg=%.02f\r\n",
							MobileUtils.getInstance().getDistName().equals(DistName.Indonesia) ?
									MathTools.OpacityKToPercentage(temp_opa.kAvg) : temp_opa.kAvg
					);
					for (int i = 0; i < temp_opa.Accelerations.size(); i++) {
						Acceleration acceleration = temp_opa.Accelerations.get(i);
						double kMinLocal = acceleration.kMin;
						double kMaxLocal = acceleration.kMax;

						if (MobileUtils.getInstance().getDistName().equals(DistName.Indonesia)) {
							kMinLocal = MathTools.OpacityKToPercentage(acceleration.kMin);
							kMaxLocal = MathTools.OpacityKToPercentage(acceleration.kMax);
						}

						// Accelerations are numbered from 1, e.g. the first line reads "1:
						// kMin=... kMax=...".
						sb.append_format("%d: kMin=%.02f kMax=%.02f\r\n",
								i+1,
								kMinLocal,
								kMaxLocal
						);
						if (StateContainer.getInstance().isRc3Received()) {
							sb.append_format("%d: rpmMin=%.02f rpmMax=%.02f\r\n",
									i + 1,
									acceleration.rpmMin,
									acceleration.rpmMax
							);
						}
					}
					gasboxImage.setVisibility(View.INVISIBLE);
					tv_info.setText(sb.toString());




				} else {
					// Cleared when neither result can be shown, so stale text does not stay after
					// results are reset.
					tv_info.setText("");
				}

				handler.postDelayed(tick_handler, 200); 
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
	{
		LauncherCommunication.postInitGas();
		
	    view =  inflater.inflate(R.layout.fragment_gas_ets, container, false);
			
	    tv_info			= view.findViewById(R.id.tv_info);
		gasboxImage		= view.findViewById(R.id.gasboxImage);
	    
		// checkIfRC3On below changes this switch's visibility, so it must be bound first.
		rc3Switch = view.findViewById(R.id.switch1);

		boolean rc3Required = checkIfRC3On();

		rc3Switch.setChecked(rc3Required);
		// The listener is attached after setChecked, so setting the initial state does not fire
		// it; later toggles write rc3ToSend directly.
		rc3Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				StateContainer.getInstance().setRc3ToSend(isChecked);
			}
		});

		handler.postDelayed(tick_handler, 200);    	    	        	   
        
        return view;
	}
	/**
	 * Returns the switch's initial checked state. With no line configuration it returns true and
	 * sets nothing. For vehicle kind "M" it hides the switch and sends false. Otherwise it parses
	 * params as ";"-separated key=value pairs: rc3=OFF gives false and hidden, rc3=QUERY gives
	 * true and visible, and the last rc3 entry wins. Example: "rc3=QUERY;x=1" leaves the switch
	 * visible and checked. Without any rc3 entry, or with empty params, it sends true and hides
	 * the switch.
	 */
	private boolean checkIfRC3On() { Line lineConfiguration = LineConfigurationManager.getInstance().currentLineConfiguration ;
		boolean rc3On = true;
		if(lineConfiguration!=null) {
			Device gasDevice = lineConfiguration.getDeviceByType(new String[]{"GAS"});
			if (StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd != null
					&&
					(StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.rodzajPojazdu.equals("M"))
			) {
				rc3Switch.setVisibility(View.INVISIBLE);
				StateContainer.getInstance().setRc3ToSend(false);
				rc3On = false;
			} else {
				if (gasDevice!=null && gasDevice.params.length()>0) {
					String[] pars = (gasDevice.params).split(";");
					boolean result = true;
					boolean rc3NotSet = true;
					for (int i = 0; i < pars.length; i++) {
						try {

							// An entry with no "=" splits into one part and is skipped by the
							// length check.
							String[] par = pars[i].split("=");
							System.out.println(par[0]);
							if (par.length >= 2)
								if (par[0].equals("rc3")) {
									if (par[1].equals("OFF")) {
										StateContainer.getInstance().setRc3ToSend(false);
										rc3Switch.setVisibility(View.INVISIBLE);
										result = false;
										rc3NotSet = false;
									} else if (par[1].equals("QUERY")) {
										StateContainer.getInstance().setRc3ToSend(true);
										rc3Switch.setVisibility(View.VISIBLE);
										result = true;
										rc3NotSet = false;
									}
								}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					if (rc3NotSet) {
						StateContainer.getInstance().setRc3ToSend(true);
						rc3Switch.setVisibility(View.INVISIBLE);
					} else {

						// The OFF/QUERY branches set rc3ToSend themselves; only the returned
						// checked state is decided here.
						rc3On = result;
					}
				} else {

					rc3On = true;
					StateContainer.getInstance().setRc3ToSend(true);
					rc3Switch.setVisibility(View.INVISIBLE);

				}
			}
		}
		return rc3On;
	}

    @Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	
	}

    @Override
	public void onDestroyView() {
		// Stops the pending tick so it cannot write to views of a destroyed layout; without this
		// the loop would keep running until detach.
		handler.removeCallbacks(tick_handler);
		super.onDestroyView();
	}

    @Override
	public void onDetach() {
		stop=true;
		super.onDetach();
		LauncherCommunication.postCleanGas();
	}

    @Override
    public void onClick(View src) {
    }
    	
	/**
	 * Collects String.format output in a StringBuilder, so each tick builds the whole text before
	 * setting it once.
	 */
	class SB_Tool {
		
    	public StringBuilder sb = new StringBuilder();
    		
    		public void append_format(String s, Object... args)
    		{
    			sb.append(String.format(s,args));	    		
    		}
    		
    		@Override
    		public
    		String toString()
    		{
    			return sb.toString();
    		}
    }

}
