package gov.pr.celepar.sentinela.taglibs.login;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag para definir as opções exibidas no campo opções do formulário de login.
 * Exemplo:
 * <pre> 
 * 	&lt;sentinela:login&gt;
 * 		&lt;sentinela:opcao nome=&quot;Entrar como convidado&quot; onClick=&quot;window.location='convidado.jsp';&quot; /&gt;
 * 		&lt;sentinela:opcao nome=&quot;Esqueceu a senha?&quot; onClick=&quot;window.open('recuperar_senha.jsp','','status=1,toolbar=0,location=0,menubar=0');&quot; /&gt;
 * 	&lt;/sentinela:login&gt; 
 *</pre>
 * Os parâmetros de configuração aceitos são:
 *<ul>
 *		<li>nome: Nome que será exibido para o usuário para selecionar esta opção</li>
 *		<li>onClick: Parâmetros de chamada a ser colocado no onclick da tag &lt;a /&gt;</li> 
 *</ul>
 * 
 *
 *@see Login
 *
 * 
 */
public class Opcao extends TagSupport {

	private static final long serialVersionUID = 1L;

	/** @link Texto a ser exibido no link da nova opção */
	private String nome;
	
	/** @link Descrição do onclick da opção do login */
	private String onClick;
	
	/**Get do nome da opção*/
	public String getNome() {
		return nome;
	}

	/**Seta o nome da opção*/
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**Retorna onClick da opção*/
	public String getOnClick() {
		return onClick;
	}

	/**Seta o onClick da opção*/
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}
	
	/**
	 * Writes nothing to the page itself. It builds one anchor and appends it to the enclosing
	 * Login tag's option list, which renders it. This runs at end tag, after nome and onClick have
	 * been set.
	 */
	@Override
	public int doEndTag() throws JspException {
		//	Verifica se a opção tem uma tag de login como pai
		Login parent = (Login) findAncestorWithClass(this, Login.class);
		// findAncestorWithClass walks the enclosing tags. Using opcao outside a login tag fails
		// the page instead of dropping the option.
		if (parent == null) {
			throw new JspException("Tag deve estar dentro de uma tag login");
		}
		
		StringBuffer out = new StringBuffer();
		
		// The link class comes from the parent, so every option in one login tag shares it.
		String classe = parent.getClasseOpcoes();
		
		//	Constrói o link para ser inserido dentro da tag login
		out.append( "<a href=\"#\" onClick=\"" ).append( onClick ).append( "\"" );
		if (classe != null) {
			out.append( " class=\"" ).append( classe ).append( "\"" );
		}
		out.append( ">" ).append( nome ).append( "</a>" );
		
		//	Inclui a opção na lista de opções
		parent.getOpcoes().add( out.toString() );
		
		return super.doEndTag();
		
	}
	
	
	
	
}
