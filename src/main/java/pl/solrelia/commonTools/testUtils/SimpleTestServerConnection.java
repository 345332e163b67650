/*
 * Stands in for a ServerConnection in tests. Most methods do nothing, isDeviceBusy always reports
 * false, and syncData runs its task at once on the calling thread. Only sendResultRhRob keeps
 * data: it copies its arguments into fields that the getters expose, so a test can run the code
 * under test and then check what was sent. Each call replaces all earlier values, and before any
 * call the getters return 0 or false.
 */
package pl.solrelia.commonTools.testUtils;

import java.util.ArrayList;

import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.mcv.results.ResultHlt;

public class SimpleTestServerConnection implements ServerConnection{
    /**
     * These fields hold the arguments of the latest sendResultRhRob call. Several names differ
     * from the parameter names that fill them.
     */
    private int inspectionId;
    private int axleNumber;
    /**
     * Filled from elementNacisk1, while opory_P is filled from elementNacisk2.
     */
    private double opory_L;
    private double opory_P;
    /**
     * silaKoncowaL is filled from clientsForcePositionL, and silaKoncowaP from
     * clientForcePositionP.
     */
    private double silaKoncowaL;
    private double silaKoncowaP;
    /**
     * Filled from clientForceTotalPosition.
     */
    private double difference;
    private boolean poslizgL;
    private boolean poslizgP;
    /**
     * These six report fields share the names of their sendResultRhRob parameters and are copied
     * one to one.
     */
    private double bms_nacisk_raport_L;
    private double bms_nacisk_raport_P;
    private double bms_cisnienie_raport_L;
    private double bms_cisnienie_raport_P;
    private double waga_raport_L;
    private double waga_raport_P;

    public int getInspectionId() {
        return inspectionId;
    }

    public int getAxleNumber() {
        return axleNumber;
    }

    public double getOpory_L() {
        return opory_L;
    }

    public double getOpory_P() {
        return opory_P;
    }

    public double getSilaKoncowaL() {
        return silaKoncowaL;
    }

    public double getSilaKoncowaP() {
        return silaKoncowaP;
    }

    public double getDifference() {
        return difference;
    }

    public boolean isPoslizgL() {
        return poslizgL;
    }

    public boolean isPoslizgP() {
        return poslizgP;
    }

    public double getBms_nacisk_raport_L() {
        return bms_nacisk_raport_L;
    }

    public double getBms_nacisk_raport_P() {
        return bms_nacisk_raport_P;
    }

    public double getBms_cisnienie_raport_L() {
        return bms_cisnienie_raport_L;
    }

    public double getBms_cisnienie_raport_P() {
        return bms_cisnienie_raport_P;
    }

    public double getWaga_raport_L() {
        return waga_raport_L;
    }

    public double getWaga_raport_P() {
        return waga_raport_P;
    }

    /**
     * The void methods in this class, apart from sendResultRhRob and syncData, have empty bodies.
     * Calling them records nothing and triggers no callback, so a test that depends on their
     * effects observes nothing.
     */
    @Override
    public void changeLine() {

    }

    @Override
    public void endInspection(int inspectionId) {

    }

    @Override
    public void finish(int inspectionId) {

    }

    @Override
    public void getAllPending() {

    }

    @Override
    public void getBusyDevices() {

    }

    @Override
    public void getChecklist(boolean onLoadCheckList) {

    }

    @Override
    public void getLinieConfigFile(boolean reloadIt) {

    }

    @Override
    public void getProperties() {

    }

    @Override
    public void getVehicleByIdBadania(int idBadania) {

    }

    @Override
    public void isConnected() {

    }

    /**
     * Both overloads return false, so code that checks before taking a device proceeds as if every
     * device were free.
     */
    @Override
    public boolean isDeviceBusy(String deviceName) {
        return false;
    }

    @Override
    public boolean isDeviceBusy(String[] deviceNameSplit) {
        return false;
    }

    @Override
    public void leaveStage() {

    }

    @Override
    public void login(String login, String password, String deviceId, String version) {

    }

    @Override
    public void logoutUser(String deviceId) {

    }

    @Override
    public void sendFingerprintStatus(int inspectionId, String lastLoadedStatus, String deviceId) {

    }

    @Override
    public void sendImage(String image, int inspectionId, String side) {

    }

    @Override
    public void sendResultChecklist(int inspectionId, ArrayList<ChecklistPozycja> checkList) {

    }

    @Override
    public void sendResultGas(int inspectionId, Gasbox gaskoWyniki) {

    }

    @Override
    public void sendResultHlt(ResultHlt hlt1) {

    }

    @Override
    public void sendResultOpa(int inspectionId, CompletOfTestOpa completOfTestOpa) {

    }

    /**
     * sendResultRhAwa and sendResultRhPos take the same arguments as sendResultRhRob but store
     * nothing. After calling them, the getters still show the last RhRob values.
     */
    @Override
    public void sendResultRhAwa(int inspectionId, int axleNumberRead, double elementNacisk1, double elementNacisk2, double clientsForcePositionL, double clientForcePositionP, double clientForceTotalPosition, boolean l, boolean p, double elementNacisk11, double elementNacisk22, double preasureRegulator1, double preasureRegulator2, double elementNacisk111, double elementNacisk222) {

    }

    @Override
    public void sendResultRhPos(int inspectionId, int axleNumberRead, double elementNacisk1, double elementNacisk2, double clientsForcePositionL, double clientForcePositionP, double clientForceTotalPosition, boolean l, boolean p, double elementNacisk11, double elementNacisk22, double preasureRegulator1, double preasureRegulator2, double elementNacisk111, double elementNacisk222) {

    }

    @Override
    public void sendResultRhRob(int inspectionId, int axleNumberRead, double elementNacisk1, double elementNacisk2, double clientsForcePositionL, double clientForcePositionP, double clientForceTotalPosition, boolean poslizgL, boolean poslizgP, double bms_nacisk_raport_L, double bms_nacisk_raport_P, double bms_cisnienie_raport_L, double bms_cisnienie_raport_P, double waga_raport_L, double waga_raport_P) {
        // For example, a call with axleNumberRead 2 and elementNacisk1 150.0 makes getAxleNumber
        // return 2 and getOpory_L return 150.0 until the next call.
        this.inspectionId = inspectionId;
        this. axleNumber = axleNumberRead;
        this. opory_L = elementNacisk1;
        this.opory_P = elementNacisk2;
        this.silaKoncowaL = clientsForcePositionL;
        this.silaKoncowaP = clientForcePositionP;
        this. difference = clientForceTotalPosition;
        this.poslizgL = poslizgL;
        this.poslizgP = poslizgP;
        this.bms_nacisk_raport_L = bms_nacisk_raport_L;
        this.bms_nacisk_raport_P = bms_nacisk_raport_P;
        this.bms_cisnienie_raport_L = bms_cisnienie_raport_L;
        this.bms_cisnienie_raport_P = bms_cisnienie_raport_P;
        this.waga_raport_L = waga_raport_L;
        this.waga_raport_P = waga_raport_P;
    }

    @Override
    public void sendResultST20(int inspectionId, boolean recordOk, double speedO, double speedS) {

    }

    @Override
    public void sendResultSlm(int inspectionId, double sideSlipL, String sideSlipColorL) {

    }

    @Override
    public void sendResultTuz(int inspectionId, int axleNumberRead, double elementNacisk1, double elementNacisk2, double clientsForcePositionL, double clientForcePositionP, double clientForceTotalPosition, double clientForceTotalPosition1, double clientForceTotalPosition2) {

    }

    @Override
    public void sendResultUnx(int inspectionId, int axleNumberRead, double someNumber) {

    }

    @Override
    public void setConnectionAddress(String newAddress) {

    }

    @Override
    public void setVehicleTaken(int idBadania, String deviceId) {

    }

    @Override
    public void startTestOnVehicle(int idBadania, String deviceId, String typeTest) {

    }

    @Override
    public void takeDevice(String deviceName) {

    }

    @Override
    public void updateOdometerInInspection(int inspectionId, int odometerReading) {

    }

    @Override
    public void userToken(String token) {

    }

    @Override
    public void syncData(Runnable runnable) {
        // The task runs synchronously, so its work is finished when syncData returns, and any
        // exception it throws reaches the caller directly.
        runnable.run();
    }
}
