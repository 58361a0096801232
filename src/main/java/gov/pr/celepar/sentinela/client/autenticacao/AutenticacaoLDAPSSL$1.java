package gov.pr.celepar.sentinela.client.autenticacao;

class AutenticacaoLDAPSSL$1 {}
