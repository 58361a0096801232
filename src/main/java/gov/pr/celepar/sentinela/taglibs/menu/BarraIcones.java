package gov.pr.celepar.sentinela.taglibs.menu;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.client.pojo.Usuario;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tag para escrever demonstrar as barras de ícones associadas a um usuário.<br>
 *
 */
public class BarraIcones
        extends TagSupport {

    private static final long serialVersionUID = 1L;

    /** Variável para gravação de log */
    private static Log logger = LogFactory.getLog(BarraIcones.class);

    /** StringBuffer para montagem da saída da tag */
    private StringBuffer out;

    private String fullUrl;

    /** Inicialização da tag */
    public int doStartTag() throws JspException {
        // A new buffer on every start, because the container can reuse this handler instance.
        // Without it, icons from an earlier use would be written again.
        out = new StringBuffer();

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        fullUrl = request.getScheme() + "://" + request.getServerName();
        if (request.getServerPort() != 80) {
            fullUrl += ":" + request.getServerPort();
        }
        fullUrl += request.getContextPath() + "/";
        
        return super.doStartTag();
    }

    /** Finalização da tag, monta a saída do código com base no código de montagem dos demais dados) */
    public int doEndTag()
            throws JspException {

        Collection icones = null;
        Usuario user = null;

        // Recupera as informações do usuário logado da sessão
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // getSession() creates a session when none exists, so a missing login shows up here as a
        // null attribute rather than a null session.
        SentinelaLogin login = (SentinelaLogin) request.getSession().getAttribute("SENTINELA_LOGIN");
        if (login != null) {
            user = login.getUsuario();
        }

        try {
            // With no logged user, the error is logged and nothing is written; the rest of the
            // page still renders.
            if (user == null) {
                logger.error("Informações do usuário logado não recuperadas, impossível montar barra de menu...");
                return super.doEndTag();
            }

            icones = user.getIcones();

        } catch (Exception e) {
            logger.error("", e);
            throw new JspException(e);
        }

        // montagem do layout para inserção da imagem
        if ((icones != null) && (!icones.isEmpty())) {
            out.append("<div id='barra_icones'>\n");

            Iterator i = icones.iterator();

            while (i.hasNext()) {
                // Each icon becomes a link to its function around an image. The image src is only
                // a query string, SENTINELA=SENTINELA_REQUEST_IMAGE&IMAGEM=<image>, so it resolves
                // against the current page URL.
                IconeFuncao icone = (IconeFuncao) i.next();

                // hiperlink/call para a função
                String url = icone.getFuncao().getUrl();
                // URLs that start with "javascript:" are used as-is. Every other URL is prefixed
                // with fullUrl, which ends in "/", so function URLs are expected without a leading
                // slash.
                if ((url != null) && (url.indexOf("javascript:") == 0)) {
                    out.append("\t<a href='").append(url).append("' title='").append(
                            icone.getFuncao().getNome()).append("'>");
                } else {
                    out.append("\t<a href='").append(fullUrl).append(url).append("' title='").append(
                            icone.getFuncao().getNome()).append("'>");
                }

                // montagem da imagem (ícone) correspondente a função
                out.append("\t\t<img src='?").append("SENTINELA").append("=").append(
                        "SENTINELA_REQUEST_IMAGE").append("&").append(
                        "IMAGEM").append("=").append(icone.getIcone().getImagem()).append("' border='0'>\n");
                out.append("\t</a>");
            }
            out.append("</div>");
        }

        // coloca o código montado na saída da tag
        try {
            pageContext.getOut().write(out.toString());
        } catch (Exception ex) {
            throw new JspException(ex);
        }
        return super.doEndTag();
    }
}
