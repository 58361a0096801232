package gov.pr.celepar.sentinela.comunicacao;

import java.util.List;
import java.util.Map;

/**
 * Interface de comunicação com o core do Sentinela para obter dados de usuários e grupos.
 * 
 */
public interface SentinelaDadosInterface {

   /**
    * Obtém o nome do usuário com o código
    * 
    * @param codigo do usuário
    * @return nome do usuário
    */
   public String getNomeUsuario(long codigo);

   /**
    * Obtém um array de nomes de usuários, passando como parametro um array de códigos
    * 
    * @param codigos do usuário
    * @return array de nomes de usuários
    */
   public String[] getNomesUsuarios(long[] codigos);

   /**
    * Obtém um map de nomes de usuários, passando como parametro uma lista de códigos
    * 
    * @param codigos do usuário
    * @return map de nomes de usuários
    */
   @SuppressWarnings("unchecked")
   public Map getNomesUsuarios(List<Long> codigos);

   /**
    * Obtém o e-mail do usuário com o código
    * 
    * @param codigo do usuário
    * @return email do usuário
    */
   public String getEmailUsuario(long codigo);

   /**
    * Obtém um array de e-mails de usuários, passando como parametro um array de códigos
    * 
    * @param codigos do usuário
    * @return array de e-mails de usuários
    */
   public String[] getEmailsUsuarios(long[] codigos);

   /**
    * Obtém um map de e-mails de usuários, passando como parametro uma lista de códigos
    * 
    * @param codigos do usuário
    * @return map de e-mails de usuários
    */
   @SuppressWarnings("unchecked")
   public Map getEmailsUsuarios(List<Long> codigos);

   /**
    * Obtém o nome do grupo através do código
    * 
    * @param codigo do grupo
    * @return nome de um grupo
    */
   public String getNomeGrupo(long codigo);

   /**
    * Obtém um array de nomes de grupos, passando como parametro um array de códigos
    * 
    * @param codigos do grupo
    * @return array de nomes de grupos
    */
   public String[] getNomesGrupos(long[] codigos);

   /**
    * Obtém um map de nomes de grupos, passando como parametro uma lista de códigos
    * 
    * @param codigos do grupo
    * @return map de nomes de grupos
    */
   @SuppressWarnings("unchecked")
   public Map getNomesGrupos(List<Long> codigos);

}
