<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Relatórios</title></head>
<body><h1>Relatórios</h1></body>
</html>
