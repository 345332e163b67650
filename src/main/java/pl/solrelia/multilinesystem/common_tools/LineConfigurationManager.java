/*
 * Holds the station configuration as a singleton and fills it from an XML file. Each linia element
 * becomes a Line named by its id attribute, and each urzadzenie element inside it becomes a Device
 * on that line. GetLineByName looks up a line in the loaded list. setStationConfiguration swaps
 * the whole object, and a later readStructureFromFile clears and refills whichever object is
 * current.
 */
package pl.solrelia.multilinesystem.common_tools;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.configurationData.StationConfiguration;
import pl.solrelia.mcv.inspectionData.Device;

public class LineConfigurationManager {
    private static volatile LineConfigurationManager instance;
    public Line currentLineConfiguration = new Line();
    public StationConfiguration stationConfiguration = new StationConfiguration();

    /**
     * Private, so instances come only from getInstance. It replaces the StationConfiguration
     * already created by the field initializer.
     */
    private LineConfigurationManager() {
        stationConfiguration = new StationConfiguration();
    }

    public void setStationConfiguration(StationConfiguration stationConfiguration) {
        this.stationConfiguration = stationConfiguration;
    }

    public static LineConfigurationManager getInstance() {
        if (instance == null) {
            synchronized (LineConfigurationManager.class) {
                if (instance == null) {
                    instance = new LineConfigurationManager();
                }
            }
        }
        return instance;
    }

    public void readStructureFromFile(String pathFileName) {
        File XML_file = new File(pathFileName);
        // Lines are cleared before parsing, so a parse error leaves the list empty or holding only
        // the lines read before the failure. The exception is logged as a warning, and the success
        // message below is logged either way.
        stationConfiguration.lines.clear();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            org.w3c.dom.Document doc = dBuilder.parse(XML_file);
            NodeList liniaList = doc.getElementsByTagName("linia");
            for (int i = 0; i < liniaList.getLength(); i++) {
                Element linia = (Element) liniaList.item(i);
                String nazwa = linia.getAttribute("id");

                Line liniaProdukcyjna = new Line(nazwa);
                stationConfiguration.lines.add(liniaProdukcyjna);

                // Finds urzadzenie elements at any depth under the line, not only its direct
                // children.
                NodeList urzadzeniaList = linia.getElementsByTagName("urzadzenie");
                for (int j = 0; j < urzadzeniaList.getLength(); j++) {
                    Element urzadzenie = (Element) urzadzeniaList.item(j);

                    // getAttribute returns an empty string, not null, for a missing attribute.
                    String typ = urzadzenie.getAttribute("typ");
                    String ip = urzadzenie.getAttribute("ip");
                    String ip_repetytor = urzadzenie.getAttribute("ip_repetytor");
                    String protokol = urzadzenie.getAttribute("protokol");
                    String param = urzadzenie.getAttribute("param");

                    Device device = new Device(typ, ip, ip_repetytor, protokol, param);
                    liniaProdukcyjna.listDevices.add(device);
                }
            }
        } catch (Exception e) {
            Log.w("Parse XML", "Komunikat: " + e.toString());
        }
        Log.i("Parse XML", "Odczytano mls_settings.xml");
    }

    /**
     * Linear search that returns the first line whose idLine equals liniaId, or null if none does.
     */
    public Line GetLineByName(String liniaId) {
        for (int i = 0; i < this.stationConfiguration.lines.size(); i++) {
            if (this.stationConfiguration.lines.get(i).idLine.equals(liniaId)) {
                return this.stationConfiguration.lines.get(i);
            }
        }
        return null;
    }
}
