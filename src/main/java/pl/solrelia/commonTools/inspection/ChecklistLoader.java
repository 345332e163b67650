/*
 * Parses checklist XML text into a map from line name to that line's list of checklist items. load
 * replaces the map and then Read_file walks the root element's direct children in document order.
 * A Line_names element sets the current line names, and each later punkt element adds one new item
 * to the list of every current line. An empty name is always kept first, so the "" key collects
 * every item, including punkt elements that come before any Line_names. If parsing fails, the
 * stack trace is printed and the map keeps whatever was filled in before the failure.
 */
package pl.solrelia.commonTools.inspection;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.solrelia.mcv.inspectionData.ChecklistPozycjaData;

public class ChecklistLoader {

    /**
     * Public and replaced by each load call, so a reference taken before a load keeps pointing at
     * the old map.
     */
    public Map<String,ArrayList<ChecklistPozycjaData>> listaLinii = new HashMap<String,ArrayList<ChecklistPozycjaData>>();

    /**
     * Never returns null: an unseen line name first gets an empty list stored under it, and that
     * same list is returned.
     */
    public ArrayList<ChecklistPozycjaData> getlistaDlaLinii(String linia) {
        if (!listaLinii.keySet().contains(linia)) {
            listaLinii.put(linia, new ArrayList<ChecklistPozycjaData>());
        }
        return listaLinii.get(linia);
    }
    /**
     * The argument is the XML text itself. It is wrapped in a StringReader and is not opened as a
     * file path.
     */
    public Map<String,ArrayList<ChecklistPozycjaData>> load(String file) {
        listaLinii = new HashMap<String,ArrayList<ChecklistPozycjaData>>();
        Read_file(file);
        return listaLinii;
    }

    void Read_file(String xml) {
        ArrayList<String> Linie = new ArrayList<>();
        Linie.clear();
        // The empty name sits at index 0, so every punkt item is also stored under the "" key.
        Linie.add("");
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // external entities are not needed in the checklist
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            Document doc = builder.parse(is);

            // Expects the root element to be the document's first child node.
            Node rootNode = doc.getFirstChild();
            NodeList nl = rootNode.getChildNodes();
            // Only direct children of the root are examined, so a punkt nested deeper is not read
            // here.
            for (int i = 0; i < nl.getLength(); i++) {
                Node nNode = nl.item(i);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) nNode;
                    String nodeName = e.getNodeName();

                    if (nodeName.equals("Line_names")) {
                        // A later Line_names replaces the earlier set. Each punkt goes to the
                        // names declared most recently before it.
                        Linie.clear();
                        Linie.add("");
                        // getElementsByTagName matches Line elements at any depth below
                        // Line_names, not only direct children.
                        NodeList nls = e.getElementsByTagName("Line");
                        for (int j = 0; j < nls.getLength(); j++) {
                            Node nLn = nls.item(j);
                            if (nLn.getNodeType() == Node.ELEMENT_NODE)
                                Linie.add(((Element) nLn).getTextContent());
                        }

                    } else if (nodeName.equals("punkt")) {

                        // A separate object is built for each line. With lines "A" and "B", one
                        // punkt creates three items, stored under "", "A" and "B".
                        for (int j = 0; j < Linie.size(); j++) {
                            ArrayList<ChecklistPozycjaData> Lista = getlistaDlaLinii(Linie.get(j));

                            ChecklistPozycjaData czl_data = new ChecklistPozycjaData();
                            // A missing or non-numeric id throws NumberFormatException. The outer
                            // catch then ends parsing, and the items added so far stay in the map.
                            czl_data.id = Integer.parseInt(e.getAttribute("id"));
                            czl_data.opis = e.getAttribute("nazwa");
                            // This is a case-sensitive substring test, so "true" counts but "TRUE"
                            // does not.
                            boolean isDost = e.getAttribute("dostepny").contains("true");
                            czl_data.widoczny = isDost;
                            Lista.add(czl_data);
                        }
                    }

                }
            }

        } catch (Exception e) {
            // The exception is not rethrown, so load still returns the partly filled map.
            e.printStackTrace();
        }
    }
}
