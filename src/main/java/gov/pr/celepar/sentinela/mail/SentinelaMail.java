package gov.pr.celepar.sentinela.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SentinelaMail{
	
	/**
	 * Replaces every "%N" placeholder. Both arguments are treated as regex inputs, so "%1" also
	 * matches the start of "%10", and "$" or "\" in valor act as replacement syntax.
	 */
	public String substituirFrase(int param,String texto,String valor){
		return texto.replaceAll("%"+param,valor);
	}
	
	public void enviarMailSimples(String server,String subject,String to,String from,String mensagem) throws AddressException, MessagingException {     
		Properties mailProps = new Properties();
		mailProps.put("mail.smtp.host", server);
		// getDefaultInstance returns a JVM-wide session. After the first call, its original
		// properties are reused.
		Session mailSession = Session.getDefaultInstance(mailProps, null);	
		InternetAddress destinatario = new InternetAddress(to);
		InternetAddress remetente = new InternetAddress(from); 
		Message message = new MimeMessage(mailSession);
		message.setFrom(remetente);
		message.setRecipient(Message.RecipientType.TO, destinatario);
		message.setSubject(subject);		
		message.setContent(mensagem.toString(), "text/plain; charset=ISO-8859-1");
		Transport.send(message);
	}
}
