/*
 * Shows the results of a headlight measurement and turns operator button presses into commands.
 * onCreate asks the launcher side to initialise. onCreateView binds the buttons and result fields,
 * puts the current Pomiar_HLT logic back into Inicjalizacja, and adapts the controls for vehicle
 * kinds "M" and "MC". It then starts a 200 ms polling loop that copies hltResultsToSend from
 * StateContainer into the left/right text views, and that loop keeps posting itself until onDetach
 * sets stop. Clicks either send one-character commands over the TCP_hlt connection or change flags
 * on the shared Pomiar_HLT object.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import pl.solrelia.commonTools.inspectionLogic.Pomiar_HLT;
import pl.solrelia.commonTools.tcpClients.TCP_hlt;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.results.ResultHlt;
import pl.solrelia.multilinesystem.MyApp;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.communication.LauncherCommunication;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_HLT extends Fragment implements View.OnClickListener  {
	View view;
	
	/**
	 * Set only in onDetach; tick_handler reads it before reposting, so once true the loop ends
	 * after its current run.
	 */
	boolean stop = false;
	
	private Handler handler = new Handler();

	boolean resultPosted=false; // czy wysłałem już wyniki tego pomiaru
	
	private Runnable tick_handler = new Runnable() {
		@Override
		public void run() {
			// Read again on every tick, so new results appear within about 200 ms; while it is
			// null the fields keep whatever text they already show.
			ResultHlt resultsToSend=StateContainer.getInstance().hltResultsToSend;
			Boolean mrygaj=System.currentTimeMillis() %1000 >400;		
			
				// jak jest już po pomiarze.... to pojawiają się wartości...
				if(resultsToSend!=null )
				{
					// Angle values use two decimals, e.g. 1.236 is shown as "1.24"; a NaN from the
					// result object shows as "-".
					Set_text_value(tv_ML_V, "%.02f", resultsToSend.Do_wyslania_L.Mijania_V);
					Set_text_value(tv_MR_V, "%.02f", resultsToSend.Do_wyslania_P.Mijania_V);

					Set_text_value(tv_DL_V, "%.02f", resultsToSend.Do_wyslania_L.Drogowe_V);
					Set_text_value(tv_DR_V, "%.02f", resultsToSend.Do_wyslania_P.Drogowe_V);

					Set_text_value(tv_ML_H, "%.02f", resultsToSend.Do_wyslania_L.Mijania_H);
					Set_text_value(tv_MR_H, "%.02f", resultsToSend.Do_wyslania_P.Mijania_H);

					Set_text_value(tv_DL_H, "%.02f", resultsToSend.Do_wyslania_L.Drogowe_H);
					Set_text_value(tv_DR_H, "%.02f", resultsToSend.Do_wyslania_P.Drogowe_H);

					// Candela and height are rounded to whole numbers, e.g. 12345.6 becomes
					// "12346"; tv_ML_cd, tv_MR_cd, tv_DL_he and tv_DR_he are not written by this
					// loop.
					Set_text_value(tv_DL_cd, "%.0f", resultsToSend.Do_wyslania_L.Drogowe_cd);
					Set_text_value(tv_DR_cd, "%.0f", resultsToSend.Do_wyslania_P.Drogowe_cd);
					
					Set_text_value(tv_ML_he, "%.0f",resultsToSend.Do_wyslania_L.Mijania_wysokosc);
					Set_text_value(tv_MR_he, "%.0f", resultsToSend.Do_wyslania_P.Mijania_wysokosc);
				}		
			// Reposting from inside run is what makes the loop; without it the fields would be
			// filled only once.
			if(stop==false){
			handler.postDelayed(tick_handler, 200); }
		}
	};

	ToggleButton tg_left_on;
	ToggleButton tg_right_on;
	
	TextView _resoults_info; //czy okno na dole, pokazujące postęp w przesłaniu informacji

	TextView tv_ML_V; //wskaźnik nachylenia w mijaniach
	TextView tv_ML_H;
	TextView tv_ML_cd; 
	TextView tv_ML_he; 
	    	     
	    TextView tv_MR_V; //wskaźnik nachylenia w mijaniach
	    TextView tv_MR_H;
	    TextView tv_MR_cd; 
	    TextView tv_MR_he; 
	    
	    TextView tv_DL_V;
	    TextView tv_DL_H;
	    TextView tv_DL_cd; 
	    TextView tv_DL_he; 
	    	     
	    TextView tv_DR_V;
	    TextView tv_DR_H;
	    TextView tv_DR_cd; 
	    TextView tv_DR_he;
	 
	    /**
	     * Paired with postCleanHLT in onDetach, so the launcher side sees one init and one clean
	     * per attach.
	     */
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	    	LauncherCommunication.postInitHLT();
		}
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) 
		{
		    view =  inflater.inflate(R.layout.fragment_hlt, container, false);
		    
			view.findViewById(R.id.bt_emergency_stop).setOnClickListener(this);
			view.findViewById(R.id.bt_reset).setOnClickListener(this);
			view.findViewById(R.id.bt_start_pomiaru).setOnClickListener(this);

			view.findViewById(R.id.bt_tylko_mijania).setOnClickListener(this);
			view.findViewById(R.id.bt_tylko_drogowe).setOnClickListener(this);
			view.findViewById(R.id.bt_mijania_i_drogowe).setOnClickListener(this);
			
			view.findViewById(R.id.bt_dwa_reflektory).setOnClickListener(this);
			view.findViewById(R.id.bt_cztery_reflektory).setOnClickListener(this);
			
			view.findViewById(R.id.tg_left_on).setOnClickListener(this);
			view.findViewById(R.id.tg_right_on).setOnClickListener(this);
						
	    	view.findViewById(R.id.bt_f2).setOnClickListener(this);
	    	view.findViewById(R.id.bt_f3).setOnClickListener(this);
	    	view.findViewById(R.id.bt_f4).setOnClickListener(this);
	    
	    	view.findViewById(R.id.bt_f5).setOnClickListener(this); // wysyłanie wyników ręcznie
			    		       	    	
	    	tg_left_on=view.findViewById(R.id.tg_left_on);
	    	tg_right_on=view.findViewById(R.id.tg_right_on);
			
			
	    	_resoults_info=view.findViewById(R.id._resoults_info);
		    
		    tv_ML_V = view.findViewById(R.id.tv_ML_V); //wskaźnik nachylenia w mijaniach
			tv_ML_H = view.findViewById(R.id.tv_ML_H);
			tv_ML_cd=view.findViewById(R.id.tv_ML_cd); 
		    tv_ML_he=view.findViewById(R.id.tv_ML_he); 
		   
		    tv_MR_V = view.findViewById(R.id.tv_MR_V); //wskaźnik nachylenia w mijaniach
		    tv_MR_H = view.findViewById(R.id.tv_MR_H);
		    tv_MR_cd= view.findViewById(R.id.tv_MR_cd); 
		    tv_MR_he= view.findViewById(R.id.tv_MR_he); 
		    
		    tv_DL_V = view.findViewById(R.id.tv_DL_V);
		    tv_DL_H = view.findViewById(R.id.tv_DL_H);
		    tv_DL_cd= view.findViewById(R.id.tv_DL_cd); 
		    tv_DL_he= view.findViewById(R.id.tv_DL_he); 
		   
		    tv_DR_V = view.findViewById(R.id.tv_DR_V);
		    tv_DR_H = view.findViewById(R.id.tv_DR_H);
		    tv_DR_cd= view.findViewById(R.id.tv_DR_cd); 
		    tv_DR_he= view.findViewById(R.id.tv_DR_he);
					        	
	    	ProcessData processData = StateContainer.getInstance().getProcessData();
	    	// The current measurement logic is cast to Pomiar_HLT; a null is tolerated here, but
	    	// an object of another type would throw ClassCastException.
	    	Pomiar_HLT hlt=(Pomiar_HLT) Logika.getInstance().aktualnyPomiarLogika;
	    	if(hlt!=null)
	    		hlt.Nowy_stan(Pomiar_HLT.Stan_pomiaru.Inicjalizacja);
	    	
	    	// czy motocyklowy?
	    	if(processData.aktualnie_wybrany_pojazd!=null)
	    	{
	    	// rodzajPojazdu must not be null or equals throws. For these kinds only one lamp per
	    	// beam is shown: the right toggle is unchecked before being hidden, because
	    	// bt_start_pomiaru still reads isChecked from hidden toggles, so pomiar_lampy_P ends
	    	// up false.
	    	if(processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("M") || processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("MC"))
	    	{
			 
	    		// te opcje nie mają sensu dla motocykla
	    		tg_right_on.setChecked(false);
	    		tg_left_on.setVisibility(View.INVISIBLE);
	    		tg_right_on.setVisibility(View.INVISIBLE);

	    		view.findViewById(R.id.opis_mijania_p).setVisibility(View.INVISIBLE);
	    		view.findViewById(R.id.opis_drogowe_p).setVisibility(View.INVISIBLE);
	    		TextView tv1= ((TextView)view.findViewById(R.id.opis_mijania_l));
	    		tv1.setText(R.string.hlt_mijania);
	    						
	    		TextView tv2= ((TextView)view.findViewById(R.id.opis_drogowe_l));
	    		tv2.setText(R.string.hlt_drogowe);
	    	}
	    	}
	    	
	    	// Removing pending callbacks first keeps a recreated view from running two polling
	    	// chains at once on the same handler.
	    	handler.removeCallbacks(tick_handler);
	    	handler.postDelayed(tick_handler, 200);
	    	return view;	    
	    	
		}
		
		
		
    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
	
	}

    @Override
	public void onDetach() {
    	// stop is set before cleanup so a tick already queued will not post another one.
    	stop = true;
		super.onDetach();
		LauncherCommunication.postCleanHLT();
	}
	    
	/**
	 * Connection and logic are looked up on every click. If the connection is null, every button
	 * is ignored, including those that only set flags on the logic, while a null logic would throw
	 * on the flag buttons.
	 */
	@Override
	public void onClick(View src) {
		MyApp myApp = MyApp.getMyAppInstance();
    	TCP_hlt con = myApp.logika.devConnectionHlt;
    	Pomiar_HLT logika = (Pomiar_HLT) myApp.logika.aktualnyPomiarLogika;
	    
	    if(con!=null)
	    switch(src.getId())
		{	    
		// Emergency stop, F2 to F4 and reset each send one character ('X', 'M', 'N', 'O', 'R') and
		// change no local state.
		case R.id.bt_emergency_stop:
				con.Send('X');
			break;
		case R.id.bt_f2:
				con.Send('M');			
			break;
		case R.id.bt_f3:
				con.Send('N');
			break;
		case R.id.bt_f4:
				con.Send('O');
			break;
		case R.id.bt_f5: // ręczne wysłanie wyników na serwer
				logika.Wyslanie_wynikow_na_serwer();			
			break;
		// Each of the three beam-mode buttons sets both flags, so the last one pressed fully
		// decides which beams are measured.
		case R.id.bt_tylko_mijania:
			logika.pomiar_mijania=true;
			logika.pomiar_drogowe=false;
		break;
		case R.id.bt_tylko_drogowe:
			logika.pomiar_mijania=false;
			logika.pomiar_drogowe=true;
		break;
		case R.id.bt_mijania_i_drogowe:
			logika.pomiar_mijania=true;
			logika.pomiar_drogowe=true;
		break;
		
		case R.id.bt_dwa_reflektory: //rozróżnić na auto o jednym lub dwóch reflektorach
			logika.cztery_reflektory = false;
		break;
		case R.id.bt_cztery_reflektory: //to nie jest tryb dla motocykli
			logika.cztery_reflektory = true;
		break;
		case R.id.bt_reset:
			con.Send('R');
		break;
		// The toggle states are copied into the lamp flags before the state change, so the logic
		// starts with the selection made at the moment of the press.
		case R.id.bt_start_pomiaru:
			// odczyt przycisków
			logika.pomiar_lampy_L=tg_left_on.isChecked();
			logika.pomiar_lampy_P=tg_right_on.isChecked();
			
			logika.Nowy_stan(Pomiar_HLT.Stan_pomiaru.Start_pomiaru); // zastępuje wciśnięcie przycisku
			
			break;				
		
		}	    
	}
	
	/**
	 * NaN marks a missing value and is shown as "-". Locale.US keeps a dot separator on any
	 * device, e.g. 0.5 with "%.02f" gives "0.50", never "0,50".
	 */
	void Set_text_value(TextView tv, String format,double value_or_NaN)	
	{		
		if(Double.isNaN(value_or_NaN))
			tv.setText("-");
		else
	  	  	tv.setText(String.format(Locale.US,format, value_or_NaN));		
	}	
}
