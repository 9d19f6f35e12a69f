/*
 * Drives the desktop connect screen end to end: a signed-in account with a ready machine opens
 * ReonConnectActivity, which pairs with the host through the backend and then starts the stream
 * screen. Each test first gets a fresh ComputerManagerService, whose binder is handed to the app's
 * bind requests. openDesktop is the shared path: it runs the screen from the intent that
 * ReonActivity started, checks the result, and feeds that result back. The tests then count
 * backend "machine/pin" calls and inspect the host's paired and refused certificate sets to prove
 * when pairing happened, when it was reused, and when it failed.
 */
package com.limelight.reon;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.limelight.StreamScreen;
import com.limelight.binding.crypto.AndroidCryptoProvider;
import com.limelight.computers.ComputerManagerService;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.nvstream.http.PairingManager;
import com.limelight.stubs.Host;

import java.security.cert.X509Certificate;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class ReonConnectActivityTest extends ReonTest {
    private ServiceController<ComputerManagerService> service;

    /** The system's part of binding: the app's own service, created as Android would. */
    @Before
    public void startService() {
        // Called again mid-test to imitate an app restart, so service must be destroyed before
        // this re-registers a new instance for the same component.
        service = Robolectric.buildService(ComputerManagerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ComputerManagerService.class), service.get().onBind(null));
    }

    /** The computer page of a ready machine. */
    private ReonActivity computerPage() throws Exception {
        // Needs a planned account whose machine is ready; the two clicks walk past the invitation
        // steps to the page that offers "Abrir Desktop".
        ReonActivity activity = readyMachine("ana@example.com");
        click(activity, "Preparar conexão");
        click(activity, "Já aceitei o convite");
        return activity;
    }

    /** Clicks Open Desktop and runs the connect screen that it starts until it ends, showing a PIN when it pairs. */
    private ActivityController<ReonConnectActivity> openDesktop(ReonActivity activity, boolean pairs) throws Exception {
        click(activity, "Abrir Desktop");
        // The connect screen is started for a result; the same intent is later passed back in
        // receiveResult so ReonActivity matches it to its request.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ReonConnectActivity> connect = Robolectric.buildActivity(ReonConnectActivity.class, intent).setup();
        // When pairing is expected, the PIN text must appear before finishing; without pairing
        // this check is skipped because no PIN is shown.
        if (pairs) shown(connect.get(), "PIN: ");
        await(connect.get()::isFinishing);
        assertEquals(RESULT_OK, shadowOf(connect.get()).getResultCode());
        // The host lists both "Steam Big Picture" and "Desktop", so this checks that the stream
        // was started for the desktop entry by name.
        assertEquals("Desktop", shadowOf(connect.get()).getNextStartedActivity().getStringExtra(StreamScreen.EXTRA_APP_NAME));
        shadowOf(activity).receiveResult(intent, RESULT_OK, null);
        shown(activity, "Abrir Desktop");
        return connect;
    }

    @Test
    public void openDesktopPairsThroughTheBackendOnceAndStartsTheStream() throws Exception {
        ReonActivity activity = computerPage();
        // Leaving before the service connects frees the pairing slot for the next screen.
        click(activity, "Abrir Desktop");
        Intent first = shadowOf(activity).getNextStartedActivityForResult().intent;
        // create() without start or resume, then destroy, ends the screen before any service
        // connection can finish.
        Robolectric.buildActivity(ReonConnectActivity.class, first).create().destroy();
        ActivityController<ReonConnectActivity> next = Robolectric.buildActivity(ReonConnectActivity.class, first).setup();
        assertNotNull(view(next.get(), "Conectando ao seu PC"));
        next.destroy();
        ActivityController<ReonConnectActivity> connect = openDesktop(activity, true);
        // Counting the backend's per-request log proves only the last, completed screen submitted
        // a PIN; the two abandoned screens did not.
        assertEquals(1, Collections.frequency(backend.calls, "machine/pin"));
        // Onboarding completion is reported asynchronously, so this waits rather than asserting at
        // once.
        await(() -> backend.accounts.get("ana@example.com").onboarded);

        // The app restarts: the service keeps the pairing, and the next Open Desktop reuses it.
        connect.destroy();
        service.destroy();
        startService();
        openDesktop(activity, false);
        // Still one call: after the restart, the new service found the earlier pairing and did not
        // ask for a PIN.
        assertEquals(1, Collections.frequency(backend.calls, "machine/pin"));
        assertEquals(1, host.paired.size());
    }

    @Test
    public void aRefusedIdentityIsRenewedOnceAndTheConnectionRetried() throws Exception {
        ReonActivity activity = computerPage();
        openDesktop(activity, true);
        X509Certificate refused = new AndroidCryptoProvider(app).getClientCertificate();
        // Marking the current client certificate refused makes the host answer 401 to it, so the
        // next open must renew the identity and pair again.
        host.refused.add(refused);
        openDesktop(activity, true);
        assertNotEquals(refused, new AndroidCryptoProvider(app).getClientCertificate());
        // Two pins in total: one for the first pairing and one after renewal, with no further
        // retries.
        assertEquals(2, Collections.frequency(backend.calls, "machine/pin"));
    }

    @Test
    public void everyFailureShowsItsMessageWithRetryAndTailscale() throws Exception {
        ReonActivity activity = computerPage();
        // "pc.example" is not the machine's address, and "stale" is not its session id; each must
        // be rejected before any pairing starts.
        assertFailure(new Intent(app, ReonConnectActivity.class).putExtra("host", "pc.example").putExtra("session", "s"),
                "Máquina inválida. Volte à sua conta.");
        assertFailure(new Intent(app, ReonConnectActivity.class).putExtra("host", host.address).putExtra("session", "stale"),
                "Sua sessão mudou. Volte à conta para atualizar.");
        // With the host stopped, the intent from a real click has valid extras, so the failure
        // comes only from the unreachable machine.
        host.stop();
        click(activity, "Abrir Desktop");
        assertFailure(shadowOf(activity).getNextStartedActivityForResult().intent, "O celular não alcança a máquina.");
    }

    private void assertFailure(Intent intent, String message) throws Exception {
        // Each message and both buttons are awaited, so a missing one fails through await's 30 s
        // timeout.
        ReonConnectActivity connect = Robolectric.buildActivity(ReonConnectActivity.class, intent).setup().get();
        shown(connect, message);
        shown(connect, "Tentar novamente");
        shown(connect, "Abrir Tailscale");
    }

    @Test
    public void aWrongPinEndsPairingUnpaired() throws Exception {
        NvHTTP http = new NvHTTP(new ComputerDetails.AddressTuple(host.address, Host.HTTP_PORT), Host.HTTPS_PORT, "client", null,
                new AndroidCryptoProvider(app));
        String serverInfo = http.getServerInfo(true);
        // submitPin returns false until the host has opened a pairing, so the thread spins until
        // pair() below reaches the host, then hands it "0000".
        new Thread(() -> {
            while (!host.submitPin("0000")) Thread.onSpinWait();
        }).start();
        // The host derives its key from the salt and "0000", while the client's proof used "1234",
        // so the proofs differ and no certificate is kept.
        assertEquals(PairingManager.PairState.PIN_WRONG, http.getPairingManager().pair(serverInfo, "1234"));
        assertTrue(host.paired.isEmpty());
    }
}
