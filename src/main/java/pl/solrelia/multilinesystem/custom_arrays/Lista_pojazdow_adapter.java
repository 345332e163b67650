package pl.solrelia.multilinesystem.custom_arrays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.solrelia.multilinesystem.R;

public class Lista_pojazdow_adapter extends ArrayAdapter<Lista_pojazdow_model> {
    Context c;

    public Lista_pojazdow_adapter (Context context, ArrayList<Lista_pojazdow_model> array)
    {
        super(context,0, array);
        c = context;
    }


    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Lista_pojazdow_model pojazd_item = getItem(pos);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.array_template_lista_pojazdow, parent, false);
        }

        // Lookup view for data population
        ImageView img_type = convertView.findViewById(R.id.img_type);
        TextView nr_rej = convertView.findViewById(R.id.nr_rej);
        TextView szczeg = convertView.findViewById(R.id.szczeg);

        // Populate the data into the template view using the data object
        int img_res_id = R.drawable.vtype_osobowy;
        // rodzaj_pojazdu must be non-null. Codes not listed here keep the vtype_osobowy icon.
        if(pojazd_item.rodzaj_pojazdu.equals("O"))
            img_res_id = R.drawable.vtype_osobowy;
        else if(pojazd_item.rodzaj_pojazdu.equals("C") || pojazd_item.rodzaj_pojazdu.equals("HGV"))
            img_res_id = R.drawable.vtype_ciezarowy;
        else if(pojazd_item.rodzaj_pojazdu.equals("M") || pojazd_item.rodzaj_pojazdu.equals("MC") || pojazd_item.rodzaj_pojazdu.equals("TW"))
            img_res_id = R.drawable.vtype_motocykl;

        img_type.setImageResource(img_res_id);

        nr_rej.setText(pojazd_item.nr_rejestracyjny);
        // Both colors are set because a recycled row keeps the color from its previous item.
        if(pojazd_item.correct)
            nr_rej.setTextColor(0xFF000000);
        else
            nr_rej.setTextColor(0xFFFF0000);

        // The text starts empty so a recycled row never keeps a stale "4x4". naped_4x4 must be
        // non-null.
        String szczeg_str = "";
        if(pojazd_item.naped_4x4.equals("T")) szczeg_str += "4x4";
        szczeg.setText(szczeg_str);

        // Return the completed view to render on screen
        return convertView;
    }
}
