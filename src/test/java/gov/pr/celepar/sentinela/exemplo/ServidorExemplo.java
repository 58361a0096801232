package gov.pr.celepar.sentinela.exemplo;

import gov.pr.celepar.sentinela.BancoTeste;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.FileResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.ContextResource;

/**
 * A aplicação de exemplo (exemplo/webapp) num Tomcat 9 embutido: a biblioteca entra como jar
 * em WEB-INF/lib, as tags vêm do TLD do jar e o DataSource do JNDI, no PostgreSQL local.
 */
public class ServidorExemplo {

	public static final String JAR = System.getProperty("sentinela.jar", "target/sentinela-1.4.4.1.jar");

	/**
	 * Sobe o exemplo em 127.0.0.1:porta no banco dado; configuracao, quando não é null, toma o
	 * lugar de WEB-INF/classes/sentinela.xml.
	 */
	public static Tomcat iniciar(int porta, String banco, File configuracao) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat-" + porta).getAbsolutePath());
		tomcat.setPort(porta);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.enableNaming();
		Context ctx = tomcat.addWebapp("/exemplo", new File("exemplo/webapp").getAbsolutePath());
		WebResourceRoot recursos = new StandardRoot(ctx);
		File lib = new File(tomcat.getServer().getCatalinaBase(), "lib");
		lib.mkdirs();
		Files.copy(Paths.get(JAR), new File(lib, "sentinela.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		recursos.addPreResources(new DirResourceSet(recursos, "/WEB-INF/lib", lib.getAbsolutePath(), "/"));
		if (configuracao != null) {
			recursos.addPreResources(new FileResourceSet(recursos, "/WEB-INF/classes/sentinela.xml", configuracao.getAbsolutePath(), "/"));
		}
		ctx.setResources(recursos);
		ContextResource ds = new ContextResource();
		ds.setName("jdbc/SentinelaClientDS");
		ds.setType("javax.sql.DataSource");
		ds.setProperty("driverClassName", "org.postgresql.Driver");
		ds.setProperty("url", BancoTeste.url(banco));
		ds.setProperty("username", BancoTeste.USUARIO);
		ctx.getNamingResources().addResource(ds);
		tomcat.start();
		return tomcat;
	}

	/** Recria o banco sentinela_exemplo e atende em http://127.0.0.1:8080/exemplo/ . */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) BancoTeste.recriar("sentinela_exemplo");
		iniciar(8080, "sentinela_exemplo", null).getServer().await();
	}
}
