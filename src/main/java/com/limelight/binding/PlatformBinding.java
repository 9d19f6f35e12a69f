/*
 * Gives each caller a new AndroidCryptoProvider; instances share an identity only through the
 * files they read and write.
 */
package com.limelight.binding;

import android.content.Context;

import com.limelight.binding.crypto.AndroidCryptoProvider;

public class PlatformBinding {
    public static AndroidCryptoProvider getCryptoProvider(Context context) {
        return new AndroidCryptoProvider(context);
    }
}
