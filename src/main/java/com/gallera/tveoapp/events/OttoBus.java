package com.gallera.tveoapp.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Singleton con extensión de la clase Bus de Otto.
 * Se utiliza para publicar/recibir eventos en el hilo de la UI
 */
public class OttoBus extends Bus {
    /**
     * Shared instance; ThreadEnforcer.MAIN requires register, unregister and dispatch to run on
     * the main thread.
     */
    private static Bus ottoBus = new OttoBus(ThreadEnforcer.MAIN);

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Obtiene la instancia de Otto
     * @return La instancia del bus de otto
     */
    public static Bus getInstance() {
        return ottoBus;
    }

    public OttoBus() {
        super();
    }

    public OttoBus(String identifier) {
        super(identifier);
    }

    public OttoBus(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    public OttoBus(ThreadEnforcer enforcer, String identifier) {
        super(enforcer, identifier);
    }

    /* (non-Javadoc)
     * @see com.squareup.otto.Bus#post(java.lang.Object)
     */
    @Override
    public void post(final Object event) {
        // Queues every event on the main looper, so callers may post from any thread; delivery is
        // always deferred, even when posting from the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                OttoBus.super.post(event);
            }
        });
    }
}
