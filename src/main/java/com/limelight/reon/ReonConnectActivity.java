/*
 * Takes a host address and session id from its intent, checks them with the account backend, pairs
 * this device with the streaming host if needed, then launches a stream of the host's Desktop app.
 * onCreate validates the input, claims a process-wide pairing slot and binds
 * ComputerManagerService. Once bound, a background thread runs connect, which retries
 * connectAttempt once after a 401 by renewing the client identity. Failures end in fail, which
 * shows the message with retry and Tailscale buttons, and whichever path ends the attempt releases
 * the slot.
 */
package com.limelight.reon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limelight.binding.PlatformBinding;
import com.limelight.binding.crypto.AndroidCryptoProvider;
import com.limelight.computers.ComputerManagerService;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.HostHttpResponseException;
import com.limelight.nvstream.http.NvApp;
import com.limelight.nvstream.http.NvHTTP;
import com.limelight.nvstream.http.PairingManager;
import com.limelight.utils.ServerHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ReonConnectActivity extends Activity {
  /**
   * Static, so only one instance of this screen in the process can prepare a connection at a time.
   */
  private static final AtomicBoolean PAIRING = new AtomicBoolean(false);

  private ComputerManagerService.ComputerManagerBinder manager;
  private boolean bound;
  private String host;
  private String session;
  private volatile boolean cancelled;
  /**
   * True while this instance owns PAIRING; onDestroy and the connection thread both read it to
   * decide who releases the slot.
   */
  private volatile boolean acquired;
  private TextView status;
  private Button retry;
  private Button vpn;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    host = getIntent().getStringExtra("host");
    session = getIntent().getStringExtra("session");

    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(36, 80, 36, 36);
    root.setBackgroundColor(0xfff1f5ff);
    setContentView(root);

    status = new TextView(this);
    status.setTextSize(22);
    status.setTextColor(0xff10264c);
    status.setText(ReonStrings.tr(this, "Conectando ao seu PC…"));
    root.addView(status);

    Button close = new Button(this);
    close.setText("Voltar");
    close.setOnClickListener(v -> finish());
    root.addView(close);

    retry = new Button(this);
    retry.setText(ReonStrings.tr(this, "Tentar novamente"));
    retry.setVisibility(View.GONE);
    retry.setOnClickListener(v -> recreate());
    root.addView(retry);

    vpn = new Button(this);
    vpn.setText("Abrir Tailscale");
    vpn.setVisibility(View.GONE);
    vpn.setOnClickListener(v -> {
      // When Tailscale has no launch intent, the app's system settings page opens instead; if
      // neither can be opened, nothing happens.
      Intent app = getPackageManager().getLaunchIntentForPackage("com.tailscale.ipn");
      try {
        startActivity(app != null ? app : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.tailscale.ipn")));
      } catch (ActivityNotFoundException ignored) {
      }
    });
    root.addView(vpn);

    if (host == null || !host.matches("100\\.(?:[0-9]{1,3}\\.){2}[0-9]{1,3}") || session == null) {
      fail(ReonStrings.tr(this, "Máquina inválida. Volte à sua conta."));
      return;
    }

    // The slot is released in connect's finally, just below when binding fails, or in onDestroy
    // when the service never connected.
    acquired = PAIRING.compareAndSet(false, true);
    if (!acquired) {
      fail(ReonStrings.tr(this, "Já existe uma conexão em preparação. Volte à primeira janela."));
      return;
    }
    bound = bindService(new Intent(this, ComputerManagerService.class), connection, BIND_AUTO_CREATE);
    if (!bound) {
      // No connection thread will run, so release the pairing slot here
      PAIRING.set(false);
      acquired = false;
      fail(ReonStrings.tr(this, "Não foi possível iniciar o serviço de streaming."));
    }
  }

  private final ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      manager = (ComputerManagerService.ComputerManagerBinder) binder;
      // A separate thread is used because connect makes network calls and blocks during pairing.
      new Thread(() -> connect(), "Reon native connection").start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      manager = null;
    }
  };

  /**
   * Confirms with the backend that the machine is ready, still belongs to this session id and
   * still has this host; any mismatch, or a cancellation, aborts with an exception.
   */
  private void verifySession() throws Exception {
    JSONObject state = ReonApi.call("machine", null);
    JSONObject machine = state.optJSONObject("machine");
    if (!"ready".equals(state.optString("state")) || !session.equals(state.optString("sessionId")) ||
        machine == null || !host.equals(machine.optString("host"))) {
      throw new Exception(ReonStrings.tr(this, "Sua sessão mudou. Volte à conta para atualizar."));
    }
    if (cancelled) throw new Exception(ReonStrings.tr(this, "Conexão cancelada."));
  }

  private void connect() {
    try {
      // Two attempts at most: a host 401 on the first triggers a session check and a new client
      // identity before trying again; a 401 on the second, or any other error, goes to the outer
      // catch.
      for (int attempt = 0; attempt < 2; attempt++) {
        try {
          connectAttempt();
          return;
        } catch (HostHttpResponseException error) {
          if (error.getErrorCode() != 401 || attempt != 0) throw error;
          verifySession();
          runOnUiThread(() -> status.setText(ReonStrings.tr(this,
              "Renovando a autorização segura deste Android…")));
          new AndroidCryptoProvider(this).renewClientIdentity();
        }
      }
    } catch (Exception error) {
      // A 401 here means the host refused even the renewed identity.
      if (error instanceof HostHttpResponseException &&
          ((HostHttpResponseException) error).getErrorCode() == 401) {
        fail(ReonStrings.tr(this, "A autorização foi recusada mesmo após renovação. Sua máquina continua reservada. Volte à conta e contate o suporte."));
        return;
      }
      fail(error.getMessage() == null ? "Falha ao conectar. Mantenha o Tailscale ligado." : error.getMessage());
    } finally {
      // Releases the slot whether the attempt succeeded, failed or returned early after
      // cancellation.
      if (acquired) {
        PAIRING.set(false);
        acquired = false;
      }
    }
  }

  private void connectAttempt() throws Exception {
    verifySession();
    runOnUiThread(() -> status.setText(ReonStrings.tr(this, "Verificando acesso à máquina pelo Tailscale…")));
    /* Check that the host's port is reachable before pairing. */
    try (Socket reachability = new Socket()) {
      // TCP probe with a 5 second timeout on the same port later given to addComputerBlocking, so
      // an unreachable network fails fast with a specific hint.
      reachability.connect(new InetSocketAddress(host, 47989), 5000);
    } catch (IOException error) {
      throw new Exception(ReonStrings.tr(this, "O celular não alcança a máquina. Abra o Tailscale, confirme Conectado e aceite o convite com a mesma conta. Desative outra VPN, selecione nenhum Exit Node e confirme que o Reon Cloud não está excluído do Tailscale. Se continuar, informe o horário ao suporte; isso também pode indicar indisponibilidade do servidor."));
    }
    // Returning here ends connect normally, so no failure is shown after the user left.
    if (cancelled) return;
    manager.waitForReady();
    ComputerDetails details = new ComputerDetails();
    details.manualAddress = new ComputerDetails.AddressTuple(host, 47989);
    // Later steps read httpsPort, serverCert and uuid from details after this call.
    if (!manager.addComputerBlocking(details)) {
      throw new Exception(ReonStrings.tr(this, "Não conseguimos alcançar a máquina. Confira o Tailscale, a VPN e o convite desta sessão."));
    }

    NvHTTP http = new NvHTTP(ServerHelper.getCurrentAddressFromComputer(details), details.httpsPort,
        manager.getUniqueId(), details.serverCert, PlatformBinding.getCryptoProvider(this));
    boolean clientAuthorized = false;
    // A PAIRED state is confirmed by fetching the app list; a 401 there means the host no longer
    // accepts this client, so pairing runs again, while other errors propagate.
    if (http.getPairState() == PairingManager.PairState.PAIRED) {
      try {
        http.getAppList();
        clientAuthorized = true;
      } catch (HostHttpResponseException authenticationError) {
        if (authenticationError.getErrorCode() != 401) throw authenticationError;
      }
    }
    if (!clientAuthorized) {
      String pin = PairingManager.generatePinString();
      runOnUiThread(() -> {
        if (!cancelled) {
          status.setText("PIN: " + pin + "\n\n" + ReonStrings.tr(this, "Estamos autorizando seu dispositivo para esta sessão. Se necessário, valide este PIN na área Minha máquina do site."));
        }
      });
      AtomicBoolean authorizationDone = new AtomicBoolean(false);
      // Posts the PIN to the backend while pair() blocks: up to six tries, each after a 2 second
      // wait, stopping once a call succeeds, the screen is cancelled or pairing has ended.
      Thread authorization = new Thread(() -> {
        /* Submit the PIN to the account backend while pairing runs. */
        for (int attempt = 0; attempt < 6 && !cancelled && !authorizationDone.get(); attempt++) {
          try {
            Thread.sleep(2000);
            verifySession();
            ReonApi.call("machine/pin", new JSONObject().put("pin", pin));
            return;
          } catch (Exception ignored) {
          }
        }
      }, "Reon authorize PIN");
      authorization.start();
      PairingManager pairing = http.getPairingManager();
      PairingManager.PairState result;
      try {
        result = pairing.pair(http.getServerInfo(true), pin);
      } finally {
        authorizationDone.set(true);
        authorization.interrupt();
      }
      if (result != PairingManager.PairState.PAIRED) {
        throw new Exception(ReonStrings.tr(this, "Não foi possível parear. Feche tentativas antigas e tente novamente."));
      }
      // The new certificate is also written to the manager's stored entry for this uuid, when one
      // exists.
      details.serverCert = pairing.getPairedCert();
      ComputerDetails saved = manager.getComputer(details.uuid);
      if (saved != null) saved.serverCert = details.serverCert;
    }

    // The session is checked again because pairing can take a while, and the client is rebuilt so
    // it uses the certificate from pairing.
    verifySession();
    http = new NvHTTP(ServerHelper.getCurrentAddressFromComputer(details), details.httpsPort,
        manager.getUniqueId(), details.serverCert, PlatformBinding.getCryptoProvider(this));
    NvApp desktop = null;
    List<NvApp> apps = http.getAppList();
    // The first app named Desktop, in any letter case, is streamed.
    for (NvApp app : apps) if ("Desktop".equalsIgnoreCase(app.getAppName())) { desktop = app; break; }
    if (desktop == null) throw new Exception(ReonStrings.tr(this, "Desktop indisponível no servidor. Contate o suporte."));

    Intent stream = ServerHelper.createStartIntent(this, desktop, details, manager);
    runOnUiThread(() -> {
      if (cancelled) return;
      setResult(Activity.RESULT_OK);
      startActivity(stream);
      finish();
    });
  }

  /**
   * Posts to the main thread because background threads call it; the message passes through tr
   * again, which returns it unchanged when there is no entry for it.
   */
  private void fail(String message) {
    runOnUiThread(() -> {
      if (!isFinishing()) {
        status.setText(ReonStrings.tr(this, message));
        retry.setVisibility(View.VISIBLE);
        vpn.setVisibility(View.VISIBLE);
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Background threads check this flag between steps; unbinding happens only if the bind
    // succeeded. Without a connection no thread will free the pairing slot, so it is freed here.
    cancelled = true;
    if (bound) unbindService(connection);
    if (acquired && manager == null) {
      PAIRING.set(false);
      acquired = false;
    }
    super.onDestroy();
  }
}
