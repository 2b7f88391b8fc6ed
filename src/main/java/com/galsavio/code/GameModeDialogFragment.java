package com.galsavio.code;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

// Das DialogFragment, in dem das Spiellevel ausgesucht werden kann
public class GameModeDialogFragment extends DialogFragment {

    // Using a new instance...
    public static GameModeDialogFragment newInstance() {
        return new GameModeDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog ohne Rahmen anzeigen
        int style = DialogFragment.STYLE_NO_FRAME;
        // A theme of 0 lets setStyle pick the theme that fits the chosen style.
        int theme = 0;
        setStyle(style, theme);
    }

    // Create the View for this fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gamemode, container, false);

        // Breitere Buttons bei einer längeren Sprache
        String locale = Locale.getDefault().getLanguage();
        // Only German gets the wider button background; every other language keeps the background
        // from the layout.
        if (locale.equals("de")) {
            Button mButtonLight = (Button) v.findViewById(R.id.button_light);
            mButtonLight.setBackgroundResource(R.drawable.button_wide_los);
            Button mButtonHard = (Button) v.findViewById(R.id.button_hard);
            mButtonHard.setBackgroundResource(R.drawable.button_wide_los);
        }

        // Zugehörigen Shared Preference holen zwecks der besten Zeiten
        SharedPreferences settings = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // Beste Zeit für das leichte Level holen und gegebenenfalls anzeigen lassen
        int mBestTime = settings.getInt("BestTime", -1);
        // getInt returns -1 when no best time is stored yet, so the label is only filled and shown
        // once a time exists.
        if (mBestTime != -1) {
            TextView tvBestTime = (TextView) v.findViewById(R.id.besttime_light);
            // The stored value counts tenths of a second and is turned into text by
            // Utils.getTimeFormatted.
            tvBestTime.setText(getActivity().getString(R.string.besttime, Utils.getTimeFormatted(mBestTime)));
            tvBestTime.setVisibility(View.VISIBLE);
        }

        // Beste Zeit für das schwere Level holen und gegebenenfalls anzeigen lassen
        int mBestTimeHard = settings.getInt("BestTimeHard", -1);
        if (mBestTimeHard != -1) {
            TextView tvBestTime = (TextView) v.findViewById(R.id.besttime_hard);
            tvBestTime.setText(getActivity().getString(R.string.besttime, Utils.getTimeFormatted(mBestTimeHard)));
            tvBestTime.setVisibility(View.VISIBLE);
        }

        // Dem leichten Button einen Click-Listener hinzufügen
        Button mButtonLight = (Button) v.findViewById(R.id.button_light);
        // The host activity must be a MainActivity or the cast in the listener fails. setGameMode
        // gets false as first argument for the light level and true for the hard one.
        mButtonLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dem Hauptcode bescheid sagen
                ((MainActivity) getActivity()).setGameMode(false, false);
                // Das DialogFragment entfernen
                dismiss();
            }
        });

        // Dem schweren Button einen Click-Listener hinzufügen
        Button mButtonHard = (Button) v.findViewById(R.id.button_hard);
        mButtonHard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dem Hauptcode bescheid sagen
                ((MainActivity) getActivity()).setGameMode(true, false);
                // Das DialogFragment entfernen
                dismiss();
            }
        });

        return v;
    }
}
