/*
 * Serializable record of a user: identity and contact data, access timestamps, block flags, a menu
 * tree, groups, icons, authorized function ids and a String-to-String map. Most members are plain
 * accessors. The exception is informacoesPrivilegiadas, a write-once flag. Because the whole
 * object is serialized, every non-transient field, including the raw collections and the menu
 * tree, must hold Serializable objects for writing to succeed.
 */
package gov.pr.celepar.sentinela.client.pojo;

import gov.pr.celepar.sentinela.client.ArvoreFuncoesMenu;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Usuario implements Serializable, UsuarioAutenticado {


	private static final long serialVersionUID = 3464137609661347498L;
	
	private long codUsuario;
	private String login;
	private String nome;
	private String email;
	/**
	 * Stored and returned exactly as given; this class does no hashing or encoding.
	 */
	private String senha;
	private Date ultimoAcessoSistema;
	private Date ultimoAcessoSentinela;
	private int tentativasAcessos;
	private Date dataTrocaSenha;
	private String cpf;
	private String rg;
	private String telefone;
	
	private boolean ativo;
	private boolean bloqueadoSistema;
	private boolean bloqueado;
	/**
	 * Each user starts with its own newly constructed ArvoreFuncoesMenu rather than null, so
	 * getFuncoesMenu returns non-null unless setFuncoesMenu stores null.
	 */
	private ArvoreFuncoesMenu funcoesMenu = new  ArvoreFuncoesMenu();
	/**
	 * Raw Collection, as is grupos. Element types are not checked here, so readers must cast what
	 * they get.
	 */
	private Collection icones;
	
	private boolean root;
	
	private Collection grupos;
	
	/**
	 * Boxed so that null can mean "not yet decided". The setter and the getter below both rely on
	 * that third state.
	 */
	private Boolean informacoesPrivilegiadas;
	
	private HashMap<String, String> funcoesOperacoesAutorizadas;
	
	private List<Long> idFuncoesAutorizadas; 
	
	public void setRg(String rg) {
		this.rg = rg;
	}
	
	public String getRg() {
		return rg;
	}
	
	public String getTelefone() {
		return telefone;
	}
	
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
		
	public String getCpf() {
		return cpf;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}
	
	public boolean isRoot() {
		return root;
	}
	
	public void setLogin(String login) {
		this.login = login;
	}
	
	public String getLogin() {
		return login;
	}
	
	public long getCodUsuario() {
		return codUsuario;
	}
	
	public String getSenha() {
		return senha;
	}
	
	public void setSenha( String senha) {
		this.senha = senha ;
	}

	public void setCodUsuario(long codUsuario) {
		this.codUsuario = codUsuario;
	}
			
	public void setDataTrocaSenha(Date dataTrocaSenha) {
		this.dataTrocaSenha = dataTrocaSenha;
	}
	
	public Date getDataTrocaSenha() {
		return dataTrocaSenha;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public int getTentativasAcessos() {
		return tentativasAcessos;
	}

	public void setTentativasAcessos(int tentativasAcessos) {
		this.tentativasAcessos = tentativasAcessos;
	}
	
	public Date getUltimoAcessoSistema() {
		return ultimoAcessoSistema;
	}

	public void setUltimoAcessoSistema(Date ultimoAcessoSistema) {
		this.ultimoAcessoSistema = ultimoAcessoSistema;
	}

	
	public Date getUltimoAcessoSentinela() {
		return ultimoAcessoSentinela;
	}

	public void setUltimoAcessoSentinela(Date ultimoAcesso) {
		this.ultimoAcessoSentinela = ultimoAcesso;
	}
	
	public boolean isAtivo() {
		return ativo;
	}
	
	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
	
	public boolean isBloqueadoSistema() {
		return bloqueadoSistema;
	}
	
	public void setBloqueadoSistema(boolean bloqueadoSistema) {
		this.bloqueadoSistema = bloqueadoSistema;
	}
	
	public boolean isBloqueado() {
		return bloqueado;
	}
	
	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}
	
	public ArvoreFuncoesMenu getFuncoesMenu() {
		return funcoesMenu;
	}
	
	public void setFuncoesMenu(ArvoreFuncoesMenu funcoes) {
		this.funcoesMenu = funcoes;
	}

	
	public void setGrupos(Collection c){
		this.grupos = c;
	}
	
	public Collection getGrupos(){
		return this.grupos;
	}
	
	/**
	 * Write-once. The first call, made while the field is null, stores the value. Any later call
	 * throws IllegalAccessError, even if it passes the same value.
	 */
	public void setInformacoesPrivilegiadas(boolean informacoesPrivilegiadas) {
		if(this.informacoesPrivilegiadas==null) {
			this.informacoesPrivilegiadas = informacoesPrivilegiadas;
		}
		else {
			throw new IllegalAccessError("Você não tem acesso para alterar este campo.");
		}
	}
	/**
	 * A read before any set fixes the flag at false, and after that the setter always throws. So
	 * if true is wanted, the setter must run before the first read.
	 */
	public boolean isInformacoesPrivilegiadas() {
		if(informacoesPrivilegiadas==null) {
			informacoesPrivilegiadas=false;
		}
		return informacoesPrivilegiadas;
	}
	
	public Collection getIcones() {
		return icones;
	}

	public void setIcones(Collection icones) {
		this.icones = icones;
	}
	
	/**
	 * Returns the stored map itself, not a copy, so changes made through it are seen by this user.
	 */
	public HashMap<String, String> getFuncoesOperacoesAutorizadas() {
		return funcoesOperacoesAutorizadas;
	}
	
	public void setFuncoesOperacoesAutorizadas(
			HashMap<String, String> funcoesOperacoesAutorizadas) {
		this.funcoesOperacoesAutorizadas = funcoesOperacoesAutorizadas;
	}

	public List<Long> getIdFuncoesAutorizadas() {
		return idFuncoesAutorizadas;
	}

	public void setIdFuncoesAutorizadas(List<Long> idFuncoesAutorizadas) {
		this.idFuncoesAutorizadas = idFuncoesAutorizadas;
	}

}
