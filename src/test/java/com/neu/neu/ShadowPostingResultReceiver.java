package com.neu.neu;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ResultReceiver as Android runs it: a result sent from another thread reaches onReceiveResult on
 * the receiver's handler. Robolectric's own shadow calls it on the sending thread.
 */
@Implements(ResultReceiver.class)
public class ShadowPostingResultReceiver {
    @RealObject
    ResultReceiver mReceiver;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(mReceiver, "mHandler");
        handler.post(() -> ReflectionHelpers.callInstanceMethod(mReceiver, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData)));
    }
}
