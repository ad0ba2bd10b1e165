-- Seed of the platform tables. Run at every start: INSERT IGNORE adds only the rows that are missing, so edits are kept.

INSERT IGNORE INTO jes_inst (INST_ID, INST_NAME, INST_SMP_NAME, PARENT_INST_ID, CREATE_TIME) VALUES
	('0000', '总行', '总行', NULL, '2020-01-01 00:00:00'),
	('0100', '第一分行', '一分行', '0000', '2020-01-01 00:00:00');

-- The core system's institutions (stand-in): one of them is not yet in jes_inst.
INSERT IGNORE INTO jes_core_inst (INST_ID, INST_NAME, PARENT_INST_ID) VALUES
	('0000', '总行', NULL),
	('0100', '第一分行', '0000'),
	('0200', '第二分行', '0000');

INSERT IGNORE INTO jes_department (DEPART_ID, DEPART_NAME) VALUES
	('D01', '科技部');

INSERT IGNORE INTO jes_user (USER_ID, USER_CNAME, INST_ID, DEPART_ID, MOBILE) VALUES
	('admin', '系统管理员', '0000', 'D01', NULL);

-- INST_CONFIRM_TIME is left to the application (NULL at first: no institution confirmed yet).
INSERT IGNORE INTO jes_sub_system (SS_ID, SS_NAME, SS_SUBJECT) VALUES
	('BSYS', '基础平台', 'SYSTEM'),
	('DEMO', '示例系统', 'SYSTEM');

INSERT IGNORE INTO jes_ss_admin (SS_ID, USER_ID, BUS_ADMIN) VALUES
	('BSYS', 'admin', 'Y');

INSERT IGNORE INTO jes_inst_summary_types (SS_ID, SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME) VALUES
	('BSYS', 'BSYS01', '机构汇总');

INSERT IGNORE INTO jes_inst_summary_rela (SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID, CALC_FLAG, OPERATOR_FLAG) VALUES
	('BSYS01', 'ROOT', '0000', NULL, NULL),
	('BSYS01', '0000', '0100', 'Y', '+');

-- BSYS_LOGIN_INDB: Y keeps the logins in jes_login_reg too.
INSERT IGNORE INTO jes_sub_system_config (CONFIG_KEY, SS_ID, CONFIG_VALUE) VALUES
	('BSYS_LOGIN_INDB', 'BSYS', 'N');

INSERT IGNORE INTO jes_dictionary (DICT_ID, ITEM_KEY, ITEM_VALUE, ITEM_ORDER) VALUES
	('BSYS_SQL_EXE_STATUS', 'RUNNING', '执行中', 1),
	('BSYS_SQL_EXE_STATUS', 'SUCCESS', '成功', 2),
	('BSYS_SQL_EXE_STATUS', 'FAILED', '失败', 3),
	('BSYS_SQL_EXE_STATUS', 'CANCELED', '已取消', 4),
	('BSYS_SOCKET_RUN_STATUS', 'RUNNING', '运行中', 1),
	('BSYS_SOCKET_RUN_STATUS', 'NO_RUNNING', '未运行', 2),
	('BSYS_SOCKET_RUN_STATUS', 'WAIT_RUNNING', '等待启动', 3),
	('BSYS_SOCKET_RUN_STATUS', 'STOPPING', '停止中', 4);

INSERT IGNORE INTO JES_BUTTON (SS_ID, BUTTON_KEY, BUTTON_NAME, ICON_CLS) VALUES
	('BSYS', 'cancelableSql.TestButton', '测试', ''),
	('BSYS', 'djobReg.DelButton', '删除', ''),
	('BSYS', 'objIds.DelButton', '删除', ''),
	('BSYS', 'threadMonitor.TestButton', '测试', '');

INSERT IGNORE INTO jes_djob_reg (DJOB_ID, SS_ID, DJOB_NAME, RUNNER_BEAN, RUNNER_METHOD) VALUES
	('SocketServer_JOB', 'BSYS', 'Socket服务启停', 'socketServerService', 'runSocketServer');

INSERT IGNORE INTO jes_auto_task (TASK_ID, TASK_NAME, TASK_DESC, TASK_TYPE, TASK_CONFIG, TASK_INSTANCE, TASK_RUNNER,
		ENABLE_FLAG, SERVER_NAME, RUN_LOCK) VALUES
	('socketServerService', 'Socket服务状态复位', '启动时及每天把所在节点未运行的Socket服务置为未运行', 'JAVA',
		'{"frequenceType":"DAY","offsetDay":0,"startTime":"00:00:00"}', '', 'socketServerService', 'Y', '*', 'N'),
	('instChangeInformService', '新增机构提醒', '每天提醒子系统业务管理员处理核心系统新增的机构', 'JAVA',
		'{"frequenceType":"DAY","offsetDay":0,"startTime":"08:00:00"}', '', 'instChangeInformService', 'Y', '*', 'N');

-- A djob may depend on another djob (FLAG_ID) having ended SUCCESS for the same sub-system and data date.
INSERT IGNORE INTO vine_depend_type (DEPEND_TYPE, DEPEND_SQL, FLAG_ID_SQL, DEPEND_LEVEL) VALUES (
	'DJOB',
	'select count(*) from jes_djob_instance where SS_ID = ? and DJOB_ID = ? and DATA_DATE = ? and RUN_STATUS = ''SUCCESS''',
	'select DJOB_ID as FLAG_ID, DJOB_NAME as FLAG_NAME from jes_djob_reg',
	1);
