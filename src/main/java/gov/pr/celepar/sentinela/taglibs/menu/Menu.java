package gov.pr.celepar.sentinela.taglibs.menu;

import gov.pr.celepar.sentinela.client.ArvoreFuncoesMenu;
import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.pojo.Usuario;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tag para inicializar o menu e montar o menu (javascript) associado a um usuário.<br>
 * Exemplo:
 * <pre>
 * 	&lt;sentinela:menu path=&quot;./&quot; /&gt;
 * </pre>
 * <p>Este template irá inserir no documento os JS's da biblioteca coolmenus além do próprio<br>
 * código de montagem do menu.</p>
 * <p>Os seguintes parâmetros são aceitos:</p>
 * <ul>
 * 		<li>path: caminho relativo às bibliotecas de menu.</li>
 * 		<li>target: target do hiperlink relacionado com o item de menu</li>
 * </ul>
 *
 */
public class Menu extends TagSupport {

    private static final long serialVersionUID = 1L;

    /** Variável para gravação de log */
    private static Log logger = LogFactory.getLog(Menu.class);

    /** @link Path do menu (relativo), prefixado aos nomes dos js's do menu */
    private String path;

    /** @link Target do hiperlink dos itens de menu */
    private String target;

    private String fullUrl;

    /** StringBuffer para execução da tag */
    private StringBuffer out;

    /** Get o path do menu */
    public String getPath() {
        return path;
    }

    /** Seta o caminho raiz dos js's que compoem os menus */
    public void setPath(String path) {
        this.path = path;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Only the children of the root node are emitted; the root itself never becomes a menu item. A
     * null root or null child list emits no items, but construct() is still called.
     */
    private void montaScriptMenu(ArvoreFuncoesMenu node) {
        if ((node != null) && (node.getFilhos() != null)) {
            Iterator it = node.getFilhos().iterator();
            while (it.hasNext()) {
                montaScriptItemMenu((ArvoreFuncoesMenu.ItemMenu) it.next());
            }
        }
    }

    private void montaScriptItemMenu(ArvoreFuncoesMenu.ItemMenu item) {
        out.append("oCMenu.makeMenu('").append("_" + item.getCodFuncao()).append("','").append(
                "_" + item.getCodFuncaoPai()).append("'," + "'").append(item.getNome()).append("','");

        // fullUrl is prefixed only to non-blank URLs that do not start with "javascript:". A blank
        // or null URL stays '' and script URLs stay untouched.
        if ((item.getUrl() != null) && (!item.getUrl().trim().equals("")) &&
            (item.getUrl().indexOf("javascript:") != 0)) {
            out.append(fullUrl);
        }

        out.append(item.getUrl() != null ? item.getUrl() : "").append("'");
        // The target argument is added only when a target is set and the URL does not contain
        // "SENTINELA". Items with a null URL never get one.
        if ((item.getUrl() != null) && (item.getUrl().indexOf("SENTINELA") == -1)) {
            out.append((getTarget() != null ? ",'" + getTarget() + "'" : ""));
        }

        out.append(");\n");

        if (item.getFilhos() != null) {
            Iterator i = item.getFilhos().iterator();
            while (i.hasNext()) {
                montaScriptItemMenu((ArvoreFuncoesMenu.ItemMenu) i.next());
            }
        }
    }

    public int doStartTag() throws JspException {
        // A new buffer on every start, because the container can reuse this handler instance.
        out = new StringBuffer();

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        fullUrl = request.getScheme() + "://" + request.getServerName();
        if (request.getServerPort() != 80) {
            fullUrl += ":" + request.getServerPort();
        }
        fullUrl += request.getContextPath() + "/";

        return super.doStartTag();
    }

    /**
     * Monta o código de inicialização dos scripts de menu coolmenus
     * e monta o código da árvore de menu referente as funções do usuário.
     */
    public int doEndTag()
            throws JspException {

        ArvoreFuncoesMenu arvore = null;
        Usuario user = null;

        // Recupera o usuário logado da sessão
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        SentinelaLogin login = (SentinelaLogin) request.getSession().getAttribute("SENTINELA_LOGIN");
        if (login != null) {
            user = login.getUsuario();
        }

        // Recupera a árvore de menu
        try {
            // With no logged user, only an info message is logged and nothing is written, not even
            // the script includes.
            if (user == null) {
                logger.info("Informações do usuário logado não recuperadas, impossível montar menu...");
                return super.doEndTag();
            }
            arvore = user.getFuncoesMenu();
        } catch (Exception e) {
            logger.error("Lancando JspException --- ", e);
            throw new JspException(e);
        }

        out.append("<div id='menu'>\n");
        // path is concatenated directly to the file names, so it must end in a separator. For
        // example, "./" gives "./coolmenus4.js". oCMenu is not defined in the generated code, so
        // these includes must stay ahead of the inline script that uses it.
        out.append("<script language='javascript' src=\"").append(path).append("coolmenus4.js\"").append(
                "></script>\n");
        out.append("<script language='javascript' src=\"").append(path).append("config_menu.js\"").append(
                "></script>\n");
        out.append("<script>\n");
        montaScriptMenu(arvore);
        // construct() must follow every makeMenu call, so it stays after the tree walk.
        out.append("oCMenu.construct();\n");
        out.append("</script>\n");
        out.append("</div>");

        try {
            pageContext.getOut().write(out.toString());
        } catch (Exception ex) {
            throw new JspException(ex);
        }
        return super.doEndTag();
    }

}
