/*
 * Builds, for each HTTP request, an object that links a user to a group or unlinks one, through
 * the Sentinela administration DAO. The private constructor, reached only through getInstance,
 * reads the logged-in user from the SENTINELA_LOGIN session attribute. It also takes the system
 * code and group ids from SentinelaComunicacao, and both operations reuse these fields. Each
 * operation first requires a user with privileged-information access. It then asks the DAO whether
 * the caller's groups may run the function named like the method, and only then makes the change,
 * recording the acting user's code.
 */
package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.dao.AdministracaoDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.pojo.Usuario;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Comunicação para operações administrativas do sentinela, como vincular/desvincular usuários a
 * grupos.<br>
 * Para acessar os métodos desta classe, a função associada ao método DEVE estar associada ao grupo
 * no sentinela.<br>
 * As funções denominam-se igualmente aos métodos desta classe! <br>
 * 
 */
public class SentinelaAdministracao implements SentinelaAdmInterface {

   /**
    * Function names given to verificarPermissaoMetodo; the check looks the function up by this
    * exact string, so renaming a constant changes which registered function grants access.
    */
   private final String VINCULAR_USUARIO_GRUPO = "vincularUsuarioGrupo";
   private final String DESVINCULAR_USUARIO_GRUPO = "desvincularUsuarioGrupo";
   private SentinelaLogin login;
   /**
    * Stays null when there is no login in the session or it is not logged in; both operations then
    * throw instead of reaching the DAO.
    */
   private Usuario user;
   private String fullUrl;
   /**
    * Group ids and system code are copied once from SentinelaComunicacao in the constructor and
    * are never refreshed for this instance; every permission check and DAO call uses them.
    */
   private long[] idGrupos;
   private Long codSistema;
   @SuppressWarnings("unused")
   private HttpServletRequest request;
   private static Log logger = LogFactory.getLog(SentinelaAdministracao.class);
   private static Log loggerTempo = LogFactory.getLog("Interfaces");

   /**
    * Construtor com parametro HttpServletRequest request.
    * 
    * @param request
    */
   private SentinelaAdministracao(HttpServletRequest request) {
      long tempoStartProcessamento = System.currentTimeMillis();
      HttpSession session = request.getSession();
      this.request = request;

      // A missing or logged-out login does not make construction fail; it only leaves user null,
      // so the error surfaces later, when an operation is called.
      this.login = (SentinelaLogin) session.getAttribute("SENTINELA_LOGIN");
      if (this.login != null && this.login.isLogado()) {
         this.user = this.login.getUsuario();
         if (this.user == null) {
            logger.info("Informações do usuário não encontrada na sessão, algumas informações não estarão disponíveis...");
         }
      } else {
         logger.info("Usuário não logado no sistema...");
      }

      // The URL is scheme, "://", then server name, then ":" and the port only when the port is
      // not 80, then the context path; port 8080 appends ":8080", port 80 appends nothing.
      this.fullUrl = this.request.getScheme() + "://" + this.request.getServerName();

      if (this.request.getServerPort() != 80) {
         this.fullUrl += ":" + this.request.getServerPort();
      }

      this.fullUrl += this.request.getContextPath();

      // System code and group ids come from the SentinelaComunicacao instance for this same
      // request, so they reflect the system and groups of the current session.
      SentinelaComunicacao sentinelaInterface = (SentinelaComunicacao) SentinelaComunicacao.getInstance(request);

      this.codSistema = sentinelaInterface.getCodSistema();
      this.idGrupos = sentinelaInterface.getIdGrupos();
      loggerTempo.debug("Ação:/trecuperar a instância do SentinelaAdministracao/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/tmilisegundos");
   }

   /**
    * Retorna uma instância desta classe.
    * 
    * @param request
    * @return {@link SentinelaAdmInterface}
    */
   public static SentinelaAdmInterface getInstance(HttpServletRequest request) {
      // A fresh instance is built on every call, so the session state is read at call time; an
      // instance kept across requests would keep the old user and groups.
      return new SentinelaAdministracao(request);
   }

   public void desvincularUsuarioGrupo(long codUsuario, long codGrupo) throws SentinelaException {

      long tempoStartProcessamento = System.currentTimeMillis();
      String msgException = new String();

      // The user check runs before any DAO access, so a missing user or one without privileged
      // access fails fast with a SentinelaException whose message says which case applied.
      if (this.user == null || !this.user.isInformacoesPrivilegiadas()) {

         if (this.user == null) {
            msgException = "Usuário nulo!";
         } else if (!this.user.isInformacoesPrivilegiadas()) {
            msgException = "Grupo não possui acesso a informações privilegiadas!";
         } else {
            msgException = "Erro desconhecido!";
         }

         logger.error(msgException);
         throw new SentinelaException(msgException);
      }

      AdministracaoDAO segurancaAdmDao = null;

      try {
         DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
         segurancaAdmDao = daoFactory.getBusinessSegurancaAdm();

         // When the permission check returns false the method returns normally, with no change and
         // no exception, so callers cannot tell a refusal from a success.
         if (segurancaAdmDao.verificarPermissaoMetodo(this.codSistema, this.idGrupos, DESVINCULAR_USUARIO_GRUPO)) {
            // The DAO takes the group code before the user code, the reverse of this method's
            // parameters, followed by the logged-in user's code as the acting user.
            segurancaAdmDao.desvincularUsuarioGrupo(this.codSistema, new Long(codGrupo), new Long(codUsuario), this.user.getCodUsuario());
         }
      } catch (SentinelaException se) {
         msgException = "Erro ao desvincular usuario " + codUsuario + " do grupo " + codGrupo + ".";
         logger.error(msgException, se);
         throw new SentinelaException(msgException, se);
      } catch (Exception e) {
         msgException = "Erro ao desvincular usuario " + codUsuario + " do grupo " + codGrupo + ".";
         logger.error(msgException, e);
         throw new SentinelaException(msgException, e);
      }
      loggerTempo.debug("Ação:/tdesvincular usuario/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/tmilisegundos");
   }

   /**
    * Follows the same steps as desvincularUsuarioGrupo, but also writes the timing log before each
    * throw, so failed calls are timed too.
    */
   public void vincularUsuarioGrupo(long codUsuario, long codGrupo) throws SentinelaException {

      long tempoStartProcessamento = System.currentTimeMillis();
      String msgException = new String();

      if (this.user == null || !this.user.isInformacoesPrivilegiadas()) {

         if (this.user == null) {
            msgException = "Usuário nulo!";
         } else if (!this.user.isInformacoesPrivilegiadas()) {
            msgException = "Grupo não possui acesso a informações privilegiadas!";
         } else {
            msgException = "Erro desconhecido!";
         }

         logger.error(msgException);
         loggerTempo.debug("Ação:/tdesvincular usuario/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/tmilisegundos");
         throw new SentinelaException(msgException);
      }

      AdministracaoDAO segurancaAdmDao = null;

      try {
         DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
         segurancaAdmDao = daoFactory.getBusinessSegurancaAdm();

         if (segurancaAdmDao.verificarPermissaoMetodo(this.codSistema, this.idGrupos, VINCULAR_USUARIO_GRUPO)) {
            segurancaAdmDao.vincularUsuarioGrupo(this.codSistema, new Long(codGrupo), new Long(codUsuario), this.user.getCodUsuario());
         }
      } catch (SentinelaException se) {
         msgException = "Erro ao vincular usuario " + codUsuario + " do grupo " + codGrupo + ".";
         logger.error(msgException, se);
         loggerTempo.debug("Ação:/tdesvincular usuario/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/tmilisegundos");
         throw new SentinelaException(msgException, se);
      } catch (Exception e) {
         msgException = "Erro ao vincular usuario " + codUsuario + " do grupo " + codGrupo + ".";
         logger.error(msgException, e);
         loggerTempo.debug("Ação:/tdesvincular usuario/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/tmilisegundos");
         throw new SentinelaException(msgException, e);
      }
      loggerTempo.debug("Ação:/tdesvincular usuario/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/tmilisegundos");
   }
}
