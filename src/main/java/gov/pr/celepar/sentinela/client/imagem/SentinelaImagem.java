/*
 * Resolves a resource name through this class's own classpath lookup, so relative names resolve
 * against its package, and throws SentinelaException naming the resource instead of returning
 * null.
 */
package gov.pr.celepar.sentinela.client.imagem;

import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.net.URL;

public class SentinelaImagem {

	public static URL getURL(String resourceName) throws SentinelaException{
		URL url = SentinelaImagem.class.getResource(resourceName);
		if (url == null) {
			throw new SentinelaException("O recurso '" + resourceName + "' não foi encontrado");
		}
		return url;
	}


}
