package y2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;

import app.dialog.ApDefaults;
import app.dialog.MenuClickListener;

/**
 * The mode chooser shown over the projection surface: CarPlay, AirPlay and Android Auto buttons
 * (their ids are the mode values) and the menu (about, debug log, privacy, settings).
 */
public final class CoverFragment extends ApDefaults implements View.OnClickListener {
    public View carplayButton;
    public View androidAutoButton;
    public View airplayButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) requireActivity();
        context = activity.getApplicationContext();
        selectedButtonId = activity.serviceButtonId;
        View view = inflater.inflate(R.layout.fragment_cover, container, false);
        carplayButton = view.findViewById(R.id.ButtonCarplay);
        airplayButton = view.findViewById(R.id.ButtonAirplay);
        androidAutoButton = view.findViewById(R.id.ButtonAndroidauto);
        carplayButton.setOnClickListener(this);
        airplayButton.setOnClickListener(this);
        androidAutoButton.setOnClickListener(this);
        view.findViewById(R.id.button_about).setOnClickListener(new MenuClickListener(this, 0));
        view.findViewById(R.id.button_debug).setOnClickListener(new MenuClickListener(this, 1));
        view.findViewById(R.id.button_privacy).setOnClickListener(new MenuClickListener(this, 2));
        view.findViewById(R.id.button_settings).setOnClickListener(new MenuClickListener(this, 3));
        return view;
    }

    @Override
    public void onClick(View v) {
        selectedButtonId = v.getId();
        activity.switchService(selectedButtonId);
    }
}
