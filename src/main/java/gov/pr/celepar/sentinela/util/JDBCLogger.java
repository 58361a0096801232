package gov.pr.celepar.sentinela.util;

import java.sql.PreparedStatement;

public class JDBCLogger {

	public static void logSQL(PreparedStatement pPstmt) {
	};
}
