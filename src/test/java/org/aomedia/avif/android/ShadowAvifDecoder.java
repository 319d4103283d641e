// Robolectric shadow for the served AVIF decoder (org.aomedia.avif.android:avif): its native
// library is built for Android's ABIs only, so on the test JVM its natives cannot run. Here no
// picture is AVIF, as on a device whose decoder finds no AVIF header; other formats decode as usual.
package org.aomedia.avif.android;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AvifDecoder.class)
public class ShadowAvifDecoder {
    @Implementation
    protected static boolean isAvifImage(ByteBuffer encoded, int length) {
        return false;
    }
}
