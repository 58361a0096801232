-- Dados do exemplo: o sistema "exemplo" com usuários, grupos, menu, operações e regras.
-- Senhas guardadas como md5(login || senha): admin/segredo1, maria/segredo2,
-- bloqueado/segredo3, expirado/segredo4, semgrupo/segredo5.

insert into sistema (codsistema, nomesistema, descricao, sigla, timoneiro, auditoria) values
	(1, 'exemplo', 'Sistema de exemplo', 'EXE', true, true),
	(2, 'outro', 'Outro sistema', 'OUT', false, false);
select setval('sistema_codsistema_seq', 2);

insert into usuario (codusuario, loginusuario, nomeusuario, emailusuario, senhausuario, cpfusuario, rgusuario, bloqueado, datatrocasenha) values
	(1, 'admin', 'Administrador', 'admin@exemplo.local', md5('adminsegredo1'), '11111111111', '1111', false, now()),
	(2, 'maria', 'Maria Souza', 'maria@exemplo.local', md5('mariasegredo2'), '22222222222', '2222', false, now()),
	(3, 'bloqueado', 'Bruno Bloqueado', 'bruno@exemplo.local', md5('bloqueadosegredo3'), '33333333333', '3333', true, now()),
	(4, 'expirado', 'Ester Expirada', 'ester@exemplo.local', md5('expiradosegredo4'), '44444444444', '4444', false, now() - interval '100 days'),
	(5, 'semgrupo', 'Sérgio Semgrupo', 'sergio@exemplo.local', md5('semgruposegredo5'), '55555555555', '5555', false, now());
select setval('usuario_codusuario_seq', 5);

insert into usuariosistema (codusuario, codsistema, informacoesprivilegiadas) values (1, 1, true), (2, 1, false);

insert into gruposistema (codgrupo, codsistema, nomegrupo, bloqueado) values
	(1, 1, 'Administradores', false),
	(2, 1, 'Usuários', false),
	(3, 1, 'Suspensos', true),
	(4, 2, 'Outro grupo', false);
select setval('gruposistema_codgrupo_seq', 4);

insert into usuarioGrupo (codgrupo, codusuario) values (1, 1), (2, 1), (4, 1), (2, 2), (2, 3), (2, 4);

insert into funcao (codfuncao, codsistema, codfuncaopai, nomefuncao, descricao, url, ordemmenu, publica, generica, bloqueada, logativo) values
	(1, 1, null, 'Cadastro', 'Menu de cadastro', '', 1, false, false, false, false),
	(2, 1, 1, 'Usuários', 'Cadastro de usuários', 'usuarios.jsp', 1, false, false, false, true),
	(3, 1, 1, 'Relatórios', 'Relatórios do sistema', 'relatorios.jsp', 2, false, false, false, true),
	(4, 1, null, 'Principal', 'Página principal', 'principal.jsp', 0, false, true, false, false),
	(5, 1, null, 'Sobre', 'Página pública', 'publica.jsp', 3, true, false, false, false),
	(6, 1, null, 'Manutenção', 'Função bloqueada', 'manutencao.jsp', 4, false, false, true, false),
	(7, 1, null, 'Comunicação', 'Chamadas da aplicação ao Sentinela', 'comunicacao.jsp', 5, false, true, false, false);
select setval('funcao_codfuncao_seq', 7);

insert into operacao (codoperacao, codsistema, tipo, nomeoperacao) values
	(1, 1, 'I', 'Incluir'), (2, 1, 'A', 'Alterar'), (3, 1, 'E', 'Excluir'), (4, 1, 'C', 'Consultar');
select setval('operacao_codoperacao_seq', 4);

insert into grupofuncao (codgrupo, codfuncao) values (1, 2), (1, 3), (1, 7), (2, 3), (2, 6);
insert into grupofuncaooperacao (codgrupo, codfuncao, codoperacao) values
	(1, 2, 1), (1, 2, 2), (1, 2, 4), (1, 3, 4), (1, 7, 4), (2, 3, 4);

insert into excecao (codsistema, url) values (1, 'login.jsp'), (1, 'erro.jsp'), (1, 'dados.jsp');

insert into iconefuncao (codfuncao, imagem, ordem) values (3, 'selo_sentinela.png', 1), (5, 'selo_sentinela.png', 2);

insert into restricaoip (codrestricao, codsistema, enderecoip) values (1, 1, '127.0.0.0/8');
select setval('restricaoip_codrestricao_seq', 1);

insert into mensagem (idmensagem, mensagem, datainicio, datafim) values
	(1, 'Manutenção programada no sábado.', now() - interval '1 day', null),
	(2, 'Aviso aos administradores.', now() - interval '1 day', now() + interval '1 day'),
	(3, 'Aviso vencido.', now() - interval '10 days', now() - interval '1 day');
select setval('mensagem_idmensagem_seq', 3);
insert into mensagemsistema (idmensagem, codsistema) values (1, 1), (3, 1);
insert into mensagemgrupo (idmensagem, codgrupo) values (2, 1);

insert into metodo (codmetodo, nomemetodo) values (1, 'vincularUsuarioGrupo'), (2, 'desvincularUsuarioGrupo');
select setval('metodo_codmetodo_seq', 2);
insert into metodogruposistema (codsistema, codgrupo, codmetodo) values (1, 1, 1), (1, 1, 2);

insert into sentinelaParametros (mailorigem, mailserver, mailassunto, mensagemtrocasenha) values
	('sentinela@exemplo.local', '127.0.0.1', 'Nova senha', 'Sua nova senha: %1');

insert into parametrogeral (codparametro, valor) values
	('1', '(41) 0000-0000'), ('2', '0'), ('3', '3'), ('7', '90'), ('8', ''), ('9', 'Protegido pelo Sentinela');
