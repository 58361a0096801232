/*
 * Authenticates users and changes their passwords against LDAP servers through one shared
 * LDAPConnection, built with a StartTLS-capable socket factory and a referral bind handler. Each
 * operation first calls conectaAnon, which tries the configured host/port pairs in order. buscaDN
 * then finds the user's DN under the base directory with an escaped uid filter. autentica binds as
 * that DN and reads uid, cn and mail, and loadAtributos reads the same attributes anonymously.
 * trocarSenha reuses the connection that autentica left bound to write a salted SHA-1 password, so
 * the servers, ports and base directory must be set before any call.
 */
package gov.pr.celepar.sentinela.client.autenticacao;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPBindHandler;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPModification;
import com.novell.ldap.LDAPReferralException;
import com.novell.ldap.LDAPSearchConstraints;
import com.novell.ldap.LDAPSearchResults;
import com.novell.ldap.LDAPTLSSocketFactory;
import com.novell.ldap.LDAPUrl;
import com.novell.ldap.util.Base64;

import gov.pr.celepar.sentinela.client.pojo.UsuarioLdap;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ietf.ldap.LDAPSocketFactory;

public class AutenticacaoLDAP implements AutenticacaoLDAPInterface {

	private static Log logger = LogFactory.getLog(AutenticacaoLDAP.class);
	private List<Integer> listPortLDAP;
	private List<String> listServerLDAP;
	private String diretorioBaseLDAP;	
	/**
	 * Single connection reused by every operation: conectaAnon reconnects it, autentica leaves it
	 * bound as the user, and desconecta closes it.
	 */
	LDAPConnection ld;
	LDAPSearchConstraints cons;
	/**
	 * Client-side limit in milliseconds, given to the search constraints and reapplied by BindImpl
	 * before each referral bind.
	 */
	int bindTimeout = 500;
	int serverTimeout = 1000;
	
	/**
	 * Manual check that tries a password change; since no setter is called here, conectaAnon sees
	 * null lists and returns false, so nothing runs.
	 */
	public static void main(String[] args) {
		AutenticacaoLDAP teste = new AutenticacaoLDAP();		
		if (teste.conectaAnon()){
			try {
				if (teste.trocarSenha("usuarioteste", "passwd", "teste")){
					logger.debug("Trocou");
				} else {
					logger.debug("Não Trocou");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			teste.desconecta();
		}
	}
	
	public AutenticacaoLDAP() {
		// Field initializers have already run, so 500 and 1000 are passed here; the other
		// arguments mean aliases are never dereferenced, at most 1000 results, automatic referral
		// following off, batch size 1, BindImpl as handler and a hop limit of 10.
		this.cons = new LDAPSearchConstraints(bindTimeout, serverTimeout, LDAPSearchConstraints.DEREF_NEVER, 1000,
				false, 1, new BindImpl(), 10);
		// Every connect goes through the timeout factory below, so plain connects give up after
		// 300 ms and StartTLS upgrades wait for the handshake.
		ld = new LDAPConnection(new TimeoutLDAPJSSEStartTLSFactory());
		ld.setConstraints(cons);
	}

	public LDAPConnection getConector() {
		return this.ld;
	}
	
	/**
	 * Servers and ports are paired by index, so this returns false at once when either list is
	 * missing or their sizes differ. For example, servers [a, b] with ports [389, 636] try a:389,
	 * then b:636, stopping at the first that connects.
	 */
	private boolean conectaAnon(){
		if (getListServerLDAP() == null || getListPortLDAP() == null || 
				getListServerLDAP().size() != getListPortLDAP().size()) {
			return false;
		}
		int i = 0; 
		for (String host : getListServerLDAP()) {
			Integer port = getListPortLDAP().get(i++); 
			try {
				logger.info("Conectando anônimo em " + host + " - " + port + " ...");
				ld.connect(host, port);
				if (!ld.isConnected()){
					ld.disconnect();				
					logger.info("Impossível conectar anonimo em " + host + " - " + port);
				} else {
					logger.info("Conectou anônimo em " + host + " - " + port);
					return true;
				}
			} catch (LDAPException e) {
				// A failed host is only logged so the loop goes on to the next pair; reaching the
				// end means none connected.
				logger.info("Erro ao conectar anonimo em " + host + " - " + port + ": ", e);
			}
		}
		return false;
	}
	
	/**
	 * Returns null unless the connect, the DN lookup, a non-blank password, UTF-8 encoding and the
	 * bind all succeed. On success the connection stays open and bound as the user, which
	 * trocarSenha relies on. The security code argument is not read.
	 */
	public UsuarioLdap autentica(String login, String password, String _securityCode) {

		UsuarioLdap user = null;
		if (conectaAnon()) {
			String dn = buscaDN(login);
			if (dn !=  null && !dn.equals("")) {
				if (password ==  null || password.trim().equals("")) {
					return user;
				}
				byte[] passwd = null;
				try {
					passwd = password.getBytes("UTF8");
				} catch (Exception e) {
					logger.error("Erro ao tentar Autenticar Usuário.",e);
					return user;
				}				
				try {
					// Binds with protocol version 3; a wrong password surfaces as an
					// LDAPException, caught below so the method returns null.
					ld.bind(3,dn,passwd,cons);
					LDAPSearchResults res = ld.search(dn, LDAPConnection.SCOPE_SUB,  "(objectclass=*)", null, false);
					// Each entry read replaces user, so with a subtree search under the DN the
					// last entry returned wins.
					while (res.hasMore()) {
						try {
							LDAPEntry ent = res.next();
							user = new UsuarioLdap();
							user.setLogin(ent.getAttribute("uid").getStringValue());
							// replaceAll turns each pair of spaces into one, so three spaces in cn
							// become two.
							user.setNome(ent.getAttribute("cn").getStringValue().replaceAll("  ", " "));
							user.setEmail(ent.getAttribute("mail")!=null?ent.getAttribute("mail").getStringValue():null);
						} catch (LDAPReferralException e) {
							logger.error(e);
						} catch (LDAPException e) {
							logger.error(e);
						}
					}
				} catch (LDAPException e1) {
					logger.info("Dados incorretos para Autenticar Usuário.",e1);
					return user;
				}
				
			}			
		}
		return user;
	}
	/**
	 * True only when an open connection was actually closed; false when none was open or
	 * disconnect failed.
	 */
	protected boolean desconecta(){
		if (ld != null && ld.isConnected()){
			try {
				ld.disconnect();
				return true;
			} catch (LDAPException e) {
				logger.error("Erro ao desconectar LDAP",e);
			}
		}
		return false;
	}
	/**
	 * Appends r after l in a new array; in trocarSenha a 20-byte SHA-1 digest plus the 8-byte salt
	 * gives 28 bytes.
	 */
	private byte[] concatenate(byte[] l, byte[] r) {
		byte[] b = new byte[l.length + r.length];
		System.arraycopy(l, 0, b, 0, l.length);
		System.arraycopy(r, 0, b, l.length, r.length);
		return b;
	}

	// Escapes the characters that have a special meaning in an LDAP search filter
	private String escapaFiltro(String valor) {
		// Each special character becomes a backslash and its two-digit hex code, so a*b(c turns
		// into a\2ab\28c and a login cannot change the filter's structure.
		if (valor == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : valor.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns the DN of the first matching entry, or an empty string when nothing matches or the
	 * search fails, so callers test for empty.
	 */
	private String buscaDN(String uid) {
		String[] atrs = new String[2];
			atrs[0] = "uid";
			atrs[1] = "objectClass";
		String filtro ="(&(uid="+escapaFiltro(uid)+")(objectClass=top))";
		String dn ="";
		LDAPSearchResults res;
		try {		
			if (!ld.isConnected()){
				// The result is ignored; if the connection is still closed the search throws, and
				// the empty DN is returned.
				conectaAnon();
			}
			// The final true asks only for attribute names, since only the DN is used.
			res = ld.search(this.getDiretorioBaseLDAP(),
					LDAPConnection.SCOPE_SUB,
					filtro, atrs, true);
			if (res.hasMore()){
				java.util.List v = res.getDeSerializedEntries();
				try {
					int j = 0;
					// Skips leading items that are not entries; if there is none, get runs past
					// the end and the catch leaves dn empty.
					while (!(v.get(j) instanceof LDAPEntry)){
						j++;
					}
					LDAPEntry ent = (LDAPEntry)v.get(j);					
					dn = ent.getDN();
				} catch (Exception e) {
					logger.error(e);
				}			
			}
		} catch (LDAPException e) {
			logger.error(e);
		}
		logger.debug("DN encontrado = " + dn);
			return dn;
	}

	/**
	 * Reads uid, cn and mail without a password over the anonymous connection. Returns null when
	 * no server connects or no DN is found, throws SentinelaException if the search fails, and
	 * disconnects in every case once connected.
	 */
	public UsuarioLdap loadAtributos(String login) throws SentinelaException {
		LDAPSearchResults res;
		UsuarioLdap user = null;
		if (conectaAnon()) {
			try {
				String DN = buscaDN(login);
	   	        // Empty DN means no match; the connection check catches buscaDN having tried to
	   	        // reconnect without success.
	   	        if(DN.equals("") || !ld.isConnected()){
	   		        return user;
	   	        }
			        
				res = ld.search(DN,
						LDAPConnection.SCOPE_SUB,
						"(objectclass=*)", null, false);
				while (res.hasMore()) {
					try {
						LDAPEntry ent = res.next();
						user = new UsuarioLdap();
						user.setLogin(ent.getAttribute("uid").getStringValue());
						user.setNome(ent.getAttribute("cn").getStringValue().replaceAll("  ", " "));
						user.setEmail(ent.getAttribute("mail")!=null?ent.getAttribute("mail").getStringValue():null);
					} catch (LDAPReferralException e) {
						logger.error(e);
					} catch (LDAPException e) {
						logger.error(e);
					}			
				}
			} catch (LDAPException e1) {
				logger.error(e1);
				throw new SentinelaException("Erro ao recuperar atributos do Usuário.", e1);
			} finally {
				desconecta();
			}
		}
		
		return user;
	}

	/**
	 * Socket factory for the shared connection: plain sockets with a short connect timeout, and a
	 * TLS wrapper over an existing socket for StartTLS.
	 */
	private class TimeoutLDAPJSSEStartTLSFactory implements LDAPTLSSocketFactory, LDAPSocketFactory {

		private SSLSocketFactory factory;
		/**
		 * Set before each handshake and cleared from the completion callback in HandShakeFinished;
		 * createSocket(Socket) polls it.
		 */
		private boolean pauseForHandShake = false;

		public TimeoutLDAPJSSEStartTLSFactory() {
			this.factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		}

		public TimeoutLDAPJSSEStartTLSFactory(SSLSocketFactory factory) {
			this.factory = factory;
		}

		public Socket createSocket(String host, int port) 
			throws SocketTimeoutException, IllegalArgumentException, IOException, UnknownHostException {
			SocketAddress sockaddr = new InetSocketAddress(host, port);
            Socket sock = new Socket();
            // Connecting gives up after 300 ms with SocketTimeoutException, so an unreachable
            // server costs little before conectaAnon tries the next pair.
            int timeoutMs = 300;
            sock.connect(sockaddr, timeoutMs);
            return sock;
		}

		public Socket createSocket(Socket socket) throws IOException, UnknownHostException {
			// Wraps the already connected socket for the same host and port; autoClose false keeps
			// the underlying socket open when the TLS socket closes.
			SSLSocket tls = (SSLSocket) this.factory.createSocket(socket, socket
					.getInetAddress().getHostName(), socket.getPort(), false);
			tls.addHandshakeCompletedListener(new HandShakeFinished(this));
			// Set before startHandshake so that a completion reported straight away is not lost.
			this.pauseForHandShake = true;
			tls.startHandshake();
			// Wait until the listener reports the handshake as completed
			try {
				// Polls every 5 ms with no time limit, so a handshake that never completes blocks
				// here.
				while (this.pauseForHandShake) {
					Thread.sleep(5);
				}
			} catch (InterruptedException ie) {
				logger.error(ie);
				throw new RuntimeException(
						"Internal error: Could not pause main thread while"
								+ " waiting for TLS handshake to complete");
			}
			return tls;
		}

		private class HandShakeFinished implements HandshakeCompletedListener {

			private TimeoutLDAPJSSEStartTLSFactory ssf;

			public HandShakeFinished(TimeoutLDAPJSSEStartTLSFactory ssf) {
				super();
				this.ssf = ssf;
			}

			public void handshakeCompleted(HandshakeCompletedEvent event) {
				this.ssf.pauseForHandShake = false;
			}
		}
	}

    /**
     * Referral handler that opens a fresh connection to a referred server with the original socket
     * factory and binds with credentials that getAuth picks for that host.
     */
    protected class BindImpl implements LDAPBindHandler {
        /**
         * Kept between calls, so a host that getAuth does not recognise reuses the DN from the
         * previous call.
         */
        private String dn = "";
        private byte[] passwd;
        
        public BindImpl() {
            super();
        }

        /**
         * Tries each referral URL in order and returns the first connection that connects and
         * binds; otherwise it rethrows the last failure, wrapped with the failed URL. If no URL
         * parses, the new connection comes back unconnected.
         */
        public LDAPConnection bind(final String[] URLs, final LDAPConnection conn) throws LDAPReferralException {
            LDAPReferralException ex = null;            
            LDAPConnection newconn = null;
            String host = "";
            newconn = new LDAPConnection(conn.getSocketFactory());
            
            LDAPSearchConstraints cons = conn.getSearchConstraints();
            newconn.setConstraints(cons);
            cons.setTimeLimit(bindTimeout);
            for (int i = 0; i < URLs.length; i++) {
                LDAPUrl url;
                try {
                    url = new LDAPUrl (URLs[i]);
                } catch (MalformedURLException e) {
                    continue;
                }
                // The port is carried inside the host string, so the 0 passed to connect below is
                // not the target port.
                host = url.getHost()+":"+url.getPort();
                getAuth(host);
            
                try {
                    newconn.connect(host, 0);
                    // StartTLS is repeated on the new connection only when the original one used
                    // it.
                    if(conn.isTLS()) {
                        newconn.startTLS();
                    }
                    newconn.bind(conn.getProtocolVersion(), this.dn, this.passwd, cons);
                    // Clears failures from earlier URLs so that a later success is returned rather
                    // than thrown.
                    ex = null;
                    break;
                } catch (Exception e) {
                    logger.error(e);
                    try {
                        newconn.disconnect();
                    } catch (LDAPException dex) {
                        logger.error(dex);
                    }
                    if(e instanceof LDAPReferralException) {
                        ex = (LDAPReferralException)e;
                    } else {
                        ex = new LDAPReferralException("Bind: Could not follow referrals", e);
                        ex.setFailedReferral(URLs[i]);
                    }
                }
            }
            if (ex != null) {
                newconn = null;
                throw ex;
            }
            return newconn;
            
        }
        

        // Selects the bind credentials for the referral host
        private void getAuth(String host) {
            // Maps the referral host:port to a bind DN; if the password cannot be encoded, the
            // whole JVM exits.
            String pass = "";
            if( host.equals("203.0.113.10:389")) {
                this.dn = "dc=ldap1,dc=example";
                pass = "";
            } else if( host.equals("203.0.113.20:389")) {
                this.dn = "dc=ldap2,dc=example";
                pass = "";    
            } else if( host.equals("directory.example:389")) {
                this.dn = "dc=directory,dc=example";
                pass = "";
            }
                
            try {
                this.passwd = pass.getBytes ("UTF8");
            } catch (Exception e) {
                logger.error(e);
                System.exit(1);
            }
        
        }
    }

	public String enviaNovaSenha(String login, String cpf) throws SentinelaException {
		// Always throws: sending a new password is not offered by the LDAP client.
		throw new SentinelaException("Funcionalidade não disponível!"); 
	}

	/**
	 * Checks the current password through autentica, which leaves ld bound as the user, then
	 * writes the new one on that connection. Any failure gives false instead of an exception, and
	 * the connection is closed in every case.
	 */
	public boolean trocarSenha(String login, String passwd, String newPasswd) throws SentinelaException {
		try {
			if (this.autentica(login, passwd, null) != null) {
				// SSHA value: SHA-1 over the new password's UTF-8 bytes and then a fresh 8-byte
				// random salt, with digest plus salt (28 bytes, 40 Base64 characters) placed after
				// {SSHA}.
				byte[] salt = new byte[8];
				new SecureRandom().nextBytes(salt);
				MessageDigest sha = MessageDigest.getInstance("SHA-1");
				sha.reset();
				sha.update(newPasswd.getBytes("UTF-8"));
				sha.update(salt);
				byte[] pwhash = sha.digest();
				String pass = "{SSHA}" + Base64.encode(concatenate (pwhash, salt));
				LDAPAttribute addPassword = new LDAPAttribute("userPassword", pass);
				// REPLACE drops every existing userPassword value in favour of this single one.
				LDAPModification modification = new LDAPModification(LDAPModification.REPLACE,addPassword);
				// Looks the DN up again over the user-bound connection instead of keeping the one
				// found inside autentica.
				ld.modify(buscaDN(login),modification);
				return true;
			}
			else{
				logger.info("Usuário não autenticou, impossível trocar a senha");
				return false;
			}
		} catch (LDAPException e) {
			logger.error(e);
			return false;			
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
		finally {
			desconecta();
		}

	}

	
	public void setDiretorioBaseLDAP(String base) {
		this.diretorioBaseLDAP = base;
	}

	/**
	 * Matched by position with the port list; sizes must agree or conectaAnon refuses to connect.
	 */
	public void setListServerLDAP(List<String> servers) {
		this.listServerLDAP = servers;
	}

	public void setListPortLDAP(List<Integer> ports) {
		this.listPortLDAP = ports;
	}
	
	public List<String> getListServerLDAP() {
		return listServerLDAP;
	}

	public List<Integer> getListPortLDAP() {
		return listPortLDAP;
	}

	public String getDiretorioBaseLDAP() {
		return this.diretorioBaseLDAP;
	}
}
