/*
 * Runs an exhaust test on a remote device over HTTP on port 8091 as a state machine. A click in
 * Ready_to_start posts the selected vehicle to /lunch; aktualizacjaStanuPomiaru then polls /status
 * about once a second until the reply is "2", fetches /result and parses the XML into the Gasbox
 * and CompletOfTestOpa records. Parsed records go to the setCotGas/setCotOpa consumers and to
 * serverConnection, and the verdict message is posted through postMessageGas. stan_pomiaru is
 * written both by the periodic update and by eventGest, and replies are read from the RestClient's
 * shared response_ready/response_str fields, so a reply is matched to its request only by the
 * current state. Other gestures are forwarded to the device as key presses.
 */
package pl.solrelia.commonTools.inspectionLogic;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.solrelia.commonTools.communication.RestClient;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.MobileData;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.inspection.Assessment;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspectionData.Acceleration;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.GasBoxIdle;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.ProcessData;

@SuppressWarnings({"FieldCanBeLocal", "DuplicatedCode", "FieldCanBeLocal"})
public class Pomiar_GasETS implements Interface_LogikaDev{
	private String Nazwa_klasa="Pomiar_GasETS";
	// Time of the last /status poll, starting at construction; a new poll is sent only once more
	// than Constants.SECOND has passed since it.
	long last_time_chceck_status=System.currentTimeMillis();
	private final BadanieOcena badanieOcena;
	private final ProcessData processData;
	private String ip_rest="";
	// Volatile because eventGest and aktualizacjaStanuPomiaru both write it; starting at
	// Inicjalizacja makes the first update tick clear the shared records.
	public volatile Stan_pomiaru stan_pomiaru= Stan_pomiaru.Inicjalizacja;
	private final InputState inputState;       //Current state of inputs
	public Gasbox cot_gas=new Gasbox();//Dane do COT badania przejazdowego gaz
	public CompletOfTestOpa cot_opa=new CompletOfTestOpa();//Dane do COT badania opa
	private final RepetiteurSenderI repSender;
	private final MainDriver driver;
	private final ServerConnection serverConnection;
	private final Map<String,String> gasLangPack;
	private final Consumer<String> postMessageGas;
	private final RestClient rest_client;
	private final Consumer<Gasbox> setCotGas;
	private final Consumer<CompletOfTestOpa> setCotOpa;
	private final Supplier<CompletOfTestOpa> getOpa;
	private final Consumer<Boolean> setRc3;
	private final Supplier<Boolean> getRc3;
	// Starts true so Evaluation posts nothing until After_test clears it; set true again after one
	// post, so the verdict goes out once per completed test.
	volatile boolean resultPosted = true;
	// Shared by the gas and OPA uploads in Analiza_results_xml: whichever sends first sets it, so
	// at most one of the two server sends happens for this instance.
	volatile boolean resultSend = false;
	
	// The device address is copied once into ip_rest for polling, and the REST client is marked
	// connected so the first polling tick does not go straight to Error.
	public Pomiar_GasETS(BadanieOcena badanieOcena,
						 ProcessData processData,
						 RepetiteurSenderI repSender,
						 MainDriver driver,
						 ServerConnection serverConnection,
				 		 Map<String,String> gasLangPack,
						 Consumer<String> postMessageGas,
						 RestClient rest_client,
						 Consumer<CompletOfTestOpa> setCotOpa,
						 Consumer<Gasbox> setCotGas,
						 Supplier<CompletOfTestOpa> getOpa,
						 Consumer<Boolean> setRc3,
						 Supplier<Boolean> getRc3) {
		this.badanieOcena = badanieOcena;
		this.processData = processData;
		this.inputState=driver.getInputState();
		this.repSender=repSender;
		this.driver = driver;
		this.serverConnection = serverConnection;
		this.gasLangPack = gasLangPack;
		this.postMessageGas = postMessageGas;
		this.rest_client = rest_client;
		this.setCotGas=setCotGas;
		this.setCotOpa=setCotOpa;
		this.getOpa=getOpa;
		this.setRc3=setRc3;
		this.getRc3=getRc3;
		repSender.init();

		ip_rest=processData.curr_device.addressIP;
		rest_client.setRestConnceted(true);
		// Evaluation does nothing while isPresent is false.
		badanieOcena.gas.isPresent=false;
		// Both idle blocks must exist before parsing, because Analiza_results_xml writes into
		// getIdle() and getFastIdle() instead of creating them.
		cot_gas.setIdle(new GasBoxIdle());
		cot_gas.setFastIdle(new GasBoxIdle());
	}
	
	@Override
	public void aktualizacjaStanuPomiaru(long elapsedTime) {
		if(inputState ==null)
			return;
		switch (stan_pomiaru)
		{
			case Inicjalizacja:
				// Clears the shared gas and OPA records, then moves on after this single tick.
				setCotGas.accept(null);
				setCotOpa.accept(null);
				repSender.setKomunikat(gasLangPack.get("initalize"), Constants.ORANGE);
				stan_pomiaru = Stan_pomiaru.Ready_to_start;
				break;
			// Left only when a CLICK in eventGest starts the test.
			case Ready_to_start:
				repSender.setKomunikat(gasLangPack.get("ready_to_start"), Constants.YELLOW);
				break;
			case Waiting_for_results:
				//badanieOcena.gas is initialized again for the GAS procedure
				badanieOcena.gas= new Assessment();
				repSender.setKomunikat(gasLangPack.get("wait_for_result"), Constants.WHITE);
				repSender.setKomunikat(gasLangPack.get("gas_test_in_progress"), Constants.WHITE);
				//Check if results are prepared. Status "2" in the response means results are ready
				if (rest_client.response_ready) {
					// The flag is consumed before the reply is checked, so any reply other than
					// "2" is dropped and the next poll is awaited.
					rest_client.response_ready = false;
					if (rest_client.response_str.equals("2")) {
						stan_pomiaru = Stan_pomiaru.Ask_for_results;
					}
				}
				//Check connection and periodically (1sec) send request for status
				if(rest_client.isRestConnceted())
				{
					if(System.currentTimeMillis()>last_time_chceck_status+Constants.SECOND)
					{
                        last_time_chceck_status =System.currentTimeMillis();
                        rest_client.Send_GET("http://"+ip_rest+":8091/status");
                    }
				}
				else stan_pomiaru = Stan_pomiaru.Error;
				break;
			case Ask_for_results:
				repSender.setKomunikat(gasLangPack.get("ask_for_result"), 0xffff4400);
				// The result is requested once and the state moves on at once; its reply arrives
				// through the same response_ready flag.
				rest_client.Send_GET("http://"+ip_rest+":8091/result");
				stan_pomiaru=Stan_pomiaru.Receiving_results;
				break;
			case Receiving_results:
				repSender.setKomunikat(gasLangPack.get("wait_for_result"), Constants.ORANGE);
				//Response_ready processing
				if(rest_client.isRestConnceted())
				{
                    if(rest_client.response_ready)
                    {
                        // When parsing returns false the state becomes After_test_no_result, which
                        // only shows its message.
                        if(Analiza_results_xml(rest_client.response_str))
                            stan_pomiaru=Stan_pomiaru.After_test;
                        else
                            stan_pomiaru=Stan_pomiaru.After_test_no_result;
                    }}
				else stan_pomiaru=Stan_pomiaru.Error;
				break;
			case After_test:
				// When the opacity part asked for a repeat, the test is shown as failed even
				// though the XML was parsed.
				if (getOpa.get() != null && getOpa.get().shouldBeRepeated)
					repSender.setKomunikat(gasLangPack.get("gas_test_failed"), Constants.RED);
				else
					repSender.setKomunikat(gasLangPack.get("test_completed"), Constants.GREEN);

				System.out.println(cot_opa.conditioningTemperatureValue);
				// Arms the single verdict post that Evaluation performs.
				resultPosted = false;
				stan_pomiaru= Stan_pomiaru.Evaluation;
				break;
			case After_test_no_result:
				repSender.setKomunikat(gasLangPack.get("no_results"), Constants.RED);
				break;
			case Evaluation:
				// Waits for the gas assessment to be marked present; value then chooses the pass
				// or fail message on every tick, while the JSON post happens only on the first.
				if(!badanieOcena.gas.isPresent)
					break;
				if (badanieOcena.gas.value != true) {
					repSender.setKomunikat(gasLangPack.get("fail"), Constants.RED);
				} else
					repSender.setKomunikat(gasLangPack.get("pass"), Constants.GREEN);
				if(!resultPosted) {
					postMessageGas.accept(repSender.getMessageAsJSON());
					resultPosted = true;
				}
				break;
			case Error:
				// Separates a lost REST connection from other errors, such as a start request that
				// could not be built.
				if (!rest_client.isRestConnceted()) {
					repSender.setKomunikat(gasLangPack.get("connection_failed"), 0xffffa500);
				} else
					repSender.setKomunikat(gasLangPack.get("error"), Constants.RED);
		}
	}
	@Override
	public void eventGest(EventGest gest) {
		switch(gest)
		{
		case CLICK:
			switch(stan_pomiaru)
			{
			case Ready_to_start:
				if(!Send_test_start())
				{
					stan_pomiaru= Stan_pomiaru.Error;
					// This break only leaves the inner switch, so the message below is still set
					// after a failed start.
					break;
				}
				stan_pomiaru= Stan_pomiaru.Waiting_for_results;
				break;
			default:
				Send_key_procedure("{ENTER}");
				break;
			}
			// Set after every CLICK, whatever the inner switch did.
			repSender.setKomunikat(gasLangPack.get("oczekiwanie_na_przejazd"), Constants.GREEN);
			break;
		case DOWN:Send_key_procedure("{DOWN}");
			break;
		case LEFT:Send_key_procedure("{LEFT}");
			break;
		case RIGHT:Send_key_procedure("{RIGHT}");
			break;
		case UP:Send_key_procedure("{UP}");
			break;
		} //switch
	}
	@Override
	public void close() {
		repSender.close();
	}
	// Posts an empty body to /status, reading the address fresh from processData; returns -1
	// without sending when the address is null or empty, otherwise 0.
	int Request_status(){
		String addressIP=processData.curr_device.addressIP;
		if(addressIP==null||addressIP.length()<=0)
			return -1;
		else
		{
			rest_client.Send_POST("http://"+addressIP+":8091/status","");
			return 0;
		}
	}
	// Posts {"command":"keypress","value_str":key} to /keypress; false only when no device address
	// is set, otherwise true once the POST is issued, whatever its outcome.
	boolean Send_key_procedure(String key)
	{
		String addressIP=processData.curr_device.addressIP;
		if(addressIP==null||addressIP.length()<=0)
			return false;
		else
		{
			JSONObject msg_json=new JSONObject();
			try {
				msg_json.put("command", "keypress");//METHOD = POST
				msg_json.put("value_str",key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String message=msg_json.toString();
			rest_client.Send_POST("http://"+addressIP+":8091/keypress",message);
			return true;
		}
	}
	// Builds the start request from the selected vehicle and posts it to /lunch; true means the
	// POST was issued and the client still reports a connection afterwards.
	boolean Send_test_start()
	{
		String addressIP=processData.curr_device.addressIP;
		if(addressIP==null||addressIP.length()<=0)
			return false;
		else
		{
			VehicleInfo vehicle=processData.aktualnie_wybrany_pojazd;
			if(vehicle==null)
				return false;
			// Fuel codes 2, 6 and 11 override the type-based category: type "M" with code 6 is
			// sent as "diesel", type "M" with code 1 as "motorcycle", type "X" with code 1 as
			// "light vehicle".
			String category = vehicle.rodzajPojazdu.equals("M") ||vehicle.rodzajPojazdu.equals("TW") ? "motorcycle" : "light vehicle";
			int fuelCode = vehicle.rodzajPaliwa;
			if (fuelCode == 2 || fuelCode == 6 || fuelCode == 11) {
				category = "diesel";
			}

			JSONObject msg_json = new JSONObject();
			try {
				msg_json.put("id_badania", vehicle.idBadania);
				msg_json.put("plate", vehicle.nrRejestracyjny);
				msg_json.put("vin", vehicle.vin);
				msg_json.put("make", vehicle.marka);
				msg_json.put("model", vehicle.model);
				msg_json.put("registration_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(vehicle.data1EjRejestracji));
				msg_json.put("category", category);
				// Sends the current value behind getRc3, which Analiza_results_xml later replaces
				// from the device reply.
				msg_json.put("ctg_enabled", getRc3.get());
				msg_json.put("temp", MobileData.TEMP);
				msg_json.put("rpm", MobileData.RPM);

				JSONObject gas = new JSONObject();
				gas.put("fuel", "gasoline");
				gas.put("numsystems", vehicle.liczbaWydechow);
				msg_json.put("gas", gas);
				JSONObject opa = new JSONObject();
				opa.put("kavg", vehicle.kavg);
				opa.put("krange_low", "0.5");
				opa.put("krange_hi", "0.5");
				msg_json.put("opa", opa);
			}catch (JSONException e) {
				e.printStackTrace();
			}
			String message=msg_json.toString();
			rest_client.Send_POST("http://"+addressIP+":8091/lunch",message);
			if(!rest_client.isRestConnceted())
				return false;
			else
				return true;
		}
	}

    // Parses the /result XML into cot_gas and cot_opa, publishes them and triggers the single
    // server upload; true once parsing reaches the end even with sections missing, false when data
    // is absent or the text cannot be decoded or parsed.
    public boolean Analiza_results_xml(String result)
	{
        driver.clear();
		try
		{
			InputStream inputStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//Refuse DOCTYPE declarations so external entities cannot be resolved
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			factory.setExpandEntityReferences(false);
			Document xmlDoc = factory.newDocumentBuilder().parse(inputStream);
			Element root = xmlDoc.getDocumentElement();
			root.normalize();
			// Text "pass" gives 1 and true, any other text 0 and false; the executed and repeat
			// flags are reset next and set again only by sections found below.
			Element overall = getFirstElementByName(root, "overall");
			cot_gas.setOverallResult(overall.getFirstChild().getNodeValue().equals("pass") ? 1 : 0);
			cot_opa.OverallResult = overall.getFirstChild().getNodeValue().equals("pass");
			cot_gas.setExecuted(false);
			cot_opa.wykonany = false;
			cot_opa.shouldBeRepeated = false;
			//<data> -> (<conditioning> <idle> <fastIdle> <accelerations>)
			Element data = getFirstElementByName(root, "data");
			// Without data, only the overall verdict is stored and the test ends in
			// After_test_no_result.
			if (data == null) {
				return false;
			}
			String ctgEnabled = getStringFromChildElement(data, "ctg_enabled");
			// A missing ctg_enabled counts as false.
			ctgEnabled =ctgEnabled==null?"false":ctgEnabled;
			setRc3.accept(ctgEnabled.equals("true"));

			Element conditioning = getFirstElementByName(data, "conditioning");

			// A missing conditioning or oilTemp element throws NullPointerException here, which
			// sets all three temperatures of both records to -1; a conditioning result stored
			// earlier is not reset.
			try {
				Element oilTemp = getFirstElementByName(conditioning, "oilTemp");
				cot_gas.setConditioningTemperatureValue(getTempFromChildElement(oilTemp, "value"));
				cot_gas.setConditioningTemperatureMin(getDoubleFromChildElement(oilTemp, "min"));
				cot_gas.setConditioningResult("pass".equals(getStringFromChildElement(conditioning, "eval"))?1:0);

				cot_opa.setConditioningTemperatureValue(getTempFromChildElement(oilTemp, "value"));
				cot_opa.setConditioningTemperatureMin(getDoubleFromChildElement(oilTemp, "min"));
				cot_opa.setConditioningResult("pass".equals(getStringFromChildElement(conditioning, "eval"))?1:0);
				try {
					cot_gas.setConditioningTemperatureMax(getDoubleFromChildElement(oilTemp, "max"));
					cot_opa.setConditioningTemperatureMax(getDoubleFromChildElement(oilTemp, "max"));
				} catch (Exception e) {
					cot_gas.setConditioningTemperatureMax(-1);
					cot_opa.setConditioningTemperatureMax(-1);
				}
			} catch (Exception e) {
				cot_gas.setConditioningTemperatureValue(-1);
				cot_gas.setConditioningTemperatureMin(-1);
				cot_gas.setConditioningTemperatureMax(-1);
				cot_opa.setConditioningTemperatureValue(-1);
				cot_opa.setConditioningTemperatureMin(-1);
				cot_opa.setConditioningTemperatureMax(-1);
			}
			Element idle = getFirstElementByName(data, "idle");
			Element fastIdle = getFirstElementByName(data, "fastIdle");
			
			Element accelerations = getFirstElementByName(data, "accelerations");
			// A block counts as executed only when its whole text content, whitespace included,
			// exceeds 10 characters; otherwise that part of cot_gas is set to null.
			if(idle != null &&idle.getTextContent().length()>10)
			{
				cot_gas.setExecuted(true);
				// getElementsByTagName searches all descendants, so co, nox, lambda, hc and o2
				// come from the first match anywhere under idle, while co2 is looked up under
				// measures.
				Element measures = getFirstElementByName(idle, "measures");
				Element co = getFirstElementByName(idle, "co");
				cot_gas.getIdle().setCo(getDoubleFromChildElement(co, "value"));
				cot_gas.getIdle().setCo_min(getDoubleFromChildElement(co, "min"));
				cot_gas.getIdle().setCo_max(getDoubleFromChildElement(co, "max"));
				// A CO of 0, which also results from a missing or unparseable value, is stored as
				// 0.1.
				if(cot_gas.getIdle().getCo()==0)
					cot_gas.getIdle().setCo(0.1);
				Element nox = getFirstElementByName(idle, "nox");
				cot_gas.getIdle().setNox(getDoubleFromChildElement(nox, "value"));
				cot_gas.getIdle().setNox_min(getDoubleFromChildElement(nox, "min"));
				cot_gas.getIdle().setNox_max(getDoubleFromChildElement(nox, "max"));
				Element lambda = getFirstElementByName(idle, "lambda");
				cot_gas.getIdle().setLambda(getDoubleFromChildElement(lambda, "value"));
				cot_gas.getIdle().setLambda_min(getDoubleFromChildElement(lambda, "min"));
				cot_gas.getIdle().setLambda_max(getDoubleFromChildElement(lambda, "max"));
				Element hc = getFirstElementByName(idle, "hc");
				cot_gas.getIdle().setHc(getDoubleFromChildElement(hc, "value"));
				Element co2 = getFirstElementByName(measures, "co2");
				cot_gas.getIdle().setCo2(getDoubleFromChildElement(co2, "value"));
				cot_gas.getIdle().setCo2_min(getDoubleFromChildElement(co2, "min"));
				cot_gas.getIdle().setCo2_max(getDoubleFromChildElement(co2, "max"));				
				Element o2 = getFirstElementByName(idle, "o2");
				cot_gas.getIdle().setO2			(getDoubleFromChildElement(o2, "value"));
				cot_gas.getIdle().setO2_min(getDoubleFromChildElement(o2, "min"));
				cot_gas.getIdle().setO2_max(getDoubleFromChildElement(o2, "max"));
				Element values = getFirstElementByName(idle, "values");
				Element rpm = getFirstElementByName(values, "rpm");
				// A missing rpm element or value throws NullPointerException, caught here so the
				// readings above are kept; unparseable text yields -1 instead.
				try
				{
					cot_gas.getIdle().setRpm(getDoubleFromChildElementErr(rpm, "value"));
					cot_gas.getIdle().setRpm_min(getDoubleFromChildElementErr(rpm, "min"));
					cot_gas.getIdle().setRpm_max(getDoubleFromChildElementErr(rpm, "max"));
				}
				catch(Exception e)
				{
					System.out.println("BRAK DANYCH O RPM");
				}
			}
			else cot_gas.setIdle(null);
			if(fastIdle != null && fastIdle.getTextContent().length() >10)
			{
				cot_gas.setExecuted(true);
				Element measures = getFirstElementByName(fastIdle, "measures");
				Element co = getFirstElementByName(fastIdle, "co");
				cot_gas.getFastIdle().setCo(getDoubleFromChildElement(co, "value"));
				// Same 0 to 0.1 replacement as for idle.
				if(cot_gas.getFastIdle().getCo()==0)
					cot_gas.getFastIdle().setCo(0.1);
				cot_gas.getFastIdle().setCo_min(getDoubleFromChildElement(co, "min"));
				cot_gas.getFastIdle().setCo_max(getDoubleFromChildElement(co, "max"));
				Element nox = getFirstElementByName(fastIdle, "nox");
				cot_gas.getFastIdle().setNox(getDoubleFromChildElement(nox, "value"));
				cot_gas.getFastIdle().setNox_min(getDoubleFromChildElement(nox, "min"));
				cot_gas.getFastIdle().setNox_max(getDoubleFromChildElement(nox, "max"));
				Element hc = getFirstElementByName(fastIdle, "hc");
				cot_gas.getFastIdle().setHc(getDoubleFromChildElement(hc, "value"));
				cot_gas.getFastIdle().setHc_min(getDoubleFromChildElement(hc, "min"));
				cot_gas.getFastIdle().setHc_max(getDoubleFromChildElement(hc, "max"));
				Element co2 = getFirstElementByName(measures, "co2");
				cot_gas.getFastIdle().setCo2(getDoubleFromChildElement(co2, "value"));
				cot_gas.getFastIdle().setCo2_min(getDoubleFromChildElement(co2, "min"));
				cot_gas.getFastIdle().setCo2_max(getDoubleFromChildElement(co2, "max"));
				Element o2 = getFirstElementByName(fastIdle, "o2");
				cot_gas.getFastIdle().setO2(getDoubleFromChildElement(o2, "value"));
				cot_gas.getFastIdle().setO2_min(getDoubleFromChildElement(o2, "min"));
				cot_gas.getFastIdle().setO2_max(getDoubleFromChildElement(o2, "max"));
				Element values = getFirstElementByName(fastIdle, "values");
				Element rpm = getFirstElementByName(values, "rpm");
				try
				{
					cot_gas.getFastIdle().setRpm(getDoubleFromChildElementErr(rpm, "value"));
					cot_gas.getFastIdle().setRpm_min(getDoubleFromChildElementErr(rpm, "min"));
					cot_gas.getFastIdle().setRpm_max(getDoubleFromChildElementErr(rpm, "max"));
				}
				catch(Exception e)
				{
					System.out.println("BRAK DANYCH O RPM");
				}				
			}
			else cot_gas.setFastIdle(null);

			// Gas results are uploaded and handed to setCotGas only when an idle or fast idle
			// block was found and nothing was sent yet.
			if(cot_gas.isExecuted() && !resultSend) {
				resultSend = true;
				Wyslanie_wynikow_na_serwer_GAS();
				setCotGas.accept(cot_gas);
			}
			//Parse acceleration data
			if(accelerations!=null&&accelerations.getTextContent().length()>10)
			{
				try {
					Element values = getFirstElementByName(accelerations, "values");
					Element basic = getFirstElementByName(values, "basic");
					// A missing values, basic or kAvg element throws, marking the OPA test for
					// repetition so no accelerations are read; unparseable text gives -1 and
					// parsing continues. A kAvg of exactly 0 is stored as 0.01.
					cot_opa.kAvg = getDoubleFromChildElementErr(basic, "kAvg");
					if(cot_opa.kAvg == 0) cot_opa.kAvg = 0.01;
				}catch (Exception e)
				{
					cot_opa.shouldBeRepeated = true;
				}
				cot_opa.wykonany = true;
				// Cleared first so parsing the same record again does not accumulate entries.
				cot_opa.Accelerations.clear();
				if(!cot_opa.shouldBeRepeated) {
					// Each acceleration element under accelerations becomes one entry; kMin and
					// kMax of 0 become 0.01, while missing NMin, NMax or riseTime stay 0.
					NodeList acceleration_list = accelerations.getElementsByTagName("acceleration");
					for (int i = 0; i < acceleration_list.getLength(); i++) {
						Acceleration acceleration = new Acceleration();
						Element acc = (Element) acceleration_list.item(i);
						acceleration.kMin = getDoubleFromChildElement(acc, "kMin");
						if (acceleration.kMin == 0) acceleration.kMin = 0.01;
						acceleration.kMax = getDoubleFromChildElement(acc, "kMax");
						if (acceleration.kMax == 0) acceleration.kMax = 0.01;
						acceleration.NMin = getDoubleFromChildElement(acc, "NMin");
						acceleration.NMax = getDoubleFromChildElement(acc, "NMax");
						acceleration.riseTime = getDoubleFromChildElement(acc, "riseTime");
						try {
							acceleration.rpmMin = getDoubleFromChildElementErr(acc, "rpmMin");
							acceleration.rpmMax = getDoubleFromChildElementErr(acc, "rpmMax");
						} catch (Exception e) {
							System.out.println("BRAK DANYCH O RPM");
						}
						cot_opa.Accelerations.add(acceleration);
					}
				}
			}
			// Text under 10 characters marks the OPA test as done but to be repeated; text of
			// exactly 10 characters sets neither flag.
			if(accelerations != null && accelerations.getTextContent().length() < 10)
			{
				cot_opa.wykonany = true;
				cot_opa.shouldBeRepeated = true;
			}
			// The OPA record is published whenever it is marked done, repeat or not, but uploaded
			// only when no repeat is needed and gas results were not already sent.
			if (cot_opa.wykonany)
			{
				if(!cot_opa.shouldBeRepeated && !resultSend) {
					resultSend = true;
					Wyslanie_wynikow_na_serwer_OPA();
				}
				setCotOpa.accept(cot_opa);
			}
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	// Returns the first descendant with the tag in document order, or null when there is none; a
	// null source throws NullPointerException.
	Element getFirstElementByName(Element source, String name)
	{
		NodeList nodes = source.getElementsByTagName(name);
		if(nodes.getLength() <= 0) return null;
		return (Element)nodes.item(0);
	}
	// Returns the node value of the element's first child, e.g. "1,5" for <min>1,5</min>; null
	// when the element or its first child is missing.
	String getStringFromChildElement(Element source, String name)
	{
		Element tmp = getFirstElementByName(source, name);
		if(tmp == null) return null;
		if(tmp.getFirstChild() == null) return null;
		return tmp.getFirstChild().getNodeValue();		
	}
	// Missing element or unparseable text gives 0, and a comma decimal separator is accepted, so
	// "1,5" becomes 1.5; the raw text is printed on each call.
	double getDoubleFromChildElement(Element source, String name)
	{
		String tmp = getStringFromChildElement(source, name);
		if(tmp == null) return 0;
		try {
            System.out.println(tmp);
            return Double.parseDouble(tmp.replace(",","."));
		}
		catch(NumberFormatException nfe)
		{
			return 0;
		}
	}
	// Returns -1 for text that does not parse. Text containing '#' loses its last two characters
	// first, so "85#C" gives 85; a missing element throws NullPointerException to the caller.
	int getTempFromChildElement(Element source, String name)
	{
		int result = -1;
		try {
			String tmp = getStringFromChildElement(source, name);
			if(tmp.contains("#"))
				result =Integer.parseInt(tmp.substring(0, tmp.length()-2));
			else
				result = Integer.parseInt(tmp);
		}
		catch(NumberFormatException nfe)
		{
			return -1;
		}
		return result;
	}
	// Used where absence must be detected: a missing element throws NullPointerException to the
	// caller, unparseable text returns -1, and commas are accepted as decimal separators.
	double getDoubleFromChildElementErr(Element source, String name)
	{
		try {
			String tmp = getStringFromChildElement(source, name);
			return Double.parseDouble(tmp.replace(",","."));
		}
		catch(NumberFormatException nfe)
		{
			return -1;
		}
	}
	// Both upload helpers do nothing when no vehicle is selected; otherwise the record is sent
	// under the vehicle's idBadania.
	void Wyslanie_wynikow_na_serwer_GAS() {
		if (processData.aktualnie_wybrany_pojazd == null)return;
		serverConnection.sendResultGas(processData.aktualnie_wybrany_pojazd.idBadania, cot_gas);
	}
	void Wyslanie_wynikow_na_serwer_OPA() {
		if (processData.aktualnie_wybrany_pojazd == null)return;
		serverConnection.sendResultOpa(processData.aktualnie_wybrany_pojazd.idBadania, cot_opa);
	}
	void Send_to_repetytor(){
	}
	// Within this class, After_test_no_result, Evaluation and Error have no outgoing transition,
	// and Ready_to_start is left only through a CLICK.
	public enum Stan_pomiaru
	{
		Inicjalizacja,
		Ready_to_start,//test can be started
		Waiting_for_results,//test in progress
		Ask_for_results,//test just completed
		Receiving_results,//waiting for HTTP answer to request for result
		After_test,//after test status
		/**
		 * Reached when Analiza_results_xml returns false.
		 */
		After_test_no_result,
		/**
		 * Reached from a failed start or from a lost REST connection while polling or receiving.
		 */
		Error,
		/**
		 * Shows pass or fail once the gas assessment is present.
		 */
		Evaluation
	}
}
