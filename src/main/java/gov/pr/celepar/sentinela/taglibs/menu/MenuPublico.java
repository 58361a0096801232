package gov.pr.celepar.sentinela.taglibs.menu;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.pojo.Funcao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tag para montar/inicalizar o menu público do sistema
 * Exemplo:
 * <pre>
 * 	&lt;sentinela:menuPublico /&gt;
 * </pre>
 * <p>Este template irá inserir um menu lateral público de acordo com as funções<br>
 * públicas recuperadas do sentinela.</p>
 * <p>Os seguintes parâmetros podem ser informados junto a tag:</p>
 * <ul>
 * 		<li>title: nome do título do menu. se não informado o título fica vazio</li>
 * 		<li>id: identificação do bloco DIV onde está o menu público</li>
 * 		<li>tdClass: classe css para a última célula de cada linha do menu</li>
 * 		<li>thClass: classe css para a última célula do cabeçalho do menu</li>
 * </ul>
 * <p>OBS: o cabeçalho do menu virá com os estilos do template, caso no momento da montagem da tag<br>
 * 		seja especificado a id literal, ou seja: &lt;sentinela:menuPublico <b>id=&quot;nome&quot;</b> /&gt;</p>
 * 
 * 
 */
public class MenuPublico extends TagSupport {

	private static final long serialVersionUID = 1L;

	/** Variável para gravação de log */
	private static Log logger = LogFactory.getLog(MenuPublico.class);
	
	/** Título da div principal da tag */
	private String title;
	
	/** @link Define o id que deverá estar configurado no template para os css's de menu */
	private String id;
	
	/** Path absoluto até a aplicação hospedeira do sentinela */
	private String fullUrl;
	
	/** Classe do td para o corpo */
	private String tdClass;

	/** Classe do th no cabeçalho do menu público */
	private String thClass;

	/** StringBuffer para geração do menu */
	private StringBuffer out;
	
	
	/**Get do título do menu */
	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}
	
	/**Define a id do menu. A id deve coincidir com o estilo <div> no template do sistema */
	public String getId() {
		return this.id;
	}

	public void setId( String id ) {
		this.id = id;
	}

	/**Get da classe das célula td */
	public String getTdClass() {
		return tdClass;
	}

	/**Seta a classe das célula td */
	public void setTdClass( String tdclass ) {
		this.tdClass = tdclass;
	}

	/**Get da classe das célula th */
	public String getThClass() {
		return thClass;
	}

	/**Seta a classe das célula th */
	public void setThClass( String thClass ) {
		this.thClass = thClass;
	}

	public int doStartTag() throws JspException {
		this.out = new StringBuffer();
		
		HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
		this.fullUrl = request.getScheme() + "://" + request.getServerName();
		if ( request.getServerPort() != 80) {
			this.fullUrl += ":" + request.getServerPort();
		}
		this.fullUrl += request.getContextPath() + "/";
		
		return super.doStartTag();
	}
	
	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException {
		Map<String, Funcao> funcoes = null;
		try {
			// Pré requisito: existência do objeto SentinelaLogin na sessão
			HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
			SentinelaLogin login = (SentinelaLogin) request.getSession().getAttribute( "SENTINELA_LOGIN" );
			// A SentinelaLogin must be in the session even though the public functions come from
			// SistemaHospedeiro, not from it. Without one, nothing is written.
			if ( login == null ) {
				MenuPublico.logger.error( "Atributo SentinelaLogin não encontrado na sessão do usuário..." );
				return super.doEndTag();
			}
			
			// Recupera as funções públicas
			funcoes = SistemaHospedeiro.getInstance().getFuncoesPublicas();
		} catch( Exception e) {
			// Failure to load the public functions is logged and swallowed, so the page renders
			// without the menu instead of failing.
			MenuPublico.logger.error( "Erro ao tentar recuparar as funções públicas do sistema para montagem do menu público", e );
			return super.doEndTag();
		}
		
		// The id is written as given. It has to match the div id the template's menu styles
		// target.
		this.out.append("<div  id='").append( this.id ).append( "'>\n" );
		this.out.append("<table cellspacing='0'>\n");
		this.out.append("<tr>\n");
		// The header always has two cells. An absent title leaves the first one empty.
		this.out.append("<th><div>").append( ( title != null ? title : "" ) ).append( "</div></th>\n" );
		this.out.append("<th") ;
		if ( this.thClass != null ) {
			this.out.append( " class='" ).append( this.thClass ).append( "' ");
		}
		this.out.append(">&nbsp;</th>\n");
		this.out.append("</tr>\n");
		
		// A null map still writes the header row and closes the table, giving an empty menu.
		if ( funcoes != null ) {
			List<Funcao> c = new ArrayList<Funcao>( funcoes.values() );
			// Map values carry no order, so they are copied to a list and sorted by Funcao's
			// natural ordering. The menu order is therefore stable across requests.
			Collections.sort( c );
			Iterator i = c.iterator();
			Funcao funcao;
			while ( i.hasNext() ) {
				funcao = (Funcao) i.next();
				this.out.append("<tr>\n");
				// Each row is a link cell followed by a spacer cell. tdClass goes only on the
				// spacer.
				this.out.append("<td><a href='").append( this.fullUrl ).append( funcao.getUrl() ).append( "'>" ).append( funcao.getNome() ).append( "</a></td>\n");
				this.out.append("<td");
				if ( this.tdClass != null ) {
					this.out.append( " class='" ).append( this.tdClass ).append( "' ");
				}
				this.out.append(">&nbsp;</td>\n");
				this.out.append("</tr>\n");
			}
			
		}
		
		this.out.append("</table>\n");
		this.out.append("</div>\n");
		
		// Escreve na página o código de montagem do menu.  Código HTML
		try {
			pageContext.getOut().write( this.out.toString() );
		} catch (Exception ex) {
			throw new JspException(ex);
		}

		return super.doEndTag();
	}

}
