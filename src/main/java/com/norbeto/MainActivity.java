/*
 * Loads a channel catalogue from a server, decrypts it and shows it as a three-column grid, with
 * one filter button for each category. onCreate posts a form request that carries the device's
 * country and language. The OkHttp callback decrypts the response body with AesDecrypt, parses it
 * as a JSON array, fills ListarCanaisGratis and posts all view work back to the main thread. Each
 * category button rebuilds ListarCanaisGratisPorCategoria and a new adapter when clicked. Network
 * failures, decryption or parse errors and an empty catalogue all end in the same non-cancelable
 * error dialog.
 */
package com.norbeto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.colordialog.PromptDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norbeto.adapter.RecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled on the OkHttp callback thread, in server order, before the final UI runnable wraps it
     * in an adapter.
     */
    List<Canais> ListarCanaisGratis = new ArrayList<>();
    /**
     * Cleared and refilled on each category click, so it only ever holds the channels of the last
     * tapped category.
     */
    List<Canais> ListarCanaisGratisPorCategoria = new ArrayList<>();
    /**
     * Categories that already have a button, read and written only inside main-thread runnables so
     * that each category gets exactly one button.
     */
    ArrayList<String>Categorias = new ArrayList<>();
    /**
     * Stays null until the final UI runnable in onResponse looks it up.
     */
    RecyclerView canaisgratis;
    /**
     * Replaced with a new instance on every list change instead of being updated in place.
     */
    RecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_inicio);
        GifImageView carregando = findViewById(R.id.carregando);

        // Envia requisição pro site
        RequestBody corpoRequisicao = new MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("canais", "canais")
        .addFormDataPart("pais", getResources().getConfiguration().locale.getCountry())
        .addFormDataPart("language", Locale.getDefault().getLanguage()).build();

        // A connect, write or read stall longer than 8 seconds fails the call, which reaches
        // onFailure and shows the error dialog.
        final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .writeTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build();

        // The endpoint comes from the "servidor" system property, and the built-in URL is used
        // only when that property is unset.
        Request requisicao = new Request.Builder().post(corpoRequisicao).url(System.getProperty("servidor", "https://api.example/m3u8.php")).build();

        Call chamada = client.newCall(requisicao);
        // enqueue runs the call off the main thread, so both callbacks below must go through
        // runOnUiThread before touching views.
        chamada.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // The HTTP status is not checked, so any body goes through decryption. A null
                    // body throws here, and a failed decryption returns a JSON object rather than
                    // an array, so the JSONArray parse on the next line throws too. Both cases
                    // land in the catch that shows the error dialog.
                    String todososcanaisgratis = AesDecrypt(Objects.requireNonNull(response.body()).string());
                    JSONArray canaisonline = new JSONArray(todososcanaisgratis);

                    // A missing key in any entry throws out of this loop, so the final runnable is
                    // never posted and the error dialog appears instead. Entries before it stay in
                    // the list, and their buttons are still created.
                    for (int i=0; i < canaisonline.length(); i++){
                        JSONObject canal = canaisonline.getJSONObject(i);
                        String categoria = canal.getString("categoria");
                        String nome = canal.getString("nome");
                        String imagem = canal.getString("imagem");
                        String hls = canal.getString("hls");
                        ListarCanaisGratis.add(new Canais(nome, categoria, hls, imagem));

                        // One runnable is posted per channel, and the main thread runs them in
                        // order. For categories A, B, A this yields buttons A and B only, and all
                        // of them run before the final runnable posted after the loop.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!Categorias.contains(categoria)){
                                    Categorias.add(categoria);
                                    TableRow botoes = findViewById(R.id.categorias);
                                    Button botao = new Button(MainActivity.this);
                                    botao.setText(categoria);
                                    botao.setPadding(60,0,60,0);
                                    botao.setTextColor(Color.parseColor("#FFFFFF"));
                                    botao.setBackgroundResource(R.drawable.button);
                                    botoes.addView(botao);
                                    botao.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Button botao = (Button)v;
                                            ListarCanaisGratisPorCategoria.clear();
                                            // Re-reads the captured JSON array instead of
                                            // ListarCanaisGratis, matching each entry's category
                                            // against the tapped button's text. With entries A, B,
                                            // A, tapping A lists two channels. An entry that fails
                                            // to read is skipped.
                                            for (int i = 0; i < canaisonline.length(); i++) {
                                                try {
                                                    JSONObject canal = canaisonline.getJSONObject(i);
                                                    if(canal.getString("categoria").equals(botao.getText().toString())){
                                                        String categoria = canal.getString("categoria");
                                                        String nome = canal.getString("nome");
                                                        String imagem = canal.getString("imagem");
                                                        String hls = canal.getString("hls");
                                                        ListarCanaisGratisPorCategoria.add(new Canais(nome, categoria, hls, imagem));
                                                    }
                                                }
                                                catch (Exception ignored) {

                                                }

                                            }

                                            adapter = new RecyclerViewAdapter(MainActivity.this, MainActivity.this, ListarCanaisGratisPorCategoria);

                                            // A new three-column grid manager is set together with
                                            // each new adapter.
                                            canaisgratis.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));

                                            canaisgratis.setAdapter(adapter);
                                            }
                                    });

                                    // This listener is attached again for every new category, and
                                    // each attachment replaces the last with the same behaviour:
                                    // show the full list again.
                                    Button todos = findViewById(R.id.todos);
                                    todos.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            adapter = new RecyclerViewAdapter(MainActivity.this, MainActivity.this, ListarCanaisGratis);

                                            canaisgratis.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));

                                            canaisgratis.setAdapter(adapter);
                                        }
                                    });


                                }
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The grid is looked up only here, after all category runnables have
                            // run, and then shows the full list.
                            canaisgratis = findViewById(R.id.recyclerview_id);
                            adapter = new RecyclerViewAdapter(MainActivity.this, MainActivity.this, ListarCanaisGratis);
                            canaisgratis.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));
                            canaisgratis.setAdapter(adapter);
                            // With an empty array the grid stays empty, no category buttons exist
                            // and the loading animation stays on screen behind the dialog.
                            if (canaisonline.length() > 0) {
                                carregando.setVisibility(View.GONE);
                            } else {
                                // Not cancelable, so only the OK button closes it. Its empty
                                // listener relies on AlertDialog dismissing the dialog on any
                                // button press.
                                new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Oops...")
                                .setMessage("Falha no servidor!. Reabre o aplicativo e tente novamente")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            }

                            // The header is shown whether or not channels arrived.
                            findViewById(R.id.Header).setVisibility(View.VISIBLE) ;
                        }
                    });
                }
                catch (Exception e){
                    // Covers a null body, decryption failure, JSON errors and any other exception
                    // thrown while parsing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Oops...")
                            .setMessage("Falha no servidor!. Reabre o aplicativo e tente novamente")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

                        }
                    });
                }
            }
            @Override
            public void onFailure(Call call, final IOException e) {
                // Reached on connection errors and on the 8-second timeouts; shows the same
                // message as the parse failures.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Oops...")
                        .setMessage("Falha no servidor!. Reabre o aplicativo e tente novamente")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

                    }
                });
            }
        });

        FloatingActionButton canaisvip = findViewById(R.id.canaisvip);
        canaisvip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Only an informational prompt; its OK listener just dismisses it.
                    new PromptDialog(MainActivity.this)
                    .setDialogType(0)
                    .setAnimationEnable(true)
                    .setTitleText("Canais VIP")
                    .setContentText("Aguarde!. Em breve teremos mais de 13mil canais entre filmes e séries, HD, SD e 4k.")
                    .setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
            }
        });
    }


    /**
     * Leaves out the call to super, so the back key does nothing and the activity is not finished
     * by it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Decodes Base64 without line wrapping, then decrypts with AES in ECB mode and PKCS5 padding,
     * using the platform default charset for the key and the result. Any failure, such as bad
     * Base64, bad padding or a wrong key, is swallowed, and a small JSON error object is returned
     * in place of plaintext.
     */
    public static String AesDecrypt(String texto){
        byte[] raw = null;
        try {
            // AES accepts only 16, 24 or 32 key bytes, so the string's byte length in the default
            // charset decides whether init succeeds.
            SecretKeySpec skeySpec = new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            raw= cipher.doFinal(Base64.decode(texto, Base64.NO_WRAP));
        } catch (Exception ignored ){}
        if(raw==null){
            return "{\"error\": \"true\"}";
        }
        return new String(raw);
    }

    /**
     * The mirror of AesDecrypt: encrypts the default-charset bytes of texto with the given key in
     * AES/ECB/PKCS5Padding and returns the ciphertext as unwrapped Base64.
     */
    public static String AesEncrypt(String texto, String chaveAesString) {
        byte[] encrypted = null;
        try{
            SecretKeySpec skeySpec = new SecretKeySpec(chaveAesString.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(texto.getBytes());
            encrypted = Base64.encode(encrypted, Base64.NO_WRAP);
        } catch (Exception ignored) { }
        return new String(encrypted);
    }
}
