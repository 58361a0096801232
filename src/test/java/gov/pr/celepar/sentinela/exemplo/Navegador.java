package gov.pr.celepar.sentinela.exemplo;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Um navegador com sessão (cookies) para a aplicação de exemplo.
 */
public class Navegador {

	public final CookieManager cookies = new CookieManager();
	private final HttpClient cliente = HttpClient.newBuilder().cookieHandler(cookies).build();
	private final String base;
	public int status;

	public Navegador(int porta) {
		base = "http://127.0.0.1:" + porta + "/exemplo/";
	}

	public String get(String caminho) throws Exception {
		return enviar(HttpRequest.newBuilder(URI.create(base + caminho)).build());
	}

	public byte[] bytes(String caminho) throws Exception {
		HttpResponse<byte[]> r = cliente.send(HttpRequest.newBuilder(URI.create(base + caminho)).build(), HttpResponse.BodyHandlers.ofByteArray());
		status = r.statusCode();
		return r.body();
	}

	/** Posta o formulário de pares nome, valor. */
	public String post(String caminho, String... pares) throws Exception {
		StringBuilder corpo = new StringBuilder();
		for (int i = 0; i < pares.length; i += 2) {
			corpo.append(i == 0 ? "" : "&").append(pares[i]).append('=').append(URLEncoder.encode(pares[i + 1], StandardCharsets.UTF_8));
		}
		return enviar(HttpRequest.newBuilder(URI.create(base + caminho)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(corpo.toString())).build());
	}

	private String enviar(HttpRequest pedido) throws Exception {
		HttpResponse<String> r = cliente.send(pedido, HttpResponse.BodyHandlers.ofString());
		status = r.statusCode();
		return r.body();
	}

	/** O hex_md5 do script da página (chrsz = 8): o MD5 dos bytes ISO-8859-1 do texto. */
	private static String hexMd5(String texto) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.ISO_8859_1))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Entra como faz o script da página de login: com o código de segurança da página, a senha
	 * segue como hex_md5(código + hex_md5(login + senha)).
	 */
	public String entrar(String login, String senha) throws Exception {
		Matcher codigo = Pattern.compile("var code = \"([0-9a-f]+)\"").matcher(get("login.jsp"));
		String enviada = codigo.find() ? hexMd5(codigo.group(1) + hexMd5(login + senha)) : senha;
		return post("principal.jsp", "SENTINELA", "SENTINELA_REQUEST_LOGIN", "CHAVE", login, "SENHA", enviada);
	}
}
