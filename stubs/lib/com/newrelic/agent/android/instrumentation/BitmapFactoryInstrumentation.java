// Stand-in for New Relic's BitmapFactoryInstrumentation: does the plain call it wraps.
package com.newrelic.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryInstrumentation {

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
