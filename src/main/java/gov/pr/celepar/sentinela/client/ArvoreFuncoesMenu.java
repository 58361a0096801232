/*
 * Builds a menu tree from Funcao objects and turns it into a flat list or a readable path. incluir
 * places an item as a root when its parent code is 0; otherwise it hands the item to each root,
 * which searches its subtree for the parent. Because of that, a parent must be included before its
 * children. doWrapper walks the tree depth-first, producing one SentinelaParam per item.
 * getPathFuncao climbs parent codes to join names from the root down.
 */
package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArvoreFuncoesMenu implements Serializable {
	
	private static final long serialVersionUID = 4590556570162332919L;
	
	/**
	 * Root items only; every deeper item lives in some item's filhosItem list.
	 */
	private List<ItemMenu> filhos;	

	public ArvoreFuncoesMenu() {
		this.filhos = new ArrayList<ItemMenu>();
	}
	
	public void incluir(Funcao funcao) {
		
		if (funcao != null){
			
			ItemMenu aux = new ItemMenu(funcao);
			
			// A child with no matching parent in any root is dropped without error. Example:
			// including function 7 with parent 3 before 3 itself loses 7.
			if(aux.getCodFuncaoPai() > 0) {
				for(int i = 0; i < filhos.size(); i++){
					
					ItemMenu item = (ItemMenu)filhos.get(i);
					if (item.incluir(aux))
						break;
				}
			} else {
				filhos.add(aux);
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("\n");
		Iterator itr = filhos.iterator();
		
		while (itr.hasNext()) {
			ItemMenu aux = (ItemMenu)itr.next(); 
			sb.append(aux.toString());
		}
		return sb.toString();
	}
	
	/**
	 * Pre-order: each root comes before all its descendants. Returns null, not an empty list, when
	 * there are no roots.
	 */
	public List doWrapper(){
		List<SentinelaParam> params = null;
		
		if (filhos != null && !filhos.isEmpty()) {
			params = new ArrayList<SentinelaParam>();
			for (Iterator i = filhos.iterator(); i.hasNext();) {
				ItemMenu aux = (ItemMenu) i.next();
				aux.doWrapper(params);
			}
		}
		
		return params;
	}
	
	public List getFilhos() {
		return filhos;
	}

	public void setFilhos(List<ItemMenu> filhos) {
		this.filhos = filhos;
	}
	
	/**
	 * Classe interna para itens do menu
	 */
	public class ItemMenu implements Serializable {
		private static final long serialVersionUID = 8661132314203527114L;

		private long codFuncao;
		private long codFuncaoPai;
		private String nome;
		private String url ;
		private int ordemMenu;
		private List<ItemMenu> filhosItem  = new ArrayList<ItemMenu>();
		
		private ItemMenu(){
			
		}
		
		public void doWrapper(List<SentinelaParam> params){
			String[] param = new String[2];
			param[0] = this.url;
			param[1] = Long.toString(this.codFuncaoPai);

			// param holds the url and the parent code as text, "0" for a root.
			SentinelaParam pr = new SentinelaParam(this.codFuncao, this.nome, param); 
			params.add(pr); 
			
			if (this.filhosItem != null && !this.filhosItem.isEmpty()) {
				for (Iterator i = this.filhosItem.iterator(); i.hasNext();) {
					ItemMenu aux = (ItemMenu) i.next();
					aux.doWrapper(params);
				}
			}
		}
		
		/**
		 * Parent code 0 marks a root. ArvoreFuncoesMenu.incluir checks for a null Funcao before
		 * calling this.
		 */
		ItemMenu(Funcao funcao) {
			this.codFuncao = funcao.getCodFuncao();
			if(funcao.getFuncaoPai() != null){
				this.codFuncaoPai = funcao.getFuncaoPai().getCodFuncao();
			} else {
				this.codFuncaoPai = 0;
			}
			this.nome = funcao.getNome();
			this.url = funcao.getUrl();
			this.ordemMenu = funcao.getOrdemMenu();
		}
		
		public boolean incluir(ItemMenu item) {

			if (item != null) {
				
				// Direct child: appended after earlier siblings, so children keep inclusion order.
				if (item.codFuncaoPai == this.codFuncao){
					this.filhosItem.add(item);
					return true;
				} else {
					// Otherwise the parent is searched deeper in this subtree, and the item is
					// added there if found.
					ItemMenu aux = consultar(item.getCodFuncaoPai());
					if(aux != null) {
						aux.incluir(item);
					}
				}
			}

			return false;
		}
		
		/**
		 * Depth-first search of this item and its descendants by function code. Returns the first
		 * match, or null when the code is absent.
		 */
		public ItemMenu consultar(long key) {
			ItemMenu aux = null;
			
			if(this.codFuncao == key) return this;
			for (int i=0; i < filhosItem.size(); i++) {
				aux = filhosItem.get(i);
				if(aux.getCodFuncao() == key) return aux;
				aux = aux.consultar(key);
				if(aux != null) {
					return aux;
				}
			}
			return null;
		}
		
		public long getCodFuncao() {
			return codFuncao;
		}
		
		public void setCodFuncao(long codFuncao) {
			this.codFuncao = codFuncao;
		}
		
		public long getCodFuncaoPai() {
			return codFuncaoPai;
		}
		
		public void setCodFuncaoPai(long codFuncaoPai) {
			this.codFuncaoPai = codFuncaoPai;
		}
		
		public String getNome() {
			return nome;
		}
		public void setNome(String nome) {
			this.nome = nome;
		}
		
		public int getOrdemMenu() {
			return ordemMenu;
		}
		public void setOrdemMenu(int ordemMenu) {
			this.ordemMenu = ordemMenu;
		}
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		
		@Override
		public String toString() {
			StringBuffer s = new StringBuffer();
			s.append(this.getNome()).append("\n");
			for(int i=0; i < filhosItem.size(); i++) {
				ItemMenu item = (ItemMenu)filhosItem.get(i);
				s.append(item);
			}
			return s.toString();
		}
		
		public List<ItemMenu> getFilhos() {
			return filhosItem;
		}

		public void setFilhos(List<ItemMenu> filhos) {
			this.filhosItem = filhos;
		}
	}
	
	/**
	 * Example: A(1, root), B(2, parent 1), C(3, parent 2). getPathFuncao(3) recurses to 2 and then
	 * 1, giving "A > B > C". Returns an empty string when the code is not found in any root.
	 */
	public String getPathFuncao(long codFuncao){
		
		if (filhos != null && !filhos.isEmpty()) {
			for (Iterator i = filhos.iterator(); i.hasNext();) {
				ItemMenu item = (ItemMenu) i.next();
				ItemMenu aux = item.consultar(codFuncao);
				if(aux != null) {
					if(aux.getCodFuncaoPai() > 0) {
						return getPathFuncao(aux.getCodFuncaoPai()) + " > " + aux.getNome();
					} else {
						return aux.getNome();
					}
				}
			}
		}
		return "";
	}

}
