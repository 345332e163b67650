/*
 * Keeps one shared set of checklists, one per line, plus the item list currently shown in the
 * RecyclerView. loadChecklistLines rebuilds listaLinii from a map of line name to raw item data.
 * setChecklistByLineName then points lista_kontrolna at one line's list. Both lists are public
 * fields that callers read directly after these calls.
 */
package pl.solrelia.multilinesystem.common_tools;

import android.util.Log;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import pl.solrelia.mcv.configurationData.ChecklistLinia;
import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.inspectionData.ChecklistPozycjaData;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class ChecklistManager {
    private static volatile ChecklistManager instance;
    public ArrayList<ChecklistLinia> listaLinii = new ArrayList<ChecklistLinia>(); // Lista całego zbioru linie->pozycje
    public ArrayList<ChecklistPozycja> lista_kontrolna = new ArrayList<>(); // Lista pozycji do wyświetlenia w RV

    /**
     * Double-checked locking: the volatile field lets a thread that sees a non-null instance
     * outside the lock also see it fully built.
     */
    public static ChecklistManager getInstance() {
        if (instance == null) {
            synchronized (ChecklistManager.class) {
                if (instance == null) {
                    instance = new ChecklistManager();
                }
            }
        }
        return instance;
    }

    public void loadChecklistLines(Map<String, ArrayList<ChecklistPozycjaData>> lines) {
        // Clearing first makes each load a full replacement, and line order follows the map's key
        // iteration order.
        listaLinii.clear();
        for (String key : lines.keySet()) {
            ChecklistLinia linia = new ChecklistLinia();
            linia.nazwaLinii = key;
            linia.listaKontrolna = checklistPozycjaDataToChecklistPozycja(lines.get(key));
            listaLinii.add(linia);
        }
    }

    /**
     * Overwrites mls_szx_checklist.xml with the given bytes. The finally block closes the stream
     * even when the write fails, and any failure is only logged, so the caller gets no signal.
     */
    public static void saveChecklist(byte[] rawdata) {
        try {
            String path1 = ContextsHandle.getInstance().Files_dir.getPath() + "/mls_szx_checklist.xml";
            FileOutputStream fileOutputStream = new FileOutputStream(path1);
            try {
                fileOutputStream.write(rawdata);
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Log.e("Zapis pliku", "mls_szx_checklist.xml");
            e.printStackTrace();
        }
    }

    public ArrayList<ChecklistPozycja> checklistPozycjaDataToChecklistPozycja(ArrayList<ChecklistPozycjaData> listaRozmiarow) {
        ArrayList<ChecklistPozycja> listaOut = new ArrayList<>();
        for (ChecklistPozycjaData rozmiar : listaRozmiarow) {
            // Each item keeps its id, description and visibility flag, and every item gets the
            // same help icon.
            ChecklistPozycja nowaPozycja = new ChecklistPozycja(
                    rozmiar.getId(),
                    rozmiar.getOpis(),
                    rozmiar.widoczny,
                    R.drawable.icon_help);
            listaOut.add(nowaPozycja);
        }
        return listaOut;
    }

    /**
     * Scans the lines in order, and each non-matching line before the match resets the selection
     * to a new empty list. A match shares that line's list rather than copying it, so no match
     * leaves an empty list, and an empty listaLinii leaves the previous selection in place.
     */
    public void setChecklistByLineName(String nazwaLinii) {
        for (ChecklistLinia linia : listaLinii) {
            if (linia.nazwaLinii.equals(nazwaLinii)) {
                lista_kontrolna = linia.listaKontrolna;
                break;
            } else {
                lista_kontrolna = new ArrayList<>();
            }
        }
    }
}
