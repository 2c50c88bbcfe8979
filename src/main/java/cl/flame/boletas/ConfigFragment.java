/*
 * Settings fragment with two toggle buttons, one for printing a copy and one for mixed tickets.
 * Each click reads the stored config record through DSConfig, flips its flag between "1" and "0",
 * writes the whole record back, and recolors that button to match the new value. The buttons only
 * change color when clicked.
 */
package cl.flame.boletas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cl.flame.boletas.DataSource.DSConfig;
import cl.flame.boletas.Models.ModelConfig;

public class ConfigFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewConfig = inflater.inflate(R.layout.fragment_config, container, false);

        final Button configPrintCopy = (Button) viewConfig.findViewById(R.id.configPrint_copy);
            configPrintCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag. A value of 1 selects white text on colorPrimary; any other
                // value gives black text on colorGrayLight.
                DSConfig dsConfig = new DSConfig(getContext());
                ModelConfig config = dsConfig.get();
                // Only "1" becomes "0". Any other stored value, including null, becomes "1",
                // because "1".equals(null) is false.
                config.setM_copy("1".equals(config.getM_copy()) ? "0" : "1");
                // The whole record is written back with the flipped field, and the source is
                // closed afterwards.
                dsConfig.addRecord(config);
                dsConfig.close();
                // This parses the value just set, which is always "0" or "1" here.
                Integer printCopy = Integer.valueOf(config.getM_copy());

                if (printCopy == 1) {
                    configPrintCopy.setTextColor(getResources().getColor(R.color.colorWhite));
                    configPrintCopy.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    configPrintCopy.setTextColor(getResources().getColor(R.color.colorBlack));
                    configPrintCopy.setBackgroundColor(getResources().getColor(R.color.colorGrayLight));
                }

                Toast.makeText(getContext(), "Configuración actualizada.", Toast.LENGTH_LONG).show();
            }
        });


        final Button configTicketMix = (Button) viewConfig.findViewById(R.id.configTicket_mix);
            configTicketMix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the print-copy button, on the mixed flag: 1 selects the primary
                // colors, anything else the gray look.
                DSConfig dsConfig = new DSConfig(getContext());
                ModelConfig config = dsConfig.get();
                // The same flip as the copy flag: "1" becomes "0", and anything else, null
                // included, becomes "1".
                config.setM_mixed("1".equals(config.getM_mixed()) ? "0" : "1");
                dsConfig.addRecord(config);
                dsConfig.close();
                Integer ticket_mix = Integer.valueOf(config.getM_mixed());

                if (ticket_mix == 1) {
                    configTicketMix.setTextColor(getResources().getColor(R.color.colorWhite));
                    configTicketMix.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    configTicketMix.setTextColor(getResources().getColor(R.color.colorBlack));
                    configTicketMix.setBackgroundColor(getResources().getColor(R.color.colorGrayLight));
                }

                Toast.makeText(getContext(), "Configuración actualizada.", Toast.LENGTH_LONG).show();
            }
        });


        return viewConfig;
    }
}
