package luma.hevc.heif.image.viewer.converter.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import luma.hevc.heif.image.viewer.converter.service.BaseConversionService;
import luma.hevc.heif.image.viewer.converter.util.AppContextHolder;

/**
 * Binds a fragment to a BaseConversionService from onStart and unbinds on pause. onStart builds
 * serviceIntent from the subclass's getServiceClass and binds without auto-create.
 * onServiceConnected casts the binder to BaseConversionService.ServiceBinder and keeps the service
 * only through a WeakReference. isBound guards bind and unbind so neither is issued twice in a
 * row, and unbinding detaches the service's listener.
 */
public abstract class ServiceBoundFragment extends BaseFragment implements ServiceConnection {
    /**
     * Set to an empty reference in onCreate, so get() returns null until a connection arrives. A
     * weak reference does not keep the service object reachable.
     */
    protected WeakReference<BaseConversionService> serviceRef;
    protected boolean isBound;
    /**
     * Rebuilt on every onStart. Subclasses reuse it to start the service as well as to bind.
     */
    protected Intent serviceIntent;

    public ServiceBoundFragment() {
    }

    /**
     * Going unbound clears the service's listener, so it stops calling back into this fragment's
     * views.
     */
    private void setBoundState(boolean boundState) {
        this.isBound = boundState;
        if (!this.isBound) {
            BaseConversionService service = this.serviceRef.get();
            if (service != null) {
                service.setListener(null);
            }
        }

    }

    public void onPause() {
        this.unbindFromService();
        super.onPause();
    }

    public void onStart() {
        super.onStart();
        // Relies on getServiceClass, which subclasses fill from their arguments or saved state.
        this.serviceIntent = new Intent(AppContextHolder.getAppContext(), this.getServiceClass());
        this.bindToService();
    }

    protected abstract Class getServiceClass();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.serviceRef = new WeakReference<>(null);
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service's binder to be a ServiceBinder.
        BaseConversionService baseConversionService = ((BaseConversionService.ServiceBinder) service).getService();
        this.serviceRef = new WeakReference<>(baseConversionService);
        this.setBoundState(true);
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    protected final void bindToService() {
        if (!this.isBound) {
            // Flag 0 omits BIND_AUTO_CREATE, so this binding never creates the service; it
            // connects only once the service has been started. The connection is registered
            // whether or not it connects, so it counts as bound until unbindFromService.
            AppContextHolder.getAppContext().bindService(this.serviceIntent, this, 0);
            this.isBound = true;
        }

    }

    public WeakReference<BaseConversionService> getServiceRef() {
        return this.serviceRef;
    }

    /**
     * Does nothing if no service was ever connected or the reference has been cleared.
     */
    protected void stopConversionService() {
        BaseConversionService service = this.serviceRef.get();
        if (service != null) {
            service.cancelAll();
        }
    }

    protected final void unbindFromService() {
        // setBoundState(false) runs after unbinding and detaches the listener from the
        // still-referenced service.
        if (this.isBound) {
            AppContextHolder.getAppContext().unbindService(this);
            this.setBoundState(false);
        }
    }
}
