/*
 * Checks SentinelaUtil's time and URL helpers and BooleanDecorator on ordinary input, empty input
 * and null.
 */
package gov.pr.celepar.sentinela.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilitariosTest {

	@Test
	public void horasEMinutos() {
		assertEquals("08:30", SentinelaUtil.getHoraFromMinutos(510));
		// Zero minutes gives an empty string, not 00:00.
		assertEquals("", SentinelaUtil.getHoraFromMinutos(0));
		assertEquals(510, SentinelaUtil.getMinutosFromHora("08:30"));
		assertEquals(-1, SentinelaUtil.getMinutosFromHora(null));
		// A value without a colon gives 0, while null gives -1.
		assertEquals(0, SentinelaUtil.getMinutosFromHora("0830"));
	}

	@Test
	public void urlSemParametros() {
		assertEquals("/app/x.jsp", SentinelaUtil.retiraParametrosURL("/app/x.jsp?a=1&b=2"));
		assertEquals("/app/x.jsp", SentinelaUtil.retiraParametrosURL("/app/x.jsp"));
		assertNull(SentinelaUtil.retiraParametrosURL(null));
	}

	@Test
	public void decoradorBooleano() throws Exception {
		BooleanDecorator decorador = new BooleanDecorator();
		assertEquals("Sim", decorador.decorate(Boolean.TRUE));
		assertEquals("Não", decorador.decorate(Boolean.FALSE));
		assertNull(decorador.decorate(null));
	}
}
