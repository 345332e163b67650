package pl.solrelia.mcv.inspectionData;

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
		// komunikat is inserted without escaping. Example output: "msgTxt":"Ok","msgColor":-65536,
		// with the colour as a signed int.
		return "\"msgTxt\":\"" + komunikat + "\",\"msgColor\":" + komunikatKolor;
	}

	public String getMessageAsJSON(){
		// Wraps that fragment into a full object of the form {"msg":{...}}.
		return "{\"msg\":{"+getMessage()+"}}";
	}
}
