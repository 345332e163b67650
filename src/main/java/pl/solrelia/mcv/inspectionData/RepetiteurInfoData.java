package pl.solrelia.mcv.inspectionData;

import org.json.JSONObject;

public class RepetiteurInfoData {
	public String ipRepetytora = "";
	public String komunikat = "";
	// 0xFFFF0000 (red)
	public int komunikatKolor = -65536;

	public void setKomunikat(String komunikat, int komunikatKolor){
		this.komunikat = komunikat;
		this.komunikatKolor = komunikatKolor;
	}

	public String getMessage(){
		// komunikat is inserted as an escaped JSON string. Example output: "msgTxt":"Ok","msgColor":-65536,
		// with the colour as a signed int.
		return "\"msgTxt\":" + JSONObject.quote(String.valueOf(komunikat)) + ",\"msgColor\":" + komunikatKolor;
	}

	public String getMessageAsJSON(){
		// Wraps that fragment into a full object of the form {"msg":{...}}.
		return "{\"msg\":{"+getMessage()+"}}";
	}
}
