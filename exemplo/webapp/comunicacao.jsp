<%@ page contentType="text/plain; charset=UTF-8" import="gov.pr.celepar.sentinela.comunicacao.*, gov.pr.celepar.sentinela.excecao.SentinelaException, java.util.Arrays" %><%!
	/* Código da aplicação hospedeira que chama o Sentinela; cada linha mostra uma chamada. */
	static String lista(SentinelaParam[] params) {
		if (params == null) return "null";
		StringBuilder s = new StringBuilder();
		for (SentinelaParam p : params) s.append(p.getCodigo()).append(' ').append(p.getNome()).append(' ').append(Arrays.toString(p.getParamAux())).append("; ");
		return s.toString();
	}
%><%
	SentinelaComunicacao s = (SentinelaComunicacao) SentinelaComunicacao.getInstance(request);
	String acao = request.getParameter("acao");
	if ("operacao".equals(acao)) {
		try {
			s.autorizaOperacao(request.getParameter("tipo").charAt(0), request, response);
			out.print("operacao autorizada");
		} catch (SentinelaException e) {
		}
		return;
	}
	if ("desconectar".equals(acao)) {
		s.desconectar();
		out.print("desconectado");
		return;
	}
	if ("vincular".equals(acao) || "desvincular".equals(acao)) {
		SentinelaAdmInterface adm = SentinelaAdministracao.getInstance(request);
		long usuario = Long.parseLong(request.getParameter("usuario"));
		long grupo = Long.parseLong(request.getParameter("grupo"));
		try {
			if ("vincular".equals(acao)) adm.vincularUsuarioGrupo(usuario, grupo); else adm.desvincularUsuarioGrupo(usuario, grupo);
			out.print(acao + " ok");
		} catch (SentinelaException e) {
			out.print(acao + " recusado: " + e.getMessage());
		}
		return;
	}
%>usuario=<%= s.getCodUsuario() %> <%= s.getLogin() %> <%= s.getNome() %> <%= s.getEmail() %> <%= s.getCpf() %> <%= s.getRg() %> root=<%= s.isRoot() %>
sistema=<%= s.getCodSistema() %> grupos=<%= Arrays.toString(s.getIdGrupos()) %>
grupos=<%= lista(s.getGrupos()) %>
menu=<%= lista(s.getMenu()) %>
menuPublico=<%= lista(s.getMenuPublico()) %>
funcaoAtual=<%= s.getFuncaoAtual() == null ? null : s.getFuncaoAtual().getNome() %> path=<%= s.getPathFuncaoAtual() %> operacoes=<%= s.getOperacoes() %>
funcoesGenericas=<%= lista(s.getFuncoesGenericas()) %>
geralUsuarios=<%= lista(s.getGeralUsuarios()) %>
geralGrupos=<%= lista(s.getGeralGrupos()) %>
geralFuncoes=<%= lista(s.getGeralFuncoes()) %>
geralOperacoes=<%= lista(s.getGeralOperacoes()) %>
usuarioById=<%= s.getUsuarioById(2) == null ? null : s.getUsuarioById(2).getNome() %>
gruposByUsuario=<%= lista(s.getGruposByUsuario(2)) %>
usuariosGrupoSistema=<%= lista(s.getUsuariosGrupoSistema(2)) %>
usuariosGrupoUsuario=<%= lista(s.getUsuariosGrupoUsuario(1)) %>
usuariosSistema=<%= lista(s.getUsuariosSistema()) %>
usuariosSistemaByNome=<%= lista(s.getUsuariosSistemaByNome("ad")) %>
usuariosSistemaByCodigo=<%= lista(s.getUsuariosSistemaByCodigo(new long[] { 2, 5 })) %>
sistemas=<%= lista(s.getSistemas()) %>
timoneiro=<%= lista(s.getHospedeirosTimoneiro()) %>
mensagens=<%= s.getMensagens().size() %>
nomeFuncao=<%= s.getNomeFuncao(2) %>
