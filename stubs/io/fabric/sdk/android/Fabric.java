package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Fabric SDK core: holds the kits (here Crashlytics) that the app starts with
 * Fabric.with(..), so a kit's getInstance() finds the registered object, and logs the start
 * through the given logger.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton = null;

    private final Context context;
    private final List<Object> kits;
    private final SilentLogger logger;

    private Fabric(Builder builder) {
        this.context = builder.context;
        this.kits = builder.kits;
        this.logger = builder.logger;
    }

    /**
     * Registers the kits of this Fabric object for the process. A later call replaces them.
     */
    public static Fabric with(Fabric fabric) {
        singleton = fabric;
        StringBuilder names = new StringBuilder();
        for (Object kit : fabric.kits) {
            names.append(names.length() == 0 ? "" : ", ").append(kit.getClass().getSimpleName());
        }
        fabric.log(Log.INFO, "initialized for " + fabric.context.getPackageName() + " with kits: " + names);
        return fabric;
    }

    /**
     * The kit of the given type registered through with(..), or null when none is.
     */
    public static <T> T getKit(Class<T> kitClass) {
        Fabric fabric = singleton;
        if (fabric == null) {
            return null;
        }
        for (Object kit : fabric.kits) {
            if (kitClass.isInstance(kit)) {
                return kitClass.cast(kit);
            }
        }
        return null;
    }

    private void log(int priority, String message) {
        if (logger != null) {
            logger.log(priority, TAG, message);
        } else {
            Log.println(priority, TAG, message);
        }
    }

    /**
     * Builds a Fabric object from the app context, its kits and an optional logger.
     */
    public static class Builder {
        private final Context context;
        private final List<Object> kits = new ArrayList<Object>();
        private SilentLogger logger = null;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder kits(Object... kits) {
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Builder logger(SilentLogger logger) {
            this.logger = logger;
            return this;
        }

        public Fabric build() {
            return new Fabric(this);
        }
    }
}
