package gov.pr.celepar.sentinela.exemplo;

import gov.pr.celepar.sentinela.BancoTeste;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base dos testes por HTTP: o exemplo num Tomcat na porta 18080, sobre o banco sentinela_teste
 * recriado, e um navegador novo por teste.
 */
public abstract class AplicacaoExemplo {

	private static Tomcat tomcat;
	protected Navegador navegador;

	@BeforeClass
	public static void iniciar() throws Exception {
		BancoTeste.recriar("sentinela_teste");
		tomcat = ServidorExemplo.iniciar(18080, "sentinela_teste", null);
	}

	@AfterClass
	public static void parar() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	@Before
	public void novoNavegador() {
		navegador = new Navegador(18080);
	}
}
