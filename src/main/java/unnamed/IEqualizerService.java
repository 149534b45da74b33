/*
 * Declares the calls the main screen makes on EQService for volume, band levels, bass,
 * virtualizer, reverb, enabling and the notification. The nested stub is a Binder that registers
 * itself under a descriptor, so asInterface hands the client the service object itself and calls
 * are plain method calls.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The binder interface between the main screen and EQService, which runs in the app's process. */
public interface IEqualizerService extends IInterface {
    int getMaxVolume() throws RemoteException;

    void setVolume(int volume) throws RemoteException;

    void setBandLevel(int band, int level) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    int getVolume() throws RemoteException;

    int getBandLevel(int band) throws RemoteException;

    void setNotificationShown(boolean shown) throws RemoteException;

    /**
     * Together with getMaxBandLevel, gives the bounds for values passed to setBandLevel.
     */
    int getMinBandLevel() throws RemoteException;

    void setBassStrength(int strength) throws RemoteException;

    int getMaxBandLevel() throws RemoteException;

    void setVirtualizerStrength(int strength) throws RemoteException;

    int getBassStrength() throws RemoteException;

    void setReverbPreset(int preset) throws RemoteException;

    int getVirtualizerStrength() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    int getReverbPreset() throws RemoteException;

    /** Local binder: the service hands itself out and clients call it directly. */
    abstract class EqualizerServiceStub extends Binder implements IEqualizerService {
        /**
         * The same string must be used to register the stub and to look it up, or the lookup
         * fails.
         */
        private static final String DESCRIPTOR = "unnamed.IEqualizerService";

        public EqualizerServiceStub() {
            // Registers this object, so that queryLocalInterface with the descriptor returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEqualizerService asInterface(IBinder binder) {
            // A null binder gives null; a binder from another process answers queryLocalInterface
            // with null, so this also returns null.
            return binder == null ? null : (IEqualizerService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder.
            return this;
        }
    }
}
