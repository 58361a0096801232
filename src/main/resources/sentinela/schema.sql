-- Esquema PostgreSQL do Sentinela (tabelas lidas e escritas pela biblioteca).
-- URLs de função e de exceção ficam sem a barra inicial, como "app/pagina.jsp";
-- uma função sem página (pasta do menu) tem URL vazia.

create table sistema (
	codsistema serial primary key,
	nomesistema varchar(100) not null unique,
	descricao varchar(255),
	sigla varchar(20),
	timoneiro boolean not null default false,
	auditoria boolean not null default false,
	ultimaatualizacao timestamp
);

create table usuario (
	codusuario serial primary key,
	loginusuario varchar(100) not null unique,
	nomeusuario varchar(200),
	emailusuario varchar(200),
	senhausuario varchar(64),
	cpfusuario varchar(14),
	rgusuario varchar(20),
	telefoneusuario varchar(30),
	ativo boolean not null default true,
	bloqueado boolean not null default false,
	root boolean not null default false,
	tentativasacessos integer not null default 0,
	datatrocasenha timestamp,
	ultimoacessosentinela timestamp,
	ultimaatualizacao timestamp
);

create table usuariosistema (
	codusuario integer not null references usuario,
	codsistema integer not null references sistema,
	bloqueado boolean not null default false,
	informacoesprivilegiadas boolean not null default false,
	ultimoacesso timestamp,
	ultimaatualizacao timestamp,
	primary key (codusuario, codsistema)
);

-- Grupos de um sistema.
create table gruposistema (
	codgrupo serial primary key,
	codsistema integer not null references sistema,
	nomegrupo varchar(100) not null,
	bloqueado boolean not null default false
);

create table usuarioGrupo (
	codgrupo integer not null references gruposistema,
	codusuario integer not null references usuario,
	primary key (codgrupo, codusuario)
);

create table log_usuario_grupo (
	codusuario integer not null,
	codgrupo integer not null,
	datahora timestamp not null,
	acesso boolean not null,
	autor integer not null
);

create table funcao (
	codfuncao serial primary key,
	codsistema integer not null references sistema,
	codfuncaopai integer references funcao,
	nomefuncao varchar(100) not null,
	descricao varchar(255),
	url varchar(255) not null default '',
	urlservidor varchar(255),
	ordemmenu integer not null default 0,
	publica boolean not null default false,
	generica boolean not null default false,
	auxiliar boolean not null default false,
	bloqueada boolean not null default false,
	juncaomenus boolean not null default false,
	logativo boolean not null default false
);

create table operacao (
	codoperacao serial primary key,
	codsistema integer not null references sistema,
	tipo char(1) not null,
	nomeoperacao varchar(100) not null
);

create table grupofuncao (
	codgrupo integer not null references gruposistema,
	codfuncao integer not null references funcao,
	primary key (codgrupo, codfuncao)
);

create table grupofuncaooperacao (
	codgrupo integer not null,
	codfuncao integer not null,
	codoperacao integer not null references operacao,
	primary key (codgrupo, codfuncao, codoperacao),
	foreign key (codgrupo, codfuncao) references grupofuncao
);

create table excecao (
	codsistema integer not null references sistema,
	url varchar(255) not null
);

create table iconefuncao (
	codfuncao integer not null references funcao,
	imagem varchar(100) not null,
	ordem integer not null default 0
);

-- Uma restrição de IP sem grupos vale para o sistema; com grupos, só para eles.
create table restricaoip (
	codrestricao serial primary key,
	codsistema integer not null references sistema,
	enderecoip varchar(43) not null,
	ativa boolean not null default true
);

create table restricaoipgrupo (
	codrestricao integer not null references restricaoip,
	codgrupo integer not null references gruposistema,
	primary key (codrestricao, codgrupo)
);

-- Restrições de horário: o acesso vale de horainicio a horafim ("HH:MM").
create table restricaohorariosistema (
	codrestricao serial primary key,
	codsistema integer not null references sistema,
	horainicio varchar(5) not null,
	horafim varchar(5) not null,
	ativa boolean not null default true
);

create table restricaohorariofuncao (
	codrestricao serial primary key,
	codfuncao integer not null references funcao,
	horainicio varchar(5) not null,
	horafim varchar(5) not null,
	ativa boolean not null default true
);

create table restricaohorariogrupo (
	codrestricao serial primary key,
	codgrupo integer not null references gruposistema,
	horainicio varchar(5) not null,
	horafim varchar(5) not null,
	ativa boolean not null default true
);

create table metodo (
	codmetodo serial primary key,
	nomemetodo varchar(100) not null
);

create table metodogruposistema (
	codsistema integer not null references sistema,
	codgrupo integer not null references gruposistema,
	codmetodo integer not null references metodo
);

create table mensagem (
	idmensagem serial primary key,
	mensagem text not null,
	ativo boolean not null default true,
	datainicio timestamp not null,
	datafim timestamp
);

create table mensagemsistema (
	idmensagem integer not null references mensagem,
	codsistema integer not null references sistema
);

create table mensagemgrupo (
	idmensagem integer not null references mensagem,
	codgrupo integer not null references gruposistema
);

-- Uma linha: servidor e textos do e-mail de nova senha (%1 é a senha).
create table sentinelaParametros (
	mailorigem varchar(200),
	mailserver varchar(200),
	mailassunto varchar(200),
	mensagemtrocasenha text
);

-- Parâmetros gerais pelos códigos SENTINELA_PARAM_* de SegurancaDAO.
create table parametrogeral (
	codparametro varchar(10) primary key,
	valor varchar(255)
);

create table log_login (
	codsistema integer not null,
	codusuario integer not null,
	datahora timestamp not null,
	sucesso boolean not null
);

create table log_auditoria (
	codsistema integer not null,
	codusuario integer not null,
	datahora timestamp not null,
	sucesso boolean not null,
	acao varchar(255)
);
