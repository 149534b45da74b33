/*
 * Binds a context to EQService through a ContextWrapper and returns a token holding that wrapper
 * and the connection, which unbindService later uses to undo the same binding. Callers keep the
 * token between the two calls, and a null token makes unbinding do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import com.elmeza.soundboosterequalizer.service.EQService;

/** Binds a screen to EQService; the token it returns unbinds it again. */
public class ServiceBinder {

    /** Returns null when the service cannot be bound. */
    public static ServiceToken bindService(Context context, ServiceConnection connection) {
        ContextWrapper wrapper = new ContextWrapper(context);
        // Flags of 0 leave out BIND_AUTO_CREATE, so the bind does not create the service itself; a
        // false return yields no token.
        if (wrapper.bindService(new Intent(wrapper, EQService.class), connection, 0)) {
            return new ServiceToken(wrapper, connection);
        }
        return null;
    }

    public static void unbindService(ServiceToken token) {
        if (token != null) {
            token.context.unbindService(token.connection);
        }
    }

    public static class ServiceToken {
        final ContextWrapper context;
        final ServiceConnection connection;

        ServiceToken(ContextWrapper context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }
}
