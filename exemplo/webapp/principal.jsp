<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:sentinela" prefix="sentinela" %>
<html>
<head><title>Principal</title></head>
<body>
<sentinela:menu path="" />
<sentinela:barraIcones />
<div id="informacao"><sentinela:informacao /></div>
<div id="lastLogin"><sentinela:lastLogin /></div>
<div id="mensagens"><sentinela:mensagem /></div>
<div id="path"><sentinela:pathLastFunction /></div>
<sentinela:ChangePassword titulo="Trocar senha" action="principal.jsp" labelSenhaNova1="Nova senha:" labelSenhaNova2="Confirme a nova senha:" />
<a href="?SENTINELA=SENTINELA_REQUEST_LOGOFF">Sair</a>
</body>
</html>
