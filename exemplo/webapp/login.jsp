<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:sentinela" prefix="sentinela" %>
<html>
<head><title>Entrar</title></head>
<body>
<sentinela:login titulo="Sistema de exemplo" action="principal.jsp">
	<sentinela:opcao nome="Página pública" onClick="location.href='publica.jsp'" />
</sentinela:login>
</body>
</html>
