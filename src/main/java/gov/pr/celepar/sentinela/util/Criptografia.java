package gov.pr.celepar.sentinela.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 em hexadecimal, o mesmo valor que a página de login calcula com hex_md5: sobre os bytes
 * ISO-8859-1 do texto, que são os bytes que o script toma (chrsz = 8) dos caracteres até U+00FF.
 */
public class Criptografia {

	public static String criptografar(String texto) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.ISO_8859_1));
			StringBuffer hex = new StringBuffer();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
