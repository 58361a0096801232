package gov.pr.celepar.sentinela.taglibs.login;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag para escrever os campos de alteração de senha na página de alteração de senha do sentinela.
 * Exemplo:
<pre> 
	&lt;sentinela:ChangePassword&gt;
	</pre> 
 * <p>Este template irá gerar um formulário padrão com uma tabela e os campos de alteração de senha.</p>
 * <p>Os seguintes parâmetros podem ser passados para o campo:</p>
 * <ul>
 * 		<li>classe: classe css para a tabela gerada pela tag.</li>
 * 		<li>classeInterna: classe css para a mensagem e para o nome dos campos.</li>
 * 		<li>botao: Caso deseje usar uma imagem como botão, informe a URL e a imagem para que a tag 
 * 				costrua um botão html com a imagem ao invés do input submit.</li>
 * 		<li>titulo: Escreve no topo do formulário o título, centralizado.</li>
 * 		<li>action: Define a URL para onde será enviada a requisição de mudança de senha.
 *  </ul>
 *
 */
public class ChangePassword extends BodyTagSupport {
	
	private static final long serialVersionUID = 1L;
	
	/** @link Conteúdo do atributo-classe da tag table*/
	private String classe;
	
	/** Seta um nome para o atributo classe dos demais conteúdos da tabela*/
	private String classeInterna;

	/**
	 * @return the classe
	 */
	public String getClasse() {
		return classe;
	}

	/**
	 * @param classe the classe to set
	 */
	public void setClasse(String classe) {
		this.classe = classe;
	}

	/**
	 * @return the classeInterna
	 */
	public String getClasseInterna() {
		return classeInterna;
	}

	/**
	 * @param classeInterna the classeInterna to set
	 */
	public void setClasseInterna(String classeInterna) {
		this.classeInterna = classeInterna;
	}

	/** @link Label do botão. */
	private String labelBotao = "Enviar";
	
	/**@link Classe CSS para o botão gerado pela tag */
	private String classeBotao;

	/**Seta o label do botão. O label default é "Enviar"*/
	public void setLabelBotao(String label) {
		this.labelBotao = label;
	}

	/**Get do Label do botão*/
	public String getLabelBotao() {
		return labelBotao;
	}

	/**Seta o estilo do botão*/
	public void setClasseBotao(String classe) {
		this.classeBotao = classe;
	}

	/**Get da classe do botão*/
	public String getClasseBotao() {
		return classeBotao;
	}

	/** @link Título do formulário, se setado ele virá em string sobre o form, centralizado */
	private String titulo = "Altera\u00e7\u00e3o de Senha";

	/**Get do Título do forumário*/
	public String getTitulo() {
		return titulo;
	}

	/**Seta o título do formulário*/
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	
	/** @link Nome do campo da senha atual do usuário localizado imediatamente à esquerda */
	private String labelSenhaAtual = "Digite a Senha Atual:";
	
	/**Get do Label da senha atual do usuário*/
	public String getLabelSenhaAtual() {
		return labelSenhaAtual;
	}
	
	/**Seta o label da senha atual do usuário*/
	public void setLabelSenhaAtual(String label) {
		this.labelSenhaAtual = label;
	}
	
	/** @link Nome do campo onde será colocada a nova senha do usuário localizado imediatamente à esquerda */
	private String labelSenhaNova1 = "Digite a Nova Senha:";
	
	/**Get do Label da nova senha atual do usuário*/
	public String getLabelSenhaNova1() {
		return labelSenhaNova1;
	}
	
	/**Seta o label da nova senha atual do usuário*/
	public void setLabelSenhaNova1(String label) {
		this.labelSenhaNova1 = label;
	}
	
	/** @link Nome do campo onde será colocada a repetição da nova senha do usuário localizado imediatamente à esquerda */
	private String labelSenhaNova2 = "Redigite a Nova Senha:";
	
	/**Get do Label da repetição da nova senha atual do usuário*/
	public String getLabelSenhaNova2() {
		return labelSenhaNova2;
	}
	
	/**Seta o label da repetição da nova senha atual do usuário*/
	public void setLabelSenhaNova2(String label) {
		this.labelSenhaNova2 = label;
	}
	
	/** @link caminho da imagem a ser usada como botão ao invés do input submit.*/
	private String imageBotao = null;

	/**Get da figura que será usada como botão*/
	public String getBotao() {
		return imageBotao;
	}

	/**Seta a figura que será usada como botão*/
	public void setBotao(String botao) {
		this.imageBotao = botao;
	}
	
	private String action = "./";

	/**Get da action usada no form*/
	public String getAction() {
		return action;
	}

	/**Seta da action usada no form*/
	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * Keeps the BodyTagSupport default. All output is produced in doEndTag, and nothing here
	 * writes the buffered body, so content placed between the tags does not reach the page.
	 */
	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
	
	/**
	 * Builds the whole form in one buffer and writes it in a single call. Field names, ids and the
	 * hidden marker are fixed literals, not tag attributes, so the posted parameter names never
	 * vary between pages.
	 */
	@Override
	public int doEndTag() throws JspException {
		StringBuffer out = new StringBuffer();
		// The form must stay named 'form', because the button's onClick calls
		// document.form.submit(). The action is inserted as given; the default "./" posts to the
		// current directory.
		out.append( "<form name='form' method='post' action='" ).append( this.action ).append( "' >");
		
		// table
		out.append( "<table" );
		// The class attribute is written only when set. Null leaves a bare table tag.
		if (this.classe != null) {
			out.append( " class=\"" );
			out.append( this.classe );
			out.append( "\"" );
		}
		out.append( ">\n" );
		
		// mensagem
		out.append( "<tr>\n" );
		out.append( "\t\t\t<td colspan='2' align='center'" );
		if ( this.getClasseInterna() != null ) {
			out.append( " class=\"" ).append( this.getClasseInterna() ).append( "\"" );
        }
		out.append(">");
		// The message comes from the request attribute SENTINELA_MENSAGEM. When it is absent, the
		// cell is still written empty, so the row layout stays the same.
		String msg = (String) pageContext.getRequest().getAttribute("SENTINELA_MENSAGEM");
		if (msg != null) {
			out.append("&nbsp;<b>" ).append( msg ).append( "</b>" );
		}
		out.append("</td>\n");
		out.append("</tr>\n");
		
		out.append("<tr><td colspan='2' align='center' >\n");
		// titulo has a default. Setting it to null drops only the h2; the row and cell are still
		// written.
		if ( this.titulo != null ) {
			out.append("<h2>" ).append( this.titulo ).append( "</h2>");
		}
		out.append("</td></tr>\n");
		
		out.append("<tr><td>");
		out.append("<table> ");
		out.append("\t<tr>\n");
		// classeInterna is applied to each label cell and to the spacer cell of the button row.
		out.append("\t\t<td" ).append( ( this.classeInterna != null ? " class=\"" + this.classeInterna + "\"" : "" )).append( ">" ).append( this.labelSenhaAtual ).append( "</td>\n" );
		out.append("\t\t<td><input type='password' id='" ).append( "SENHA_ATUAL" ).append( "' name='" ).append( "SENHA_ATUAL" ).append( "' size='20' /></td>\n" );
		out.append("\t</tr>\n");
		out.append("\t<tr>\n");
		out.append("\t\t<td" ).append( ( this.classeInterna != null ? " class=\"" + this.classeInterna + "\"" : "" )).append( ">" ).append( this.labelSenhaNova1 ).append( "</td>\n" );
		out.append("\t\t<td><input type='password' id='" ).append( "NEW_SENHA" ).append( "' name='" ).append( "NEW_SENHA" ).append( "' size='20' /></td>\n" );
		out.append("\t</tr>\n");
		out.append("\t<tr>\n");
		out.append("\t\t<td" ).append( ( this.classeInterna != null ? " class=\"" + this.classeInterna + "\"" : "" )).append( ">" ).append( this.labelSenhaNova2 ).append( "</td>\n" );
		out.append("\t\t<td><input type='password' id='" ).append( "NEW_SENHA_CONF" ).append( "' name='" ).append( "NEW_SENHA_CONF" ).append( "' size='20' /></td>\n" );
		out.append("\t</tr>\n");
		// botão
        out.append("\t<tr>\n");
        // The empty first cell keeps the button in the same column as the password inputs.
        out.append("        <td").append(( this.classeInterna != null ? " class=\"" + this.classeInterna + "\"" : "" )).append(">").append("&nbsp;</td>\n");
        out.append("\t\t<td>\n");
        
        // With no image set, a submit input uses labelBotao and classeBotao. With an image set, an
        // image input is used and those two attributes are ignored.
        if ( this.imageBotao == null ) {
            out.append("        <input type='submit' value='").append(this.labelBotao).append("'").append(( this.classeBotao != null ? " class=\"" + this.classeBotao + "\"" : "" )).append(" src=\"").append(this.imageBotao).append("\" onClick=\"document.form.submit();\">\n");
        } else {
            out.append("        <input type='image' value='submit' border=\"0\" src=\"").append(this.imageBotao).append("\" onClick=\"document.form.submit();\">\n");
        }
        
		// The hidden SENTINELA=SENTINELA_REQUEST_CHANGE_PASSWORD pair is posted with the three
		// passwords. It has to stay inside the form element to be sent.
		out.append("\t\t\t<input type='hidden' name='").append( "SENTINELA" ).append( "' value='" ).append( "SENTINELA_REQUEST_CHANGE_PASSWORD" ).append( "' />\n" );
		out.append("\t\t</td>\n");
		out.append("\t</tr>\n");
		out.append("</table>\n");
		out.append("</td></tr>");
		out.append("</table>\n");
		out.append("</form>\n" );
		// The focus script looks up document.forms[0], so it reaches SENHA_ATUAL only when this
		// form is the first form on the page. It is written after the form so the field already
		// exists when the script runs.
		out.append("<script language='javascript'>document.forms[0].").append( "SENHA_ATUAL" ).append( ".focus();</script>\n");
		
		// Any write failure is rethrown as JspException, so a partial form is not silently
		// accepted.
		try {
			pageContext.getOut().write(out.toString());
		} catch (Exception ex) {
			throw new JspException(ex);
		}
		
		return super.doEndTag();
	}
	
	

}
