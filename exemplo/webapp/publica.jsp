<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:sentinela" prefix="sentinela" %>
<html>
<head><title>Sobre</title></head>
<body>
<h1>Página pública</h1>
<sentinela:menuPublico id="menuPublico" title="Público" />
</body>
</html>
