/*
 * Authenticates users, changes their passwords and lists top-level organizational units against an
 * LDAP directory reached over SSL. Each operation opens a fresh anonymous connection through
 * conectaAnon. That method tries the server and port lists pairwise and keeps the first connection
 * that succeeds in the shared fields ld and cons. The operation then uses that connection and
 * disconnects in a finally block. The private autentica finds the user's DN by uid, binds with the
 * password and reads the entry, and trocarSenha reuses that bound connection to write a salted
 * SHA-1 hash. Server certificates are checked by MyTrustManager, and referrals on bind go through
 * BindImpl.
 */
package gov.pr.celepar.sentinela.client.autenticacao;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPBindHandler;
import com.novell.ldap.LDAPCompareAttrNames;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;
import com.novell.ldap.LDAPModification;
import com.novell.ldap.LDAPReferralException;
import com.novell.ldap.LDAPSearchConstraints;
import com.novell.ldap.LDAPSearchResults;
import com.novell.ldap.LDAPUrl;
import com.novell.ldap.util.Base64;
import com.sun.net.ssl.internal.ssl.Provider;

import gov.pr.celepar.sentinela.client.pojo.UsuarioLdap;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AutenticacaoLDAPSSL implements AutenticacaoLDAPInterface {

	private static Log logger = LogFactory.getLog(AutenticacaoLDAPSSL.class);
	/**
	 * Ports paired by index with listServerLDAP; conectaAnon refuses to connect when the two lists
	 * differ in size.
	 */
	private List<Integer> listPortLDAP;
	private List<String> listServerLDAP;
	private String diretorioBaseLDAP;
	/**
	 * Shared connection, replaced by every conectaAnon call and null until the first one; buscaDN
	 * and trocarSenha assume it is already set.
	 */
	LDAPConnection ld;
	LDAPSearchConstraints cons;
	
	/**
	 * When no file exists here, an empty keystore is loaded and certificate checks fall back to
	 * the JVM default trust.
	 */
	private String keyStorePath = "/etc/ldapcerts";
	private char[] keyStorePassword = "KEYSTORE_PASSWORD".toCharArray();
	
	/**
	 * Used as the client-side time limit of the search constraints and again as the time limit for
	 * referral binds in BindImpl; serverTimeout is the server-side limit.
	 */
	int bindTimeout = 500;
	int serverTimeout = 1000;
	
	/**
	 * Manual exercise: the first conectaAnon only proves a server is reachable, since
	 * getOrganizacoes and autentica each reconnect and disconnect on their own.
	 */
	public static void main(String args[]) {

		AutenticacaoLDAPSSL teste = new AutenticacaoLDAPSSL();

		if (teste.conectaAnon()) {

			try {
				teste.getOrganizacoes();
			} catch (SentinelaException e) {
				e.printStackTrace();
			}
			
			try {
				if (teste.autentica("usuario.teste", "passwd", null) != null) {
					logger.debug("Autenticou");

				} else {
					logger.debug("Não Autenticou");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				List<String> orgs = teste.getOrganizacoes();
				if (orgs != null) {
					for (String org : orgs) {
						logger.debug(org);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			teste.desconecta();
		}

	}

	/**
	 * Sets up one server paired with the library's default SSL port, so both lists have one
	 * element as conectaAnon requires.
	 */
	public AutenticacaoLDAPSSL() {

		
		List<String> servers = new ArrayList<String>();
		servers.add("ldap.example");
		setListServerLDAP(servers);

		List<Integer> portas = new ArrayList<Integer>();
		portas.add(LDAPConnection.DEFAULT_SSL_PORT);
		setListPortLDAP(portas);

		setDiretorioBaseLDAP("dc=pr,dc=gov,dc=br");

	}
	
	public LDAPConnection getConector(){
		return this.ld;
	}

	/**
	 * Conecta anonimo ao servidor LDAP.
	 * @return
	 * 	true em caso de sucesso.
	 * 	false em caso de falha.
	 */
	private boolean conectaAnon() {

		// A missing list or a size mismatch would make get(i) fail or pair a host with the wrong
		// port, so nothing is tried.
		if (getListServerLDAP() == null || getListPortLDAP() == null
				|| getListServerLDAP().size() != getListPortLDAP().size()) {
			return false;
		}

		int i = 0;
		for (String host : getListServerLDAP()) {
			Integer port = getListPortLDAP().get(i);
			try {
				// Registering the provider again on later calls has no effect, because
				// Security.addProvider returns -1 for a provider that is already installed.
				Security.addProvider(new Provider());
				
				
				FileInputStream keyStoreIStream = null;
				
				// A missing file leaves the stream null, and KeyStore.load(null, ...) then creates
				// an empty keystore instead of failing.
				try {
					keyStoreIStream = new FileInputStream(this.keyStorePath);
			    } catch (FileNotFoundException e) {
			    	keyStoreIStream = null;
			    }
				
			    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			    keyStore.load(keyStoreIStream, this.keyStorePassword);
			     
			    if (keyStoreIStream != null) {
			    	keyStoreIStream.close();
			    	keyStoreIStream = null;
			    }
				
		        TrustManager[] tms = new TrustManager[] { new MyTrustManager(keyStore, this.keyStorePath, this.keyStorePassword) };

		        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		        context.init(null, tms, null);
		         
		        
		        LDAPJSSESecureSocketFactory ssf = new LDAPJSSESecureSocketFactory(context.getSocketFactory());
			        
		        // Closes any connection from an earlier call before ld is replaced, so the old one
		        // is not left open.
		        desconecta();
		        ld = new LDAPConnection(ssf);
		        
				// Never dereference aliases, at most 1000 results, no automatic referral
				// following, batch size 1, BindImpl as bind handler, hop limit 10.
				cons = new LDAPSearchConstraints(bindTimeout, serverTimeout,
						LDAPSearchConstraints.DEREF_NEVER, 1000, false,
						1, new BindImpl(), 10);

				ld.setConstraints(cons);

				logger.info("Tentando conectar em ..." + host + " - " + port);
				ld.connect(host, port);
				logger.info("Conectado em ..." + host + " - " + port);

				 
				// Stops at the first server that connects; later servers in the list are not
				// tried.
				return true;
			} catch (UnsupportedEncodingException e) {
				logger.info("Erro ao conectar anonimo em " + host + ":" + port
						+ ": ", e);
			} catch (LDAPException ex) {
				logger.info("Erro ao conectar anonimo em " + host + ":" + port
						+ ": ", ex);
	
			}catch(Exception e){
				logger.info("Erro ao conectar anonimo em " + host + ":" + port
						+ ": ", e);
			}

			// Only reached after a failure, moving on to the port paired with the next host.
			i++;

		}

		// Reached when every host failed or the lists are empty.
		return false;
	}

	/**
	 * Autentica o usuário.
	 */
	private UsuarioLdap autentica(String login, String password) {
		UsuarioLdap user = null;
				

		if (this.conectaAnon()) {
			String dn = this.buscaDN(login);

			if ((dn == null) || (dn.equals(""))) {
				return user;
			}

			// A simple bind with an empty password is an unauthenticated bind that LDAP servers
			// accept, so blank passwords must be rejected before binding.
			if ((password == null) || (password.trim().equals(""))) {
				return user;
			}

			byte[] passwd;
			try {
				passwd = password.getBytes("UTF8");
			} catch (Exception e) {
				logger.error("Erro ao tentar Autenticar Usuário.", e);
				return user;
			}

			try {
				// A wrong password makes bind throw LDAPException, which is caught below, so user
				// stays null.
				ld.bind(LDAPConnection.LDAP_V3, dn, passwd, cons);				

				// Searches the subtree rooted at the user's own DN. Each entry read overwrites
				// user, so the last entry returned wins.
				LDAPSearchResults res = ld.search(dn,
						LDAPConnection.SCOPE_SUB, "(objectclass=*)", null,
						false);				

				while (res.hasMore()) {
					try {
						LDAPEntry ent = res.next();

						user = new UsuarioLdap();

						user.setLogin(ent.getAttribute("uid").getStringValue());
						// Collapses each pair of spaces in the cn into one; for example "Ana
						// Silva" becomes "Ana Silva".
						user.setNome(ent.getAttribute("cn").getStringValue()
								.replaceAll("  ", " "));
						user.setEmail((ent.getAttribute("mail") != null) ? ent
								.getAttribute("mail").getStringValue() : null);

					} catch (LDAPReferralException e) {
						logger.error(e);
					} catch (LDAPException e) {
						logger.error(e);
					}
				}

			} catch (LDAPException e) {
				logger.info("Dados incorretos para Autenticar Usuário.", e);
			}

		}

		return user;
	}
	
	/**
	 * The security code is ignored here. The finally block closes the connection even when the
	 * private autentica returns null or throws.
	 */
	public UsuarioLdap autentica(String login, String password, String _securityCode)
	{
		try {
			return this.autentica(login, password);
		} finally {
			this.desconecta();
		}
	}

	/**
	 * invocar sempre para evitar sobrecarga do repositorio.
	 */
	private boolean desconecta() {
		if (ld != null && ld.isConnected()) {
			try {
				ld.disconnect();
				return true;
			} catch (LDAPException e) {
				logger.error("Erro ao desconectar LDAP", e);
			}
		}

		return false;
	}

	/**
	 * Função auxiliar usada para concatenar dois array de bytes.
	 */
	private byte[] concatenate(byte[] l, byte[] r) {
		byte[] b;

		b = new byte[l.length + r.length];
		System.arraycopy(l, 0, b, 0, l.length);
		System.arraycopy(r, 0, b, l.length, r.length);
		return b;
	}

	/**
	 * Escapa os caracteres especiais de um valor usado em filtro LDAP.
	 */
	private static String escapaFiltro(String valor) {
		if (valor == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : valor.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Retorna o DN do usuário cadastrado no repositório LDAP
	 */
	private String buscaDN(String uid) {

		String[] atrs = new String[] { "uid", "objectClass" };

		String filtro;

		filtro = "(&(uid=" + escapaFiltro(uid) + ")(objectClass=top))";

		String dn = "";
		try {
			if (!ld.isConnected()) {
				conectaAnon();
			}

			// Requests attribute names only, since only the DN of the entry is used.
			LDAPSearchResults res = ld.search(this.getDiretorioBaseLDAP(),
					LDAPConnection.SCOPE_SUB, filtro, atrs, true);

			if (res.hasMore()) {
				List v = res.getDeSerializedEntries();

				try {
					int j = 0;
					// Skips results that are not entries. If there are none, get throws, the catch
					// below logs it and dn stays "".
					while (!(v.get(j) instanceof LDAPEntry)) {
						j++;
					}
					LDAPEntry ent = (LDAPEntry) (v.get(j));
					dn = ent.getDN();

				} catch (Exception ex) {
					logger.error(ex);
				}
			}

		} catch (LDAPException e) {
			logger.error(e);
		}
		logger.debug("DN encontrado = " + dn);
		return dn;

	}

	/**
	 * Recupera uma lista de organizações
	 */
	public List<String> getOrganizacoes() throws SentinelaException {
		ArrayList<String> lista = new ArrayList<String>();
		String[] atrs = new String[] { "ou", "objectClass" };

		String filtro;

		filtro = "(&(ou=*)(objectClass=organizationalUnit))";

		if (this.conectaAnon()) {
			try {
				if (!ld.isConnected()) {
					return lista;
				}

				// SCOPE_ONE limits the search to units directly under the base DN.
				LDAPSearchResults res = ld.search(this.getDiretorioBaseLDAP(),
						LDAPConnection.SCOPE_ONE, filtro, atrs, false);

				TreeSet<LDAPEntry> sortedRes = new TreeSet<LDAPEntry>();
				while (res.hasMore()) {
					try {
						LDAPEntry next = res.next();
						sortedRes.add(next);
					} catch (LDAPException e) {
						logger.error(e);
					}
				}

				// Orders the units by displayName ascending; the list then holds each entry's
				// first ou value in that order.
				LDAPCompareAttrNames comp = new LDAPCompareAttrNames(
						"displayName", true);
				Object[] sortedSpecial = sortedRes.toArray();
				Arrays.sort(sortedSpecial, comp);

				for (int j = 0; j < sortedSpecial.length; j++) {
					LDAPEntry ent = (LDAPEntry) (sortedSpecial[j]);
					lista.add(ent.getAttribute("ou").getStringValue());

				}

			} catch (LDAPException e) {
				logger.error(e);
				throw new SentinelaException(
						"Erro ao recuparar organizações de Servidor LDAP ...",
						e);
			} finally {
				this.desconecta();
			}

			return lista;
		} else {
			return lista;
		}

	}

	@Override
	public String enviaNovaSenha(String login, String cpf)
			throws SentinelaException {
		throw new SentinelaException("Funcionalidade não disponível!");
	}

	/**
	 * Authenticates with the private autentica, so the connection stays bound as the user and the
	 * modify runs with the user's own rights. Any failure is logged and returns false.
	 */
	public boolean trocarSenha(String login, String passwd, String newPasswd)
			throws SentinelaException {

		try {
			if (this.autentica(login, passwd) != null) {
				byte[] salt = new byte[8];
				new SecureRandom().nextBytes(salt);

				MessageDigest sha = MessageDigest.getInstance("SHA-1");
				sha.reset();

				sha.update(newPasswd.getBytes("UTF-8"));
				sha.update(salt);
				byte[] pwhash = sha.digest();
				// Stored value is "{SSHA}" followed by the Base64 of SHA-1(newPasswd + salt) and
				// then the salt; the 28 bytes encode to 40 characters.
				String pass = "{SSHA}" + Base64.encode(this.concatenate(pwhash, salt));

				LDAPAttribute addPassword = new LDAPAttribute("userPassword",
						pass);

				LDAPModification modification = new LDAPModification(
						LDAPModification.REPLACE, addPassword);

				// Looks the DN up again on the same bound connection and replaces every existing
				// userPassword value.
				this.ld.modify(this.buscaDN(login), modification);

				return true;
			}

			logger.info("Usuário não autenticou, impossível trocar a senha");

			return false;
		} catch (LDAPException e) {
			logger.error(e);
			return false;
		} catch (Exception e) {
			logger.error(e);
			return false;
		} finally {
			this.desconecta();
		}

	}

	public void setListPortLDAP(List<Integer> port) {
		listPortLDAP = port;
	}

	public void setDiretorioBaseLDAP(String base) {
		this.diretorioBaseLDAP = base;
	}

	public void setListServerLDAP(List<String> servers) {
		listServerLDAP = servers;
	}

	public List<String> getListServerLDAP() {
		return listServerLDAP;
	}

	public List<Integer> getListPortLDAP() {
		return listPortLDAP;
	}

	public String getDiretorioBaseLDAP() {
		return diretorioBaseLDAP;
	}

	/**
	 * Trust manager that accepts a server chain the local keystore trusts, or else the chain the
	 * JVM default trust store trusts.
	 */
	private static class MyTrustManager implements X509TrustManager {
		
		private KeyStore keyStore;
		private String keyStorePath;
		private char[] keyStorePassword;
		
		public MyTrustManager(KeyStore keyStore, String keyStorePath, char[] keyStorePassword) {
			this.keyStore = keyStore;
			this.keyStorePath = keyStorePath;
			this.keyStorePassword = keyStorePassword;
	    }
		
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
			this.isChainTrusted(chain);
		}
		
		/**
		 * Tries the local keystore first. If that check fails or the keystore is empty, the
		 * default manager decides and its exception propagates. The local error is thrown only
		 * when no default manager can be built.
		 */
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			CertificateException erro = null;
			
			X509TrustManager local = getTrustManager(this.keyStore);
			if (local != null) {
				try {
					local.checkServerTrusted(chain, authType);
					return;
				} catch (CertificateException e) {
					erro = e;
				}
			}
			
			X509TrustManager padrao = getTrustManager(null);
			if (padrao == null) {
				throw (erro != null) ? erro : new CertificateException("Cadeia de certificados não reconhecida");
			}
			padrao.checkServerTrusted(chain, authType);
		}
		
		/**
		 * Passing null to init makes the factory use the JVM default trust store. Any error is
		 * logged and yields null.
		 */
		private static X509TrustManager getTrustManager(KeyStore ks) {
			try {
				// An empty local keystore (no file at keyStorePath) trusts nothing: use the default.
				if (ks != null && ks.size() == 0) {
					return null;
				}
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ks);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (Exception e) {
				logger.error(e);
			}
			return null;
		}
		
		/**
		 * Lists every keystore certificate as an accepted issuer. Returns null for an empty
		 * keystore or on any error, including an entry that is not an X509Certificate.
		 */
		public X509Certificate[] getAcceptedIssuers() {
			X509Certificate[] X509Certs = null;
			
	    	try{   
	    		int numberOfEntry = this.keyStore.size();
	    		
		        if ( numberOfEntry > 0 ){
		        	X509Certs = new X509Certificate[numberOfEntry];
		        	Enumeration aliases = this.keyStore.aliases();
		        	for (int i = 0; aliases.hasMoreElements(); ++i)
		        		X509Certs[i] = (X509Certificate) this.keyStore.getCertificate((String) aliases.nextElement());
		        }
		    } catch (Exception e) {
		        X509Certs = null;
		    }
	      
	    	return X509Certs;
		}
		
		/**
		 * Walks the chain from its last certificate toward the first and returns true when any of
		 * them is stored in the keystore.
		 */
		private boolean isChainTrusted(X509Certificate[] chain){
			boolean trusted = false;
			
		    try{
		        for ( int i = chain.length - 1; i >= 0; --i)
		        	if ( this.keyStore.getCertificateAlias(chain[i]) != null){
		        		trusted = true;
		        		break;
		        	}
		    } catch (Exception e) {
		        trusted = false;
		    }
		    
		    return trusted;
		}
	}

	/**
	 * Bind handler given to the search constraints. It tries each referral URL in turn on a new
	 * connection with the original socket factory and constraints, returns the first connection
	 * that binds, and throws the last failure when none does.
	 */
	private class BindImpl implements LDAPBindHandler {

		private String dn = "";

		private byte[] passwd;

		public LDAPConnection bind(String[] urls, LDAPConnection conn)
				throws LDAPReferralException {
			LDAPReferralException ex = null;
			LDAPConnection newconn = null;
			String host = "";

			newconn = new LDAPConnection(conn.getSocketFactory());
			LDAPSearchConstraints cons = conn.getSearchConstraints();

			newconn.setConstraints(cons);
			cons.setTimeLimit(bindTimeout);

			for (int i = 0; i < urls.length; i++) {
				LDAPUrl url;
				try {
					url = new LDAPUrl(urls[i]);
				} catch (MalformedURLException e) {
					continue;
				}

				// The host:port string is also the key getAuth uses to choose the bind DN and
				// password.
				host = url.getHost() + ":" + url.getPort();

				getAuth(host);

				try {
					newconn.connect(host, 0);

					// Repeats StartTLS on the new connection when the original one used it.
					if (conn.isTLS()){
						newconn.startTLS();
					}

					newconn.bind(conn.getProtocolVersion(), dn, passwd, cons);
					// Clears failures from earlier URLs, so a later success is returned.
					ex = null;
					break;
				} catch (Exception e) {
					logger.error(e);
					try {
						newconn.disconnect();

					} catch (LDAPException dex) {
						logger.error(dex);
					}
					// Keeps referral exceptions as they are; any other failure is wrapped and
					// records which URL failed.
					if (e instanceof LDAPReferralException)
						ex = (LDAPReferralException) e;
					else {
						ex = new LDAPReferralException(
								"Bind: Could not follow referrals", e);
						ex.setFailedReferral(urls[i]);
					}
				}

			}
			if (ex != null) {
				newconn = null;
				throw ex;
			}
			return newconn;
		}

		/**
		 * Sets the dn and passwd fields for the given host. For a host with no match, dn keeps its
		 * previous value and the password is empty.
		 */
		private void getAuth(String host) {
			/*
			 * Pega o nome de usuário e senha para fazer o Bind do servidor
			 * conforme o host
			 */
			String pass = "";
			if (host.equals("203.0.113.126:389")) {
				dn = "dc=ldap1,dc=govpr,dc=br";
				pass = "";
			} else if (host.equals("203.0.113.241:389")) {
				dn = "dc=ldap2,dc=govpr,dc=br";
				pass = "";
			} else if (host.equals("nic.example:389")) {
				dn = "dc=pr,dc=gov,dc=br";
				pass = "";
			}
			try {
				passwd = pass.getBytes("UTF8");
			} catch (Exception e) {
				logger.error(e);
				System.exit(1);
			}
		}
	}

	

}
