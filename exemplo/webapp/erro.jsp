<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Erro</title></head>
<body>
<h1>Acesso negado</h1>
<p id="mensagem"><%= request.getAttribute("SENTINELA_MENSAGEM") %></p>
<a href="principal.jsp">Página principal</a>
</body>
</html>
