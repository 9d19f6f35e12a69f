package com.limelight.nvstream.http;

import java.security.cert.X509Certificate;

/** A streaming host: where it answers and, once paired, the certificate that it is pinned to. */
public class ComputerDetails {
    public static class AddressTuple {
        public final String address;
        public final int port;

        public AddressTuple(String address, int port) {
            this.address = address;
            this.port = port;
        }
    }

    public String uuid;
    public String name;
    public AddressTuple manualAddress;
    /** The address that the host last answered on. */
    public AddressTuple activeAddress;
    public int httpsPort;
    public X509Certificate serverCert;
}
