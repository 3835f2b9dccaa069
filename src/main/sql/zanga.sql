-- Database of the game's web server (login.php, registro.php, funciones.php).
-- Every table and column is one the app's SQL or the server's answers read or write.
-- Times written by the app are NOW() - 1 HOUR; defaults keep inserts working in strict mode.
CREATE DATABASE IF NOT EXISTS zanga CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
USE zanga;

CREATE TABLE IF NOT EXISTS usuarios (
  usuario            VARCHAR(50)  NOT NULL PRIMARY KEY,
  clave              VARCHAR(64)  NOT NULL DEFAULT '',        -- SHA2(clave, 256) in hex
  email              VARCHAR(100) NOT NULL DEFAULT '',
  ELO                INT          NOT NULL DEFAULT 1500,
  NPartidasJugadas   INT          NOT NULL DEFAULT 0,
  PartidasGanadas    INT          NOT NULL DEFAULT 0,
  PartidasPerdidas   INT          NOT NULL DEFAULT 0,
  FechaUltimaPartida DATETIME     NULL,
  FechaUltMod        DATETIME     NULL,
  conectado          INT          NOT NULL DEFAULT 0,
  web                INT          NOT NULL DEFAULT 0,
  puntos             INT          NOT NULL DEFAULT 0,
  partidas_ruta      INT          NOT NULL DEFAULT 0,           -- La Ruta level
  copa_oro           INT          NOT NULL DEFAULT 0,
  copa_plata         INT          NOT NULL DEFAULT 0,
  copa_bronce        INT          NOT NULL DEFAULT 0,
  fec_ult_moneda     DATETIME     NOT NULL DEFAULT (NOW() - INTERVAL 8 HOUR),  -- a coin per hour since, 8 at most: a new user has 8
  fec_ult_partida    DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,  -- ranking: active in the last 2 weeks
  grupo_ruta         INT          NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS partidas (
  Partida_ID       INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Fecha_Inicio     DATETIME     NULL,
  Fecha_Fin        DATETIME     NULL,
  Silla1           VARCHAR(50)  NOT NULL DEFAULT '',
  Silla2           VARCHAR(50)  NOT NULL DEFAULT '',
  Silla3           VARCHAR(50)  NOT NULL DEFAULT '',
  Silla4           VARCHAR(50)  NOT NULL DEFAULT '',
  Navegador        VARCHAR(50)  NOT NULL DEFAULT '',
  Duracion         INT          NOT NULL DEFAULT 0,             -- minutes
  EquipoGanador    INT          NOT NULL DEFAULT 0,
  Partida_Guardada TEXT         NULL
) AUTO_INCREMENT = 1000;

CREATE TABLE IF NOT EXISTS partidas_jugador (
  id         INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Fecha      DATETIME     NULL,
  Usuario    VARCHAR(50)  NOT NULL DEFAULT '',
  Gano       CHAR(1)      NOT NULL DEFAULT '',                  -- 'S' or 'N'
  Partida_ID INT          NOT NULL DEFAULT 0,
  ELOFIN     INT          NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS partidas_pendientes (
  Partida_ID INT          NOT NULL PRIMARY KEY,
  Fecha      DATETIME     NULL,
  Nombre1    VARCHAR(50)  NOT NULL DEFAULT '',
  Nombre2    VARCHAR(50)  NOT NULL DEFAULT '',
  Nombre3    VARCHAR(50)  NOT NULL DEFAULT '',
  Nombre4    VARCHAR(50)  NOT NULL DEFAULT '',
  Vales1     INT          NOT NULL DEFAULT 16,
  Vales2     INT          NOT NULL DEFAULT 16
);

CREATE TABLE IF NOT EXISTS movimientos_partida (
  Partida_ID    INT          NOT NULL,
  Movimiento_ID INT          NOT NULL,
  MesaID        INT          NOT NULL DEFAULT 0,
  Accion        VARCHAR(50)  NOT NULL DEFAULT '',
  Datos         TEXT         NULL,
  usuario       VARCHAR(50)  NOT NULL DEFAULT '',
  Fecha         DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (Partida_ID, Movimiento_ID)                     -- a move written twice is refused
);

CREATE TABLE IF NOT EXISTS mesa_emparejamiento (
  MesaID     INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Fecha      DATETIME     NULL,
  Estado     VARCHAR(20)  NOT NULL DEFAULT 'esperando',       -- esperando, cancelada, finalizada
  Silla1     VARCHAR(50)  NOT NULL DEFAULT '',
  Silla2     VARCHAR(50)  NOT NULL DEFAULT '',
  Silla3     VARCHAR(50)  NOT NULL DEFAULT '',
  Silla4     VARCHAR(50)  NOT NULL DEFAULT '',
  flagSilla1 DATETIME     NOT NULL DEFAULT '0000-00-00 00:00:00',
  flagSilla2 DATETIME     NOT NULL DEFAULT '0000-00-00 00:00:00',
  flagSilla3 DATETIME     NOT NULL DEFAULT '0000-00-00 00:00:00',
  flagSilla4 DATETIME     NOT NULL DEFAULT '0000-00-00 00:00:00',
  Partida_ID INT          NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS TablaCorporativa (
  Tabla INT          NOT NULL,
  Clave VARCHAR(50)  NOT NULL,
  Dato1 VARCHAR(100) NOT NULL DEFAULT '0',
  Dato2 VARCHAR(100) NOT NULL DEFAULT '0',
  Dato3 VARCHAR(100) NOT NULL DEFAULT '0',
  Dato4 VARCHAR(100) NOT NULL DEFAULT '0',
  PRIMARY KEY (Tabla, Clave)
);

CREATE TABLE IF NOT EXISTS la_ruta (
  grupo       INT          NOT NULL PRIMARY KEY,
  copa_oro    VARCHAR(50)  NOT NULL DEFAULT '',                -- users holding the cups of the group
  copa_plata  VARCHAR(50)  NOT NULL DEFAULT '',
  copa_bronce VARCHAR(50)  NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS regresion (
  id         INT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Partida_ID INT      NOT NULL DEFAULT 0,
  txt2       TEXT     NULL,
  Fecha      DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS Q (
  id         INT    NOT NULL AUTO_INCREMENT PRIMARY KEY,
  opciones   INT    NOT NULL DEFAULT 0,
  prob_solo  DOUBLE NOT NULL DEFAULT 0,
  vales_mesa INT    NOT NULL DEFAULT 0,
  vales_solo INT    NOT NULL DEFAULT 0,
  vales1     INT    NOT NULL DEFAULT 0,
  vales2     INT    NOT NULL DEFAULT 0,
  juego      DOUBLE NOT NULL DEFAULT 0,
  paso       DOUBLE NOT NULL DEFAULT 0,
  solo       DOUBLE NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS Log (
  id    INT         NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Fecha DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP,
  Clave VARCHAR(50) NOT NULL DEFAULT '',
  Datos TEXT        NULL
);

-- The AI player: no password can match its empty clave; group 0 keeps it out of La Ruta.
INSERT IGNORE INTO usuarios (usuario, clave, email, grupo_ruta) VALUES ('SoloZanga', '', '', 0);

INSERT IGNORE INTO la_ruta (grupo) VALUES (1);

-- Read by Tabla: 1 and 6 (mysql.leeTablaCorpMultijugador), 2 to 5 (mesa_espera*.leeTablaCorporativa),
-- 7, 8 and 10 (mysql.leeTablaCorpRegresion).
INSERT IGNORE INTO TablaCorporativa (Tabla, Clave, Dato1, Dato2, Dato3, Dato4) VALUES
  (1,  'Multijugador',           'true', '61', '0', '0'),   -- multiplayer on; Dato2 the table's version
  (6,  'maxPartidasSimultaneas', '50',   '0',  '0', '0'),
  (2,  'TIMER_LEE_MOVIMIENTO',   '1000', '0',  '0', '0'),   -- ms between move reads
  (3,  'tCuentaAtras',           '1',    '0',  '0', '0'),   -- minutes the waiting table counts down
  (4,  'timerFrecuencia',        '3',    '0',  '0', '0'),   -- one-second ticks between table checks
  (5,  'tiempo_para_Tirar',      '30',   '0',  '0', '0'),   -- seconds a player has to play
  (7,  'umbralSolo',             '0.5',  '0',  '0', '0'),   -- probability needed to play alone
  (8,  'thetaSolo',              '-9.72601911', '1.47729521', '0', '1.10899406'),  -- logistic regression
  (10, 'versionapp',             '61',   '0',  '0', '0');   -- newest versionCode: 61, no update dialog
