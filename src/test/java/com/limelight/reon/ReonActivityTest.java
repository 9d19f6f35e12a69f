/*
 * Drives the launcher activity under Robolectric against a stub backend. It covers sign-in and
 * account creation, forced updates, language, the Tailscale setup step, machine requests and the
 * queue, invitation links and the settings page. Each test starts from launch or the base class's
 * account helpers and acts through visible labels. It then checks the texts on screen, the intents
 * the activity started, the backend's recorded calls or the saved preferences. Steps that depend
 * on timing use await, poll, or a sleep for the stub's provision and revoke delays.
 */
package com.limelight.reon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.limelight.preferences.PreferenceConfiguration;
import com.limelight.preferences.StreamSettings;
import com.limelight.stubs.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReonActivityTest extends ReonTest {
    @Test
    public void launcherOpensSignIn() throws Exception {
        ReonActivity activity = launch();
        // With no language set on the stub backend, the labels come out in Portuguese, and both
        // sign-in fields must be editable views.
        assertTrue(shown(activity, "E-mail") instanceof EditText);
        assertTrue(shown(activity, "Senha") instanceof EditText);
        shown(activity, "Entrar");
        shown(activity, "Criar uma conta");
        // The content root's first child is the wallpaper image, and the logo sits first in the
        // same parent as the title. Each is checked by one pixel against a fixed color.
        FrameLayout root = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        BitmapDrawable wallpaper = (BitmapDrawable) ((ImageView) root.getChildAt(0)).getDrawable();
        assertEquals(0xffdce6fa, wallpaper.getBitmap().getPixel(0, 0));
        ImageView logo = (ImageView) ((ViewGroup) shown(activity, "Reon Cloud").getParent()).getChildAt(0);
        assertEquals(0xff2454ef, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(24, 24));
    }

    @Test
    public void releaseAboveThisVersionForcesTheUpdate() throws Exception {
        // A minimum above the app's own release makes launch raise an update dialog that can't be
        // cancelled.
        backend.minimumVersion = "0.2.0";
        ReonActivity activity = launch();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An always-true condition only gives queued work a turn before the checks.
        await(() -> true);
        assertEquals("https://cloudgaming.example/downloads/app-android.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        // Accepting opens the download link and also closes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void http426OnALaterCallOpensTheUpdateDialog() throws Exception {
        ReonActivity activity = launch();
        // Waits until the startup locale call has gone out, so the raised minimum only affects the
        // sign-in that follows.
        await(() -> backend.calls.contains("client/locale"));
        // With the minimum raised after startup, the next call answers HTTP 426, and that too must
        // open the non-cancellable dialog.
        backend.minimumVersion = "0.1.6";
        signIn(activity, "ana@example.com", PASSWORD);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void englishFromTheBackendReachesBothScreens() throws Exception {
        backend.language = "en";
        ReonActivity activity = launch();
        shown(activity, "Welcome");
        shown(activity, "Create an account");
        // The backend's language is kept under list_languages in the default preferences, and a
        // newly built connect activity uses it too.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("list_languages", ""));
        // Built without extras, the connect activity shows only its invalid-machine text.
        shown(Robolectric.buildActivity(ReonConnectActivity.class).setup().get(), "Invalid machine. Go back to your account.");
    }

    @Test
    public void signInOpensTheAccountAndARefusalShowsTheApiMessage() throws Exception {
        backend.accounts.put("ana@example.com", new Backend.Account("Ana", "ana@example.com", PASSWORD));
        ReonActivity activity = launch();
        // A wrong password shows the backend's message, and the right one then reaches the
        // connection setup page.
        signIn(activity, "ana@example.com", "wrong password");
        shown(activity, "Sua sessão expirou. Entre novamente.");
        signIn(activity, "ana@example.com", PASSWORD);
        shown(activity, "Prepare sua conexão");
    }

    @Test
    public void createAccountChecksLocallyThenReturnsToSignIn() throws Exception {
        ReonActivity activity = launch();
        click(activity, "Criar uma conta");
        click(activity, "Ler os termos");
        // The terms link opens as a view intent before any field is filled.
        assertEquals("https://cloudgaming.example/termos.html", shadowOf(activity).getNextStartedActivity().getDataString());
        type(activity, "Nome completo", "Ana Souza");
        type(activity, "Telefone", "11999990000");
        type(activity, "E-mail", "ana@example.com");
        type(activity, "Senha de pelo menos 12 caracteres", PASSWORD);
        click(activity, "Criar conta");
        // With the terms unchecked, the local check refuses the form.
        shown(activity, "Aceite os termos e informe uma senha de pelo menos 12 caracteres.");
        ((CheckBox) shown(activity, "Aceito os termos de uso")).setChecked(true);
        type(activity, "Senha de pelo menos 12 caracteres", "short");
        click(activity, "Criar conta");
        // A password that is too short, with the terms accepted, is refused before any register
        // call reaches the backend.
        await(() -> true);
        assertFalse(backend.calls.contains("register"));
        type(activity, "Senha de pelo menos 12 caracteres", PASSWORD);
        click(activity, "Criar conta");
        // A successful registration returns to the sign-in screen with a confirmation.
        shown(activity, "Conta criada. Entre com seu e-mail e sua senha.");
        shown(activity, "Bem-vindo");
        assertTrue(backend.accounts.containsKey("ana@example.com"));
    }

    @Test
    public void tailscaleSetupShowsOncePerAccount() throws Exception {
        backend.accounts.put("ana@example.com", new Backend.Account("Ana", "ana@example.com", PASSWORD));
        ReonActivity activity = launch();
        signIn(activity, "ana@example.com", PASSWORD);
        click(activity, "Baixar Tailscale para Android");
        Intent store = shadowOf(activity).getNextStartedActivity();
        // With a store app present, the first click targets the store package with a market URI.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.tailscale.ipn", store.getDataString());
        // Without a store app, the store's web page opens in the browser.
        String web = "https://play.google.com/store/apps/details?id=com.tailscale.ipn";
        // checkActivities makes a start fail unless some activity resolves the intent, so only the
        // web intent registered next can start.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        click(activity, "Baixar Tailscale para Android");
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        // Confirming marks the step as done for this account.
        click(activity, "Já instalei e entrei");
        shown(activity, "Sua máquina Reon Cloud");

        // A new launch and sign-in for the same account skips the setup step and goes straight to
        // the machine page.
        ReonActivity again = launch();
        signIn(again, "ana@example.com", PASSWORD);
        shown(again, "Sua máquina Reon Cloud");
    }

    @Test
    public void accountPageFollowsThePlanAndTheMachine() throws Exception {
        // The second argument is the account's plan time in seconds; with 0, no request button is
        // shown.
        ReonActivity activity = accountPage("ana@example.com", 0);
        shown(activity, "Nenhum plano ativo");
        assertNull(view(activity, "Solicitar máquina"));
        // Giving the account plan time on the stub and polling makes the request button appear.
        backend.accounts.get("ana@example.com").planSeconds = 3600;
        poll();
        click(activity, "Solicitar máquina");
        shown(activity, "Preparando seu PC…");
        // Sleeping for the stub's provision delay before polling lets the machine show as ready;
        // the revoke after confirming works the same way.
        Thread.sleep(backend.provisionMillis);
        poll();
        shown(activity, "Seu PC está pronto");
        click(activity, "Encerrar sessão");
        confirm();
        shown(activity, "Encerrando e limpando…");
        Thread.sleep(backend.revokeMillis);
        poll();
        shown(activity, "Plano ativo · solicite sua máquina");
    }

    @Test
    public void aSecondPlannedAccountQueuesAndLeavesTheQueue() throws Exception {
        // The first account's machine stays held after that account signs out, so the second
        // account's request is queued at position 1.
        ReonActivity first = readyMachine("ana@example.com");
        click(first, "⚙");
        click(first, "Sair da conta");
        shown(first, "Bem-vindo");
        ReonActivity second = accountPage("bia@example.com", 3600);
        click(second, "Solicitar máquina");
        shown(second, "Você é o #1 na fila");
        poll();
        // Waits for a heartbeat so that leaving happens while queued, then checks that the leave
        // call was made.
        await(() -> backend.calls.contains("machine/heartbeat"));
        click(second, "Sair da fila");
        confirm();
        shown(second, "Plano ativo · solicite sua máquina");
        assertTrue(backend.calls.contains("machine/leave"));
    }

    @Test
    public void invitationOpensOnlyTailscaleLinks() throws Exception {
        ReonActivity activity = readyMachine("ana@example.com");
        click(activity, "Preparar conexão");
        click(activity, "Abrir convite do Tailscale");
        // A link from the backend is opened exactly as given.
        assertEquals(backend.accounts.get("ana@example.com").inviteUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        // Once the invite points outside Tailscale, the next click shows an error and starts
        // nothing.
        backend.accounts.get("ana@example.com").inviteUrl = "https://example.com/invite";
        poll();
        click(activity, "Abrir convite do Tailscale");
        shown(activity, "Convite indisponível. Aguarde a atualização.");
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity, "Já aceitei o convite");
        // Accepting the invite leads to the desktop step.
        shown(activity, "Abrir Desktop");
    }

    @Test
    public void settingsSaveTheVideoPresetsAndSignOutLocally() throws Exception {
        ReonActivity activity = accountPage("ana@example.com", 0);
        click(activity, "⚙");
        // choose picks a list entry by index. Index 2 is 2560 × 1440 for resolution and 120 for
        // frame rate, and index 4 is 40 Mbps for bitrate, as the saved values below confirm.
        choose(activity, "Resolução\n1920 × 1080", 2);
        shown(activity, "Resolução\n2560 × 1440");
        shown(activity, "Configuração salva para a próxima transmissão.");
        choose(activity, "Taxa de quadros\n60 FPS", 2);
        choose(activity, "Taxa de bits\n15 Mbps", 4);
        shown(activity, "Taxa de bits\n40 Mbps");
        click(activity, "Controles na tela\nDesativados");
        shown(activity, "Controles na tela\nAtivados");
        PreferenceConfiguration saved = PreferenceConfiguration.readPreferences(app);
        // 40 Mbps is stored as 40000 kbps, and the resolution as "2560x1440", which
        // readPreferences splits on "x".
        assertEquals("2560x1440 120 40000 true", saved.width + "x" + saved.height + " " + saved.fps + " " + saved.bitrate + " " + saved.onscreenController);
        click(activity, "Ajustes avançados");
        assertEquals(StreamSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, "Planos e assinatura");
        assertEquals("https://cloudgaming.example/dashboard.html#planos", shadowOf(activity).getNextStartedActivity().getDataString());
        // Going back from the settings page returns to the machine page.
        activity.onBackPressed();
        shown(activity, "Sua máquina Reon Cloud");
        click(activity, "⚙");
        // The sign-out call fails with the backend gone; the app signs out all the same.
        backend.stop();
        click(activity, "Sair da conta");
        shown(activity, "Bem-vindo");
    }

    @Test
    public void advancedSettingsShowTheSavedValuesUnderTheAppsKeys() throws Exception {
        ReonActivity activity = accountPage("ana@example.com", 0);
        click(activity, "⚙");
        // Index 0 saves the 720p resolution, which the advanced page then shows as the summary
        // under list_resolution.
        choose(activity, "Resolução", 0);
        click(activity, "Ajustes avançados");
        StreamSettings settings = Robolectric.buildActivity(StreamSettings.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("720p", ((ListPreference) settings.findPreference("list_resolution")).getSummary());
        ((CheckBoxPreference) settings.findPreference("checkbox_show_onscreen_controls")).setChecked(true);
        ((ListPreference) settings.findPreference("list_languages")).setValue("en");
        // Checking the box on the advanced page writes the same key that readPreferences reads.
        assertTrue(PreferenceConfiguration.readPreferences(app).onscreenController);
        // Setting list_languages to "en" switches ReonStrings to English for the app context.
        assertEquals("Retry", ReonStrings.tr(app, "Tentar novamente"));
    }
}
