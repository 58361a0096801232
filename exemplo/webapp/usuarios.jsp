<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:sentinela" prefix="sentinela" %>
<html>
<head><title>Usuários</title></head>
<body>
<div id="path"><sentinela:pathLastFunction /></div>
<sentinela:operacoes tipo="contem" valor="IA"><button>Incluir e alterar</button></sentinela:operacoes>
<sentinela:operacoes tipo="contemSomente" valor="E"><button>Excluir</button></sentinela:operacoes>
<sentinela:operacoes tipo="naocontem" valor="E"><span>Sem exclusão</span></sentinela:operacoes>
</body>
</html>
