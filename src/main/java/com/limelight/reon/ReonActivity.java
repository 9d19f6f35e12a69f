/*
 * Runs the whole client flow in one activity: login or registration, a one-time Tailscale setup
 * page, a machine status page, invitation and desktop-launch pages, and a settings page. Every
 * screen is rebuilt from code by page(), which replaces the content view and the card that add(),
 * button(), field() and text() append to. All ReonApi calls run one at a time on a single
 * background executor, and their results are posted to the main handler before any view is
 * touched. The settingsOpen and setupOpen flags record which sub-screen is showing, so refresh
 * results and back presses know whether to redraw the account page.
 */
package com.limelight.reon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.limelight.BuildConfig;
import com.limelight.R;
import com.limelight.preferences.PreferenceConfiguration;
import com.limelight.preferences.StreamSettings;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntConsumer;

import org.json.JSONObject;

/** Native screens for account, machine state, desktop launch and video settings. */
public class ReonActivity extends Activity {
    /**
     * A task body that may throw checked exceptions, so run() can turn any failure into feedback
     * text.
     */
    private interface Work { void run() throws Exception; }

    /**
     * A single worker thread, so API calls from refreshes and user actions never run at the same
     * time. It is shut down in onDestroy.
     */
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Random id created once per activity instance and sent with the machine start, stop, leave
     * and heartbeat calls.
     */
    private final String visit = UUID.randomUUID().toString();
    private LinearLayout content;
    private TextView feedback;
    private Button request;
    private Button connect;
    private Button stop;
    private TextView state;
    /**
     * Last machine state reported by the server, "idle" until the first refresh. It decides which
     * endpoint refreshNow polls and which one the stop button calls.
     */
    private String phase = "idle";
    /**
     * These flags are volatile because the poll runnable, the worker thread and the main thread
     * all read them. busy is set on the main thread but cleared on the worker, and by sign-in's
     * posted result so that its refresh is not skipped.
     */
    private volatile boolean resumed;
    private volatile boolean logged;
    private volatile boolean refreshing;
    private volatile boolean busy;
    private boolean english;
    /**
     * Maps Portuguese UI strings to English. If the asset fails to load, the map stays empty and
     * tr returns its input unchanged.
     */
    private JSONObject translations = new JSONObject();
    /**
     * Keeps the update dialog to a single showing, even when several failures report
     * UpdateRequired.
     */
    private boolean updateBlocked;
    private boolean settingsOpen;
    private boolean setupOpen;
    /**
     * email is part of the per-account preference keys. session, host and invite hold the latest
     * values from refreshNow.
     */
    private String email = "";
    private String session = "";
    private String host = "";
    private String invite = "";
    /**
     * Reschedules itself every 5000 ms whatever the state, but refreshes only when logged in and
     * in the foreground. requireUpdate and onDestroy stop it by removing the callback.
     */
    private final Runnable poll = new Runnable() {
        @Override public void run() {
            if (logged && resumed) refresh();
            main.postDelayed(this, 5000);
        }
    };

    /**
     * The locale is read first so the login page built right after uses the cached language,
     * before the server's locale reply arrives.
     */
    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        initLocale();
        login();
        main.postDelayed(poll, 5000);
    }

    /**
     * Returns the value unchanged when it is null, when English is off, or when it has no key.
     * Text already translated can pass through tr again without change, unless the English text is
     * itself a key.
     */
    private String tr(String value) { return value == null || !english || translations == null ? value : translations.optString(value, value); }

    /**
     * Loads the translation asset synchronously, then checks the release and the locale on the
     * worker thread. The release check comes first and returns early, so no locale is applied once
     * an update is required.
     */
    private void initLocale() {
        english = getPreferences(MODE_PRIVATE).getBoolean("english", false);
        try (java.io.InputStream input = getAssets().open("reon_en.json")) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096]; int read;
            while ((read = input.read(buffer)) != -1) bytes.write(buffer, 0, read);
            translations = new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception ignored) {}
        network.execute(() -> {
            try {
                JSONObject release = ReonApi.call("client/release", null);
                JSONObject notice = release.optJSONObject("android");
                // The first argument is the version this build compares against the server's
                // minimumVersion.
                if (notice != null && versionBelow(BuildConfig.VERSION_NAME, notice.optString("minimumVersion"))) {
                    main.post(this::requireUpdate); return;
                }
                JSONObject locale = ReonApi.call("client/locale", null);
                // Any reply other than "en", including a missing field, selects Portuguese.
                boolean next = "en".equals(locale.optString("language"));
                main.post(() -> {
                    // The reply can arrive after the activity has started finishing, so nothing is
                    // changed then.
                    if (isFinishing()) return;
                    boolean changed = english != next;
                    english = next; getPreferences(MODE_PRIVATE).edit().putBoolean("english", english).apply();
                    // Also writes the shared list_languages preference, so the streaming settings
                    // follow the same language.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("list_languages", english ? "en" : "pt-BR").apply();
                    // Sets the JVM default locale and updates the resource configuration, so later
                    // string lookups use the new language.
                    Locale current = english ? Locale.ENGLISH : new Locale("pt", "BR"); Locale.setDefault(current);
                    Configuration configuration = new Configuration(getResources().getConfiguration()); configuration.setLocale(current);
                    getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
                    // The login page is redrawn only if the language really changed and no one is
                    // signed in or waiting on a request, so a session in progress is never thrown
                    // back to login.
                    if (changed && !logged && !busy) login();
                });
            } catch (Exception ignored) {}
        });
    }

    /**
     * The minimum must be three dot-separated numbers of one to five digits, otherwise the result
     * is false and no update is forced. Parts are compared left to right and the first difference
     * decides: "0.1.5" against "0.2.0" gives 0 = 0, then 1 < 2, so true. Equal versions give
     * false.
     */
    private static boolean versionBelow(String current, String minimum) {
        if (!minimum.matches("[0-9]{1,5}\\.[0-9]{1,5}\\.[0-9]{1,5}")) return false;
        String[] a = current.split("\\."), b = minimum.split("\\.");
        for (int i = 0; i < 3; i++) { int x = Integer.parseInt(a[i]), y = Integer.parseInt(b[i]); if (x != y) return x < y; }
        return false;
    }

    /**
     * Clearing logged makes any pending refresh result return early, and removing poll stops
     * further refreshes. The dialog cannot be cancelled, and its only button opens the download
     * page and finishes the activity.
     */
    private void requireUpdate() {
        if (updateBlocked || isFinishing()) return;
        updateBlocked = true; logged = false; main.removeCallbacks(poll);
        new AlertDialog.Builder(this)
            .setTitle("Atualização necessária / Update required")
            .setMessage("Instale a versão atual para continuar. / Install the latest version to continue.")
            .setCancelable(false)
            .setPositiveButton("Atualizar / Update", (d, w) -> { open("https://cloudgaming.example/downloads/app-android.apk"); finish(); })
            .show();
    }

    /**
     * Scales by display density and truncates: at density 2.75, dp(16) = 44 pixels.
     */
    private int dp(int value) { return (int) (value * getResources().getDisplayMetrics().density); }
    private GradientDrawable surface(int color) { GradientDrawable drawable = new GradientDrawable(); drawable.setColor(color); drawable.setCornerRadius(dp(16)); return drawable; }

    /**
     * Discards the previous view tree and reassigns content and feedback. The new feedback view is
     * not attached here, so every caller must add it to the page.
     */
    private void page(String title, String message) {
        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        ImageView background = new ImageView(this);
        background.setImageResource(R.drawable.reon_wallpaper);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(background, new android.widget.FrameLayout.LayoutParams(-1, -1));
        ScrollView scrollView = new ScrollView(this); scrollView.setFillViewport(true);
        root.addView(scrollView, new android.widget.FrameLayout.LayoutParams(-1, -1));
        LinearLayout page = new LinearLayout(this); page.setOrientation(LinearLayout.VERTICAL); page.setGravity(Gravity.CENTER); page.setPadding(dp(20), dp(52), dp(20), dp(36)); scrollView.addView(page);
        content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL); content.setPadding(dp(24), dp(24), dp(24), dp(24));
        content.setBackground(surface(settingsOpen ? 0xFFF2F2F7 : 0xFCFFFFFF)); content.setElevation(dp(3));
        // The card is at most 440dp wide. On narrow screens it is the screen width minus 40dp,
        // matching the 20dp side padding.
        int cardWidth = Math.min(dp(440), getResources().getDisplayMetrics().widthPixels - dp(40));
        page.addView(content, new LinearLayout.LayoutParams(cardWidth, -2));
        // Gives focus to the page container, so the first input field does not take initial focus.
        page.setFocusableInTouchMode(true);
        setContentView(root); page.requestFocus();
        LinearLayout header = new LinearLayout(this); header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(this); logo.setImageResource(R.drawable.reon_logo); header.addView(logo, new LinearLayout.LayoutParams(dp(38), dp(34)));
        TextView brand = text("Reon Cloud", 17, 0xFF10264C); brand.setTypeface(null, Typeface.BOLD); brand.setPadding(dp(8), 0, 0, 0);
        header.addView(brand, new LinearLayout.LayoutParams(0, -2, 1));
        // The settings gear appears only for a signed-in user.
        if (logged) {
            Button settings = new Button(this);
            settings.setText("⚙");
            settings.setTextSize(22.0f);
            settings.setTextColor(0xFF10264C);
            settings.setContentDescription(tr("Configurações"));
            settings.setPadding(0, 0, 0, 0);
            GradientDrawable settingsSurface = surface(0xFFEAF0FF);
            settingsSurface.setShape(GradientDrawable.OVAL);
            settings.setBackground(settingsSurface);
            settings.setOnClickListener(v -> videoSettings());
            header.addView(settings, new LinearLayout.LayoutParams(dp(46), dp(46)));
        }
        add(header, 0);
        TextView heading = text(title, 30, 0xFF10264C); heading.setTypeface(null, Typeface.BOLD); add(heading, 22);
        add(text(message, 15, 0xFF526B93), 10); feedback = text("", 14, 0xFF526B93);
    }

    private TextView text(String value, int sizeSp, int color) { TextView view = new TextView(this); view.setText(tr(value)); view.setTextSize(sizeSp); view.setTextColor(color); view.setLineSpacing(dp(3), 1); return view; }
    /**
     * Appends to the current card at full width and wrap-content height, with the top margin given
     * in dp.
     */
    private void add(View view, int topDp) { LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2); params.topMargin = dp(topDp); content.addView(view, params); }

    /**
     * Adds itself to the card as a side effect. The returned reference lets callers keep or
     * restyle it.
     */
    private Button button(String title, View.OnClickListener click) {
        Button button = new Button(this); button.setText(tr(title)); button.setAllCaps(false); button.setTextColor(0xFFFFFFFF); button.setBackground(surface(0xFF2454EF)); button.setPadding(dp(16), dp(10), dp(16), dp(10));
        button.setOnClickListener(click); add(button, 14); return button;
    }

    private Button secondary(String title, View.OnClickListener click) { Button button = button(title, click); button.setBackground(surface(0xFFEAF0FF)); button.setTextColor(0xFF2454B2); return button; }
    /**
     * The hint is not passed through tr, so callers translate it themselves where needed.
     */
    private EditText field(String hint, int inputType) { EditText value = new EditText(this); value.setHint(hint); value.setSingleLine(true); value.setInputType(inputType); value.setTextSize(15); value.setPadding(dp(14), dp(12), dp(14), dp(12)); value.setBackground(surface(0xFFEEF3FF)); add(value, 12); return value; }

    /**
     * Clicks made while busy are silently dropped. The error is posted to the main thread:
     * UpdateRequired opens the update dialog, and any other error shows its translated message, or
     * a generic message when the message is null.
     */
    private void run(Work work) {
        if (busy) return; busy = true; feedback.setText(tr("Aguarde…"));
        network.execute(() -> { try { work.run(); } catch (Exception error) {
            boolean updateRequired = error instanceof ReonApi.UpdateRequired; main.post(() -> { if (updateRequired) requireUpdate(); else feedback.setText(tr(error.getMessage() == null ? "Não foi possível conectar." : error.getMessage())); });
        } finally { busy = false; } });
    }

    /**
     * logged is cleared before page() so the settings gear is not drawn on the login screen.
     */
    private void login() {
        logged = false; page(tr("Bem-vindo"), "Entre com a mesma conta do site Reon Cloud.");
        EditText user = field(tr("E-mail"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText pass = field(tr("Senha"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Logs in, then fetches the account to learn the email used in the per-account preference
        // keys. Only after both succeed does the main thread clear the password, set logged, show
        // the account page and start a refresh.
        button(tr("Entrar"), v -> run(() -> { ReonApi.call("login", new JSONObject().put("email", user.getText().toString().trim()).put("password", pass.getText().toString()).put("remember", false)); JSONObject account = ReonApi.call("account", null); email = account.getString("email"); main.post(() -> { pass.setText(""); logged = true; busy = false; account(); refresh(); }); }));
        // Switching to registration is blocked while a request is running, so its result does not
        // land on a different page.
        secondary(tr("Criar uma conta"), v -> { if (!busy) register(); }); add(feedback, 16);
    }

    private void register() {
        page(tr("Crie sua conta"), "Use a mesma conta no Android, no PC e no site.");
        EditText name = field(tr("Nome completo"), InputType.TYPE_CLASS_TEXT);
        EditText phone = field(tr("Telefone"), InputType.TYPE_CLASS_PHONE);
        EditText user = field(tr("E-mail"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText pass = field("Senha de pelo menos 12 caracteres", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        CheckBox terms = new CheckBox(this); terms.setText("Aceito os termos de uso"); add(terms, 12);
        secondary(tr("Ler os termos"), v -> open("https://cloudgaming.example/termos.html"));
        // Checks locally that the terms are accepted and the password has at least 12 characters,
        // and makes no network call if either fails.
        button("Criar conta", v -> { if (!terms.isChecked() || pass.length() < 12) { feedback.setText("Aceite os termos e informe uma senha de pelo menos 12 caracteres."); return; }
            // Field values are read on the main thread before run(), so the worker never touches
            // views.
            String fullName = name.getText().toString().trim(); String telephone = phone.getText().toString().trim(); String emailAddress = user.getText().toString().trim(); String secret = pass.getText().toString();
            // The csrf call provides the termsVersion sent with registration. The success message
            // is set after login(), because login() replaces the feedback view.
            run(() -> { JSONObject csrf = ReonApi.call("csrf", null); ReonApi.call("register", new JSONObject().put("name", fullName).put("phone", telephone).put("email", emailAddress).put("password", secret).put("termsVersion", csrf.getString("termsVersion"))); main.post(() -> { pass.setText(""); login(); feedback.setText(tr("Conta criada. Entre com seu e-mail e sua senha.")); }); }); });
        secondary(tr("Voltar ao login"), v -> { if (!busy) login(); }); add(feedback, 12);
    }

    /**
     * Closing both sub-screen flags lets refreshNow update the status widgets again. An account
     * that has not confirmed the Tailscale setup on this device sees the setup page instead.
     */
    private void account() {
        setupOpen = false; settingsOpen = false;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean tailscaleReady = preferences.getBoolean("tailscale-ready:" + email, false);
        if (!tailscaleReady) { firstAccess(); return; }
        page(tr("Seus computadores"), tr("Sua máquina Reon Cloud")); ImageView machineArt = new ImageView(this); machineArt.setImageResource(R.drawable.reon_machine); machineArt.setScaleType(ImageView.ScaleType.FIT_CENTER); add(machineArt, 12); machineArt.getLayoutParams().height = dp(108); state = text(tr("Consultando plano e sessão…"), 20, 0xFF10264C); add(state, 26);
        // Stays disabled until refreshNow finds an active plan with the machine idle.
        request = button(tr("Solicitar máquina"), v -> run(() -> { ReonApi.call("machine/start", new JSONObject().put("visit", visit)); refreshNow(); })); request.setEnabled(false);
        connect = button(tr("Preparar conexão"), v -> tutorial()); connect.setVisibility(View.GONE);
        // After confirmation, leaves the queue when the phase is "queued" and stops the machine
        // otherwise. Either way it then refreshes at once, on the same worker.
        stop = button(tr("Encerrar sessão"), v -> new AlertDialog.Builder(this).setTitle(tr("Encerrar sessão?")).setMessage(tr("Os dados desta máquina serão apagados. Você poderá solicitar outra vaga enquanto seu plano estiver ativo.")).setNegativeButton("Voltar", null).setPositiveButton("Encerrar", (d, w) -> run(() -> { ReonApi.call("queued".equals(phase) ? "machine/leave" : "machine/stop", new JSONObject().put("visit", visit)); refreshNow(); })).show());
        add(feedback, 18);
    }

    /**
     * Skipped while another refresh or a user request is running. Errors show a retry message
     * instead of the server's text.
     */
    private void refresh() {
        if (refreshing || busy) return; refreshing = true; network.execute(() -> { try { refreshNow(); } catch (Exception error) { boolean updateRequired = error instanceof ReonApi.UpdateRequired; main.post(() -> { if (updateRequired) requireUpdate(); else feedback.setText(tr("Não conseguimos atualizar agora. Tentaremos novamente.")); }); } finally { refreshing = false; } });
    }

    /**
     * Runs on the worker thread. A plan counts as active only if its status is ACTIVE, it is not
     * locked and time remains. Otherwise no machine call is made, and the empty object yields
     * phase "idle" and empty session and host.
     */
    private void refreshNow() throws Exception {
        JSONObject subscription = ReonApi.call("subscription", null);
        boolean active = "ACTIVE".equals(subscription.optString("status")) && !subscription.optBoolean("isLocked") && subscription.optLong("remainingSeconds") > 0;
        // While queued, it sends the heartbeat with the visit id. In any other phase it reads the
        // machine state.
        JSONObject machine = active ? ReonApi.call("queued".equals(phase) ? "machine/heartbeat" : "machine", "queued".equals(phase) ? new JSONObject().put("visit", visit) : null) : new JSONObject();
        String nextPhase = machine.optString("state", "idle"); String nextSession = machine.optString("sessionId", ""); JSONObject current = machine.optJSONObject("machine"); String nextHost = current == null ? "" : current.optString("host", ""); String nextInvite = "";
        // Access is fetched only when the machine is ready. The invite comes from that reply,
        // falling back to the machine reply's inviteUrl, then to an empty string.
        if ("ready".equals(nextPhase)) { JSONObject access = ReonApi.call("machine/access", null); nextInvite = access.optString("inviteUrl", machine.optString("inviteUrl", "")); }
        // Effectively final copy for the lambda below.
        String resolvedInvite = nextInvite;
        main.post(() -> {
            // Results that arrive after logout or a forced update are dropped.
            if (!logged) return;
            boolean changed = !session.equals(nextSession); phase = nextPhase; session = nextSession; host = nextHost; invite = resolvedInvite;
            // The setup pages are left when the session changes or the machine stops being ready,
            // so an invitation or desktop is never opened for a stale session.
            if (setupOpen && (changed || !"ready".equals(phase))) account();
            // request is null on the setup page. While a sub-screen is showing, only the fields
            // above are updated and the widgets are left alone.
            if (request == null || settingsOpen || setupOpen) return;
            // Maps the phase to status text. For example, "queued" at position 3 shows "Você é o
            // #3 na fila" (translated in English mode).
            state.setText(!active ? tr("Nenhum plano ativo") : "queued".equals(phase) ? (tr("Você é o #") + machine.optInt("position") + tr(" na fila")) : "ready".equals(phase) ? tr("Seu PC está pronto") : "provisioning".equals(phase) ? tr("Preparando seu PC…") : "revoking".equals(phase) ? tr("Encerrando e limpando…") : tr("idle".equals(phase) ? "Plano ativo · solicite sua máquina" : "Máquina em preparação"));
            request.setEnabled(active && "idle".equals(phase)); connect.setVisibility("ready".equals(phase) ? View.VISIBLE : View.GONE); request.setVisibility(active && "idle".equals(phase) ? View.VISIBLE : View.GONE);
            // Clears the wait message run() left behind, but keeps any other message.
            if (feedback.getText().toString().equals(tr("Aguarde…"))) feedback.setText("");
            stop.setVisibility("ready".equals(phase) || "queued".equals(phase) || "provisioning".equals(phase) ? View.VISIBLE : View.GONE); stop.setText(tr("queued".equals(phase) ? "Sair da fila" : "Encerrar sessão"));
        });
    }

    private void tutorial() { setupOpen = true; invitation(); }

    /**
     * Setting request to null keeps refresh results from updating widgets of the account page that
     * is no longer shown.
     */
    private void firstAccess() { request = null; page(tr("Prepare sua conexão"), tr("Instale o Tailscale no Android, entre na sua conta e mantenha a VPN ligada enquanto joga. Desligue outra VPN e use nenhum Exit Node. Não exclua o Reon Cloud do Tailscale. Se o Android encerrar o Tailscale, confira a restrição de bateria nas configurações do celular."));
        // Opens the Play Store app, and falls back to the store's web page when no app handles the
        // market link.
        button(tr("Baixar Tailscale para Android"), v -> { try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tailscale.ipn")).setPackage("com.android.vending")); } catch (ActivityNotFoundException ignored) { open("https://play.google.com/store/apps/details?id=com.tailscale.ipn"); } });
        // The confirmation is saved per email, so each account sees this page once on this device.
        secondary(tr("Já instalei e entrei"), v -> { getPreferences(MODE_PRIVATE).edit().putBoolean("tailscale-ready:" + email, true).apply(); account(); refresh(); }); add(feedback, 14);
    }

    /**
     * The invite opens only when it is an https link on the Tailscale login host. An empty or
     * different invite only shows a message.
     */
    private void invitation() { page(tr("Autorize sua máquina"), tr("Aceite o convite com a mesma conta conectada no Tailscale do Android.")); button("Abrir convite do Tailscale", v -> { Uri link = Uri.parse(invite); if ("https".equals(link.getScheme()) && "login.tailscale.com".equals(link.getHost())) open(invite); else feedback.setText(tr("Convite indisponível. Aguarde a atualização.")); }); secondary(tr("Já aceitei o convite"), v -> computer()); backToAccount(); }

    private void computer() {
        page(tr("Seus computadores"), tr("Abra o Desktop da máquina atribuída à sua sessão."));
        ImageView image = new ImageView(this); image.setImageResource(R.drawable.reon_machine); image.setScaleType(ImageView.ScaleType.FIT_CENTER); add(image, 12); image.getLayoutParams().height = dp(130);
        // Checks the phase and host again at click time, because polling may have changed them.
        // Request code 41 marks this launch for onActivityResult.
        TextView name = text(tr("Meu PC Reon Cloud"), 20, 0xFF10264C); name.setTypeface(null, Typeface.BOLD); add(name, 8); button(tr("Abrir Desktop"), v -> { if (!"ready".equals(phase) || host.isEmpty()) { feedback.setText(tr("A sessão mudou. Aguarde a atualização.")); return; } Intent intent = new Intent(this, ReonConnectActivity.class); intent.putExtra("host", host); intent.putExtra("session", session); startActivityForResult(intent, 41); });
        secondary(tr("Resolução e controles"), v -> videoSettings()); backToAccount();
    }

    /**
     * Reads the saved preferences on every call. Each change ends by calling this method again, so
     * the rows show the new values.
     */
    private void videoSettings() {
        settingsOpen = true; PreferenceConfiguration current = PreferenceConfiguration.readPreferences(this);
        page(tr("Ajustes"), tr("Vídeo e controles"));
        // The chosen index picks from the parallel array, so 1080p gives "1920x1080". The current
        // fps and bitrate are kept.
        settingsRow(tr("Resolução"), current.width + " × " + current.height, () -> choose(tr("Resolução"), new String[]{"720p", "1080p", "1440p", "4K"}, index -> saveVideo(new String[]{"1280x720", "1920x1080", "2560x1440", "3840x2160"}[index], current.fps, current.bitrate)));
        settingsRow("Taxa de quadros", current.fps + " FPS", () -> choose("Taxa de quadros", new String[]{"30 FPS", "60 FPS", "120 FPS"}, index -> saveVideo(current.width + "x" + current.height, new int[]{30, 60, 120}[index], current.bitrate)));
        // Bitrate is stored in kbps and shown in Mbps by integer division: 15000 is shown as 15
        // Mbps.
        settingsRow("Taxa de bits", (current.bitrate / 1000) + " Mbps", () -> choose("Taxa de bits", new String[]{"5 Mbps", "8 Mbps", "15 Mbps", "25 Mbps", "40 Mbps"}, index -> saveVideo(current.width + "x" + current.height, current.fps, new int[]{5000, 8000, 15000, 25000, 40000}[index])));
        // Flips the stored on-screen controls flag, then redraws the page to show the new state.
        settingsRow(tr("Controles na tela"), current.onscreenController ? "Ativados" : "Desativados", () -> { PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("checkbox_show_onscreen_controls", !current.onscreenController).apply(); videoSettings(); });
        settingsRow(tr("Ajustes avançados"), tr("Vídeo, áudio, toque e gamepad"), () -> startActivity(new Intent(this, StreamSettings.class)));
        settingsRow(tr("Planos e assinatura"), email, () -> open("https://cloudgaming.example/dashboard.html#planos"));
        // Local credentials are cleared and the login page shown even when the logout call fails.
        // The exception still reaches run() and is shown there.
        secondary(tr("Sair da conta"), v -> run(() -> { try { ReonApi.call("logout", new JSONObject()); } finally { ReonApi.clear(); main.post(() -> { settingsOpen = false; setupOpen = false; login(); }); } }));
        backToAccount();
    }

    private void settingsRow(String title, String value, Runnable action) {
        // The title and value sit on two lines of a single left-aligned, flat button.
        Button row = secondary(title + "\n" + value + "  ›", v -> action.run()); row.setBackground(surface(0xFFFFFFFF)); row.setTextColor(0xFF10264C); row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL); row.setElevation(0); row.setStateListAnimator(null);
    }

    /**
     * Passes the tapped item's index to the action. Cancel does nothing.
     */
    private void choose(String title, String[] labels, IntConsumer action) { new AlertDialog.Builder(this).setTitle(title).setItems(labels, (d, index) -> action.accept(index)).setNegativeButton("Cancelar", null).show(); }

    private void saveVideo(String resolution, int fps, int bitrateKbps) {
        PreferenceConfiguration.setReonVideoPreset(this, resolution, Integer.toString(fps), bitrateKbps);
        // The message is set after videoSettings(), because that call replaces the feedback view.
        videoSettings(); feedback.setText(tr("Configuração salva para a próxima transmissão."));
    }

    /**
     * Also attaches the feedback view as the page's last element, which every page that calls this
     * relies on.
     */
    private void backToAccount() { secondary(tr("Voltar à minha sessão"), v -> { account(); refresh(); }); add(feedback, 14); }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the desktop launch counts. The tutorial is marked done
        // locally, and the server is told on the worker thread, ignoring any failure.
        if (requestCode == 41 && resultCode == RESULT_OK) {
            getPreferences(MODE_PRIVATE).edit().putBoolean("tutorial:" + email, true).apply();
            network.execute(() -> { try { ReonApi.call("machine/onboarding/complete", new JSONObject()); } catch (Exception ignored) {} });
        }
    }

    /**
     * When no app can open the link, a message asks the user to install a browser.
     */
    private void open(String url) { try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); } catch (ActivityNotFoundException ignored) { feedback.setText(tr("Instale um navegador para abrir este link.")); } }
    /**
     * From the settings or setup pages, back returns to the account page with a fresh refresh
     * instead of leaving the activity.
     */
    @Override public void onBackPressed() { if (logged && (settingsOpen || setupOpen)) { account(); refresh(); } else super.onBackPressed(); }
    /**
     * The settings page is redrawn so it shows changes made in the advanced settings screen. A
     * signed-in user gets an immediate refresh rather than waiting for the next poll.
     */
    @Override protected void onResume() { super.onResume(); resumed = true; if (settingsOpen) videoSettings(); if (logged) refresh(); }
    @Override protected void onPause() { super.onPause(); resumed = false; }
    /**
     * Stops the poll and shuts down the executor. Tasks already submitted still run, but new ones
     * are refused.
     */
    @Override protected void onDestroy() { main.removeCallbacks(poll); network.shutdown(); super.onDestroy(); }
}
