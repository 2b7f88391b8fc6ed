package com.galsavio.code.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galsavio.code.R;
import com.galsavio.code.list.CodeLine;

import java.util.List;

// Adapter für die gefüllte ListView bei laufendem Spiel
public class CodeAdapter extends BaseAdapter {

    // Zur Identifizierung der verschiedenen ViewItems
    public static final int TYPE_ITEM = 0;
    /**
     * Guesses sit on even positions and separators on odd ones, matching the values
     * getItemViewType returns.
     */
    public static final int TYPE_SEPARATOR = 1;
    public static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    /**
     * One CodeLine per guess. A separator goes between neighbouring guesses, so getCount reports
     * 2n-1 rows, e.g. 3 guesses give 5 rows.
     */
    private List<CodeLine> data;
    private LayoutInflater inflater;

    // Konstruktor
    public CodeAdapter(LayoutInflater inflater, List<CodeLine> data) {
        this.inflater = inflater;
        this.data = data;
    }

    // Liefert die Anzahl an Einträgen
    @Override
    public int getCount() {
        // Um die Trennstriche zu berücksichtigen
        return data.size() * 2 - 1;
    }

    // Liefert einen einzelnen Eintrag an der übergebenen Position zurück
    @Override
    public Object getItem(int position) {
        // Even position p maps to data index p/2, e.g. position 4 is the third guess. Separators
        // carry no data and give null.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                // Index an den ArrayList anpassen, um die Trennstriche auszulassen
                return data.get(position / 2);
            default:
                return null;
        }
    }

    // Liefert die ID an der übergebenen Position, hier eigentlich die Position
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Liefert die Anzahl der verschiedenen Views, hier zwei: Eintrag und Trennstrich
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, because the
        // ListView recycles views separately for each type.
        return TYPE_MAX_COUNT;
    }

    // Liefert, ob die View an der übergebenen Position ein Eintrag oder Trenner ist
    @Override
    public int getItemViewType(int position) {
        // Um die Trennstriche zu berücksichtigen
        if (position % 2 == 0) {
            return TYPE_ITEM;
        } else {
            return TYPE_SEPARATOR;
        }
    }

    // Verhindert das Anklicken der Items
    @Override
    public boolean isEnabled(int position) {
        // Every row, guess or separator, is disabled so none reacts to taps.
        return false;
    }

    // Liefert eine View für den zugehörigen Eintrag zurück
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Abfragen, um welches "Item" es sich handelt, Eintrag oder Trenestrich
        int type = getItemViewType(position);

        // Das View erstellen
        if (convertView == null) {
            switch (type) {
                case TYPE_ITEM:
                    vi = inflater.inflate(R.layout.list_item_codeline, parent, false);
                    break;
                case TYPE_SEPARATOR:
                    vi = inflater.inflate(R.layout.list_item_blank, parent, false);
                    break;
            }
        }

        // Mit den Daten aus der ArrayList füllen, wenn es sich nicht um einen Trennstrich handelt
        switch (type) {
            case TYPE_ITEM:
                CodeLine codeLine = (CodeLine) getItem(position);
                // Das ImageView für die Rundennummer holen
                ImageView ivPosition = (ImageView) vi.findViewById(R.id.position);
                // Die Nummer des aktuellen Durchlaufs setzen
                int round = position / 2 + 1;
                switch (round) {
                    case 1:
                        ivPosition.setImageResource(R.drawable.round_01);
                        break;
                    case 2:
                        ivPosition.setImageResource(R.drawable.round_02);
                        break;
                    case 3:
                        ivPosition.setImageResource(R.drawable.round_03);
                        break;
                    case 4:
                        ivPosition.setImageResource(R.drawable.round_04);
                        break;
                    case 5:
                        ivPosition.setImageResource(R.drawable.round_05);
                        break;
                    case 6:
                        ivPosition.setImageResource(R.drawable.round_06);
                        break;
                    case 7:
                        ivPosition.setImageResource(R.drawable.round_07);
                        break;
                    case 8:
                        ivPosition.setImageResource(R.drawable.round_08);
                        break;
                    case 9:
                        ivPosition.setImageResource(R.drawable.round_09);
                        break;
                    case 10:
                        ivPosition.setImageResource(R.drawable.round_10);
                        break;
                    case 11:
                        ivPosition.setImageResource(R.drawable.round_11);
                        break;
                    case 12:
                        ivPosition.setImageResource(R.drawable.round_12);
                        break;
                }
                // Die Code-Ziffern setzen
                ImageView ivCode_1 = (ImageView) vi.findViewById(R.id.code_1);
                setCodeImage(ivCode_1, codeLine.getCode_1());
                ImageView ivCode_2 = (ImageView) vi.findViewById(R.id.code_2);
                setCodeImage(ivCode_2, codeLine.getCode_2());
                ImageView ivCode_3 = (ImageView) vi.findViewById(R.id.code_3);
                setCodeImage(ivCode_3, codeLine.getCode_3());
                ImageView ivCode_4 = (ImageView) vi.findViewById(R.id.code_4);
                setCodeImage(ivCode_4, codeLine.getCode_4());
                // Die Hints setzen
                ImageView iv1 = (ImageView) vi.findViewById(R.id.image1);
                // Slot i turns green when strikes >= i, else yellow when nearly >= i, else grey.
                // For example, strikes 1 and nearly 2 give green, yellow, grey, grey. Every slot
                // is always set, so a reused view shows no old hints.
                if (codeLine.getStrike() >= 1) {
                    iv1.setImageResource(R.drawable.ampel_gruen);
                } else if (codeLine.getNearly() >= 1) {
                    iv1.setImageResource(R.drawable.ampel_gelb);
                } else {
                    iv1.setImageResource(R.drawable.ampel_grau);
                }
                ImageView iv2 = (ImageView) vi.findViewById(R.id.image2);
                if (codeLine.getStrike() >= 2) {
                    iv2.setImageResource(R.drawable.ampel_gruen);
                } else if (codeLine.getNearly() >= 2) {
                    iv2.setImageResource(R.drawable.ampel_gelb);
                } else {
                    iv2.setImageResource(R.drawable.ampel_grau);
                }
                ImageView iv3 = (ImageView) vi.findViewById(R.id.image3);
                if (codeLine.getStrike() >= 3) {
                    iv3.setImageResource(R.drawable.ampel_gruen);
                } else if (codeLine.getNearly() >= 3) {
                    iv3.setImageResource(R.drawable.ampel_gelb);
                } else {
                    iv3.setImageResource(R.drawable.ampel_grau);
                }
                ImageView iv4 = (ImageView) vi.findViewById(R.id.image4);
                if (codeLine.getStrike() >= 4) {
                    iv4.setImageResource(R.drawable.ampel_gruen);
                } else if (codeLine.getNearly() >= 4) {
                    iv4.setImageResource(R.drawable.ampel_gelb);
                } else {
                    iv4.setImageResource(R.drawable.ampel_grau);
                }
                break;
        }

        // Das From durch den Adapter konfigurierte View zurückgeben
        return vi;
    }

    // Setzt das ImageView component auf die entsprechende Ziffer
    // ivCode: ImageView, das auf realtiv zu num gesetzt werden soll
    // num: Die Zahl der Ziffer, die gesetzt werden soll
    private void setCodeImage(ImageView ivCode, int num) {
        // Only digits 1 to 9 have an image; any other value leaves the ImageView unchanged, so a
        // reused view keeps its previous digit.
        switch (num) {
            case 1:
                ivCode.setImageResource(R.drawable.tip_numer_1);
                break;
            case 2:
                ivCode.setImageResource(R.drawable.tip_numer_2);
                break;
            case 3:
                ivCode.setImageResource(R.drawable.tip_numer_3);
                break;
            case 4:
                ivCode.setImageResource(R.drawable.tip_numer_4);
                break;
            case 5:
                ivCode.setImageResource(R.drawable.tip_numer_5);
                break;
            case 6:
                ivCode.setImageResource(R.drawable.tip_numer_6);
                break;
            case 7:
                ivCode.setImageResource(R.drawable.tip_numer_7);
                break;
            case 8:
                ivCode.setImageResource(R.drawable.tip_numer_8);
                break;
            case 9:
                ivCode.setImageResource(R.drawable.tip_numer_9);
                break;
        }
    }
}
