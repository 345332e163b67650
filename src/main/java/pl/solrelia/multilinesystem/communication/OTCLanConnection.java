/*
 * Acts as a server connection that works from queue files instead of a network server. Building it
 * installs a MobileFQAS queue on Logika. That queue's map callback turns each CIData record into a
 * VehicleInfoOTCLan and swaps the shared vehicle list in ProcessData, and a queue read starts at
 * once. setVehicleTaken picks a vehicle from that list by its id and seeds the report data and
 * process flags. sendResultST20 reads those flags to write a .V result file through the same
 * queue, and syncData sends a .SYNC request named after the speed device. Most other interface
 * calls do nothing here.
 */
package pl.solrelia.multilinesystem.communication;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.solrelia.commonTools.Cryptographic.PolynomialHashing;
import pl.solrelia.commonTools.OTCLan.CIData;
import pl.solrelia.commonTools.OTCLan.CIReader;
import pl.solrelia.commonTools.OTCLan.CorrectedClock;
import pl.solrelia.commonTools.OTCLan.SpeedControlDeviceInfo;
import pl.solrelia.commonTools.OTCLan.SpeedControlResultWriter;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.configurationData.StationConfiguration;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspection.VehicleInfoOTCLan;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.results.ResultHlt;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.common_tools.MobileFQAS;
import pl.solrelia.multilinesystem.common_values.LineDevice;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class OTCLanConnection implements ServerConnection {

    /**
     * Turns a plate into the idBadania of each queue vehicle, so a vehicle's id comes from its
     * plate rather than from a server.
     */
    PolynomialHashing hashing;

    public OTCLanConnection() {
        hashing = PolynomialHashing.getInstance();
        // Replaces whatever queue Logika held, so every later queue call from this class
        // (getCiQueue, save, syncData) goes to this MobileFQAS and its listener.
        Logika.getInstance().queue = new MobileFQAS(new MobileFQAS.OnReadCompleteListener() {
            @Override
            public void onReadComplete(String content) {
                System.out.println("Zawartość pliku: " + content);
            }

            @Override
            public void onReadError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onReadListFile(ArrayList<String> list) {
                System.out.println("Lista plików: " + list);
            }

            @Override
            public void onReadMapFile(Map<String, String> map) {
                // Each read rebuilds the whole list from the queue map, so vehicles no longer in
                // the map drop out of it.
                ArrayList<VehicleInfo> lista = new ArrayList<>();
                CIReader ciReader = new CIReader();
                // CIReader turns the raw map into CIData records; only the map's values are used,
                // so its keys play no part here.
                Map<String, CIData> collect = ciReader.processQueue(map);
                for (CIData ciData : collect.values()) {
                    VehicleInfoOTCLan vehicleInfoOTCLan = new VehicleInfoOTCLan();
                    vehicleInfoOTCLan.setNrRejestracyjny(ciData.getPlate());
                    // setVehicleTaken later finds this entry by comparing this id with the one it
                    // is given.
                    vehicleInfoOTCLan.setIdBadania(hashing.hash(ciData.getPlate()));
                    // Every queue vehicle gets type "M", whatever its record holds.
                    vehicleInfoOTCLan.setRodzajPojazdu("M");
                    vehicleInfoOTCLan.setMarka(ciData.getMake());
                    vehicleInfoOTCLan.setModel(ciData.getModel());
                    vehicleInfoOTCLan.setVehicleClassForSpeedControl(ciData.getVehicleClassForSpeedControl());
                    vehicleInfoOTCLan.setKategoriaPojazdu(ciData.getCategory());
                    // Mass is parsed from the gvrw text: null or "" gives 0.0, "3500" gives
                    // 3500.0. Text that is not a number makes Double.parseDouble throw, which ends
                    // the callback before the list is replaced.
                    vehicleInfoOTCLan.setDmc(ciData.getGvrw() != null && !ciData.getGvrw().isEmpty() ? Double.parseDouble(ciData.getGvrw()) : 0.0);
                    vehicleInfoOTCLan.setCorrect(ciData.isCorrect());
                    lista.add(vehicleInfoOTCLan);
                }

                // The new list replaces the old one whole: the vehicle list dialog may still be
                // copying the old one on the UI thread.
                StateContainer.getInstance().getProcessData().lista_pojazdow = lista;


            }
        });
        // Starts the first queue read as soon as the connection exists, with the listener just
        // installed.
        Logika.getInstance().queue.getCiQueue();
    }


    /**
     * Login and the other empty overrides in this class have no work to do for this connection and
     * return at once.
     */
    @Override
    public void login(String login, String pin, String phoneId, String phoneIp) {

    }

    @Override
    public void logoutUser(String user) {

    }

    @Override
    public void isConnected() {

    }

    @Override
    public void finish(int vehicleId) {

    }

    @Override
    public void leaveStage() {

    }

    @Override
    public void getProperties() {

    }

    @Override
    public void changeLine() {

    }

    @Override
    public void setConnectionAddress(String serverAddress) {

    }

    @Override
    public void userToken(String token) {

    }

    @Override
    public void getVehicleByIdBadania(int idBadania) {

    }

    @Override
    public void sendImage(String imageBase64, int checklistId, String description) {

    }

    @Override
    public void getChecklist(boolean readNewFromServer) {

    }

    @Override
    public void sendResultChecklist(int idBadania, ArrayList<ChecklistPozycja> checklistToSend) {

    }

    @Override
    public void updateOdometerInInspection(int vehicleId, int newOdometer) {

    }

    @Override
    public void sendResultRhRob(int idBadania, int nrOsi, double opory_L, double opory_P, double sila_L, double sila_P,
                                double roznica, boolean poslizg_L, boolean poslizg_P, double bms_nacisk_L, double bms_nacisk_P,
                                double bms_cisnienie_L, double bms_cisnienie_P, double waga_L, double waga_P) {

    }

    @Override
    public void sendResultRhPos(int idBadania, int nrOsi, double opory_L, double opory_P, double sila_L, double sila_P,
                                double roznica, boolean poslizg_L, boolean poslizg_P, double bms_nacisk_L, double bms_nacisk_P,
                                double bms_cisnienie_L, double bms_cisnienie_P, double waga_L, double waga_P) {

    }

    @Override
    public void sendResultRhAwa(int idBadania, int nrOsi, double opory_L, double opory_P, double sila_L, double sila_P,
                                double roznica, boolean poslizg_L, boolean poslizg_P, double bms_nacisk_L, double bms_nacisk_P,
                                double bms_cisnienie_L, double bms_cisnienie_P, double waga_L, double waga_P) {

    }

    @Override
    public void sendResultGas(int id_badania, Gasbox gasbox) {

    }

    @Override
    public void sendResultUnx(int idBadania, int idResult, double componentUnxResult) {

    }

    @Override
    public void sendResultTuz(int idBadania, int nrOsi, double wynik_L, double wynik_P, double stat_L, double stat_P,
                              double min_L, double min_P, double roznica) {

    }

    @Override
    public void sendResultHlt(ResultHlt result) {

    }

    @Override
    public void sendResultOpa(int vehicleId, CompletOfTestOpa resultAfterTestOpa) {

    }

    @Override
    public void sendResultST20(int vehicleId, boolean countRevs, double v1, double v2) {
        // Checks whether the plate in the report data still appears among the queue vehicles.
        // String.equals makes the match exact, so "AB 123" and "AB123" differ.
        boolean isInQueue = StateContainer.getInstance().getProcessData().lista_pojazdow.stream()
                .anyMatch((vk) -> vk.nrRejestracyjny.equals(KartaPojazdu.utacSpmReportData.getPlate()));
        System.out.println("isinqueue:" + isInQueue);

        // The .V file uses the compact ddMMyyyyHHmmss form, while the report fields use dd-MM-yyyy
        // HH:mm.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyyHHmmss");
        DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

        // The start time is the one stored in MobileUtils (setVehicleTaken stores it there); the
        // end time is read now from CorrectedClock.
        LocalDateTime startTestTime = MobileUtils.getInstance().getTestBeginTime();
        String TestStartAt = startTestTime.format(formatter2);

        // The report's start and end times are written before the queue check, so they are set
        // even when no file is produced.
        KartaPojazdu.utacSpmReportData.setTestStartAt(TestStartAt);

        LocalDateTime endTestTime = CorrectedClock.getInstance().getCurrentTime();
        String TestEndAt = endTestTime.format(formatter2);
        KartaPojazdu.utacSpmReportData.setTestEndAt(TestEndAt);

        // Without a matching queue vehicle, no .V file is written.
        if (!isInQueue) return;

        final SpeedControlDeviceInfo speedControlDeviceInfo;
        SpeedControlDeviceInfo tempSpeedControlDeviceInfo = MobileUtils.getInstance().getSpeedControlDeviceInfo();
        // A missing device info is replaced by an empty one so the file can still be generated.
        if (tempSpeedControlDeviceInfo == null) tempSpeedControlDeviceInfo = new SpeedControlDeviceInfo();
        speedControlDeviceInfo = tempSpeedControlDeviceInfo;
        String nrRejestracyjny = StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.nrRejestracyjny;
        speedControlDeviceInfo.setVehicleRegistrationNumber(nrRejestracyjny);
        speedControlDeviceInfo.setStartDateTimeOfTest(startTestTime.format(formatter));
        speedControlDeviceInfo.setEndDateTimeOfTest(endTestTime.format(formatter));


        ProcessData processData = StateContainer.getInstance().getProcessData();
        speedControlDeviceInfo.setVehicleRegistrationNumber(processData.aktualnie_wybrany_pojazd.nrRejestracyjny);
        // Picks the source code for the vehicle data. A queue vehicle gives "1" when unchanged and
        // "3" when changed, and "2" when it has no class, whatever the change flag says. A
        // non-queue vehicle gives "2" when changed and null when unchanged.
        if (processData.isVehicleFromQueue) {
            if (processData.vehicleDataChanged) {
                KartaPojazdu.speedTest.sourceOfVehicleInfo = "3";
            } else {
                KartaPojazdu.speedTest.sourceOfVehicleInfo = "1";
            }
            if (processData.vehicleClassNotSet) KartaPojazdu.speedTest.sourceOfVehicleInfo = "2";
        } else {
            if (processData.vehicleDataChanged) {
                KartaPojazdu.speedTest.sourceOfVehicleInfo = "2";
            } else {
                KartaPojazdu.speedTest.sourceOfVehicleInfo = null;
            }
        }
        // The cast needs the selected vehicle to be a VehicleInfoOTCLan; any other VehicleInfo
        // subtype throws ClassCastException.
        KartaPojazdu.speedTest.classOfVehicle = ((VehicleInfoOTCLan) processData.aktualnie_wybrany_pojazd).getVehicleClassForSpeedControl();
        SpeedControlResultWriter speedControlResultWriter = new SpeedControlResultWriter();
        String content = speedControlResultWriter.generateVFile(speedControlDeviceInfo, KartaPojazdu.speedTest);
        // Names the file from the plate with hyphens and spaces removed, so "AB-12 345" becomes
        // "AB12345.V", and saves it under "RES" through the queue.
        Logika.getInstance().queue.save("RES", nrRejestracyjny.replace("-", "").replace(" ", "") + ".V", content);

    }

    @Override
    public void sendResultSlm(int vehicleId, double v1, String v2) {

    }

    @Override
    public void startTestOnVehicle(int vehicleId, String plate, String line) {

    }

    @Override
    public void sendFingerprintStatus(int idBadania, String status, String unicalText) {

    }

    @Override
    public void endInspection(int id) {

    }

    @Override
    public boolean isDeviceBusy(String deviceName) {
        // No device is ever reported busy on this connection.
        return false;
    }

    @Override
    public boolean isDeviceBusy(String[] deviceNames) {
        return false;
    }

    @Override
    public void getBusyDevices() {

    }

    @Override
    public void takeDevice(String device) {

    }

    @Override
    public void getLinieConfigFile(boolean show_message) {
        // Builds the line configuration from the local database rather than a file; the saved line
        // id (default "-") selects which devices are loaded.
        String line = ContextsHandle.getInstance().pref.getString("Current_selected_line", "-");
        List<LineDevice> list = Logika.getInstance().databaseAdapter.getAllDevicesFromLine(line);
        ArrayList<Device> listDevice = new ArrayList<>();
        // Each stored LineDevice is copied field by field into a Device for the line.
        list.forEach(device -> listDevice.add(new Device(device.type, device.ipAddress, device.repIp, device.protocol, device.parameters)));
        Line line1 = new Line(line);
        line1.listDevices = listDevice;
        StationConfiguration stationConfiguration = new StationConfiguration();
        // The station holds just this one line. List.of gives an unmodifiable list, so it is
        // copied into an ArrayList that callers can change.
        stationConfiguration.lines = new ArrayList<>(List.of(line1));
        LineConfigurationManager.getInstance().setStationConfiguration(stationConfiguration);
        // The current line is set to the object just built, so it is the same instance as the
        // station's only line.
        LineConfigurationManager.getInstance().currentLineConfiguration = line1;
    }

    @Override
    public void getAllPending() {
        // Re-reads the CI queue; when the map callback runs, the vehicle list in ProcessData is
        // replaced.
        Logika.getInstance().queue.getCiQueue();
    }

    @Override
    public void setVehicleTaken(int id, String plate) {
        // Starts with a blank vehicle, so an id that is absent from the list still yields an
        // object, carrying only that id once it is set below.
        VehicleInfoOTCLan vehicleInfoOTCLan1 = new VehicleInfoOTCLan();
        for (VehicleInfo vehicleInfo : StateContainer.getInstance().getProcessData().lista_pojazdow) {
            // The first list entry whose idBadania equals id wins. The cast requires list entries
            // to be VehicleInfoOTCLan, as the queue callback builds them.
            if (id == vehicleInfo.idBadania) {
                vehicleInfoOTCLan1 = (VehicleInfoOTCLan) vehicleInfo;
                break;
            }
        }
        vehicleInfoOTCLan1.setIdBadania(id);
        // Marks the chosen vehicle as carrying new data, then resets the report: the plate is
        // copied, the class is copied or set to "Not Set Yet", and the test result is cleared.
        vehicleInfoOTCLan1.setNewData(true);
        KartaPojazdu.utacSpmReportData.setPlate(vehicleInfoOTCLan1.nrRejestracyjny);
        if (vehicleInfoOTCLan1.getVehicleClassForSpeedControl() != null)
            KartaPojazdu.utacSpmReportData.setVehicleClass(vehicleInfoOTCLan1.getVehicleClassForSpeedControl());
        else
            KartaPojazdu.utacSpmReportData.setVehicleClass("Not Set Yet");
        KartaPojazdu.utacSpmReportData.setTestResult("");
        // Resets the flags sendResultST20 reads: the data is not changed yet and the vehicle comes
        // from the queue.
        StateContainer.getInstance().getProcessData().vehicleDataChanged = false;
        StateContainer.getInstance().getProcessData().isVehicleFromQueue = true;
        StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd = vehicleInfoOTCLan1;
        // Records the test start from CorrectedClock; sendResultST20 uses it as the start time.
        MobileUtils.getInstance().setTestBeginTime(CorrectedClock.getInstance().getCurrentTime());
        // Must run after the class is copied above. The class is "Not Set Yet" when the vehicle
        // has none.
        StateContainer.getInstance().getProcessData().vehicleClassNotSet = KartaPojazdu.utacSpmReportData.getVehicleClass().equals("Not Set Yet");
    }

    @Override
    public void syncData(Runnable runnable) {
        String nrRejestracyjny = StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.nrRejestracyjny;
        SpeedControlDeviceInfo tempSpeedControlDeviceInfo = MobileUtils.getInstance().getSpeedControlDeviceInfo();
        // Builds the sync name from brand, model type and serial, with spaces dropped and slashes
        // removed from the serial. For example, "Ab Cd", "X 1" and "12/3" give "AbCd_X1_123.SYNC".
        // The device info and its three strings must be set before this call.
        String filename = tempSpeedControlDeviceInfo.getEquipmentBrand().replace(" ", "") +
                "_" + tempSpeedControlDeviceInfo.getEquipmentModelType().replace(" ", "") +
                "_" + tempSpeedControlDeviceInfo.getSpeedControlDeviceSerialNumber().replace("/", "").replace(" ", "") + ".SYNC";
        // Hands the file name and the runnable to the queue, which decides when the runnable runs.
        Logika.getInstance().queue.syncData(filename, runnable);
    }
}
