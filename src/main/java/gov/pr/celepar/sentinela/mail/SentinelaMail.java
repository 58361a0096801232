/*
 * Fills numbered placeholders in message text and sends one plain-text email over SMTP. The two
 * methods share no state and can be called in any order.
 */
package gov.pr.celepar.sentinela.mail;

import java.util.Properties;
import java.util.regex.Matcher;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SentinelaMail{
	
	/**
	 * Replaces every "%N" placeholder that no other digit follows, so "%1" leaves "%10" alone;
	 * valor is inserted as it is.
	 */
	public String substituirFrase(int param,String texto,String valor){
		return texto.replaceAll("%"+param+"(?![0-9])",Matcher.quoteReplacement(valor));
	}
	
	public void enviarMailSimples(String server,String subject,String to,String from,String mensagem) throws AddressException, MessagingException {     
		Properties mailProps = new Properties();
		mailProps.put("mail.smtp.host", server);
		// A new session is built on each call from the SMTP host alone, so no port or
		// authentication is set and JavaMail's defaults apply.
		Session mailSession = Session.getInstance(mailProps, null);	
		// InternetAddress parses each address and throws AddressException on a malformed one
		// before anything is sent.
		InternetAddress destinatario = new InternetAddress(to);
		InternetAddress remetente = new InternetAddress(from); 
		Message message = new MimeMessage(mailSession);
		message.setFrom(remetente);
		message.setRecipient(Message.RecipientType.TO, destinatario);
		message.setSubject(subject);		
		// The body is declared as text/plain in ISO-8859-1.
		message.setContent(mensagem.toString(), "text/plain; charset=ISO-8859-1");
		Transport.send(message);
	}
}
