/*
 * Writes the TUZ samples held in listaTUZ to a timestamped .xls report in the MultiSystem folder
 * on external storage, one row per sample under two header rows. GenerowanieExcelTUZ opens the
 * workbook, then calls createLabel and createContent in that order, because createLabel builds the
 * shared cell formats that the cell helpers read. TEST fills the list with 100 fixed sample points
 * and writes them. On any failure the message is logged and the partial file is deleted.
 */
package pl.solrelia.multilinesystem;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.CellFormat;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import pl.solrelia.mcv.inspectionData.TUZ_point;

public class Diagnostyka {

    /**
     * Rows are written in list order, and the first element's time is the zero point for the time
     * column.
     */
    public ArrayList<TUZ_point> listaTUZ = new ArrayList<TUZ_point>();


    /**
     * Replaces the list contents with 100 points that share fixed values; points made within the
     * same millisecond get the same time, so many time cells can read 0.
     */
    public void TEST()
    {
        listaTUZ.clear();

        for (int i=0; i<100; i++) {
            TUZ_point tuz_point = new TUZ_point();

            tuz_point.time = System.currentTimeMillis();
            tuz_point.state = "Wartości testowe";

            tuz_point.weight_L = 10.0;
            tuz_point.weight_P = 20.0;

            tuz_point.weight_L_min = 30.0;
            tuz_point.weight_P_min = 40.0;

            tuz_point.weight_L_max = 50.0;
            tuz_point.weight_P_max = 60.0;

            listaTUZ.add(tuz_point);
        }


        GenerowanieExcelTUZ();
    }


    public void GenerowanieExcelTUZ() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd HH_mm_ss");

        // The report path is the MultiSystem folder plus a name stamped with the local date and
        // time to the second.
        File directory_raport =new File(Environment.getExternalStorageDirectory()+"/MultiSystem");
        File PlikExcel= new File(directory_raport.getPath()+"/raport_TUZ_"+sdf.format(cal.getTime())+".xls") ;

        if(!directory_raport.exists())
        {
            // mkdir creates only the last folder level, and its result is not checked.
            directory_raport.mkdir();
        }

        try
        {
            WorkbookSettings wbSettings = new WorkbookSettings();
            wbSettings.setLocale(new Locale("pl", "PL"));
            wbSettings.setEncoding("UTF-8");


            WritableWorkbook workbook = Workbook.createWorkbook(PlikExcel, wbSettings);
            // close runs in finally so the workbook is released even when cell writing throws; the
            // exception still reaches the outer catch.
            try {
            workbook.createSheet("Przebieg badania TUZ", 0);
            WritableSheet excelSheet1 = workbook.getSheet(0);
            // Freezes the two header rows (captions and units) so they stay visible above the
            // data, which starts at row index 2.
            excelSheet1.getSettings().setVerticalFreeze(2); // ZAMRAŻANIE WIERSZA
            createLabel(excelSheet1);
            // createLabel has to run first, because it assigns the formats that addNumber and
            // addLabel use here.
            createContent(excelSheet1);
            workbook.write();
            } finally {
            workbook.close();
            }


            Log.i("Diagnostyka", "Udany zapis pliku "+PlikExcel+".");
        }
        catch(Exception e)
        {
            Log.w("Diagnostyka", "Nieudany zapis do pliku "+PlikExcel+".");
            // Removes the partly written file so that a failed run leaves no broken report behind.
            PlikExcel.delete();
            e.printStackTrace();
        }

    }



    /**
     * Cell formats shared by the helpers; they are null until createLabel assigns them.
     */
    private WritableCellFormat times;
    private WritableCellFormat timesBold;
    private WritableCellFormat jednostki;

    private void createLabel(WritableSheet sheet)
            throws WriteException {
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        times = new WritableCellFormat(times10pt);
        times.setWrap(true);
        jednostki = new WritableCellFormat(times10pt);
        jednostki.setAlignment(Alignment.CENTRE );
        WritableFont times10ptBold = new WritableFont(WritableFont.TIMES, 10,
                WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE);
        timesBold = new WritableCellFormat(times10ptBold);
        timesBold.setWrap(true);
        CellView cv = new CellView();
        cv.setFormat(times);
        cv.setFormat(timesBold);
        cv.setAutosize(true);
        // Column widths: column 1 holds the state text and is wider than the numeric columns.
        sheet.setColumnView(0, 12);
        sheet.setColumnView(1, 25);
        sheet.setColumnView(2, 12);
        sheet.setColumnView(3, 12);
        sheet.setColumnView(4, 12);
        sheet.setColumnView(5, 12);
        sheet.setColumnView(6, 12);
        sheet.setColumnView(7, 12);

        addCaption(sheet, 0, 0,         "Czas");
        addCaption(sheet, 1, 0,         "Stan");
        addCaption(sheet, 2, 0,         "Nacisk L");
        addCaption(sheet, 3, 0,         "Nacisk P");
        addCaption(sheet, 4, 0,         "Nacisk L min");
        addCaption(sheet, 5, 0,         "Nacisk P min");
        addCaption(sheet, 6, 0,         "Nacisk L max");
        addCaption(sheet, 7, 0,         "Nacisk P max");

        addCaption_center(sheet, 0, 1,  "[ms]");
        addCaption_center(sheet, 1, 1,  "[-]");
        addCaption_center(sheet, 2, 1,  "[kN]");
        addCaption_center(sheet, 3, 1,  "[kN]");
        addCaption_center(sheet, 4, 1,  "[kN]");
        addCaption_center(sheet, 5, 1,  "[kN]");
        addCaption_center(sheet, 6, 1,  "[kN]");
        addCaption_center(sheet, 7, 1,  "[kN]");

    }


    private void createContent(WritableSheet sheet) throws WriteException, RowsExceededException {

        WritableFont times10pt_x = new WritableFont(WritableFont.TIMES );
        // One-decimal display for the force columns: 12.34 shows as 12.3, while the cell keeps the
        // full value.
        WritableCellFormat twocpLFormat = new WritableCellFormat(times10pt_x,new NumberFormat("#0.0"));

        int rows = listaTUZ.size();
        long t0 = 0L;

        for (int i=0; i<rows; i++)
        {
            TUZ_point tuz_point = listaTUZ.get(i);

            // Times are relative to the first point, and rows start at index 2 below the headers.
            // With times 1000, 1250 and 1600 ms, rows 2 to 4 read 0, 250 and 600. The int cast
            // holds spans up to about 24 days.
            if(i==0)  t0 = tuz_point.time;

            addNumber(sheet, 0, i+2,    (int) (tuz_point.time-t0) );  // Czas
            addLabel(sheet, 1, i+2,     tuz_point.state);             // Stan
            addDouble(sheet, 2, i+2,    tuz_point.weight_L,twocpLFormat); // Nacisk L
            addDouble(sheet, 3, i+2,    tuz_point.weight_P,twocpLFormat); // Nacisk P
            addDouble(sheet, 4, i+2,    tuz_point.weight_L_min,twocpLFormat); // Nacisk L min
            addDouble(sheet, 5, i+2,    tuz_point.weight_P_min,twocpLFormat); // Nacisk P min
            addDouble(sheet, 6, i+2,    tuz_point.weight_L_max,twocpLFormat); // Nacisk L max
            addDouble(sheet, 7, i+2,    tuz_point.weight_P_max,twocpLFormat); // Nacisk P max
        }
    }




    private void addCaption(WritableSheet sheet, int column, int row, String s)
            throws RowsExceededException, WriteException {
        Label label;
        label = new Label(column, row, s, timesBold);
        sheet.addCell(label);
    }

    private void addCaption_center(WritableSheet sheet, int column, int row, String s)
            throws RowsExceededException, WriteException {
        Label label;
        label = new Label(column, row, s, jednostki);
        sheet.addCell(label);
    }

    /**
     * The int from createContent is autoboxed here and written with the plain times format.
     */
    private void addNumber(WritableSheet sheet, int column, int row,
                           Integer integer) throws WriteException, RowsExceededException {
        jxl.write.Number number;
        number = new jxl.write.Number(column, row, integer.intValue(), times);
        sheet.addCell(number);
    }

    private void addDouble(WritableSheet sheet, int column, int row,
                           Double dubble, CellFormat cellFormat) throws WriteException, RowsExceededException {
        jxl.write.Number number;
        number = new jxl.write.Number(column, row, dubble.doubleValue(), cellFormat);
        sheet.addCell(number);
    }

    private void addLabel(WritableSheet sheet, int column, int row, String s)
            throws WriteException, RowsExceededException {
        sheet.addCell(new Label(column, row, s, times));
    }
}
