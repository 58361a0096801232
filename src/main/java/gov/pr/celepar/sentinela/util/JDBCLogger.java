/*
 * Writes a prepared statement's string form to a Commons Logging logger, only when debug logging
 * is enabled.
 */
package gov.pr.celepar.sentinela.util;

import java.sql.PreparedStatement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JDBCLogger {

	private static Log logger = LogFactory.getLog(JDBCLogger.class);

	public static void logSQL(PreparedStatement pPstmt) {
		if (logger.isDebugEnabled()) {
			logger.debug(pPstmt);
		}
	};
}
