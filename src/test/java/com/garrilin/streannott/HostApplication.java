package com.garrilin.streannott;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.GameService;
import com.garrilin.streannott.services.InsideLiveService;

import org.robolectric.Robolectric;

/**
 * The host's part: Android installs the manifest's content providers (Firebase's and Facebook's
 * init providers) before Application.onCreate, and hands a bound service's binder to
 * bindService callers; Robolectric does neither, so this does both for the app's bound services.
 */
public class HostApplication extends AppController {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                    Robolectric.buildContentProvider(type).create(provider);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // No Google Play services here: their advertising-id service can't be bound, as on a device
        // without them (else Facebook's install ping waits forever on a pool thread).
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
        bindable(InsideLiveService.class);
        bindable(GameService.class);
        // Android tells a connection of a lost service only, never of an unbind.
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    private void bindable(Class<? extends Service> type) {
        Intent intent = new Intent(this, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, type), service.onBind(intent));
    }
}
