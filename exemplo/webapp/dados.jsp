<%@ page contentType="text/plain; charset=UTF-8" import="gov.pr.celepar.sentinela.comunicacao.*, java.util.Arrays" %><%
	/* SentinelaDados: nomes e e-mails por código, sem login. */
	SentinelaDadosInterface d = SentinelaDados.getInstance();
%>nome=<%= d.getNomeUsuario(2) %>
nomes=<%= Arrays.toString(d.getNomesUsuarios(new long[] { 1, 2 })) %>
email=<%= d.getEmailUsuario(1) %>
emails=<%= d.getEmailsUsuarios(Arrays.asList(1L, 2L)) %>
grupo=<%= d.getNomeGrupo(1) %>
grupos=<%= d.getNomesGrupos(new long[] { 1, 4 }) == null ? null : Arrays.toString(d.getNomesGrupos(new long[] { 1, 4 })) %>
