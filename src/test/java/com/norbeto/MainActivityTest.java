/*
 * Robolectric tests for MainActivity, with a MockWebServer answering its network calls. Before
 * each test, iniciar sets the dispatcher and stores the server's /m3u8.php URL in the system
 * property servidor. abrir picks the answer and builds the activity, and esperar drives the main
 * looper until asynchronous work reaches the screen. textos reads what a view group shows, and
 * abrirLista chains these to load the encrypted channel list.
 */
package com.norbeto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The round-trip test shows AesDecrypt, which takes no key, reads text encrypted under this
     * one.
     */
    private static final String CHAVE = "PLACEHOLDER_KEY_";
    private final MockWebServer servidor = new MockWebServer();
    /**
     * Read when each request arrives, so abrir must set it before building the activity.
     */
    private String resposta;

    @Before
    public void iniciar() throws IOException {
        final Buffer logo = new Buffer().write(Files.readAllBytes(Paths.get("stubs/logo.png")));
        servidor.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest pedido) {
                // Sending a Buffer drains it, so each logo request gets a clone of the full image.
                // A null resposta is never written, because abrir(null) stops the server first.
                return new MockResponse().setBody(pedido.getPath().equals("/logo.png") ? logo.clone() : new Buffer().writeUtf8(resposta));
            }
        });
        System.setProperty("servidor", servidor.url("/m3u8.php").toString());
    }

    @After
    public void parar() throws IOException {
        servidor.shutdown();
    }

    /** A null answer: no server listens. */
    private MainActivity abrir(String resposta) throws IOException {
        this.resposta = resposta;
        // Requests then fail to connect, the no-server case of falhaDoServidorMostraOops.
        if (resposta == null) servidor.shutdown();
        // setup() runs create, start and resume and makes the activity visible, so loading has
        // begun on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs pending main-looper tasks and sleeps 20 ms, up to 500 times, so about 10 s at most. The
     * final check is returned for callers to assert or, as grade does, ignore.
     */
    static boolean esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condicao.getAsBoolean();
    }

    /**
     * An id of 0 means each direct child is itself a TextView; any other id is looked up inside
     * each child. A non-TextView throws ClassCastException, and a RecyclerView yields only its
     * attached rows.
     */
    static List<String> textos(ViewGroup grupo, int id) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View filho = grupo.getChildAt(i);
            textos.add(((TextView) (id == 0 ? filho : filho.findViewById(id))).getText().toString());
        }
        return textos;
    }

    private MainActivity abrirLista() throws Exception {
        String json = Files.readString(Paths.get("stubs/canais.json"));
        MainActivity activity = abrir(MainActivity.AesEncrypt(json.replace("http://localhost:8080/", servidor.url("/").toString()), CHAVE));
        assertTrue(esperar(() -> activity.findViewById(R.id.Header).getVisibility() == View.VISIBLE));
        return activity;
    }

    private List<String> grade(MainActivity activity) throws InterruptedException {
        RecyclerView grade = activity.findViewById(R.id.recyclerview_id);
        // Waits out a pending layout, such as one after a category click, so the rows match the
        // adapter's data.
        esperar(() -> !grade.isLayoutRequested());
        return textos(grade, R.id.nome);
    }

    @Test
    public void abreComTelaLigadaEmRetratoCarregando() throws Exception {
        MainActivity activity = abrir(null);
        // With no server, loading never ends, so these checks see the first state.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.carregando).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Header).getVisibility());
    }

    @Test
    public void voltarNaoFecha() throws Exception {
        MainActivity activity = abrir(null);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aesIdaEVoltaEErro() {
        // The round trip must keep the non-ASCII ç. Text under another key must come back as the
        // error JSON rather than throw.
        assertEquals("[{\"nome\": \"Canal ç\"}]", MainActivity.AesDecrypt(MainActivity.AesEncrypt("[{\"nome\": \"Canal ç\"}]", CHAVE)));
        assertEquals("{\"error\": \"true\"}", MainActivity.AesDecrypt(MainActivity.AesEncrypt("texto", "outra_chave_1234")));
    }

    @Test
    public void carregaListaEmGradeComCategorias() throws Exception {
        MainActivity activity = abrirLista();
        // takeRequest gives the earliest request, which is the form post, because logos are
        // fetched only when rows bind. (?s) lets .* cross the CRLF lines of the multipart body.
        String formulario = servidor.takeRequest().getBody().readUtf8();
        assertTrue(formulario.matches("(?s).*name=\"canais\".*\r\ncanais\r\n.*name=\"pais\".*\r\n" + Locale.getDefault().getCountry()
                + "\r\n.*name=\"language\".*\r\n" + Locale.getDefault().getLanguage() + "\r\n.*"));
        RecyclerView grade = activity.findViewById(R.id.recyclerview_id);
        assertEquals(3, ((GridLayoutManager) grade.getLayoutManager()).getSpanCount());
        assertEquals(List.of("Jornal 24h", "Mundo Agora", "Gol TV", "Cine Clube"), grade(activity));
        assertEquals(List.of("Todos", "Notícias", "Notícias do Esporte", "Filmes"), textos(activity.findViewById(R.id.categorias), 0));
        assertEquals(View.GONE, activity.findViewById(R.id.carregando).getVisibility());
    }

    @Test
    public void categoriaFiltraETodosMostraTudo() throws Exception {
        MainActivity activity = abrirLista();
        ViewGroup categorias = activity.findViewById(R.id.categorias);
        categorias.getChildAt(1).performClick();
        assertEquals(List.of("Jornal 24h", "Mundo Agora"), grade(activity));
        categorias.getChildAt(0).performClick();
        assertEquals(4, grade(activity).size());
    }

    @Test
    public void falhaDoServidorMostraOops() throws Exception {
        // Each of these must show the same dialog: an encrypted empty list, an unencrypted body
        // and no server.
        for (String falha : new String[] {MainActivity.AesEncrypt("[]", CHAVE), "não cifrado", null}) {
            // Otherwise the previous case's dialog would satisfy the wait.
            ShadowAlertDialog.reset();
            abrir(falha);
            assertTrue(falha, esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialogo.isShowing());
            assertEquals("Oops...", shadowOf(dialogo).getTitle().toString());
            assertEquals("Falha no servidor!. Reabre o aplicativo e tente novamente", shadowOf(dialogo).getMessage().toString());
        }
    }

    @Test
    public void blocoMostraNomeLogoEAbreHls() throws Exception {
        MainActivity activity = abrirLista();
        assertEquals("Jornal 24h", grade(activity).get(0));
        View bloco = ((RecyclerView) activity.findViewById(R.id.recyclerview_id)).getChildAt(0);
        // The logo comes from /logo.png on an OkHttp thread, so it shows only once esperar idles
        // the looper.
        assertTrue(esperar(() -> ((ImageView) bloco.findViewById(R.id.imagem)).getDrawable() != null));
        bloco.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(servidor.url("/jornal.m3u8").toString(), intent.getDataString());
    }

    @Test
    public void botaoVipMostraDialogo() throws Exception {
        MainActivity activity = abrirLista();
        activity.findViewById(R.id.canaisvip).performClick();
        // The content root holds one layout whose children are title, text and button. Button
        // extends TextView, so textos with id 0 reads all three.
        ViewGroup dialogo = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(List.of("Canais VIP", "Aguarde!. Em breve teremos mais de 13mil canais entre filmes e séries, HD, SD e 4k.", "OK"), textos(dialogo, 0));
        dialogo.getChildAt(2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
