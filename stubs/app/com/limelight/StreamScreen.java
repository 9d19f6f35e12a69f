/*
 * Stand-in for the stream screen, the renderer that plays a host's video and sends input back: it
 * only shows which app it was asked to stream from which host. ServerHelper.createStartIntent
 * opens it with the extras below.
 */
package com.limelight;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StreamScreen extends Activity {
    public static final String EXTRA_HOST = "Host";
    public static final String EXTRA_HTTPS_PORT = "HttpsPort";
    public static final String EXTRA_PC_NAME = "PcName";
    public static final String EXTRA_SERVER_CERT = "ServerCert";
    public static final String EXTRA_UNIQUE_ID = "UniqueId";
    public static final String EXTRA_APP_ID = "AppId";
    public static final String EXTRA_APP_NAME = "AppName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(EXTRA_APP_NAME) + " · " + getIntent().getStringExtra(EXTRA_PC_NAME) +
                " (" + getIntent().getStringExtra(EXTRA_HOST) + ")");
        setContentView(view);
    }
}
