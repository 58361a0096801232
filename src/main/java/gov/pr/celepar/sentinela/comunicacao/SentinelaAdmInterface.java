package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.excecao.SentinelaException;

/**
 * Interface de comunicação com o core do Sentinela para métodos de administração.
 * 
 */
public interface SentinelaAdmInterface {

   /**
    * Remove a vinculação do usuário com o grupo.
    * 
    * @param codUsuario
    * @param codGrupo
    * @throws SentinelaException
    */
   public void desvincularUsuarioGrupo(long codUsuario, long codGrupo) throws SentinelaException;

   /**
    * Efetua a vinculação do usuário ao grupo.
    * 
    * @param codUsuario
    * @param codGrupo
    * @throws SentinelaException
    */
   public void vincularUsuarioGrupo(long codUsuario, long codGrupo) throws SentinelaException;
}
