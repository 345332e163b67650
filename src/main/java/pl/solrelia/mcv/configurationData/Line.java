package pl.solrelia.mcv.configurationData;

import java.util.ArrayList;

import pl.solrelia.mcv.inspectionData.Device;

/**
 * class containing list of available devices
 * @see #listDevices
 *
 */
public class Line {
	/**
	 * This defaults to the string "0" when the no-argument constructor is used.
	 */
	public String idLine = "0";
	
	/**
	 * list of available devices connected to line
	 */
	public ArrayList<Device> listDevices = new ArrayList<Device>();

	public Line() {
		listDevices.clear();
	}

	public Line(String id_line) {
		this.idLine = id_line;
		listDevices.clear();
	}
	
	/**
	 * checks if device with type "deviceType" is connected to this line
	 * 
	 * @param deviceType
	 * @return true if device available
	 */
	public boolean isDeviceAvailable(String deviceType) {
		for (int i = 0; i < listDevices.size(); i++) {
			if (listDevices.get(i).Type.equals(deviceType))
				return true;
		}

		return false;
	}

	/**
	 * checks if any of available devices from deviceTypes
	 * are connected to this line
	 * 
	 * @param deviceTypes - array of "type" for multiple check
	 * @return true if any of *deviceType* are present
	 */
	public boolean isDeviceAvailable(String[] deviceTypes) {
		for (int i = 0; i < deviceTypes.length; i++) {
			if (isDeviceAvailable(deviceTypes[i]))
				return true;
		}

		return false;
	}

	/**
	 * returns Device with type == deviceType
	 * 
	 * @param deviceType
	 * @return null if device not available, otherwise requested device
	 */
	public Device getDeviceByType(String deviceType) {
		for (int i = 0; i < listDevices.size(); i++) {
			if (listDevices.get(i).Type.equals(deviceType))
				return listDevices.get(i);
		}

		return null;
	}

	/**
	 * returns instance of Device with type from deviceTypes
	 * 
	 * @param deviceTypes
	 * @return null if no device available from deviceTypes
	 */
	public Device getDeviceByType(String[] deviceTypes) {
		for (int i = 0; i < deviceTypes.length; i++) {
			if (getDeviceByType(deviceTypes[i]) != null)
				return getDeviceByType(deviceTypes[i]);
		}

		return null;
	}

	/**
	 * get device by index
	 * 
	 * @param devIndex
	 */
	public Device getDeviceByIndex(int devIndex) {
		// Only an index at or past the size gives null here.
		if (devIndex >= listDevices.size())
			return null;

		return listDevices.get(devIndex);
	}
	
	public int getNumDevices() {
		// The list is public and can be replaced, so -1 signals that it was set to null.
		return listDevices == null ? -1 : listDevices.size();
	}

}
