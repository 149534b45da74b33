package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The binder interface between the main screen and EQService, which runs in the app's process. */
public interface IEqualizerService extends IInterface {
    int getCurrentPreset() throws RemoteException;

    void setCurrentPreset(int position) throws RemoteException;

    void setBandLevel(int band, int level) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    int getBandCount() throws RemoteException;

    int getBandLevel(int band) throws RemoteException;

    void setLoudnessEnabled(boolean enabled) throws RemoteException;

    int getBassBoost() throws RemoteException;

    void setBassBoost(int strength) throws RemoteException;

    int getVirtualizer() throws RemoteException;

    void setVirtualizer(int strength) throws RemoteException;

    int getLoudness() throws RemoteException;

    void setLoudness(int preset) throws RemoteException;

    int getReverbPreset() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    int getSessionId() throws RemoteException;

    /** Local binder: the service hands itself out and clients call it directly. */
    abstract class EqualizerServiceStub extends Binder implements IEqualizerService {
        private static final String DESCRIPTOR = "unnamed.IEqualizerService";

        public EqualizerServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEqualizerService asInterface(IBinder binder) {
            return binder == null ? null : (IEqualizerService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
