package gov.pr.celepar.sentinela.exemplo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.sentinela.BancoTeste;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

public class InicioIT {

	@Test
	public void sistemaQueNaoCarregaMostraOErroNoLogin() throws Exception {
		BancoTeste.recriar("sentinela_teste");
		File configuracao = File.createTempFile("sentinela", ".xml");
		Files.writeString(configuracao.toPath(), Files.readString(new File("exemplo/webapp/WEB-INF/classes/sentinela.xml").toPath())
				.replace(">exemplo<", ">inexistente<"));
		Tomcat tomcat = ServidorExemplo.iniciar(18080, "sentinela_teste", configuracao);
		try {
			String pagina = new Navegador(18080).get("principal.jsp");
			assertTrue(pagina, pagina.contains("Não foi possível inicializar o sistema. Contate o administrador."));
			assertFalse(pagina.contains("selo_sentinela"));
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
