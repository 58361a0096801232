/*
 * Builds one of three HTML forms (login, lost password or change password) for a JSP page,
 * followed by the client-side JavaScript that validates and resubmits them. doStartTag takes the
 * login from the CHAVE request parameter or, failing that, from a login cookie. doEndTag picks the
 * screen from the SENTINELA parameter and the SENTINELA_STATUS request attribute, builds the
 * markup in one StringBuffer and writes it to the page in one call. Every screen uses a form named
 * formLogin with a hidden SENTINELA field; the generated scripts rewrite that field before
 * submitting, and its value tells the server which screen sent the request. When encryption
 * applies, the password is replaced in the browser by a salted MD5 digest, and the page reloads on
 * a timer.
 */
package gov.pr.celepar.sentinela.taglibs.login;

import gov.pr.celepar.sentinela.client.SentinelaConfig;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.autenticacao.AutenticacaoLDAPInterface;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JSP TAG Imprime Tela de Login, Esqueci Senha ou Muda Senha.<br>
 * <br>
 *
 *         Esta TAG JSP imprime uma tela de Login no Formato Html.<br>
 *         Possui atributos para poder ser customizada quanto a Css e aos
 *         textos dos campos ("labelName", "labelPass", "labelCPF" etc.).
 */

public class Login extends BodyTagSupport {
	/**
	 * Shared by all instances; it logs failures to write output and the security code embedded in
	 * the page.
	 */
	private static Log logger = LogFactory.getLog(Login.class);

	/**
	 * serialVersionUID: 6484400456L
	 */
	private static final long serialVersionUID = 6484400456L;

	/**
	 * Filled by the first getInstance call and then reused; it is a separate object from the tag
	 * instances that render pages.
	 */
	private static Login _instance = null;

	/**
	 * Holds the part of valueLogin after its first hyphen, for example "123-maria" gives "maria"
	 * and "a-b-c" gives "b-c". It is left unchanged when there is no hyphen or the hyphen is the
	 * first character.
	 */
	private String valueUser;

	/**
	 * Login shown in the CHAVE input. doStartTag sets it from the request parameter or from the
	 * login cookie on each use of the tag.
	 */
	private String valueLogin;

	/**
	 * CSS class of the outer table on the login screen only; the other two screens use
	 * classeAlternativa.
	 */
	private String classe;

	/**
	 * CSS class of the text submit button; drawButton ignores it when imageBotao is set.
	 */
	private String classeBotao;

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static Login getInstance() {
		if (Login._instance == null)
			Login._instance = new Login();
		return Login._instance;
	}

	/**
	 * True only when SentinelaConfig enables encryption and the configured authentication
	 * interface is not an AutenticacaoLDAPInterface. printScripts checks it three times per page:
	 * to call execDigester, to emit the digest and MD5 scripts, and to add the reload timer.
	 */
	public boolean isWithEncript() {
		return SentinelaConfig.getInstance().isEnableEncript()
				&& !(SentinelaConfig.getInstance().getInterfaceAutenticacao() instanceof AutenticacaoLDAPInterface);
	}

	public String getValueUser() {
		return valueUser;
	}

	public void setValueUser(String valueUser) {
		this.valueUser = valueUser;
	}

	/**
	 * Text of the submit button when no image button is configured.
	 */
	private String labelBotao = "Enviar";

	/**
	 * Class of label cells on all three screens, of the links cell on the login screen and of the
	 * cells holding the return link.
	 */
	private String classeLabel;

	private String classeTitulo;

	private String classeOpcoes;

	/**
	 * No default, so the login screen has no title row unless this is set; the other two screens
	 * have default titles.
	 */
	private String titulo;

	private String tituloEsqueciSenha = "Esqueci a Senha";

	private String tituloTrocaSenha = "Troca a Senha";

	/**
	 * Used both as the field label and inside the generated alert text. With the default, the
	 * alert reads "Informe o campo Login: !".
	 */
	private String labelName = "Login: ";

	private String labelPass = "Senha: ";

	private String labelCPF = "CPF: ";

	private String labelNovaSenha = "Digite a Nova Senha: ";

	private String labelRedigiteSenha = "Redigite a Senha: ";

	private String labelEsqueciSenha = "Esqueci a Senha";

	private String labelMudarSenha = "Mudar Senha";

	/**
	 * Form action of all three screens, written into the markup as it stands.
	 */
	private String action;

	/**
	 * Class of the inner table and of the nested links table on the login screen.
	 */
	private String classeInterna;

	/**
	 * Class of the outer table on the lost and change password screens.
	 */
	private String classeAlternativa;

	/**
	 * Class of the message cell that drawMensagem writes on every screen.
	 */
	private String classeAlternativaMensagem;

	private String classeAlternativaInterna;

	/**
	 * When non-null, drawButton emits an image input with this source instead of a text submit
	 * button.
	 */
	private String imageBotao = null;

	/**
	 * Extra HTML fragments written into the last row of the login screen, each followed by two
	 * non-breaking spaces. doStartTag replaces the list with an empty one on every use of the tag.
	 */
	private ArrayList<String> opcoes;

	/**
	 * When true, the login screen leaves out the message row; the lost and change password screens
	 * always draw it.
	 */
	private boolean desativaErro = false;

	/**
	 * Tag attribute with its own getter and setter; the reload interval that printScripts writes
	 * comes from SentinelaConfig, not from this field.
	 */
	private int timeRefresh = 20;

	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public void setClasseBotao(String classe) {
		classeBotao = classe;
	}

	public String getClasseBotao() {
		return classeBotao;
	}

	public void setLabelBotao(String label) {
		labelBotao = label;
	}

	public String getLabelBotao() {
		return labelBotao;
	}

	public String getClasseLabel() {
		return classeLabel;
	}

	public void setClasseLabel(String classeLabel) {
		this.classeLabel = classeLabel;
	}

	public String getClasseTitulo() {
		return classeTitulo;
	}

	public void setClasseTitulo(String classeTitulo) {
		this.classeTitulo = classeTitulo;
	}

	public String getClasseOpcoes() {
		return classeOpcoes;
	}

	public void setClasseOpcoes(String classeOpcoes) {
		this.classeOpcoes = classeOpcoes;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTituloEsqueciSenha() {
		return tituloEsqueciSenha;
	}

	public void setTituloEsqueciSenha(String tituloEsqueciSenha) {
		this.tituloEsqueciSenha = tituloEsqueciSenha;
	}

	public String getTituloTrocaSenha() {
		return tituloTrocaSenha;
	}

	public void setTituloTrocaSenha(String tituloTrocaSenha) {
		this.tituloTrocaSenha = tituloTrocaSenha;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getLabelPass() {
		return labelPass;
	}

	public void setLabelPass(String labelPass) {
		this.labelPass = labelPass;
	}

	public String getLabelCPF() {
		return labelCPF;
	}

	public void setLabelCPF(String cpf) {
		labelCPF = cpf;
	}

	public String getLabelNovaSenha() {
		return labelNovaSenha;
	}

	public void setLabelNovaSenha(String labelNovaSenha) {
		this.labelNovaSenha = labelNovaSenha;
	}

	public String getLabelRedigiteSenha() {
		return labelRedigiteSenha;
	}

	public void setLabelRedigiteSenha(String labelRedigiteSenha) {
		this.labelRedigiteSenha = labelRedigiteSenha;
	}

	public String getLabelEsqueciSenha() {
		return labelEsqueciSenha;
	}

	public void setLabelEsqueciSenha(String labelEsqueciSenha) {
		this.labelEsqueciSenha = labelEsqueciSenha;
	}

	public String getLabelMudarSenha() {
		return labelMudarSenha;
	}

	public void setLabelMudarSenha(String labelMudarSenha) {
		this.labelMudarSenha = labelMudarSenha;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getClasseInterna() {
		return classeInterna;
	}

	public void setClasseInterna(String classeInterna) {
		this.classeInterna = classeInterna;
	}

	public String getClasseAlternativa() {
		return classeAlternativa;
	}

	public void setClasseAlternativa(String classeAlternativa) {
		this.classeAlternativa = classeAlternativa;
	}

	public String getClasseAlternativaMensagem() {
		return classeAlternativaMensagem;
	}

	public void setClasseAlternativaMensagem(String classeAlternativaMensagem) {
		this.classeAlternativaMensagem = classeAlternativaMensagem;
	}

	public String getClasseAlternativaInterna() {
		return classeAlternativaInterna;
	}

	public void setClasseAlternativaInterna(String classeAlternativaInterna) {
		this.classeAlternativaInterna = classeAlternativaInterna;
	}

	public String getImageBotao() {
		return imageBotao;
	}

	public void setImageBotao(String botao) {
		imageBotao = botao;
	}

	/**
	 * Protected, so only code with access to the class can add fragments, and only between
	 * doStartTag and doEndTag, because doStartTag resets the list.
	 */
	protected ArrayList<String> getOpcoes() {
		return opcoes;
	}

	protected void setOpcoes(ArrayList<String> opcoes) {
		this.opcoes = opcoes;
	}

	public void setDesativaErro(boolean enable) {
		desativaErro = enable;
	}

	public boolean isDesativaErro() {
		return desativaErro;
	}

	public void setTimeRefresh(int time) {
		timeRefresh = time;
	}

	public int getTimeRefresh() {
		return timeRefresh;
	}

	public String getValueLogin() {
		return valueLogin;
	}

	public void setValueLogin(String valueLogin) {
		this.valueLogin = valueLogin;
	}

	/**
	 * Works out the login to prefill and the user part derived from it before the body is
	 * processed. doEndTag later renders with these values.
	 */
	@Override
	public int doStartTag() throws JspException {

		// A fresh list on each use keeps fragments from an earlier use of the same tag instance
		// out of this page.
		setOpcoes(new ArrayList<String>());

		HttpServletRequest request = (HttpServletRequest) this.pageContext
				.getRequest();
		// May be null when the request carries no cookies, hence the null check below.
		Cookie[] cookies = request.getCookies();

		// A request parameter takes priority over the cookie.
		setValueLogin(request.getParameter("CHAVE"));

		// A null value or one of only whitespace counts as missing, so the cookie is used instead.
		if (getValueLogin() == null || getValueLogin().trim().equals("")) {
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					Cookie c = cookies[i];
					// The first cookie with this name wins; the break stops the search there.
					if ("SENTINELA_COOKIE_LOGIN".equals(c.getName())) {
						setValueLogin(c.getValue());
						break;
					}
				}
			}
		}

		if (getValueLogin() != null && !getValueLogin().trim().equals("")) {
			// Only the first hyphen splits the value, for example "7-ana-b" gives the user
			// "ana-b".
			int indice = getValueLogin().indexOf('-');
			// An index of 0 means the hyphen is the first character, which yields no user part; an
			// index of -1 means there is no hyphen at all.
			if (indice > 0) {
				setValueUser(getValueLogin().substring(indice + 1));
			}
		}

		// BodyTagSupport's default asks the container to buffer the body.
		return super.doStartTag();
	}

	/**
	 * Chooses a screen, appends the scripts every screen needs and writes everything at once.
	 * Because output is built in a buffer, a failure while rendering leaves nothing half written.
	 */
	@Override
	public int doEndTag() throws JspException {

		StringBuffer out = new StringBuffer();
		HttpServletRequest request = (HttpServletRequest) this.pageContext
				.getRequest();

		// Names the screen the browser asked for; the generated scripts set it through the hidden
		// field.
		final String paramS = request.getParameter("SENTINELA");
		// Outcome set on the request by earlier processing; it takes priority over paramS in the
		// branches below.
		final String status = (String) request
				.getAttribute("SENTINELA_STATUS");

		// After a successful password recovery or change, the login screen is shown even if paramS
		// asks for another screen.
		if ("SENTINELA_STATUS_LOST_PASSWORD_OK".equals(status)
				|| "SENTINELA_STATUS_CHANGE_PASSWORD_OK"
						.equals(status)) {
			this.drawScreenLogin(out);

		} else if (paramS != null
				&& paramS.equals("SENTINELA_REQUEST_LOST_PASSWORD")) {
			this.drawScreenLostPassword(out);

		} else if (paramS != null
				&& paramS
						.equals("SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN")
				|| "STATUS_EXPIRED_PASSWORD".equals(status)) {
			// && binds tighter than ||, so this is (paramS asks for a change) or (status is
			// expired). An expired password therefore forces this screen without the parameter,
			// unless paramS asked for lost password, which is checked first.
			this.drawScreenChangePassword(out);
		} else {
			// Also covers a missing parameter and any unknown value.
			this.drawScreenLogin(out);
		}

		// Scripts are appended for every screen, so every JavaScript function that the forms'
		// onsubmit handlers and links call is defined on the page.
		printScripts(out);

		try {
			this.pageContext.getOut().write(out.toString());
		} catch (Exception ex) {
			// Logged and wrapped so that the container sees a JspException.
			logger.error("", ex);
			throw new JspException(ex);
		}

		// BodyTagSupport's default tells the container to evaluate the rest of the page.
		return super.doEndTag();
	}

	/**
	 * Login form: optional title, message row, CHAVE and SENHA inputs, button with an optional
	 * seal, links to the other screens, the option fragments and the hidden SENTINELA field. Its
	 * onsubmit runs efetuarLoginSentinela, which may replace SENHA with a digest.
	 */
	private void drawScreenLogin(StringBuffer out) {
		out.append(
				"<form name=\"formLogin\" id=\"formLogin\" action=\"").append(
				this.getAction()).append("\" ").append(
				" onsubmit=\"return efetuarLoginSentinela()\" ").append(
				" method=\"post\">\n");
		// Formulario de Login
		out.append("<table");
		// Attributes are written only when set, so a null class gives a bare tag rather than an
		// empty class.
		if (this.getClasse() != null) {
			out.append(" class=\"").append(this.getClasse()).append("\"");
		}
		out.append(">\n");

		if (this.getTitulo() != null) {
			// Titulo
			this.drawTitulo(out, this.getTitulo());
		}

		// desativaErro only affects this screen; drawMensagem is always called for the other two.
		if (!this.isDesativaErro()) {
			// Inclui as mensagens vindas do Sentinela
			this.drawMensagem(out);
		}

		out.append("<tr>\n");
		// Internal Login Table
		out.append("\t<td>\n");
		out.append("\t\t<table");
		if (this.getClasseInterna() != null) {
			out.append(" class=\"").append(this.getClasseInterna()).append(
					"\"");
		}
		out.append(">\n");

		this.drawInputLogin(out);
		this.drawInputPassword(out);

		out.append("\t\t<tr>\n\t\t\t<td>&nbsp;</td><td>");
		this.drawButton(out);
		// The seal getters read SistemaHospedeiro.getInstance() without a null check, so this test
		// keeps them from running when there is no instance.
		if (SistemaHospedeiro.getInstance() != null) {
			this.drawSelo(out);
		}

		out.append("</td>\n" + "\t\t</tr>\n");

		// A nested table spanning both columns holds the links to the lost and change password
		// screens.
		out.append("\t\t<tr>\n" + "\t\t\t<td colspan=\"2\">\n"
				+ "\t\t\t\t<table");
		if (this.getClasseInterna() != null) {
			out.append(" class=\"").append(this.getClasseInterna()).append(
					"\"");
		}

		out.append(">\n").append("\t\t\t\t\t<tr>\n").append(
				"\t\t\t\t\t\t<td ");

		if (this.getClasseLabel() != null) {
			out.append(" class=\"").append(this.getClasseLabel()).append("\"");
		}
		out.append(">").append("\n").append("\t\t\t\t\t\t\t&nbsp;&nbsp;")
				.append("<a ");
		if (this.getClasseOpcoes() != null) {
			out.append("class=\"").append(this.getClasseOpcoes()).append("\" ");
		}
		// esqueciSenha submits the form directly with SENTINELA set to the lost password request.
		out.append(
				" href=\"javascript:esqueciSenha();\" title=\"Clique aqui se você não sabe sua senha\" >")
				.append(this.getLabelEsqueciSenha()).append("</a>").append(
						"\n").append("\t\t\t\t\t\t\t&nbsp;&nbsp;").append(
						"<a ");
		if (this.getClasseOpcoes() != null) {
			out.append("class=\"").append(this.getClasseOpcoes()).append("\" ");
		}

		// mudarSenha works the same way but requests the change password screen.
		out.append(
				" href=\"javascript:mudarSenha();\" title=\"Clique aqui para mudar sua senha\" >")
				.append(this.getLabelMudarSenha()).append("</a>\n").append(
						"\t\t\t\t\t\t</td>\n").append("\t\t\t\t\t</tr>\n")
				.append("\t\t\t\t</table>\n").append("\t\t\t</td>\n").append(
						"\t\t</tr>\n");

		out.append("\t\t</table>\n").append("\t</td>\n").append("</tr>\n");

		out.append("<tr>\n").append("\t<td>");
		// Fragments are written as raw HTML in list order.
		for (Iterator it = this.getOpcoes().iterator(); it.hasNext();) {
			out.append(it.next()).append("&nbsp;&nbsp;");
		}
		out.append("</td>\n").append("</tr>\n");
		// Default request type; efetuarLoginSentinela sets the same value again before submitting.
		out.append("</table> \n").append(
				"<input type=\"hidden\" name=\"").append(
				"SENTINELA").append("\" value=\"").append(
				"SENTINELA_REQUEST_LOGIN").append("\">\n");
		out.append("</form>\n");
	}

	/**
	 *
	 * Desenha a tela de Esqueci a Senha.
	 *
	 */
	private void drawScreenLostPassword(StringBuffer out) {
		// Lost password form. Its onsubmit runs efetuarEsqueciSenha, which requires CHAVE and CPF
		// to be non-empty.
		out.append(
				"<form name=\"formLogin\" id=\"formLogin\" action=\"").append(
				this.action).append(
				"\" onsubmit=\"return efetuarEsqueciSenha()\" method=\"post\">\n");
		// Formulario de Login
		out.append("<table  ");
		if (this.classeAlternativa != null) {
			out.append(" class=\"").append(this.classeAlternativa).append("\"");
		}
		out.append(">\n");

		// Tests the field rather than the getter; setting the title to null removes the title row.
		if (this.tituloEsqueciSenha != null) {
			// Titulo
			this.drawTitulo(out, this.getTituloEsqueciSenha());
		}

		// Inclui as mensagens vindas do Sentinela
		this.drawMensagem(out);

		// Login and CPF inputs sit in one inner table, classed by classeAlternativaInterna when
		// set.
		out.append("\t<tr>\n").append("\t\t<td>\n").append("\t\t<table");
		if (this.classeAlternativaInterna != null) {
			out.append(" class=\"").append(this.classeAlternativaInterna)
					.append("\"");
		}
		out.append(">\n");

		out.append("\t\t<tr>\n").append("\t\t\t<td colspan=\"2\" ");
		if (this.classeLabel != null) {
			out.append(" class=\"").append(this.classeLabel).append("\"");
		}
		// The instruction text includes the help-desk phone, or the fallback text when none is
		// configured.
		out
				.append(">")
				.append(
						"Recuperação de Senha:<br />1. Contate a central de atendimento pelo telefone: ")
				.append(this.getTelefoneCentralAtendimento()).append(
						".<br />2. Envio da senha através do e-mail: digite seu usuário e CPF e será encaminhado um e-mail com sua nova senha.")
				.append("<br /><br /></td>\n").append("\t\t</tr>\n");

		// CHAVE is prefilled with the login found in doStartTag; CPF is prefilled from the cpf
		// request parameter.
		this.drawInputLogin(out);
		this.drawInputCPF(out);
		out.append("\t\t<tr>\n").append("\t\t\t<td>&nbsp;</td><td>");
		this.drawButton(out);
		out.append("</td>\n").append("\t\t</tr>\n");

		// Escreve o retornar
		out.append("\t\t<tr>\n").append("\t\t\t<td >&nbsp;</td><td ");
		if (this.classeLabel != null) {
			out.append(" class=\"").append(this.classeLabel).append("\"");
		}
		out.append(">");
		// The return link submits with a logoff request, which brings the user back from this
		// screen.
		this.drawRetornar(out);
		out.append("</td>\n").append("\t\t</tr>\n").append("\t\t</table>\n");

		out.append("\t</td>\n").append("</tr>\n").append("</table> \n");
		// Marks a resubmitted form as a lost password request, so doEndTag keeps showing this
		// screen unless the status says it succeeded.
		out.append("<input type=\"hidden\" name=\"").append(
				"SENTINELA").append("\" value=\"").append(
				"SENTINELA_REQUEST_LOST_PASSWORD")
				.append("\">\n");
		out.append("</form>\n");

		// Placed after the closing form tag so that the element exists when the script runs; it
		// puts focus on the CHAVE input.
		out
				.append("<script language='javascript'>var _form = document.getElementById(\"formLogin\");if(_form){_form.");
		out.append("CHAVE");
		out.append(".focus();}</script>\n");

	}

	/**
	 * <p>
	 * Mostra a tela de Mudar Senha
	 * </p>
	 */
	private void drawScreenChangePassword(StringBuffer out) {
		// Formulario de Login
		out.append(
				"<form name=\"formLogin\" id=\"formLogin\" action=\"").append(
				this.action).append(
				"\" onsubmit=\"return efetuarTrocaSenha()\" method=\"post\">\n");
		// Change password form, built like the lost password one but with four inputs. Its
		// onsubmit runs efetuarTrocaSenha.
		out.append("<table  ");
		if (this.classeAlternativa != null) {
			out.append(" class=\"");
			out.append(this.classeAlternativa);
			out.append("\"");
		}
		out.append(">\n");

		// Null removes the title row, as on the lost password screen.
		if (this.tituloTrocaSenha != null) {
			// Titulo
			this.drawTitulo(out, this.getTituloTrocaSenha());
		}

		// Inclui as mensagens vindas do Sentinela
		this.drawMensagem(out);

		out.append("\t<tr>\n");
		// Internal Login Table
		out.append("\t\t<td>\n");
		out.append("\t\t<table");
		if (this.classeAlternativaInterna != null) {
			out.append(" class=\"");
			out.append(this.classeAlternativaInterna);
			out.append("\"");
		}
		out.append(">\n");

		// Order matters for the checks in efetuarTrocaSenha: login, current password, new
		// password, then confirmation.
		this.drawInputLogin(out);
		this.drawInputPasswordAtual(out);
		this.drawInputNewPassword(out);
		this.drawInputPasswodConfirm(out);

		out.append("\t\t<tr>\n").append("\t\t\t<td>&nbsp;</td><td>");
		this.drawButton(out);
		out.append("</td>\n").append("\t\t</tr>\n");

		// Escreve o retornar
		out.append("\t\t<tr>\n").append("\t\t\t<td >&nbsp;</td><td ");
		if (this.classeLabel != null) {
			out.append(" class=\"").append(this.classeLabel).append("\"");
		}
		out.append("  align=\"center\" >");
		this.drawRetornar(out);
		out.append("</td>\n").append("\t\t</tr>\n");

		out.append("\t\t</table>\n");

		out.append("\t</td>\n");
		out.append("</tr>\n");

		out.append("</table> \n");
		// Marks the submission as a change password request, which doEndTag maps back to this
		// screen.
		out.append("<input type=\"hidden\" name=\"").append(
				"SENTINELA").append("\" value=\"").append(
				"SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN")
				.append("\">\n");
		out.append("</form>\n");

		// Same focus script as on the lost password screen; the CHAVE input exists on both.
		out
				.append("<script language='javascript'>var _form = document.getElementById(\"formLogin\");if(_form){_form.");
		out.append("CHAVE");
		out.append(".focus();}</script>\n");
	}

	/**
	 * <p>
	 * Insere o Titulo da Tela
	 * </p>
	 *
	 * @param out
	 * @param titulo
	 */
	private void drawTitulo(StringBuffer out, String titulo) {
		// One row with a single centred cell holding the text as given.
		out.append("\t<tr>\n").append("\t\t<td align='center' ");
		if (this.getClasseTitulo() != null) {
			out.append(" class=\"").append(this.getClasseTitulo()).append("\"");
		}
		out.append(">").append(titulo).append("</td>\n").append("\t</tr>\n");

	}

	/**
	 * <p>
	 * Mostra a Mensagem passada na requisicao e a remove em seguida
	 * </p>
	 *
	 * @param out
	 */
	private void drawMensagem(StringBuffer out) {
		// The message is read from a request attribute, not a parameter, so only server-side code
		// can supply it.
		String msg = (String) this.pageContext.getRequest().getAttribute(
				"SENTINELA_MENSAGEM");

		out.append("\t<tr>\n").append("\t\t<td ");
		if (this.getClasseAlternativaMensagem() != null) {
			out.append(" class=\"").append(this.getClasseAlternativaMensagem())
					.append("\"");
		}
		out.append(">");
		// Removing the attribute after printing means a second tag on the same request shows the
		// message only once.
		if (msg != null) {
			out.append("&nbsp;" + msg);
			this.pageContext.getRequest().removeAttribute(
					"SENTINELA_MENSAGEM");
		}
		// The row is written even without a message, so the layout stays the same.
		out.append("</td>\n").append("\t</tr>\n");
	}

	/**
	 * <p>
	 * Desenha Label de "Nome de Usuario"
	 * </p>
	 *
	 * @param out
	 */
	private void drawInputLogin(StringBuffer out) {
		// Text input named and identified CHAVE, prefilled with valueLogin and limited to 30
		// characters.
		out.append("\t\t<tr>\n");
		out.append("\t\t\t<td");
		if (this.getClasseLabel() != null) {
			out.append(" class=\"").append(this.getClasseLabel()).append("\"");
		}
		out.append(">");
		out.append(this.getLabelName()).append("</td><td>");
		// The value comes from a request parameter or a cookie, so it is escaped before going into
		// the attribute; null becomes an empty value because escapeHtml does not accept null.
		out.append("<input type=\"text\" name=\"").append(
				"CHAVE").append("\" id=\"").append(
				"CHAVE")
				.append("\" size=\"20\" maxlength=\"30\" value=\"").append(
						(this.getValueLogin() == null) ? "" : escapeHtml(this
								.getValueLogin())).append("\">");
		out.append("</td>\n");
		out.append("\t\t</tr>\n");
	}

	/**
	 * <p>
	 * Desenha Label de "Password"
	 * </p>
	 *
	 * @param out
	 */
	private void drawInputPassword(StringBuffer out) {
		// Password input SENHA, never prefilled.
		out.append("\t\t<tr>\n");
		out.append("\t\t\t<td");
		if (this.getClasseLabel() != null) {
			out.append(" class=\"").append(this.getClasseLabel()).append("\"");
		}
		out.append(">");
		out.append(this.getLabelPass()).append("</td><td>");
		// The login script reads this field by name, and execDigester overwrites its value.
		out.append("<input type=\"password\" name=\"").append(
				"SENHA").append("\" id=\"").append(
				"SENHA").append("\" size=\"20\"></td>\n");
		out.append("\t\t</tr>\n");
	}

	private void drawInputCPF(StringBuffer out) {

		// A missing parameter becomes an empty string, so escapeHtml always gets a non-null value.
		String cpfValue = this.pageContext.getRequest().getParameter("cpf");
		if (cpfValue == null)
			cpfValue = "";

		out.append("\t\t<tr>\n").append("\t\t\t<td");
		if (this.classeLabel != null) {
			out.append(" class=\"").append(this.classeLabel).append("\"");
		}
		out.append(">");
		out.append(this.labelCPF).append("</td><td>").append(
				"<input type=\"text\" name=\"").append(
				"CPF").append("\" id=\"")
				.append("CPF").append(
						"\" size=\"15\" maxlength=\"11\" value=\"").append(
						escapeHtml(cpfValue)).append("\">");
		out.append("</td>\n").append("\t\t</tr>\n");

	}

	/**
	 * Escapa os caracteres especiais de HTML de um valor vindo da requisicao.
	 */
	private static String escapeHtml(String value) {
		// Replaces & first, so the entities produced by the later replacements are not escaped
		// again; for example a"<b becomes a&quot;&lt;b. Single quotes are left as they are, which
		// is enough for the double-quoted attributes built here. Null input is not accepted.
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * <p>
	 * Desenha "Password Atual"
	 * </p>
	 *
	 * @param out
	 */
	private void drawInputPasswordAtual(StringBuffer out) {
		// The current password on the change screen reuses labelPass, the same label as on the
		// login screen.
		out.append("\t\t<tr>\n");
		out.append("\t\t\t<td");
		if (this.classeLabel != null) {
			out.append(" class=\"").append(this.classeLabel).append("\"");
		}
		out.append(">");
		out.append(this.labelPass).append("</td><td>");
		// Named SENHA_ATUAL, so efetuarTrocaSenha can check it apart from the login screen's
		// SENHA.
		out.append("<input type=\"password\" name=\"").append(
				"SENHA_ATUAL").append("\" id=\"")
				.append("SENHA_ATUAL")
				.append("\" size=\"20\">");
		out.append("</td>\n");
		out.append("\t\t</tr>\n");
	}

	/**
	 * <p>
	 * Desenha "Nova Senha"
	 * </p>
	 *
	 * @param out
	 */
	private void drawInputNewPassword(StringBuffer out) {
		// Field NEW_SENHA, which the script compares with both the current password and the
		// confirmation.
		out.append("\t\t<tr>\n");
		out.append("\t\t\t<td");
		if (this.classeLabel != null) {
			out.append(" class=\"").append(this.classeLabel).append("\"");
		}
		out.append(">");
		out.append(this.labelNovaSenha).append("</td><td>");
		out.append(
				"<input type=\"password\" name=\"").append(
				"NEW_SENHA").append("\" id=\"")
				.append("NEW_SENHA").append(
						"\" size=\"20\">");
		out.append("</td>\n");
		out.append("\t\t</tr>\n");
	}

	/**
	 * <p>
	 * Desenha "Confirme a Senha"
	 * </p>
	 *
	 * @param out
	 */
	private void drawInputPasswodConfirm(StringBuffer out) {
		// Field NEW_SENHA_CONF, which must match NEW_SENHA before the change form can be
		// submitted.
		out.append("\t\t<tr>\n");
		out.append("\t\t\t<td");
		if (this.classeLabel != null) {
			out.append(" class=\"").append(this.classeLabel).append("\"");
		}
		out.append(">");
		out.append(this.labelRedigiteSenha).append("</td><td>");
		out
				.append("<input type=\"password\" name=\"").append(
						"NEW_SENHA_CONF").append(
						"\" id=\"").append(
						"NEW_SENHA_CONF").append(
						"\" size=\"20\">");
		out.append("</td>\n");
		out.append("\t\t</tr>\n");
	}

	/**
	 *
	 * <p>
	 * Desenha o botao de Enviar o Formulario
	 * </p>
	 *
	 * @param out
	 */
	private void drawButton(StringBuffer out) {
		// A text submit button by default; an image input also submits the form and so also
		// triggers onsubmit.
		if (this.getImageBotao() == null) {
			out.append("<input type=\"submit\" value=\"").append(
					this.getLabelBotao()).append("\" ").append(" class=\"")
					.append(this.getClasseBotao()).append("\" ")
					.append(" >");
		} else {
			out.append("<input type=\"image\" value=\"submit\" src=\"").append(
					this.getImageBotao()).append("\" ").append(">");
		}
		// Trailing spaces separate the button from the seal that may follow it.
		out.append(
				"&nbsp;&nbsp;&nbsp;");
	}

	/**
	 * <p>
	 * Desenha o selo do Sentinela
	 * </p>
	 *
	 * @param out
	 */
	private void drawSelo(StringBuffer out) {

		// An empty string means no link; getUrlSeloSentinela turns null into empty, so both cases
		// end up here.
		String urlSelo = getUrlSeloSentinela();

		if (urlSelo != null && urlSelo.length() > 0) {
			out.append("<a target=\"_new_window\" href=\"").append(
					getUrlSeloSentinela()).append("\">");
		}
		// The image source is only a query string, so the browser requests it from the current
		// page's URL with SENTINELA=SENTINELA_REQUEST_IMAGE and IMAGEM=selo_sentinela.png.
		out
				.append("<img src=\"?").append("SENTINELA")
				.append("=").append(
						"SENTINELA_REQUEST_IMAGE").append("&")
				.append("IMAGEM").append("=").append(
						"selo_sentinela.png").append(
						"\"  border=\"0\"  align=\"top\" ");
		// Tooltip text, with a default when none is configured.
		out.append("title=\"").append(getMensagemSeloSentinela())
				.append("\" />");
		if (urlSelo != null && urlSelo.length() > 0) {
			out.append("</a>");
		}

	}

	/**
	 * <p>
	 * Desenha o link "Retornar para a tela anterior" quando existe opcoes de
	 * lembra senha ou troca senha
	 * </p>
	 *
	 * @param out
	 */
	private void drawRetornar(StringBuffer out) {
		// Escreve o retornar
		out.append("<a ");
		// Shares the options class with the login screen links; the link runs retornaLogin, which
		// submits a logoff request.
		if (this.classeOpcoes != null) {
			out.append("class=\"").append(this.classeOpcoes).append("\" ");
		}
		out
				.append(" href=\"javascript:retornaLogin();\" title=\"Clique aqui para retornar a tela anterior\">Retornar</a>");
	}

	/**
	 * <p>
	 * Retorna o telefone da central de atendimento configurado, ou um texto
	 * padrao quando nao houver.
	 * </p>
	 *
	 * @return String do <b>Telefone Configurado </b>
	 */
	protected String getTelefoneCentralAtendimento() {
		// Returns the fallback text "(verifique telefone)" both when there is no instance and when
		// it has no phone.
		String msg = (SistemaHospedeiro.getInstance() == null) ? null : SistemaHospedeiro.getInstance().getTelefoneCentralAtendimento();
		if (msg == null) {
			return "(verifique telefone)";
		}
		return msg;
	}

	protected String getUrlSeloSentinela() {
		// Requires SistemaHospedeiro.getInstance() to be non-null; drawSelo is reached only after
		// that check. Null becomes an empty string, which drawSelo treats as no link.
		String msg = SistemaHospedeiro.getInstance().getUrlSeloSentinela();
		if (msg == null) {
			return "";
		}
		return msg;
	}

	protected String getMensagemSeloSentinela() {
		// Same precondition as getUrlSeloSentinela; a null message falls back to "Sistema
		// Seguro!".
		String msg = SistemaHospedeiro.getInstance().getMensagemSeloSentinela();
		if (msg == null) {
			return "Sistema Seguro!";
		}
		return msg;
	}

	/**
	 * Acrescenta os fontes Javascript ao texto informado.
	 *
	 * @param str texto que recebe os fontes javascript
	 */
	protected void printScripts(StringBuffer str) {
		// Every function is written whatever screen is shown, and each one first checks that
		// formLogin exists.
		str.append("<script language=\"javascript\">\n");
		str.append("function efetuarLoginSentinela(){\n").append("\n").append(
				"\tif(window.document.formLogin){\n");
		// The regular expression removes only leading whitespace, so a value made only of spaces
		// counts as empty; the alert names the field with its configured label.
		str.append("\t\tvar chave = window.document.formLogin.").append(
				"CHAVE").append(";\n").append(
				"\t\tif (chave.value.replace(/^[\\s]+/g,'') == '') {\n")
				.append("\t\talert('Informe o campo ").append(
						this.getLabelName()).append(
						"!'); chave.focus(); return false; }\n");
		// SENTINELA is set to the login request before submitting, whatever value the field held
		// before.
		str.append("\t\tvar senha = window.document.formLogin.").append(
				"SENHA").append(";\n").append(
				"\t\tif (senha.value.replace(/^[\\s]+/g,'') == '') {\n")
				.append("\t\talert('Informe o campo ").append(this.getLabelPass())
				.append("!'); senha.focus(); return false; }\n").append("\t\twindow.document.formLogin.")
				.append("SENTINELA").append(".value='").append(
						"SENTINELA_REQUEST_LOGIN").append(
						"';\n");

		// The call sits after both checks, so the password is replaced only when login and
		// password are non-empty; the function still returns true, so the form submits the digest.
		if (this.isWithEncript()) {
			str.append("\t\texecDigester();\n");
		}

		// Returning false when the form is missing stops the submission.
		str.append("\t\treturn true;\n").append("\t}else{\n");
		str.append("\t\treturn false;\n").append("\t}\n").append("}\n");

		// form.submit() does not fire the submit event, so switching screens skips the field
		// checks.
		str.append("function esqueciSenha(){\n").append(
				"\tif(window.document.formLogin){\n").append(
				"\t\twindow.document.formLogin.").append(
				"SENTINELA").append(".value=\"").append(
				"SENTINELA_REQUEST_LOST_PASSWORD").append(
				"\";\n").append("\t\twindow.document.formLogin.submit();\n")
				.append("\t}\n").append("}\n");

		// Requests the change password screen the same way, without validating anything.
		str.append("function mudarSenha(){\n")
				.append("\tif(window.document.formLogin){\n").append(
						"\t\twindow.document.formLogin.").append(
						"SENTINELA").append(".value=\"")
				.append(
						"SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN")
				.append("\";\n").append(
						"\t\twindow.document.formLogin.submit();\n").append(
						"\t}\n").append("}\n");
		// Sends a logoff request; doEndTag draws the login screen for any value it does not
		// recognise.
		str.append("function retornaLogin(){\n").append(
				"\tif(window.document.formLogin){\n").append(
				"\t\twindow.document.formLogin.").append(
				"SENTINELA").append(".value=\"").append(
				"SENTINELA_REQUEST_LOGOFF").append("\";\n")
				.append("\t\twindow.document.formLogin.submit();\n")
				.append("\t}\n").append("}\n");

		// Checks run in order and stop at the first failure, which raises an alert and moves focus
		// to that field. All four fields must be non-empty, the new password must differ from the
		// current one and must match its confirmation.
		str.append("function efetuarTrocaSenha(){\n").append(
				"\tif(window.document.formLogin){\n").append(
				"\t\tvar senhaatual = window.document.formLogin.").append(
				"SENHA_ATUAL").append(";\n").append(
				"\t\tvar senhanova = window.document.formLogin.").append(
				"NEW_SENHA").append(";\n").append(
				"\t\tvar senhanova2 = window.document.formLogin.").append(
				"NEW_SENHA_CONF")
				.append(";\n");

		// The change form also contains CHAVE, so the same empty check applies.
		str.append("\t\tvar chave = window.document.formLogin.").append(
				"CHAVE").append(";\n").append(
				"\t\tif (chave.value.replace(/^[\\s]+/g,'') == '') {\n")
				.append("\t\talert('Informe o campo ").append(
						this.getLabelName()).append(
						"!'); chave.focus(); return false; }\n");

		// No digest is applied here; the passwords are submitted as typed.
		str.append("\t\tif (senhaatual.value.replace(/^[\\s]+/g,'') == '') {\n")
				.append("\t\t\talert('Informe o campo ").append(
						this.getLabelPass()).append(
						"!'); senhaatual.focus(); return false; }\n")
				.append(
						"\t\tif (senhanova.value.replace(/^[\\s]+/g,'') == '') {\n")
				.append("\t\t\talert('Informe o campo ").append(
						this.getLabelNovaSenha()).append(
						"!'); senhanova.focus(); return false; }\n")
				.append(
						"\t\tif (senhanova2.value.replace(/^[\\s]+/g,'') == '') {\n")
				.append("\t\t\talert('Informe o campo ").append(
						this.getLabelRedigiteSenha()).append(
						"!'); senhanova2.focus(); return false; }\n")
				.append("\t\tif (senhaatual.value == senhanova.value) {\n")
				.append("\t\t\talert('Valor do campo ").append(
						this.getLabelNovaSenha()).append(
						" deve ser diferente do valor do campo ").append(
						this.getLabelPass()).append(
						"!'); senhanova.focus(); return false;")
				.append("}\n").append(
						"\t\tif (senhanova.value != senhanova2.value) {\n")
				.append("\t\t\talert('Valores dos campos ").append(
						this.getLabelNovaSenha()).append(" e ").append(
						this.getLabelRedigiteSenha()).append(
						" são diferentes!'); senhanova.focus(); return false;")
				.append("}\n");
		// Reaching this line means every check passed and the form submits.
		str.append("\t\treturn true;\n").append("\t}else{\n").append(
				"\t\treturn false;\n").append("\t}\n").append("}\n");

		// Both fields must be non-empty; the CPF is not otherwise checked here.
		str.append("function efetuarEsqueciSenha(){\n").append(
				"\tif(window.document.formLogin){\n");
		str.append("\t\tvar chave = window.document.formLogin.").append(
				"CHAVE").append(";\n").append(
				"\t\tif (chave.value.replace(/^[\\s]+/g,'') == '') {\n")
				.append("\t\talert('Informe o campo ").append(
						this.getLabelName()).append(
						"!'); chave.focus(); return false; }\n");

		// The message uses labelCPF, for example "Informe o campo CPF: !".
		str.append("\t\tvar cpf = window.document.formLogin.").append(
				"CPF").append(";\n").append(
				"\t\tif (cpf.value.replace(/^[\\s]+/g,'') == '') {\n").append(
				"\t\t\talert('Informe o campo ").append(this.getLabelCPF())
				.append("!'); cpf.focus(); return false; }\n");

		str.append("\t\treturn true;\n").append("\t}else{\n").append(
				"\t\treturn false;\n").append("\t}\n").append("}\n");

		// Digest and hash code are emitted only in encryption mode, because efetuarLoginSentinela
		// calls execDigester only in that mode.
		if (this.isWithEncript()) {

			// Computes hex_md5(code + hex_md5(login + pass)) and writes it into SENHA. For login
			// "ana", password "x" and code C, the inner value is hex_md5("anax") and the field
			// becomes hex_md5(C + that). The caller ignores the false it returns.
			str.append("function execDigester(){\n").append("\n").append(
					"\tif(window.document.formLogin){\n").append(
					"\tvar pass = window.document.formLogin.").append(
					"SENHA").append(".value;\n")
					.append("\tvar login = window.document.formLogin.").append(
							"CHAVE").append(
							".value;\n").append("\tvar code = \"").append(
							getSecurityCode()).append("\";\n").append(
							"\tvar key = hex_md5(login + pass);\n").append(
							"\tkey = code + key;\n").append(
							"\tvar out = hex_md5(key);\n").append(
							"\twindow.document.formLogin.").append(
							"SENHA").append(
							".value = out;\n").append("\t}\n").append(
							"\t\treturn false;\n").append("}\n");
			// Appends the hashing functions that execDigester calls.
			appendAlgoritmo(str);
		}

		str.append("\n</script>\n");

		// The reload re-requests the page, so the tag runs again and embeds the security code the
		// session holds at that time.
		if (isWithEncript()) {
			// Passed to setInterval, whose interval is in milliseconds.
			long time = SentinelaConfig.getInstance()
					.getTimeRefreshSession();
			str.append("<script language=\"javascript\">\n").append(
					"\tfunction SEN_reload(){\n").append(
					"\t\twindow.location.href=window.location.href;\n").append(
					"\t}\n").append("\tvar wSEN_re=setInterval('SEN_reload()',")
					.append(time).append(");\n").append("</script>");
		}

	}

	/**
	 * Writes a JavaScript MD5 and HMAC-MD5 implementation that works on arrays of 32-bit
	 * little-endian words. Strings are packed with str2binl, hashed with core_md5 and formatted
	 * with binl2hex, binl2b64 or binl2str.
	 */
	private void appendAlgoritmo(StringBuffer str) {
		str.append("// algorit: ").append(
				"md5").append("\n");
		// hexcase 0 selects lowercase hex digits, b64pad is the padding text for base-64, and
		// chrsz 8 takes 8 bits from each character.
		str.append("var hexcase = 0;").append("\n");
		str.append("var b64pad  = \"\";").append("\n");
		str.append("var chrsz   = 8;").append("\n");

		/*
		 * Calcula o hex MD5 de uma string
		 */
		str.append("function hex_md5(s){ return binl2hex(core_md5(str2binl(s), s.length * chrsz));}").append("\n");

		/*
		 * Calcula o base-64 MD5 de uma string
		 */
		str.append("function b64_md5(s){ return binl2b64(core_md5(str2binl(s), s.length * chrsz));}").append("\n");

		/*
		 * Calcula o Str MD5 de uma string
		 */
		str.append("function str_md5(s){ return binl2str(core_md5(str2binl(s), s.length * chrsz));}").append("\n");

		/*
		 * Calcula o hex HMAC-MD5 para chave e dados
		 */
		str.append("function hex_hmac_md5(key, data) { return binl2hex(core_hmac_md5(key, data)); }").append("\n");

		/*
		 * Calcula o base-64 HMAC-MD5 para chave e dados
		 */
		str.append("function b64_hmac_md5(key, data) { return binl2b64(core_hmac_md5(key, data)); }").append("\n");

		/*
		 * Calcular o HMAC-MD5 para chave e dados
		 */
		str.append("function str_hmac_md5(key, data) { return binl2str(core_hmac_md5(key, data)); }").append("\n");

		/*
		 * Executar um caso de teste
		 */
		str.append("function md5_vm_test()").append("\n");
		// md5_vm_test returns true when hex_md5 gives the expected digest for "abc".
		str.append("{").append("\n");
		str.append("  return hex_md5(\"abc\") == \"900150983cd24fb0d6963f7d28e17f72\";").append("\n");
		str.append("}").append("\n");

		/*
		 * Calcular o hash MD5 de uma matriz de palavras de 32 bits (little-endian),
		 * e um comprimento de bit
		 */
		str.append("function core_md5(x, len)").append("\n");
		// The first statement marks the end of the message with a 0x80 byte, and the next stores
		// the bit length in the word reserved for it.
		str.append("{").append("\n");
		/* anexar preenchimento */
		str.append("  x[len >> 5] |= 0x80 << ((len) % 32);").append("\n");
		// For "abc", len is 24: ((24 + 64) >>> 9) is 0, so the length goes into x[14], and the
		// message fits in one block of 16 words.
		str.append("  x[(((len + 64) >>> 9) << 4) + 14] = len;").append("\n");
		// Four 32-bit state words; each block below is mixed into them.
		str.append("  var a =  1732584193;").append("\n");
		str.append("  var b = -271733879;").append("\n");
		str.append("  var c = -1732584194;").append("\n");
		str.append("  var d =  271733878;").append("\n");
		// Each pass handles one 512-bit block of 16 words. Words never assigned are undefined,
		// which JavaScript bitwise operators treat as 0.
		str.append("  for(var i = 0; i < x.length; i += 16)").append("\n");
		str.append("  {").append("\n");
		// The state before the block is saved so it can be added back after the four rounds.
		str.append("    var olda = a;").append("\n");
		str.append("    var oldb = b;").append("\n");
		str.append("    var oldc = c;").append("\n");
		str.append("    var oldd = d;").append("\n");
		// The first 16 steps use md5_ff; each step passes its word index, shift amount and
		// additive constant.
		str.append("    a = md5_ff(a, b, c, d, x[i+ 0], 7 , -680876936);").append("\n");
		str.append("    d = md5_ff(d, a, b, c, x[i+ 1], 12, -389564586);").append("\n");
		str.append("    c = md5_ff(c, d, a, b, x[i+ 2], 17,  606105819);").append("\n");
		str.append("   b = md5_ff(b, c, d, a, x[i+ 3], 22, -1044525330);").append("\n");
		str.append("    a = md5_ff(a, b, c, d, x[i+ 4], 7 , -176418897);").append("\n");
		str.append("    d = md5_ff(d, a, b, c, x[i+ 5], 12,  1200080426);").append("\n");
		str.append("    c = md5_ff(c, d, a, b, x[i+ 6], 17, -1473231341);").append("\n");
		str.append("    b = md5_ff(b, c, d, a, x[i+ 7], 22, -45705983);").append("\n");
		str.append("    a = md5_ff(a, b, c, d, x[i+ 8], 7 ,  1770035416);").append("\n");
		str.append("    d = md5_ff(d, a, b, c, x[i+ 9], 12, -1958414417);").append("\n");
		str.append("    c = md5_ff(c, d, a, b, x[i+10], 17, -42063);").append("\n");
		str.append("    b = md5_ff(b, c, d, a, x[i+11], 22, -1990404162);").append("\n");
		str.append("    a = md5_ff(a, b, c, d, x[i+12], 7 ,  1804603682);").append("\n");
		str.append("    d = md5_ff(d, a, b, c, x[i+13], 12, -40341101);").append("\n");
		str.append("    c = md5_ff(c, d, a, b, x[i+14], 17, -1502002290);").append("\n");
		str.append("    b = md5_ff(b, c, d, a, x[i+15], 22,  1236535329);").append("\n");
		// The second group uses md5_gg and takes the words in a different order.
		str.append("    a = md5_gg(a, b, c, d, x[i+ 1], 5 , -165796510);").append("\n");
		str.append("    d = md5_gg(d, a, b, c, x[i+ 6], 9 , -1069501632);").append("\n");
		str.append("    c = md5_gg(c, d, a, b, x[i+11], 14,  643717713);").append("\n");
		str.append("    b = md5_gg(b, c, d, a, x[i+ 0], 20, -373897302);").append("\n");
		str.append("    a = md5_gg(a, b, c, d, x[i+ 5], 5 , -701558691);").append("\n");
		str.append("    d = md5_gg(d, a, b, c, x[i+10], 9 ,  38016083);").append("\n");
		str.append("    c = md5_gg(c, d, a, b, x[i+15], 14, -660478335);").append("\n");
		str.append("    b = md5_gg(b, c, d, a, x[i+ 4], 20, -405537848);").append("\n");
		str.append("    a = md5_gg(a, b, c, d, x[i+ 9], 5 ,  568446438);").append("\n");
		str.append("    d = md5_gg(d, a, b, c, x[i+14], 9 , -1019803690);").append("\n");
		str.append("    c = md5_gg(c, d, a, b, x[i+ 3], 14, -187363961);").append("\n");
		str.append("    b = md5_gg(b, c, d, a, x[i+ 8], 20,  1163531501);").append("\n");
		str.append("    a = md5_gg(a, b, c, d, x[i+13], 5 , -1444681467);").append("\n");
		str.append("    d = md5_gg(d, a, b, c, x[i+ 2], 9 , -51403784);").append("\n");
		str.append("    c = md5_gg(c, d, a, b, x[i+ 7], 14,  1735328473);").append("\n");
		str.append("    b = md5_gg(b, c, d, a, x[i+12], 20, -1926607734);").append("\n");
		// The third group uses md5_hh.
		str.append("    a = md5_hh(a, b, c, d, x[i+ 5], 4 , -378558);").append("\n");
		str.append("    d = md5_hh(d, a, b, c, x[i+ 8], 11, -2022574463);").append("\n");
		str.append("    c = md5_hh(c, d, a, b, x[i+11], 16,  1839030562);").append("\n");
		str.append("    b = md5_hh(b, c, d, a, x[i+14], 23, -35309556);").append("\n");
		str.append("    a = md5_hh(a, b, c, d, x[i+ 1], 4 , -1530992060);").append("\n");
		str.append("    d = md5_hh(d, a, b, c, x[i+ 4], 11,  1272893353);").append("\n");
		str.append("    c = md5_hh(c, d, a, b, x[i+ 7], 16, -155497632);").append("\n");
		str.append("    b = md5_hh(b, c, d, a, x[i+10], 23, -1094730640);").append("\n");
		str.append("    a = md5_hh(a, b, c, d, x[i+13], 4 ,  681279174);").append("\n");
		str.append("    d = md5_hh(d, a, b, c, x[i+ 0], 11, -358537222);").append("\n");
		str.append("    c = md5_hh(c, d, a, b, x[i+ 3], 16, -722521979);").append("\n");
		str.append("    b = md5_hh(b, c, d, a, x[i+ 6], 23,  76029189);").append("\n");
		str.append("    a = md5_hh(a, b, c, d, x[i+ 9], 4 , -640364487);").append("\n");
		str.append("    d = md5_hh(d, a, b, c, x[i+12], 11, -421815835);").append("\n");
		str.append("    c = md5_hh(c, d, a, b, x[i+15], 16,  530742520);").append("\n");
		str.append("    b = md5_hh(b, c, d, a, x[i+ 2], 23, -995338651);").append("\n");
		// The last group uses md5_ii.
		str.append("    a = md5_ii(a, b, c, d, x[i+ 0], 6 , -198630844);").append("\n");
		str.append("    d = md5_ii(d, a, b, c, x[i+ 7], 10,  1126891415);").append("\n");
		str.append("    c = md5_ii(c, d, a, b, x[i+14], 15, -1416354905);").append("\n");
		str.append("    b = md5_ii(b, c, d, a, x[i+ 5], 21, -57434055);").append("\n");
		str.append("    a = md5_ii(a, b, c, d, x[i+12], 6 ,  1700485571);").append("\n");
		str.append("    d = md5_ii(d, a, b, c, x[i+ 3], 10, -1894986606);").append("\n");
		str.append("    c = md5_ii(c, d, a, b, x[i+10], 15, -1051523);").append("\n");
		str.append("    b = md5_ii(b, c, d, a, x[i+ 1], 21, -2054922799);").append("\n");
		str.append("    a = md5_ii(a, b, c, d, x[i+ 8], 6 ,  1873313359);").append("\n");
		str.append("    d = md5_ii(d, a, b, c, x[i+15], 10, -30611744);").append("\n");
		str.append("    c = md5_ii(c, d, a, b, x[i+ 6], 15, -1560198380);").append("\n");
		str.append("    b = md5_ii(b, c, d, a, x[i+13], 21,  1309151649);").append("\n");
		str.append("    a = md5_ii(a, b, c, d, x[i+ 4], 6 , -145523070);").append("\n");
		str.append("    d = md5_ii(d, a, b, c, x[i+11], 10, -1120210379);").append("\n");
		str.append("    c = md5_ii(c, d, a, b, x[i+ 2], 15,  718787259);").append("\n");
		str.append("    b = md5_ii(b, c, d, a, x[i+ 9], 21, -343485551);").append("\n");
		// Adds the saved state back with 32-bit wrapping.
		str.append("    a = safe_add(a, olda);").append("\n");
		str.append("    b = safe_add(b, oldb);").append("\n");
		str.append("    c = safe_add(c, oldc);").append("\n");
		str.append("    d = safe_add(d, oldd);").append("\n");
		str.append("  }").append("\n");
		// Four words, which binl2hex turns into 32 hex characters.
		str.append("  return Array(a, b, c, d);");
		str.append("}");

		/*
		 * Essas funções implementam as quatro funções básicas usadas pelo algoritmo MD5
		 */
		str.append("function md5_cmn(q, a, b, x, s, t)");
		// md5_cmn adds a, q, x and t, rotates the sum left by s bits and adds b, each addition
		// through safe_add.
		str.append("{");
		str.append("  return safe_add(bit_rol(safe_add(safe_add(a, q), safe_add(x, t)), s),b);");
		str.append("}");
		str.append("function md5_ff(a, b, c, d, x, s, t)");
		str.append("{");
		// For each bit, takes c where b is 1 and d where b is 0.
		str.append("  return md5_cmn((b & c) | ((~b) & d), a, b, x, s, t);");
		str.append("}");
		str.append("function md5_gg(a, b, c, d, x, s, t)");
		str.append("{");
		str.append("  return md5_cmn((b & d) | (c & (~d)), a, b, x, s, t);");
		str.append("}");
		str.append("function md5_hh(a, b, c, d, x, s, t)");
		str.append("{");
		str.append("  return md5_cmn(b ^ c ^ d, a, b, x, s, t);");
		str.append("}");
		str.append("function md5_ii(a, b, c, d, x, s, t)");
		str.append("{");
		// md5_gg takes b where d is 1 and c otherwise, md5_hh uses the XOR of all three, and
		// md5_ii uses c XOR (b OR NOT d).
		str.append("  return md5_cmn(c ^ (b | (~d)), a, b, x, s, t);");
		str.append("}");

		/*
		 * Calcular o HMAC-MD5, da chave de 32 bits e mensagem palavras binl
		 */
		str.append("function core_hmac_md5(key, data)");
		// core_hmac_md5 packs the key into words and hashes it first when it is longer than 16
		// words.
		str.append("{");
		str.append("  var bkey = str2binl(key);");
		str.append("  if(bkey.length > 16) bkey = core_md5(bkey, key.length * chrsz);");
		// Each of the 16 key words is XORed with fixed inner and outer pad values.
		str.append("  var ipad = Array(16), opad = Array(16);");
		str.append("  for(var i = 0; i < 16; i++)");
		str.append("  {");
		str.append("    ipad[i] = bkey[i] ^ 0x36363636;");
		str.append("    opad[i] = bkey[i] ^ 0x5C5C5C5C;");
		str.append("  }");
		// The inner hash covers the 512-bit padded key plus the data bits.
		str.append("  var hash = core_md5(ipad.concat(str2binl(data)), 512 + data.length * chrsz);");
		// The outer hash covers the 512-bit padded key plus the 128-bit inner hash.
		str.append("  return core_md5(opad.concat(hash), 512 + 128);");
		str.append("}");

		/*
		 * Acrescenta a adição com uma estrutura para tratar o transbordo
		 */
		str.append("function safe_add(x, y)");
		// safe_add sums the low and high 16-bit halves separately, so intermediate values stay
		// exact and the result wraps at 32 bits.
		str.append("{");
		// For x = 0xFFFF and y = 1, lsw is 0x10000.
		str.append("  var lsw = (x & 0xFFFF) + (y & 0xFFFF);");
		str.append("  var msw = (x >> 16) + (y >> 16) + (lsw >> 16);");
		// Continuing that example, msw is 0 + 0 + 1 = 1, so the result is 0x10000.
		str.append("  return (msw << 16) | (lsw & 0xFFFF);");
		str.append("}");

		/*
		 * Rotaciona um número de 32 bits à esquerda em cnt bits
		 */
		str.append("function bit_rol(num, cnt)");
		// bit_rol rotates a 32-bit value left by cnt bits.
		str.append("{");
		// >>> brings the high bits in without sign extension; for example 0x80000000 rotated by 1
		// gives 1.
		str.append("  return (num << cnt) | (num >>> (32 - cnt));");
		str.append("}");

		/*
		 * Converta uma string para uma matriz de little-endian palavras Se chrsz for
		 * ASCII, caracteres>255 têm seus bits altos descartados.
		 */
		str.append("function str2binl(str)");
		// str2binl packs four 8-bit characters into each word, the first character in the lowest
		// byte.
		str.append("{");
		str.append("  var bin = Array();");
		str.append("  var mask = (1 << chrsz) - 1;");
		str.append("  for(var i = 0; i < str.length * chrsz; i += chrsz)");
		// The mask keeps the low chrsz bits, so characters above 255 lose their high bits. For
		// "ab", bin[0] is 0x61 | (0x62 << 8) = 0x6261.
		str.append("    bin[i>>5] |= (str.charCodeAt(i / chrsz) & mask) << (i%32);");
		str.append("  return bin;");
		str.append("}");

		/*
		 * Converter uma matriz de little-endian de palavras de 32 bits em uma string
		 */
		str.append("function binl2str(bin)");
		// binl2str is the reverse of str2binl, reading chrsz bits at a time from the lowest byte
		// up.
		str.append("{");
		str.append("  var str = \"\";");
		str.append("  var mask = (1 << chrsz) - 1;");
		str.append("  for(var i = 0; i < bin.length * 32; i += chrsz)");
		// Trailing zero bytes of the last word become NUL characters.
		str.append("    str += String.fromCharCode((bin[i>>5] >>> (i % 32)) & mask);");
		str.append("  return str;");
		str.append("}");

		/*
		 * Converter uma matriz de little-endian de palavras de 32 bits em uma string
		 * hexadecimal.
		 */
		str.append("function binl2hex(binarray)");
		// binl2hex writes each byte as two hex digits, taking bytes from the lowest byte of each
		// word first.
		str.append("{");
		// hexcase 0 gives lowercase digits.
		str.append("  var hex_tab = hexcase ? \"0123456789ABCDEF\" : \"0123456789abcdef\";");
		str.append("  var str = \"\";");
		str.append("  for(var i = 0; i < binarray.length * 4; i++)");
		str.append("  {");
		// The high nibble comes first; for the word 0x6261 the first two bytes print as "6162".
		str.append("    str += hex_tab.charAt((binarray[i>>2] >> ((i%4)*8+4)) & 0xF) +");
		str.append("           hex_tab.charAt((binarray[i>>2] >> ((i%4)*8  )) & 0xF);");
		str.append("  }");
		str.append("  return str;");
		str.append("}");

		/*
		 * Converter uma matriz de little-endian de palavras de 32 bits em uma string
		 * base-64
		 */
		str.append("function binl2b64(binarray)");
		// binl2b64 turns every three bytes into four base-64 characters.
		str.append("{");
		str.append("  var tab = \"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/\";");
		str.append("  var str = \"\";");
		// The three bytes are read little-endian from the word array and joined into a 24-bit
		// triplet.
		str.append("  for(var i = 0; i < binarray.length * 4; i += 3)");
		str.append("  {");
		str.append("    var triplet = (((binarray[i   >> 2] >> 8 * ( i   %4)) & 0xFF) << 16)");
		str.append("                | (((binarray[i+1 >> 2] >> 8 * ((i+1)%4)) & 0xFF) << 8 )");
		str.append("                |  ((binarray[i+2 >> 2] >> 8 * ((i+2)%4)) & 0xFF);");
		str.append("    for(var j = 0; j < 4; j++)");
		str.append("    {");
		// Positions past the end of the data get b64pad, which is empty here, so no padding
		// characters appear.
		str.append("      if(i * 8 + j * 6 > binarray.length * 32) str += b64pad;");
		str.append("      else str += tab.charAt((triplet >> 6*(3-j)) & 0x3F);");
		str.append("    }");
		str.append("  }");
		str.append("  return str;");
		str.append("}");
	}

	/**
	 * Reads the per-session code that execDigester embeds in the page; it is logged at debug level
	 * each time.
	 */
	private String getSecurityCode() {
		HttpSession session = this.pageContext.getSession();
		String strSecCode;
		strSecCode = (String) session
				.getAttribute("SENTINELA_SECURITY_CODE");
		logger.debug("Send security code (login): " + strSecCode);
		return strSecCode;
	}

}
