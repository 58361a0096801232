/*
 * Holds one time-window restriction, identified by codRestricao and bound to a group by codGrupo.
 * The start and end times are kept as strings, so any comparison with the clock happens in the
 * code that reads them.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

/**
 * Restrição de horário ativa de umGrupo grupo: o acesso vale de horaInicio a horaFim ("HH:MM").
 */
public class RestricaoHorarioGrupo implements Serializable {

	private static final long serialVersionUID = 2917461135982614750L;

	private long codRestricao;
	private long codGrupo;
	/**
	 * Start and end stay unparsed text; nothing here checks their format or that start comes
	 * first.
	 */
	private String horaInicio;
	private String horaFim;

	public long getCodRestricao() {
		return codRestricao;
	}
	public void setCodRestricao(long codRestricao) {
		this.codRestricao = codRestricao;
	}
	public long getCodGrupo() {
		return codGrupo;
	}
	public void setCodGrupo(long codGrupo) {
		this.codGrupo = codGrupo;
	}
	public String getHoraInicio() {
		return horaInicio;
	}
	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}
	public String getHoraFim() {
		return horaFim;
	}
	public void setHoraFim(String horaFim) {
		this.horaFim = horaFim;
	}
}
