// Stand-in for the app's channel server, which can't be had here: java stubs/Servidor.java [port]
// POST /m3u8.php answers stubs/canais.json encrypted as MainActivity.AesDecrypt reads it; other paths, files in stubs/.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Servidor {
    public static void main(String[] args) throws IOException {
        Path pasta = Path.of("stubs");
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        servidor.createContext("/", troca -> {
            Path arquivo = pasta.resolve(troca.getRequestURI().getPath().substring(1));
            byte[] corpo = null;
            if (arquivo.endsWith("m3u8.php") && troca.getRequestMethod().equals("POST")) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(), "AES"));
                    corpo = Base64.getEncoder().encode(cipher.doFinal(Files.readAllBytes(pasta.resolve("canais.json"))));
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            } else if (Files.isRegularFile(arquivo)) {
                corpo = Files.readAllBytes(arquivo);
            }
            troca.sendResponseHeaders(corpo == null ? 404 : 200, corpo == null ? -1 : corpo.length);
            if (corpo != null) troca.getResponseBody().write(corpo);
            troca.close();
        });
        servidor.start();
    }
}
