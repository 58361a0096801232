/*
 * Serializable record of a group: its numeric code, its name and three separate flags
 * (bloqueadoSistema, bloqueadoHorario and bloqueadoIP). Each is read and written through plain
 * accessors with no validation, and all flags are false on a new instance.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class Grupo implements Serializable {


	/**
	 * A fixed serialization version, so streams written earlier still read back as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 3848161941416876227L;
	
	private long codGrupo;
	private String nome;
	private boolean bloqueadoSistema; 
	private boolean bloqueadoHorario; 
	private boolean bloqueadoIP;
	
	public long getCodGrupo() {
		return codGrupo;
	}
	public void setCodGrupo(long codGrupo) {
		this.codGrupo = codGrupo;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}

	public boolean isBloqueadoHorario() {
		return bloqueadoHorario;
	}
	public void setBloqueadoHorario(boolean bloqueadoHorario) {
		this.bloqueadoHorario = bloqueadoHorario;
	}

	public boolean isBloqueadoSistema() {
		return bloqueadoSistema;
	}
	public void setBloqueadoSistema(boolean bloqueadoSistema) {
		this.bloqueadoSistema = bloqueadoSistema;
	}
	public boolean isBloqueadoIP() {
		return bloqueadoIP;
	}
	
	public void setBloqueadoIP(boolean bloqueadoIP) {
		this.bloqueadoIP = bloqueadoIP;
	}
	
	
}
