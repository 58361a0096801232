/*
 * Looks up user names, user e-mails and group names by code through the security business object
 * from DAOFactoryClient, without any session or login. Each kind of lookup comes in three forms:
 * one code, an array of codes that returns a parallel array, and a list of codes that returns a
 * map keyed by code. The single-code forms let exceptions reach the caller. The array and list
 * forms catch and log each failed lookup and carry on, so one bad code does not stop the rest.
 * Every method logs its elapsed milliseconds at debug level to the "Interfaces" logger.
 */
package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Comunica-se com o Core do Sentinela para obter dados de usuários (nomes e emails) e de grupos (nomes)
 * 
 */
public class SentinelaDados implements SentinelaDadosInterface {

   private static Log logger = LogFactory.getLog(SentinelaDados.class);
   private static Log loggerTempo = LogFactory.getLog("Interfaces");

   /**
    * Package-private; outside callers go through getInstance. The class holds no instance state,
    * so any instance behaves the same.
    */
   SentinelaDados() {
   }

   /**
    * Retorna uma instância desta classe.
    * <p>
    * Não requer autenticação!
    * 
    * @return {@link SentinelaDadosInterface}
    */
   public static SentinelaDadosInterface getInstance() {
      return new SentinelaDados();
   }

   /*
    * (non-Javadoc)
    * @see
    * gov.pr.celepar.sentinela.comunicacao.SentinelaDadosInterface#getNomeUsuario(long)
    */
   public String getNomeUsuario(long codigo) {
      long tempoStartProcessamento = System.currentTimeMillis();
      // No try/catch here, so a failing lookup throws straight to the caller and the timing line
      // is skipped.
      String retorno = DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getNomeUsuarioByCodigo(codigo);
      loggerTempo.debug("Ação:/trecuperar o nome do usuario/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/tmilisegundos");
      return retorno;
   }

   /*
    * (non-Javadoc)
    * @see
    * gov.pr.celepar.sentinela.comunicacao.SentinelaDadosInterface#getNomesUsuarios(long[])
    */
   public String[] getNomesUsuarios(long[] codigos) {
      long tempoStartProcessamento = System.currentTimeMillis();
      // A null array returns null rather than an empty array, and an empty array returns an empty
      // array.
      String[] retorno = null;

      if (codigos != null) {
         // The result lines up index by index with the input, and a code whose lookup throws
         // leaves null at its index. For example, codes 5, 9 and 12 where only 9 fails give a
         // name, null and a name.
         retorno = new String[codigos.length];
         for (int i = 0; i < codigos.length; i++) {
            try {
               // The factory and business object are fetched again for each element instead of
               // once before the loop.
               retorno[i] = DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getNomeUsuarioByCodigo(codigos[i]);
            } catch (Exception e) {
               logger.error(e);
            }
         }
      }
      loggerTempo.debug("Ação:/trecuperar os nomes dos usuarios (String[])/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento)
            + "/tmilisegundos");
      return retorno;
   }

   /*
    * (non-Javadoc)
    * @see
    * gov.pr.celepar.sentinela.comunicacao.SentinelaDadosInterface#getNomesUsuarios(java.util.List)
    */
   @SuppressWarnings("unchecked")
   public Map getNomesUsuarios(List<Long> codigos) {
      long tempoStartProcessamento = System.currentTimeMillis();
      // A null list returns null; a non-null list, even an empty one, returns a new HashMap.
      Map<Long, String> retorno = null;

      if (codigos != null) {
         retorno = new HashMap<Long, String>();
         for (Long codigo : codigos) {
            // Null codes are skipped. Duplicate codes collapse to a single entry. A code whose
            // lookup throws gets no key at all, while a lookup that returns null is stored as a
            // key with a null value.
            if (codigo != null)
               try {
                  retorno.put(codigo, DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getNomeUsuarioByCodigo(codigo));
               } catch (Exception e) {
                  logger.error(e);
               }
         }
      }
      loggerTempo.debug("Ação:/trecuperar os nomes dos usuarios (Map)/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento)
            + "/tmilisegundos");
      return retorno;
   }

   /*
    * (non-Javadoc)
    * @see
    * gov.pr.celepar.sentinela.comunicacao.SentinelaDadosInterface#getEmailUsuario(long)
    */
   public String getEmailUsuario(long codigo) {
      long tempoStartProcessamento = System.currentTimeMillis();
     // Same pattern as getNomeUsuario: exceptions from the e-mail lookup reach the caller.
     String retorno = DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getEmailUsuarioByCodigo(codigo);
     loggerTempo.debug("Ação:/trecuperar o email do usuario/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento)
            + "/tmilisegundos");
      return retorno;
   }

   /*
    * (non-Javadoc)
    * @see
    * gov.pr.celepar.sentinela.comunicacao.SentinelaDadosInterface#getEmailsUsuarios(long[])
    */
   public String[] getEmailsUsuarios(long[] codigos) {
      long tempoStartProcessamento = System.currentTimeMillis();
      String[] retorno = null;

      // Same rules as getNomesUsuarios(long[]): a null input gives null, and a failed index stays
      // null.
      if (codigos != null) {
         retorno = new String[codigos.length];
         for (int i = 0; i < codigos.length; i++) {
            try {
               retorno[i] = DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getEmailUsuarioByCodigo(codigos[i]);
            } catch (Exception e) {
               logger.error(e);
            }
         }
      }
      loggerTempo.debug("Ação:/trecuperar os emails dos usuarios (String[])/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento)
            + "/tmilisegundos");
      return retorno;
   }

   /*
    * (non-Javadoc)
    * @see
    * gov.pr.celepar.sentinela.comunicacao.SentinelaDadosInterface#getEmailsUsuarios(java.util.List)
    */
   @SuppressWarnings("unchecked")
   public Map getEmailsUsuarios(List<Long> codigos) {

      long tempoStartProcessamento = System.currentTimeMillis();
      Map<Long, String> retorno = null;

      if (codigos != null) {
         retorno = new HashMap<Long, String>();
         // Same map rules as the name lookup: null codes are skipped, duplicates merge, and a
         // failed lookup leaves the key absent.
         for (Long codigo : codigos) {
            if (codigo != null)
               try {
                  retorno.put(codigo, DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getEmailUsuarioByCodigo(codigo));
               } catch (Exception e) {
                  logger.error(e);
               }
         }
      }
      loggerTempo.debug("Ação:/trecuperar os emails dos usuarios (Map)/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento)
            + "/tmilisegundos");
      return retorno;
   }

   /*
    * (non-Javadoc)
    * @see gov.pr.celepar.sentinela.comunicacao.SentinelaDadosInterface#getNomeGrupo(long)
    */
   public String getNomeGrupo(long codigo) {
      long tempoStartProcessamento = System.currentTimeMillis();
      // Group name for one code, with no exception handling, so failures reach the caller.
      String retorno = DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getNomeGrupoByCodigo(codigo);
      loggerTempo.debug("Ação:/trecuperar o nome do grupo/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/tmilisegundos");
      return retorno;
   }

   /*
    * (non-Javadoc)
    * @see gov.pr.celepar.sentinela.comunicacao.SentinelaDadosInterface#getNomesGrupos(long[])
    */
   public String[] getNomesGrupos(long[] codigos) {
      long tempoStartProcessamento = System.currentTimeMillis();
      String[] retorno = null;

      if (codigos != null) {
         // The result array is parallel to the input codes, and a group whose lookup throws leaves
         // null at its position.
         retorno = new String[codigos.length];
         for (int i = 0; i < codigos.length; i++) {
            try {
               retorno[i] = DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getNomeGrupoByCodigo(codigos[i]);
            } catch (Exception e) {
               logger.error(e);
            }
         }
      }
      loggerTempo.debug("Ação:/trecuperar os nomes dos grupos (String[])/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento)
            + "/tmilisegundos");
      return retorno;

   }

   /*
    * (non-Javadoc)
    * @see gov.pr.celepar.sentinela.comunicacao.SentinelaDadosInterface#getNomesGrupos(java.util.List)
    */
   @SuppressWarnings("unchecked")
   public Map getNomesGrupos(List<Long> codigos) {
      long tempoStartProcessamento = System.currentTimeMillis();
      Map<Long, String> retorno = null;

      if (codigos != null) {
         retorno = new HashMap<Long, String>();
         for (Long codigo : codigos) {
            // Null codes are skipped and a failing group lookup adds no entry, so the map can have
            // fewer keys than the list has elements.
            if (codigo != null)
               try {
                  retorno.put(codigo, DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getNomeGrupoByCodigo(codigo));
               } catch (Exception e) {
                  logger.error(e);
               }
         }
      }
      loggerTempo.debug("Ação:/trecuperar os nomes dos grupos (Map)/tTempo:/t" + (System.currentTimeMillis() - tempoStartProcessamento)
            + "/tmilisegundos");
      return retorno;

   }

}
