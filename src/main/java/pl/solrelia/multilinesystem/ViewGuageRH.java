/*
 * Draws a round gauge: a dial bitmap, minor and major ticks, scale numbers, a digital reading, a
 * unit label and a rotated needle bitmap. On each draw, Obliczenia_dla_rysowania first picks the
 * number of major divisions and turns the value into a needle angle. All drawing then uses angles
 * from kat_start to kat_koniec around the view centre. SetValue clamps and formats the value and
 * calls invalidate, so the next draw picks up the new angle.
 */
package pl.solrelia.multilinesystem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ViewGuageRH extends View {

    Context context = null;

    View this_view = this;
    Handler customHandler = new Handler();

    Matrix matrix = new Matrix();

    Rect bounds = new Rect();
    Paint paint = new Paint();
    Paint paint_hemi = new Paint();

    long last_time_ondraw = System.currentTimeMillis();

    float aktualny_kat_wskazowki = 0.0f;

    /**
     * Number of major divisions, recomputed on every draw; it keeps its previous value when the
     * range is 1 or less, because the search loop then does not run.
     */
    float dzielnik_podz = 6.0f;

    float kat_roboczy = 250.0f;

    float kat_drobnej_podzialki = 1.0f;
    float kat_glownej_podzialki = 2.0f;

    int skok_wartosci_tarczy = 1;

    int r_min = 0;

    float wartosc = 1.50f;

    public String wartosc_str = "00,00";

    public String jednostki_str = "kN";

    /**
     * The scale sweeps clockwise from 55° to 305°, a 250° arc that leaves a 110° gap at the
     * bottom.
     */
    float kat_start = 55.0f;
    float kat_koniec = 305.0f;

    float wartosc_aktualna = 5.0f;

    float zakres_min = 0.0f;
    public float zakres_max = 30.0f;

    float krotnosc_drobnej_podzialki = 10.0f;

    boolean glowna_wartosc_zablokowana = false;

    public float czcionka_warosc_size = 1.0f/10.0f;

    String digital_format = "%.2f";

    /**
     * When run, it reposts itself every 100 ms and raises the value by 1, wrapping to zakres_min
     * once it passes zakres_max.
     */
    private Runnable updateTimerThread = new Runnable()
    {
        public void run()
        {
            customHandler.postDelayed(updateTimerThread, 100);

            wartosc += 1.0f;

            if(wartosc > zakres_max)
                wartosc = zakres_min;

            wartosc_str = String.format(digital_format,wartosc);

            this_view.invalidate();

        }
    };

    public ViewGuageRH(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        bmp_tarcza = BitmapFactory.decodeResource(context.getResources(), R.drawable.tarcza_rh);
        bmp_wskazowka = BitmapFactory.decodeResource(context.getResources(), R.drawable.tarcza_rh_wskazowka2);

        rc_bitmap_tarcza = new Rect(0,0,bmp_tarcza.getWidth(),bmp_tarcza.getHeight());
        rc_bitmap_wskazowka = new Rect(0,0,bmp_wskazowka.getWidth(),bmp_wskazowka.getHeight());

        rc_kontrolki = new Rect(0,0,500,500);
        rc_kontrolki_wskazowka = new Rect(0,0,500,500);

        // If the font asset cannot be loaded, paint_hemi keeps its default typeface.
        try {
            Typeface t = Typeface.createFromAsset(getContext().getAssets(), "fonts/HEMIHEAD.TTF");
            paint_hemi.setTypeface(t);
        }
        catch (Exception e)
        {

        }

        //rozpakuj ustawienia z attr.xml (XML layoutu)
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.Settings_GuageRH, 0, 0);
        a.recycle();

        aktualny_kat_wskazowki = 120.0f;

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        r_min = Math.min(getMeasuredWidth(), getMeasuredHeight());

        // The view is made square from the measured width, so getMeasuredHeight equals the width
        // from here on and the rectangles below cover a width-by-width area.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

        rc_kontrolki.right = getMeasuredWidth();
        rc_kontrolki.bottom = getMeasuredHeight();

        // The needle rectangle is 8% of the width across and runs from 4% of the height above the
        // centre to 39% below it. At rotation 0 the needle points straight down, and it turns
        // about the centre like the ticks.
        rc_kontrolki_wskazowka.left = (int)(getMeasuredWidth()/2 - getMeasuredWidth()*0.04);
        rc_kontrolki_wskazowka.right = (int)(getMeasuredWidth()/2 + getMeasuredWidth()*0.04);

        rc_kontrolki_wskazowka.top = (int)(getMeasuredHeight()/2 - getMeasuredHeight()*0.04);
        rc_kontrolki_wskazowka.bottom = (int)(getMeasuredHeight()/2 + getMeasuredHeight()*0.39);



    }

    @Override
    public int getBaseline() {
        // Reports the bottom edge as the baseline, so baseline-aligned layouts line the gauge up
        // by its bottom.
        return getMeasuredHeight();
    }

    Bitmap bmp_tarcza;
    Bitmap bmp_wskazowka;

    Rect rc_bitmap_tarcza;
    Rect rc_bitmap_wskazowka;

    Rect rc_kontrolki;
    Rect rc_kontrolki_wskazowka;

    @Override
    protected void onDraw(Canvas canvas) {

        Obliczenia_dla_rysowania();

        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);

        float w = getWidth();
        float h = getHeight();

        canvas.save();

        bmp_tarcza.setHasAlpha(true);
        canvas.drawBitmap(bmp_tarcza, rc_bitmap_tarcza, rc_kontrolki, null);
        canvas.restore();

        canvas.save();

        //linie drobnej podzialki
        paint.setStrokeWidth(3);

        // Each tick is a vertical line below the centre, and the canvas turns one minor step after
        // each tick. Ticks at or before the needle angle are cyan and later ones blue; a 0..30
        // range gives 60 steps of about 4.17°.
        canvas.rotate(kat_start,w/2,h/2);

        double kat = kat_start;

        int ii = 0;

        while (kat < kat_koniec)
        {
            if(kat <= aktualny_kat_wskazowki)
                paint.setColor(Color.CYAN);
            else
                paint.setColor(Color.BLUE);

            // co piata linia dluzsza
            canvas.drawLine(w / 2, ii%5==0 ? h * 0.88f : h * 0.91f, w / 2, h * 0.95f, paint);
            canvas.rotate(kat_drobnej_podzialki,w/2,h/2);

            kat += kat_drobnej_podzialki;
            ii++;
        }


        canvas.restore();

        canvas.save();

        // linie głownej podzialki reset basej
        paint.setColor(Color.WHITE);

        paint.setStrokeWidth(5);

        // krok glownej podzialki wyliczany w Obliczenia_dla_rysowania

        double kat_g = kat_start;

        canvas.rotate(kat_start,w/2,h/2);       //žeby zaczołno prawidlowo rišować nalezy przyszacować wartosc katu

        // Looping to kat_koniec plus one step makes sure the last tick at kat_koniec is drawn
        // despite rounding. With 6 divisions this gives seven ticks, from 55° to 305°.
        while (kat_g < kat_koniec + kat_glownej_podzialki)
        {
            canvas.drawLine(w / 2, h * 0.88f, w / 2, h * 0.96f, paint);

            canvas.rotate(kat_glownej_podzialki,w/2,h/2);

            kat_g += kat_glownej_podzialki;
        }


        canvas.restore();

        // przywraca rotation to base !!

        double kat_dc = kat_start;
        int a = (int)zakres_min;

        while (kat_dc < kat_koniec + kat_glownej_podzialki)
        {
            canvas.save();
            //cyfry wskaząwki
            paint_hemi.setColor(Color.GRAY);
            paint_hemi.setTextSize(czcionka_warosc_size*h);

            String digits = ""+a;
            paint_hemi.getTextBounds(digits, 0, digits.length(), bounds);

            // Moves the text left by half its width and down by half its bounds, so the number
            // sits roughly centred on its point.
            canvas.translate(-bounds.right/2-0.015f*w,bounds.bottom/2+0.02f*h);

            // Numbers lie on a circle 0.3 of the size out from the centre, using the same angle
            // convention as the ticks. At 180°, py is h/2 - 0.3h (the top) and px is w/2.
            double py = h/2+Math.cos(kat_dc* Math.PI/ 180)*0.3f*h;
            double px = w/2+Math.sin(kat_dc* Math.PI / 180)*-0.3f*w;

            canvas.drawText(digits, (float)px, (float)py, paint_hemi);

            // Labels start at zakres_min cast to int and rise by skok_wartosci_tarczy, for example
            // 0, 5, … 30 for a 0..30 range.
            a+=skok_wartosci_tarczy;

            kat_dc += kat_glownej_podzialki;

            canvas.restore();
        }

        canvas.save();

        //wartość która odczytał czujnik
        paint_hemi.setColor(Color.CYAN);
        paint_hemi.setTextSize(h*0.16f);

        paint_hemi.getTextBounds(wartosc_str, 0, wartosc_str.length(), bounds);

        // With x at 0.72w, this makes the reading end at 72% of the width whatever its length.
        canvas.translate(-bounds.right,0);     //przesuniecie o szerokosc tekstu

        // wstawia wartosc główną
        if(!glowna_wartosc_zablokowana)
            canvas.drawText(wartosc_str,w*0.72f, h*0.91f, paint_hemi);

        canvas.restore();

        canvas.save();

        // wstawia jednostę miary kN ton
        paint_hemi.setColor(Color.GRAY);
        paint_hemi.setTextSize(h*0.08f);
        paint_hemi.getTextBounds(jednostki_str, 0, jednostki_str.length(), bounds);

        canvas.translate(-bounds.right/2,0);     //cieś po połowie

        //jednostki pomiuru
        canvas.drawText(jednostki_str,w*0.5f,h*0.66f, paint_hemi);

        canvas.restore();

        canvas.save();

        bmp_wskazowka.setHasAlpha(true);
        canvas.rotate(aktualny_kat_wskazowki,w/2,h/2);
        canvas.drawBitmap(bmp_wskazowka, rc_bitmap_wskazowka, rc_kontrolki_wskazowka, null);
        canvas.restore();

    }

    void Obliczenia_dla_rysowania()
    {
        //wybor dzielnika pod podzialki na tarcze

        float a = zakres_max-zakres_min;

        // Keeps the largest t from 1 to 8 that divides the range exactly. For 0..30 the divisors
        // below 30 are 1, 2, 3, 5, 6, 10 and 15, so 6 is chosen. That gives a major step of 250/6
        // ≈ 41.7°, a minor step of 250/60 ≈ 4.17° and a label step of 5.
        for(int t= 1;t<a;t++) {

            if (!((float)a % (float)t > 0)) {

                    if (t == 1) {
                        dzielnik_podz = 1.0f;
                    }

                    if (t == 2) {
                        dzielnik_podz = 2.0f;
                    }

                    if (t == 3) {
                        dzielnik_podz = 3.0f;
                    }

                    if (t == 4) {
                        dzielnik_podz = 4.0f;
                    }

                    if (t == 5) {
                        dzielnik_podz = 5.0f;
                    }

                    if (t == 6) {
                        dzielnik_podz = 6.0f;
                    }

                    if (t == 7) {
                        dzielnik_podz = 7.0f;
                    }

                    if (t == 8) {
                        dzielnik_podz = 8.0f;
                    }

            }
        }

        kat_roboczy = kat_koniec - kat_start;

        kat_drobnej_podzialki = kat_roboczy / (dzielnik_podz * krotnosc_drobnej_podzialki);
        kat_glownej_podzialki = kat_roboczy / (dzielnik_podz);

        // The label step is truncated to an int. For the needle, a value of 15 on 0..30 gives 55 +
        // 250 × 0.5 = 180°, pointing straight up.
        skok_wartosci_tarczy = (int)(( zakres_max - zakres_min )/dzielnik_podz);

        //obliczam aktualny kąt wslęazowki

        aktualny_kat_wskazowki = kat_start + kat_roboczy*((float)(wartosc-zakres_min)/(float)(zakres_max-zakres_min));

    }

    public void SetValue(float wartosc)
    {
        // The value is clamped to the range before formatting, so a value of 35 on 0..30 is shown
        // and drawn as 30.
        this.wartosc = wartosc;

        if(this.wartosc < zakres_min)
            this.wartosc = zakres_min;

        if(this.wartosc > zakres_max)
            this.wartosc = zakres_max;

        wartosc_str = String.format(digital_format,this.wartosc);

        this_view.invalidate();
    }

    public void SetValue(String s)
    {
        // Accepts text such as "12,5 kN": the unit and spaces are removed and the comma becomes a
        // dot, giving 12.5. Any text containing --- reads as 0, and other unparsable text makes
        // Float.parseFloat throw NumberFormatException.
        s = s.replace("kN","").replace(" ","").replace(",",".");

        if(s.contains("---"))
            SetValue(0.0f);
        else
            SetValue(Float.parseFloat(s));
    }

    public void SetDigitalValueVisible(boolean visiable)
    {
        glowna_wartosc_zablokowana = !visiable;
    }

    /**
     * Only stores the bounds, without invalidating or re-clamping the current value; divisions,
     * labels and needle angle follow on the next draw.
     */
    public void SetRange(float min, float max)
    {
        zakres_min = min;
        zakres_max = max;
    }

    public void SetDigitalFormat(String format)
    {
        digital_format = format;
    }
}
