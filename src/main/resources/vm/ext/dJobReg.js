// 分布式任务 (DJobRegController, DJobInstanceController): 任务注册、依赖、实例、锁
var ssIds = $ssIds;
var dependTypes = $dependTypeList;
var runConfig = $runConfig;
var statuses = ['WAITING', 'RUNNING', 'SUCCESS', 'FAILED'];
// 服务端出错(如依赖类型的SQL有误)时提示, 否则页面毫无反应
Ext.Ajax.on('requestexception', function(conn, resp) { Ext.Msg.alert('提示', '请求失败: ' + resp.status); });

var ssStore = Ext.create('Ext.data.Store', {fields: ['SS_ID', 'SS_ID_NAME'], data: ssIds});
var serverStore = Ext.create('Ext.data.ArrayStore', {fields: ['name']});
Ext.Ajax.request({url: 'getServerName.ajax?f=BSYS.0411.getServerName', success: function(resp) {
	serverStore.loadData(Ext.Array.map(Ext.decode(resp.responseText).serverNames, function(n) { return [n]; }));
}});

function ssCombo(cfg) {
	return Ext.apply({xtype: 'combo', fieldLabel: '子系统', store: ssStore, valueField: 'SS_ID', displayField: 'SS_ID_NAME',
		queryMode: 'local', editable: false}, cfg);
}

function serverCombo(cfg) {
	return Ext.apply({xtype: 'combo', store: serverStore, valueField: 'name', displayField: 'name', queryMode: 'local'}, cfg);
}

function today() {
	return Ext.Date.format(new Date(), 'Y-m-d');
}

function selectedOf(grid) {
	var rec = grid.getSelectionModel().getSelection()[0];
	if (!rec) Ext.Msg.alert('提示', '请选择一条记录');
	return rec;
}

// 提交表单值, 答复为 {success, msg}
function post(url, params, fn) {
	Ext.Ajax.request({url: url, params: params, success: function(resp) {
		var r = Ext.decode(resp.responseText);
		if (r.success) fn(r); else Ext.Msg.alert('提示', r.msg || '操作失败');
	}});
}

function formWindow(title, items, onSave) {
	var form = Ext.create('Ext.form.Panel', {bodyPadding: 10, defaults: {anchor: '100%', labelWidth: 90}, items: items});
	var win = Ext.create('Ext.window.Window', {title: title, width: 460, modal: true, layout: 'fit', items: form,
		buttons: [{text: '确定', handler: function() {
			if (form.getForm().isValid()) onSave(form.getForm().getValues(), win);
		}}, {text: '取消', handler: function() { win.close(); }}]});
	win.show();
	return form.getForm();
}

// ---------- 任务注册 ----------
var regStore = Ext.create('Ext.data.Store', {
	fields: ['djobId', 'ssId', 'djobName', 'runnerBean', 'runnerMethod', 'schedulerConfig'],
	proxy: {type: 'ajax', url: 'dJobRegList.ajax?f=BSYS.0411.dJobRegList', reader: {type: 'json', root: 'dJobs'}},
	autoLoad: true
});

function editReg(rec) {
	var f = formWindow('修改任务注册', [
		{xtype: 'textfield', name: 'djobId', fieldLabel: '任务ID', readOnly: true},
		ssCombo({name: 'ssId'}),
		{xtype: 'textfield', name: 'djobName', fieldLabel: '任务名称'},
		{xtype: 'textfield', name: 'runnerBean', fieldLabel: '执行Bean'},
		{xtype: 'textfield', name: 'runnerMethod', fieldLabel: '执行方法'},
		{xtype: 'textfield', name: 'schedulerConfig', fieldLabel: '调度配置'}
	], function(v, win) {
		post('updateDJobReg.ajax?f=BSYS.0411.updateDJobReg', v, function(r) {
			win.close();
			regStore.load();
			Ext.Msg.alert('提示', r.msg);
		});
	});
	f.loadRecord(rec);
	if (!rec.get('schedulerConfig')) f.findField('schedulerConfig').setValue(Ext.encode(runConfig));
}

function issue(rec) {
	var f = formWindow('发布任务实例', [
		{xtype: 'textfield', name: 'djobId', fieldLabel: '任务ID', readOnly: true},
		ssCombo({name: 'ssId'}),
		{xtype: 'datefield', name: 'dataDate', fieldLabel: '数据日期', format: 'Y-m-d', allowBlank: false},
		{xtype: 'textfield', name: 'runningParams', fieldLabel: '运行参数'},
		serverCombo({name: 'RunningServer', fieldLabel: '运行节点', allowBlank: false}),
		{xtype: 'textfield', name: 'planStart', fieldLabel: '计划开始', emptyText: 'yyyy-MM-dd HH:mm:ss'}
	], function(v, win) {
		post('issuedDjobInstance.ajax?f=BSYS.0411.issuedDjobInstance', v, function(r) {
			win.close();
			instStore.load();
			Ext.Msg.alert('提示', r.msg);
		});
	});
	f.setValues({djobId: rec.get('djobId'), ssId: rec.get('ssId'), dataDate: today(),
		planStart: Ext.Date.format(new Date(), 'Y-m-d H:i:s')});
}

// 依赖信息: 任务(DJOB)依赖某依赖类型的标志ID
function dependWindow(reg) {
	var key = {ssId: reg.get('ssId'), busId: reg.get('djobId'), forWhat: 'DJOB'};
	var store = Ext.create('Ext.data.Store', {
		fields: ['ssId', 'busId', 'forWhat', 'dependType', 'flagId', 'dependDesc'],
		proxy: {type: 'ajax', url: 'selectBy3Key.ajax?f=BSYS.0411.selectBy3Key', extraParams: key,
			reader: {type: 'json', root: 'dependInfos'}},
		autoLoad: true
	});
	var resultStore = Ext.create('Ext.data.Store', {fields: ['dependType', 'flagId', 'dependDesc', 'met']});
	var flagStore = Ext.create('Ext.data.ArrayStore', {fields: ['flagId']});
	var typeCombo = Ext.create('Ext.form.field.ComboBox', {fieldLabel: '依赖类型', labelWidth: 60, width: 180, editable: false,
		store: Ext.create('Ext.data.Store', {fields: ['dependType', 'flagIdSql'], data: dependTypes}),
		valueField: 'dependType', displayField: 'dependType', queryMode: 'local',
		listeners: {select: function(c, recs) {
			flagCombo.clearValue();
			Ext.Ajax.request({url: 'flagIdList.ajax?f=BSYS.0411.flagIdList', params: {dependType: recs[0].get('dependType')},
				success: function(resp) {
					flagStore.loadData(Ext.Array.map(Ext.decode(resp.responseText), function(row) {
						return [Ext.Object.getValues(row)[0]];
					}));
				}});
		}}
	});
	var flagCombo = Ext.create('Ext.form.field.ComboBox', {fieldLabel: '标志ID', labelWidth: 50, width: 200,
		store: flagStore, valueField: 'flagId', displayField: 'flagId', queryMode: 'local'});
	var descField = Ext.create('Ext.form.field.Text', {fieldLabel: '说明', labelWidth: 30, width: 180});
	var dateField = Ext.create('Ext.form.field.Date', {fieldLabel: '数据日期', labelWidth: 60, width: 180, format: 'Y-m-d', value: new Date()});
	var grid = Ext.create('Ext.grid.Panel', {
		region: 'center', store: store,
		columns: [
			{text: '依赖类型', dataIndex: 'dependType', width: 120},
			{text: '标志ID', dataIndex: 'flagId', width: 160},
			{text: '说明', dataIndex: 'dependDesc', flex: 1}
		],
		tbar: [typeCombo, flagCombo, descField, {text: '添加', handler: function() {
			if (!typeCombo.getValue() || !flagCombo.getValue()) { Ext.Msg.alert('提示', '请选择依赖类型和标志ID'); return; }
			post('insertDependInfo.ajax?f=BSYS.0411.insertDependInfo', Ext.apply({dependType: typeCombo.getValue(),
				flagId: flagCombo.getValue(), dependDesc: descField.getValue()}, key), function() { store.load(); });
		}}, {text: '删除', handler: function() {
			var rec = selectedOf(grid);
			if (rec) post('deleteDependInfo.ajax?f=BSYS.0411.deleteDependInfo', Ext.apply({dependType: rec.get('dependType'),
				flagId: rec.get('flagId')}, key), function() { store.load(); });
		}}]
	});
	var resultGrid = Ext.create('Ext.grid.Panel', {
		region: 'south', height: 160, split: true, title: '依赖检查结果', store: resultStore,
		columns: [
			{text: '依赖类型', dataIndex: 'dependType', width: 120},
			{text: '标志ID', dataIndex: 'flagId', width: 160},
			{text: '说明', dataIndex: 'dependDesc', flex: 1},
			{text: '满足', dataIndex: 'met', width: 60}
		],
		tbar: [dateField, {text: '检查依赖', handler: function() {
			Ext.Ajax.request({url: 'viewDependInfo.ajax?f=BSYS.0411.viewDependInfo', params: {id: key.busId, ssId: key.ssId,
					forWhat: key.forWhat, dataDate: Ext.Date.format(dateField.getValue() || new Date(), 'Y-m-d')},
				success: function(resp) { resultStore.loadData(Ext.decode(resp.responseText).dependResults); }});
		}}]
	});
	Ext.create('Ext.window.Window', {title: '依赖信息 - ' + key.busId, width: 820, height: 480, modal: true,
		layout: 'border', items: [grid, resultGrid]}).show();
}

var regGrid = Ext.create('Ext.grid.Panel', {
	title: '任务注册', store: regStore,
	columns: [
		{text: '任务ID', dataIndex: 'djobId', width: 160},
		{text: '子系统', dataIndex: 'ssId', width: 70},
		{text: '任务名称', dataIndex: 'djobName', width: 160},
		{text: '执行Bean', dataIndex: 'runnerBean', width: 150},
		{text: '执行方法', dataIndex: 'runnerMethod', width: 120},
		{text: '调度配置', dataIndex: 'schedulerConfig', flex: 1}
	],
	tbar: [
		{text: '刷新', handler: function() { regStore.load(); }},
		{text: '修改', handler: function() { var rec = selectedOf(regGrid); if (rec) editReg(rec); }},
		{text: '依赖信息', handler: function() { var rec = selectedOf(regGrid); if (rec) dependWindow(rec); }},
		{text: '发布实例', handler: function() { var rec = selectedOf(regGrid); if (rec) issue(rec); }}
	]
});

// ---------- 任务实例 ----------
var instStore = Ext.create('Ext.data.Store', {
	fields: ['djobId', 'ssId', 'dataDate', 'runningParams', 'planServer', 'planStart', 'runStatus', 'runningServer',
		'startTime', 'endTime', 'feebackFlag', 'issueUser'],
	pageSize: 20,
	proxy: {type: 'ajax', url: 'dJobInstanceList.ajax?f=BSYS.0411.dJobInstanceList',
		reader: {type: 'json', root: 'dJobInstances', totalProperty: 'countDJobInstance'}},
	autoLoad: true
});

var fDjobId = Ext.create('Ext.form.field.Text', {fieldLabel: '任务ID', labelWidth: 45, width: 170});
var fDataDate = Ext.create('Ext.form.field.Date', {fieldLabel: '数据日期', labelWidth: 55, width: 170, format: 'Y-m-d'});
var fStatus = Ext.create('Ext.form.field.ComboBox', {fieldLabel: '状态', labelWidth: 30, width: 140, store: statuses});
var fServer = Ext.widget(serverCombo({fieldLabel: '计划节点', labelWidth: 55, width: 180}));

function searchInst() {
	instStore.getProxy().extraParams = {'f.DJOB_ID:like': fDjobId.getValue(),
		'f.DATA_DATE:eq': fDataDate.getValue() ? Ext.Date.format(fDataDate.getValue(), 'Y-m-d') : '',
		'f.RUN_STATUS:eq': fStatus.getValue() || '', 'f.PLAN_SERVER:eq': fServer.getValue() || ''};
	instStore.loadPage(1);
}

function instKey(rec) {
	return {djobId: rec.get('djobId'), ssId: rec.get('ssId'), dataDate: rec.get('dataDate'), runningParams: rec.get('runningParams')};
}

function editInst(rec) {
	var f = formWindow('修改任务实例', [
		{xtype: 'textfield', name: 'djobId', fieldLabel: '任务ID', readOnly: true},
		{xtype: 'textfield', name: 'ssId', fieldLabel: '子系统', readOnly: true},
		{xtype: 'textfield', name: 'dataDate', fieldLabel: '数据日期', readOnly: true},
		{xtype: 'textfield', name: 'runningParams', fieldLabel: '运行参数', readOnly: true},
		serverCombo({name: 'planServer', fieldLabel: '计划节点'}),
		{xtype: 'textfield', name: 'planStart', fieldLabel: '计划开始'},
		{xtype: 'combo', name: 'runStatus', fieldLabel: '状态', store: statuses}
	], function(v, win) {
		post('updateDJobIntance.ajax?f=BSYS.0411.updateDJobIntance', v, function() { win.close(); instStore.load(); });
	});
	f.loadRecord(rec);
}

function showRunLog(rec) {
	Ext.Ajax.request({url: 'viewRunLog.ajax?f=BSYS.0411.viewRunLog', params: instKey(rec), success: function(resp) {
		Ext.create('Ext.window.Window', {title: '运行日志 - ' + rec.get('djobId'), width: 700, height: 400, layout: 'fit',
			items: {xtype: 'grid', columns: [
				{text: '时间', dataIndex: 'logTime', width: 140},
				{text: '日志', dataIndex: 'logMsg', flex: 1, renderer: Ext.String.htmlEncode}
			], store: Ext.create('Ext.data.Store', {fields: ['logTime', 'logMsg'],
				data: Ext.decode(resp.responseText).onlineLogs})}
		}).show();
	}});
}

var instGrid = Ext.create('Ext.grid.Panel', {
	title: '任务实例', store: instStore,
	selModel: Ext.create('Ext.selection.CheckboxModel'),
	columns: [
		{text: '任务ID', dataIndex: 'djobId', width: 150},
		{text: '子系统', dataIndex: 'ssId', width: 60},
		{text: '数据日期', dataIndex: 'dataDate', width: 85},
		{text: '运行参数', dataIndex: 'runningParams', width: 120},
		{text: '状态', dataIndex: 'runStatus', width: 75},
		{text: '计划节点', dataIndex: 'planServer', width: 90},
		{text: '计划开始', dataIndex: 'planStart', width: 135},
		{text: '运行节点', dataIndex: 'runningServer', width: 90},
		{text: '开始时间', dataIndex: 'startTime', width: 135},
		{text: '结束时间', dataIndex: 'endTime', width: 135},
		{text: '发布人', dataIndex: 'issueUser', width: 70}
	],
	tbar: [fDjobId, fDataDate, fStatus, fServer, {text: '查询', handler: searchInst}, '-',
		{text: '修改', handler: function() { var rec = selectedOf(instGrid); if (rec) editInst(rec); }},
		Ext.apply($djobReg_delButton, {handler: function() {
			var recs = instGrid.getSelectionModel().getSelection();
			if (!recs.length) { Ext.Msg.alert('提示', '请选择要删除的任务实例'); return; }
			Ext.Msg.confirm('确认', '删除选中的 ' + recs.length + ' 个任务实例?', function(b) {
				if (b == 'yes') Ext.Ajax.request({url: 'delDJobInstance.ajax?f=BSYS.0411.delDJobInstance',
					jsonData: Ext.Array.map(recs, instKey), success: function() { instStore.load(); }});
			});
		}}),
		{text: '重启', handler: function() {
			var rec = selectedOf(instGrid);
			if (rec) post('restartServer.ajax?f=BSYS.0411.restartServer', Ext.apply(instKey(rec),
					{runningServer: rec.get('runningServer') || rec.get('planServer')}), function() {
				instStore.load();
				Ext.Msg.alert('提示', '已重新排队');
			});
		}},
		{text: '运行日志', handler: function() { var rec = selectedOf(instGrid); if (rec) showRunLog(rec); }}
	],
	bbar: Ext.create('Ext.toolbar.Paging', {store: instStore, displayInfo: true})
});

// ---------- 任务锁 ----------
var lockStore = Ext.create('Ext.data.Store', {
	fields: ['djobId', 'ssId', 'dataDate', 'runningParams', 'serverName', 'lockTime'],
	proxy: {type: 'ajax', url: 'djobLockList.ajax?f=BSYS.0411.djobLockList', reader: {type: 'json', root: 'djobLocks'}}
});

var lockGrid = Ext.create('Ext.grid.Panel', {
	title: '任务锁', store: lockStore,
	columns: [
		{text: '任务ID', dataIndex: 'djobId', width: 160},
		{text: '子系统', dataIndex: 'ssId', width: 70},
		{text: '数据日期', dataIndex: 'dataDate', width: 90},
		{text: '运行参数', dataIndex: 'runningParams', width: 150},
		{text: '节点', dataIndex: 'serverName', width: 120},
		{text: '加锁时间', dataIndex: 'lockTime', flex: 1}
	],
	tbar: [{text: '刷新', handler: function() { lockStore.load(); }}],
	listeners: {activate: function() { lockStore.load(); }}
});

Ext.create('Ext.container.Viewport', {layout: 'fit', items: {xtype: 'tabpanel', items: [regGrid, instGrid, lockGrid]}});
