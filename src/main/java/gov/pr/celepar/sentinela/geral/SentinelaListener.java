/*
 * Logs servlet context startup and shutdown at info level. It also logs, at debug level, the
 * creation and destruction of each session and each attribute added, removed or replaced in a
 * session, and each of those entries carries the session id. Besides the static logger it keeps no
 * state, and each callback stands alone, so the container may call them in any order.
 */
package gov.pr.celepar.sentinela.geral;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SentinelaListener implements ServletContextListener, HttpSessionListener, HttpSessionAttributeListener {

	private static Log logger = LogFactory.getLog(SentinelaListener.class);

	@Override
	public void contextInitialized(ServletContextEvent event) {
		logger.info("Contexto inicializado...");
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		logger.info("Contexto destruido...");
	}

	@Override
	public void attributeAdded(HttpSessionBindingEvent event) {
		// The event name is the attribute key, so the debug line pairs the session id with the key
		// and never logs the attribute's value.
		logger.debug("Attributo Adicionado a Sessão - " + event.getSession().getId() + " - " + event.getName());
	}

	@Override
	public void attributeRemoved(HttpSessionBindingEvent event) {
		logger.debug("Attributo Removido da Sessão - " + event.getSession().getId() + " - " + event.getName());
	}

	@Override
	public void attributeReplaced(HttpSessionBindingEvent event) {
		logger.debug("Attributo Alterado na Sessão - " + event.getSession().getId() + " - " + event.getName());
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		logger.debug("Sessão Criada - " + event.getSession().getId());
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		logger.debug("Sessão Destruída - " + event.getSession().getId());
	}
}
