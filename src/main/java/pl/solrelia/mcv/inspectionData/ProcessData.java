/*
 * Holds the current session: the selected vehicle and device, the logged-in user, a vehicle list
 * and several status flags.
 */
package pl.solrelia.mcv.inspectionData;

import java.util.ArrayList;

import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.security.LogedUser;

public class ProcessData {
    /**
     * Only these two fields are volatile, so only their writes are guaranteed visible to other
     * threads without further locking.
     */
    public volatile boolean isDemoVersion = false;
    public volatile String demoIp = null;
    public VehicleInfo aktualnie_wybrany_pojazd = null; // aktualnie wybrany pojazd
    public Device curr_device = null;
    public LogedUser loged_user = new LogedUser(); // zalogowany użytkownik
    public int rodz_aktualnego_hamulca = 0;
    public ArrayList<VehicleInfo> lista_pojazdow = new ArrayList<VehicleInfo>(); // lista pojazdów
    public boolean isVehicleFromQueue = false;
    public boolean vehicleDataChanged = false;
    public boolean vehicleClassNotSet = false;
}
