/*
 * Shows a dialog with the connected TV's name and a disconnect button. Disconnecting stops an
 * active discovery if one is given, disconnects the media launcher, sets the cast state to IDLE
 * and closes the dialog.
 */
package com.garrilin.streannott.samsungcast;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.multiscreen.Service;
import com.garrilin.streannott.R;

public class SamsungCastUtil {

    @SuppressLint("InflateParams")
    public static void displayConnectedDeviceInfo(final Context context, Service inputService, final TVSearch tvSearch) {

        final Dialog lstDeviceListDialog = new Dialog(context);
        lstDeviceListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if( inflate != null ) {
            // The layout is inflated with a null parent, which is why the InflateParams lint
            // warning is suppressed.
            View dialogView = inflate.inflate(R.layout.layout_disconnect_tv, null, false);
            lstDeviceListDialog.setContentView(dialogView);
            lstDeviceListDialog.setCancelable(true);
        }

        // The caller's service takes priority, then the launcher's current service. If both are
        // null, the name field keeps its layout text.
        Service tempService = inputService != null ? inputService : MediaLauncherSingleton.getInstance(context).getService();

        if(tempService!=null) {
            TextView txtTVName = (TextView) lstDeviceListDialog.findViewById(R.id.txtConnectedTVName);
            txtTVName.setText(tempService.getName());
        }

        lstDeviceListDialog.show();

        // The button is found through the dialog, so this relies on the layout set above.
        final Button btnDisconnect = (Button) lstDeviceListDialog.findViewById(R.id.btnDisconnect);
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(tvSearch!=null && tvSearch.isSearching())
                    tvSearch.stopDiscovery();

                MediaLauncherSingleton.getInstance(context).disconnect();
                // Setting IDLE notifies cast state observers, such as the mini controller, which
                // then hides itself.
                CastStateMachineSingleton.getInstance().setCurrentCastState(CastStates.IDLE);

                lstDeviceListDialog.dismiss();
            }
        });
    }
}
