<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Manutenção</title></head>
<body><h1>Manutenção</h1></body>
</html>
