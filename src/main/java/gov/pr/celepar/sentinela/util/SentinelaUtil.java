/*
 * Static helpers that convert between minute counts and "HH:MM" strings and strip the query part
 * from a URL.
 */
package gov.pr.celepar.sentinela.util;

public class SentinelaUtil {
	
	public static String getHoraFromMinutos(int minutos){ 
		String hora = "";
		int ptInt = minutos / 60;
		int ptQueb = 	minutos -  (ptInt * 60);
		// Zero minutes gives an empty string; for example, 75 gives "01:15".
		if ( (ptInt + ptQueb) >0 ) {
			hora = ""  + (ptInt<10? "0" + ptInt          : "" + ptInt) +
				     ":" + (ptQueb<10? "0"+ptQueb : ""+ptQueb);
		}		
		return hora;
	}
	
	public static int getMinutosFromHora(String hora){
		if (hora==null) {
			return -1;
		}
		int iPtInt=0,iPtQueb=0;
		try{
			int iIndice = hora.indexOf(':');
			// Input without a colon makes indexOf return -1, so substring throws and 0 is
			// returned.
			String pt1 = hora.substring(0,iIndice);
			String pt2 = hora.substring(iIndice + 1, hora.length());
			iPtInt   = Integer.parseInt(pt1);
			iPtQueb  = Integer.parseInt(pt2);
		}
		catch(Exception e){
			return 0;
		}
		return (iPtInt * 60) + iPtQueb;
	}
	
	
	public static synchronized String retiraParametrosURL(String url) {
		String res = null;
		int i;

		if (url==null)
			return null;
		
		// Everything from the first '?' onward is dropped.
		i = url.indexOf('?');

		if (i<0)
			res = url;
		else
			res = url.substring(0,i);

		return res;
	}
}
