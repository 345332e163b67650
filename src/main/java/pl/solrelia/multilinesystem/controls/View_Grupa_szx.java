/*
 * Builds a collapsible group: the inflated layout's views join this LinearLayout, and tapping the
 * bar shows or hides the child list. Rows are appended with add_element. The bar tap, zwin_liste
 * and rozwin_liste each change the list's visibility and then call update_ikona so the arrow
 * matches. The item icon set by setPozycjaObj stays until the first of these calls replaces it
 * with an arrow.
 */
package pl.solrelia.multilinesystem.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.multilinesystem.R;

public class View_Grupa_szx extends LinearLayout {
    View this_view = null;
    LinearLayout glownyLayout;
    TextView txtOpis;
    ImageView imgIkona;
    LinearLayout llLista;
    LinearLayout grBar;

    int indexPozycji;
    ChecklistPozycja pozycjaObj = null;

    public View_Grupa_szx(Context context) {
        super(context);
        prepare_control(context);
    }

    public View_Grupa_szx(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare_control(context);
    }

    private void prepare_control(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated views to this control and returns it, so the
        // lookups below search its own children.
        this_view = layoutInflater.inflate(R.layout.view_grupa_szx, this);

        glownyLayout = this_view.findViewById(R.id.glowny_layout);
        txtOpis = this_view.findViewById(R.id.txt_opis);
        imgIkona = this_view.findViewById(R.id.icon_open);
        llLista = this_view.findViewById(R.id.ll_lista);
        grBar = this_view.findViewById(R.id.gr_bar);

        // Empties the list container so it holds only rows added later through add_element.
        llLista.removeAllViews();
        grBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if (llLista.getVisibility() != VISIBLE)
                    llLista.setVisibility(VISIBLE);
               else
                   llLista.setVisibility(GONE);
               update_ikona();
            }
        });
    }

    public void setOpis(String opis)
    {
        // Drops the first character, so "Xabc" shows as "abc"; opis must be non-null and non-empty
        // or substring throws.
        opis = opis.substring(1);
        txtOpis.setText(opis);
    }

    public void setIkona(int ikona)
    {
        imgIkona.setImageResource(ikona);
    }

    public void setIndexPozycji(int index_pozycji)
    {
        this.indexPozycji = index_pozycji;
    }

    public void setPozycjaObj(ChecklistPozycja pozycja_obj)
    {
        // A null item is ignored, leaving the previous item, text and icon in place.
        if (pozycja_obj == null)
            return;

        this.pozycjaObj = pozycja_obj;
        setOpis(pozycja_obj.opis);
        setIkona(pozycja_obj.ikona);
    }

    public void update_ikona()
    {
        if (llLista.getVisibility() != VISIBLE)
            imgIkona.setImageResource(R.drawable.arrow_combo_down);
        else
            imgIkona.setImageResource(R.drawable.arrow_combo_up);
    }

    public void add_element(View view)
    {
        // The view must already carry LinearLayout.LayoutParams; they are edited in place to
        // indent it 50 pixels on the left.
        LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        layoutParams.setMargins(50, 0,0,0);
        view.setLayoutParams(layoutParams);
        llLista.addView(view);
    }

    public void zwin_liste()
    {
        llLista.setVisibility(GONE);
        update_ikona();
    }

    public void rozwin_liste()
    {
        llLista.setVisibility(VISIBLE);
        update_ikona();
    }
}
