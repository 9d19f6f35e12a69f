/*
 * Turns a computer and an app into the launch intent for the stream screen, addressing the host
 * where it last answered.
 */
package com.limelight.utils;

import android.app.Activity;
import android.content.Intent;

import com.limelight.StreamScreen;
import com.limelight.computers.ComputerManagerService;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvApp;

import java.security.cert.CertificateEncodingException;

public class ServerHelper {
    /**
     * Returns activeAddress as it is. For a computer restored from the store, this is null until
     * addComputerBlocking sets it.
     */
    public static ComputerDetails.AddressTuple getCurrentAddressFromComputer(ComputerDetails computer) {
        return computer.activeAddress;
    }

    /** An intent for the stream screen with what it needs to stream app from computer. */
    public static Intent createStartIntent(Activity parent, NvApp app, ComputerDetails computer,
                                           ComputerManagerService.ComputerManagerBinder managerBinder) throws CertificateEncodingException {
        // The computer must have answered and be paired, or the null activeAddress or serverCert
        // throws a NullPointerException here. The certificate travels as DER bytes, and the unique
        // id comes from the binder, which creates it on first use.
        return new Intent(parent, StreamScreen.class)
                .putExtra(StreamScreen.EXTRA_HOST, getCurrentAddressFromComputer(computer).address)
                .putExtra(StreamScreen.EXTRA_HTTPS_PORT, computer.httpsPort)
                .putExtra(StreamScreen.EXTRA_PC_NAME, computer.name)
                .putExtra(StreamScreen.EXTRA_SERVER_CERT, computer.serverCert.getEncoded())
                .putExtra(StreamScreen.EXTRA_UNIQUE_ID, managerBinder.getUniqueId())
                .putExtra(StreamScreen.EXTRA_APP_ID, app.getAppId())
                .putExtra(StreamScreen.EXTRA_APP_NAME, app.getAppName());
    }
}
